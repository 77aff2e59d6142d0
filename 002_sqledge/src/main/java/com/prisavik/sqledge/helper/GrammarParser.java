/*
 * Parses SQL text into a list of StatementResult entries from a token stream supplied by
 * GrammarParserTokenManager over a CharStream. parse wraps the string in a reader and runs
 * parseStatements, which calls parseStatement once per statement; a TokenError or ParseException2
 * becomes a one-element error list instead. The parsing methods share several pieces of state: a
 * linked chain of Token2 objects starting at token, a cached next-token kind in jj_ntk, and a
 * generation counter jj_gen. generateParseException uses that state to work out which token kinds
 * were expected where parsing failed. An instance holds this state for one input, and the ReInit
 * methods reset it for reuse.
 */
package com.prisavik.sqledge.helper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class GrammarParser implements GrammarConstants {

	/**
	 * Any exception other than TokenError or ParseException2 propagates to the caller.
	 */
	public static List parse(String sql) throws Exception {
		GrammarParser parser = null;
		try {
			StringReader reader = new StringReader(sql);
			BufferedReader bufferedReader = new BufferedReader(reader);
			parser = new GrammarParser(bufferedReader, sql.length() + 1);
			return parser.parseStatements();
		} catch (TokenError e) {
			return errorResult(sql, parser, e.getMessage());
		} catch (ParseException2 e) {
			return errorResult(sql, parser, e.getMessage());
		}
	}
	
	private static List errorResult(String sql, GrammarParser parser, String message) {
		StatementResult result = new StatementResult(0, sql.length(), 2);
		// parser is still null when the constructor itself threw, and then the row count is left
		// unset.
		if (parser != null) {
			result.setRowCount(parser.getCurrentLine());
		}
		java.util.List errorLines = new ArrayList();
		errorLines.add(new ParseError(1, 1, message));
		result.setErrorLines(errorLines);
		result.setMessage(null);
		List statements = new ArrayList();
		statements.add(result);
		return statements;		
	}
	
	/**
	 * Line the character stream has reached, read by errorResult after a failure.
	 */
	private int getCurrentLine() {
		return jj_input_stream.line;
	}
	
  /**
   * Parses statements while the next token's kind is 5 or 6, the only kinds that can start one,
   * then requires a kind-0 token. Input whose first token is kind 0 yields an empty list.
   */
  final public List parseStatements() throws ParseException2, Exception {
        ArrayList statements = new ArrayList();
        StatementResult statement = null;
    label_1:
        while (true) {
            switch (jj_ntk==-1?jj_ntk():jj_ntk) {
            case 5:
            case 6:
                ;
                break;
            default:
                // Records that this choice point failed at the current generation, so
                // generateParseException includes the kinds it accepts.
                jj_la1[0] = jj_gen;
                break label_1;
            }
            statements.add(parseStatement());
        }
        jj_consume_token(0);
        return statements;
  }

  /**
   * Accepts either a lone kind-5 token, or a kind-6 token followed by any run of kind-6 and kind-7
   * tokens and closed by kind 5. The start line is read before any token is consumed.
   */
  final public StatementResult parseStatement() throws ParseException2, Exception {
        int[] positions = new int[2];
        StatementResult result = new StatementResult();
        positions[0] = jj_input_stream.line;

        switch (jj_ntk==-1?jj_ntk():jj_ntk) {
        case 5:
            jj_consume_token(5);
            break;
        case 6:
            jj_consume_token(6);
    label_2:
            while (true) {
                switch (jj_ntk==-1?jj_ntk():jj_ntk) {
                case 6:
                case 7:
                    ;
                    break;
                default:
                    jj_la1[1] = jj_gen;
                    break label_2;
                }
                switch (jj_ntk==-1?jj_ntk():jj_ntk) {
                case 6:
                    jj_consume_token(6);
                    break;
                case 7:
                    jj_consume_token(7);
                    break;
                default:
                    jj_la1[2] = jj_gen;
                    // jj_consume_token(-1) throws the exception listing expected kinds whenever
                    // the next token is not kind -1; the plain throw only runs otherwise.
                    jj_consume_token(-1);
                    throw new ParseException2();
                }
            }
            jj_consume_token(5);
            break;
        default:
            jj_la1[3] = jj_gen;
            jj_consume_token(-1);
            throw new ParseException2();
        }
        // The column is taken after the closing token; if the stream's column is then 14, the
        // result column is 15.
        positions[1] = jj_input_stream.column + 1;
        result.setKind(0);
        result.setLine(positions[0]);
        result.setColumn(positions[1]);
        return result;
  }


  public GrammarParserTokenManager token_source;
  public CharStream jj_input_stream;
  public Token2 token, jj_nt;
  /**
   * Kind of the token after token, or -1 when jj_ntk() must look it up again; every advance resets
   * it.
   */
  private int jj_ntk;
  /**
   * Count of consumed tokens, used to tell which jj_la1 entries were recorded at the current
   * position.
   */
  private int jj_gen;
  /**
   * For each of the four choice points, the jj_gen value at which it last failed; -1 means it
   * never failed.
   */
  final private int[] jj_la1 = new int[4];
  /**
   * Bit masks of the token kinds each choice point accepts, where bit j stands for kind j. Only
   * bits 0 to 7 may be set, because generateParseException indexes an 8-slot array with them.
   */
  final private int[] jj_la1_0 = new int[] {0x60,0xc0,0xc0,0x60,};

  /**
   * Every constructor and ReInit starts from an empty Token2 as the current token, with no cached
   * lookahead, generation 0 and no recorded failures.
   */
  public GrammarParser(InputStream stream) {
    jj_input_stream = new CharStream(stream, 1, 1);
    token_source = new GrammarParserTokenManager(jj_input_stream);
    token = new Token2();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 4; i++) jj_la1[i] = -1;
  }

  public void ReInit(InputStream stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token2();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 4; i++) jj_la1[i] = -1;
  }

  public GrammarParser(Reader stream, int offsetForColumn) {
    jj_input_stream = new CharStream(stream, 1, 1, offsetForColumn);
    token_source = new GrammarParserTokenManager(jj_input_stream);
    token = new Token2();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 4; i++) jj_la1[i] = -1;
  }

  public void ReInit(Reader stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token2();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 4; i++) jj_la1[i] = -1;
  }

  /**
   * Uses the given token manager as is, without creating a character stream.
   */
  public GrammarParser(GrammarParserTokenManager tm) {
    token_source = tm;
    token = new Token2();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 4; i++) jj_la1[i] = -1;
  }

  public void ReInit(GrammarParserTokenManager tm) {
    token_source = tm;
    token = new Token2();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 4; i++) jj_la1[i] = -1;
  }

  /**
   * Advances to the next token, reusing one already fetched by lookahead. On a kind mismatch it
   * restores the previous token and stores the wanted kind in jj_kind before throwing, so the
   * error names that kind.
   */
  final private Token2 jj_consume_token(int kind) throws ParseException2 {
    Token2 oldToken;
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    if (token.kind == kind) {
      jj_gen++;
      return token;
    }
    token = oldToken;
    jj_kind = kind;
    throw generateParseException();
  }

  /**
   * Advances unconditionally and counts the step as a consumed token.
   */
  final public Token2 getNextToken() {
    if (token.next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    jj_gen++;
    return token;
  }

  /**
   * Looks index tokens ahead without moving token, fetching and linking any that are missing;
   * index 0 returns the current token.
   */
  final public Token2 getToken(int index) {
    Token2 t = token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) t = t.next;
      else t = t.next = token_source.getNextToken();
    }
    return t;
  }

  /**
   * Peeks the next token's kind and caches both the kind and the fetched token, so repeated
   * switches do not read ahead again.
   */
  final private int jj_ntk() {
    if ((jj_nt=token.next) == null)
      return (jj_ntk = (token.next=token_source.getNextToken()).kind);
    else
      return (jj_ntk = jj_nt.kind);
  }

  private java.util.Vector jj_expentries = new java.util.Vector();
  private int[] jj_expentry;
  private int jj_kind = -1;

  /**
   * Collects expected kinds from jj_kind and from every choice point whose recorded generation
   * equals jj_gen, that is, one that failed since the last consumed token. It returns them in
   * ascending kind order, each as a one-token sequence.
   */
  final public ParseException2 generateParseException() {
    jj_expentries.removeAllElements();
    boolean[] la1tokens = new boolean[8];
    for (int i = 0; i < 8; i++) {
      la1tokens[i] = false;
    }
    if (jj_kind >= 0) {
      la1tokens[jj_kind] = true;
      // Cleared so the next error does not report this kind again.
      jj_kind = -1;
    }
    for (int i = 0; i < 4; i++) {
      if (jj_la1[i] == jj_gen) {
        for (int j = 0; j < 32; j++) {
          if ((jj_la1_0[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
        }
      }
    }
    for (int i = 0; i < 8; i++) {
      if (la1tokens[i]) {
        jj_expentry = new int[1];
        jj_expentry[0] = i;
        jj_expentries.addElement(jj_expentry);
      }
    }
    int[][] exptokseq = new int[jj_expentries.size()][];
    for (int i = 0; i < jj_expentries.size(); i++) {
      exptokseq[i] = (int[])jj_expentries.elementAt(i);
    }
    return new ParseException2(token, exptokseq, tokenImage);
  }

  final public void enable_tracing() {
  }

  final public void disable_tracing() {
  }

}
