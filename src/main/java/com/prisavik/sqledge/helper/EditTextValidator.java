/*
 * Validates a cell editor's value by passing the owning label edit part's parser, its semantic
 * element and the value to an EditStringValidator run exclusively on the edit part's editing
 * domain, then turning the returned status into null or an error message.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.common.core.util.Trace;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParser;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParserEditStatus;
import org.eclipse.gmf.runtime.diagram.ui.internal.DiagramUIDebugOptions;
import org.eclipse.gmf.runtime.diagram.ui.internal.DiagramUIPlugin;
import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Validates edit text through the owning edit part's parser.
 *
 */
public class EditTextValidator implements ICellEditorValidator {

    final private LabelEditPart owner;
    public EditTextValidator(LabelEditPart owner){ this.owner = owner; }
    
    public String isValid(Object value) {
        // Non-String values, and a run that is interrupted, fall through to null, which the cell
        // editor takes as valid.
        if (value instanceof String) {
            final EObject element = owner.resolveSemanticElement();
            final IParser parser = owner.getParser();

            try {
                IParserEditStatus valid = (IParserEditStatus) owner
	                .getEditingDomain().runExclusive(new EditStringValidator(this, parser,element,value));  
                // A status code of 0 means accepted; any other code returns the status message as
                // the error text.
                return valid.getCode() == 0 ? null : valid.getMessage();
            } catch (InterruptedException ie) {
                Trace.catching(DiagramUIPlugin.getInstance(),
                    DiagramUIDebugOptions.EXCEPTIONS_CATCHING, getClass(),
                    "getEditTextValidator", ie); //$NON-NLS-1$
                Log.error(DiagramUIPlugin.getInstance(),
                    9,
                    "getEditTextValidator", ie); //$NON-NLS-1$
            }
        }
        return null;
    }
}
