// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParser;
import org.eclipse.gmf.runtime.common.ui.services.parser.ParserOptions;

/**
 * An edit part showing text that can be edited in place.
 */
public interface ITextAwareEditPart extends GraphicalEditPart {

	String getEditText();

	void setLabelText(String text);

	IParser getParser();

	ParserOptions getParserOptions();
}
