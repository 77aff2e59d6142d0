/*
 * Action that resizes diagram elements automatically. Its label, id, tooltip and icons come from
 * the GMF diagram UI resources. buildCommand turns the edit parts returned by getEditParts into
 * their model objects and wraps those models in an AutoSizeCommand.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gmf.runtime.diagram.ui.actions.internal.l10n.DiagramUIActionsMessages;
import org.eclipse.gmf.runtime.diagram.ui.actions.internal.l10n.DiagramUIActionsPluginImages;
import org.eclipse.ui.IWorkbenchPage;

public class AutoSizeAction extends AbstractDiagramAction {

	/**
	 * Constructor.
	 * @param workbenchPage
	 */
	public AutoSizeAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
		setText(DiagramUIActionsMessages.AutoSizeAction_ActionLabelText);
		String id = "autoSizeAction";
		setId(id);
		setToolTipText(DiagramUIActionsMessages.AutoSizeAction_ActionToolTipText);

		setImageDescriptor(DiagramUIActionsPluginImages.DESC_AUTOSIZE);
		setDisabledImageDescriptor(DiagramUIActionsPluginImages.DESC_AUTOSIZE_DISABLED);
		setHoverImageDescriptor(DiagramUIActionsPluginImages.DESC_AUTOSIZE);
	}

	public Request createRequest() {
		return new Request("autosize");
	}
	
	/**
	 * A null request or an empty or null edit part list gives UnexecutableCommand.INSTANCE instead
	 * of a command with nothing to act on.
	 */
	public Command buildCommand(Request request) {
		if (request == null)
			return UnexecutableCommand.INSTANCE;
		
		List snapToHelperParts = getEditParts();
		if (snapToHelperParts == null || snapToHelperParts.isEmpty())
			return UnexecutableCommand.INSTANCE;
		
		List views = new ArrayList();
		
		for(Iterator it = snapToHelperParts.iterator(); it.hasNext(); ) {
			EditPart part = (EditPart)it.next();
			// The command gets the model behind each part, not the part itself, in the order
			// getEditParts returns them.
			views.add(part.getModel());
		}
		
		return new AutoSizeCommand(views);
	}		
	
	
	/**
	 * Enablement does not depend on the edit parts or on the request.
	 */
	public boolean calculateEnabled() {	
		return true;
	}	

}
