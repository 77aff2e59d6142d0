/*
 * Declares integer codes for SQL tokens, mostly keywords of routine and trigger definitions, with
 * TOKEN_NAMES giving a printable name per code, so TOKEN_NAMES[code] yields the display text, e.g.
 * TOKEN_NAMES[CREATE] is the quoted word "CREATE".
 */
package com.prisavik.sqledge.helper;

public interface SqlTokenTypes {
  /**
   * EOF and INVALID share the value 0, so both print as "<EOF>".
   */
  int EOF=0;
  /**
   * Codes 1 to 4 have no constant here; their TOKEN_NAMES slots name space, tab, newline and
   * carriage return, which is why the keywords start at 5.
   */
  int CREATE=5;
  int PROCEDURE=6;
  int FUNCTION=7;
  int TRIGGER=8;
  int DEFINER=9;
  int BEGIN=10;
  int END=11;
  int IF=12;
  int THEN=13;
  int ELSEIF=14;
  int ELSE=15;
  int CASE=16;
  int WHEN=17;
  int LOOP=18;
  int REPEAT=19;
  int UNTIL=20;
  int WHILE=21;
  int DO=22;
  int NATIONAL=23;
  int ENUM=24;
  int SET=25;
  int IN=26;
  int OUT=27;
  int INOUT=28;
  int LANGUAGE=29;
  int SQL=30;
  int NOT=31;
  int NO=32;
  int DETERMINISTIC=33;
  int CONTAINS=34;
  int READS=35;
  int MODIFIES=36;
  int DATA=37;
  int SECURITY=38;
  int INVOKER=39;
  int COMMENT=40;
  int RETURNS=41;
  int BEFORE=42;
  int AFTER=43;
  int INSERT=44;
  int UPDATE=45;
  int DELETE=46;
  int ON=47;
  int FOR=48;
  int EACH=49;
  int ROW=50;
  int UNSIGNED=51;
  int ZEROFILL=52;
  int CHARACTER=53;
  int CHARSET=54;
  int COLLATE=55;
  int ASCII=56;
  int UNICODE=57;
  int BINARY=58;
  int DECLARE=59;
  int CONTINUE=60;
  int EXIT=61;
  int UNDO=62;
  int HANDLER=63;
  int SQLSTATE=64;
  int VALUE=65;
  int SQLWARNING=66;
  int FOUND=67;
  int SQLEXCEPTION=68;
  int SEMICOLON=69;
  /**
   * WORD and LITERAL are generic token classes rather than fixed text, so their names are written
   * in angle brackets instead of quotes.
   */
  int WORD=70;
  int LITERAL=71;
  int INVALID=0;
  /**
   * Indexed by token code, so the entries must stay in the same order as the constants; entries 72
   * to 76 ("=", "(", ",", ")", ":") have no constant in this interface.
   */
  String[] TOKEN_NAMES={
          "<EOF>",
		  "\" \"",
		  "\"\\t\"",
		  "\"\\n\"",
		  "\"\\r\"",
		  "\"CREATE\"",
		  "\"PROCEDURE\"",
		  "\"FUNCTION\"",
		  "\"TRIGGER\"",
		  "\"DEFINER\"",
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
		  "\"NATIONAL\"",
		  "\"ENUM\"",
		  "\"SET\"",
		  "\"IN\"",
		  "\"OUT\"",
		  "\"INOUT\"",
		  "\"LANGUAGE\"",
		  "\"SQL\"",
		  "\"NOT\"",
		  "\"NO\"",
		  "\"DETERMINISTIC\"",
		  "\"CONTAINS\"",
		  "\"READS\"",
		  "\"MODIFIES\"",
		  "\"DATA\"",
		  "\"SECURITY\"",
		  "\"INVOKER\"",
		  "\"COMMENT\"",
		  "\"RETURNS\"",
		  "\"BEFORE\"",
		  "\"AFTER\"",
		  "\"INSERT\"",
		  "\"UPDATE\"",
		  "\"DELETE\"",
		  "\"ON\"",
		  "\"FOR\"",
		  "\"EACH\"",
		  "\"ROW\"",
		  "\"UNSIGNED\"",
		  "\"ZEROFILL\"",
		  "\"CHARACTER\"",
		  "\"CHARSET\"",
		  "\"COLLATE\"",
		  "\"ASCII\"",
		  "\"UNICODE\"",
		  "\"BINARY\"",
		  "\"DECLARE\"",
		  "\"CONTINUE\"",
		  "\"EXIT\"",
		  "\"UNDO\"",
		  "\"HANDLER\"",
		  "\"SQLSTATE\"",
		  "\"VALUE\"",
		  "\"SQLWARNING\"",
		  "\"FOUND\"",
		  "\"SQLEXCEPTION\"",
		  "\";\"",
		  "<WORD>",
		  "<LITTERAL>",
		  "\"=\"",
		  "\"(\"",
		  "\",\"",
		  "\")\"",
		  "\":\""
  };
}
