package com.prisavik.sqledge.helper;

/**
 * Lexical error thrown by the token managers. Reason 0 is an unmatched character, reason 2 an
 * invalid lexical state.
 */
public class TokenMgrError extends Error {

	public TokenMgrError(String message, int reason) {
		super(message);
	}

	/**
	 * Describes where the lexer stopped, for example: Lexical error at line 1, column 5.
	 * Encountered: "#" (35), after : "ab"
	 */
	public TokenMgrError(boolean eofSeen, int lexState, int errorLine, int errorColumn,
			String errorAfter, char curChar, int reason) {
		this("Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: "
				+ (eofSeen ? "<EOF> " : "\"" + curChar + "\" (" + (int) curChar + "), ")
				+ "after : \"" + errorAfter + "\"", reason);
	}
}
