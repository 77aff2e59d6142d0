package com.prisavik.sqledge.helper;

/** Token literal values and constants. */
public interface ParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int CREATE = 5;
  /** RegularExpression Id. */
  int OR = 6;
  /** RegularExpression Id. */
  int REPLACE = 7;
  /** RegularExpression Id. */
  int FUNCTION = 8;
  /** RegularExpression Id. */
  int SEMICOLON = 9;
  /** RegularExpression Id. */
  int LITERAL_TOKEN = 10;
  /** RegularExpression Id. */
  int PARAM_TOKEN = 11;
  /** RegularExpression Id. */
  int WORD = 12;
  /** RegularExpression Id. */
  int LITERAL = 13;

  /** Lexical state. */
  int IGNORED = 0;

  /** Literal token values. */
  String[] tokenImages = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"create\"",
    "\"or\"",
    "\"replace\"",
    "\"function\"",
    "\";\"",
    "<LITTERAL_TOKEN>",
    "<PARAM_TOKEN>",
    "<WORD>",
    "<LITTERAL>",
  };

}
