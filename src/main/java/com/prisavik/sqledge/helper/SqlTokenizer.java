/*
 * Splits SQL text from a CharStream into Token2 tokens, matching letters case-insensitively.
 * getNextToken skips certain leading control and space characters, then matchStart and the chain
 * from matchFirst to matchTail read one character per level, narrowing a bitmask of candidate
 * kinds and recording fixed-word matches in matchKind and matchLength. When no candidate takes the
 * current character, advanceState hands the position to nfaMatch, which extends identifiers (kind
 * 29) and quoted strings (kind 30), so the longest match wins. Each matcher returns how many
 * characters it read, and getNextToken pushes back any read past the recorded match before
 * building the token.
 */
package com.prisavik.sqledge.helper;

import java.io.IOException;
import java.io.PrintStream;

public class SqlTokenizer implements SQLTokenTypes {
	public void setOut(PrintStream out) {
		this.out = out;
	}

	// Records a pending identifier match (kind 29) once the keyword table gives up at the given position.
	private final int stepState(int state, long l) {
		// l holds the candidates still alive at this index. In each case the first test returns
		// without recording anything, and the second records kind 29 ending at index state. The
		// return value seeds nfaMatch: 0 continues in NFA state 0, while -1 matches no NFA case,
		// so nfaMatch stops after one step.
		switch (state) {
		case 0:
			if ((l & 0xfffffe0L) != 0L) {
				// matchLength is not set here; it is still 0 from getNextToken, which is the index
				// this case covers.
				matchKind = 29;
				return 0;
			} else {
				return -1;
			}
		case 1:
			if ((l & 0x2012000L) != 0L) {
				return 0;
			} else if ((l & 0xdfedfe0L) != 0L) {
				matchKind = 29;
				matchLength = 1;
				return 0;
			} else {
				return -1;
			}
		case 2:
			if ((l & 0x5008000L) != 0L) {
				return 0;
			} else if ((l & 0x8fe5fe0L) != 0L) {
				// Keeps a match already recorded at index 2, such as kind 15 from matchPhase,
				// instead of replacing it with kind 29; case 3 does the same at index 3.
				if (matchLength != 2) {
					matchKind = 29;
					matchLength = 2;
				}
				return 0;
			} else {
				return -1;
			}
		case 3:
			if ((l & 0xbe0300L) != 0L) {
				return 0;
			} else if ((l & 0xc405ce0L) != 0L) {
				if (matchLength != 3) {
					matchKind = 29;
					matchLength = 3;
				}
				return 0;
			} else {
				return -1;
			}
		case 4:
			if ((l & 0x4404040L) != 0L) {
				return 0;
			} else if ((l & 0x8041ea0L) != 0L) {
				matchKind = 29;
				matchLength = 4;
				return 0;
			} else {
				return -1;
			}
		case 5:
			if ((l & 0x40020L) != 0L) {
				return 0;
			} else if ((l & 0x8001e80L) != 0L) {
				matchKind = 29;
				matchLength = 5;
				return 0;
			} else {
				return -1;
			}
		case 6:
			if ((l & 0x8000800L) != 0L) {
				return 0;
			} else if ((l & 0x1680L) != 0L) {
				matchKind = 29;
				matchLength = 6;
				return 0;
			} else {
				return -1;
			}
		case 7:
			if ((l & 0x400L) != 0L) {
				return 0;
			} else if ((l & 0x1280L) != 0L) {
				matchKind = 29;
				matchLength = 7;
				return 0;
			} else {
				return -1;
			}
		default:
			return -1;
		}
	}

	/**
	 * Ends the fixed-word search at index state and resumes in the NFA at index state + 1 with the
	 * current character; with a -1 start, nfaMatch returns state + 2, the number of characters
	 * read.
	 */
	private final int advanceState(int state, long l) {
		return nfaMatch(stepState(state, l), state + 1);
	}

	/**
	 * Records kind k ending at index j and returns j + 1 without reading further; only the
	 * single-character tokens use it.
	 */
	private final int setMatch(int j, int k) {
		matchKind = k;
		matchLength = j;
		return j + 1;
	}

	/**
	 * Records a complete word of kind k ending at index j, then reads one more character and lets
	 * nfaMatch, from index j + 1, try to extend it. If state 0 accepts that character, kind 29
	 * with the longer length replaces the word. At end of input the word stands and j + 1
	 * characters were read.
	 */
	private final int matchFrom(int j, int k, int state) {
		matchKind = k;
		matchLength = j;
		try {
			curChar = charStream.readChar();
		} catch (IOException ioexception) {
			return j + 1;
		}
		return nfaMatch(state, j + 1);
	}

	/**
	 * Punctuation finishes at once through setMatch, the listed letters start the fixed-word chain
	 * with their candidate bitmask, and any other character goes to NFA state 1, which starts
	 * identifiers and quoted strings.
	 */
	private final int matchStart() {
		switch (curChar) {
		case 40: // '('
			return setMatch(0, 31);

		case 41: // ')'
			return setMatch(0, 32);

		case 58: // ':'
			return setMatch(0, 33);

		case 59: // ';'
			return setMatch(0, 28);

		case 65: // 'A'
		case 97: // 'a'
			return matchFirst(8256L);

		case 66: // 'B'
		case 98: // 'b'
			return matchFirst(16384L);

		case 67: // 'C'
		case 99: // 'c'
			return matchFirst(1048608L);

		case 68: // 'D'
		case 100: // 'd'
			return matchFirst(167772160L);

		case 69: // 'E'
		case 101: // 'e'
			return matchFirst(67932160L);

		case 70: // 'F'
		case 102: // 'f'
			return matchFirst(16778240L);

		case 73: // 'I'
		case 105: // 'i'
			return matchFirst(65536L);

		case 76: // 'L'
		case 108: // 'l'
			return matchFirst(8388608L);

		case 80: // 'P'
		case 112: // 'p'
			return matchFirst(768L);

		case 84: // 'T'
		case 116: // 't'
			return matchFirst(133248L);

		case 87: // 'W'
		case 119: // 'w'
			return matchFirst(0x600000L);

		default:
			return nfaMatch(1, 0);
		}
	}

	/**
	 * Each level from here to matchTail reads the next character, intersects the candidate mask
	 * with the bits allowed for that character, and then records a word, descends a level or falls
	 * back through advanceState. When the stream ends, stepState records an identifier for what
	 * was read and the level returns its count of characters.
	 */
	private final int matchFirst(long l) {
		try {
			curChar = charStream.readChar();
		} catch (IOException ioexception) {
			stepState(0, l);
			return 1;
		}
		switch (curChar) {
		case 69: // 'E'
		case 101: // 'e'
			return matchPhase(l, 134234240L);

		case 72: // 'H'
		case 104: // 'h'
			return matchPhase(l, 6422528L);

		case 76: // 'L'
		case 108: // 'l'
			return matchPhase(l, 786496L);

		case 78: // 'N'
		case 110: // 'n'
			return matchPhase(l, 67141632L);

		case 85: // 'U'
		case 117: // 'u'
			return matchPhase(l, 1024L);

		case 88: // 'X'
		case 120: // 'x'
			return matchPhase(l, 4096L);

		case 79: // 'O'
		case 111: // 'o'
			if ((l & 33554432L) != 0L)
				return matchFrom(1, 25, 0);
			else
				return matchPhase(l, 25165824L);

		case 82: // 'R'
		case 114: // 'r'
			return matchPhase(l, 2848L);

		case 65: // 'A'
		case 97: // 'a'
			return matchPhase(l, 0x100000L);

		case 70: // 'F'
		case 102: // 'f'
			if ((l & 65536L) != 0L)
				return matchFrom(1, 16, 0);
			break;

		case 83: // 'S'
		case 115: // 's'
			if ((l & 8192L) != 0L)
				return matchFrom(1, 13, 0);
			break;
		}
		return advanceState(0, l);
	}

	private final int matchPhase(long l, long l1) {
		// An empty intersection means no candidate takes this character, so the unnarrowed mask l
		// decides what ends at index 0 and the NFA resumes at index 1.
		if ((l1 & l) == 0L)
			return advanceState(0, l);
		l &= l1;
		try {
			curChar = charStream.readChar();
		} catch (IOException ioexception) {
			stepState(1, l);
			return 2;
		}
		switch (curChar) {
		case 71: // 'G'
		case 103: // 'g'
			return matchSegment(l, 16384L);

		case 78: // 'N'
		case 110: // 'n'
			return matchSegment(l, 1024L);

		case 84: // 'T'
		case 116: // 't'
			return matchSegment(l, 64L);

		case 77: // 'M'
		case 109: // 'm'
			return matchSegment(l, 128L); 

		case 67: // 'C'
		case 99: // 'c'
			return matchSegment(l, 134221824L);

		case 79: // 'O'
		case 111: // 'o'
			return matchSegment(l, 8389376L);

		case 82: // 'R'
		case 114: // 'r'
			if ((l & 0x1000000L) != 0L)
				return matchFrom(2, 24, 0);
			break;

		case 69: // 'E'
		case 101: // 'e'
			return matchSegment(l, 2228256L);

		case 68: // 'D'
		case 100: // 'd'
			// Records a word ending at index 2 but keeps reading, since a longer candidate can
			// share this prefix; a later level may replace it.
			if ((l & 32768L) != 0L) {
				matchKind = 15;
				matchLength = 2;
			}
			return matchSegment(l, 67108864L);

		case 73: // 'I'
		case 105: // 'i'
			return matchSegment(l, 4196352L);

		case 83: // 'S'
		case 115: // 's'
			return matchSegment(l, 0x1c0000L);
		}
		return advanceState(1, l);
	}

	private final int matchSegment(long l, long l1) {
		if ((l1 & l) == 0L)
			return advanceState(1, l);
		l &= l1;
		try {
			curChar = charStream.readChar();
		} catch (IOException ioexception) {
			stepState(2, l);
			return 3;
		}
		switch (curChar) {
		case 67: // 'C'
		case 99: // 'c'
			if ((l & 256L) != 0L) {
				matchKind = 8;
				matchLength = 3;
			}
			return matchRound(l, 1536L);

		case 76: // 'L'
		case 108: // 'l'
			return matchRound(l, 138412032L);

		case 71: // 'G'
		case 103: // 'g'
			return matchRound(l, 2048L);

		case 80: // 'P'
		case 112: // 'p'
			if ((l & 0x800000L) != 0L)
				return matchFrom(3, 23, 0);
			return matchRound(l, 128L);

		case 78: // 'N'
		case 110: // 'n'
			if ((l & 131072L) != 0L)
				return matchFrom(3, 17, 0);
			if ((l & 2097152L) != 0L)
				return matchFrom(3, 21, 0);
			break;

		case 69: // 'E'
		case 101: // 'e'
			if ((l & 524288L) != 0L) {
				matchKind = 19;
				matchLength = 3;
			} else if ((l & 1048576L) != 0L) {
				return matchFrom(3, 20, 0);
			}
			return matchRound(l, 266304L);

		case 65: // 'A'
		case 97: // 'a'
			return matchRound(l, 32L);

		case 73: // 'I'
		case 105: // 'i'
			return matchRound(l, 67125248L);
		}
		return advanceState(2, l);
	}

	private final int matchRound(long l, long l1) {
		if ((l1 & l) == 0L)
			return advanceState(2, l);
		l &= l1;
		try {
			curChar = charStream.readChar();
		} catch (IOException ioexception) {
			stepState(3, l);
			return 4;
		}
		switch (curChar) {
		case 78: // 'N'
		case 110: // 'n'
			if ((l & 16384L) != 0L)
				return matchFrom(4, 14, 0);
			break;

		case 82: // 'R'
		case 114: // 'r'
			if ((l & 64L) != 0L)
				return matchFrom(4, 6, 0);
			break;

		case 84: // 'T'
		case 116: // 't'
			return matchStep(l, 1056L);

		case 65: // 'A'
		case 97: // 'a'
			return matchStep(l, 134217728L);

		case 69: // 'E'
		case 101: // 'e'
			if ((l & 4194304L) != 0L)
				return matchFrom(4, 22, 0);
			return matchStep(l, 512L);

		case 79: // 'O'
		case 111: // 'o'
			return matchStep(l, 128L); 

		case 73: // 'I'
		case 105: // 'i'
			return matchStep(l, 262144L);

		case 71: // 'G'
		case 103: // 'g'
			return matchStep(l, 2048L);

		case 80: // 'P'
		case 112: // 'p'
			return matchStep(l, 4096L);

		case 70: // 'F'
		case 102: // 'f'
			if ((l & 67108864L) != 0L)
				return matchFrom(4, 26, 0);
			break;
		}
		return advanceState(3, l);
	}

	private final int matchStep(long l, long l1) {
		if ((l1 & l) == 0L)
			return advanceState(3, l);
		l &= l1;
		try {
			curChar = charStream.readChar();
		} catch (IOException ioexception) {
			stepState(4, l);
			return 5;
		}
		switch (curChar) {
		case 82: // 'R'
		case 114: // 'r'
			return matchWord(l, 134217856L);

		case 69: // 'E'
		case 101: // 'e'
			if ((l & 32L) != 0L)
				return matchFrom(5, 5, 0);
			return matchWord(l, 2048L);

		case 68: // 'D'
		case 100: // 'd'
			return matchWord(l, 512L);

		case 84: // 'T'
		case 116: // 't'
			return matchWord(l, 4096L);

		case 70: // 'F'
		case 102: // 'f'
			if ((l & 0x40000L) != 0L)
				return matchFrom(5, 18, 0);
			break;

		case 73: // 'I'
		case 105: // 'i'
			return matchWord(l, 1024L);
		}
		return advanceState(4, l);
	}

	private final int matchWord(long l, long l1) {
		if ((l1 & l) == 0L)
			return advanceState(4, l);
		l &= l1;
		try {
			curChar = charStream.readChar();
		} catch (IOException ioexception) {
			stepState(5, l);
			return 6;
		}
		switch (curChar) {
		case 82: // 'R'
		case 114: // 'r'
			if ((l & 2048L) != 0L)
				return matchFrom(6, 11, 0);
			break;

		case 65: // 'A'
		case 97: // 'a'
			return matchChunk(l, 128L);

		case 69: // 'E'
		case 101: // 'e'
			if ((l & 0x8000000L) != 0L)
				return matchFrom(6, 27, 0);
			break;

		case 85: // 'U'
		case 117: // 'u'
			return matchChunk(l, 512L);

		case 73: // 'I'
		case 105: // 'i'
			return matchChunk(l, 4096L);

		case 79: // 'O'
		case 111: // 'o'
			return matchChunk(l, 1024L);
		}
		return advanceState(5, l);
	}

	private final int matchChunk(long l, long l1) {
		if ((l1 & l) == 0L)
			return advanceState(5, l);
		l &= l1;
		try {
			curChar = charStream.readChar();
		} catch (IOException ioexception) {
			stepState(6, l);
			return 7;
		}
		switch (curChar) {
		case 79: // 'O'
		case 111: // 'o'
			return matchTail(l, 4096L);

		case 78: // 'N'
		case 110: // 'n'
			if ((l & 1024L) != 0L)
				return matchFrom(7, 10, 0);
			break;

		case 82: // 'R'
		case 114: // 'r'
			return matchTail(l, 640L);
		}
		return advanceState(6, l);
	}

	private final int matchTail(long l, long l1) {
		if ((l1 & l) == 0L)
			return advanceState(6, l);
		l &= l1;
		try {
			curChar = charStream.readChar();
		} catch (IOException ioexception) {
			stepState(7, l);
			return 8;
		}
		switch (curChar) {
		case 69: // 'E'
		case 101: // 'e'
			if ((l & 512L) != 0L)
				return matchFrom(8, 9, 0);
			break;

		case 78: // 'N'
		case 110: // 'n'
			if ((l & 4096L) != 0L)
				return matchFrom(8, 12, 0);
			break;

		case 89: // 'Y'
		case 121: // 'y'
			if ((l & 128L) != 0L)
				return matchFrom(8, 7, 0);
			break;
		}
		return advanceState(7, l);
	}

	/**
	 * Adds NFA state j to the next step's half of the queue at most once per step: enqueue marks a
	 * state with the current generation, so a second add in the same step is ignored.
	 */
	private final void enqueue(int j) {
		if (visitMarks[j] != generation) {
			workQueue[queueTail++] = j;
			visitMarks[j] = generation;
		}
	}

	private final void enqueueRange(int j, int k) {
		do
			workQueue[queueTail++] = nextStates[j];
		while (j++ != k);
	}

	private final void enqueuePair(int j, int k) {
		enqueue(j);
		enqueue(k);
	}

	private final void enqueueSpan(int j, int k) {
		do
			enqueue(nextStates[j]);
		while (j++ != k);
	}

	private final void enqueueNext(int j) {
		enqueue(nextStates[j]);
		enqueue(nextStates[j + 1]);
	}

	// Runs the NFA for identifiers (kind 29) and quoted strings (kind 30), alternating between the two halves of the work queue.
	private final int nfaMatch(int j, int k) {
		// startsAt and queueTail alternate between 0 and 6: the current step's states are read
		// downward from l to startsAt, while the next step's states are written from queueTail
		// into the other half.
		int startsAt = 0;
		int l = 0;
		queueTail = 6;
		workQueue[l++] = j;
		// i1 holds the lowest kind accepted in this step, so when an identifier and a quoted
		// string end on the same character, kind 29 wins over 30.
		int i1 = Integer.MAX_VALUE;
		do {
			// A new generation invalidates every visit mark from the previous step; before the
			// counter would overflow, clearMarks resets both marks and counter.
			if (++generation == 0x7fffffff)
				clearMarks();
			if (curChar < '@') {
				long l1 = (long) 1 << curChar;
				do
					switch (workQueue[--l]) {
					case 0: // '\0'
						if ((0xf3fffc7effffd9ffL & l1) != 0L) {
							if (i1 > 29)
								i1 = 29;
							enqueue(0);
						}
						break;

					// A character in the mask starts an identifier and continues in state 0, while
					// a single quote opens a string through states 2 and 3.
					case 1: // '\001'
						if ((0xf3fffc7effffd9ffL & l1) != 0L) {
							if (i1 > 29)
								i1 = 29;
							enqueue(0);
						} else if (curChar == '\'')
							enqueuePair(2, 3);
						break;

					case 2: // '\002'
						if ((~0x8000000000L & l1) != 0L)
							enqueuePair(2, 3);
						break;

					case 3: // '\003'
						// A quote here closes the string and records kind 30 at this index; state
						// 4 then checks whether the next character is a second quote, which sends
						// the string back to states 5 and 3 so a doubled quote continues it.
						if (curChar == '\'') {
							if (i1 > 30)
								i1 = 30;
							workQueue[queueTail++] = 4;
						}
						break;

					case 4: // '\004'
						if (curChar == '\'')
							enqueuePair(5, 3);
						break;

					case 5: // '\005'
						if ((~0x8000000000L & l1) != 0L)
							enqueuePair(5, 3);
						break;
					}
				while (l != startsAt);
			} else if (curChar < '\200') {
				long l2 = (long) 1 << (curChar & 63);
				// In this range states 0, 1, 2 and 5 accept every character and states 3 and 4
				// none, since the quote lies below 64.
				do
					switch (workQueue[--l]) {
					case 0: // '\0'
					case 1: // '\001'
						if (i1 > 29)
							i1 = 29;
						enqueue(0);
						break;

					case 2: // '\002'
						enqueuePair(2, 3);
						break;

					case 5: // '\005'
						enqueuePair(5, 3);
						break;
					}
				while (l != startsAt);
			} else {
				// Characters of 128 and above are tested by their low byte. For 0xE9, 233 >> 6 = 3
				// selects highBitMasks[3], whose bit 41 (233 & 63) is set. Above 255 word 3 applies.
				int k1 = curChar > 0xff ? 3 : (curChar & 0xff) >> 6;
				long l3 = (long) 1 << (curChar & 63);
				do
					switch (workQueue[--l]) {
					case 0: // '\0'
					case 1: // '\001'
						if ((highBitMasks[k1] & l3) != 0L) {
							if (i1 > 29)
								i1 = 29;
							enqueue(0);
						}
						break;

					case 2: // '\002'
						if ((highBitMasks[k1] & l3) != 0L)
							enqueuePair(2, 3);
						break;

					case 5: // '\005'
						if ((highBitMasks[k1] & l3) != 0L)
							enqueuePair(5, 3);
						break;
					}
				while (l != startsAt);
			}
			// A kind accepted in this step becomes the pending match ending at index k; later
			// steps overwrite it, which gives the longest match.
			if (i1 != 0x7fffffff) {
				matchKind = i1;
				matchLength = k;
				i1 = 0x7fffffff;
			}
			++k;
			// Swaps halves. Example: the first step reads from 0 and writes from 6, leaving
			// queueTail 8; then l = 8, queueTail = 0 and startsAt = 6. If the tail equals the new
			// start, nothing was queued and k, the count of characters read, is returned.
			if ((l = queueTail) == (startsAt = 6 - (queueTail = startsAt)))
				return k;
			try {
				curChar = charStream.readChar();
			} catch (IOException ioexception) {
				// End of input stops the run; the last recorded match stands.
				return k;
			}
		} while (true);
	}

	/**
	 * One mark per NFA state, 0 to 5, compared with generation by enqueue.
	 */
	private final int visitMarks[] = new int[6];
	/**
	 * Two halves of six slots, 0 to 5 and 6 to 11, swapped by nfaMatch every step.
	 */
	private final int workQueue[] = new int[12];
	/**
	 * The last character read; the matchers read ahead into it, and the error path in getNextToken
	 * reports it.
	 */
	public char curChar;

	/**
	 * lexState keeps its default 0, the only value setLexicalState accepts.
	 */
	public SqlTokenizer(CharStream charstream) {
		out = System.out;
		charStream = charstream;
	}

	public SqlTokenizer(CharStream charstream, int j) {
		this(charstream);
		setLexicalState(j);
	}

	/**
	 * Resets the queue, the pending match and the visit marks so this tokenizer can restart on a
	 * new stream; lexState returns to defaultLexState.
	 */
	public void setStream(CharStream charstream) {
		queueTail = 0;
		matchLength = 0;
		lexState = defaultLexState;
		charStream = charstream;
		clearMarks();
	}

	private final void clearMarks() {
		// generation starts one above the value every mark gets, so no state counts as visited
		// until enqueue marks it.
		generation = 0x80000001;
		for (int j = 6; j-- > 0;)
			visitMarks[j] = 0x80000000;
	}

	public void setStreamAndState(CharStream charstream, int j) {
		setStream(charstream);
		setLexicalState(j);
	}

	public void setLexicalState(int j) {
		// lexStateNames has a single entry, so any value other than 0 throws TokenMgrError with
		// code 2 and leaves lexState as it was.
		if (j >= 1 || j < 0) {
			throw new TokenMgrError((new StringBuffer())
					.append("Error: Ignoring invalid lexical state : ")
					.append(j).append(". State unchanged.").toString(), 2);
		} else {
			lexState = j;
			return;
		}
	}

	private final Token2 makeToken() {
		// Takes the fixed image from tokenImages when the kind has one, such as ";" for kind 28,
		// and otherwise the text the stream holds for this token, which is why getNextToken first
		// pushes back characters read past the match.
		Token2 token = Token2.create(matchKind);
		token.kind = matchKind;
		String s = tokenImages[matchKind];
		token.text = s != null ? s : charStream.getImage();
		return token;
	}

	public PrintStream out;
	public int lexState;
	public int defaultLexState;
	public int queueTail;
	public int generation;
	/**
	 * matchLength is the index of the last character of the pending match, so the token is
	 * matchLength + 1 characters long; a matchKind of 0x7fffffff means no match yet.
	 */
	public int matchLength;
	public int matchKind;
	private CharStream charStream;

	public static final long highBitMasks[] = { 0L, 0L, -1L, -1L };
	public static final int nextStates[] = new int[0];

	public static final String[] tokenImages = new String[] { "", null, null, null, null, null, null,
			null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
			null, null, null, null, null, ";", null, null, "(", ")", ":" };

	public static final String[] lexStateNames = { "DEFAULT" };
	/**
	 * kind >> 6 selects a word and kind & 63 a bit; getNextToken returns a kind only when its bit
	 * is set here.
	 */
	public static final long returnedTokenMask[] = { 17179869153L };
	public static final long kindMask[] = { 30L };

	public final Token2 getNextToken() {
		Token2 token = null;
		int skipLen = -1;
		while (true) {
			try {
				// If input ends before a token starts, a kind 0 token is returned.
				curChar = charStream.beginToken();
			} catch (IOException ioexception) {
				matchKind = 0;
				return makeToken();
			}
			try {
				charStream.backup(0);
				// Each skipped character begins a new token so it stays out of the image; end of
				// input inside this loop restarts the outer loop.
				while (curChar <= ' '
						&& (0x100002600L & (long) 1 << curChar) != 0L)
					curChar = charStream.beginToken();
			} catch (IOException ioexception1) {
				continue;
			}
			// If this marker survives matchStart, the input matches no token and the error below
			// is thrown.
			matchKind = 0x7fffffff;
			matchLength = 0;
			skipLen = matchStart();
			if (matchKind == 0x7fffffff)
				break;
			// skipLen counts characters read, and those past the match are pushed back. Example: a
			// three-character word followed by a non-identifier character gives matchLength 2 and
			// skipLen 4, so backup(1).
			if (matchLength + 1 < skipLen)
				charStream.backup(skipLen - matchLength - 1);
			// A match whose bit is clear is dropped and the loop scans for the next token.
			if ((returnedTokenMask[matchKind >> 6] & (long) 1 << (matchKind & 63)) != 0L) {
				token = makeToken();
				return token;
			}
		}
		// The reported position starts at the end of what was read and moves one past it when the
		// stream has ended.
		int hitLine = charStream.getEndLine();
		int hitColumn = charStream.getEndColumn();
		String errorAfter = null;
		boolean endOfFile = false;
		// Reading one character and backing it up tests for end of input without consuming
		// anything.
		try {
			charStream.readChar();
			charStream.backup(1);
		} catch (IOException ioexception2) {
			endOfFile = true;
			// With more than one character read, the text so far is reported; a newline or
			// carriage return moves the position to the start of the next line.
			errorAfter = skipLen <= 1 ? "" : charStream.getImage();
			if (curChar == '\n' || curChar == '\r') {
				++hitLine;
				hitColumn = 0;
			} else {
				++hitColumn;
			}
		}
		if (!endOfFile) {
			charStream.backup(1);
			errorAfter = skipLen <= 1 ? "" : charStream.getImage();
		}
		throw new TokenMgrError(endOfFile, lexState, hitLine, hitColumn,
				errorAfter, curChar, 0);
	}
}
