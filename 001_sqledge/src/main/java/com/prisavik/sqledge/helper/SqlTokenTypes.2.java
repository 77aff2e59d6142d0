/*
 * Integer codes for the keywords, the statement terminator, words and literals that an SQL
 * tokenizer recognises, with tokenImages giving a printable image for each code. The array is laid
 * out so that a code indexes its own image: tokenImages[TOKEN_CREATE] is "\"CREATE\"" at index 5
 * and tokenImages[TOKEN_SEMICOLON] is "\";\"" at index 69. Indexes 1 to 4 hold whitespace images
 * with no constant, and the images after index 71 cover "=", "(", ",", ")" and ":" without
 * constants.
 */
package com.prisavik.sqledge.helper;

/**
 *	Token types for SQL tokenizer.
 */
public interface SqlTokenTypes {
	/**
	 * End of input is code 0, the first entry of tokenImages; TOKEN_NONE shares this value, so the
	 * two cannot be told apart by code.
	 */
	public static final int TOKEN_EOF = 0;

	/**
	 * Keyword codes start at 5 because indexes 1 to 4 of tokenImages hold the images of space,
	 * tab, newline and carriage return.
	 */
	public static final int TOKEN_CREATE = 5;
	
	public static final int TOKEN_PROCEDURE = 6;
	public static final int TOKEN_FUNCTION = 7;
	public static final int TOKEN_TRIGGER = 8;
	public static final int TOKEN_DEFINER = 9;

	/**
	 * Block and control-flow keywords take the consecutive codes 10 to 22, in the same order as
	 * their images in tokenImages.
	 */
	public static final int TOKEN_BEGIN = 10;
	public static final int TOKEN_END = 11;

	public static final int TOKEN_IF = 12;
	public static final int TOKEN_THEN = 13;
	public static final int TOKEN_ELSEIF = 14;
	public static final int TOKEN_ELSE = 15;

	public static final int TOKEN_CASE = 16;
	public static final int TOKEN_WHEN = 17;
	
	public static final int TOKEN_LOOP = 18;
	
	public static final int TOKEN_REPEAT = 19;
	public static final int TOKEN_UNTIL = 20;

	public static final int TOKEN_WHILE = 21;
	public static final int TOKEN_DO = 22;

	public static final int TOKEN_NATIONAL = 23;
	public static final int TOKEN_ENUM = 24;
	public static final int TOKEN_SET = 25;
	
	public static final int TOKEN_IN = 26;
	public static final int TOKEN_OUT = 27;
	public static final int TOKEN_INOUT = 28;

	public static final int TOKEN_LANGUAGE = 29;
	public static final int TOKEN_SQL = 30;
	public static final int TOKEN_NOT = 31;
	public static final int TOKEN_NO = 32;
	
	/**
	 * Routine characteristic keywords take codes 33 to 40, each matched by the image at the same
	 * index.
	 */
	public static final int TOKEN_DETERMINISTIC = 33;
	public static final int TOKEN_CONTAINS = 34;
	public static final int TOKEN_READS = 35;
	public static final int TOKEN_MODIFIES = 36;
	public static final int TOKEN_DATA = 37;
	public static final int TOKEN_SECURITY = 38;
	public static final int TOKEN_INVOKER = 39;
	public static final int TOKEN_COMMENT = 40;
	
	public static final int TOKEN_RETURNS = 41;
	
	public static final int TOKEN_BEFORE = 42;
	public static final int TOKEN_AFTER = 43;
	public static final int TOKEN_INSERT = 44;
	public static final int TOKEN_UPDATE = 45;
	public static final int TOKEN_DELETE = 46;
	public static final int TOKEN_ON = 47;
	public static final int TOKEN_FOR = 48;
	public static final int TOKEN_EACH = 49;
	public static final int TOKEN_ROW = 50;

	public static final int TOKEN_UNSIGNED = 51;
	public static final int TOKEN_ZEROFILL = 52;
	public static final int TOKEN_CHARACTER = 53;
	public static final int TOKEN_CHARSET = 54;
	public static final int TOKEN_COLLATE = 55;
	public static final int TOKEN_ASCII = 56;
	public static final int TOKEN_UNICODE = 57;
	public static final int TOKEN_BINARY = 58;

	public static final int TOKEN_DECLARE = 59;
	public static final int TOKEN_CONTINUE = 60;
	public static final int TOKEN_EXIT = 61;
	public static final int TOKEN_UNDO = 62;
	public static final int TOKEN_HANDLER = 63;
	public static final int TOKEN_SQLSTATE = 64;
	public static final int TOKEN_VALUE = 65;
	public static final int TOKEN_SQLWARNING = 66;
	public static final int TOKEN_FOUND = 67;
	public static final int TOKEN_SQLEXCEPTION = 68;

	/**
	 * The statement separator takes code 69, between the last keyword and the generic word and
	 * literal codes.
	 */
	public static final int TOKEN_SEMICOLON = 69;

	/**
	 * Codes for any non-keyword word and for a literal; their images are the placeholders "<WORD>"
	 * and "<LITTERAL>" rather than quoted text.
	 */
	public static final int TOKEN_WORD = 70;
	public static final int TOKEN_LITERAL = 71;
	public static final int TOKEN_NONE = 0;

	/**
	 * Indexed by token code. Interface fields are implicitly static and final, so one array is
	 * shared by every class that refers to it; final fixes only the reference, not the elements.
	 */
	public String[] tokenImages = {
			"<EOF>",
			"\" \"", "\"\\t\"", "\"\\n\"", "\"\\r\"", "\"CREATE\"", 
			"\"PROCEDURE\"", "\"FUNCTION\"", "\"TRIGGER\"", "\"DEFINER\"", 
			"\"BEGIN\"", "\"END\"", 
			"\"IF\"", "\"THEN\"", "\"ELSEIF\"", "\"ELSE\"", 
			"\"CASE\"", "\"WHEN\"", 
			"\"LOOP\"", 
			"\"REPEAT\"", "\"UNTIL\"", 
			"\"WHILE\"", "\"DO\"", 
			"\"NATIONAL\"", "\"ENUM\"", "\"SET\"", 
			"\"IN\"", "\"OUT\"", "\"INOUT\"", 
			"\"LANGUAGE\"", "\"SQL\"", "\"NOT\"", "\"NO\"", 
			"\"DETERMINISTIC\"", "\"CONTAINS\"", "\"READS\"", "\"MODIFIES\"", 
				   "\"DATA\"", "\"SECURITY\"", "\"INVOKER\"", "\"COMMENT\"", 
			"\"RETURNS\"", "\"BEFORE\"", "\"AFTER\"", 
				   "\"INSERT\"", "\"UPDATE\"", "\"DELETE\"", "\"ON\"", 
				   "\"FOR\"", "\"EACH\"", "\"ROW\"", 
			"\"UNSIGNED\"", "\"ZEROFILL\"", "\"CHARACTER\"", "\"CHARSET\"", 
					"\"COLLATE\"", "\"ASCII\"", "\"UNICODE\"", "\"BINARY\"", 
			"\"DECLARE\"", "\"CONTINUE\"", "\"EXIT\"", "\"UNDO\"", 
					"\"HANDLER\"", "\"SQLSTATE\"", "\"VALUE\"", "\"SQLWARNING\"", 
					"\"FOUND\"", "\"SQLEXCEPTION\"", 
			"\";\"", "<WORD>", "<LITTERAL>", "\"=\"", "\"(\"", "\",\"", "\")\"", "\":\"", 
	};
}
