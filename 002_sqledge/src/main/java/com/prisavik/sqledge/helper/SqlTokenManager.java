/*
 * Splits a character stream into Token2 objects by simulating a small NFA. nextToken skips leading
 * characters picked out by a mask, then matchStart scans from the current character. A G takes a
 * dedicated path; anything else runs runNfa from state 1. Every scanning method writes the shared
 * fields matchedKind and matchedPos, which hold the longest match, and nextToken backs the stream
 * up to the end of that match before building the token. Kinds absent from validTokenMask are
 * skipped, and input with no match raises ParseException2.
 */
package com.prisavik.sqledge.helper;

import java.io.IOException;
import java.io.PrintStream;

public class SqlTokenManager implements TokenManager
{
	/** Debug output */   
	public  PrintStream debugStream = System.out;

	/** Set debug output. */
	public void setDebugStream(PrintStream ds) 
	{ 
		debugStream = ds; 
	}

	/**
	 * Only state 0 with the bit that scanFromState(32) passes leads anywhere; it records kind 6
	 * and returns state 0, otherwise -1.
	 */
	private final int nextStateFrom(int _state, long subset_0)
	{
		switch(_state) {
			case 0:
				if ((subset_0 & 0x20L) != 0L) {
					matchedKind = 6;
					return 0;
				}
				return -1;
			default : return -1;
		}
	}

	private final int advanceState(int _state, long subset_0) {
		return runNfa(nextStateFrom(_state, subset_0), _state + 1);
	}

	private final int recordMatch(int pos, int kind) {
		matchedKind = kind;
		matchedPos  = pos;
		return pos + 1;
	}

	/**
	 * Records kind at pos as the best match so far, then reads one more character and lets the NFA
	 * from _state try to extend it; at end of input the recorded match stands.
	 */
	private final int tryMatch(int pos, int kind, int _state) {

		matchedKind = kind;
		matchedPos  = pos;

		try {
			currentChar = charStream.readChar(); 
		} 
		catch(java.io.IOException e){ return pos + 1; }

		return runNfa(_state, pos + 1);
	}

	/**
	 * Every first character other than G or g starts the NFA in state 1 at position 0.
	 */
	private final int matchStart()
	{
		switch(currentChar) {
			case 'G':
			case 'g':
				return scanFromState(32);
			default :
				return runNfa(1, 0);
		}

	}

	/**
	 * Reads the character after the G. An O in either case records kind 5 ending at position 1 and
	 * continues from state 0, where a further character that state 0 accepts lengthens the match
	 * into kind 6. Any other character, or end of input, counts the lone G as kind 6.
	 */
	private final int scanFromState(long subset_0)
	{
		try {
			currentChar = charStream.readChar(); 
		} 
		catch(java.io.IOException e){
			nextStateFrom(0, subset_0);
			return 1;
		}
		switch(currentChar) {
		case 'O':
		case 'o':
			if ((subset_0 & 0x20L) != 0L)
				return tryMatch(1, 5, 0);
			break;
		}
		return advanceState(0, subset_0);
	}

	/** Pushes a state unless it was already pushed in this generation. */
	private final void addState(int state)
	{
		// stateMark holds the generation in which each state was last pushed, so bumping
		// stateGeneration clears every mark at once.
		if (stateMark[state] != stateGeneration)
		{
			stateStack[stackTop++] = state;
			stateMark[state] = stateGeneration;
		}
	}

	private final void appendStates(int start, int end)
	{
		do {
			stateStack[stackTop++] = stateSequences[start];
		} while (start++ != end);
	}

	private final void addTwoStates(int state1, int state2)
	{
		addState(state1);
		addState(state2);
	}

	private final void addStateRange(int start, int end)
	{
		do {
			addState(stateSequences[start]);
		} while (start++ != end);
	}

	private final void addStatePair(int start)
	{
		addState(stateSequences[start]);
		addState(stateSequences[start + 1]);
	}

	/** Runs the NFA from the given state and returns the position after the longest match. */
	private final int runNfa(int startState, int curPos)
	{
		// The 12-slot stack is split at 6. States for the current character are popped from one
		// half while states for the next character are pushed into the other; the first pass reads
		// startState from slot 0 and writes from slot 6.
		int startsAt = 0;
		stackTop = 6;
		int i = 1;
		stateStack[0] = startState;
		int kind = Integer.MAX_VALUE;
		for (;;)
		{
			// A new generation per character makes the previous character's marks stale; the marks
			// are reset before the counter can reach Integer.MAX_VALUE.
			if (++stateGeneration == Integer.MAX_VALUE)
				resetStateMarks();
			// Characters below 64 are tested as one bit of a 64-bit mask, e.g. a tab (9) tests 1L
			// << 9.
			if (currentChar < 64)
			{
				long l = 1L << currentChar;
				do
				{
					switch(stateStack[--i])
					{
						case 0:
							if ((~0x8100002600L & l) == 0L)
								break;
							if (kind > 6)
								kind = 6;
							addState(0);
							break;
						// From state 1, a quote starts states 2 and 3. State 3 ends a kind 7 match
						// on the next quote and pushes state 4, and a quote right after that
						// continues through states 5 and 3.
						case 1:
							if ((~0x8100002600L & l) != 0L)
							{
								if (kind > 6)
									kind = 6;
								addState(0);
							}
							else if (currentChar == '\'')
								addTwoStates(2, 3);
							break;
						case 2:
							if ((~0x8000000000L & l) != 0L)
								addTwoStates(2, 3);
							break;
						case 3:
							if (currentChar != '\'')
								break;
							if (kind > 7)
								kind = 7;
							stateStack[stackTop++] = 4;
							break;
						case 4:
							if (currentChar == '\'')
								addTwoStates(5, 3);
							break;
						case 5:
							if ((~0x8000000000L & l) != 0L)
								addTwoStates(5, 3);
							break;
						default : break;
					}
				} while (i != startsAt);
			}
			else if (currentChar < 128)
			{
				do
				{
					switch(stateStack[--i])
					{
						case 0:
						case 1:
							if (kind > 6)
								kind = 6;
							addState(0);
							break;
						case 2:
							addTwoStates(2, 3);
							break;
						case 5:
							addTwoStates(5, 3);
							break;
						default : break;
					}
				} while (i != startsAt);
			}
			else
			{
				// At 128 and above only the low byte counts: its top two bits pick a highCharMask
				// word and its low six bits the bit, e.g. 0xE9 gives word 3, bit 41.
				int maskIndex = (currentChar & 0xff) >> 6;
				long l = 1L << (currentChar & 077);
				do
				{
					switch(stateStack[--i])
					{
						case 0:
						case 1:
							if ((highCharMask[maskIndex] & l) == 0L)
								break;
							if (kind > 6)
								kind = 6;
							addState(0);
							break;
						case 2:
							if ((highCharMask[maskIndex] & l) != 0L)
								addTwoStates(2, 3);
							break;
						case 5:
							if ((highCharMask[maskIndex] & l) != 0L)
								addTwoStates(5, 3);
							break;
						default : break;
					}
				} while (i != startsAt);
			}
			// kind holds the smallest kind reached at this character; storing it with curPos lets
			// a later, longer match replace an earlier one.
			if (kind != Integer.MAX_VALUE)
			{
				matchedKind = kind;
				matchedPos = curPos;
				kind = Integer.MAX_VALUE;
			}
			++curPos;
			// the stack is used as two halves that swap roles on each character
			i = stackTop;
			stackTop = startsAt;
			startsAt = 6 - startsAt;
			// After the swap, i is the top of the half just filled and startsAt is its base; if
			// they are equal no state survived, and the scan returns.
			if (i == startsAt)
				return curPos;
			try {
				currentChar = charStream.readChar();
			}
			catch(IOException e) { return curPos; }
		}
	}

	public SqlTokenManager(CharStream stream)
	{
		charStream = stream;
	}

	public SqlTokenManager(CharStream stream, int lexState) {
		this(stream);
		setLexicalState(lexState);
	}

	public void reset(CharStream stream)
	{
		stackTop = matchedPos = 0;
		lexicalState = initialLexicalState;
		charStream = stream;
		resetStateMarks();
	}

	private final void resetStateMarks() 
	{
		// Marks become Integer.MIN_VALUE and the generation starts one above it, so no state
		// counts as pushed; the six marks cover states 0 to 5.
		stateGeneration = 0x80000001;
		int i = 6;
		while (i-- > 0)
			stateMark[i] = Integer.MIN_VALUE;
	}

	/** Reinitialise with a new stream and lexical state. */
	public void resetInState(CharStream charStream, int lexicalState)
	{
		reset(charStream);
		setLexicalState(lexicalState);
	}

	/** Switch to specified lexical state. */
	public void setLexicalState(int state)
	{
		// Only state 0 exists, so any other value throws and leaves lexicalState unchanged.
		if (state >= 1 || state < 0)
			throw new ParseException2("Error: Ignoring invalid lexical state : " + 
					state + ". State unchanged.", 2);
		else
			this.lexicalState = state;
	}


	/** Lexer state names. */
	public static final String lexicalStateNames[] = {
		"DEFAULT",
	};

	public static final long validTokenMask[] = {
		0x000000e1L,
	};

	public static final long specialTokenMask[] = {
		0x0000001eL,
	};

        public static final long[] highCharMask = {0L, 0L, -1L, -1L};

        public static final int[] stateSequences = {};

	private final int[] stateMark = new int[6];
	private final int[] stateStack = new int[12];

	private final Token2 buildToken()
	{
		Token2 t = Token2.newToken(matchedKind);
		t.kind = matchedKind;
		// Entries of tokenImages left null take the matched text from the stream.
		String im = tokenImages[matchedKind];
		t.image = (im == null) ? charStream.getImage() : im;
		return t;
	}

	/** Lexer state. */ 
	public int lexicalState = 0;

	/** Initial lexical state. */  
	public int initialLexicalState = 0;

    /** Top of the NFA state stack. */
	public int stackTop;


	/** The generation of the state set. */
	public int stateGeneration;

	/** Position of the best match so far. */
	public int matchedPos;

	/** The kind of the best match for the current input. */
	public int matchedKind;

	/** The char stream to read the input from. */
    private CharStream charStream;

	public char currentChar;

	static {
		String[] tokImages = new String[8];
		tokImages[0] = "";
		tokenImages = tokImages;
	}

	public static final String[] tokenImages;

	@SuppressWarnings("fallthrough")
	public final Token2 nextToken()
	{
		int unused = 0;
		Token2 token = null;
		int kind; 
		int curPos;
		for (;;)
		{
			try
			{
				// End of input before a token yields a kind 0 token instead of an exception.
				currentChar = charStream.beginToken();
			}
			catch(java.io.IOException e)
			{
				matchedKind = 0;
				token = buildToken();
				return token;
			}

			try { charStream.backup(0);
			for (;;)
			{
				// Skips characters up to 32 whose bit is set in the mask, beginning a new token at
				// each one; an I/O error here restarts the outer loop.
				if (currentChar > 32 || (0x100002600L & (1L << currentChar)) == 0L)
					break;
				currentChar = charStream.beginToken();
			}
			}
			catch (java.io.IOException e1) { continue; }
			matchedKind = Integer.MAX_VALUE;
			matchedPos = 0;
			curPos = matchStart();
			if (matchedKind != Integer.MAX_VALUE)
			{
				// The scan may read past the best match, so those characters are pushed back, e.g.
				// curPos 5 and matchedPos 2 back up 2 characters.
				if (matchedPos + 1 < curPos)
					charStream.backup(curPos - matchedPos - 1);
				// matchedKind >> 6 picks the validTokenMask word and matchedKind & 077 picks the
				// bit, e.g. kind 7 tests bit 7 of word 0. A kind without its bit set is consumed
				// and scanning starts again.
				if ((validTokenMask[matchedKind >> 6] & (1L << (matchedKind & 077))) != 0L)
				{
					token = buildToken();
					return token;
				}
				// skipped input: go on with the next token
				continue;
			}

			// When end of input was hit, the error position moves one column, or to column 0 of
			// the next line after a line break. error_after is the text read so far, unless at
			// most one character was scanned.
			int error_line = charStream.getEndLine();
			int error_column = charStream.getEndColumn();
			String error_after = null;
			boolean EOFSeen = false;

			try { charStream.readChar(); charStream.backup(1); }
			catch (java.io.IOException e1)
			{
				EOFSeen = true;
				error_after = curPos <= 1 ? "" : charStream.getImage();
				if (currentChar == '\n' || currentChar == '\r')
				{
					error_line++;
					error_column = 0;
				}
				else
					error_column++;
			}
			if (!EOFSeen)
			{
				charStream.backup(1);
				error_after = curPos <= 1 ? "" : charStream.getImage();
			}
			
			throw new ParseException2(EOFSeen, lexicalState, error_line, error_column, error_after, currentChar, 0);
		}
	}
}
