/*
 * Parses SQL text into a list of SqlStatement elements, one for each run of tokens of kinds 5, 6
 * and 7 that the token grammar accepts. parse wraps the text in a reader and builds a parser. It
 * then calls parseElements, which calls parseElement while the next token is kind 5 or 6. Tokens
 * come from the scanner through a linked chain starting at currentNode, with lookahead caching the
 * next kind (-1 meaning not yet read). On a mismatch, createError uses expectedStates and
 * expectedMasks to list the acceptable kinds. parse turns such failures into a single SqlStatement
 * that carries a CompileError.
 */
package com.prisavik.sqledge.helper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@SuppressWarnings({ "nls", "unchecked", "rawtypes" })
public class TagParser implements ParseListener {
	// Only TokenMgrError and SqlParseException become error results; any other exception
	// propagates. The reader buffer is sized one larger than the text.
	public static List parse(String sql) throws Exception {		
		TagParser tp = null;
		try {
	        final StringReader sr = new StringReader(sql);	        
	        final BufferedReader reader = new BufferedReader(sr);
			tp = new TagParser(reader, sql.length() + 1);			
			return tp.parseElements();
		} catch(TokenMgrError tme) {
			return errorResult(sql, tp, tme.getMessage());
		} catch (SqlParseException spe) {
			return errorResult(sql, tp, spe.getMessage());
		}
	}
	
	// tp is null when the failure happened before the parser was built, so the level is then left
	// as the constructor set it. The error is always reported at position 1,1 with the caught
	// message.
	private static List errorResult(String sql, TagParser tp, String err) {
		final SqlStatement sr = new SqlStatement(0, sql.length(), 2);
		if (tp != null) {
			sr.setLevel(tp.getLine());
		}
		List errs = new ArrayList();
		errs.add(new CompileError(1,1,err));
		sr.setErrors(errs);
		sr.setOutput((String)null);
		List results = new ArrayList();
		results.add(sr);
		return results;
	}
	
	// Returns the start offset of the current token in the char stream, not a line number.
	private int getLine() {
		return charStream.tokenBegin;
	}
	
	// Loops while the next token kind is 5 or 6, since each element starts with one of them. After
	// the loop it requires a kind 0 token. Recording matchCount in slot 0 first makes a failure
	// report kinds 5 and 6 (mask 0x60) as acceptable alternatives.
	final public List parseElements() throws SqlParseException, Exception {
		ArrayList elements = new ArrayList();
		SqlStatement element;
		int la;
		label_1:
		while (true) {
			if (lookahead == -1) {
				la = lookaheadType();
			} else {
				la = lookahead;
			}
			switch (la) {
				case 5:
				case 6:
					element = parseElement();
					// Add element to list
					elements.add(element);
					break;
				default:
					break label_1;
			}
		}
		expectedStates[0] = matchCount;
		expect(0);
		return elements;
	}

	// Accepts either a lone kind 5 token, or a kind 6 token followed by any mix of kinds 6 and 7
	// and closed by kind 5. The start offset is read before any token is consumed, and
	// bufferPosition + 1 after the last one.
	final public SqlStatement parseElement() throws SqlParseException, Exception {
		int[] lineColumnInfo = new int[2];
		SqlStatement element = new SqlStatement();
		int la;
		lineColumnInfo[0] = charStream.tokenBegin;
		if (lookahead == -1) {
			la = lookaheadType();
		} else {
			la = lookahead;
		}
		switch (la) {
			case 5:
				expect(5);
				break;
			case 6:
				expect(6);
				label_2:
				while (true) {
					if (lookahead == -1) {
						la = lookaheadType();
					} else {
						la = lookahead;
					}
					switch (la) {
						case 6:
						case 7:
							break;
						default:
							break label_2;
					}
					if (lookahead == -1) {
						la = lookaheadType();
					} else {
						la = lookahead;
					}
					switch (la) {
						case 6:
							expect(6);
							break;
						case 7:
							expect(7);
							break;
						default:
							expectedStates[2] = matchCount;
							// expect(-1) consumes a token and, unless its kind is -1, throws the
							// detailed error from createError. The plain throw is reached only if
							// expect returns.
							expect(-1);
							throw new SqlParseException();
					}
				}
				// Slot 1 (mask 0xc0) makes a missing closing token report kinds 6 and 7 as
				// expected.
				expectedStates[1] = matchCount;
				expect(5);
				break;
			default:
				expectedStates[3] = matchCount;
				expect(-1);
				throw new SqlParseException();
		}
		lineColumnInfo[1] = charStream.bufferPosition + 1;
		element.setKind(0);
		element.setLine(lineColumnInfo[0]);
		element.setColumn(lineColumnInfo[1]);
		return element;
	}

	/** Generated Token Manager. */
	public SqlTokenManager5 scanner;
	/** Current token. */
	public  Token2 currentNode;
	/** Next token. */
	public  Token2 nextNode;
	/** Next token's kind. */
	private int lookahead;
	/** Token match counter */
	private int matchCount;
	/** Stack of expected token status information */
	private final int[] expectedStates = new int[4];
	/** Expected token masks */
	private final int[] expectedMasks =
		{0x60,0xc0,0xc0,0x60,};
	/** Char stream */
	public CharStream charStream;

	/** Constructor with InputStream. */
	public TagParser(InputStream stream) {
		 charStream = new CharStream(stream, 1, 1);
		 scanner = new SqlTokenManager5(charStream);
		 currentNode = new Token2();
		 lookahead = -1;
		 matchCount = 0;
		 for (int i = 0; i < 4; i++) expectedStates[i] = -1;
    }

	/** Reinitialize the scanner with a stream. */
	public void reset(InputStream stream) {
		charStream.reInit(stream, 1, 1);
		scanner.reInit(charStream);
		currentNode = new Token2();
		lookahead = -1;
		matchCount = 0;
	 for (int i = 0; i < 4; i++) expectedStates[i] = -1;
	 }

	/** Constructor. */
	public TagParser(Reader stream, int len) {
		 charStream = new CharStream(stream, 1, 1, len);
		 scanner = new SqlTokenManager5(charStream);
		 currentNode = new Token2();
		 lookahead = -1;
		 matchCount = 0;
		 for (int i = 0; i < 4; i++) expectedStates[i] = -1;
	 }

	/** Reinitialize with a reader. */
	public void reset(Reader stream) {
		charStream.reInit(stream, 1, 1);
		scanner.reInit(charStream);
		currentNode = new Token2();
		lookahead = -1;
		matchCount = 0;
		for (int i = 0; i < 4; i++) expectedStates[i] = -1;
	}

	/** Constructor with generated Token Manager. */
	public TagParser(SqlTokenManager5 tm) {
		scanner = tm;
		currentNode = new Token2();
		lookahead = -1;
		matchCount = 0;
		for (int i = 0; i < 4; i++) expectedStates[i] = -1;
	}

	/** Reinitialize with a token manager. */
	public void reset(SqlTokenManager5 tm) {
		scanner = tm;
		currentNode = new Token2();
		lookahead = -1;
		matchCount = 0;
		for (int i = 0; i < 4; i++) expectedStates[i] = -1;
	}

	/** Get the next Token. */
	final private  Token2 expect(int kind)
  throws SqlParseException {
		Token2 oldToken;
		// matchCount counts successful matches. createError compares it with expectedStates to
		// tell which choice point the failure belongs to.
		if ((oldToken = currentNode).next != null) currentNode = currentNode.next;
		else currentNode = currentNode.next = scanner.getNextToken();
		lookahead = -1;
		if (currentNode.kind == kind) {
			matchCount++;
			return currentNode;
		}
		currentNode = oldToken;
		errorToken = kind;
		throw createError();
	}

	/** Get the next Token.
	 * This differs from the above in that the throw clause is omitted.
	 */
	final public  Token2 advance()
  {
		if (currentNode.next != null) currentNode = currentNode.next;
		else currentNode = currentNode.next = scanner.getNextToken();
		lookahead = -1;
		matchCount++;
		return currentNode;
	}

	/** Return the Token count positions ahead.
	 * The current Token is not changed.
	 */
	final public  Token2 advanceBy(int count)
  {
		Token2 t = currentNode;
		for (int i = 0; i < count; i++) {
			if (t.next != null) t = t.next;
			else t = t.next = scanner.getNextToken();
		}
		return t;
	}

	/** Return the next Token's kind. */
	final private int lookaheadType()
  {
		// fill in the lookahead buffer
		if ((nextNode = currentNode.next) == null)
   {
			return lookahead = (currentNode.next = scanner.getNextToken()).kind;
   }
		return lookahead = nextNode.kind;
	}

	private  Vector errorSets = new  Vector();
	/** An array of occurrence records. */
	private int[] errorSet;
	/** The token number of a token mismatch. */
	private int errorToken = -1;

	/** Generate a ParseException. */
	final public SqlParseException createError()
  {
		errorSets.removeAllElements();
		boolean[] tokenSet = new boolean[8];
		for (int i = 0; i < 8; i++) {
			tokenSet[i] = false;
		}
		if (errorToken >= 0) {
			tokenSet[errorToken] = true;
			errorToken = -1;
		}
		for (int i = 0; i < 4; i++) {
			if (expectedStates[i] == matchCount)
     {
				for (int j = 0; j < 32; j++) {
					if ((expectedMasks[i] & (1<<j)) != 0) {
						tokenSet[j] = true;
					}
				}
     }
		}
		for (int i = 0; i < 8; i++) {
			if (tokenSet[i]) {
				errorSet = new int[1];
				errorSet[0] = i;
				errorSets.addElement(errorSet);
			}
		}
		int[][] exptokseq = new int[errorSets.size()][];
		for (int i = 0; i < errorSets.size(); i++) {
			exptokseq[i] = (int[]) errorSets.elementAt(i);
		}
		return new SqlParseException(currentNode, exptokseq, tokenImages);
	}

	final public void init() {}

	final public void close() {}
}
