/*
 * Turns a finished direct edit of a text label into a command that writes the new text to the
 * host's model, along with the editable flag fixed at construction.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ITextAwareEditPart;

public class EditableNameEditPolicy 
        extends LabelDirectEditPolicy {

    private boolean ownerEditable = true;

    public EditableNameEditPolicy(boolean isEditable) {
        ownerEditable = isEditable;
    }

    @Override
    public Command getDirectEditCommand(DirectEditRequest request) {
        String value = (String)request.getCellEditor().getValue();
        ITextAwareEditPart part = (ITextAwareEditPart)getHost();
        // An unchanged edit yields null, so no command runs; getEditText must not return null
        // here, or equals throws.
        if (!part.getEditText().equals(value)) {
            return new ChangeTextCommand((DescriptionProperty)part.getModel(),
                                         value, ownerEditable);
        }
        return null;
    }

}
