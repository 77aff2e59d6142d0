/*
 * Splits characters read from a CharStream into Token2 objects, recognising CREATE, OR, REPLACE
 * and FUNCTION in any letter case, the ';' character, and several kinds matched by patterns (kinds
 * 10 to 13). getNextToken skips whitespace and starts jjMoveStringLiteralDfa0_0, which walks a
 * chain of per-position methods. These carry a bit set of the keyword kinds still possible and
 * hand over to the pattern automaton jjMoveNfa_0 once no keyword fits or one has been completed,
 * so a longer pattern match can still win. All of them share curChar, jjmatchedKind and
 * jjmatchedPos: getNextToken resets the last two before each attempt and reads them afterwards to
 * back up the stream and build the token. Input that matches nothing raises TokenMgrError.
 */
package com.prisavik.sqledge.helper;

import java.io.IOException;
import java.io.PrintStream;

public class TokenManager
                implements ParserConstants
{
        /**
         * Output stream that setOut replaces; it defaults to standard output.
         */
        public PrintStream out = System.out;

        public void setOut(PrintStream stream)
        {
                out = stream;
        }

        /**
         * Called when keyword matching stops after position i with pending kind bits l. It returns
         * the automaton state at which jjMoveNfa_0 resumes (0) or -1 for none. When a keyword
         * prefix could also be the start of a kind-12 token, it records kind 12 ending at position
         * i. Bits 32, 64, 128 and 256 stand for kinds 5 to 8. The bit of a keyword that has
         * already been completed (64 at position 1, 32 at position 5, 128 at position 6) returns
         * state 0 without overwriting the keyword kind.
         */
        private final int jjStopStringLiteralDfa_0(int i, long l)
        {
                switch(i)
                {
                // Any of the four keyword bits pending after one character means that character
                // alone already forms a kind-12 match.
                case 0: // '\0'
                        if((l & 480L) != 0L)
                        {
                                jjmatchedKind = 12;
                                return 0;
                        } else
                        {
                                return -1;
                        }

                case 1: // '\001'
                        if((l & 64L) != 0L)
                                return 0;
                        if((l & 416L) != 0L)
                        {
                                jjmatchedKind = 12;
                                jjmatchedPos = 1;
                                return 0;
                        } else
                        {
                                return -1;
                        }

                case 2: // '\002'
                        if((l & 416L) != 0L)
                        {
                                jjmatchedKind = 12;
                                jjmatchedPos = 2;
                                return 0;
                        } else
                        {
                                return -1;
                        }

                case 3: // '\003'
                        if((l & 416L) != 0L)
                        {
                                jjmatchedKind = 12;
                                jjmatchedPos = 3;
                                return 0;
                        } else
                        {
                                return -1;
                        }

                case 4: // '\004'
                        if((l & 416L) != 0L)
                        {
                                jjmatchedKind = 12;
                                jjmatchedPos = 4;
                                return 0;
                        } else
                        {
                                return -1;
                        }

                // At position 5 the CREATE bit means that keyword has just been completed, so only
                // the NFA continuation is needed.
                case 5: // '\005'
                        if((l & 32L) != 0L)
                                return 0;
                        if((l & 384L) != 0L)
                        {
                                jjmatchedKind = 12;
                                jjmatchedPos = 5;
                                return 0;
                        } else
                        {
                                return -1;
                        }

                case 6: // '\006'
                        if((l & 128L) != 0L)
                                return 0;
                        if((l & 256L) != 0L)
                        {
                                jjmatchedKind = 12;
                                jjmatchedPos = 6;
                                return 0;
                        } else
                        {
                                return -1;
                        }
                }
                return -1;
        }

        /**
         * Resumes pattern matching after the keyword path gives up at position i. The next
         * character is position i+1. Matching restarts in the state chosen by
         * jjStopStringLiteralDfa_0, and the kind recorded there stays as the fallback result.
         */
        private final int jjStartNfa_0(int i, long l)
        {
                return jjMoveNfa_0(jjStopStringLiteralDfa_0(i, l), i + 1);
        }

        /**
         * Accepts a single-character token such as ';' outright: kind j ends at position i, and
         * the returned count i+1 is how many characters were consumed.
         */
        private final int jjStopAtPos(int i, int j)
        {
                jjmatchedKind = j;
                jjmatchedPos = i;
                return i + 1;
        }

        /**
         * Records keyword kind j as completed at position i, then reads one more character and
         * continues the automaton from state k. A longer pattern match, for example a kind-12 run
         * such as ORDER after OR, then replaces the keyword. At end of input the keyword stands
         * and i+1 characters count as read.
         */
        private final int jjStartNfaWithStates_0(int i, int j, int k)
        {
                jjmatchedKind = j;
                jjmatchedPos = i;
                try
                {
                        curChar = input.readChar();
                }
                catch(IOException ioexception)
                {
                        return i + 1;
                }
                return jjMoveNfa_0(k, i + 1);
        }

        /**
         * Dispatches on the first character of a token. Each keyword's first letter selects that
         * keyword's kind bit, ';' is accepted at once, and every other character goes straight to
         * automaton state 1 at position 0.
         */
        private final int jjMoveStringLiteralDfa0_0()
        {
                switch(curChar)
                {
                case 59: // ';'
                        return jjStopAtPos(0, 9);

                case 67: // 'C'
                case 99: // 'c'
                        return jjMoveStringLiteralDfa1_0(32L);

                case 70: // 'F'
                case 102: // 'f'
                        return jjMoveStringLiteralDfa1_0(256L);

                case 79: // 'O'
                case 111: // 'o'
                        return jjMoveStringLiteralDfa1_0(64L);

                case 82: // 'R'
                case 114: // 'r'
                        return jjMoveStringLiteralDfa1_0(128L);
                }
                return jjMoveNfa_0(1, 0);
        }

        /**
         * Second character of a keyword. l holds the kind bits still possible, for example 32
         * after 'C' or 'c'. Each branch passes the kinds that this letter can continue.
         */
        private final int jjMoveStringLiteralDfa1_0(long l)
        {
                try
                {
                        curChar = input.readChar();
                }
                catch(IOException ioexception)
                {
                        // End of input after one character: this lets the stop method record kind
                        // 12 if it applies, and reports 1 character read.
                        jjStopStringLiteralDfa_0(0, l);
                        return 1;
                }
                switch(curChar)
                {
                case 69: // 'E'
                case 101: // 'e'
                        return jjMoveStringLiteralDfa2_0(l, 128L);

                case 82: // 'R'
                case 114: // 'r'
                        // R completes OR when the OR bit is pending. Otherwise it continues
                        // CREATE, and the next method drops the kind if CREATE is not pending.
                        if((l & 64L) != 0L)
                                return jjStartNfaWithStates_0(1, 6, 0);
                        else
                                return jjMoveStringLiteralDfa2_0(l, 32L);

                case 85: // 'U'
                case 117: // 'u'
                        return jjMoveStringLiteralDfa2_0(l, 256L);
                }
                return jjStartNfa_0(0, l);
        }

        /**
         * Same pattern for every later position: intersect the kinds allowed by this character
         * (l1) with those still pending (l). If none are left, fall back to the automaton from the
         * previous position; otherwise read the next character.
         */
        private final int jjMoveStringLiteralDfa2_0(long l, long l1)
        {
                // Example: after 'R' the pending bit is 128, and a following 'U' passes 256, so
                // 128 & 256 = 0 and the text is treated as a kind-12 prefix.
                if((l1 &= l) == 0L)
                        return jjStartNfa_0(0, l);
                try
                {
                        curChar = input.readChar();
                }
                catch(IOException ioexception)
                {
                        // At end of input the count returned is the number of characters consumed
                        // so far, here 2.
                        jjStopStringLiteralDfa_0(1, l1);
                        return 2;
                }
                switch(curChar)
                {
                case 69: // 'E'
                case 101: // 'e'
                        return jjMoveStringLiteralDfa3_0(l1, 32L);

                case 78: // 'N'
                case 110: // 'n'
                        return jjMoveStringLiteralDfa3_0(l1, 256L);

                case 80: // 'P'
                case 112: // 'p'
                        return jjMoveStringLiteralDfa3_0(l1, 128L);
                }
                return jjStartNfa_0(1, l1);
        }

        private final int jjMoveStringLiteralDfa3_0(long l, long l1)
        {
                if((l1 &= l) == 0L)
                        return jjStartNfa_0(1, l);
                try
                {
                        curChar = input.readChar();
                }
                catch(IOException ioexception)
                {
                        jjStopStringLiteralDfa_0(2, l1);
                        return 3;
                }
                switch(curChar)
                {
                case 65: // 'A'
                case 97: // 'a'
                        return jjMoveStringLiteralDfa4_0(l1, 32L);

                case 67: // 'C'
                case 99: // 'c'
                        return jjMoveStringLiteralDfa4_0(l1, 256L);

                case 76: // 'L'
                case 108: // 'l'
                        return jjMoveStringLiteralDfa4_0(l1, 128L);
                }
                return jjStartNfa_0(2, l1);
        }

        private final int jjMoveStringLiteralDfa4_0(long l, long l1)
        {
                if((l1 &= l) == 0L)
                        return jjStartNfa_0(2, l);
                try
                {
                        curChar = input.readChar();
                }
                catch(IOException ioexception)
                {
                        jjStopStringLiteralDfa_0(3, l1);
                        return 4;
                }
                switch(curChar)
                {
                case 65: // 'A'
                case 97: // 'a'
                        return jjMoveStringLiteralDfa5_0(l1, 128L);

                case 84: // 'T'
                case 116: // 't'
                        // 288 = 32 | 256, because T is the fifth letter of both CREATE and
                        // FUNCTION; the pending bit decides which one continues.
                        return jjMoveStringLiteralDfa5_0(l1, 288L);
                }
                return jjStartNfa_0(3, l1);
        }

        private final int jjMoveStringLiteralDfa5_0(long l, long l1)
        {
                if((l1 &= l) == 0L)
                        return jjStartNfa_0(3, l);
                try
                {
                        curChar = input.readChar();
                }
                catch(IOException ioexception)
                {
                        jjStopStringLiteralDfa_0(4, l1);
                        return 5;
                }
                switch(curChar)
                {
                case 67: // 'C'
                case 99: // 'c'
                        return jjMoveStringLiteralDfa6_0(l1, 128L);

                case 69: // 'E'
                case 101: // 'e'
                        // The E after CREAT finishes CREATE (kind 5) at position 5; a non-keyword
                        // character after it is still examined by the automaton.
                        if((l1 & 32L) != 0L)
                                return jjStartNfaWithStates_0(5, 5, 0);
                        break;

                case 73: // 'I'
                case 105: // 'i'
                        return jjMoveStringLiteralDfa6_0(l1, 256L);
                }
                return jjStartNfa_0(4, l1);
        }

        private final int jjMoveStringLiteralDfa6_0(long l, long l1)
        {
                if((l1 &= l) == 0L)
                        return jjStartNfa_0(4, l);
                try
                {
                        curChar = input.readChar();
                }
                catch(IOException ioexception)
                {
                        jjStopStringLiteralDfa_0(5, l1);
                        return 6;
                }
                switch(curChar)
                {
                case 69: // 'E'
                case 101: // 'e'
                        if((l1 & 128L) != 0L)
                                return jjStartNfaWithStates_0(6, 7, 0);
                        break;

                case 79: // 'O'
                case 111: // 'o'
                        return jjMoveStringLiteralDfa7_0(l1, 256L);
                }
                return jjStartNfa_0(5, l1);
        }

        /**
         * Last keyword step: N completes FUNCTION (kind 8) at position 7. Any other character
         * falls back to the automaton from position 6.
         */
        private final int jjMoveStringLiteralDfa7_0(long l, long l1)
        {
                if((l1 &= l) == 0L)
                        return jjStartNfa_0(5, l);
                try
                {
                        curChar = input.readChar();
                }
                catch(IOException ioexception)
                {
                        jjStopStringLiteralDfa_0(6, l1);
                        return 7;
                }
                switch(curChar)
                {
                case 78: // 'N'
                case 110: // 'n'
                        if((l1 & 256L) != 0L)
                                return jjStartNfaWithStates_0(7, 8, 0);
                        break;
                }
                return jjStartNfa_0(6, l1);
        }

        /**
         * Adds state i to the next round's set only once per round: jjrounds[i] stores the round
         * in which it was last added.
         */
        private final void jjCheckNAdd(int i)
        {
                if(jjrounds[i] != jjround)
                {
                        jjstateSet[jjnewStateCnt++] = i;
                        jjrounds[i] = jjround;
                }
        }

        /**
         * Appends jjnextStates[i..j] inclusive, without the once-per-round check.
         */
        private final void jjAddStates(int i, int j)
        {
                do
                        jjstateSet[jjnewStateCnt++] = jjnextStates[i];
                while(i++ != j);
        }

        private final void jjCheckNAddTwoStates(int i, int j)
        {
                jjCheckNAdd(i);
                jjCheckNAdd(j);
        }

        /**
         * Adds jjnextStates[i..j] inclusive, each through the once-per-round check. For example,
         * (0, 2) adds states 7, 8 and 9.
         */
        private final void jjCheckNAddStates(int i, int j)
        {
                do
                        jjCheckNAdd(jjnextStates[i]);
                while(i++ != j);
        }

        /**
         * Adds the two states stored at jjnextStates[i] and jjnextStates[i + 1].
         */
        private final void jjCheckNAddStates(int i)
        {
                jjCheckNAdd(jjnextStates[i]);
                jjCheckNAdd(jjnextStates[i + 1]);
        }

        /**
         * Runs the pattern automaton from state i, with j characters already matched. Each round
         * feeds curChar to every active state, records the smallest kind accepted this round with
         * position j, and gathers the states for the next character. Because later rounds
         * overwrite the result, the longest match wins, and for equal lengths the lowest kind
         * wins. It returns the number of characters read when no state remains or input ends.
         */
        private final int jjMoveNfa_0(int i, int j)
        {
                int k = 0;
                // jjstateSet is used as two halves of 10 entries: the current states sit in one
                // half, read from index l down to k, while new states are written into the other
                // half starting at jjnewStateCnt.
                jjnewStateCnt = 10;
                int l = 1;
                jjstateSet[0] = i;
                // Sentinel meaning nothing was accepted in this round.
                int i1 = 0x7fffffff;
                do
                {
                        jjround++;
                        // Restamps the round markers before the counter could overflow and collide
                        // with old stamps.
                        if(jjround == 0x7fffffff)
                                ReInitRounds();
                        // Characters below 64 are tested as single bits of a 64-bit mask; the two
                        // later branches handle 64 to 127 and everything above.
                        if(curChar < '@')
                        {
                                long l1 = 1L << curChar;
                                do
                                        switch(jjstateSet[--l])
                                        {
                                        // State 1 is the start state for input that is not a
                                        // keyword. It branches three ways: a run of kind 12 (state
                                        // 0), a '$' construct (states 7, 8 and 9), or a quoted
                                        // literal (states 2 and 3).
                                        case 1: // '\001'
                                                if((0xf7ffff6effffd9ffL & l1) != 0L)
                                                {
                                                        if(i1 > 12)
                                                                i1 = 12;
                                                        jjCheckNAdd(0);
                                                } else
                                                if(curChar == '$')
                                                {
                                                        // A lone '$' is already a kind-11 match. The states
                                                        // added here can extend it to kind 11 through state
                                                        // 9 or to kind 10 through a closing '$' in state 8.
                                                        if(i1 > 11)
                                                                i1 = 11;
                                                        jjCheckNAddStates(0, 2);
                                                } else
                                                if(curChar == '\'')
                                                        jjCheckNAddTwoStates(2, 3);
                                                break;

                                        case 0: // '\0'
                                                if((0xf7ffff6effffd9ffL & l1) != 0L)
                                                {
                                                        if(i1 > 12)
                                                                i1 = 12;
                                                        jjCheckNAdd(0);
                                                }
                                                break;

                                        // Inside a quoted literal, state 2 keeps consuming
                                        // characters allowed by its mask, while state 3 waits for
                                        // the closing quote.
                                        case 2: // '\002'
                                                if((0xffffff7fffffffffL & l1) != 0L)
                                                        jjCheckNAddTwoStates(2, 3);
                                                break;

                                        // A closing quote yields kind 13. State 4 is queued so
                                        // that a quote directly following it can continue the
                                        // literal.
                                        case 3: // '\003'
                                                if(curChar != '\'')
                                                        break;
                                                if(i1 > 13)
                                                        i1 = 13;
                                                jjstateSet[jjnewStateCnt++] = 4;
                                                break;

                                        // Two quotes in a row, as in 'it''s', reopen the literal
                                        // through states 5 and 3, so the doubled quote stays
                                        // inside one kind-13 token.
                                        case 4: // '\004'
                                                if(curChar == '\'')
                                                        jjCheckNAddTwoStates(5, 3);
                                                break;

                                        case 5: // '\005'
                                                if((0xffffff7fffffffffL & l1) != 0L)
                                                        jjCheckNAddTwoStates(5, 3);
                                                break;

                                        case 6: // '\006'
                                                if(curChar != '$')
                                                        continue;
                                                if(i1 > 11)
                                                        i1 = 11;
                                                jjCheckNAddStates(0, 2);
                                                break;

                                        case 7: // '\007'
                                                if((0xf7ffff6effffd9ffL & l1) != 0L)
                                                        jjCheckNAddTwoStates(7, 8);
                                                break;

                                        // Closing '$' of a '$'-delimited run, giving kind 10.
                                        case 8: // '\b'
                                                if(curChar == '$' && i1 > 10)
                                                        i1 = 10;
                                                break;

                                        // Loop state reached after '$'; each further accepted
                                        // character keeps kind 11 at a longer length.
                                        case 9: // '\t'
                                                if((0x3ff000000000000L & l1) != 0L)
                                                {
                                                        if(i1 > 11)
                                                                i1 = 11;
                                                        jjCheckNAdd(9);
                                                }
                                                break;
                                        }
                                while(l != k);
                        } else
                        if(curChar < '\200')
                        {
                                // Characters 64 to 127 map to bits 0 to 63. For example, 'a' (97)
                                // gives bit 33. The states listed here accept every character in
                                // this range without a mask test.
                                long l2 = 1L << (curChar & 0x3f);
                                do
                                        switch(jjstateSet[--l])
                                        {
                                        case 1: // '\001'
                                        case 0: // '\0'
                                                if(i1 > 12)
                                                        i1 = 12;
                                                jjCheckNAdd(0);
                                                break;

                                        case 2: // '\002'
                                                jjCheckNAddTwoStates(2, 3);
                                                break;

                                        case 5: // '\005'
                                                jjCheckNAddTwoStates(5, 3);
                                                break;

                                        case 7: // '\007'
                                                jjAddStates(3, 4);
                                                break;
                                        }
                                while(l != k);
                        } else
                        {
                                // Only the low byte is used. k1 = (c & 0xff) >> 6 picks one of the
                                // four words of jjbitVec0, and l3 picks the bit within it. For
                                // example, 0xE9 gives word 3, bit 41. Characters above 255 use
                                // word 3, so they are accepted.
                                int k1 = curChar > 0xff ? 3 : (curChar & 0xff) >> 6;
                                long l3 = 1L << (curChar & 0x3f);
                                do
                                        switch(jjstateSet[--l])
                                        {
                                        case 1: // '\001'
                                        case 0: // '\0'
                                                if((jjbitVec0[k1] & l3) != 0L)
                                                {
                                                        if(i1 > 12)
                                                                i1 = 12;
                                                        jjCheckNAdd(0);
                                                }
                                                break;

                                        case 2: // '\002'
                                                if((jjbitVec0[k1] & l3) != 0L)
                                                        jjCheckNAddTwoStates(2, 3);
                                                break;

                                        case 5: // '\005'
                                                if((jjbitVec0[k1] & l3) != 0L)
                                                        jjCheckNAddTwoStates(5, 3);
                                                break;

                                        case 7: // '\007'
                                                if((jjbitVec0[k1] & l3) != 0L)
                                                        jjAddStates(3, 4);
                                                break;
                                        }
                                while(l != k);
                        }
                        // Longest match so far: it stores the best kind of this round together
                        // with the last position matched.
                        if(i1 != 0x7fffffff)
                        {
                                jjmatchedKind = i1;
                                jjmatchedPos = j;
                                i1 = 0x7fffffff;
                        }
                        j++;
                        // Swaps the halves. l becomes the new count, jjnewStateCnt becomes the old
                        // k, and k becomes 10 minus the old k. For example, with k = 0 and one new
                        // state at index 10: l = 11, jjnewStateCnt = 0, k = 10. Equal l and k mean
                        // no states survived, so matching ends.
                        if((l = jjnewStateCnt) != (k = 10 - (jjnewStateCnt = k)))
                                try
                                {
                                        curChar = input.readChar();
                                }
                                catch(IOException ioexception)
                                {
                                        return j;
                                }
                        else
                                return j;
                } while(true);
        }

        /**
         * Holds both 10-entry halves of the state set, current and next.
         */
        private final int jjstateSet[] = new int[20];
        /**
         * Round stamp of each of the 10 automaton states, used by jjCheckNAdd.
         */
        private final int jjrounds[] = new int[10];
        public static final long jjbitVec0[] = {
                0L, 0L, -1L, -1L
        };
        /**
         * Groups of follow-up states referenced by index from jjMoveNfa_0: entries 0 to 2 after
         * '$', entries 3 and 4 for state 7.
         */
        public static final int jjnextStates[] = {
                7, 8, 9, 7, 8
        };
        public char curChar;
        /**
         * Fixed text per kind; a null entry makes fillToken use the matched input instead.
         */
        public static final String tokenImage[] = new String[14];
        public static final String lexStateNames[] = {
                "DEFAULT"
        };
        /**
         * Bit per kind: a set bit makes getNextToken return a matched token of that kind, a clear
         * bit skips it.
         */
        public static final long jjtoToken[] = {
                16353L
        };
        public static final long jjtoSkip[] = {
                30L
        };
        /**
         * Source of characters, and the keeper of token start, image and line/column positions
         * used for tokens and errors.
         */
        private CharStream input;
        public int jjnewStateCnt;
        public int jjround;
        public int jjmatchedPos;
        public int jjmatchedKind;

        /**
         * The round counter and stamps start at 0, so the first round (stamp 1) matches no stamp.
         */
        public TokenManager(CharStream stream)
        {
                input = stream;
        }

        /**
         * Construct and then switch lexical state; SwitchTo throws for any state other than 0.
         */
        public TokenManager(CharStream stream, int i)
        {
                this(stream);
                SwitchTo(i);
        }

        /**
         * Reuses this manager on a new stream, resetting the state count, the lexical state and
         * the round stamps.
         */
        public void ReInit(CharStream stream)
        {
                jjnewStateCnt = 0;
                jjmatchedPos = 0;
                curLexState = defaultLexState;
                input = stream;
                ReInitRounds();
        }

        /**
         * Sets the counter to 0x80000001 and every stamp to 0x80000000, so no state counts as
         * added in the current round.
         */
        private final void ReInitRounds()
        {
                jjround = 0x80000001;
                for(int i = 10; i-- > 0;)
                        jjrounds[i] = 0x80000000;
        }

        public void ReInit(CharStream stream, int i)
        {
                ReInit(stream);
                SwitchTo(i);
        }

        /**
         * Only lexical state 0 exists, so every other value raises TokenMgrError with code 2.
         */
        public void SwitchTo(int i)
        {
                if(i < 1 && i >= 0)
                {
                        curLexState = i;
                        return;
                }
                throw new TokenMgrError("Error: Ignoring invalid lexical state : " + i + ". State unchanged.", 2);
        }

        /**
         * Returns the next returned-kind token: kind 0 at end of input, otherwise the longest
         * match. Matches of skipped kinds restart the loop at the next character.
         */
        public final Token2 getNextToken()
        {
                int k = 0;
                while(true)
                {
                    try
                    {
                        curChar = input.beginToken();
                    }
                    catch(IOException ioexception1)
                    {
                        // End of input at a token start gives kind 0, whose image is "".
                        jjmatchedKind = 0;
                        return fillToken();
                    }
                    try{
                        input.backup(0);
                        // skip tab, line feed, carriage return and space
                        while(curChar <= ' ' && (0x100002600L & 1L << curChar) != 0L)
                            curChar = input.beginToken();
                       
                    }
                    catch(IOException ioexception2)
                    {
                        continue;
                    }
                    // Reset before each attempt so the check below can detect that nothing
                    // matched.
                    jjmatchedKind = 0x7fffffff;
                    jjmatchedPos = 0;
                    k = jjMoveStringLiteralDfa0_0();
                    if(jjmatchedKind == 0x7fffffff)
                        break;
                    // Returns to the stream the characters read beyond the match. For example, 5
                    // read with the match ending at position 2 gives backup(2), so the next token
                    // starts at the fourth character.
                    if(jjmatchedPos + 1 < k)
                        input.backup(k - jjmatchedPos - 1);
                    // kinds not marked as tokens are skipped
                    if((jjtoToken[jjmatchedKind >> 6] & 1L << (jjmatchedKind & 0x3f)) != 0L)
                    {
                        return fillToken();
                    }
                }
                boolean flag1;
                String s1;
                int i;
                int l;
                flag1 = false;
                // Error path: the position reported starts at the end of the text read so far.
                i = input.getEndLine();
                l = input.getEndColumn();
                s1 = null;
                try
                {
                    // Probe one character ahead to learn whether the failure happened at end of
                    // input.
                    input.readChar();
                    input.backup(1);
                }
                catch(IOException ioexception)
                {
                    // At end of input the offending character is counted into the position: after
                    // a line feed or carriage return the line advances and the column resets to 0.
                    flag1 = true;
                    s1 = k > 1 ? input.getImage() : "";
                        if(curChar == 10 || curChar == 13)
                        {
                            i++;
                            l = 0;
                        } else
                        {
                            l++;
                        }
                }
                if(!flag1)
                {
                    input.backup(1);
                    s1 = k > 1 ? input.getImage() : "";
                }
                // Reports the end-of-input flag, the lexical state, the position, the text read
                // and the offending character, with error code 0.
                throw new TokenMgrError(flag1, curLexState, i, l, s1, curChar, 0);
        }

        /**
         * Builds a Token2 for the current jjmatchedKind, so it must be called only after a match
         * or the end-of-input case has set that kind.
         */
        private final Token2 fillToken(){
            Token2 token = Token2.create(jjmatchedKind);
            token.kind = jjmatchedKind;
            String s1 = tokenImage[jjmatchedKind];
            // Kinds with fixed text (0 and 9) get that text; every other kind takes the matched
            // characters from the stream.
            token.text = (s1 != null ? s1 : input.getImage());
            return token;

        }

        static 
        {
                tokenImage[0] = "";
                tokenImage[9] = ";";
        }

        public int curLexState = 0;
        public int defaultLexState = 0;
    
}
