// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.common.ui.services.parser;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Turns a model element into label text and label text back into a change of the element.
 */
public interface IParser {

	String getEditString(IAdaptable element, int flags);

	IParserEditStatus isValidEditString(IAdaptable element, String editString);

	ICommand getParseCommand(IAdaptable element, String newString, int flags);

	String getPrintString(IAdaptable element, int flags);

	boolean isAffectingEvent(Object event, int flags);

	IContentAssistProcessor getCompletionProcessor(IAdaptable element);
}
