/*
 * Workbench action that lays out the whole entity-relationship diagram of the given model view,
 * plus a factory for a matching retarget action. Both use arrangeActionId, so a retarget action
 * built here is routed to this handler. Any exception during layout is shown in an error dialog on
 * the window's shell instead of being passed on.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.RetargetAction;

/**
 * Arrange all nodes on the diagram.
 * 
 *
 */
public class ArrangeAllAction extends Action
{
    private IWorkbenchWindow window;
    private ModelView modelView;

    /**
     * Public and non-final, so reassigning it changes the id used by every action constructed
     * afterwards and by later retarget actions.
     */
    public static String arrangeActionId = "layouterd";
    
    /**
     * The constructor.
     */
    public ArrangeAllAction(IWorkbenchWindow window, ModelView modelView)
    {
    	setText("Arran&ge All");
    	setId(arrangeActionId);
        setToolTipText("Arrange All");
        setImageDescriptor(ImageRegistry.ARRANGE_ALL_IMAGE);
    	this.window = window;
        this.modelView = modelView;
    }
    
    public static RetargetAction createRetargetAction()
    {
        RetargetAction action = new RetargetAction(arrangeActionId, "Arrange All");
        action.setToolTipText("Arrange All");
        action.setImageDescriptor(ImageRegistry.ARRANGE_ALL_IMAGE);
        return action;
    }
    
    public void run() {
        try
        {
            modelView.layoutERDiagram();
        }
        catch (Exception ex)
        {
            ErrorDialogs.showError(
                    window.getShell(), ex.getMessage());
        }
    }
}
