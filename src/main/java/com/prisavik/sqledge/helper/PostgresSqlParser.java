/*
 * Splits SQL text into SqlStatement records by walking a token chain from TokenManager with one
 * token of lookahead. parse wraps the text in a reader, and parseStatements calls parseStatement
 * repeatedly; parseStatement dispatches to parseDefinition, parseBody, parseTail and parseBlock,
 * which set positions and a kind on each statement. These methods share the token cursor, the
 * cached lookahead kind le, and a generation counter that each successful consume raises.
 * generateParseError compares that counter with expectedKinds to list the kinds that would have
 * been accepted.
 */
package com.prisavik.sqledge.helper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Recursive-descent parser over the token kinds from TokenManager. The input is a run of
 * statements, each starting with kind 5, 9 or 12. A parse error produces one error SqlStatement
 * instead of a throw.
 */
public class PostgresSqlParser implements ParserConstants {
	
	  /**
	   * Lexer errors and parse errors both become a single error statement instead of being
	   * thrown. parser is null only when the failure happens while it is being built, and then the
	   * error has no level.
	   */
	  public static List parse(String sql) throws Exception {
		  PostgresSqlParser parser = null;
		  try {
			  StringReader sr = new StringReader(sql);
			  BufferedReader bufReader = new BufferedReader(sr);
			  parser = new PostgresSqlParser(bufReader, sql.length()+1);
			  return parser.parseStatements();
		  } catch (TokenMgrError e) {
			  return errorResult(sql, parser, e.getMessage());
		  } catch (SqlParseException e) {
			  return errorResult(sql, parser, e.getMessage());
		  } 	       
	  }	  
	  
	  /**
	   * The error statement spans the whole input, 0 to sql.length(), with kind 2. It holds one
	   * CompileError at 1,1 with the message, and takes the failing token's start as its level.
	   */
	  private static List errorResult(String sql, PostgresSqlParser parser, String message) {
	       SqlStatement stmtResult = new SqlStatement(0, sql.length(), 2);
		   if(parser != null) {
			   stmtResult.setLevel(parser.currentLine());
		   }

		   List errorDetail = new ArrayList();
		   CompileError errorDetailColumn = new CompileError(1, 1, message);
		   errorDetail.add(errorDetailColumn);
		   stmtResult.setErrors(errorDetail);
		   stmtResult.setOutput(null);
	       List stmtResults = new ArrayList();
	       stmtResults.add(stmtResult);
	       return stmtResults;
	  }

	  /**
	   * Returns the char stream's tokenBegin for the token being scanned; errorResult stores it as
	   * the statement level.
	   */
	  private int currentLine() {
		  return charStream.tokenBegin;
	  }
	  
	  public final List parseStatements() throws SqlParseException, Exception {
	    List stmtResults = new ArrayList();
	    
      while (true)
      {
        // le is -1 whenever no kind is cached, because consume and advance clear it; otherwise the
        // cached kind is reused without touching the chain.
        switch (le==-1 ? lookaheadKind() : le)
        {
          case 5:
          case 9:
          case 12:
            stmtResults.add(parseStatement());
            break;
          default:
	         // Choice point 0 is recorded at the current generation so an error here lists its
	         // kinds. consume(0) then requires kind 0 and throws if anything else follows the last
	         // statement.
	         expectedKinds[0] = generation;
		     consume(0);
		     return stmtResults;
        }
      }
	  }
	  
	  public final SqlStatement parseStatement() throws SqlParseException, Exception {
       int[] tokIndexes = new int[2];
	   SqlStatement stmtResult = new SqlStatement();
	    
       switch (le==-1 ? lookaheadKind() : le)
         {
           case 5:
           	 // The start is the first token's begin offset, read before anything is consumed; the
           	 // end is bufferPosition + 1 after the parse. They are stored through setLine and
           	 // setColumn.
           	 tokIndexes[0] = charStream.tokenBegin;
             parseDefinition(stmtResult);
             tokIndexes[1] = charStream.bufferPosition + 1;
             break;
           case 9:
           case 12:
        	 tokIndexes[0] = charStream.tokenBegin;
             parseTail();
             tokIndexes[1] = charStream.bufferPosition + 1;
        	 stmtResult.setKind(0);
             break;
           default:
             expectedKinds[1] = generation;
             // consume(-1) never matches, so it always throws. Because no kind is named, the error
             // lists only the kinds of the recorded choice points.
             consume(-1);
   		     throw new SqlParseException();         
         }
       stmtResult.setLine(tokIndexes[0]);
       stmtResult.setColumn(tokIndexes[1]);
       return stmtResult; 
	  
	  }

/**
 * Accepts kind 5, an optional 6 followed by 7, then either a body starting with 8 or a tail
 * starting with 9 or 12. For example, kinds 5 6 7 12 9 take the tail branch and give kind 0.
 */
public final void parseDefinition(SqlStatement stmtResult) throws SqlParseException, Exception
{
    consume(5);
    switch (le==-1 ? lookaheadKind() : le)
     {
       case 6:
         consume(6);
         consume(7);
         break;
       default:
         // Recording this choice point when 6 is absent lets a following error also list 6,
         // because nothing has been consumed since.
         expectedKinds[2] = generation;
     }
     switch (le==-1 ? lookaheadKind() : le)
	  {
		case 8:
		   parseBody(stmtResult);
		   break;
		case 9:
		case 12:
		   parseTail();
   	   	   stmtResult.setKind(0);
		   break;
		default:
			expectedKinds[3] = generation;
			consume(-1);
			throw new SqlParseException();
	  }
         
}

/**
 * Sets the level to the begin offset of the 8 token, then requires 8 and 12. Blocks, 12 and 13
 * follow in any order until a 9 closes the body, which gives kind 3 and the 12 token's begin
 * column. A null stmtResult only checks the syntax.
 */
public final void parseBody(SqlStatement stmtResult) throws SqlParseException, Exception
{
 	if(stmtResult != null) stmtResult.setLevel(charStream.tokenBegin);
    consume(8);
    Token2 tok = consume(12);
    while (true)
     {
       switch (le==-1 ? lookaheadKind() : le)
        {
          case 10:
          case 12:
          case 13:
            switch (le==-1 ? lookaheadKind() : le)
            {
              case 10:
                 parseBlock();
                 break;
              case 12:
               	consume(12);
                 break;
              case 13:
                 consume(13);
                 break;
              default:
                expectedKinds[5] = generation;
                consume(-1);
                throw new SqlParseException();
            }
            break;
          default:
            expectedKinds[4] = generation;
            consume(9);
    		if(stmtResult != null) {
		    	stmtResult.setKind(3);
		    	stmtResult.setColumn(tok.beginColumn);
		    }
            return;
        }
     }  
}

/**
 * Accepts either a lone 9, or 12 followed by any run of 6, 7, 8, 12 and 13 closed by 9. The inner
 * loop leaves only by return or throw, so control never falls from case 12 into the default.
 */
public final void parseTail() throws SqlParseException, Exception
{
    switch (le==-1 ? lookaheadKind() : le)
     {
       case 9:
         consume(9);
         break;
        case 12:
         consume(12);
         while (true)
          {
            switch (le==-1 ? lookaheadKind() : le)
            {
              case 6:
              case 7:
              case 8:
              case 12:
              case 13:
                switch (le==-1 ? lookaheadKind() : le)
                {
                  case 6:
                    consume(6);
                    break;
                  case 7:
                    consume(7);
                    break;
                  case 8:
                    consume(8);
                    break;
                  case 12:
                    consume(12);
                    break;
                  case 13:
                    consume(13);
                    break;
                  default:
                  	expectedKinds[7] = generation;
                    consume(-1);
                    throw new SqlParseException();
                 }
                 break;
              default:
                expectedKinds[6] = generation;
                consume(9);
                return;
             }
          }
        default:
          expectedKinds[8] = generation;
          consume(-1);
          throw new SqlParseException();      
     }
}

/**
 * A block opens with 10 and takes any other kinds until the next 10, which closes it; so a 10
 * inside a block ends the block rather than nesting.
 */
public final void parseBlock() throws SqlParseException, Exception
{
    consume(10);
    while (true)
     {
       switch (le==-1 ? lookaheadKind() : le)
        {
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
          case 11:
          case 12:
          case 13:
            switch (le==-1 ? lookaheadKind() : le)
	         {
            	case 5:
                  consume(5);
                  break;
	            case 6:
	                consume(6);
	                break;
	            case 7:
                    consume(7);
                    break;
	            case 8:
	                consume(8);
	                break;
	            case 9:
	                consume(9);
	                break;
	            case 11:
	                consume(11);
	                break;
	            case 12:
	                consume(12);
	                break;
	            case 13:
	                consume(13);
	                break;
	            default:
	            	expectedKinds[10] = generation;
	              consume(-1);
	              throw new SqlParseException();
	         }
	          break;
	     default:
	        expectedKinds[9] = generation;
	        consume(10);
	        return;
        }
    } 
}

/**
 * Every constructor and setter resets the token chain, the lookahead cache and generation. They
 * also set each expectedKinds entry to -1, so no choice point matches before parsing starts.
 */
public PostgresSqlParser(InputStream stream) {
  charStream = new CharStream(stream, 1, 1);
  tokenManager = new TokenManager(charStream);
  token = new Token2();
  le = -1;
  generation = 0;
  for (int i = 0; i < 11; i++) expectedKinds[i] = -1;
}

public void setInputStream(InputStream strm) {
    charStream.reInit(strm, 1, 1);
    tokenManager.ReInit(charStream);
    token = new Token2();
    le = -1;
    generation = 0;
    for (int i = 0; i < 11; i++) expectedKinds[i] = -1;
}
public PostgresSqlParser(Reader reader, int bufferSize) {
  charStream = new CharStream(reader, 1, 1, bufferSize);
  tokenManager = new TokenManager(charStream);
  token = new Token2();
  le = -1;
  generation = 0;
  for (int i = 0; i < 11; i++) expectedKinds[i] = -1;
}

public void setReader(Reader reader) {
    charStream.reInit(reader, 1, 1);
    tokenManager.ReInit(charStream);
    token = new Token2();
    le = -1;
    generation = 0;
    for (int i = 0; i < 11; i++) expectedKinds[i] = -1;
}
public PostgresSqlParser(TokenManager tokenManager) {
  this.tokenManager = tokenManager;
  token = new Token2();
  le = -1;
  generation = 0;
  for (int i = 0; i < 11; i++) expectedKinds[i] = -1;
}

public void setTokenManager(TokenManager tokenManager) {
  this.tokenManager = tokenManager;
  token = new Token2();
  le = -1;
  generation = 0;
  for (int i = 0; i < 11; i++) expectedKinds[i] = -1;
}

/**
 * Steps to the next token, reusing one already fetched by lookahead, and clears le. On a match it
 * raises generation and returns the token. On a mismatch it returns to the old token, remembers
 * the wanted kind and throws the built error.
 */
private final Token2 consume(int kind) throws SqlParseException {
  Token2 oldToken;
  if ((oldToken = token).next != null) token = token.next;
  else token = token.next = tokenManager.getNextToken();
  le = -1;
  if (token.kind == kind) {
    generation++;
    return token;
  }
  token = oldToken;
  errorKind = kind;
  throw generateParseError();
}

private int le;
public final Token2 advance() {
  if (token.next != null) token = token.next;
  else token = token.next = tokenManager.getNextToken();
  le = -1;
  generation++;
  return token;
}

/**
 * Walks n tokens past the cursor, fetching any missing ones into the chain, without moving the
 * cursor; n of 0 returns the current token.
 */
public final Token2 peekToken(int n) {
  Token2 t = token;
  for (int i = 0; i < n; i++) {
    if (t.next != null) t = t.next;
    else t = t.next = tokenManager.getNextToken();
  }
  return t;
}

/**
 * Fetches the next token only if the chain lacks it, and caches its kind in le until the next
 * consume or advance.
 */
private final int lookaheadKind() {
  if ((nextToken = token.next) == null) {
    le = (token.next = tokenManager.getNextToken()).kind;
  } else {
    le = nextToken.kind;
  }
  return le;

}

/**
 * Collects the wanted kinds: the kind consume asked for, plus bit j of expectedBits[i] for each
 * choice point i recorded at the current generation. For example, a word of 10 (bits 1 and 3) adds
 * kinds 1 and 3. Each kind from 0 to 13 that is set becomes a one-element sequence.
 */
public final SqlParseException generateParseError() {
  expectedEntries.removeAllElements();
  boolean[] la1tokens = new boolean[14];
  for (int i = 0; i < 14; i++) {
    la1tokens[i] = false;
  }
  if (errorKind >= 0) {
    la1tokens[errorKind] = true;
    // Cleared so a later error built from choice points alone does not list this kind again.
    errorKind = -1;
  }
  for (int i = 0; i < 11; i++) {
    if (expectedKinds[i] == generation) {
      for (int j = 0; j < 32; j++) {
        if ((expectedBits[i] & (1<<j)) != 0) {
          la1tokens[j] = true;
        }
      }
    }
  }
  for (int i = 0; i < 14; i++) {
    if (la1tokens[i]) {
      expectedEntry = new int[1];
      expectedEntry[0] = i;
      expectedEntries.addElement(expectedEntry);
    }
  }
  int[][] exptokseq = new int[expectedEntries.size()][];
  for (int i = 0; i < expectedEntries.size(); i++) {
    exptokseq[i] = (int[])expectedEntries.elementAt(i);
  }
  return new SqlParseException(token, exptokseq, tokenImages);
}

public final void resetState() {
}

public final void finish() {
	
}

  public TokenManager tokenManager;
  
  public CharStream charStream;
  public Token2 token, nextToken;
  /**
   * A choice point counts toward an error only while its recorded value equals this counter, that
   * is, when no token has been consumed since it was reached.
   */
  private int generation;
  
private Vector expectedEntries = new Vector();
private int[] expectedEntry;
private int errorKind = -1;
private final int[] expectedKinds = new int[11];
/**
 * Bit j of entry i marks kind j as acceptable at choice point i, the index written into
 * expectedKinds.
 */
private final int[] expectedBits = {4640,4640,64,4864,13312,13312,12736,12736,4608,15328,15328,};
  
}
