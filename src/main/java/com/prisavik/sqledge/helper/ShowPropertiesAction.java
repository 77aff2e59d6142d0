/*
 * Workbench action, labelled Properties and using the diagram plug-in's tooltip and icon, that
 * opens the property sheet view.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.gmf.runtime.common.ui.util.WorkbenchPartActivator;
import org.eclipse.gmf.runtime.diagram.ui.internal.l10n.DiagramUIPluginImages;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramUIMessages;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Shows the properties view.
 */
public class ShowPropertiesAction extends Action
{
    private IWorkbenchWindow workbenchWindow;

    private ModelView modelView;

    /**
     * Constructor
     */
    public ShowPropertiesAction(IWorkbenchWindow workbenchWindow, ModelView modelView) 
    {
        super();
        
        setId(ACTION_ID);
        setText("Properties");
        setToolTipText(DiagramUIMessages.ShowPropertiesViewAction_ActionToolTipText);
        setImageDescriptor(DiagramUIPluginImages.DESC_SHOW_PROPERTIES_VIEW);
        // The same descriptor serves as the hover image, so the icon does not change on hover.
        setHoverImageDescriptor(DiagramUIPluginImages.DESC_SHOW_PROPERTIES_VIEW);
        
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
            // Failures are shown in an error dialog over the window's shell instead of propagating
            // out of run().
            WorkbenchPartActivator.showPropertySheet();
        }
        catch (Exception e)
        {
            ErrorReporter.showError(workbenchWindow.getShell(), e.getMessage());
        }
    }
    
    /**
     * Static initialization runs before any instance exists, so the constructor's setId sees this
     * value even though it is declared last.
     */
    public static String ACTION_ID = "showPropertiesViewAction";
}
