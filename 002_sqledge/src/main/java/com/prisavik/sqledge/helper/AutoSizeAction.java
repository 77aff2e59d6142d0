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

/**
 * Action to resize the selected nodes and shapes to the best size
 * based on their contents.
 */
public class AutoSizeAction extends CommandRequestAction {

    /**
     * Request type for the AutoSize operation
     */
    protected static final String AUTOSIZE = "autosize";  //$NON-NLS-1$

    /**
     * Creates and initializes the action.
     * 
     * @param part
     *            the workbench page the action works on
     */
    public AutoSizeAction(IWorkbenchPage part) {
        // The base class is set up before the labels and images are applied.
        super(part);
        configure();
    }

    private void configure() {
        setText(DiagramUIActionsMessages.AutoSizeAction_ActionLabelText);
        setId("autoSizeAction");
        setToolTipText(DiagramUIActionsMessages.AutoSizeAction_ActionToolTipText);
        setImageDescriptor(DiagramUIActionsPluginImages.DESC_AUTOSIZE);
        setDisabledImageDescriptor(DiagramUIActionsPluginImages.DESC_AUTOSIZE_DISABLED);
        setHoverImageDescriptor(DiagramUIActionsPluginImages.DESC_AUTOSIZE);
    }

    @Override
    public Request createTargetRequest() {
        // The request carries only its type. getCommand() does not read it beyond the null check.
        Request request = new Request(AUTOSIZE);
        return request;
    }

    @Override
    public Command getCommand(Request request) {
    	if (request == null)
			return UnexecutableCommand.INSTANCE;

		// Search for the views
		List models = new ArrayList();

    	// Works from the selected edit parts themselves, not their children. No selection gives an
    	// unexecutable command.
    	List parts = getSelectedEditParts();
    	if (parts == null || parts.isEmpty())
			return UnexecutableCommand.INSTANCE;
		
		for (Iterator it = parts.iterator(); it.hasNext();) {
			// One model per selected part, in selection order. The command resizes these models
			// directly.
			EditPart element = (EditPart) it.next();
			// use models as selected
			models.add(element.getModel());
		}
        Command autoSizeCommand = new ResizeModelsCommand(models);
        return autoSizeCommand;
    }

    @Override
    public boolean isUpdateOnSelection() {
        // Makes enablement follow every selection change.
        return true;
    }


}
