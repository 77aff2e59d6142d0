/*
 * Defines integer codes for the tokens of a PL/SQL scanner, together with printable names for
 * them. Each code is also the index of its name in the name table, so TOKEN_NAMES[code] gives the
 * text to show for that token. Codes 1 to 4 stand for the space, tab, newline and carriage-return
 * entries and have no named constant.
 */
package com.prisavik.sqledge.helper;

public interface PlSqlTokens
{
 	static final int EOF = 0;
	static final int DECLARE = 5;
	static final int BEGIN = 6;
	static final int END = 7;
	static final int LOOP = 8;
	static final int CREATE = 9;
	static final int OR = 10;
	static final int REPLACE = 11;
	static final int PROCEDURE = 12;
	static final int FUNCTION = 13;
	static final int RETURN = 14;
	static final int TRIGGER = 15;
	static final int PACKAGE = 16;
	static final int BODY = 17;
	static final int IS = 18;
	static final int AS = 19;
	static final int IF = 20;
	static final int THEN = 21;
	static final int ELSIF = 22;
	static final int ELSE = 23;
	static final int WHILE = 24;
	static final int FOR = 25;
	static final int IN = 26;
	static final int REVERSE = 27;
	static final int EXCEPTION = 28;
	static final int WHEN = 29;
	static final int SEMICOLON = 30;
	static final int LABEL = 31;
	static final int WORD = 32;
	static final int LITERAL = 33;
	/**
	 * Shares the value 0 with EOF, so TOKEN_NAMES shows an undefined token as "<EOF>".
	 */
	static final int UNDEFINED = 0;
	
	/**
	 * Position matters: entry i must describe the token whose code is i, so a new token needs both
	 * a constant and an entry at the matching index.
	 */
	static final String[] TOKEN_NAMES = {
		"<EOF>",
		"\" \"",
		"\"\\t\"",
		"\"\\n\"",
		"\"\\r\"",
		"\"declare\"",
		"\"begin\"",
		"\"end\"",
		"\"loop\"",
		"\"create\"",
		"\"or\"",
		"\"replace\"",
		"\"procedure\"",
		"\"function\"",
		"\"return\"",
		"\"trigger\"",
		"\"package\"",
		"\"body\"",
		"\"is\"",
		"\"as\"",
		"\"IF\"",
		"\"THEN\"",
		"\"ELSIF\"",
		"\"ELSE\"",
		"\"WHILE\"",
		"\"FOR\"",
		"\"IN\"",
		"\"REVERSE\"",
		"\"EXCEPTION\"",
		"\"WHEN\"",
		"\";\"",
		"<LABEL>",
		"<WORD>",
		"<LITTERAL>",
	};
}
