/*
 * Splits a character stream into tokens for the SQL parser, using a single lexical state.
 * getNextToken first skips whitespace. jjMoveStringLiteralDf0_0 and the per-position methods
 * chained after it then match fixed literals regardless of letter case, narrowing a bit set of
 * candidate kinds with each character read. When no literal can go on, jjStartNfa_0 or
 * jjStartNfaWithStates_0 hands the current character to jjMoveNfa_0, a six-state automaton for
 * kind 33 runs and apostrophe-quoted kind 34 text. The shared fields jjmatchedKind and
 * jjmatchedPos hold the best match so far, and getNextToken pushes back whatever was read past it
 * before building a Token2 or raising TokenMgrError.
 */
package com.prisavik.sqledge.helper;

import java.io.IOException;
import java.io.PrintStream;

public class SqlTokenManager4 
    implements SqlParserConstants
{
    public PrintStream out;
    /**
     * Used for characters of 128 and above. (curChar & 0xff) >> 6 picks the word and curChar &
     * 0x3f picks the bit; characters above 255 use word 3.
     */
    public static final long jjbitVec0[] = {
        0x0L, 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL
    };
    public static final int jjnextStates[] = new int[0];
    /**
     * Indexed by token kind. A non-null entry is the fixed text jjFillToken gives that kind; a
     * null entry makes it copy the characters actually read, so literals matched in any letter
     * case keep their input spelling.
     */
    public static final String jjstrLiteralImages[] = {
        "", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 
        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 
        ";", null, null, "(", ")", ":"
    };
    /**
     * Only one lexical state exists, which is why SwitchTo rejects every value except 0.
     */
    public static final String lexStateNames[] = {
        "DEFAULT"
    };
    // Token kinds handed to the parser; all other kinds are skipped.
    public static final long jjtoToken[] = {
        0x3fffffffe1L
    };
    public static final long jjtoSkip[] = {
        0x1eL
    };
    private CharStream input_stream;
    /**
     * Holds, for each of the six automaton states, the round in which it was last queued;
     * jjCheckNAdd compares this with jjround so a state is queued at most once per character.
     */
    private final int jjrounds[] = new int[6];
    /**
     * Two halves of six slots: the states for the current character are read from one half while
     * the states for the next character are written into the other.
     */
    private final int jjstateSet[] = new int[12];
    /**
     * Each reading method overwrites this character, so a method further down the chain sees the
     * character after the one its caller examined.
     */
    public char curChar;
    public int curLexState;
    public int defaultLexState;
    public int jjnewStateCnt;
    public int jjround;
    /**
     * jjmatchedPos is the offset, counted from the token start, of the last character of the best
     * match, and jjmatchedKind is that match's kind; getNextToken presets the kind to 0x7fffffff
     * to mean no match yet.
     */
    public int jjmatchedPos;
    public int jjmatchedKind;

    public void setOut(PrintStream out)
    {
        this.out = out;
    }

    /**
     * Picks where the automaton resumes when the literal chain stops after pos+1 characters with
     * candidates active0. A candidate in a case's first mask gives start state 0 and leaves the
     * recorded match alone. Otherwise, a candidate in the second mask records kind 33 ending at
     * pos and also gives state 0. Failing both, or for pos above 7, the result is -1; jjMoveNfa_0
     * has no case for -1, so that run adds no state and stops after one character.
     */
    private final int jjStopStringLiteralDfa_0(int pos, long active0)
    {
        switch(pos)
        {
        case 0: // '\0'
            if((active0 & 0xffffffe0L) != 0L)
            {
                jjmatchedKind = 33;
                return 0;
            } else
            {
                return -1;
            }

        case 1: // '\001'
            if((active0 & 0x20401000L) != 0L)
                return 0;
            if((active0 & 0xdfbfefe0L) != 0L)
            {
                jjmatchedKind = 33;
                jjmatchedPos = 1;
                return 0;
            } else
            {
                return -1;
            }

        case 2: // '\002'
            if((active0 & 0x80800800L) != 0L)
                return 0;
            if((active0 & 0x5f3fe7e0L) != 0L)
            {
                jjmatchedKind = 33;
                jjmatchedPos = 2;
                return 0;
            } else
            {
                return -1;
            }

        case 3: // '\003'
            if((active0 & 0xc07e000L) != 0L)
                return 0;
            if((active0 & 0x533807e0L) != 0L)
            {
                // Leaves a match already recorded at position 3 in place, such as the kind 15 that
                // jjMoveStringLiteralDfd_0 records on 'E' before reading on.
                if(jjmatchedPos != 3)
                {
                    jjmatchedKind = 33;
                    jjmatchedPos = 3;
                }
                return 0;
            } else
            {
                return -1;
            }

        case 4: // '\004'
            if((active0 & 0x300400L) != 0L)
                return 0;
            if((active0 & 0x530843e0L) != 0L)
            {
                jjmatchedKind = 33;
                jjmatchedPos = 4;
                return 0;
            } else
            {
                return -1;
            }

        case 5: // '\005'
            if((active0 & 0x40084120L) != 0L)
                return 0;
            if((active0 & 0x130002c0L) != 0L)
            {
                jjmatchedKind = 33;
                jjmatchedPos = 5;
                return 0;
            } else
            {
                return -1;
            }

        case 6: // '\006'
            if((active0 & 0x11000200L) != 0L)
                return 0;
            if((active0 & 0x20000c0L) != 0L)
            {
                jjmatchedKind = 33;
                jjmatchedPos = 6;
                return 0;
            } else
            {
                return -1;
            }

        case 7: // '\007'
            if((active0 & 0x2000080L) != 0L)
                return 0;
            if((active0 & 0x40L) != 0L)
            {
                jjmatchedKind = 33;
                jjmatchedPos = 7;
                return 0;
            } else
            {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Runs the automaton on the character already in curChar, which sits at position pos+1. For
     * example, after three literal characters (pos 2), it starts on the fourth character, at
     * position 3.
     */
    private final int jjStartNfa_0(int pos, long active0)
    {
        return jjMoveNfa_0(jjStopStringLiteralDfa_0(pos, active0), pos + 1);
    }

    /**
     * Returns pos+1, the count of characters consumed; punctuation uses pos 0, giving
     * one-character tokens.
     */
    private final int jjStopAtPos(int pos, int kind)
    {
        jjmatchedKind = kind;
        jjmatchedPos = pos;
        return pos + 1;
    }

    /**
     * Dispatches on a token's first character. Punctuation ends at once. Each letter passes a bit
     * set of candidate kinds, where bit k stands for kind k, and upper and lower case share a
     * branch. Any other character goes straight to the automaton at position 0. The return value
     * is the number of characters read, which getNextToken compares with jjmatchedPos.
     */
    private final int jjMoveStringLiteralDf0_0()
    {
        switch(curChar)
        {
        case 40: // '('
            return jjStopAtPos(0, 35);

        case 41: // ')'
            return jjStopAtPos(0, 36);

        case 58: // ':'
            return jjStopAtPos(0, 37);

        case 59: // ';'
            return jjStopAtPos(0, 32);

        case 65: // 'A'
        case 97: // 'a'
            return jjMoveStringLiteralDfb_0(0x60000000L);

        case 66: // 'B'
        case 98: // 'b'
            return jjMoveStringLiteralDfb_0(1024L);

        case 68: // 'D'
        case 100: // 'd'
            return jjMoveStringLiteralDfb_0(0x1400000L);

        case 67: // 'C'
        case 99: // 'c'
            return jjMoveStringLiteralDfb_0(33620000L);

        case 70: // 'F'
        case 102: // 'f'
            return jjMoveStringLiteralDfb_0(8388736L);

        case 69: // 'E'
        case 101: // 'e'
            return jjMoveStringLiteralDfb_0(67160064L);

        case 72: // 'H'
        case 104: // 'h'
            return jjMoveStringLiteralDfb_0(268435456L);

        case 73: // 'I'
        case 105: // 'i'
            return jjMoveStringLiteralDfb_0(4096L);

        case 76: // 'L'
        case 108: // 'l'
            return jjMoveStringLiteralDfb_0(262144L);

        case 77: // 'M'
        case 109: // 'm'
            return jjMoveStringLiteralDfb_0(256L);

        case 78: // 'N'
        case 110: // 'n'
            return jjMoveStringLiteralDfb_0(0x80000000L);

        case 80: // 'P'
        case 112: // 'p'
            return jjMoveStringLiteralDfb_0(64L);

        case 82: // 'R'
        case 114: // 'r'
            return jjMoveStringLiteralDfb_0(524288L);

        case 84: // 'T'
        case 116: // 't'
            return jjMoveStringLiteralDfb_0(8704L);

        case 85: // 'U'
        case 117: // 'u'
            return jjMoveStringLiteralDfb_0(0x8100000L);

        case 87: // 'W'
        case 119: // 'w'
            return jjMoveStringLiteralDfb_0(2228224L);
        }
        // State 1 is the entry state: a character in its set opens a kind 33 run, and an
        // apostrophe opens quoted text.
        return jjMoveNfa_0(1, 0);
    }

    /**
     * Reads the character at position 1 and does one of three things. It finishes a candidate that
     * is complete after two characters, or it passes on the kinds this character can continue,
     * which the next method intersects with active0, or it gives up to the automaton.
     */
    private final int jjMoveStringLiteralDfb_0(long active0)
    {
        try
        {
            curChar = input_stream.readChar();
        }
        catch(IOException _ex)
        {
            // Even when the read throws, the candidates are classified so that kind 33 can be
            // recorded at position 0; 1 is returned because one character was consumed.
            jjStopStringLiteralDfa_0(0, active0);
            return 1;
        }
        switch(curChar)
        {
        case 70: // 'F'
        case 102: // 'f'
            // jjStartNfaWithStates_0 records kind 12 at position 1 but still lets a longer kind 33
            // run replace it.
            if((active0 & 0x1000L) != 0L)
                return jjStartNfaWithStates_0(1, 12, 0);
            break;

        case 79: // 'O'
        case 111: // 'o'
            if((active0 & 0x400000L) != 0L)
                return jjStartNfaWithStates_0(1, 22, 0);
            return jjMoveStringLiteralDfc_0(active0, 2189688832L);

        case 84: // 'T'
        case 116: // 't'
            return jjMoveStringLiteralDfc_0(active0, 0x40000000L);

        case 65: // 'A'
        case 97: // 'a'
            return jjMoveStringLiteralDfc_0(active0, 268500992L);

        case 69: // 'E'
        case 101: // 'e'
            return jjMoveStringLiteralDfc_0(active0, 17302784L);

        case 72: // 'H'
        case 104: // 'h'
            return jjMoveStringLiteralDfc_0(active0, 2236416L);

        case 88: // 'X'
        case 120: // 'x'
            return jjMoveStringLiteralDfc_0(active0, 0x4000000L);

        case 85: // 'U'
        case 117: // 'u'
            return jjMoveStringLiteralDfc_0(active0, 128L);

        case 82: // 'R'
        case 114: // 'r'
            return jjMoveStringLiteralDfc_0(active0, 608L);

        case 76: // 'L'
        case 108: // 'l'
            return jjMoveStringLiteralDfc_0(active0, 49152L);

        case 78: // 'N'
        case 110: // 'n'
            return jjMoveStringLiteralDfc_0(active0, 135268352L);

        case 83: // 'S'
        case 115: // 's'
            if((active0 & 0x20000000L) != 0L)
                return jjStartNfaWithStates_0(1, 29, 0);
            break;

        default:
            break;
        }
        // A character that continues no candidate hands over to the automaton, with every
        // candidate kept for jjStopStringLiteralDfa_0 to classify at position 0.
        return jjStartNfa_0(0, active0);
    }

    /**
     * The later methods up to jjMoveStringLiteralDfi_0 follow this pattern, one position further
     * each. old0 holds the kinds still alive, and active0 holds the kinds the caller found
     * consistent with the character at position 1.
     */
    private final int jjMoveStringLiteralDfc_0(long old0, long active0)
    {
        // Intersecting the two sets narrows the candidates: for example, old0 with bits 5 and 6
        // and active0 with bits 6 and 7 leave only bit 6. If nothing survives, the automaton takes
        // over with old0 classified at position 0.
        if((active0 &= old0) == 0L)
            return jjStartNfa_0(0, old0);
        try
        {
            curChar = input_stream.readChar();
        }
        catch(IOException _ex)
        {
            jjStopStringLiteralDfa_0(1, active0);
            return 2;
        }
        switch(curChar)
        {
        case 67: // 'C'
        case 99: // 'c'
            return jjMoveStringLiteralDfd_0(active0, 16777216L);

        case 68: // 'D'
        case 100: // 'd'
            if((active0 & 0x800L) != 0L)
                return jjStartNfaWithStates_0(2, 11, 0);
            return jjMoveStringLiteralDfd_0(active0, 134217728L);

        case 69: // 'E'
        case 101: // 'e'
            return jjMoveStringLiteralDfd_0(active0, 139296L);

        case 71: // 'G'
        case 103: // 'g'
            return jjMoveStringLiteralDfd_0(active0, 1024L);

        case 73: // 'I'
        case 105: // 'i'
            return jjMoveStringLiteralDfd_0(active0, 69206528L);

        case 78: // 'N'
        case 110: // 'n'
            return jjMoveStringLiteralDfd_0(active0, 301990016L);

        case 79: // 'O'
        case 111: // 'o'
            return jjMoveStringLiteralDfd_0(active0, 1074004032L);

        case 80: // 'P'
        case 112: // 'p'
            return jjMoveStringLiteralDfd_0(active0, 524288L);

        case 82: // 'R'
        case 114: // 'r'
            if((active0 & 0x800000L) != 0L)
                return jjStartNfaWithStates_0(2, 23, 0);
            break;

        case 83: // 'S'
        case 115: // 's'
            return jjMoveStringLiteralDfd_0(active0, 114688L);

        case 84: // 'T'
        case 116: // 't'
            if((active0 & 0x80000000L) != 0L)
                return jjStartNfaWithStates_0(2, 31, 0);
            return jjMoveStringLiteralDfd_0(active0, 1048832L);

        default:
            break;
        }
        return jjStartNfa_0(1, active0);
    }

    private final int jjMoveStringLiteralDfd_0(long old0, long active0)
    {
        if((active0 &= old0) == 0L)
            return jjStartNfa_0(1, old0);
        try
        {
            curChar = input_stream.readChar();
        }
        catch(IOException _ex)
        {
            jjStopStringLiteralDfa_0(2, active0);
            return 3;
        }
        switch(curChar)
        {
        case 65: // 'A'
        case 97: // 'a'
            return jjMoveStringLiteralDfe_0(active0, 32L);

        case 67: // 'C'
        case 99: // 'c'
            return jjMoveStringLiteralDfe_0(active0, 192L);

        case 68: // 'D'
        case 100: // 'd'
            return jjMoveStringLiteralDfe_0(active0, 268435456L);

        case 69: // 'E'
        case 101: // 'e'
            // Kind 15 is recorded at position 3 without returning, so scanning continues with the
            // candidates passed to jjMoveStringLiteralDfe_0; kind 16 instead finishes at once.
            if((active0 & 0x8000L) != 0L)
            {
                jjmatchedKind = 15;
                jjmatchedPos = 3;
            } else
            if((active0 & 0x10000L) != 0L)
                return jjStartNfaWithStates_0(3, 16, 0);
            return jjMoveStringLiteralDfe_0(active0, 540672L);

        case 71: // 'G'
        case 103: // 'g'
            return jjMoveStringLiteralDfe_0(active0, 512L);

        case 72: // 'H'
        case 104: // 'h'
            return jjMoveStringLiteralDfe_0(active0, 256L);

        case 73: // 'I'
        case 105: // 'i'
            return jjMoveStringLiteralDfe_0(active0, 1049600L);

        case 76: // 'L'
        case 108: // 'l'
            return jjMoveStringLiteralDfe_0(active0, 18874368L);

        case 77: // 'M'
        case 109: // 'm'
            return jjMoveStringLiteralDfe_0(active0, 1073741824L);

        case 78: // 'N'
        case 110: // 'n'
            if((active0 & 0x2000L) != 0L)
                return jjStartNfaWithStates_0(3, 13, 0);
            if((active0 & 0x20000L) != 0L)
                return jjStartNfaWithStates_0(3, 17, 0);
            break;

        case 79: // 'O'
        case 111: // 'o'
            if((active0 & 0x8000000L) != 0L)
                return jjStartNfaWithStates_0(3, 27, 0);
            break;

        case 80: // 'P'
        case 112: // 'p'
            if((active0 & 0x40000L) != 0L)
                return jjStartNfaWithStates_0(3, 18, 0);
            break;

        case 84: // 'T'
        case 116: // 't'
            if((active0 & 0x4000000L) != 0L)
                return jjStartNfaWithStates_0(3, 26, 0);
            return jjMoveStringLiteralDfe_0(active0, 0x2000000L);

        default:
            break;
        }
        return jjStartNfa_0(2, active0);
    }

    private final int jjMoveStringLiteralDfe_0(long old0, long active0)
    {
        if((active0 &= old0) == 0L)
            return jjStartNfa_0(2, old0);
        try
        {
            curChar = input_stream.readChar();
        }
        catch(IOException _ex)
        {
            jjStopStringLiteralDfa_0(3, active0);
            return 4;
        }
        switch(curChar)
        {
        case 65: // 'A'
        case 97: // 'a'
            return jjMoveStringLiteralDff_0(active0, 17301504L);

        case 69: // 'E'
        case 101: // 'e'
            if((active0 & 0x200000L) != 0L)
                return jjStartNfaWithStates_0(4, 21, 0);
            return jjMoveStringLiteralDff_0(active0, 64L);

        case 71: // 'G'
        case 103: // 'g'
            return jjMoveStringLiteralDff_0(active0, 512L);

        case 73: // 'I'
        case 105: // 'i'
            return jjMoveStringLiteralDff_0(active0, 1107312640L);

        case 76: // 'L'
        case 108: // 'l'
            if((active0 & 0x100000L) != 0L)
                return jjStartNfaWithStates_0(4, 20, 0);
            return jjMoveStringLiteralDff_0(active0, 268435456L);

        case 78: // 'N'
        case 110: // 'n'
            if((active0 & 0x400L) != 0L)
                return jjStartNfaWithStates_0(4, 10, 0);
            break;

        case 79: // 'O'
        case 111: // 'o'
            return jjMoveStringLiteralDff_0(active0, 256L);

        case 84: // 'T'
        case 116: // 't'
            return jjMoveStringLiteralDff_0(active0, 160L);

        default:
            break;
        }
        return jjStartNfa_0(3, active0);
    }

    private final int jjMoveStringLiteralDff_0(long old0, long active0)
    {
        if((active0 &= old0) == 0L)
            return jjStartNfa_0(3, old0);
        try
        {
            curChar = input_stream.readChar();
        }
        catch(IOException _ex)
        {
            jjStopStringLiteralDfa_0(4, active0);
            return 5;
        }
        switch(curChar)
        {
        case 67: // 'C'
        case 99: // 'c'
            if((active0 & 0x40000000L) != 0L)
                return jjStartNfaWithStates_0(5, 30, 0);
            break;

        case 68: // 'D'
        case 100: // 'd'
            if((active0 & 0x100L) != 0L)
                return jjStartNfaWithStates_0(5, 8, 0);
            return jjMoveStringLiteralDfg_0(active0, 64L);

        case 69: // 'E'
        case 101: // 'e'
            if((active0 & 0x20L) != 0L)
                return jjStartNfaWithStates_0(5, 5, 0);
            return jjMoveStringLiteralDfg_0(active0, 268435968L);

        case 70: // 'F'
        case 102: // 'f'
            if((active0 & 0x4000L) != 0L)
                return jjStartNfaWithStates_0(5, 14, 0);
            break;

        case 73: // 'I'
        case 105: // 'i'
            return jjMoveStringLiteralDfg_0(active0, 128L);

        case 78: // 'N'
        case 110: // 'n'
            return jjMoveStringLiteralDfg_0(active0, 0x2000000L);

        case 82: // 'R'
        case 114: // 'r'
            return jjMoveStringLiteralDfg_0(active0, 0x1000000L);

        case 84: // 'T'
        case 116: // 't'
            if((active0 & 0x80000L) != 0L)
                return jjStartNfaWithStates_0(5, 19, 0);
            break;

        default:
            break;
        }
        return jjStartNfa_0(4, active0);
    }

    private final int jjMoveStringLiteralDfg_0(long old0, long active0)
    {
        if((active0 &= old0) == 0L)
            return jjStartNfa_0(4, old0);
        try
        {
            curChar = input_stream.readChar();
        }
        catch(IOException _ex)
        {
            jjStopStringLiteralDfa_0(5, active0);
            return 6;
        }
        switch(curChar)
        {
        case 69: // 'E'
        case 101: // 'e'
            if((active0 & 0x1000000L) != 0L)
                return jjStartNfaWithStates_0(6, 24, 0);
            break;

        case 79: // 'O'
        case 111: // 'o'
            return jjMoveStringLiteralDfh_0(active0, 128L);

        case 82: // 'R'
        case 114: // 'r'
            if((active0 & 0x200L) != 0L)
                return jjStartNfaWithStates_0(6, 9, 0);
            if((active0 & 0x10000000L) != 0L)
                return jjStartNfaWithStates_0(6, 28, 0);
            break;

        case 85: // 'U'
        case 117: // 'u'
            return jjMoveStringLiteralDfh_0(active0, 33554496L);

        default:
            break;
        }
        return jjStartNfa_0(5, active0);
    }

    private final int jjMoveStringLiteralDfh_0(long old0, long active0)
    {
        if((active0 &= old0) == 0L)
            return jjStartNfa_0(5, old0);
        try
        {
            curChar = input_stream.readChar();
        }
        catch(IOException _ex)
        {
            jjStopStringLiteralDfa_0(6, active0);
            return 7;
        }
        switch(curChar)
        {
        case 69: // 'E'
        case 101: // 'e'
            if((active0 & 0x2000000L) != 0L)
                return jjStartNfaWithStates_0(7, 25, 0);
            break;

        case 78: // 'N'
        case 110: // 'n'
            if((active0 & 0x80L) != 0L)
                return jjStartNfaWithStates_0(7, 7, 0);
            break;

        case 82: // 'R'
        case 114: // 'r'
            return jjMoveStringLiteralDfi_0(active0, 64L);

        default:
            break;
        }
        return jjStartNfa_0(6, active0);
    }

    /**
     * Dfh passes only bit 6 here, so at most that candidate survives, and it finishes at position
     * 8 on 'E'.
     */
    private final int jjMoveStringLiteralDfi_0(long old0, long active0)
    {
        if((active0 &= old0) == 0L)
            return jjStartNfa_0(6, old0);
        try
        {
            curChar = input_stream.readChar();
        }
        catch(IOException _ex)
        {
            jjStopStringLiteralDfa_0(7, active0);
            return 8;
        }
        switch(curChar)
        {
        case 69: // 'E'
        case 101: // 'e'
            if((active0 & 0x40L) != 0L)
                return jjStartNfaWithStates_0(8, 6, 0);
            break;
        }
        return jjStartNfa_0(7, active0);
    }

    /**
     * Skips a state already queued this round, so no state is processed twice for one character.
     */
    private final void jjCheckNAdd(int state)
    {
        if(jjrounds[state] != jjround)
        {
            jjstateSet[jjnewStateCnt++] = state;
            jjrounds[state] = jjround;
        }
    }

    private final void jjAddStates(int start, int end)
    {
        do
            jjstateSet[jjnewStateCnt++] = jjnextStates[start];
        while(start++ != end);
    }

    private final void jjCheckNAddTwoStates(int state1, int state2)
    {
        jjCheckNAdd(state1);
        jjCheckNAdd(state2);
    }

    private final void jjCheckNAddStates(int start, int end)
    {
        do
            jjCheckNAdd(jjnextStates[start]);
        while(start++ != end);
    }

    private final void jjCheckNAddStates(int start)
    {
        jjCheckNAdd(jjnextStates[start]);
        jjCheckNAdd(jjnextStates[start + 1]);
    }

    /**
     * Runs the automaton from startState over curChar and each character after it, where curPos is
     * the position of curChar. After every character it records the kind and position of any
     * accepting state, so the last match recorded is the longest. It stops when no state survives
     * or a read throws, and it returns one past the last position examined.
     */
    private final int jjMoveNfa_0(int startState, int curPos)
    {
        int startsAt = 0;
        // The run begins with only startState in slot 0 and i one past it; the new states go to
        // slot 6 onward.
        jjnewStateCnt = 6;
        int i = 1;
        jjstateSet[0] = startState;
        int kind = 0x7fffffff;
        while(true) 
        {
            // Before the counter reaches the largest int, ReInitRounds sets every entry to the
            // smallest int and the counter one above it, so no stale entry equals the current
            // round.
            if(++jjround == 0x7fffffff)
                ReInitRounds();
            if(curChar < '@')
            {
                long l = 1L << curChar;
                do
                {
                    switch(jjstateSet[--i])
                    {
                    case 0: // '\0'
                        if((0xf3fffc7effffd9ffL & l) != 0L)
                        {
                            // Keeping the smaller number resolves ties between accepting states in
                            // favour of the lower kind.
                            if(kind > 33)
                                kind = 33;
                            jjCheckNAdd(0);
                        }
                        break;

                    case 1: // '\001'
                        if((0xf3fffc7effffd9ffL & l) != 0L)
                        {
                            if(kind > 33)
                                kind = 33;
                            jjCheckNAdd(0);
                        } else
                        if(curChar == '\'')
                            jjCheckNAddTwoStates(2, 3);
                        break;

                    case 3: // '\003'
                        // A closing apostrophe accepts kind 34 and queues state 4. On a further
                        // apostrophe, state 4 re-enters the body through state 5, so a doubled
                        // apostrophe does not end the text. For example, the six characters 'a''b'
                        // form a single kind 34 match.
                        if(curChar == '\'')
                        {
                            if(kind > 34)
                                kind = 34;
                            jjstateSet[jjnewStateCnt++] = 4;
                        }
                        break;

                    case 4: // '\004'
                        if(curChar == '\'')
                            jjCheckNAddTwoStates(5, 3);
                        break;

                    case 2: // '\002'
                        // State 2 takes every character except the apostrophe, which it leaves to
                        // state 3.
                        if((0xffffff7fffffffffL & l) != 0L)
                            jjCheckNAddTwoStates(2, 3);
                        break;

                    case 5: // '\005'
                        if((0xffffff7fffffffffL & l) != 0L)
                            jjCheckNAddTwoStates(5, 3);
                        break;
                    }
                } while(i != startsAt);
            } else
            if(curChar < '\200')
            {
                // States 0, 1, 2 and 5 accept every character from 64 to 127 without consulting a
                // mask. States 3 and 4 react only to the apostrophe, so they have no case here.
                long l = 1L << (curChar & 0x3f);
                do
                    switch(jjstateSet[--i])
                    {
                    case 0: // '\0'
                    case 1: // '\001'
                        if(kind > 33)
                            kind = 33;
                        jjCheckNAdd(0);
                        break;

                    case 2: // '\002'
                        jjCheckNAddTwoStates(2, 3);
                        break;

                    case 5: // '\005'
                        jjCheckNAddTwoStates(5, 3);
                        break;
                    }
                while(i != startsAt);
            } else
            {
                int i2 = curChar > 0xff ? 3 : (curChar & 0xff) >> 6;
                long l2 = 1L << (curChar & 0x3f);
                do
                    switch(jjstateSet[--i])
                    {
                    case 0: // '\0'
                    case 1: // '\001'
                        // States 3 and 4 have no case here, so a character above 127 never closes
                        // quoted text.
                        if((jjbitVec0[i2] & l2) != 0L)
                        {
                            if(kind > 33)
                                kind = 33;
                            jjCheckNAdd(0);
                        }
                        break;

                    case 2: // '\002'
                        if((jjbitVec0[i2] & l2) != 0L)
                            jjCheckNAddTwoStates(2, 3);
                        break;

                    case 5: // '\005'
                        if((jjbitVec0[i2] & l2) != 0L)
                            jjCheckNAddTwoStates(5, 3);
                        break;
                    }
                while(i != startsAt);
            }
            // Commits this character's accepting kind with curPos as its end, overwriting any
            // shorter match recorded earlier, including one from the literal chain.
            if(kind != 0x7fffffff)
            {
                jjmatchedKind = kind;
                jjmatchedPos = curPos;
                kind = 0x7fffffff;
            }
            curPos++;
            // Flips halves: j is the count written this round, and startsAt becomes the start of
            // the half just filled. With startsAt 0, if two states were added, j is 8, startsAt
            // becomes 6, and the next round walks i from 8 down to 6. If no state was added, j
            // equals the new startsAt and the run ends.
            int j = i = jjnewStateCnt;
            jjnewStateCnt = startsAt;
            if(j == (startsAt = 6 - startsAt))
                break;
            try
            {
                curChar = input_stream.readChar();
            }
            catch(IOException _ex)
            {
                break;
            }
        }
        return curPos;
    }

    /**
     * Records a literal complete at pos, then lets the automaton continue from state 0 on the next
     * character, so a longer kind 33 run overrides the literal. For example, a four-character
     * literal finishes at pos 3. If the next character is outside state 0's set, the automaton
     * returns 5, and getNextToken backs up 5 - 3 - 1 = 1 character and returns the literal.
     */
    private final int jjStartNfaWithStates_0(int pos, int kind, int state)
    {
        jjmatchedKind = kind;
        jjmatchedPos = pos;
        try
        {
            curChar = input_stream.readChar();
        }
        catch(IOException _ex)
        {
            return pos + 1;
        }
        return jjMoveNfa_0(state, pos + 1);
    }

    /**
     * The counter ends one above every entry, so the current round matches none of them.
     */
    private final void ReInitRounds()
    {
        jjround = 0x80000001;
        for(int i = 6; i-- > 0;)
            jjrounds[i] = 0x80000000;

    }

    /**
     * jjround and jjrounds keep their zero defaults, so the first increment gives round 1, which
     * matches no entry.
     */
    public SqlTokenManager4(CharStream stream)
    {
        out = System.out;
        curLexState = 0;
        defaultLexState = 0;
        jjnewStateCnt = 0;
        jjmatchedPos = 0;
        input_stream = stream;
    }

    public SqlTokenManager4(CharStream stream, int lexState)
    {
        this(stream);
        SwitchTo(lexState);
    }

    public void ReInit(CharStream stream)
    {
        jjnewStateCnt = 0;
        jjmatchedPos = 0;
        curLexState = defaultLexState;
        input_stream = stream;
        ReInitRounds();
    }

    public void ReInit(CharStream stream, int lexState)
    {
        ReInit(stream);
        SwitchTo(lexState);
    }

    /**
     * Any value but 0 throws TokenMgrError with code 2, and curLexState is left as it was.
     */
    public void SwitchTo(int lexState)
    {
        if(lexState >= 1 || lexState < 0)
            throw new TokenMgrError((new StringBuilder()).append("Error: Ignoring invalid lexical state : ").append(lexState).append(". State unchanged.").toString(), 2);
        else
            curLexState = lexState;
    }

    /**
     * The text is the literal table's fixed entry when one exists; otherwise it is the stream's
     * image for the current token.
     */
    private final Token2 jjFillToken()
    {
        Token2 t = Token2.create(jjmatchedKind);
        t.kind = jjmatchedKind;
        String im = jjstrLiteralImages[jjmatchedKind];
        t.text = im != null ? im : input_stream.getImage();
        return t;
    }

    /**
     * Each pass begins a token, skips whitespace, runs the literal chain and the automaton, and
     * pushes back characters read past the match. It then returns the token or, for a kind not
     * flagged in jjtoToken, loops; a pass with no match leaves the loop and reports an error.
     */
    public final Token2 getNextToken()
    {
        int curPos = 0;
        do
        {
            try
            {
                curChar = input_stream.beginToken();
            }
            catch(IOException _ex)
            {
                // beginToken throwing at the start of a pass yields kind 0, whose text comes from
                // the literal table.
                jjmatchedKind = 0;
                return jjFillToken();
            }
            try
            {
                input_stream.backup(0);
                // Characters up to space whose bit is set in the mask are skipped, each through a
                // fresh beginToken so they stay out of the image; the <= ' ' test keeps the shift
                // count below 64.
                for(; curChar <= ' ' && (0x100002600L & 1L << curChar) != 0L; curChar = input_stream.beginToken());
            }
            catch(IOException _ex)
            {
                // If beginToken throws while skipping, the pass restarts, and if it throws again
                // the kind 0 token is returned.
                continue;
            }
            jjmatchedKind = 0x7fffffff;
            jjmatchedPos = 0;
            curPos = jjMoveStringLiteralDf0_0();
            if(jjmatchedKind == 0x7fffffff)
                break;
            // curPos counts characters read, while jjmatchedPos is the match's last offset: with
            // curPos 5 and jjmatchedPos 2, two characters are pushed back and the token keeps
            // three.
            if(jjmatchedPos + 1 < curPos)
                input_stream.backup(curPos - jjmatchedPos - 1);
            // Kind k is looked up as bit k & 63 of word k >> 6; when that bit is clear, the token
            // is dropped and a new one begins.
            if((jjtoToken[jjmatchedKind >> 6] & 1L << (jjmatchedKind & 0x3f)) != 0L)
                return jjFillToken();
        } while(true);
        int error_line = input_stream.getEndLine();
        int error_column = input_stream.getEndColumn();
        String error_after = null;
        boolean EOFSeen = false;
        try
        {
            input_stream.readChar();
            input_stream.backup(1);
        }
        catch(IOException _ex)
        {
            EOFSeen = true;
            error_after = curPos > 1 ? input_stream.getImage() : "";
            // At end of input the position moves just past the offending character: a line break
            // starts the next line at column 0, and any other character advances the column by
            // one.
            if(curChar == '\n' || curChar == '\r')
            {
                error_line++;
                error_column = 0;
            } else
            {
                error_column++;
            }
        }
        if(!EOFSeen)
        {
            input_stream.backup(1);
            error_after = curPos > 1 ? input_stream.getImage() : "";
        }
        // The error carries whether end of input was reached, the lexical state, the position, the
        // text read before the failure and the offending character.
        throw new TokenMgrError(EOFSeen, curLexState, error_line, error_column, error_after, curChar, 0);
    }
}
