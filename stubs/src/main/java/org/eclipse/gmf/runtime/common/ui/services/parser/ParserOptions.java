// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.common.ui.services.parser;

/**
 * Option flags handed to a parser.
 */
public class ParserOptions {

	public static final ParserOptions NONE = new ParserOptions(0);

	private final int value;

	private ParserOptions(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}
}
