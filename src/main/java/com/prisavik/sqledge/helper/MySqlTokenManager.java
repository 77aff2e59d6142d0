package com.prisavik.sqledge.helper;

import java.io.IOException;

/**
 * Token manager for SqlParser. Blanks, tabs and line ends are skipped. A word is a run of
 * characters other than those and ' " ; = ( , ) :, and it becomes the keyword of the same name
 * (in any case) when there is one. A literal is quoted with ' or " and may hold its quote doubled
 * ('') or any character escaped with a backslash.
 */
public class MySqlTokenManager implements SqlTokenTypes {

	private CharStream input;

	public MySqlTokenManager(CharStream stream) {
		input = stream;
	}

	public void reInit(CharStream stream) {
		input = stream;
	}

	/**
	 * Returns the next token, or a kind 0 token at the end of the input. Every character read
	 * beyond the token is given back, so the stream position ends on its last character.
	 */
	public Token2 nextToken() {
		char c;
		try {
			do {
				c = input.beginToken();
			} while (c == ' ' || c == '\t' || c == '\n' || c == '\r');
		}
		catch (IOException e) {
			return makeToken(EOF, "");
		}
		switch (c) {
			case ';':
				return makeToken(SEMICOLON, ";");
			case '=':
				return makeToken(72, "=");
			case '(':
				return makeToken(73, "(");
			case ',':
				return makeToken(74, ",");
			case ')':
				return makeToken(75, ")");
			case ':':
				return makeToken(76, ":");
			case '\'':
			case '"':
				return readLiteral(c);
		}
		try {
			while (isWordChar(input.readChar()));
			input.backup(1);
		}
		catch (IOException e) {
			// The word ends at the end of the input.
		}
		String word = input.getImage();
		for (int kind = CREATE; kind < SEMICOLON; kind++) {
			if (TOKEN_NAMES[kind].equalsIgnoreCase("\"" + word + "\"")) {
				return makeToken(kind, word);
			}
		}
		return makeToken(WORD, word);
	}

	private Token2 readLiteral(char quote) {
		try {
			while (true) {
				char c = input.readChar();
				if (c == '\\') {
					input.readChar();
				}
				else if (c == quote) {
					// A second quote right after the first one belongs to the literal.
					try {
						if (input.readChar() != quote) {
							input.backup(1);
							return makeToken(LITERAL, input.getImage());
						}
					}
					catch (IOException e) {
						return makeToken(LITERAL, input.getImage());
					}
				}
			}
		}
		catch (IOException e) {
			// An unclosed literal matches nothing.
			throw new TokenMgrError(true, 0, -1, -1, input.getImage(), quote, 0);
		}
	}

	private static boolean isWordChar(char c) {
		return " \t\n\r'\";=(,):".indexOf(c) < 0;
	}

	private static Token2 makeToken(int kind, String text) {
		Token2 t = Token2.create(kind);
		t.kind = kind;
		t.text = text;
		return t;
	}
}
