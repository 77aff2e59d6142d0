package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.gmf.runtime.common.ui.util.WorkbenchPartActivator;
import org.eclipse.gmf.runtime.diagram.ui.internal.l10n.DiagramUIPluginImages;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramUIMessages;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * This is the 'Show Properties View' action
 * 
 */
public class ShowPropertiesViewAction extends Action {
	
	/** The parent's workbench window. */
	private IWorkbenchWindow window;
	
	/** The diagram editor. */
	private ModelView modelView;
	
	/** action ID */
	public static String actionId = "showPropertiesViewAction"; //$NON-NLS-1$

	/**
	 * Constructor for the ShowPropertiesViewAction
	 * 
	 * @param window	The parent's workbench window.
	 * @param modelView		The diagram editor.
	 */
	public ShowPropertiesViewAction(IWorkbenchWindow window, ModelView modelView) {
		// Same text as actionId; keep the two in step.
		setId("showPropertiesViewAction"); //$NON-NLS-1$
		setText("Properties");
		setToolTipText(DiagramUIMessages.ShowPropertiesViewAction_ActionToolTipText);
		// The same image serves as both the normal and the hover image.
		setImageDescriptor(DiagramUIPluginImages.DESC_SHOW_PROPERTIES_VIEW);
		setHoverImageDescriptor(DiagramUIPluginImages.DESC_SHOW_PROPERTIES_VIEW);
		this.window = window;
		this.modelView = modelView;
	}

	/**
	 * Shows the Properties View for the diagram.
	 */
	public void run() {
		// A failure to open the view is reported in a dialog on the window's shell rather than
		// propagated.
		try
		{
			WorkbenchPartActivator.showPropertySheet();
		}
		catch (Exception ex)
		{
			ErrorReporter.showError(window.getShell(), ex.getMessage());
		}
	}
	
}
