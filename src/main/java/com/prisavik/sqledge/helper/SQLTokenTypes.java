/*
 * Integer token codes for an SQL statement scanner, with TOKEN_NAMES giving a display name for
 * each code.
 */
package com.prisavik.sqledge.helper;

public interface SQLTokenTypes
{
	int TOKEN_UNDEFINED		= 0;
	
	int TOKEN_CREATE		= 5;
	int TOKEN_ALTER  		= 6;
	int TOKEN_TEMPORARY  	= 7;
	int TOKEN_PROC    		= 8;
	int TOKEN_PROCEDURE   	= 9;
	int TOKEN_FUNCTION    	= 10;
	int TOKEN_TRIGGER    	= 11;
	int TOKEN_EXCEPTION		= 12;
	int TOKEN_AS	    	= 13;
	int TOKEN_BEGIN	    	= 14;
	int TOKEN_END	  		= 15;
	
	int TOKEN_IF	  		= 16;
	int TOKEN_THEN	  		= 17;
	int TOKEN_ELSEIF  		= 18;
	int TOKEN_ELSE	  		= 19;
	int TOKEN_CASE	  		= 20;
	int TOKEN_WHEN	  		= 21;
	int TOKEN_WHILE	  		= 22;
	int TOKEN_LOOP	  		= 23;
	int TOKEN_FOR	  		= 24;
	int TOKEN_DO	  		= 25;
	int TOKEN_ENDIF	  		= 26;
	int TOKEN_DECLARE		= 27;
	 	
	int TOKEN_SEMICOLON		= 28;
	
	int TOKEN_WORD			= 29;

	int TOKEN_LITERAL		= 30;
	
	/**
	 * TOKEN_EOF shares the value 0 with TOKEN_UNDEFINED, so both show as <EOF> in TOKEN_NAMES.
	 */
	final static int TOKEN_EOF = 0;

	/**
	 * The array is indexed by token code, so TOKEN_CREATE (5) maps to "CREATE" and TOKEN_SEMICOLON
	 * (28) to ";". Entries 1–4 name whitespace characters, and entries 31–33 name punctuation that
	 * has no constant in this interface.
	 */
	final static String[] TOKEN_NAMES = {
	  "<EOF>"
	, "\" \""
	, "\"\\t\""
	, "\"\\n\""
	, "\"\\r\""
	, "\"CREATE\""
	, "\"ALTER\""
	, "\"TEMPORARY\""
	, "\"PROC\""
	, "\"PROCEDURE\""
	, "\"FUNCTION\""
	, "\"TRIGGER\""
	, "\"EXCEPTION\""
	, "\"AS\""
	, "\"BEGIN\""
	, "\"END\""
	, "\"IF\""
	, "\"THEN\""
	, "\"ELSEIF\""
	, "\"ELSE\""
	, "\"CASE\""
	, "\"WHEN\""
	, "\"WHILE\""
	, "\"LOOP\""
	, "\"FOR\""
	, "\"DO\""
	, "\"ENDIF\""
	, "\"DECLARE\""
	, "\";\""
	, "<WORD>"
	, "<LITTERAL>"
	, "\"(\""
	, "\")\""
	, "\":\""
	};
}
