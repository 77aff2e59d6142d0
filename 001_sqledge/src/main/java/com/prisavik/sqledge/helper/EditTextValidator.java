/*
 * Checks direct-edit text for a label by asking that label's parser. It returns null when the text
 * is acceptable and the parser's message otherwise, as a cell editor validator expects.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.RunnableWithResult;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.common.core.util.Trace;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParser;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParserEditStatus;
import org.eclipse.gmf.runtime.diagram.ui.internal.DiagramUIDebugOptions;
import org.eclipse.gmf.runtime.diagram.ui.internal.DiagramUIPlugin;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.jface.viewers.ICellEditorValidator;

public final class EditTextValidator implements ICellEditorValidator {
	final private LabelEditPart editPart;

	public EditTextValidator(LabelEditPart editPart) {
		this.editPart = editPart;
	}

	public String isValid(final Object value) {
		if (value instanceof String) {
			final EObject element = editPart
				.resolveSemanticElement();
			final IParser parser = editPart.getParser();
			try {
				// The parser check runs inside runExclusive on the label's editing domain, so the
				// model is read under the domain's exclusive access; the status comes back through
				// setResult.
				IParserEditStatus valid = (IParserEditStatus) editPart
					.getEditingDomain().runExclusive(
						new RunnableWithResult.Impl() {

							public void run() {
								setResult(parser
									.isValidEditString(
										new EObjectAdapter(
											element),
										(String) value));
							}
						});
				// A status code of 0 counts as valid.
				return valid.getCode() == 0 ? null
					: valid.getMessage();
			} catch (InterruptedException e) {
				// On interruption the error is traced and logged, then control falls through to
				// the final return, so the text is accepted.
				Trace.catching(DiagramUIPlugin.getInstance(), DiagramUIDebugOptions.EXCEPTIONS_CATCHING, getClass(), "getEditTextValidator", e);//$NON-NLS-1$
				Log.error(DiagramUIPlugin.getInstance(), 
					9, "getEditTextValidator", e); //$NON-NLS-1$
			}
		}
		// Values that are not strings are also accepted without a check.
		return null;
	}
}
