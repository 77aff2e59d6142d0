/*
 * Token type numbers for a parser of SQL routine blocks, together with a table of display names
 * indexed by those numbers. For example, tokenNames[CREATE] is tokenNames[5], which holds the
 * quoted text CREATE. Indexes 1 to 4 (blanks, tab and line breaks) and 35 to 37 (parentheses and
 * colon) have names but no constant.
 */
package com.prisavik.sqledge.helper;

public interface SqlParserTokens
{
	public int EOF = 0;
	public int CREATE = 5;
	public int PROCEDURE = 6;
	public int FUNCTION = 7;
	public int METHOD = 8;
	public int TRIGGER = 9;
	public int BEGIN = 10;
	public int END = 11;
	public int IF = 12;
	public int THEN = 13;
	public int ELSEIF = 14;
	public int ELSE = 15;
	public int CASE = 16;
	public int WHEN = 17;
	public int LOOP = 18;
	public int REPEAT = 19;
	public int UNTIL = 20;
	public int WHILE = 21;
	public int DO = 22;
	public int FOR = 23;
	public int DECLARE = 24;
	public int CONTINUE = 25;
	public int EXIT = 26;
	public int UNDO = 27;
	public int HANDLER = 28;
	public int AS = 29;
	public int ATOMIC = 30;
	public int NOT = 31;
	public int SEMICOLON = 32;
	public int WORD = 33;
	public int LITERAL = 34;
	/**
	 * NONE has the same value, 0, as EOF, so the two cannot be told apart by number.
	 */
	public int NONE = 0;

	/**
	 * Each index must match the constant's value, so changing or adding a constant means changing
	 * this array at the same position.
	 */
	public static final String[] tokenNames = new String[] {
			"<EOF>", "\" \"", "\"\\t\"", "\"\\n\"", "\"\\r\"", "\"CREATE\"",
			"\"PROCEDURE\"", "\"FUNCTION\"", "\"METHOD\"", "\"TRIGGER\"", "\"BEGIN\"",
			"\"END\"", "\"IF\"", "\"THEN\"", "\"ELSEIF\"", "\"ELSE\"", "\"CASE\"",
			"\"WHEN\"", "\"LOOP\"", "\"REPEAT\"", "\"UNTIL\"", "\"WHILE\"",
			"\"DO\"", "\"FOR\"", "\"DECLARE\"", "\"CONTINUE\"", "\"EXIT\"",
			"\"UNDO\"", "\"HANDLER\"", "\"AS\"", "\"ATOMIC\"", "\"NOT\"", "\";\"",
			"<WORD>", "<LITTERAL>", "\"(\"", "\")\"", "\":\""
	};
}
