package com.prisavik.sqledge.helper;

/**
 * Token kinds of the statement-splitting grammar read by TagParser: ";" ends a statement, and
 * words and quoted literals make up its text.
 */
public interface ParseListener {

	/** Indexed by kind; entries 1 to 4 are the skipped whitespace characters. */
	String[] tokenImages = {
		"<EOF>",
		"\" \"",
		"\"\\t\"",
		"\"\\n\"",
		"\"\\r\"",
		"\";\"",
		"<WORD>",
		"<LITERAL>",
	};
}
