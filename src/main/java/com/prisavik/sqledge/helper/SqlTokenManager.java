/*
 * Splits a CharStream into Token2 objects. getNextToken skips a fixed set of characters below 64,
 * then tries a two-character literal path and an NFA over six states, keeping the longest match,
 * with lower kind numbers winning ties at one position. A kind whose bit is set in jjtoToken is
 * returned and any other is skipped; end of input yields kind 0, and no match throws
 * TokenMgrError. Scan state lives in shared fields (curChar, jjmatchedKind, jjmatchedPos, state
 * set and round stamps), so the methods depend on the order getNextToken drives them.
 */
package com.prisavik.sqledge.helper;

 /** Token Manager. */
public class SqlTokenManager implements ParseListener{
	 public    java.io.PrintStream debugStream = System.out;
	 public  void setDebugStream(java.io.PrintStream ds) { debugStream = ds; }
/**
 * When the literal path breaks off at position 0 with the kind-5 bit active, the one character
 * read counts as a kind-6 match and the NFA resumes in state 0; -1 means no state to resume.
 */
private final int jjStopStringLiteralDfa_0(int pos, long active0)
{
   switch (pos)
   {
      case 0:
         if ((active0 & 0x20L) != 0L)
         {
            jjmatchedKind = 6;
            return 0;
         }
         return -1;
      default :
         return -1;
   }
}
private final int jjStartNfa_0(int pos, long active0)
{
   return jjMoveNfa_0(jjStopStringLiteralDfa_0(pos, active0), pos + 1);
}
private final int jjStopAtPos(int pos, int kind)
{
   jjmatchedKind = kind;
   jjmatchedPos = pos;
   return pos + 1;
}
/**
 * Records a literal match ending at pos, then reads on so the NFA can extend it from state; if the
 * stream ends, the literal match stands.
 */
private final int jjStartNfaWithStates_0(int pos, int kind, int state)
{
   jjmatchedKind = kind;
   jjmatchedPos = pos;
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) { return pos + 1; }
   return jjMoveNfa_0(state, pos + 1);
}
/**
 * Either of the two listed codes enters the literal path with only the kind-5 bit active; any
 * other character starts the NFA in state 1 at position 0.
 */
private final int jjMoveStringLiteralDfa0_0()
{
   switch(curChar)
   {
      case 71:
      case 103:
         return jjMoveStringLiteralDfa1_0(0x20L);
      default :
         return jjMoveNfa_0(1, 0);
   }
}
private final int jjMoveStringLiteralDfa1_0(long active0)
{
   try { curChar = input_stream.readChar(); }
   catch(java.io.IOException e) {
      jjStopStringLiteralDfa_0(0, active0);
      return 1;
   }
   // A matching second character completes kind 5 at position 1 and continues in NFA state 0, so a
   // longer run can still end as kind 6; any other character falls back through jjStartNfa_0.
   switch(curChar)
   {
      case 79:
      case 111:
         if ((active0 & 0x20L) != 0L)
            return jjStartNfaWithStates_0(1, 5, 0);
         break;
      default :
         break;
   }
   return jjStartNfa_0(0, active0);
}
/**
 * The jjrounds stamp stops a state being queued twice in one round, so each state is visited at
 * most once per character.
 */
private final void jjCheckNAdd(int state)
{
   if (jjrounds[state] != jjround)
   {
      jjstateSet[jjnewStateCnt++] = state;
      jjrounds[state] = jjround;
   }
}
private final void jjAddStates(int start, int end)
{
   do {
      jjstateSet[jjnewStateCnt++] = jjnextStates[start];
   } while (start++ != end);
}
private final void jjCheckNAddTwoStates(int state1, int state2)
{
   jjCheckNAdd(state1);
   jjCheckNAdd(state2);
}
private final void jjCheckNAddStates(int start, int end)
{
   do {
      jjCheckNAdd(jjnextStates[start]);
   } while (start++ != end);
}
private final void jjCheckNAddStates(int start)
{
   jjCheckNAdd(jjnextStates[start]);
   jjCheckNAdd(jjnextStates[start + 1]);
}
public static final long[] jjbitVec2 = {
   0x0L, 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL
};
/**
 * Advances every live state one character at a time, recording the last position where any state
 * accepted, and returns how many characters were read. jjstateSet holds two halves of six, read
 * from one half and written to the other.
 */
private final int jjMoveNfa_0(int startState, int curPos)
{
   int startsAt = 0;
   jjnewStateCnt = 6;
   int i = 1;
   jjstateSet[0] = startState;
   int kind = 0x7fffffff;
   for (;;)
   {
      // At the int maximum all stamps are reset, so old stamps cannot match new rounds.
      if (++jjround == 0x7fffffff)
         ReInitRounds();
      if (curChar < 64)
      {
         long l = 1L << curChar;
         MatchLoop: do
         {
            switch(jjstateSet[--i])
            {
               case 1:
                  if ((~0x8100002600L & l) != 0L)
                  {
                     if (kind > 6)
                        kind = 6;
                     jjCheckNAdd(0);
                  }
                  else if (curChar == 39)
                     jjCheckNAddTwoStates(2, 3);
                  break;
               case 0:
                  if ((~0x8100002600L & l) != 0L)
                  {
                     if (kind > 6)
                        kind = 6;
                     jjCheckNAdd(0);
                  }
                  break;
               case 2:
                  if ((~0x8000000000L & l) != 0L)
                     jjCheckNAddTwoStates(2, 3);
                  break;
               case 3:
                  // State 3 accepts kind 7 only on code 39 and queues state 4; from there another
                  // 39 re-enters the run through state 5, so a doubled 39 stays inside one kind-7
                  // match.
                  if (curChar != 39)
                     break;
                  if (kind > 7)
                     kind = 7;
                  jjstateSet[jjnewStateCnt++] = 4;
                  break;
               case 4:
                  if (curChar == 39)
                     jjCheckNAddTwoStates(5, 3);
                  break;
               case 5:
                  if ((~0x8000000000L & l) != 0L)
                     jjCheckNAddTwoStates(5, 3);
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else if (curChar < 128)
      {
         long l = 1L << (curChar & 077);
         MatchLoop: do
         {
            switch(jjstateSet[--i])
            {
               case 1:
               case 0:
                  if (kind > 6)
                     kind = 6;
                  jjCheckNAdd(0);
                  break;
               case 2:
                  jjCheckNAddTwoStates(2, 3);
                  break;
               case 5:
                  jjCheckNAddTwoStates(5, 3);
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else
      {
         // Above 127 only the low byte is used. Its top two bits pick a word of jjbitVec2 and its
         // low 6 bits the bit, so 0xE9 gives word 3, bit 41. Above 255 word 3 applies.
         int i2 = curChar > 0xff ? 3 : (curChar & 0xff) >> 6;
         long l2 = 1L << (curChar & 077);
         MatchLoop: do
         {
            switch(jjstateSet[--i])
            {
               case 1:
               case 0:
                  if ((jjbitVec2[i2] & l2) == 0L)
                     break;
                  if (kind > 6)
                     kind = 6;
                  jjCheckNAdd(0);
                  break;
               case 2:
                  if ((jjbitVec2[i2] & l2) != 0L)
                     jjCheckNAddTwoStates(2, 3);
                  break;
               case 5:
                  if ((jjbitVec2[i2] & l2) != 0L)
                     jjCheckNAddTwoStates(5, 3);
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      // The match is recorded only after every state has seen this character, so the lowest kind
      // seen here is the one kept.
      if (kind != 0x7fffffff)
      {
         jjmatchedKind = kind;
         jjmatchedPos = curPos;
         kind = 0x7fffffff;
      }
      ++curPos;
      // With startsAt 0 and three new states, i becomes 9, jjnewStateCnt 0 and startsAt 6, so the
      // next round reads indices 8 down to 6 and writes from 0; if nothing was added, i equals
      // startsAt and scanning stops.
      if ((i = jjnewStateCnt) == (startsAt = 6 - (jjnewStateCnt = startsAt)))
         return curPos;
      try { curChar = input_stream.readChar(); }
      catch(java.io.IOException e) { return curPos; }
   }
}
public static final int[] jjnextStates = new int[0];
public static final String[] jjstrLiteralImages = {
"", null, null, null, null, null, null, 
null, };
public static final String[] lexStateNames = {
   "DEFAULT", 
};
public static final long[] jjtoToken = {
   0xe1L, 
};
public static final long[] jjtoSkip = {
   0x1eL, 
};
private CharStream input_stream;
private final int[] jjrounds = new int[6];
private final int[] jjstateSet = new int[12];
public char curChar;
public SqlTokenManager(CharStream stream){
   input_stream = stream;
}
public SqlTokenManager(CharStream stream, int lexState){
   this(stream);
   SwitchTo(lexState);
}
public void ReInit(CharStream stream)
{
   jjmatchedPos = jjnewStateCnt = 0;
   curLexState = defaultLexState;
   input_stream = stream;
   ReInitRounds();
}
private final void ReInitRounds()
{
   int i;
   jjround = -2147483647;
   for (i = 6; i-- > 0;)
      jjrounds[i] = 0x80000000;
}
public void ReInit(CharStream stream, int lexState)
{
   ReInit(stream);
   SwitchTo(lexState);
}
public void SwitchTo(int lexState)
{
   // Only state 0 exists; any other value throws and leaves curLexState unchanged.
   if (lexState >= 1 || lexState < 0)
      throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged.", 2);
   else
      curLexState = lexState;
}

private final Token2 jjFillToken()
{
   Token2 t = Token2.create(jjmatchedKind);
   t.kind = jjmatchedKind;
   // Kind 0 has a fixed empty image; every other kind takes the text the stream collected.
   String im = jjstrLiteralImages[jjmatchedKind];
   t.text = (im == null) ? input_stream.getImage() : im;
   return t;
}
public int curLexState = 0;
public int defaultLexState = 0;
public int jjnewStateCnt;
public int jjround;
public int jjmatchedPos;
public int jjmatchedKind;
public final Token2 getNextToken() 
{
  Token2 matchedToken;
  int curPos = 0;

  EOFLoop :
  for (;;)
  {   
try   
{     
   curChar = input_stream.beginToken();
}     
catch(java.io.IOException e)
{        
   jjmatchedKind = 0;
   matchedToken = jjFillToken();
   return matchedToken;
}

try { input_stream.backup(0);
   // Each skipped character restarts the token, keeping it out of the next token's image; end of
   // input here loops back and yields the kind-0 token.
   while ((curChar < 64 && (0x100002600L & (1L << curChar)) != 0L)) { curChar = input_stream.beginToken(); } }
catch (java.io.IOException e) { continue EOFLoop; }
   jjmatchedKind = 0x7fffffff;
   jjmatchedPos = 0;
   curPos = jjMoveStringLiteralDfa0_0();
   if (jjmatchedKind != 0x7fffffff)
   {
      // Characters read past the match go back to the stream; with curPos 4 and jjmatchedPos 1,
      // two are returned.
      if (jjmatchedPos + 1 < curPos)
         input_stream.backup(curPos - jjmatchedPos - 1);
      // Kind k is kept when bit k of jjtoToken is set: 0xe1 covers kinds 0, 5, 6 and 7, and any
      // other kind restarts the loop.
      if ((jjtoToken[jjmatchedKind >> 6] & (1L << (jjmatchedKind & 077))) != 0L)
      {
         matchedToken = jjFillToken();
         return matchedToken;
      }
      else
      {
         continue EOFLoop;
      }
   }
   int error_line = input_stream.getEndLine();
   int error_column = input_stream.getEndColumn();
   String error_after = null;
   boolean EOFSeen = false;
   try { input_stream.readChar(); input_stream.backup(1); }
   catch (java.io.IOException e1) {
      EOFSeen = true;
      error_after = curPos <= 1 ? "" : input_stream.getImage();
      if (curChar == '\n' || curChar == '\r') {
         error_line++;
         error_column = 0;
      }
      else
         error_column++;
   }
   if (!EOFSeen) {
      input_stream.backup(1);
      error_after = curPos <= 1 ? "" : input_stream.getImage();
   }
   throw new TokenMgrError(EOFSeen, curLexState, error_line, error_column, error_after, curChar, 0);
  }
}

}
