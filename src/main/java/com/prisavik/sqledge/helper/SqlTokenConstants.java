/*
 * A token kind number doubles as an index into TOKEN_IMAGE, so CREATE = 5 selects the "create"
 * image.
 */
package com.prisavik.sqledge.helper;

/**
 * Token literal values and constants.
 */
public interface SqlTokenConstants {

  // RegularExpression Id.
  int EOF = 0;
  int CREATE = 5;
  int OR = 6;
  int REPLACE = 7;
  int FUNCTION = 8;
  int SEMICOLON = 9;
  int LITTERAL_TOKEN_KIND = 10;
  int PARAM_TOKEN_KIND = 11;
  /**
   * The images at kinds 1 to 4 are space, tab, newline and carriage return, which have no named
   * constants.
   */
  int WORD = 12;
  int LITTERAL = 13;

  // Lexical state.
  int DEFAULT_STATE = 0;

  // Literal token values.
  String[] TOKEN_IMAGE = {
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
