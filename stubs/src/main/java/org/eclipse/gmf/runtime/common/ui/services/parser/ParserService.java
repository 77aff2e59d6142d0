// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.common.ui.services.parser;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Hands out the parser for a label. No parser providers are registered, so every element gets
 * an attribute parser: it shows and edits the attribute named by the hint, else the "name"
 * attribute, else the first String attribute of the element.
 */
public class ParserService {

	private static final ParserService instance = new ParserService();

	public static ParserService getInstance() {
		return instance;
	}

	/**
	 * @param hint adapts to the EObject and, for a ParserHintAdapter, to the hint String
	 */
	public IParser getParser(IAdaptable hint) {
		// Unlike the GMF service, which asks its registered parser providers and can return null
		// when none of them gives a parser, this stub builds a new attribute parser on every call,
		// even when the hint adapts to no String.
		return new AttributeParser((String) hint.getAdapter(String.class));
	}

	private static class AttributeParser implements IParser {

		private final String hint;

		AttributeParser(String hint) {
			this.hint = hint;
		}

		private EAttribute getAttribute(EObject element) {
			if (element == null)
				return null;
			EStructuralFeature feature = hint == null ? null : element.eClass().getEStructuralFeature(hint);
			if (!(feature instanceof EAttribute))
				feature = element.eClass().getEStructuralFeature("name");
			if (feature instanceof EAttribute)
				return (EAttribute) feature;
			for (Iterator it = element.eClass().getEAllAttributes().iterator(); it.hasNext();) {
				EAttribute attribute = (EAttribute) it.next();
				if (attribute.getEAttributeType().getInstanceClass() == String.class)
					return attribute;
			}
			return null;
		}

		public String getEditString(IAdaptable element, int flags) {
			EObject object = (EObject) element.getAdapter(EObject.class);
			EAttribute attribute = getAttribute(object);
			Object value = attribute == null ? null : object.eGet(attribute);
			return value == null ? "" : EcoreUtil.convertToString(attribute.getEAttributeType(), value);
		}

		public String getPrintString(IAdaptable element, int flags) {
			return getEditString(element, flags);
		}

		public IParserEditStatus isValidEditString(IAdaptable element, String editString) {
			EAttribute attribute = getAttribute((EObject) element.getAdapter(EObject.class));
			if (attribute == null)
				return new EditStatus(IStatus.ERROR, 1, "The element has no text to edit");
			try {
				EcoreUtil.createFromString(attribute.getEAttributeType(), editString);
				return new EditStatus(IStatus.OK, 0, "");
			} catch (RuntimeException e) {
				return new EditStatus(IStatus.ERROR, 1, String.valueOf(e.getMessage()));
			}
		}

		public ICommand getParseCommand(IAdaptable element, final String newString, int flags) {
			final EObject object = (EObject) element.getAdapter(EObject.class);
			final EAttribute attribute = getAttribute(object);
			return new ICommand() {
				private Object oldValue;

				public void execute() {
					oldValue = object.eGet(attribute);
					object.eSet(attribute, EcoreUtil.createFromString(attribute.getEAttributeType(), newString));
				}

				public void undo() {
					object.eSet(attribute, oldValue);
				}
			};
		}

		public boolean isAffectingEvent(Object event, int flags) {
			if (!(event instanceof Notification))
				return false;
			Notification notification = (Notification) event;
			Object notifier = notification.getNotifier();
			return notifier instanceof EObject
				&& notification.getFeature() == getAttribute((EObject) notifier);
		}

		public IContentAssistProcessor getCompletionProcessor(IAdaptable element) {
			return null;
		}
	}

	private static class EditStatus extends Status implements IParserEditStatus {

		EditStatus(int severity, int code, String message) {
			super(severity, "org.eclipse.gmf.runtime.common.ui.services.parser", code, message, null);
		}
	}
}
