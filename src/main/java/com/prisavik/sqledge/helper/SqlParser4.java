/*
 * Splits text into statements by recursive descent over the numbered token kinds from
 * SqlTokenManager4, and records for each statement a kind code and two character positions. parse
 * feeds the text through a CharStream into parseStatements, which calls parseStatement until a
 * token appears that cannot start a statement; any token manager or parse error becomes a single
 * error statement instead. Tokens form a linked chain that starts at token: readNextKind peeks one
 * token ahead, and consumeToken advances and bumps generation on each match. Inside bracketed
 * bodies, parseTerms chooses among alternatives with bounded look-ahead (the isXStart and scan
 * methods), which walk the same chain through scanPos and scanLimit without moving token. When a
 * match fails, generateParseError joins the choice points marked at the current generation with a
 * replay of recorded look-aheads, giving the token kinds that would have been accepted.
 */
package com.prisavik.sqledge.helper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Parser that splits input text into statements and records each statement's kind and span.
 */
public class SqlParser4 implements SqlParserConstants {

  /** Token manager. */
  public SqlTokenManager4 tokenManager;
  /** Character stream. */
  public CharStream charStream;
  /** Current token. */
  public Token2 token;
  /** Next token. */
  public Token2 nextToken;
  /** Kind of the next token, or -1 if not read yet. */
  private int nextKind;
  /** Scanner position for look-ahead. */
  private Token2 scanPos;
  /** Furthest token reached by the look-ahead scanner. */
  private Token2 scanLimit;
  /** Remaining look-ahead amount. */
  private int lookahead;

  /**
   * Returns one SqlStatement per statement. Token manager and parse errors are not thrown; they
   * become a single error result. Other exceptions propagate. parser is still null if the failure
   * happens while it is being built.
   */
  public static List parse(String text) throws Exception {
    SqlParser4 parser = null;
    try {
      StringReader sr = new StringReader(text);
      BufferedReader br = new BufferedReader(sr);
      // The second constructor argument is the text length plus one, for example 11 for a
      // ten-character text, and it is passed unchanged to the CharStream constructor.
      parser = new SqlParser4(br, text.length() + 1);
      // On success the list from parseStatements is returned as built; both caught error types end
      // in buildErrorResult with only their message kept.
      return parser.parseStatements();
    } catch (TokenMgrError e) {
      return buildErrorResult(text, parser, e.getMessage());
    } catch (SqlParseException e) {
      return buildErrorResult(text, parser, e.getMessage());
    }
  }

  /**
   * Build error result list for a failed parse
   */
  private static List buildErrorResult(String text, SqlParser4 parser, String msg) {
    // A failed parse always yields exactly one statement, made with 0 and the full text length as
    // its first two arguments, however many statements parsed before the failure; any statements
    // already collected are discarded.
    SqlStatement result = new SqlStatement(0, text.length(), 2);
    if (parser != null) {
      // The level receives the char stream's begin position of its most recent token, so it
      // reflects how far reading got before the failure.
      result.setLevel(parser.getColumn());
    }
    List errors = new ArrayList();
    // Every error is reported at 1, 1 with the exception's message; the real failure position is
    // carried only by the level set above.
    errors.add(new CompileError(1, 1, msg));
    result.setErrors(errors);
    result.setOutput((String)null);
    List resultList = new ArrayList();
    resultList.add(result);
    return resultList;
  }

  /**
   * Returns the start position of the current token in the character stream.
   */
  private int getColumn() {
    // Reads the same charStream.tokenBegin field that parseStatement uses for a statement's start;
    // in this class only buildErrorResult calls it.
    return charStream.tokenBegin;
  }

  /**
   * Collects statements while the next kind is one that parseStatement's switch accepts (5, 10,
   * 25, 26, 32, 33), then requires kind 0. If kind 0 comes first, the loop never runs and the list
   * is empty; any other leftover kind fails at the final consume.
   */
  final public List parseStatements() throws SqlParseException, Exception {
    List result = new ArrayList();
    SqlStatement stmt;
    label_1:
    while (true) {
      // nextKind caches the peeked kind, and -1 means nothing was peeked since the last consume,
      // so readNextKind follows or fetches token.next. The same test comes before every switch in
      // the class.
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 5:
      case 10:
      case 25:
      case 26:
      case 32:
      case 33:
        ;
        break;
      default:
        break label_1;
      }
      stmt = parseStatement();
      result.add(stmt);
    }
    // Marking choice point 0 at the current generation lets generateParseError list the
    // statement-starting kinds next to kind 0 when the final consume fails, for example on a stray
    // token after the last statement.
    choiceMarks[0] = generation;
    consumeToken(0);
    return result;
  }

  /**
   * Parses one statement and records two positions on it: s0 from the stream's token begin once
   * the first token is peeked, and s1 from the buffer position once the body is consumed. The kind
   * is set by the branch taken.
   */
  final public SqlStatement parseStatement() throws SqlParseException, Exception {
  // Both positions start at -1, but every branch that returns assigns them, and the default branch
  // throws.
  int s0 = -1, s1 = -1;
  SqlStatement result = new SqlStatement();
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 5:
      // s0 is read after the switch has peeked the statement's first token, so it is the char
      // stream's begin position for the latest token fetched.
      s0 = charStream.tokenBegin;
      parseStatementBody(result);
      // s1 is one past the char stream's buffer position once the body has been consumed.
      s1 = charStream.bufferPosition + 1;
      break;
    case 10:
      s0 = charStream.tokenBegin;
      parseParenthesized();
      s1 = charStream.bufferPosition + 1;
      // Bracketed statements and name-or-call statements both get kind 0; after kind 5,
      // parseStatementBody's helpers set 2, 3 or 4 instead, or 0 for a name-or-call.
      result.setKind(0);
      break;
    case 25:
    case 26:
    case 32:
    case 33:
      s0 = charStream.tokenBegin;
      parseNameOrCall();
      s1 = charStream.bufferPosition + 1;
      result.setKind(0);
      break;
    default:
      choiceMarks[1] = generation;
      // consumeToken(-1) puts token back and throws the error from generateParseError; because
      // failedKind is negative, the expected kinds come only from choice marks at this generation.
      // The explicit throw below runs only if that call returns, and the same pattern ends every
      // failing switch in the class.
      consumeToken(-1);
      throw new SqlParseException();
    }
    // These calls run after the body has been parsed, so the returned statement carries s1 as its
    // column even when a body parser earlier called setColumn with its name token's position.
    result.setLine(s0);
    result.setColumn(s1);
    return result;
  }

  /**
   * Consumes kind 5 and dispatches on the following kind: 6 or 8 go to parseSelectFrom, 7 to
   * parseEnclosed, 9 to parseParenList, and 25, 26, 32 or 33 to parseNameOrCall, which leaves the
   * kind at 0.
   */
  final public void parseStatementBody(SqlStatement result) throws SqlParseException, Exception {
    consumeToken(5);
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 6:
    case 8:
      parseSelectFrom(result);
      break;
    case 7:
      parseEnclosed(result);
      break;
    case 9:
      parseParenList(result);
      break;
    case 25:
    case 26:
    case 32:
    case 33:
      parseNameOrCall();
      result.setKind(0);
      break;
    default:
      choiceMarks[2] = generation;
      consumeToken(-1);
      throw new SqlParseException();
    }
  }

  /**
   * Shape: 6 or 8, a name of kind 33, a possibly empty run of kinds 17, 23, 29, 31 and 33 to 36 or
   * nested arrays, then either a parenthesized block (optionally after 37) or a closing 32. On
   * success the statement becomes kind 2.
   */
  final public void parseSelectFrom(SqlStatement result) throws SqlParseException, Exception {
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 6:
      consumeToken(6);
      break;
    case 8:
      consumeToken(8);
      break;
    default:
      choiceMarks[3] = generation;
      consumeToken(-1);
      throw new SqlParseException();
    }
    // The token is kept so that its beginColumn can be stored only after the whole body has
    // matched; if anything later fails, no kind or column is set.
    Token2 nameToken = consumeToken(33);
    // The first switch only decides whether another middle token follows, and the second consumes
    // it; 16 leads into a whole nested array, not a single token.
    label_2:
    while (true) {
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 16:
      case 17:
      case 23:
      case 29:
      case 31:
      case 33:
      case 34:
      case 35:
      case 36:
        ;
        break;
      default:
        break label_2;
      }
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 16:
        parseArray();
        break;
      case 17:
        consumeToken(17);
        break;
      case 23:
        consumeToken(23);
        break;
      case 29:
        consumeToken(29);
        break;
      case 31:
        consumeToken(31);
        break;
      case 33:
        consumeToken(33);
        break;
      case 34:
        consumeToken(34);
        break;
      case 35:
        consumeToken(35);
        break;
      case 36:
        consumeToken(36);
        break;
      default:
        choiceMarks[5] = generation;
        consumeToken(-1);
        throw new SqlParseException();
      }
    }
    // Marked only when the loop has exited, so the kinds of choice point 4 join the expected list
    // if the ending below is missing, for example when 11 appears where 32 was needed.
    choiceMarks[4] = generation;
    // Kind 10 or 37 leads into a parenthesized block, with 37 consumed first when present; kind 32
    // ends the body with nothing after it.
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 10:
    case 37:
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 37:
        consumeToken(37);
        break;
      default:
        choiceMarks[6] = generation;
      }
      parseParenthesized();
      break;
    case 32:
      consumeToken(32);
      break;
    default:
      choiceMarks[7] = generation;
      consumeToken(-1);
      throw new SqlParseException();
    }
    // In this class the argument comes from parseStatementBody, which passes the statement that
    // parseStatement has just created.
    if (result != null) {
      result.setKind(2);
      result.setColumn(nameToken.beginColumn);
    }
  }

  /**
   * Same shape as parseSelectFrom, but opened by kind 7, with kind 23 not allowed in the middle
   * run, and stored as kind 3.
   */
  final public void parseEnclosed(SqlStatement result) throws SqlParseException, Exception {
    consumeToken(7);
    Token2 nameToken = consumeToken(33);
    label_3:
    while (true) {
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 16:
      case 17:
      case 29:
      case 31:
      case 33:
      case 34:
      case 35:
      case 36:
        ;
        break;
      default:
        break label_3;
      }
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 16:
        parseArray();
        break;
      case 17:
        consumeToken(17);
        break;
      case 29:
        consumeToken(29);
        break;
      case 31:
        consumeToken(31);
        break;
      case 33:
        consumeToken(33);
        break;
      case 34:
        consumeToken(34);
        break;
      case 35:
        consumeToken(35);
        break;
      case 36:
        consumeToken(36);
        break;
      default:
        choiceMarks[9] = generation;
        consumeToken(-1);
        throw new SqlParseException();
      }
    }
    choiceMarks[8] = generation;
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 10:
    case 37:
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 37:
        consumeToken(37);
        break;
      default:
        choiceMarks[10] = generation;
      }
      parseParenthesized();
      break;
    case 32:
      consumeToken(32);
      break;
    default:
      choiceMarks[11] = generation;
      consumeToken(-1);
      throw new SqlParseException();
    }
    if (result != null) {
      result.setKind(3);
      result.setColumn(nameToken.beginColumn);
    }
  }

  /**
   * Opened by kind 9; the middle run accepts 23 but not nested arrays (16), and the statement is
   * stored as kind 4.
   */
  final public void parseParenList(SqlStatement result) throws SqlParseException, Exception {
    consumeToken(9);
    Token2 nameToken = consumeToken(33);
    label_4:
    while (true) {
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 17:
      case 23:
      case 29:
      case 31:
      case 33:
      case 34:
      case 35:
      case 36:
        ;
        break;
      default:
        break label_4;
      }
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 17:
        consumeToken(17);
        break;
      case 23:
        consumeToken(23);
        break;
      case 29:
        consumeToken(29);
        break;
      case 31:
        consumeToken(31);
        break;
      case 33:
        consumeToken(33);
        break;
      case 34:
        consumeToken(34);
        break;
      case 35:
        consumeToken(35);
        break;
      case 36:
        consumeToken(36);
        break;
      default:
        choiceMarks[13] = generation;
        consumeToken(-1);
        throw new SqlParseException();
      }
    }
    choiceMarks[12] = generation;
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 10:
    case 37:
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 37:
        consumeToken(37);
        break;
      default:
        choiceMarks[14] = generation;
      }
      parseParenthesized();
      break;
    case 32:
      consumeToken(32);
      break;
    default:
      choiceMarks[15] = generation;
      consumeToken(-1);
      throw new SqlParseException();
    }
    // Unlike its two sibling methods, this one does not test result for null, so a null argument
    // ends in a NullPointerException after a successful match.
    result.setKind(4);
    result.setColumn(nameToken.beginColumn);
  }

  /**
   * Consumes exactly one token from a fixed set of eighteen kinds; 10, 16, 32, 37 and the other
   * kinds outside the set fail, so callers deal with nested arrays and terminators themselves.
   */
  final public void parseAnyKeyword() throws SqlParseException, Exception {
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 5:
      consumeToken(5);
      break;
    case 6:
      consumeToken(6);
      break;
    case 7:
      consumeToken(7);
      break;
    case 8:
      consumeToken(8);
      break;
    case 9:
      consumeToken(9);
      break;
    case 11:
      consumeToken(11);
      break;
    case 12:
      consumeToken(12);
      break;
    case 13:
      consumeToken(13);
      break;
    case 15:
      consumeToken(15);
      break;
    case 17:
      consumeToken(17);
      break;
    case 23:
      consumeToken(23);
      break;
    case 24:
      consumeToken(24);
      break;
    case 29:
      consumeToken(29);
      break;
    case 31:
      consumeToken(31);
      break;
    case 33:
      consumeToken(33);
      break;
    case 34:
      consumeToken(34);
      break;
    case 35:
      consumeToken(35);
      break;
    case 36:
      consumeToken(36);
      break;
    default:
      choiceMarks[16] = generation;
      consumeToken(-1);
      throw new SqlParseException();
    }
  }

  /**
   * Accepts either a lone 32, or a head of 25, 26 or 33 followed by zero or more items and a
   * closing 32. An item is one parseAnyKeyword token or a nested array, and 37 is allowed only
   * after the first item. Example: 33 5 37 6 32 takes 5 as the first item and 37 and 6 in the
   * loop; 33 37 32 fails because 37 cannot come first.
   */
  final public void parseNameOrCall() throws SqlParseException, Exception {
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 25:
    case 26:
    case 33:
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 25:
        consumeToken(25);
        break;
      case 26:
        consumeToken(26);
        break;
      case 33:
        consumeToken(33);
        break;
      default:
        choiceMarks[17] = generation;
        consumeToken(-1);
        throw new SqlParseException();
      }
      // The set that starts the items adds 16 to parseAnyKeyword's kinds, so a head may be
      // followed directly by an array.
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 11:
      case 12:
      case 13:
      case 15:
      case 16:
      case 17:
      case 23:
      case 24:
      case 29:
      case 31:
      case 33:
      case 34:
      case 35:
      case 36:
        switch ((nextKind == -1) ? readNextKind() : nextKind) {
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 11:
        case 12:
        case 13:
        case 15:
        case 17:
        case 23:
        case 24:
        case 29:
        case 31:
        case 33:
        case 34:
        case 35:
        case 36:
          parseAnyKeyword();
          break;
        case 16:
          parseArray();
          break;
        default:
          choiceMarks[18] = generation;
          consumeToken(-1);
          throw new SqlParseException();
        }
      label_5:
        while (true) {
          switch ((nextKind == -1) ? readNextKind() : nextKind) {
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
          case 11:
          case 12:
          case 13:
          case 15:
          case 16:
          case 17:
          case 23:
          case 24:
          case 29:
          case 31:
          case 33:
          case 34:
          case 35:
          case 36:
          case 37:
            ;
            break;
          default:
            // Marked when the loop exits, so that if the closing 32 is missing, the error lists
            // every item kind, 37 included, as acceptable.
            choiceMarks[19] = generation;
            break label_5;
          }
          switch ((nextKind == -1) ? readNextKind() : nextKind) {
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
          case 11:
          case 12:
          case 13:
          case 15:
          case 17:
          case 23:
          case 24:
          case 29:
          case 31:
          case 33:
          case 34:
          case 35:
          case 36:
            parseAnyKeyword();
            break;
          case 16:
            parseArray();
            break;
          case 37:
            consumeToken(37);
            break;
          default:
            choiceMarks[20] = generation;
            consumeToken(-1);
            throw new SqlParseException();
          }
        }
        break;
      default:
        // No item follows the head: marking point 21 adds the first-item kinds to the expected
        // list if 32 is missing as well.
        choiceMarks[21] = generation;
      }
      consumeToken(32);
      break;
    case 32:
      consumeToken(32);
      break;
    default:
      choiceMarks[22] = generation;
      consumeToken(-1);
      throw new SqlParseException();
    }
  }

  /**
   * Parses zero or more terms in a bracketed body and stops at the first kind that cannot start
   * one; the callers then require 11, 14, 15, 17 or 20 as their own grammar needs.
   */
  final public void parseTerms() throws SqlParseException, Exception {
    label_7:
    while (true) {
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 10:
      case 12:
      case 16:
      case 18:
      case 19:
      case 21:
      case 23:
      case 24:
      case 25:
      case 26:
      case 32:
      case 33:
        ;
        break;
      default:
        choiceMarks[23] = generation;
        break label_7;
      }
      // Alternatives that share start kinds are decided by look-ahead in a fixed order:
      // name-or-call with 2 tokens, then loop, while, repeat-until, join and alter with 3, which
      // covers an optional label 33 37 plus the keyword. The first match wins. Example: 33 32
      // passes the name-or-call check, while 33 37 18 fails it at 37 and is taken by the loop
      // check.
      if (isBlockStart(2)) {
        parseNameOrCall();
      } else if (isSelectStart(3)) {
        parseLoop();
      } else if (isInsertStart(3)) {
        parseWhile();
      } else if (isUpdateStart(3)) {
        parseRepeatUntil();
      } else if (isDeleteStart(3)) {
        parseJoin();
      } else if (isCreateStart(3)) {
        parseAlter();
      } else {
        // Reached only when all six look-aheads fail: 12 picks the case form, 16 the simple case
        // and 24 the group form; any other kind that let the loop continue ends in a parse error.
        switch ((nextKind == -1) ? readNextKind() : nextKind) {
        case 12:
          parseCase();
          break;
        case 16:
          parseSimpleCase();
          break;
        case 24:
          parseGroup();
          break;
        default:
          choiceMarks[24] = generation;
          consumeToken(-1);
          throw new SqlParseException();
        }
      }
    }
  }

  /**
   * Optional label 33 37, a block opened by 10 with an optional 31 30 prefix, its terms, the
   * closing 11, an optional trailing 33 and a final 32. parseTerms calls it only after the alter
   * look-ahead has matched.
   */
  final public void parseAlter() throws SqlParseException, Exception {
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 33:
      consumeToken(33);
      consumeToken(37);
      break;
    default:
      choiceMarks[25] = generation;
    }
    consumeToken(10);
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 30:
    case 31:
      // Kind 31 is allowed only in front of 30: the outer switch enters on 30 or 31, the inner one
      // takes an optional 31, and 30 is then required, so 31 without 30 fails.
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 31:
        consumeToken(31);
        break;
      default:
        choiceMarks[26] = generation;
      }
      consumeToken(30);
      break;
    default:
      choiceMarks[27] = generation;
    }
    parseTerms();
    consumeToken(11);
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 33:
      consumeToken(33);
      break;
    default:
      choiceMarks[28] = generation;
    }
    consumeToken(32);
  }

  /**
   * The same block as parseAlter without the leading label; it serves bracketed statements and the
   * block endings of the select-from, enclosed, paren-list and column-ref forms.
   */
  final public void parseParenthesized() throws SqlParseException, Exception {
    consumeToken(10);
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 30:
    case 31:
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 31:
        consumeToken(31);
        break;
      default:
        choiceMarks[29] = generation;
      }
      consumeToken(30);
      break;
    default:
      choiceMarks[30] = generation;
    }
    parseTerms();
    consumeToken(11);
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 33:
      consumeToken(33);
      break;
    default:
      choiceMarks[31] = generation;
    }
    consumeToken(32);
  }

  /**
   * After 24, either one or more tokens from a thirteen-kind set followed by 32, or a column
   * reference opened by 25, 26 or 27. Here 16 is consumed as a plain token, not as a nested array.
   */
  final public void parseGroup() throws SqlParseException, Exception {
    consumeToken(24);
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 11:
    case 12:
    case 13:
    case 15:
    case 16:
    case 17:
    case 23:
    case 29:
    case 31:
    case 33:
    case 34:
    case 35:
    case 36:
      label_8:
      while (true) {
        switch ((nextKind == -1) ? readNextKind() : nextKind) {
        case 11:
          consumeToken(11);
          break;
        case 12:
          consumeToken(12);
          break;
        case 13:
          consumeToken(13);
          break;
        case 15:
          consumeToken(15);
          break;
        case 16:
          consumeToken(16);
          break;
        case 17:
          consumeToken(17);
          break;
        case 23:
          consumeToken(23);
          break;
        case 29:
          consumeToken(29);
          break;
        case 31:
          consumeToken(31);
          break;
        case 33:
          consumeToken(33);
          break;
        case 34:
          consumeToken(34);
          break;
        case 35:
          consumeToken(35);
          break;
        case 36:
          consumeToken(36);
          break;
        default:
          choiceMarks[32] = generation;
          consumeToken(-1);
          throw new SqlParseException();
        }
        // The body has already consumed one token before this switch decides whether another
        // follows, so the run is never empty.
        switch ((nextKind == -1) ? readNextKind() : nextKind) {
        case 11:
        case 12:
        case 13:
        case 15:
        case 16:
        case 17:
        case 23:
        case 29:
        case 31:
        case 33:
        case 34:
        case 35:
        case 36:
          ;
          break;
        default:
          choiceMarks[33] = generation;
          break label_8;
        }
      }
      consumeToken(32);
      break;
    // The column-reference kinds are outside the token set above, so the two branches never
    // compete for the same kind.
    case 25:
    case 26:
    case 27:
      parseColumnRef();
      break;
    default:
      choiceMarks[34] = generation;
      consumeToken(-1);
      throw new SqlParseException();
    }
  }

  /**
   * Shape: one of 25, 26 or 27; then 28 and 23; then one of 31, 33 or 34; then any number of
   * single keyword tokens; then either a parenthesized block (optionally after 37) or 32.
   */
  final public void parseColumnRef() throws SqlParseException, Exception {
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 25:
      consumeToken(25);
      break;
    case 26:
      consumeToken(26);
      break;
    case 27:
      consumeToken(27);
      break;
    default:
      choiceMarks[35] = generation;
      consumeToken(-1);
      throw new SqlParseException();
    }
    consumeToken(28);
    consumeToken(23);
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 31:
      consumeToken(31);
      break;
    case 33:
      consumeToken(33);
      break;
    case 34:
      consumeToken(34);
      break;
    default:
      choiceMarks[36] = generation;
      consumeToken(-1);
      throw new SqlParseException();
    }
    // The loop set is exactly parseAnyKeyword's set, so each pass consumes one token and nested
    // arrays are not accepted here.
    label_9:
    while (true) {
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 11:
      case 12:
      case 13:
      case 15:
      case 17:
      case 23:
      case 24:
      case 29:
      case 31:
      case 33:
      case 34:
      case 35:
      case 36:
        ;
        break;
      default:
        break label_9;
      }
      parseAnyKeyword();
    }
    choiceMarks[37] = generation;
    // Ends the same way as the three statement bodies, so a column reference may carry its own
    // bracketed block.
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 10:
    case 37:
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 37:
        consumeToken(37);
        break;
      default:
        choiceMarks[38] = generation;
      }
      parseParenthesized();
      break;
    case 32:
      consumeToken(32);
      break;
    default:
      choiceMarks[39] = generation;
      consumeToken(-1);
      throw new SqlParseException();
    }
  }

  /**
   * One or more tokens of kinds 31 or 33 to 36; an empty run fails at once, with choice point 40
   * supplying the expected kinds.
   */
  final public void parseLiteral() throws SqlParseException, Exception {
    label_10:
    while (true) {
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 31:
        consumeToken(31);
        break;
      case 33:
        consumeToken(33);
        break;
      case 34:
        consumeToken(34);
        break;
      case 35:
        consumeToken(35);
        break;
      case 36:
        consumeToken(36);
        break;
      default:
        choiceMarks[40] = generation;
        consumeToken(-1);
        throw new SqlParseException();
      }
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 31:
      case 33:
      case 34:
      case 35:
      case 36:
        ;
        break;
      default:
        choiceMarks[41] = generation;
        break label_10;
      }
    }
  }

  /**
   * 12, a literal run, 13 and terms form the first branch; each further branch starts with 14; an
   * optional 15 adds a last terms block; the form closes with 11, 12 and 32.
   */
  final public void parseCase() throws SqlParseException, Exception {
    consumeToken(12);
    parseLiteral();
    consumeToken(13);
    parseTerms();
    // The loop runs only while 14 is next, and the next kind after the terms decides between
    // another branch, the 15 block and the closing 11.
    label_11:
    while (true) {
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 14:
        ;
        break;
      default:
        break label_11;
      }
      consumeToken(14);
      parseLiteral();
      consumeToken(13);
      parseTerms();
    }
    choiceMarks[42] = generation;
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 15:
      consumeToken(15);
      parseTerms();
      break;
    default:
      choiceMarks[43] = generation;
    }
    consumeToken(11);
    consumeToken(12);
    consumeToken(32);
  }

  /**
   * Opens with 16, an optional literal run, then 17, a literal run, 13 and terms; more branches
   * repeat from 17, an optional 15 adds a last block, and 11 16 32 close it. Inside parseTerms a
   * leading 16 reaches this method, while the other loops send 16 to parseArray.
   */
  final public void parseSimpleCase() throws SqlParseException, Exception {
    consumeToken(16);
    // The optional run is taken only when a literal kind follows 16; 16 33 17 uses it, and 16 17
    // goes straight to the required 17.
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 31:
    case 33:
    case 34:
    case 35:
    case 36:
      parseLiteral();
      break;
    default:
      choiceMarks[44] = generation;
    }
    consumeToken(17);
    parseLiteral();
    consumeToken(13);
    parseTerms();
    label_12:
    while (true) {
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 17:
        ;
        break;
      default:
        break label_12;
      }
      consumeToken(17);
      parseLiteral();
      consumeToken(13);
      parseTerms();
    }
    choiceMarks[45] = generation;
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 15:
      consumeToken(15);
      parseTerms();
      break;
    default:
      choiceMarks[46] = generation;
    }
    consumeToken(11);
    consumeToken(16);
    consumeToken(32);
  }

  /**
   * Optional label 33 37, then 18, terms, 11 and 18 again, an optional trailing 33 and a final 32.
   */
  final public void parseLoop() throws SqlParseException, Exception {
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 33:
      consumeToken(33);
      consumeToken(37);
      break;
    default:
      choiceMarks[47] = generation;
    }
    consumeToken(18);
    parseTerms();
    consumeToken(11);
    consumeToken(18);
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 33:
      consumeToken(33);
      break;
    default:
      choiceMarks[48] = generation;
    }
    consumeToken(32);
  }

  /**
   * Optional label, 19, terms, 20 and a literal run, then 11 19, an optional 33 and 32.
   */
  final public void parseRepeatUntil() throws SqlParseException, Exception {
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 33:
      consumeToken(33);
      consumeToken(37);
      break;
    default:
      choiceMarks[49] = generation;
    }
    consumeToken(19);
    parseTerms();
    consumeToken(20);
    parseLiteral();
    consumeToken(11);
    consumeToken(19);
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 33:
      consumeToken(33);
      break;
    default:
      choiceMarks[50] = generation;
    }
    consumeToken(32);
  }

  /**
   * Optional label, 21, a literal run, 22, terms, then 11 21, an optional 33 and 32.
   */
  final public void parseWhile() throws SqlParseException, Exception {
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 33:
      consumeToken(33);
      consumeToken(37);
      break;
    default:
      choiceMarks[51] = generation;
    }
    consumeToken(21);
    parseLiteral();
    consumeToken(22);
    parseTerms();
    consumeToken(11);
    consumeToken(21);
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 33:
      consumeToken(33);
      break;
    default:
      choiceMarks[52] = generation;
    }
    consumeToken(32);
  }

  /**
   * Optional label; then 23, 33 and 29 in order; a run of kinds 23, 29, 31 and 33 to 36; then 22,
   * terms, 11 23, an optional 33 and 32. The join look-ahead checks only up to 29, so everything
   * after it is checked here.
   */
  final public void parseJoin() throws SqlParseException, Exception {
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 33:
      consumeToken(33);
      consumeToken(37);
      break;
    default:
      choiceMarks[53] = generation;
    }
    consumeToken(23);
    consumeToken(33);
    consumeToken(29);
    label_13:
    while (true) {
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 23:
      case 29:
      case 31:
      case 33:
      case 34:
      case 35:
      case 36:
        ;
        break;
      default:
        break label_13;
      }
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 23:
        consumeToken(23);
        break;
      case 29:
        consumeToken(29);
        break;
      case 31:
        consumeToken(31);
        break;
      case 33:
        consumeToken(33);
        break;
      case 34:
        consumeToken(34);
        break;
      case 35:
        consumeToken(35);
        break;
      case 36:
        consumeToken(36);
        break;
      default:
        choiceMarks[55] = generation;
        consumeToken(-1);
        throw new SqlParseException();
      }
    }
    // Marked after the middle run ends, so a missing 22 reports the run's kinds as acceptable too.
    choiceMarks[54] = generation;
    consumeToken(22);
    parseTerms();
    consumeToken(11);
    consumeToken(23);
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 33:
      consumeToken(33);
      break;
    default:
      choiceMarks[56] = generation;
    }
    consumeToken(32);
  }

  /**
   * Array form: 16, an optional literal run, then one or more groups of 17, a literal run, 13 and
   * an element list, an optional 15 with an element list, and a closing 11 with no 32 after it.
   */
  final public void parseArray() throws SqlParseException, Exception {
    consumeToken(16);
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 31:
    case 33:
    case 34:
    case 35:
    case 36:
      parseLiteral();
      break;
    default:
      choiceMarks[57] = generation;
    }
    consumeToken(17);
    parseLiteral();
    consumeToken(13);
    parseArrayElements();
    label_14:
    while (true) {
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 17:
        ;
        break;
      default:
        break label_14;
      }
      consumeToken(17);
      parseLiteral();
      consumeToken(13);
      parseArrayElements();
    }
    choiceMarks[58] = generation;
    switch ((nextKind == -1) ? readNextKind() : nextKind) {
    case 15:
      consumeToken(15);
      parseArrayElements();
      break;
    default:
      choiceMarks[59] = generation;
    }
    consumeToken(11);
  }

  /**
   * One or more elements, each a nested array (16) or one token of kind 29, 31 or 33 to 36; going
   * through parseArray again allows nesting to any depth.
   */
  final public void parseArrayElements() throws SqlParseException, Exception {
    label_15:
    while (true) {
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 16:
        parseArray();
        break;
      case 29:
        consumeToken(29);
        break;
      case 31:
        consumeToken(31);
        break;
      case 33:
        consumeToken(33);
        break;
      case 34:
        consumeToken(34);
        break;
      case 35:
        consumeToken(35);
        break;
      case 36:
        consumeToken(36);
        break;
      default:
        choiceMarks[60] = generation;
        consumeToken(-1);
        throw new SqlParseException();
      }
      switch ((nextKind == -1) ? readNextKind() : nextKind) {
      case 16:
      case 29:
      case 31:
      case 33:
      case 34:
      case 35:
      case 36:
        ;
        break;
      default:
        choiceMarks[61] = generation;
        break label_15;
      }
    }
  }

  /**
   * Checks for a name-or-call within xla tokens without moving token; the scan returns true on a
   * mismatch, so its result is negated.
   */
  final private boolean isBlockStart(int xla) {
    // scanLimit and scanPos both start at the last consumed token, so the first scanToken call
    // reads the token after it and spends one unit of the budget.
    this.lookahead = xla; this.scanLimit = this.scanPos = token;
    boolean retval = !lookaheadNameOrCall();
    // Recorded after the scan, while lookahead still holds the unused budget, so pushLookahead can
    // work out how far the scan reached.
    pushLookahead(0, xla);
    return retval;
  }

  /**
   * Same pattern as isBlockStart with the loop scan, recorded in chain 1; the methods below use
   * chains 2 to 5 for while, repeat-until, join and alter.
   */
  final private boolean isSelectStart(int xla) {
    this.lookahead = xla; this.scanLimit = this.scanPos = token;
    boolean retval = !lookaheadLoop();
    pushLookahead(1, xla);
    return retval;
  }

  final private boolean isInsertStart(int xla) {
    this.lookahead = xla; this.scanLimit = this.scanPos = token;
    boolean retval = !lookaheadWhile();
    pushLookahead(2, xla);
    return retval;
  }

  final private boolean isUpdateStart(int xla) {
    this.lookahead = xla; this.scanLimit = this.scanPos = token;
    boolean retval = !lookaheadRepeatUntil();
    pushLookahead(3, xla);
    return retval;
  }

  final private boolean isDeleteStart(int xla) {
    this.lookahead = xla; this.scanLimit = this.scanPos = token;
    boolean retval = !lookaheadJoin();
    pushLookahead(4, xla);
    return retval;
  }

  final private boolean isCreateStart(int xla) {
    this.lookahead = xla; this.scanLimit = this.scanPos = token;
    boolean retval = !lookaheadAlter();
    pushLookahead(5, xla);
    return retval;
  }

  // The scan methods below return true when the expected input does NOT match.

  final private boolean scanLiteral31() {
    // The pattern repeated in each scan method: a mismatch returns true at once; after a match,
    // lookahead 0 with scanPos at scanLimit means the budget is spent at the furthest token, and
    // the scan stops there as a match. Both later returns give false, so a one-token scan matches
    // whenever scanToken does.
    if (scanToken(31)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanGroupWord34() {
    if (scanToken(34)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanKeyword11() {
    if (scanToken(11)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanColumnRef27() {
    if (scanToken(27)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * Checks 12 and a literal run, a prefix of the case form; it is reached only through
   * lookaheadCase inside scanTerm.
   */
  final private boolean scanCase() {
    if (scanToken(12)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanLiteralList()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanGroupWord36() {
    if (scanToken(36)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * Tries each literal kind from the same saved position, restoring scanPos after each miss, and
   * misses only when all five miss; a match that uses up the budget returns at once.
   */
  final private boolean scanLiteralToken() {
    Token2 saved = scanPos;
    if (scanLiteral33()) {
      scanPos = saved;
      if (scanLiteral31()) {
        scanPos = saved;
        if (scanLiteral35()) {
          scanPos = saved;
          if (scanLiteral36()) {
            scanPos = saved;
            if (scanLiteral34()) return true;
            if (lookahead == 0 && scanPos == scanLimit) return false;
          } else if (lookahead == 0 && scanPos == scanLimit) return false;
        } else if (lookahead == 0 && scanPos == scanLimit) return false;
      } else if (lookahead == 0 && scanPos == scanLimit) return false;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanLiteral33() {
    if (scanToken(33)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * One required literal, then a loop that takes more; a miss restores scanPos to before the
   * failed token and ends the list as a match. Example with a budget of 3 and input 33 31 22: both
   * literals match, the miss on 22 moves scanPos back to the 31, and the list matches.
   */
  final private boolean scanLiteralList() {
    if (scanLiteralToken()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    // The loop also ends once the budget is used up at the furthest token, so a long run counts as
    // matched after the budget's worth of tokens.
    do {
      Token2 saved = scanPos;
      if (scanLiteralToken()) {
        scanPos = saved;
        return false;
      }
    } while (lookahead != 0 || scanPos != scanLimit);
    return false;
  }

  final private boolean scanKeyword15() {
    if (scanToken(15)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanColumnRef26() {
    if (scanToken(26)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanGroupWord35() {
    if (scanToken(35)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanKeyword13() {
    if (scanToken(13)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanGroupWord31() {
    if (scanToken(31)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanColumnRef25() {
    if (scanToken(25)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * Only the opening 25, 26 or 27 of a column reference is checked; the rest of parseColumnRef's
   * shape is never scanned.
   */
  final private boolean scanColumnRefStart() {
    Token2 saved = scanPos;
    if (scanColumnRef25()) {
      scanPos = saved;
      if (scanColumnRef26()) {
        scanPos = saved;
        if (scanColumnRef27()) return true;
        if (lookahead == 0 && scanPos == scanLimit) return false;
      } else if (lookahead == 0 && scanPos == scanLimit) return false;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanKeyword17() {
    if (scanToken(17)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * The thirteen kinds that parseGroup's loop consumes, tried in turn from one saved position.
   */
  final private boolean scanGroupWord() {
    Token2 saved = scanPos;
    if (scanGroupWord33()) {
      scanPos = saved;
      if (scanGroupWord31()) {
        scanPos = saved;
        if (scanGroupWord35()) {
          scanPos = saved;
          if (scanGroupWord36()) {
            scanPos = saved;
            if (scanGroupWord34()) {
              scanPos = saved;
              if (scanGroupWord23()) {
                scanPos = saved;
                if (scanGroupWord29()) {
                  scanPos = saved;
                  if (scanGroupWord12()) {
                    scanPos = saved;
                    if (scanGroupWord16()) {
                      scanPos = saved;
                      if (scanGroupWord17()) {
                        scanPos = saved;
                        if (scanGroupWord13()) {
                          scanPos = saved;
                          if (scanGroupWord15()) {
                            scanPos = saved;
                            if (scanGroupWord11()) return true;
                            if (lookahead == 0 && scanPos == scanLimit) return false;
                          } else if (lookahead == 0 && scanPos == scanLimit) return false;
                        } else if (lookahead == 0 && scanPos == scanLimit) return false;
                      } else if (lookahead == 0 && scanPos == scanLimit) return false;
                    } else if (lookahead == 0 && scanPos == scanLimit) return false;
                  } else if (lookahead == 0 && scanPos == scanLimit) return false;
                } else if (lookahead == 0 && scanPos == scanLimit) return false;
              } else if (lookahead == 0 && scanPos == scanLimit) return false;
            } else if (lookahead == 0 && scanPos == scanLimit) return false;
          } else if (lookahead == 0 && scanPos == scanLimit) return false;
        } else if (lookahead == 0 && scanPos == scanLimit) return false;
      } else if (lookahead == 0 && scanPos == scanLimit) return false;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanGroupWord33() {
    if (scanToken(33)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanColumnRef() {
    if (scanColumnRefStart()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * One or more group words, with the same stopping rules as scanLiteralList.
   */
  final private boolean scanGroupWords() {
    if (scanGroupWord()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    do {
      Token2 saved = scanPos;
      if (scanGroupWord()) {
        scanPos = saved;
        return false;
      }
    } while (lookahead != 0 || scanPos != scanLimit);
    return false;
  }

  /**
   * Checks 24, then a run of group words, or failing that the first token of a column reference,
   * following parseGroup's two branches.
   */
  final private boolean scanGroup() {
    if (scanToken(24)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    Token2 saved = scanPos;
    if (scanGroupWords()) {
      scanPos = saved;
      if (scanColumnRef()) return true;
      if (lookahead == 0 && scanPos == scanLimit) return false;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanKeyword12() {
    if (scanToken(12)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanArrayItem() {
    if (scanArrayStart()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanParenModifier31() {
    if (scanToken(31)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanKeyword9() {
    if (scanToken(9)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * Optional 31, then a required 30; if 31 misses, scanPos goes back and 30 is tested at the same
   * token.
   */
  final private boolean scanParenModifier() {
    Token2 saved = scanPos;
    if (scanParenModifier31()) {
      scanPos = saved;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(30)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanKeywordItem() {
    if (scanKeyword()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * Either one keyword token or the 16 that opens an array; only that first token of an array is
   * looked at.
   */
  final private boolean scanCallFirstItem() {
    Token2 saved = scanPos;
    if (scanKeywordItem()) {
      scanPos = saved;
      if (scanArrayItem()) return true;
      if (lookahead == 0 && scanPos == scanLimit) return false;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanKeyword7() {
    if (scanToken(7)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanAlterEndLabel() {
    if (scanToken(33)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanArrayStart() {
    if (scanToken(16)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanCallHead26() {
    if (scanToken(26)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * A label is 33 directly followed by 37; scanAlter treats a miss here as no label and restores
   * scanPos.
   */
  final private boolean scanAlterLabel() {
    if (scanToken(33)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(37)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * Follows parseAlter's full shape: optional label, 10, optional modifier, terms, 11, optional
   * trailing 33 and 32. Each optional part that misses restores scanPos, so the next required
   * token is tested at the same position.
   */
  final private boolean scanAlter() {
    Token2 saved = scanPos;
    if (scanAlterLabel()) {
      scanPos = saved;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(10)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    Token2 saved1 = scanPos;
    if (scanParenModifier()) {
      scanPos = saved1;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanTerms()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(11)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    Token2 saved2 = scanPos;
    if (scanAlterEndLabel()) {
      scanPos = saved2;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(32)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanKeyword8() {
    if (scanToken(8)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanCallHead25() {
    if (scanToken(25)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean lookaheadSimpleCase() {
    if (scanSimpleCase()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanKeyword29() {
    if (scanToken(29)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean lookaheadCase() {
    if (scanCase()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean lookaheadGroup() {
    if (scanGroup()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanKeyword6() {
    if (scanToken(6)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean lookaheadAlter() {
    if (scanAlter()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanCallHead33() {
    if (scanToken(33)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean lookaheadJoin() {
    if (scanJoin()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanJoinLabel() {
    if (scanToken(33)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(37)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean lookaheadRepeatUntil() {
    if (scanRepeatUntil()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * Head 33, 25 or 26, an optional first item, then 32. With isBlockStart's budget of 2 only the
   * head and one more token are read, so 33 32 matches and 33 5 also matches once the budget runs
   * out at the keyword.
   */
  final private boolean scanNamedCall() {
    Token2 saved = scanPos;
    if (scanCallHead33()) {
      scanPos = saved;
      if (scanCallHead25()) {
        scanPos = saved;
        if (scanCallHead26()) return true;
        if (lookahead == 0 && scanPos == scanLimit) return false;
      } else if (lookahead == 0 && scanPos == scanLimit) return false;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    Token2 saved1 = scanPos;
    if (scanCallFirstItem()) {
      scanPos = saved1;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(32)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanKeyword36() {
    if (scanToken(36)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * Only the prefix is scanned: optional label, then 23, 33 and 29.
   */
  final private boolean scanJoin() {
    Token2 saved = scanPos;
    if (scanJoinLabel()) {
      scanPos = saved;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(23)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(33)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(29)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean lookaheadWhile() {
    if (scanWhile()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanKeyword24() {
    if (scanToken(24)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean lookaheadLoop() {
    if (scanLoop()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * Tries name-or-call, loop, while, repeat-until, join, alter, group, case and simple case in
   * that order from one saved position; the first match or an exhausted budget ends it, and it
   * misses only if all nine miss.
   */
  final private boolean scanTerm() {
    Token2 saved = scanPos;
    if (lookaheadNameOrCall()) {
      scanPos = saved;
      if (lookaheadLoop()) {
        scanPos = saved;
        if (lookaheadWhile()) {
          scanPos = saved;
          if (lookaheadRepeatUntil()) {
            scanPos = saved;
            if (lookaheadJoin()) {
              scanPos = saved;
              if (lookaheadAlter()) {
                scanPos = saved;
                if (lookaheadGroup()) {
                  scanPos = saved;
                  if (lookaheadCase()) {
                    scanPos = saved;
                    if (lookaheadSimpleCase()) return true;
                    if (lookahead == 0 && scanPos == scanLimit) return false;
                  } else if (lookahead == 0 && scanPos == scanLimit) return false;
                } else if (lookahead == 0 && scanPos == scanLimit) return false;
              } else if (lookahead == 0 && scanPos == scanLimit) return false;
            } else if (lookahead == 0 && scanPos == scanLimit) return false;
          } else if (lookahead == 0 && scanPos == scanLimit) return false;
        } else if (lookahead == 0 && scanPos == scanLimit) return false;
      } else if (lookahead == 0 && scanPos == scanLimit) return false;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * The lookahead wrappers only forward to their scan method; the six used by the isXStart methods
   * are also the ones rescanLookaheads calls when building an error.
   */
  final private boolean lookaheadNameOrCall() {
    if (scanNameOrCall()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanKeyword35() {
    if (scanToken(35)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * Zero or more terms: unlike scanLiteralList, no first item is required, so an immediate miss
   * still counts as a match with scanPos restored.
   */
  final private boolean scanTerms() {
    do {
      Token2 saved = scanPos;
      if (scanTerm()) {
        scanPos = saved;
        return false;
      }
    } while (lookahead != 0 || scanPos != scanLimit);
    return false;
  }

  final private boolean scanKeyword5() {
    if (scanToken(5)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * Either a lone 32 or a named call; the 32 is tried first, and scanPos is restored when it
   * misses.
   */
  final private boolean scanNameOrCall() {
    Token2 saved = scanPos;
    if (scanCallEnd()) {
      scanPos = saved;
      if (scanNamedCall()) return true;
      if (lookahead == 0 && scanPos == scanLimit) return false;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanCallEnd() {
    if (scanToken(32)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanKeyword31() {
    if (scanToken(31)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanKeyword34() {
    if (scanToken(34)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanKeyword23() {
    if (scanToken(23)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * The same alternation as scanLiteralToken, over the eighteen kinds that parseAnyKeyword
   * accepts.
   */
  final private boolean scanKeyword() {
    Token2 saved = scanPos;
    if (scanKeyword33()) {
      scanPos = saved;
      if (scanKeyword31()) {
        scanPos = saved;
        if (scanKeyword35()) {
          scanPos = saved;
          if (scanKeyword36()) {
            scanPos = saved;
            if (scanKeyword6()) {
              scanPos = saved;
              if (scanKeyword8()) {
                scanPos = saved;
                if (scanKeyword7()) {
                  scanPos = saved;
                  if (scanKeyword9()) {
                    scanPos = saved;
                    if (scanKeyword12()) {
                      scanPos = saved;
                      if (scanKeyword17()) {
                        scanPos = saved;
                        if (scanKeyword13()) {
                          scanPos = saved;
                          if (scanKeyword15()) {
                            scanPos = saved;
                            if (scanKeyword11()) {
                              scanPos = saved;
                              if (scanKeyword23()) {
                                scanPos = saved;
                                if (scanKeyword5()) {
                                  scanPos = saved;
                                  if (scanKeyword24()) {
                                    scanPos = saved;
                                    if (scanKeyword29()) {
                                      scanPos = saved;
                                      if (scanKeyword34()) return true;
                                      if (lookahead == 0 && scanPos == scanLimit) return false;
                                    } else if (lookahead == 0 && scanPos == scanLimit) return false;
                                  } else if (lookahead == 0 && scanPos == scanLimit) return false;
                                } else if (lookahead == 0 && scanPos == scanLimit) return false;
                              } else if (lookahead == 0 && scanPos == scanLimit) return false;
                            } else if (lookahead == 0 && scanPos == scanLimit) return false;
                          } else if (lookahead == 0 && scanPos == scanLimit) return false;
                        } else if (lookahead == 0 && scanPos == scanLimit) return false;
                      } else if (lookahead == 0 && scanPos == scanLimit) return false;
                    } else if (lookahead == 0 && scanPos == scanLimit) return false;
                  } else if (lookahead == 0 && scanPos == scanLimit) return false;
                } else if (lookahead == 0 && scanPos == scanLimit) return false;
              } else if (lookahead == 0 && scanPos == scanLimit) return false;
            } else if (lookahead == 0 && scanPos == scanLimit) return false;
          } else if (lookahead == 0 && scanPos == scanLimit) return false;
        } else if (lookahead == 0 && scanPos == scanLimit) return false;
      } else if (lookahead == 0 && scanPos == scanLimit) return false;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanKeyword33() {
    if (scanToken(33)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanWhileLabel() {
    if (scanToken(33)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(37)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * Optional label, 21, a literal run and 22; the terms and closing tokens are left to parseWhile.
   */
  final private boolean scanWhile() {
    Token2 saved = scanPos;
    if (scanWhileLabel()) {
      scanPos = saved;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(21)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanLiteralList()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(22)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanGroupWord11() {
    if (scanToken(11)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanGroupWord15() {
    if (scanToken(15)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanRepeatLabel() {
    if (scanToken(33)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(37)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * Optional label, 19, terms, 20 and a literal run; the closing 11 19 is not scanned.
   */
  final private boolean scanRepeatUntil() {
    Token2 saved = scanPos;
    if (scanRepeatLabel()) {
      scanPos = saved;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(19)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanTerms()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(20)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanLiteralList()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanGroupWord13() {
    if (scanToken(13)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanGroupWord17() {
    if (scanToken(17)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanLoopLabel() {
    if (scanToken(33)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(37)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * Optional label, 18, terms, 11 and 18; the optional trailing 33 and the 32 are not scanned.
   */
  final private boolean scanLoop() {
    Token2 saved = scanPos;
    if (scanLoopLabel()) {
      scanPos = saved;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(18)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanTerms()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(11)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(18)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanGroupWord16() {
    if (scanToken(16)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanSimpleCaseLiteral() {
    if (scanLiteralList()) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanGroupWord12() {
    if (scanToken(12)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /**
   * Checks 16, an optional literal run and 17, the opening that parseSimpleCase and parseArray
   * share.
   */
  final private boolean scanSimpleCase() {
    if (scanToken(16)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    Token2 saved = scanPos;
    if (scanSimpleCaseLiteral()) {
      scanPos = saved;
    } else if (lookahead == 0 && scanPos == scanLimit) return false;
    if (scanToken(17)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanLiteral34() {
    if (scanToken(34)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanGroupWord29() {
    if (scanToken(29)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanLiteral36() {
    if (scanToken(36)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanGroupWord23() {
    if (scanToken(23)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  final private boolean scanLiteral35() {
    if (scanToken(35)) return true;
    if (lookahead == 0 && scanPos == scanLimit) return false;
    return false;
  }

  /** True while getToken() should read from the look-ahead scanner. */
  public boolean lookaheadMode = false;
  private boolean semanticLookahead;
  /** Generation counter for parser run. */
  private int generation;
  /** Generation at which each choice point last failed to match. */
  private final int[] choiceMarks = new int[62];
  /** Expected token kinds 0..31 for each choice point. */
  private final int[] expectedBitsLow = {
      100664352, 100664352, 100664256, 320, -1602027520, -1602027520, 0, 1024, -1610416128, -1610416128,
      0, 1024, -1602093056, -1602093056, 0, 1024, -1585267744, 100663296, -1585202208, -1585202208,
      -1585202208, -1585202208, 100663296, 128783360, 16846848, 0, Integer.MIN_VALUE, -1073741824, 0, Integer.MIN_VALUE,
      -1073741824, 0, -1601980416, -1601980416, -1367099392, 234881024, Integer.MIN_VALUE, -1585267744, 0, 1024,
      Integer.MIN_VALUE, Integer.MIN_VALUE, 16384, 32768, Integer.MIN_VALUE, 131072, 32768, 0, 0, 0,
      0, 0, 0, 0, -1602224128, -1602224128, 0, Integer.MIN_VALUE, 131072, 32768,
      -1610547200, -1610547200};
  /** Expected token kinds 32 and above for each choice point. */
  private final int[] expectedBitsHigh = {
      3, 3, 3, 0, 30, 30, 32, 33, 30, 30,
      32, 33, 30, 30, 32, 33, 30, 2, 30, 62,
      62, 30, 3, 3, 0, 2, 0, 0, 2, 0,
      0, 2, 30, 30, 30, 0, 6, 30, 32, 33,
      30, 30, 0, 0, 30, 0, 0, 2, 2, 2,
      2, 2, 2, 2, 30, 30, 2, 30, 0, 0,
      30, 30};
  /** Recorded look-ahead calls, one chain per look-ahead routine. */
  private final JJCalls[] lookaheadCalls = new JJCalls[6];
  /** True while look-aheads are being replayed for error reporting. */
  private boolean scanRequested = false;
  /**
   * Counts successful consumes; when it passes 100, consumeToken drops the start token of
   * look-ahead records that are older than the current generation.
   */
  private int gcCounter = 0;
  /** Expected token sequences collected for the parse error. */
  private Vector expectedEntries = new Vector();
  /**
   * Scratch array for the entry being added to expectedEntries, used by addExpectedEntry and
   * generateParseError.
   */
  private int[] currentExpectedEntry;
  /**
   * The kind that the last consumeToken call required but did not find, or -1; generateParseError
   * adds it to the expected set and resets it.
   */
  private int failedKind = -1;
  /** Tokens scanned so far for error generation. */
  private int[] lastTokens = new int[100];
  /** Length of that array. */
  private int endPos;

  /** Constructor with Input Stream. */
  public SqlParser4(InputStream stream) {
    charStream = new CharStream(stream, 1, 1);
    tokenManager = new SqlTokenManager4(charStream);
    // token starts as an empty Token2 at the head of the chain; readNextKind and consumeToken read
    // and link its next field, so the first real token becomes token.next.
    token = new Token2();
    nextKind = -1;
    generation = 0;
    // Marks start at -1 so that none equals the starting generation of 0; otherwise every choice
    // point would count as failed at the first error.
    for (int i = 0; i < 62; i++) choiceMarks[i] = -1;
    // Each of the six look-ahead chains starts with one empty record whose gen is 0, which
    // pushLookahead may reuse right away.
    for (int i = 0; i < lookaheadCalls.length; i++) lookaheadCalls[i] = new JJCalls();
  }

  /** Reinitialize. */
  public void reInit(InputStream stream) {
    // Resets the same state as the constructor, so a reused parser starts with no cached peek, no
    // leftover choice marks and fresh look-ahead chains.
    charStream.reInit(stream, 1, 1);
    tokenManager.ReInit(charStream);
    token = new Token2();
    nextKind = -1;
    generation = 0;
    for (int i = 0; i < 62; i++) choiceMarks[i] = -1;
    for (int i = 0; i < lookaheadCalls.length; i++) lookaheadCalls[i] = new JJCalls();
  }

  /** Constructor. */
  public SqlParser4(Reader stream, int offset) {
    // offset is passed to CharStream; parse uses this constructor with the text length plus one.
    charStream = new CharStream(stream, 1, 1, offset);
    tokenManager = new SqlTokenManager4(charStream);
    token = new Token2();
    nextKind = -1;
    generation = 0;
    for (int i = 0; i < 62; i++) choiceMarks[i] = -1;
    for (int i = 0; i < lookaheadCalls.length; i++) lookaheadCalls[i] = new JJCalls();
  }

  /** Reinitialize. */
  public void reInit(Reader stream) {
    // The char stream is reinitialized through its three-argument form, so no offset is passed
    // here.
    charStream.reInit(stream, 1, 1);
    tokenManager.ReInit(charStream);
    token = new Token2();
    nextKind = -1;
    generation = 0;
    for (int i = 0; i < 62; i++) choiceMarks[i] = -1;
    for (int i = 0; i < lookaheadCalls.length; i++) lookaheadCalls[i] = new JJCalls();
  }

  /** Constructor with a given token manager. */
  public SqlParser4(SqlTokenManager4 tm) {
    // Uses the supplied token manager as given; no CharStream is created in this constructor.
    tokenManager = tm;
    token = new Token2();
    nextKind = -1;
    generation = 0;
    for (int i = 0; i < 62; i++) choiceMarks[i] = -1;
    for (int i = 0; i < lookaheadCalls.length; i++) lookaheadCalls[i] = new JJCalls();
  }

  /** Reinitialize. */
  public void reInit(SqlTokenManager4 tm) {
    tokenManager = tm;
    token = new Token2();
    nextKind = -1;
    generation = 0;
    for (int i = 0; i < 62; i++) choiceMarks[i] = -1;
    for (int i = 0; i < lookaheadCalls.length; i++) lookaheadCalls[i] = new JJCalls();
  }

  /**
   * Consumes the next token if it has the given kind, otherwise throws a parse error.
   */
  private final Token2 consumeToken(int kind) throws SqlParseException {
    Token2 oldToken;
    // A token already linked by a peek or a look-ahead scan is reused; only at the end of the
    // chain is a new one fetched, and it is linked so that later peeks and scans see it.
    if ((oldToken = token).next != null) {
      token = token.next;
    } else {
      token = token.next = tokenManager.getNextToken();
    }
    // Any cached peek belongs to the old position, so it is cleared.
    nextKind = -1;
    if (token.kind == kind) {
      // generation counts successful consumes; choice marks and look-ahead records are compared
      // against it to tell which ones belong to the current position.
      generation++;
      // Runs on every 101st successful consume: records whose gen is behind generation lose their
      // start token, so they no longer hold old parts of the token chain.
      if (++gcCounter > 100) {
        gcCounter = 0;
        for (int i = 0; i < lookaheadCalls.length; i++) {
          for (JJCalls c = lookaheadCalls[i]; c != null; c = c.next) {
            if (c.gen < generation) {
              c.first = null;
            }
          }
        }
      }
      return token;
    }
    // On a mismatch the position is put back, so the failed token stays linked as token.next and
    // the exception receives the last consumed token.
    token = oldToken;
    failedKind = kind;
    throw generateParseError();
  }

  /**
   * Advances the look-ahead scanner; returns true if the scanned token is not of the given kind.
   */
  private final boolean scanToken(int kind) {
    // At the furthest scanned token, a step costs one unit of budget and moves scanLimit along,
    // fetching from the token manager when the chain ends; behind scanLimit, after a restore, the
    // step is free.
    if (scanPos == scanLimit) {
      lookahead--;
      if (scanPos.next == null) {
        scanLimit = scanPos = scanPos.next = tokenManager.getNextToken();
      } else {
        scanLimit = scanPos = scanPos.next;
      }
    } else {
      scanPos = scanPos.next;
    }
    // During an error replay, each step reports the kind it expected and its distance from token;
    // the first token after token has distance 1.
    if (scanRequested) {
      int i = 0; Token2 t = token;
      while (t != null && t != scanPos) {i++; t = t.next;}
      if (t != null) addExpectedEntry(kind, i);
    }
    return (scanPos.kind != kind);
  }

  /**
   * Advances to the next available token.
   */
  public final Token2 advanceToken() {
    // Unlike consumeToken it accepts any kind, but it also clears the peek and bumps generation.
    if (token.next != null) {
      token = token.next;
    } else {
      token = token.next = tokenManager.getNextToken();
    }
    nextKind = -1;
    generation++;
    return token;
  }

  /** Get the token at the given index ahead. */
  public final Token2 getToken(int index) {
    // Index 0 is the current token, or the scanner position in look-ahead mode; each further step
    // follows or fetches next, so getToken(1) gives the next token without consuming it.
    Token2 t = lookaheadMode ? scanPos : token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) t = t.next;
      else t = t.next = tokenManager.getNextToken();
    }
    return t;
  }

  private final int readNextKind() {
    // Peeks one token by following token.next or by fetching and linking it, then caches its kind
    // in nextKind until the next consume.
    if ((nextToken = token.next) == null) {
      return nextKind = (token.next = tokenManager.getNextToken()).kind;
    } else {
      return nextKind = nextToken.kind;
    }
  }

  private void addExpectedEntry(int kind, int pos) {
    // Distances of 100 and beyond are ignored, matching the size of lastTokens.
    if (pos >= 100) return;
    // A step one past the current sequence extends it; scans at distances 1 and then 2 build k1,
    // k2 with endPos 2.
    if (pos == endPos + 1) {
      lastTokens[endPos++] = kind;
    } else if (endPos != 0) {
      currentExpectedEntry = new int[endPos];
      for (int i = 0; i < endPos; i++) {
        currentExpectedEntry[i] = lastTokens[i];
      }
      boolean exists = false;
      for (Enumeration e = expectedEntries.elements(); e.hasMoreElements();) {
        int[] oldentry = (int[])(e.nextElement());
        if (oldentry.length == currentExpectedEntry.length) {
          exists = true;
          for (int i = 0; i < currentExpectedEntry.length; i++) {
            if (oldentry[i] != currentExpectedEntry[i]) {
              exists = false;
              break;
            }
          }
          if (exists) break;
        }
      }
      if (!exists) expectedEntries.addElement(currentExpectedEntry);
      // pos 0 comes from generateParseError's final call; it stores the pending sequence without
      // starting a new one.
      if (pos != 0) {
        endPos = pos; lastTokens[endPos-1] = kind;
      }
    }
  }

  /** Builds the parse exception listing the token kinds expected at the current position. */
  public final SqlParseException generateParseError() {
    // The expected list is rebuilt from scratch for each error.
    expectedEntries.removeAllElements();
    boolean[] la1tokens = new boolean[38];
    for (int i = 0; i < 38; i++) {
      la1tokens[i] = false;
    }
    // The kind named by a failed consumeToken is expected directly; a negative value, as used by
    // the failing switches, adds nothing.
    if (failedKind >= 0) {
      la1tokens[failedKind] = true;
      failedKind = -1;
    }
    // A choice point counts only if it was marked since the last successful consume, that is, when
    // its mark equals generation. Bit j of the low word flags kind j and bit j of the high word
    // flags kind 32 plus j; a high word of 5, for instance, flags kinds 32 and 34.
    for (int i = 0; i < 62; i++) {
      if (choiceMarks[i] == generation) {
        for (int j = 0; j < 32; j++) {
          if ((expectedBitsLow[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
          if ((expectedBitsHigh[i] & (1<<j)) != 0) {
            la1tokens[32+j] = true;
          }
        }
      }
    }
    // Each flagged kind becomes a one-token sequence, added in ascending kind order.
    for (int i = 0; i < 38; i++) {
      if (la1tokens[i]) {
        currentExpectedEntry = new int[1];
        currentExpectedEntry[0] = i;
        expectedEntries.addElement(currentExpectedEntry);
      }
    }
    // Look-aheads that reached past the current position are then replayed, adding multi-token
    // sequences through addExpectedEntry; the call with position 0 stores the last pending one.
    endPos = 0;
    rescanLookaheads();
    addExpectedEntry(0, 0);
    int[][] exptokseq = new int[expectedEntries.size()][];
    for (int i = 0; i < expectedEntries.size(); i++) {
      exptokseq[i] = (int[])expectedEntries.elementAt(i);
    }
    // The exception receives the last consumed token, the collected sequences and TOKEN_IMAGES.
    return new SqlParseException(token, exptokseq, TOKEN_IMAGES);
  }

  /** Enable tracing. */
  public final void enableTracing() {
  }

  /** Disable tracing. */
  public final void disableTracing() {
  }

  /**
   * Replays the recorded look-aheads so that their expected tokens are collected for the error.
   */
  private final void rescanLookaheads() {
    // While scanRequested is true, scanToken reports each step to addExpectedEntry; it is cleared
    // once all chains are replayed.
    scanRequested = true;
    for (int i = 0; i < 6; i++) {
      JJCalls p = lookaheadCalls[i];
      do {
        // Only records whose gen exceeds generation are replayed: gen is the generation at the
        // call plus the number of tokens scanned, so such a scan read beyond the last consume.
        // Each replay restarts from the stored token with the stored budget.
        if (p.gen > generation) {
          lookahead = p.arg; scanLimit = scanPos = p.first;
          // The indexes match those passed to pushLookahead: 0 name-or-call, 1 loop, 2 while, 3
          // repeat-until, 4 join, 5 alter.
          switch (i) {
            case 0: lookaheadNameOrCall(); break;
            case 1: lookaheadLoop(); break;
            case 2: lookaheadWhile(); break;
            case 3: lookaheadRepeatUntil(); break;
            case 4: lookaheadJoin(); break;
            case 5: lookaheadAlter(); break;
            default: break;
          }
        }
        p = p.next;
      } while (p != null);
    }
    scanRequested = false;
  }

  /** Records a look-ahead call so it can be replayed when building a parse error. */
  private final void pushLookahead(int index, int amount) {
    JJCalls p;
    // Walks the chain for a record that is no longer live (gen not above generation) to reuse;
    // when every record is live, a new one is appended and used.
    for (p = lookaheadCalls[index]; p.gen > generation; p = p.next) {
      if (p.next == null) { p = p.next = new JJCalls(); break; }
    }
    // amount minus lookahead is the number of tokens the scan read. Called at generation 10 with
    // amount 3 and 1 unit left, gen is 12, so an error while generation is 10 or 11 replays it and
    // one at 12 does not.
    p.gen = generation + amount - lookahead;
    p.first = token;
    p.arg = amount;
  }

  /**
   * One recorded look-ahead: gen is the generation up to which it stays relevant, first is the
   * token it started from, arg is its token budget, and next links further records of the same
   * look-ahead routine.
   */
  static final class JJCalls {
    public int gen;
    public Token2 first;
    public int arg;
    public JJCalls next;

    public JJCalls() {}
  }

}
