/*
 * Workbench action that asks the given model view to add a text element, with a mnemonic label, a
 * tooltip and a text icon.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Adds a text element to the model view.
 */
public class AddTextAction
    extends Action
{
    private IWorkbenchWindow workbenchWindow;

    private ModelView modelView;

    /**
     * Constructor
     */
    public AddTextAction(IWorkbenchWindow workbenchWindow, ModelView modelView) 
    {
        super();
        
        setText("&Add Text");
        setId(ACTION_ID);
        setToolTipText("Add Text");

        setImageDescriptor(ImageRegistry.TEXT_ICON);
        
        this.workbenchWindow = workbenchWindow;
        this.modelView = modelView;
    }

    /**
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run()
    {
        try
        {
            modelView.addText();
        }
        catch (Exception e)
        {
            // Any failure is shown in an error dialog over the window's shell with the exception
            // message, instead of propagating out of run().
            ErrorReporter.showError(workbenchWindow.getShell(), e.getMessage());
        }
    }
    
    public static String ACTION_ID = "addtext";
}
