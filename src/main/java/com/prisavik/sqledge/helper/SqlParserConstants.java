/*
 * Token kind numbers and display images for a lexer of SQL routine definitions: CREATE PROCEDURE,
 * FUNCTION, METHOD and TRIGGER, control-flow keywords and handler declarations. Each kind constant
 * is an index into TOKEN_IMAGES, so image i describes kind i; for example CREATE = 5 and
 * TOKEN_IMAGES[5] is the quoted CREATE.
 */
package com.prisavik.sqledge.helper;

public interface SqlParserConstants {

	  int EOF = 0;
	  int CREATE = 5;
	  int PROCEDURE = 6;
	  int FUNCTION = 7;
	  int METHOD = 8;
	  int TRIGGER = 9;
	  int BEGIN = 10;
	  int END = 11;
	  int IF = 12;
	  int THEN = 13;
	  int ELSEIF = 14;
	  int ELSE = 15;
	  int CASE = 16;
	  int WHEN = 17;
	  int LOOP = 18;
	  int REPEAT = 19;
	  int UNTIL = 20;
	  int WHILE = 21;
	  int DO = 22;
	  int FOR = 23;
	  int DECLARE = 24;
	  int CONTINUE = 25;
	  int EXIT = 26;
	  int UNDO = 27;
	  int HANDLER = 28;
	  int AS = 29;
	  int ATOMIC = 30;
	  int NOT = 31;
	  int SEMICOLON = 32;
	  int WORD = 33;
	  int LITTERAL = 34;

	  /**
	   * DEFAULT is a lexical-state number, numbered apart from the token kinds, so sharing the
	   * value 0 with EOF means nothing.
	   */
	  int DEFAULT = 0;

	  /**
	   * Entries 1 to 4 (space, tab, line breaks) and 35 to 37 (parentheses and colon) have no
	   * named kind constant. Quoted images are literal tokens, and angle-bracketed ones name token
	   * classes.
	   */
	  String[] TOKEN_IMAGES = {
	    "<EOF>",
	    "\" \"",
	    "\"\\t\"",
	    "\"\\n\"",
	    "\"\\r\"",
	    "\"CREATE\"",
	    "\"PROCEDURE\"",
	    "\"FUNCTION\"",
	    "\"METHOD\"",
	    "\"TRIGGER\"",
	    "\"BEGIN\"",
	    "\"END\"",
	    "\"IF\"",
	    "\"THEN\"",
	    "\"ELSEIF\"",
	    "\"ELSE\"",
	    "\"CASE\"",
	    "\"WHEN\"",
	    "\"LOOP\"",
	    "\"REPEAT\"",
	    "\"UNTIL\"",
	    "\"WHILE\"",
	    "\"DO\"",
	    "\"FOR\"",
	    "\"DECLARE\"",
	    "\"CONTINUE\"",
	    "\"EXIT\"",
	    "\"UNDO\"",
	    "\"HANDLER\"",
	    "\"AS\"",
	    "\"ATOMIC\"",
	    "\"NOT\"",
	    "\";\"",
	    "<WORD>",
	    "<LITTERAL>",
	    "\"(\"",
	    "\")\"",
	    "\":\"",
	  };

}
