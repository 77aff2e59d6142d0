/*
 * Splits a character stream into tokens by pairing case-insensitive keyword matching with an NFA
 * for the other token shapes, keeping the longest match. startState dispatches on the first
 * character, and each checkSet method narrows a bitset of still-possible keywords by one more
 * character. When a keyword completes, fallbackMatch records it and runNfa tries to extend it;
 * when no candidate survives, advanceState hands over to runNfa instead. The shared fields
 * tokenKind and matchLength carry the best match back to getNextToken, which pushes surplus
 * characters back and returns only kinds selected by skipMask.
 */
package com.prisavik.sqledge.helper;

import java.io.IOException;
import java.io.PrintStream;

public class OracleTokenManager implements PlSqlTokens
{
public PrintStream out = System.out;
public void setOut(PrintStream out) { this.out = out; }
/**
 * startState is the index of the last character read so far (0 to 7) and pattern is the surviving
 * candidate set. The result is always 7 or -1, and -1 gives runNfa no state to run. In the first
 * matching branch a kind-32 match is recorded ending at that index; for example, case 1 sets
 * matchLength 1, a two-character match. Case 0 leaves matchLength at the 0 set by getNextToken.
 * The other branch returns 7 and leaves the earlier tokenKind and matchLength as they were.
 */
private final int nextState(int startState, long pattern)
  {
   switch (startState) {
      case 0:
         if ((pattern & 0x3fffffe0L) != 0L) {
            tokenKind = 32;
            return 7;
         }
         return -1;
      case 1:
         if ((pattern & 0x3be3fbe0L) != 0L) {
            tokenKind = 32;
            matchLength = 1;
            return 7;
         }
         if ((pattern & 0x41c0400L) != 0L)
            return 7;
         return -1;
      case 2:
         if ((pattern & 0x39e3fb60L) != 0L) {
            tokenKind = 32;
            matchLength = 2;
            return 7;
         }
         if ((pattern & 0x2000080L) != 0L)
            return 7;
         return -1;
      case 3:
         if ((pattern & 0x20a20100L) != 0L)
            return 7;
         if ((pattern & 0x1941fa60L) != 0L) {
            tokenKind = 32;
            matchLength = 3;
            return 7;
         }
         return -1;
      case 4:
         if ((pattern & 0x1400040L) != 0L)
            return 7;
         if ((pattern & 0x1801fa20L) != 0L) {
            tokenKind = 32;
            matchLength = 4;
            return 7;
         }
         return -1;
      case 5:
         if ((pattern & 0x1801b820L) != 0L) {
            tokenKind = 32;
            matchLength = 5;
            return 7;
         }
         if ((pattern & 0x4200L) != 0L)
            return 7;
         return -1;
      case 6:
         if ((pattern & 0x10003000L) != 0L) {
            tokenKind = 32;
            matchLength = 6;
            return 7;
         }
         if ((pattern & 0x8018820L) != 0L)
            return 7;
         return -1;
      case 7:
         if ((pattern & 0x10001000L) != 0L) {
            tokenKind = 32;
            matchLength = 7;
            return 7;
         }
         if ((pattern & 0x2000L) != 0L)
            return 7;
         return -1;
      default :
         return -1;
   }
}
/**
 * Used when the keyword chain can go no further. runNfa resumes at startState + 1, the index of
 * the character just read. A -1 state falls to default in every switch, so runNfa adds nothing and
 * returns after one pass.
 */
private final int advanceState(int startState, long pattern)
{
   return runNfa(nextState(startState,pattern),startState + 1);
}
/**
 * Records a match that ends at index defaultBound without reading further, and returns the number
 * of characters consumed.
 */
private final int recordMatch(int defaultBound, int kind)
{
   tokenKind = kind;
   matchLength = defaultBound;
   return defaultBound + 1;
}
/**
 * Records a completed keyword ending at index matchBound, then reads one more character so runNfa,
 * starting from nextState, can try to extend it into a longer token. If the stream ends, the
 * keyword stands and matchBound + 1 characters have been consumed.
 */
private final int fallbackMatch(int matchBound, int kind, int nextState)
{
   tokenKind = kind;
   matchLength = matchBound;
   try { curChar = input.readChar(); }
   catch(IOException eof) { return matchBound+1; }
   return runNfa(nextState,matchBound+1);
}
/**
 * Code 59 (';') is a complete one-character token of kind 30. A letter that can begin a keyword
 * seeds the candidate bitset, and upper and lower case map to the same set. Any other character
 * goes straight to runNfa from state 6 at index 0.
 */
private final int startState()
{
   switch(curChar)
   {
      case 59:
         return recordMatch(0, 30);
      case'a':
         return stateFromSet(0x80000L);
      case'A':
         return stateFromSet(0x80000L);
      case'b':
         return stateFromSet(0x20040L);
      case'B':
         return stateFromSet(0x20040L);
      case'c':
         return stateFromSet(0x200L);
      case'C':
         return stateFromSet(0x200L);
      case'd':
         return stateFromSet(0x20L);
      case'D':
         return stateFromSet(0x20L);
      case'e':
         return stateFromSet(0x10c00080L);
      case'E':
         return stateFromSet(0x10c00080L);
      case'f':
         return stateFromSet(0x2002000L);
      case'F':
         return stateFromSet(0x2002000L);
      case'i':
         return stateFromSet(0x4140000L);
      case'I':
         return stateFromSet(0x4140000L);
      case'l':
         return stateFromSet(0x100L);
      case'L':
         return stateFromSet(0x100L);
      case'o':
         return stateFromSet(0x400L);
      case'O':
         return stateFromSet(0x400L);
      case'p':
         return stateFromSet(0x11000L);
      case'P':
         return stateFromSet(0x11000L);
      case'r':
         return stateFromSet(0x8004800L);
      case'R':
         return stateFromSet(0x8004800L);
      case'T':
         return stateFromSet(0x208000L);
      case't':
         return stateFromSet(0x208000L);
      case'W':
         return stateFromSet(0x21000000L);
      case'w':
         return stateFromSet(0x21000000L);
   }
   return runNfa(6,0);
}
/**
 * Reads the character at index 1 and either completes a two-character keyword or narrows the
 * candidates for checkSetB.
 */
private final int stateFromSet(long active0)
{
   try { curChar = input.readChar(); }
   catch(IOException eof)
   {
      // nextState is called here only to record a possible kind-32 match; the value 1 reports one
      // character consumed.
      nextState(0, active0);
      return 1;
   }
   switch(curChar)
   {
      case 'a':
         return checkSetB(active0, 0x10000L);
      case 'A':
         return checkSetB(active0, 0x10000L);
      case 'e':
         return checkSetB(active0, 0x8004860L);
      case 'E':
         return checkSetB(active0, 0x8004860L);
      case 'f':
         // 'f' ends a two-character keyword of kind 20 only if that candidate bit survived the
         // first character.
         if ((active0 & 0x100000L) != 0L)
            return fallbackMatch(1, 20, 7);
         break;
      case 'F':
         if ((active0 & 0x100000L) != 0L)
            return fallbackMatch(1, 20, 7);
         break;
      case 'h':
         return checkSetB(active0, 0x21200000L);
      case 'H':
         return checkSetB(active0, 0x21200000L);
      case 'l':
         return checkSetB(active0, 0xc00000L);
      case 'L':
         return checkSetB(active0, 0xc00000L);
      case 'n':
         // A finished two-character keyword (kind 26) is checked before narrowing to longer
         // candidates.
         if ((active0 & 0x4000000L) != 0L)
            return fallbackMatch(1, 26, 7);
         return checkSetB(active0, 0x80L);
      case 'N':
         if ((active0 & 0x4000000L) != 0L)
            return fallbackMatch(1, 26, 7);
         return checkSetB(active0, 0x80L);
      case 'o':
         return checkSetB(active0, 0x2020100L);
      case 'O':
         return checkSetB(active0, 0x2020100L);
      case 'r':
         if ((active0 & 0x400L) != 0L)
            return fallbackMatch(1, 10, 7);
         return checkSetB(active0, 0x9200L);
      case 'R':
         if ((active0 & 0x400L) != 0L)
            return fallbackMatch(1, 10, 7);
         return checkSetB(active0, 0x9200L);
      case 's':
         if ((active0 & 0x40000L) != 0L)
            return fallbackMatch(1, 18, 7);
         if ((active0 & 0x80000L) != 0L)
            return fallbackMatch(1, 19, 7);
         break;
      case 'S':
         if ((active0 & 0x40000L) != 0L)
            return fallbackMatch(1, 18, 7);
         if ((active0 & 0x80000L) != 0L)
            return fallbackMatch(1, 19, 7);
         break;
      case 'u':
         return checkSetB(active0, 0x2000L);
      case 'U':
         return checkSetB(active0, 0x2000L);
      case 'x':
         return checkSetB(active0, 0x10000000L);
      case 'X':
         return checkSetB(active0, 0x10000000L);
   }
   // Characters without a case, and cases whose candidate bit is absent, resume in runNfa at index
   // 1.
   return advanceState(0, active0);
}
/**
 * Keeps only the candidates allowed by the character at index 1. If none remain, advanceState(0,
 * active0) falls back with the unnarrowed set. Otherwise it reads index 2; at end of stream it
 * records a possible kind-32 match and returns 2.
 */
private final int checkSetB(long active0, long active1)
{
   long matched;
   if ((matched = active1 & active0) == 0L)
      return advanceState(0, active0);
   try { curChar = input.readChar(); }
   catch(IOException eof)
   {
      nextState(1, matched);
      return 2;
   }
   switch(curChar)
   {
      case 'c':
         return checkSetF(matched, 0x10010020L);
      case 'C':
         return checkSetF(matched, 0x10010020L);
      case 'd':
         // For example, 'd' completes kind 7 over three characters when bit 0x80 is still set.
         if ((matched & 0x80L) != 0L)
            return fallbackMatch(2, 7, 7);
         return checkSetF(matched, 0x20000L);
      case 'D':
         if ((matched & 0x80L) != 0L)
            return fallbackMatch(2, 7, 7);
         return checkSetF(matched, 0x20000L);
      case 'e':
         return checkSetF(matched, 0x20200200L);
      case 'E':
         return checkSetF(matched, 0x20200200L);
      case 'g':
         return checkSetF(matched, 0x40L);
      case 'G':
         return checkSetF(matched, 0x40L);
      case 'i':
         return checkSetF(matched, 0x1008000L);
      case 'I':
         return checkSetF(matched, 0x1008000L);
      case 'n':
         return checkSetF(matched, 0x2000L);
      case 'N':
         return checkSetF(matched, 0x2000L);
      case 'o':
         return checkSetF(matched, 0x1100L);
      case 'O':
         return checkSetF(matched, 0x1100L);
      case 'p':
         return checkSetF(matched, 0x800L);
      case 'P':
         return checkSetF(matched, 0x800L);
      case 'r':
         if ((matched & 0x2000000L) != 0L)
            return fallbackMatch(2, 25, 7);
         break;
      case 'R':
         if ((matched & 0x2000000L) != 0L)
            return fallbackMatch(2, 25, 7);
         break;
      case 's':
         return checkSetF(matched, 0xc00000L);
      case 'S':
         return checkSetF(matched, 0xc00000L);
      case 't':
         return checkSetF(matched, 0x4000L);
      case 'T':
         return checkSetF(matched, 0x4000L);
      case 'v':
         return checkSetF(matched, 0x8000000L);
      case 'V':
         return checkSetF(matched, 0x8000000L);
   }
   return advanceState(1, matched);
}
/**
 * Narrows by the character at index 2 and reads index 3, returning 3 at end of stream. If no
 * candidate survives, advanceState(1, active0) resumes the scan at index 2.
 */
private final int checkSetF(long active0, long active1)
{
   long matched;
   if ((matched = active1 & active0) == 0L)
      return advanceState(1, active0);
   try { curChar = input.readChar(); }
   catch(IOException eof)
   {
      nextState(2, matched);
      return 3;
   }
   switch(curChar)
   {
      case 'a':
         return checkSetD(matched, 0x200L);
      case 'A':
         return checkSetD(matched, 0x200L);
      case 'c':
         return checkSetD(matched, 0x3000L);
      case 'C':
         return checkSetD(matched, 0x3000L);
      case 'e':
         if ((matched & 0x800000L) != 0L)
            return fallbackMatch(3, 23, 7);
         return checkSetD(matched, 0x18000000L);
      case 'E':
         if ((matched & 0x800000L) != 0L)
            return fallbackMatch(3, 23, 7);
         return checkSetD(matched, 0x18000000L);
      case 'g':
         return checkSetD(matched, 0x8000L);
      case 'G':
         return checkSetD(matched, 0x8000L);
      case 'i':
         return checkSetD(matched, 0x400040L);
      case 'I':
         return checkSetD(matched, 0x400040L);
      case 'k':
         return checkSetD(matched, 0x10000L);
      case 'K':
         return checkSetD(matched, 0x10000L);
      case 'l':
         return checkSetD(matched, 0x1000820L);
      case 'L':
         return checkSetD(matched, 0x1000820L);
      case 'n':
         if ((matched & 0x200000L) != 0L)
            return fallbackMatch(3, 21, 7);
         if ((matched & 0x20000000L) != 0L)
            return fallbackMatch(3, 29, 7);
         break;
      case 'N':
         if ((matched & 0x200000L) != 0L)
            return fallbackMatch(3, 21, 7);
         if ((matched & 0x20000000L) != 0L)
            return fallbackMatch(3, 29, 7);
         break;
      case 'p':
         if ((matched & 0x100L) != 0L)
            return fallbackMatch(3, 8, 7);
         break;
      case 'P':
         if ((matched & 0x100L) != 0L)
            return fallbackMatch(3, 8, 7);
         break;
      case 'u':
         return checkSetD(matched, 0x4000L);
      case 'U':
         return checkSetD(matched, 0x4000L);
      case 'y':
         if ((matched & 0x20000L) != 0L)
            return fallbackMatch(3, 17, 7);
         break;
      case 'Y':
         if ((matched & 0x20000L) != 0L)
            return fallbackMatch(3, 17, 7);
         break;
   }
   return advanceState(2, matched);
}
/**
 * Narrows by index 3 and reads index 4, returning 4 at end of stream. Keywords of kinds 24, 22 and
 * 6 end at index 4.
 */
private final int checkSetD(long active0, long active1)
{
   long matched;
   if ((matched = active1 & active0) == 0L)
      return advanceState(2, active0);
   try { curChar = input.readChar(); }
   catch(IOException eof)
   {
      nextState(3, matched);
      return 4;
   }
   switch(curChar)
   {
      case 'a':
         return checkSetA(matched, 0x10820L);
      case 'A':
         return checkSetA(matched, 0x10820L);
      case 'e':
         if ((matched & 0x1000000L) != 0L)
            return fallbackMatch(4, 24, 7);
         return checkSetA(matched, 0x1000L);
      case 'E':
         if ((matched & 0x1000000L) != 0L)
            return fallbackMatch(4, 24, 7);
         return checkSetA(matched, 0x1000L);
      case 'f':
         if ((matched & 0x400000L) != 0L)
            return fallbackMatch(4, 22, 7);
         break;
      case 'F':
         if ((matched & 0x400000L) != 0L)
            return fallbackMatch(4, 22, 7);
         break;
      case 'g':
         return checkSetA(matched, 0x8000L);
      case 'G':
         return checkSetA(matched, 0x8000L);
      case 'n':
         if ((matched & 0x40L) != 0L)
            return fallbackMatch(4, 6, 7);
         break;
      case 'N':
         if ((matched & 0x40L) != 0L)
            return fallbackMatch(4, 6, 7);
         break;
      case 'p':
         return checkSetA(matched, 0x10000000L);
      case 'P':
         return checkSetA(matched, 0x10000000L);
      case 'r':
         return checkSetA(matched, 0x8004000L);
      case 'R':
         return checkSetA(matched, 0x8004000L);
      case 't':
         return checkSetA(matched, 0x2200L);
      case 'T':
         return checkSetA(matched, 0x2200L);
   }
   return advanceState(3, matched);
}
/**
 * Narrows by index 4 and reads index 5, returning 5 at end of stream. Kinds 9 and 14 end at index
 * 5.
 */
private final int checkSetA(long active0, long active1)
{
   long matched;
   if ((matched = active1 & active0) == 0L)
      return advanceState(3, active0);
   try { curChar = input.readChar(); }
   catch(IOException eof)
   {
      nextState(4, matched);
      return 5;
   }
   switch(curChar)
   {
      case 'c':
         return checkSetE(matched, 0x800L);
      case 'C':
         return checkSetE(matched, 0x800L);
      case 'd':
         return checkSetE(matched, 0x1000L);
      case 'D':
         return checkSetE(matched, 0x1000L);
      case 'e':
         if ((matched & 0x200L) != 0L)
            return fallbackMatch(5, 9, 7);
         return checkSetE(matched, 0x8000L);
      case 'E':
         if ((matched & 0x200L) != 0L)
            return fallbackMatch(5, 9, 7);
         return checkSetE(matched, 0x8000L);
      case 'g':
         return checkSetE(matched, 0x10000L);
      case 'G':
         return checkSetE(matched, 0x10000L);
      case 'i':
         return checkSetE(matched, 0x2000L);
      case 'I':
         return checkSetE(matched, 0x2000L);
      case 'n':
         if ((matched & 0x4000L) != 0L)
            return fallbackMatch(5, 14, 7);
         break;
      case 'N':
         if ((matched & 0x4000L) != 0L)
            return fallbackMatch(5, 14, 7);
         break;
      case 'r':
         return checkSetE(matched, 0x20L);
      case 'R':
         return checkSetE(matched, 0x20L);
      case 's':
         return checkSetE(matched, 0x8000000L);
      case 'S':
         return checkSetE(matched, 0x8000000L);
      case 't':
         return checkSetE(matched, 0x10000000L);
      case 'T':
         return checkSetE(matched, 0x10000000L);
   }
   return advanceState(4, matched);
}
/**
 * Narrows by index 5 and reads index 6, returning 6 at end of stream.
 */
private final int checkSetE(long active0, long active1)
{
   long matched;
   if ((matched = active1 & active0) == 0L)
      return advanceState(4, active0);
   try { curChar = input.readChar(); }
   catch(IOException eof)
   {
      nextState(5, matched);
      return 6;
   }
   switch(curChar)
   {
      case 'e':
         // 'e' at index 6 completes a seven-character keyword; the first candidate bit found among
         // kinds 5, 11, 16 and 27, tested in that order, wins.
         if ((matched & 0x20L) != 0L)
            return fallbackMatch(6, 5, 7);
         if ((matched & 0x800L) != 0L)
            return fallbackMatch(6, 11, 7);
         if ((matched & 0x10000L) != 0L)
            return fallbackMatch(6, 16, 7);
         if ((matched & 0x8000000L) != 0L)
            return fallbackMatch(6, 27, 7);
         break;
      case 'E':
         if ((matched & 0x20L) != 0L)
            return fallbackMatch(6, 5, 7);
         if ((matched & 0x800L) != 0L)
            return fallbackMatch(6, 11, 7);
         if ((matched & 0x10000L) != 0L)
            return fallbackMatch(6, 16, 7);
         if ((matched & 0x8000000L) != 0L)
            return fallbackMatch(6, 27, 7);
         break;
      case 'i':
         return checkSetC(matched, 0x10000000L);
      case 'I':
         return checkSetC(matched, 0x10000000L);
      case 'o':
         return checkSetC(matched, 0x2000L);
      case 'O':
         return checkSetC(matched, 0x2000L);
      case 'r':
         if ((matched & 0x8000L) != 0L)
            return fallbackMatch(6, 15, 7);
         break;
      case 'R':
         if ((matched & 0x8000L) != 0L)
            return fallbackMatch(6, 15, 7);
         break;
      case 'u':
         return checkSetC(matched, 0x1000L);
      case 'U':
         return checkSetC(matched, 0x1000L);
   }
   return advanceState(5, matched);
}
/**
 * Narrows by index 6 and reads index 7, returning 7 at end of stream; kind 13 ends at index 7.
 */
private final int checkSetC(long active0, long active1)
{
   long matched;
   if ((matched = active1 & active0) == 0L)
      return advanceState(5, active0);
   try { curChar = input.readChar(); }
   catch(IOException eof)
   {
      nextState(6, matched);
      return 7;
   }
   switch(curChar)
   {
      case 'n':
         if ((matched & 0x2000L) != 0L)
            return fallbackMatch(7, 13, 7);
         break;
      case 'N':
         if ((matched & 0x2000L) != 0L)
            return fallbackMatch(7, 13, 7);
         break;
      case 'o':
         return checkSetG(matched, 0x10000000L);
      case 'O':
         return checkSetG(matched, 0x10000000L);
      case 'r':
         return checkSetG(matched, 0x1000L);
      case 'R':
         return checkSetG(matched, 0x1000L);
   }
   return advanceState(6, matched);
}
/**
 * Last step of the chain: it narrows by index 7 and reads index 8. Kinds 12 and 28 are
 * nine-character keywords ending at index 8. Anything else resumes in runNfa from index 8.
 */
private final int checkSetG(long active0, long active1)
{
   long matched;
   if ((matched = active1 & active0) == 0L)
      return advanceState(6, active0);
   try { curChar = input.readChar(); }
   catch(IOException eof)
   {
      nextState(7, matched);
      return 8;
   }
   switch(curChar)
   {
      case 'e':
         if ((matched & 0x1000L) != 0L)
            return fallbackMatch(8, 12, 7);
         break;
      case 'E':
         if ((matched & 0x1000L) != 0L)
            return fallbackMatch(8, 12, 7);
         break;
      case 'n':
         if ((matched & 0x10000000L) != 0L)
            return fallbackMatch(8, 28, 7);
         break;
      case 'N':
         if ((matched & 0x10000000L) != 0L)
            return fallbackMatch(8, 28, 7);
         break;
   }
   return advanceState(7, matched);
}
/**
 * stateMarks holds the generation in which each state was last pushed, so a match with
 * stateGeneration means the state is already queued for this step. This removes duplicates without
 * clearing the array between steps.
 */
private final void addState(int state)
{
   if (stateMarks[state] == stateGeneration)
      return;
   stateStack[stackSize++] = state;
   stateMarks[state] = stateGeneration;
}
/**
 * Pushes stateSequence entries lowIndex through highIndex inclusive, without reading or setting
 * stateMarks. For example, (0, 2) pushes 2, 3 and 5.
 */
private final void addStateRange(int lowIndex, int highIndex)
{
    int[] table = stateSequence;
    int index = lowIndex;
    do
        stateStack[stackSize++] = table[index];
    while (index++ != highIndex);
}
private final void addStatePair(int state1, int state2)
{
    addState(state1);
    addState(state2);
}
/**
 * Same inclusive range as addStateRange, but each entry goes through addState; (0, 2) adds states
 * 2, 3 and 5 unless already marked.
 */
private final void addStateSequence(int from, int to)
{
    int af = from;
    do
        addState(stateSequence[af]);
    while (af++ != to);
}
/**
 * Adds two consecutive stateSequence entries through addState.
 */
private final void addStatePairAt(int i)
{
    addState(stateSequence[i]);
    addState(stateSequence[i + 1]);
}
/**
 * Runs the NFA from startState with the character at index curPos already in curChar, reading one
 * character per step, and returns the number of characters consumed. stateStack is split into two
 * 13-slot halves: the current step pops from one half while the next step's states are pushed into
 * the other. The lowest kind reached at each index is stored with that index, so a later, longer
 * match overwrites an earlier one.
 */
private final int runNfa(int startState, int curPos)
{
    int startsAt = 0;
    // The start state sits at index 0 of the lower half, and pushes for the next step begin at 13.
    stackSize = 13;
    int state = 1;
    stateStack[0] = startState;
    int kindToCheck = Integer.MAX_VALUE;
    do {
        // A new generation per step invalidates every mark from the previous step. resetStates
        // rewinds the counter and the marks before it can reach Integer.MAX_VALUE.
        if (++stateGeneration == Integer.MAX_VALUE)
            resetStates();
        // Below '@' the bit index is the character code itself, so each mask is a 64-bit set of
        // those characters.
        if (curChar < '@') {
            long databit = 1L << curChar;
            do {
	            switch (stateStack[--state]) {
	                case 0:
	                    if (curChar == '<') {
	                        addStatePair(1, 2);
	                    }
	                    break;
	                case 1:
	                    if ((0x100000200L & databit) != 0L) {
	                        addStatePair(1, 2);
	                    }
	                    break;
	                case 2:
	                    if ((0xf7ffff7effffd9ffL & databit) != 0L) {
	                        addStateSequence(0, 2);
	                    }
	                    break;
	                case 3:
	                    if ((0x100000200L & databit) != 0L) {
	                        addStatePair(3, 5);
	                    }
	                    break;
	                case 4:
	                    // State 4 yields kind 31; comparing before assigning keeps the lowest kind
	                    // reached in this step.
	                    if (curChar == '>' && kindToCheck > 31) {
	                        kindToCheck = 31;
	                    }
	                    break;
	                case 5:
	                    if (curChar == '>') {
	                        stateStack[stackSize++] = 4;
	                    }
	                    break;
	                case 6:
	        	        // State 6, the start used for characters that begin no keyword, can begin
	        	        // a kind-32 run through state 7, or, when the mask rejects the character
	        	        // and it is a quote, a quoted run through states 9 and 10. A '<' also
	        	        // pushes state 0.
	        	        if ((0xf7ffff7effffd9ffL & databit) != 0L) {
	                        if (kindToCheck > 32)
	                            kindToCheck = 32;
	                        addState(7);
	                    } else if (curChar == '\'')
	                        addStatePair(9, 10);
	                    if (curChar == '<') {
	                        stateStack[stackSize++] = 0;
	                    }
	                    break;
	                case 7:
	                    if ((0xf7ffff7effffd9ffL & databit) != 0L) {
	                        if (kindToCheck > 32)
		                        kindToCheck = 32;
	                        addState(7);
	                    }
	                    break;
	                case 8:
	                    if (curChar == '\'') {
	                        addStatePair(9, 10);
	                    }
	                    break;
	                case 9:
	                    // ~0x8000000000L has every bit set except bit 39, the code of the single
	                    // quote, so state 9 continues on any other character below '@'.
	                    if ((~0x8000000000L & databit) != 0L) {
	                        addStatePair(9, 10);
	                    }
	                    break;
	                case 10:
	                    // A quote in state 10 ends a kind-33 match at this index. State 11 is
	                    // pushed directly without marking, so a second quote right after it
	                    // resumes the quoted run through states 12 and 10.
	                    if (curChar == '\'') {
	                        if (kindToCheck > 33)
	                            kindToCheck = 33;
	                        stateStack[stackSize++] = 11;
	                    }
	                    break;
	                case 11:
	                    if (curChar == '\'') {
	                        addStatePair(12, 10);
	                    }
	                    break;
	                case 12:
	                    if ((~0x8000000000L & databit) != 0L) {
	                        addStatePair(12, 10);
	                    }
	                    break;
	                default : break;
	             }
            } while (state != startsAt);
        } else if (curChar < 128) {
            // From '@' to 127, each listed state advances on any character without a mask test.
            long databit = 1L << (curChar & 077);
            do {
                switch (stateStack[--state]) {
	                case 2:
	                    addStateRange(0, 2);
	                    break;
	    	        case 6:
	        	    case 7:
	                    if (kindToCheck > 32)
	                        kindToCheck = 32;
	                    addState(7);
	                    break;
	               case 9:
	                    addStatePair(9, 10);
	                    break;
	                case 12:
	                    addStatePair(12, 10);
	                    break;
	               default : break;
                }
            } while (state != startsAt);
        } else {
            // Up to U+00FF the low byte of the character selects one of the four words in
            // wordMask. With {0, 0, -1, -1}, low bytes 128 to 255 are accepted. For example,
            // U+00E9 gives 0xE9 >> 6 = 3, so -1 applies and it is accepted. Above U+00FF the last
            // word applies, so U+0141 is accepted too.
            int notByte = curChar > 0xff ? 3 : (curChar & 0xff) >> 6;
            // The low six bits of the code pick the bit within the wordMask word chosen above.
            long databit = 1L << (curChar & 077);
            do {
               switch (stateStack[--state]) {
	               case 2:
	                    if ((wordMask[notByte] & databit) != 0L) {
	                        addStateRange(0, 2);
	                    }
	                    break;
	    	        case 6:
	        	    case 7:
	                    if ((wordMask[notByte] & databit) != 0L) {
	                        if (kindToCheck > 32)
	                            kindToCheck = 32;
	                        addState(7);
	                    }
	                    break;
	                case 9:
	                    if ((wordMask[notByte] & databit) != 0L) {
	                        addStatePair(9, 10);
	                    }
	                    break;
	                case 12:
	                    if ((wordMask[notByte] & databit) != 0L) {
	                        addStatePair(12, 10);
	                    }
	                    break;
	                default : break;
	               }
            } while (state != startsAt);
        }
        // matchLength is the index of the match's last character, so the token length is
        // matchLength + 1.
        if (kindToCheck != Integer.MAX_VALUE) {
            tokenKind = kindToCheck;
            matchLength = curPos;
            kindToCheck = Integer.MAX_VALUE;
        }
        // curPos becomes the count of characters consumed, which is the value returned on either
        // exit. If the first step pushed two states, stackSize is 15, so the next step pops
        // indexes 14 and 13 and pushes from 0. If it pushed none, state and startsAt both become
        // 13 and the scan stops.
        ++curPos;
        // swap the current and the next half of the state stack; stop when no new states were added
        if ((state = stackSize) == (startsAt = 13 - (stackSize = startsAt)))
            return curPos;
        // End of stream ends the scan and keeps whatever match was already recorded.
        try { curChar = input.readChar(); }
        catch(IOException e) { return curPos; }
    } while(true);
}

/**
 * stateMarks has one slot per NFA state; stateStack holds the two 13-slot halves.
 */
private final int[] stateMarks = new int[13];
private final int[] stateStack = new int[26];
public char curChar;
private CharStream input;
public OracleTokenManager(CharStream stream)
{
   input = stream;
}
public OracleTokenManager(CharStream stream, int lexState)
   { this(stream); setLexState(lexState); }
/**
 * Resets the stack, the match, the lexical state and the marks so the manager can be reused on a
 * new stream.
 */
public void setInput(CharStream stream)
{
    this.stackSize = 0;
    this.matchLength = 0;
    this.lexState = defaultLexState;
    input = stream;
    resetStates();
}
private final void resetStates()
{
    stateGeneration = -2147483647;
    int i = 13;
    while (i-- > 0)
        stateMarks[i] = -2147483648;
}
public void setInputAndState(CharStream source, int initial) { setInput(source); setLexState(initial); }
public int lexState = 0;
public int defaultLexState = 0;
/**
 * Only 0 is accepted, matching the single DEFAULT entry in lexStateNames. Any other value throws
 * TokenMgrError and leaves lexState unchanged.
 */
public void setLexState(int newState) { if (newState >= 1 || newState < 0)  throw new TokenMgrError(new StringBuffer().append("Error: Ignoring invalid lexical state : ").append(newState).append(". State unchanged.").toString(), 2); else lexState = newState; }
/**
 * Kinds with an entry in tokenImages use it as their text; the others take the matched text from
 * input.getImage.
 */
private final Token2 makeToken()
{
   Token2 token;
   token = Token2.create(tokenKind);
   token.kind = tokenKind;
   String im = tokenImages[tokenKind];
   token.text = (im != null ? im : input.getImage());
   return token;
}
/**
 * tokenKind is Integer.MAX_VALUE while no match exists, and matchLength is the index of the best
 * match's last character.
 */
public int stackSize, stateGeneration, matchLength, tokenKind;
/**
 * Indexed by token kind; index 30 holds the semicolon image, and null entries take their text from
 * the stream.
 */
public static final String[] tokenImages = new String[] {
   "",
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   null,
   ";",
   null,
   null,
   null,
};
/**
 * Loops until a match whose kind is selected by skipMask, dropping other kinds. End of stream
 * before a token starts yields a kind-0 token.
 */
public Token2 getNextToken()
{
    Token2 curToken = null;
    eos: do {
        try { curChar = input.beginToken(); }
        catch(IOException e)
        {
            tokenKind = 0;
            curToken = makeToken();
            return curToken;
        }
        // Leading characters selected by the mask are dropped. End of stream here restarts the
        // outer loop, where the next beginToken call decides the result.
        try { input.backup(0); while (curChar <= 32 && (0x100002600L & (1L << curChar)) != 0L) curChar = input.beginToken(); }
        catch (IOException e) { continue eos; }
        // With matchLength 0, a kind set later without a length, as nextState(0, ...) does, means
        // a one-character match.
        tokenKind = Integer.MAX_VALUE;
        matchLength = 0;
        int beyondLast = startState();
        // No recorded kind means nothing matched, so a TokenMgrError is built with the position
        // after the last character read. The consumed text is attached only when more than one
        // character was read.
        if (tokenKind == Integer.MAX_VALUE)
        {
            int error_line = input.getEndLine();
            int error_column = input.getEndColumn();
            boolean eofSeen = false;
            String error_after = null;
            // The read probes for end of stream. When it succeeds it is undone here, and one more
            // backup(1) follows before the image is taken.
            try { input.readChar(); input.backup(1); }
            catch (IOException e1) {
                eofSeen = true;
                error_after = beyondLast <= 1 ? "" : input.getImage();
                // At end of stream, a final newline or carriage return moves the error position to
                // column 0 of the next line; any other character moves it one column right.
                if (curChar == '\n' || curChar == '\r')
                {
                    error_line++;
                    error_column = 0;
                }
                else
                    error_column++;
            }
            if (!eofSeen) { input.backup(1); error_after = beyondLast <= 1 ? "" : input.getImage(); }
            throw new TokenMgrError(eofSeen, lexState, error_line, error_column, error_after, curChar, 0);
        }
        // beyondLast counts the characters consumed, so the surplus is pushed back. For example, a
        // keyword ending at index 1 (length 2) found after reading 3 characters backs up 1.
        int actual = matchLength + 1;
        if (actual < beyondLast)
            input.backup(beyondLast - actual);
        // tokenKind >> 6 picks the 64-bit word and tokenKind & 077 the bit within it; with a
        // single word, kinds 0 to 63 all use word 0.
        if ((skipMask[tokenKind >> 6] & (1L << (tokenKind & 077))) != 0L)
        {
            curToken = makeToken();
            return curToken;
        }
    } while(true);
}

/**
 * wordMask is indexed by character range in runNfa, and skipMask by token kind in getNextToken.
 */
public static final long[] wordMask, skipMask, moreMask;

static
{
    wordMask = new long[] {0L, 0L, -1L, -1L };
    int[] stateSet0 = new int[] {
        2, 3, 5
    };
    // stateSequence {2, 3, 5} is the table that addStateRange, addStateSequence and addStatePairAt
    // index into.
    stateSequence = stateSet0;
    skipMask = new long[] {
        17179869153L,
    };
    moreMask = new long[] {
        30L,
    };
}
public static final int[] stateSequence;
public static final String[] lexStateNames = new String[] { "DEFAULT" };
}
