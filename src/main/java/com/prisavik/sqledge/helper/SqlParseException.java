package com.prisavik.sqledge.helper;

/**
 * A parse error that carries either a plain message or the current token plus the expected token
 * sequences. getMessage builds its text from the token fields.
 */
public class SqlParseException extends Exception {

	public boolean hasExpectedTokens;
	public Token2 currentToken;
	public int[][] expectedTokenSequences;
	public String[] tokenImages;

	public SqlParseException(Token2 currentToken,
							   int[][] expectedTokenSequences,
							   String[] tokenImages) {
		// Empty message, because getMessage builds the text from the token fields instead.
		super("");
		hasExpectedTokens = true;
		this.currentToken = currentToken;
		this.expectedTokenSequences = expectedTokenSequences;
		this.tokenImages = tokenImages;
	}

	/**
	 * Constructing the exception in this manner makes the exception behave
	 * in the normal way - i.e., as documented in the class "Throwable".
	 * The fields "currentToken", "expectedTokenSequences", and "tokenImages"
	 * do not contain relevant information.
	 */

	public SqlParseException() {
		hasExpectedTokens = false;
	}

	/** Constructor with message. */
	public SqlParseException(String message) {
		super(message);
		hasExpectedTokens = false;
	}

	/**
	 * Builds the message from the encountered tokens and the expected
	 * token sequences, unless the exception was created with a plain message.
	 */
	public String getMessage() {
		if (!hasExpectedTokens) {
			return super.getMessage();
		} else {
			String expected = "";
			int maxSize = 0;
			for (int i = 0; i < expectedTokenSequences.length; i++) {
				if (maxSize < expectedTokenSequences[i].length) {
					maxSize = expectedTokenSequences[i].length;
				}
				for (int j = 0; j < expectedTokenSequences[i].length; j++) {
					expected += tokenImages[expectedTokenSequences[i][j]] + " ";
				}
				// A sequence whose last kind is not 0 is followed by "...".
				if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
					expected += "...";
				}
				expected += lineSeparator + "    ";
			}
			String retval = "Encountered \"";
			// The encountered text starts at the token after currentToken. It shows as many tokens
			// as the longest expected sequence and stops at a kind-0 token, which is printed as
			// tokenImages[0].
			Token2 tok = currentToken.next;
			for (int i = 0; i < maxSize; i++) {
				if (i != 0) retval += " ";
				if (tok.kind == 0) {
					retval += tokenImages[0];
					break;
				}
				retval += escape(tok.text);
				tok = tok.next;
			}
			retval += "." + lineSeparator;
			if (expectedTokenSequences.length == 1) {
				retval += "Was expecting:" + lineSeparator + "    ";
			} else {
				retval += "Was expecting one of:" + lineSeparator + "    ";
			}
			retval += expected;
			return retval;
		}
	}

	/**
	 * The end of line string for this machine.
	 */
	public String lineSeparator = System.getProperty("line.separator", "\n");

	/**
	 * Used to convert raw characters to their escaped version
	 * when these raw version cannot be used as part of an ASCII
	 * string literal.
	 */
	public String escape(String str) {
		StringBuffer retval = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			switch (str.charAt(i)) {
				// NUL characters are dropped from the output.
				case 0:
					continue;
				case '\b':
					retval.append("\\b");
					continue;
				case '\t':
					retval.append("\\t");
					continue;
				case '\n':
					retval.append("\\n");
					continue;
				case '\f':
					retval.append("\\f");
					continue;
				case '\r':
					retval.append("\\r");
					continue;
				case '\"':
					retval.append("\\\"");
					continue;
				case '\'':
					retval.append("\\\'");
					continue;
				case '\\':
					retval.append("\\\\");
					continue;
				default:
					char ch;
					if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
						String s = "0000" + Integer.toString(ch, 16);
						retval.append("\\u" + s.substring(s.length() - 4, s.length()));
					} else {
						retval.append(ch);
					}
					continue;
			}
		}
		return retval.toString();
	}

}
