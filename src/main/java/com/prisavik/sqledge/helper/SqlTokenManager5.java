/*
 * Hand-written lexer that splits a CharStream into semicolons, words and single-quoted literals,
 * skipping whitespace. getNextToken marks a token start and skips blanks. It then matches a
 * semicolon directly in moveFromStart or hands off to runNfa, which steps a six-state NFA one
 * character at a time and records the longest match in matchedKind and matchedLength. Characters
 * read past that match are backed up before makeToken builds the Token2. stateSet and stateCounter
 * mark which states are already queued in the current step.
 */
package com.prisavik.sqledge.helper;

import java.io.IOException;
import java.io.PrintStream;

public class SqlTokenManager5 implements ParseListener {
	public PrintStream out = System.out;

	public void setDebugStream(PrintStream out) {
		this.out = out;
	}
	
	private final int nfaFallback(int state, long c) {
		switch(state)
		{
			default : return -1;
		}
	}
	private final int stopAtPos(int stateIndex, long c) {
		return runNfa(nfaFallback(stateIndex, c), stateIndex + 1);
	}
	
	/**
	 * Records a match that ends at stateIndex and returns the number of characters consumed; for
	 * the lone semicolon this makes curPos 1.
	 */
	private final int recordMatch(int stateIndex, int kind) {
		matchedKind = kind;
		matchedLength = stateIndex;
		return stateIndex + 1;
	}
	
	private final int advanceNfa(int stateIndex, int kind, int s2) {
		matchedKind = kind;
		matchedLength = stateIndex;
		try {
			currentChar = inputStream.readChar(); 
		} catch(IOException e) {
			return stateIndex+1;
		}
		return runNfa(s2, stateIndex+1);
	}
	
	/**
	 * A semicolon (59) is matched alone as kind 5 without entering the NFA. Any other character
	 * starts the NFA in state 1 at position 0.
	 */
	private final int moveFromStart() {
		switch(currentChar) {
			case 59 :
				return recordMatch(0x00, 5);
		}
		
		return runNfa(1, 0x00);
	}

	/**
	 * stateSet[s] equal to stateCounter means s is already queued for the current step, so each
	 * state enters the next set at most once per character.
	 */
	private final void addStateIfNew(int stateNumber) {
		if (stateSet[stateNumber]!=stateCounter) {
			stateStack[stackTop++] = stateNumber;
			stateSet[stateNumber] = stateCounter;
		}
	}
	
	private final void addEpsilonRange(int index, int endIndex) {
		do {
			stateStack[stackTop++] = emptyIntArray[index];
		} while(index++ != endIndex); 
	}
	
	private final void addTwoStates(int s1, int s2) {
		addStateIfNew(s1);
		addStateIfNew(s2);
	}
	
	private final void addStatesRangeFromTable(int index, int endIndex) {
		do {
			addStateIfNew(emptyIntArray[index]);
		} while(index++ != endIndex);
	}
	
	private final void addStatePair(int index) {
		addStateIfNew(emptyIntArray[index]);
		addStateIfNew(emptyIntArray[index+1]);
	}
	
	// Runs the NFA for words and quoted literals; state sets alternate between the two halves of stateStack.
	private final int runNfa(int starter, int stateIndex) {
		int currentStates = 1;
		int nextStates = 0;
		stackTop = 6;
		stateStack[0] = starter;
		// 0x7fffffff means no state has accepted at this position yet. When several states accept,
		// the kind>6 and kind>7 guards keep the lowest kind number.
		int kind = 0x7fffffff;
		do {
			// Bumping the counter clears every mark from the previous step at once. Before it
			// would wrap, resetStateSet restarts it above the marker value stored in every slot of
			// stateSet.
			if(++stateCounter==0x7fffffff) {
				resetStateSet();
			}
			if(currentChar<64) {
				long c = 1L << (int)currentChar;
				do {
					switch(stateStack[--currentStates]) {
						case 0 :
							if(0x0L!=(0xf7ffff7effffd9ffL & c))
							{
								if(kind>6)
									kind = 6;
								addStateIfNew(0);
							}
							break;
						case 1 :
							if(0x0L!=(0xf7ffff7effffd9ffL & c))
							{
								if(kind>6)
									kind = 6;
								addStateIfNew(0);
							}
							else if(currentChar==39)
								addTwoStates(2, 3);
							break;
						case 2 :
							if(0x0L!=(0xffffff7fffffffffL & c))
								addTwoStates(2, 3);
							break;
						// A quote in state 3 closes a literal (kind 7) but also moves to state 4,
						// where an immediately following quote re-enters the body. A doubled quote
						// therefore stays inside the literal, and the longer match replaces the
						// shorter one.
						case 3 :
							if(currentChar==39)
							{
								if(kind>7)
									kind = 7;
								stateStack[stackTop++] = 4;
							}
							break;
						case 4 :
							if(currentChar==39)
								addTwoStates(5, 3);
							break;
						case 5 :
							if(0x0L!=(0xffffff7fffffffffL & c))
								addTwoStates(5, 3);
							break;
						default : break;
					}
				} while(currentStates != nextStates);
			}
			else if(currentChar<128) {
				long c = 1L << (currentChar & 077);
				do {
					switch(stateStack[--currentStates]) {
						case 0 :
						case 1 :
							if(kind>6)
								kind = 6;
							addStateIfNew(0);
							break;
						case 2 :
							addTwoStates(2, 3);
							break;
						case 5 :
							addTwoStates(5, 3);
							break;
						default : break;
					}
				} while(currentStates != nextStates);
			}
			else {
				int i2 = currentChar > 0xff ? 3 : (currentChar & 0xff) >> 6;
				long l2 = 1L << (currentChar & 077);
				do {
					switch(stateStack[--currentStates]) {
						case 0 :
						case 1 :
							if((highCharMask[i2] & l2) == 0L)
								break;
							if(kind>6)
								kind = 6;
							addStateIfNew(0);
							break;
						case 2 :
							if((highCharMask[i2] & l2) != 0L)
								addTwoStates(2, 3);
							break;
						case 5 :
							if((highCharMask[i2] & l2) != 0L)
								addTwoStates(5, 3);
							break;
						default : break;
					}
				} while(currentStates != nextStates);
			}
			// Committing the accepted kind at each step leaves matchedLength at the last position
			// where any state accepted, which gives the longest match.
			if(kind != 0x7fffffff) {
				matchedKind = kind;
				matchedLength = stateIndex;
				kind = 0x7fffffff;
			}
			++stateIndex;
			// The two halves of stateStack swap roles. For example, after the first step the new
			// states sit at indices 6 to 6+n, stackTop drops to 0 and nextStates becomes 6, so the
			// scan stops when n is 0, meaning no live states remain.
			if((currentStates=stackTop)==(nextStates=6-(stackTop=nextStates)))
				return stateIndex;
			// End of input ends the scan normally, and whatever was matched so far stands.
			try {
				currentChar = inputStream.readChar();
			} catch(IOException e) {
				return stateIndex;
			}
		} while (true);
	}
	

	/**
	 * Indexed by (char & 0xff) >> 6; words 2 and 3 cover low bytes 128–255, and word 3 also
	 * characters above 255.
	 */
	public static final long[] highCharMask = {
		0x0L, 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL
	};
	
	public static final int[] emptyIntArray = new int[0];
	/**
	 * Both arrays are sized for NFA states 0 to 5; stateStack holds two six-slot halves.
	 */
	private final int[] stateSet = new int[6];
	private final int[] stateStack = new int[6*2];
	public char currentChar;
	public int lexState = 0;
	public int defaultLexState = 0;
	public int stackTop;
	public int stateCounter;
	public int matchedLength;
	public int matchedKind;
	private CharStream inputStream;
	public SqlTokenManager5(CharStream stream) {
		inputStream = stream;
	}
	
	public SqlTokenManager5(CharStream stream, int lexState) {
		this(stream);
		switchLexicalState(lexState);
	}
	
	/**
	 * Resets the per-token counters and the lexical state for a new stream. The state marks are
	 * reset as well, so stale marks from the old stream cannot suppress states.
	 */
	public void reInit(CharStream stream) {
		stackTop = matchedLength = 0;
		lexState = defaultLexState;
		inputStream = stream;
		resetStateSet();
	}
	
	private final void resetStateSet() {
		stateCounter = 0x80000001;
		int i = 6;
		while(i-- > 0)
			stateSet[i] = 0x80000000;
	}
	
	public void reInitInState(CharStream stream, int lexState) {
		reInit(stream);
		switchLexicalState(lexState);
	}
	
	/**
	 * Only lexical state 0 exists (lexStateNames has one entry), so any other value throws
	 * TokenMgrError and leaves lexState unchanged.
	 */
	public void switchLexicalState(int lexState) {
		if (lexState>=1 || lexState<0)
			throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged.", 2);
		else this.lexState = lexState;
	}

	/**
	 * A non-null entry in tokenImages (kind 0 as empty text, kind 5 as ;) fixes the text. A null
	 * entry takes the matched characters from the stream.
	 */
	private final Token2 makeToken() {
		Token2 t = Token2.create(matchedKind);
		t.kind = matchedKind;
		String curTokenImage = SqlTokenManager5.tokenImages[matchedKind];
		t.text = curTokenImage == null ? inputStream.getImage() : curTokenImage;
		return t;
	}
	
	public static final String[] tokenImages = {
      "",
      null,
      null,
      null,
      null,
      ";",
      null,
      null,
   };
	
	public static final String[] lexStateNames = {
	      "DEFAULT"
	};
	
	/**
	 * Bit k of word k>>6 set means kind k is returned as a token. getNextToken drops a match whose
	 * bit is clear and scans again.
	 */
	public static final long[] jjtoToken={
		0xe1L,
	};
	
	public static final long[] jjtoSkip={
		0x1eL,
	};
	
	public final Token2 getNextToken() {
		int curPos;
		while (true) {
			try {
				// Failure to start a token means end of input, so an EOF token of kind 0 with
				// empty text is returned.
				currentChar = inputStream.beginToken();
			} catch(IOException e) {
				matchedKind = 0;
				return makeToken();
			}
			// skip blanks, tabs and line breaks before the token
			try { inputStream.backup(0);
				while (currentChar <= 32 && (0x100002600L & (1L<<currentChar)) != 0L)
					currentChar = inputStream.beginToken();
			} catch (IOException e1) {
				// Running out of input while skipping whitespace retries the loop, and the next
				// beginToken then reports EOF.
				continue;
			}
			matchedKind = 0x7fffffff;
			matchedLength = 0;
			curPos = moveFromStart();
			// No state accepted anything, so control leaves the loop for the error report.
			if (matchedKind == 0x7fffffff)
				break;
			// Characters read past the match are pushed back; for example, a match ending at index
			// 2 with curPos 5 backs up 5-2-1 = 2 characters.
			if (matchedLength+1<curPos)
				inputStream.backup(curPos-matchedLength-1);
			if ((jjtoToken[matchedKind >> 6] & (1L << (matchedKind & 077))) != 0) {
				return makeToken();
			}
		}
		int error_line = inputStream.getEndLine();
		int error_column = inputStream.getEndColumn();
		String errorAfter = null;
		boolean eofSeen = false;
		// Peeks one character to learn whether the failure happened at end of input. At EOF the
		// error position moves past the last character, or to column 0 of the next line if that
		// character was a line break.
		try { inputStream.readChar(); inputStream.backup(1); }
		catch (IOException e1) {
			eofSeen = true;
			errorAfter = curPos <= 1 ? "" : inputStream.getImage();
			if (currentChar == '\n' || currentChar == '\r') {
				error_line++;
				error_column = 0;
			} else
				error_column++;
		}
		if (!eofSeen) {
			inputStream.backup(1);
			errorAfter = curPos <= 1 ? "" : inputStream.getImage();
		}
		throw new TokenMgrError(eofSeen, lexState, error_line, error_column, errorAfter, currentChar, 0);
	}
}
