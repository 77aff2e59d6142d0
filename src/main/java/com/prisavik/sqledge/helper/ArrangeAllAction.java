/*
 * Runs the ER diagram auto-layout of one ModelView from a menu or toolbar, and shows any
 * exception's message in an error dialog on the window's shell. createRetargetAction builds a
 * RetargetAction with the same id and icon, so the workbench can route the global command to
 * whichever part handles that id.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.RetargetAction;

public class ArrangeAllAction extends Action{
	private IWorkbenchWindow window;
	private ModelView modelView;

	/**
	 * Shared by this action and the retarget action; changing it changes the id both are matched
	 * on.
	 */
	public static String ARRANGE_ALL_ID = "layouterd"; //$NON-NLS-1$

	/**
	 * Constructs a new arrange-all action for the given model view
	 */
	public ArrangeAllAction(IWorkbenchWindow window, ModelView modelDrawBoardPage) {
		setText("Arran&ge All"); //$NON-NLS-1$
		setId(ARRANGE_ALL_ID);
		setToolTipText("Arrange All"); //$NON-NLS-1$
		setImageDescriptor(ImageRegistry.ARRANGE_ALL_ICON);
		this.window = window;
		this.modelView = modelDrawBoardPage;
	}
	
	  public static RetargetAction createRetargetAction() {
	        RetargetAction result = new RetargetAction(ARRANGE_ALL_ID, "Arrange All"); //$NON-NLS-1$

	        result.setToolTipText("Arrange All"); //$NON-NLS-1$
	        result.setImageDescriptor(ImageRegistry.ARRANGE_ALL_ICON);

	        return result;
	    }
	  
	  @Override
		public void run(){
	    	try {
				modelView.layoutERDiagram();
			} catch (Exception e) {
				ErrorReporter.showError(window.getShell(), e.getMessage());
			}
	    }

}
