/*
 * Splits input text into SqlStatement records, each with a kind number and character offsets, or
 * returns one error record when tokenizing or parsing fails. The static parse method wraps the
 * text in a CharStream and SqlTokenizer; parseStatements then calls parseStatement repeatedly, and
 * parseStatement picks a grammar method from the next token kind. Grammar methods walk a linked
 * list of Token2 objects through peekNextKind and consumeToken, caching the peeked kind in
 * nextKind. Where one token cannot pick a branch, lookahead methods run scan methods ahead along
 * the same list without moving currentToken. On a mismatch, buildParseException collects expected
 * token kinds from choice points reached at the current generation and from replaying recorded
 * lookaheads. An instance keeps mutable cursor state, so it parses one input at a time, and reInit
 * resets it for the next input.
 */
package com.prisavik.sqledge.helper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Implements SQLTokenTypes, whose TOKEN_NAMES table is passed to each ParseException2 that
 * buildParseException creates.
 */
public class SqlAnywhereParser implements SQLTokenTypes
{
    /**
     * Produces tokens on demand; it is called only when the Token2 list has no next token at the
     * place where the parser or a scan is standing.
     */
    public SqlTokenizer tokenManager;
    /**
     * Read directly for tokenBegin and bufferPosition, which become the offsets stored on
     * SqlStatement objects and on error results.
     */
    public CharStream charStream;

    /**
     * Last matched token and head of the look-ahead list: tokens that peeks or scans already
     * fetched hang off its next chain, so each token is read from the tokenizer once and then
     * reused.
     */
    public Token2 currentToken;
    /**
     * Set by peekNextKind to currentToken.next as it stood before any fetch.
     */
    public Token2 peekedToken;
    /**
     * Cached kind of the token after currentToken, or -1 when not yet peeked; every grammar switch
     * reuses it instead of peeking again, and consumeToken and advanceCursor reset it because the
     * following token changes.
     */
    private int nextKind;

    /**
     * Where the running scan stands in the token list; scans move it forward and rewind it to
     * saved copies when an alternative fails.
     */
    private Token2 scanToken;
    /**
     * Furthest token the running scan has reached; stepping past it costs one unit of scanDepth
     * and moves the anchor along.
     */
    private Token2 scanAnchor;
    /**
     * Remaining budget of new tokens for the running scan; once it is 0 and scanToken sits on
     * scanAnchor, scans stop and report a match.
     */
    private int scanDepth;

    /**
     * Only getTokenAt reads this: when true it counts from scanToken instead of currentToken.
     */
    public boolean traceOn = false;
    private boolean semanticLookahead;
    /**
     * Number of tokens matched so far; choice points and lookahead records store it so later code
     * can tell whether they belong to the current position.
     */
    private int generation;

    /**
     * One slot per numbered choice point 0 to 54 in the grammar methods; a slot is set to
     * generation when its switch takes the default branch, and buildParseException treats slots
     * equal to generation as reached at the failing token.
     */
    private final int[] choiceGenerations = new int[55];
    /**
     * Indexed like choiceGenerations: bit j of an entry adds token kind j to the expected set when
     * that slot was reached at the failing position.
     */
    private final int[] choiceMasksLow = {939606112, 939606112, 96, 2048, 128, 768, -536866816, -536866816, 939540480, 268460032,
            128, -536866816, -536866816, 939540480, 268460032, -1591730176, -1591730176, 268451840, -520081536,
            671088640, -518967424, -384749696, 939524096, 1114112, 970014720, 536870912, -1610612736, -1610612736,
            2097152, 4096, -1610612736, -1610612736, 2097152, 4096, -536870912, -536870912, 262144, 524288, -536870912,
            2097152, 524288, 536870912, 4194304, 536870912, -520085504, -520085504, -536870912, 2097152, 524288,
            -536870912, 524288, -535756800, -535756800, -536870912, -536870912};
    /**
     * Companion to choiceMasksLow for kinds 32 and up, bit j standing for kind 32 + j; each
     * constructor fills the same nonzero slots.
     */
    private final int[] choiceMasksHigh;

    /**
     * Twenty chains indexed by the id each lookahead method passes to recordPendingCall; each node
     * remembers where a lookahead started and how far it could reach, so it can be replayed when
     * an error is reported.
     */
    private final JJCalls[] pendingCalls;
    /**
     * True only while replayPendingCalls runs; it makes scanTupleOrNext log the kinds it visits
     * through addLookaheadTrace.
     */
    private boolean rescanning;
    /**
     * Counts matched tokens since consumeToken last swept pendingCalls.
     */
    private int cleanupCounter;

    /**
     * Alternative expected continuations, each an int[] of token kinds, collected by
     * buildParseException and addLookaheadTrace for the ParseException2.
     */
    private Vector expectedLists;
    /**
     * Scratch array; each filled one is added to expectedLists by reference, so a fresh array is
     * made each time rather than refilled.
     */
    private int[] expectedBuffer;
    /**
     * Kind that consumeToken wanted when it failed, or -1; buildParseException adds it to the
     * expected set and then clears it.
     */
    private int expectedKind;

    /**
     * Kinds of the sequence being traced during replay, position i holding the kind seen at
     * distance i + 1 from currentToken.
     */
    private int[] sequenceBuffer;
    /**
     * Number of valid entries in sequenceBuffer.
     */
    private int sequenceLength;

    public SqlAnywhereParser(InputStream stream)
    {
        // Nonzero high-kind masks, the same in all three constructors; every other slot stays 0.
        int[] masks = new int[55];
        masks[6] = 1;
        masks[7] = 1;
        masks[11] = 1;
        masks[12] = 1;
        masks[15] = 1;
        masks[16] = 1;
        masks[18] = 1;
        masks[20] = 1;
        masks[21] = 3;
        masks[26] = 1;
        masks[27] = 1;
        masks[30] = 1;
        masks[31] = 1;
        masks[34] = 1;
        masks[35] = 1;
        masks[38] = 1;
        masks[44] = 1;
        masks[45] = 1;
        masks[46] = 1;
        masks[49] = 1;
        masks[51] = 1;
        masks[52] = 1;
        masks[53] = 1;
        masks[54] = 1;
        choiceMasksHigh = masks;
        pendingCalls = new JJCalls[20];
        rescanning = false;
        cleanupCounter = 0;
        expectedLists = new Vector();
        expectedKind = -1;
        sequenceBuffer = new int[100];
        // The tokenizer reads from this CharStream, so the stream must exist before the tokenizer
        // is built.
        charStream = new CharStream(stream, 1, 1);
        tokenManager = new SqlTokenizer(charStream);
        // Empty starting token: the first peek or consume fetches the first real token into its
        // next field.
        currentToken = new Token2();
        nextKind = -1;
        generation = 0;
        // -1 can never equal generation, which starts at 0 and is only incremented, so no choice
        // point counts as reached yet.
        for (int i = 0; i < 55; i++)
            choiceGenerations[i] = -1;
        // A head node per chain means recordPendingCall never meets a null chain; the head's
        // generation of 0 lets the first lookahead reuse it.
        for (int i = 0; i < pendingCalls.length; i++)
            pendingCalls[i] = new JJCalls();
    }

    /**
     * Points the existing CharStream and tokenizer at a new byte stream and resets the cursor,
     * generation, choice marks and lookahead records; expectedLists, the trace buffer and
     * cleanupCounter carry over.
     */
    public void reInit(InputStream stream)
    {
        charStream.reInit(stream, 1, 1);
        tokenManager.setStream(charStream);
        currentToken = new Token2();
        nextKind = -1;
        generation = 0;
        for (int i = 0; i < 55; i++)
            choiceGenerations[i] = -1;
        // New nodes drop every recorded lookahead, whose tokens belong to the previous input.
        for (int i = 0; i < pendingCalls.length; i++)
            pendingCalls[i] = new JJCalls();
    }

    /**
     * Builds a parser over a Reader; initialBufferSize goes to CharStream, and parse supplies the
     * text length plus one.
     */
    public SqlAnywhereParser(Reader input, int initialBufferSize)
    {
        int[] masks = new int[55];
        masks[6] = 1;
        masks[7] = 1;
        masks[11] = 1;
        masks[12] = 1;
        masks[15] = 1;
        masks[16] = 1;
        masks[18] = 1;
        masks[20] = 1;
        masks[21] = 3;
        masks[26] = 1;
        masks[27] = 1;
        masks[30] = 1;
        masks[31] = 1;
        masks[34] = 1;
        masks[35] = 1;
        masks[38] = 1;
        masks[44] = 1;
        masks[45] = 1;
        masks[46] = 1;
        masks[49] = 1;
        masks[51] = 1;
        masks[52] = 1;
        masks[53] = 1;
        masks[54] = 1;
        choiceMasksHigh = masks;
        pendingCalls = new JJCalls[20];
        rescanning = false;
        cleanupCounter = 0;
        expectedLists = new Vector();
        expectedKind = -1;
        sequenceBuffer = new int[100];
        // Only this constructor passes a buffer size; the others use the three-argument CharStream
        // forms.
        charStream = new CharStream(input, 1, 1, initialBufferSize);
        tokenManager = new SqlTokenizer(charStream);
        currentToken = new Token2();
        nextKind = -1;
        generation = 0;
        for (int i = 0; i < 55; i++)
            choiceGenerations[i] = -1;
        for (int i = 0; i < pendingCalls.length; i++)
            pendingCalls[i] = new JJCalls();
    }

    /**
     * Reader counterpart of reInit(InputStream), with the same resets and the same state carried
     * over.
     */
    public void reInit(Reader input)
    {
        charStream.reInit(input, 1, 1);
        tokenManager.setStream(charStream);
        currentToken = new Token2();
        nextKind = -1;
        generation = 0;
        for (int i = 0; i < 55; i++)
            choiceGenerations[i] = -1;
        for (int i = 0; i < pendingCalls.length; i++)
            pendingCalls[i] = new JJCalls();
    }

    /**
     * Builds a parser that takes its tokens from the given tokenizer.
     */
    public SqlAnywhereParser(SqlTokenizer tokenManager)
    {
        int[] masks = new int[55];
        masks[6] = 1;
        masks[7] = 1;
        masks[11] = 1;
        masks[12] = 1;
        masks[15] = 1;
        masks[16] = 1;
        masks[18] = 1;
        masks[20] = 1;
        masks[21] = 3;
        masks[26] = 1;
        masks[27] = 1;
        masks[30] = 1;
        masks[31] = 1;
        masks[34] = 1;
        masks[35] = 1;
        masks[38] = 1;
        masks[44] = 1;
        masks[45] = 1;
        masks[46] = 1;
        masks[49] = 1;
        masks[51] = 1;
        masks[52] = 1;
        masks[53] = 1;
        masks[54] = 1;
        choiceMasksHigh = masks;
        pendingCalls = new JJCalls[20];
        rescanning = false;
        cleanupCounter = 0;
        expectedLists = new Vector();
        expectedKind = -1;
        sequenceBuffer = new int[100];
        this.tokenManager = tokenManager;
        currentToken = new Token2();
        nextKind = -1;
        generation = 0;
        for (int i = 0; i < 55; i++)
            choiceGenerations[i] = -1;
        for (int i = 0; i < pendingCalls.length; i++)
            pendingCalls[i] = new JJCalls();
    }

    /**
     * Swaps in another tokenizer and resets the cursor, generation, choice marks and lookahead
     * records, leaving charStream as it was.
     */
    public void reInit(SqlTokenizer tokenManager)
    {
        this.tokenManager = tokenManager;
        currentToken = new Token2();
        nextKind = -1;
        generation = 0;
        for (int i = 0; i < 55; i++)
            choiceGenerations[i] = -1;
        for (int i = 0; i < pendingCalls.length; i++)
            pendingCalls[i] = new JJCalls();
    }

    /**
     * Parses a whole string and returns its statement list; a tokenizer error or a parse error
     * becomes a one-element error list instead of being thrown, while any other exception still
     * propagates to the caller.
     */
    public static List parse(String input) throws Exception
    {
        // Declared outside the try so the catch blocks can read the failure position from it; it
        // stays null if construction itself throws.
        SqlAnywhereParser anarlys = null;

        try
        {
            StringReader stringReader = new StringReader(input);
            BufferedReader buff = new BufferedReader(stringReader);
            // Buffer size is the text length plus one, handed to CharStream as its initial size.
            anarlys = new SqlAnywhereParser(buff, input.length() + 1);

            // parseStatements returns only after it has matched a kind-0 token following the last
            // statement.
            return anarlys.parseStatements();
        }
        catch (TokenMgrError e)
        {
            // Both failure types give the same one-element list, built from the exception message.
            return buildErrorResult(input, anarlys, e.getMessage());
        }
        catch (ParseException2 e)
        {
            return buildErrorResult(input, anarlys, e.getMessage());
        }
    }

    /**
     * Wraps a failure as one SqlStatement built with offsets 0 and the input length and third
     * argument 2; its error list holds a single CompileError at 1, 1 carrying the message, and its
     * output is null.
     */
    private static List buildErrorResult(String input, SqlAnywhereParser anarlys, String message)
    {
        SqlStatement query = new SqlStatement(0, input.length(), 2);

        // anarlys is null only when construction failed, and then the level is left unset.
        if (anarlys != null)
        {
            query.setLevel(anarlys.currentColumn());
        }

        List errors = new ArrayList();
        errors.add(new CompileError(1, 1, message));

        query.setErrors(errors);
        query.setOutput(null);

        List res = new ArrayList();
        res.add(query);

        return res;
    }

    /**
     * Returns charStream.tokenBegin, the buffer index where the tokenizer's most recent token
     * began, which may be a look-ahead token rather than the one that failed.
     */
    private int currentColumn()
    {
        return charStream.tokenBegin;
    }

    /**
     * Collects one SqlStatement per pass while the next token can open a statement; the first
     * token of any other kind must be kind 0, which ends the list. If the first token is already
     * kind 0, the result is an empty list.
     */
    public final List parseStatements() throws ParseException2, Exception
    {
        ArrayList list = new ArrayList();
        SqlStatement statement = null;

        while (true)
        {
            // Kinds 5, 6, 14, 16, 27, 28 and 29 are exactly the cases parseStatement handles, so
            // each pass either consumes tokens or throws.
            switch ((nextKind == -1) ? peekNextKind() : nextKind)
            {
                case 5:
                case 6:
                case 14:
                case 16:
                case 27:
                case 28:
                case 29:
                    statement = parseStatement();
                    list.add(statement);
                    continue;

                default:
                    // Marking slot 0 lets buildParseException list the statement-opening kinds as
                    // alternatives if the kind-0 token is missing.
                    choiceGenerations[0] = generation;
                    int next_kind = 0;
                    consumeToken(next_kind);
                    return list;
            }
        }
    }

    /**
     * Parses one statement, picking a grammar method by the next token kind, and records the
     * statement's start and end offsets in the CharStream buffer.
     */
    public final SqlStatement parseStatement() throws ParseException2, Exception
    {
        // Slot 0 holds the start offset, slot 1 the end offset.
        int[] begEnd = new int[2];
        SqlStatement statement = new SqlStatement();

        switch ((nextKind == -1) ? peekNextKind() : nextKind)
        {
            case 5:
            case 6:
                // Captured after the peek that chose this case and before descending into the
                // grammar method.
                begEnd[0] = (charStream.tokenBegin);
                parseQuery(statement);
                // Taken after the sub-parse: one past bufferPosition, the last character
                // CharStream has read.
                begEnd[1] = (charStream.bufferPosition + 1);
                break;

            case 14:
                begEnd[0] = (charStream.tokenBegin);
                parseInnerList();
                begEnd[1] = (charStream.bufferPosition + 1);
                // Kind 1 for statements opened by 14 or 16; for 5 and 6, parseQuery and its
                // helpers set the kind themselves.
                statement.setKind(1);
                break;

            case 16:
                begEnd[0] = (charStream.tokenBegin);
                parseCaseExpression();
                begEnd[1] = (charStream.bufferPosition + 1);
                statement.setKind(1);
                break;

            case 27:
            case 28:
            case 29:
                begEnd[0] = (charStream.tokenBegin);
                parseValueExpression();
                begEnd[1] = (charStream.bufferPosition + 1);
                // Kind 0 for statements opened by 27, 28 or 29.
                statement.setKind(0);
                break;

            default:
                // consumeToken(-1) exists to throw a ParseException2 with an expected set:
                // expectedKind -1 is skipped, so the kinds come from choice points reached at this
                // generation, slot 1 among them. The throw below runs only if consumeToken
                // returns.
                choiceGenerations[1] = generation;
                consumeToken(-1);
                throw new ParseException2();
        }

        // setLine receives the start offset and setColumn the end offset.
        statement.setLine(begEnd[0]);
        statement.setColumn(begEnd[1]);
        return statement;
    }

    /**
     * After kind 5 or 6, picks one of four bodies; the first three are chosen by two-token
     * lookahead, tried in this order so that the earlier one wins when two would match, and kind
     * 11 is the fallback.
     */
    public final void parseQuery(SqlStatement statement) throws ParseException2, Exception
    {
        switch ((nextKind == -1) ? peekNextKind() : nextKind)
        {
            case 5:
                consumeToken(5);
                break;

            case 6:
                consumeToken(6);
                break;

            default:
                choiceGenerations[2] = generation;
                consumeToken(-1);
                throw new ParseException2();
        }

        // Example: with 5 followed by 28, scanValueTerminatorOnly matches 28, so this branch
        // consumes 28 as a whole value expression and sets kind 0. A 29 after 5 also lands here,
        // since scanValueExpressionBody takes 29 and everything after it is optional.
        if (lookaheadValue(2))
        {
            parseValueExpression();
            statement.setKind(0);
        }
        else if (lookaheadNested(2))
        {
            parseTableSource(statement);
        }
        else if (lookaheadGrouped(2))
        {
            parseSubquerySource(statement);
        }
        else
        {
            switch ((nextKind == -1) ? peekNextKind() : nextKind)
            {
                // Kind 11 is checked only after all three lookaheads fail, and it leads to
                // parseSetItem.
                case 11:
                    parseSetItem(statement);
                    break;

                default:
                    choiceGenerations[3] = generation;
                    consumeToken(-1);
                    throw new ParseException2();
            }
        }
    }

    /**
     * Parses an optional 7, then 8 or 9, then a 29 whose column is kept, then a run of 12 and 29
     * to 32 tokens, then one of three tails; it sets the statement's level, kind and column. Every
     * use of statement is guarded, so a null statement still parses the tokens.
     */
    public final void parseTableSource(SqlStatement statement) throws ParseException2, Exception
    {
        if (statement != null)
        {
            // Level is the buffer offset where the tokenizer's latest token began.
            statement.setLevel(charStream.tokenBegin);
        }

        // Optional kind 7; when it is absent slot 4 is marked, so a failure right after it can
        // list 7 among the expected kinds.
        switch ((nextKind == -1) ? peekNextKind() : nextKind)
        {
            case 7:
                consumeToken(7);
                break;

            default:
                choiceGenerations[4] = generation;
                break;
        }

        // Exactly one of 8 and 9 is required; on failure the expected set also draws on slot 4,
        // marked at this same generation if 7 was skipped.
        switch ((nextKind == -1) ? peekNextKind() : nextKind)
        {
            case 8:
                consumeToken(8);
                break;

            case 9:
                consumeToken(9);
                break;

            default:
                choiceGenerations[5] = generation;
                consumeToken(-1);
                throw new ParseException2();
        }

        // The first 29 token is kept: its beginColumn becomes the statement's column when the
        // source ends in a list or value.
        Token2 temp = consumeToken(29);

        // Any mix of 12 and 29 to 32 may follow, each consumed singly; the continue statements
        // restart this while loop, not the switch.
        while (true)
        {
            switch ((nextKind == -1) ? peekNextKind() : nextKind)
            {
                case 12:
                case 29:
                case 30:
                case 31:
                case 32:
                    switch ((nextKind == -1) ? peekNextKind() : nextKind)
                    {
                        case 12:
                            consumeToken(12);
                            continue;

                        case 29:
                            consumeToken(29);
                            continue;

                        case 30:
                            consumeToken(30);
                            continue;

                        case 31:
                            consumeToken(31);
                            continue;

                        case 32:
                            consumeToken(32);
                            continue;

                        default:
                            choiceGenerations[7] = generation;
                            consumeToken(-1);
                            throw new ParseException2();
                    }

                default:
                    choiceGenerations[6] = generation;
                    // The run ends with one of three tails: 13 followed by a list or value
                    // expression, a list starting with 14, or a lone 28.
                    switch ((nextKind == -1) ? peekNextKind() : nextKind)
                    {
                        case 13:
                            consumeToken(13);
                            switch ((nextKind == -1) ? peekNextKind() : nextKind)
                            {
                                case 14:
                                    parseInnerList();
                                    break;

                                case 27:
                                case 28:
                                case 29:
                                    parseValueExpression();
                                    break;

                                default:
                                    choiceGenerations[8] = generation;
                                    consumeToken(-1);
                                    throw new ParseException2();
                            }
                            // Both list-like tails record kind 2 and the column of the kept 29
                            // token.
                            if (statement != null)
                            {
                                statement.setKind(2);
                                statement.setColumn(temp.beginColumn);
                            }
                            break;

                        case 14:
                            parseInnerList();
                            if (statement != null)
                            {
                                statement.setKind(2);
                                statement.setColumn(temp.beginColumn);
                            }
                            break;

                        // A lone 28 sets kind 0 and leaves the column as it was.
                        case 28:
                            consumeToken(28);
                            if (statement != null)
                            {
                                statement.setKind(0);
                            }
                            break;

                        default:
                            choiceGenerations[9] = generation;
                            consumeToken(-1);
                            throw new ParseException2();
                    }
                    return;
            }
        }
    }

    /**
     * Same shape as parseTableSource, except that kind 10 is required after the optional 7 and the
     * list-like tails record kind 3.
     */
    public final void parseSubquerySource(SqlStatement statement) throws ParseException2, Exception
    {
        if (statement != null)
        {
            statement.setLevel(charStream.tokenBegin);
        }

        switch ((nextKind == -1) ? peekNextKind() : nextKind)
        {
            case 7:
                consumeToken(7);
                break;

            default:
                choiceGenerations[10] = generation;
                break;
        }

        // Required 10 is what lookaheadGrouped looks for before parseQuery picks this method.
        consumeToken(10);

        Token2 temp = consumeToken(29);

        while (true)
        {
            switch ((nextKind == -1) ? peekNextKind() : nextKind)
            {
                case 12:
                case 29:
                case 30:
                case 31:
                case 32:
                    switch ((nextKind == -1) ? peekNextKind() : nextKind)
                    {
                        case 12:
                            consumeToken(12);
                            continue;

                        case 29:
                            consumeToken(29);
                            continue;

                        case 30:
                            consumeToken(30);
                            continue;

                        case 31:
                            consumeToken(31);
                            continue;

                        case 32:
                            consumeToken(32);
                            continue;

                        default:
                            choiceGenerations[12] = generation;
                            consumeToken(-1);
                            throw new ParseException2();
                    }

                default:
                    choiceGenerations[11] = generation;
                    switch ((nextKind == -1) ? peekNextKind() : nextKind)
                    {
                        case 13:
                            consumeToken(13);
                            switch ((nextKind == -1) ? peekNextKind() : nextKind)
                            {
                                case 14:
                                    parseInnerList();
                                    break;

                                case 27:
                                case 28:
                                case 29:
                                    parseValueExpression();
                                    break;

                                default:
                                    choiceGenerations[13] = generation;
                                    consumeToken(-1);
                                    throw new ParseException2();
                            }
                            if (statement != null)
                            {
                                // Kind 3 with the kept 29 token's column distinguishes this source
                                // from parseTableSource's kind 2.
                                statement.setKind(3);
                                statement.setColumn(temp.beginColumn);
                            }
                            break;

                        case 14:
                            parseInnerList();
                            if (statement != null)
                            {
                                statement.setKind(3);
                                statement.setColumn(temp.beginColumn);
                            }
                            break;

                        case 28:
                            consumeToken(28);
                            if (statement != null)
                            {
                                statement.setKind(0);
                            }
                            break;

                        default:
                            choiceGenerations[14] = generation;
                            consumeToken(-1);
                            throw new ParseException2();
                    }
                    return;
            }
        }
    }

    /**
     * Parses 11, a 29 whose column is kept, a run of 13, 21, 24, 29, 31 and 32 tokens, then either
     * a list (kind 4) or a lone 28 (kind 0).
     */
    public final void parseSetItem(SqlStatement statement) throws ParseException2, Exception
    {
        // statement must be non-null here: it is dereferenced before any token is read.
        statement.setLevel(charStream.tokenBegin);

        consumeToken(11);

        Token2 temp = consumeToken(29);

        // Unlike the source methods, the run accepts 13, 21 and 24 but not 12 or 30.
        while (true)
        {
            switch ((nextKind == -1) ? peekNextKind() : nextKind)
            {
                case 13:
                case 21:
                case 24:
                case 29:
                case 31:
                case 32:
                    switch ((nextKind == -1) ? peekNextKind() : nextKind)
                    {
                        case 13:
                            consumeToken(13);
                            continue;

                        case 21:
                            consumeToken(21);
                            continue;

                        case 24:
                            consumeToken(24);
                            continue;

                        case 29:
                            consumeToken(29);
                            continue;

                        case 31:
                            consumeToken(31);
                            continue;

                        case 32:
                            consumeToken(32);
                            continue;

                        default:
                            choiceGenerations[16] = generation;
                            consumeToken(-1);
                            throw new ParseException2();
                    }

                default:
                    choiceGenerations[15] = generation;
                    switch ((nextKind == -1) ? peekNextKind() : nextKind)
                    {
                        case 14:
                            parseInnerList();
                            // Kind 4 with the kept 29 token's column marks a statement ending in a
                            // list.
                            statement.setKind(4);
                            statement.setColumn(temp.beginColumn);
                            break;

                        case 28:
                            consumeToken(28);
                            statement.setKind(0);
                            break;

                        default:
                            choiceGenerations[17] = generation;
                            consumeToken(-1);
                            throw new ParseException2();
                    }
                    return;
            }
        }
    }

    /**
     * Consumes exactly one token of kinds 7 to 11, 13, 24 or 29 to 32; scanOperandToken accepts
     * the same eleven kinds during lookahead.
     */
    public final void parseOperandToken() throws ParseException2, Exception
    {
        switch ((nextKind == -1) ? peekNextKind() : nextKind)
        {
            case 7:
                consumeToken(7);
                break;

            case 8:
                consumeToken(8);
                break;

            case 9:
                consumeToken(9);
                break;

            case 10:
                consumeToken(10);
                break;

            case 11:
                consumeToken(11);
                break;

            case 13:
                consumeToken(13);
                break;

            case 24:
                consumeToken(24);
                break;

            case 29:
                consumeToken(29);
                break;

            case 30:
                consumeToken(30);
                break;

            case 31:
                consumeToken(31);
                break;

            case 32:
                consumeToken(32);
                break;

            default:
                choiceGenerations[18] = generation;
                consumeToken(-1);
                throw new ParseException2();
        }
    }

    /**
     * Parses either a lone 28, or a 27 or 29 followed by an optional body of operands, function
     * calls and nested expressions and then an optional 28.
     */
    public final void parseValueExpression() throws ParseException2, Exception
    {
        switch ((nextKind == -1) ? peekNextKind() : nextKind)
        {
            case 27:
            case 29:
                switch ((nextKind == -1) ? peekNextKind() : nextKind)
                {
                    case 27:
                        consumeToken(27);
                        break;

                    case 29:
                        consumeToken(29);
                        break;

                    default:
                        choiceGenerations[19] = generation;
                        consumeToken(-1);
                        throw new ParseException2();
                }

                // Example: for 29 20 21, scanOperandClause finds no operand at 20, then
                // scanFunctionCallStart matches 20, skips the absent name chain and matches 21, so
                // the body starts with parseFunctionCall. Without such a start the expression is
                // the single token plus the optional 28.
                if (lookaheadExpressionStart(2))
                {
                    switch ((nextKind == -1) ? peekNextKind() : nextKind)
                    {
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 13:
                        case 24:
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                            // The first body item is an operand token, a nested expression (16) or
                            // a function call (20).
                            parseOperandToken();
                            break;

                        case 16:
                            parseNestedExpression();
                            break;

                        case 20:
                            parseFunctionCall();
                            break;

                        default:
                            choiceGenerations[20] = generation;
                            consumeToken(-1);
                            throw new ParseException2();
                    }

                    // Further items are taken only while lookaheadOptional sees one ahead, so a
                    // token that can't start an item ends the loop instead of raising an error.
                    while (lookaheadOptional(2))
                    {
                        switch ((nextKind == -1) ? peekNextKind() : nextKind)
                        {
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 13:
                            case 24:
                            case 29:
                            case 30:
                            case 31:
                            case 32:
                                parseOperandToken();
                                continue;

                            case 16:
                                parseNestedExpression();
                                continue;

                            case 20:
                                parseFunctionCall();
                                continue;

                            // Kinds 27 and 33 may appear between later items but never as the
                            // first one.
                            case 27:
                                consumeToken(27);
                                continue;

                            case 33:
                                consumeToken(33);
                                continue;

                            default:
                                choiceGenerations[21] = generation;
                                consumeToken(-1);
                                throw new ParseException2();
                        }
                    }
                }

                // Trailing 28 is consumed only when it is the very next token.
                if (lookaheadSemicolon(2))
                {
                    consumeToken(28);
                }
                break;

            // A lone 28 is a complete value expression.
            case 28:
                consumeToken(28);
                break;

            default:
                choiceGenerations[22] = generation;
                consumeToken(-1);
                throw new ParseException2();
        }
    }

    /**
     * Picks one of seven term forms; the first five are chosen by three-token lookahead in this
     * fixed order, so the first matching scan wins, and only then do 16 and 20 pick the case or if
     * form by a single peek.
     */
    public final void parseExpressionTerm() throws ParseException2, Exception
    {
        if (lookaheadJoinStart(3))
        {
            // scanBoolTerm mirrors parseBetweenExpression's opening tokens.
            parseBetweenExpression();
        }
        else if (lookaheadWhereClause(3))
        {
            // scanOrClause checks parseSetList's fixed 27 29 12 opening.
            parseSetList();
        }
        else if (lookaheadQueryStart(3))
        {
            // scanAndClause runs the value-expression scan.
            parseValueExpression();
        }
        else if (lookaheadAlterStart(3))
        {
            // scanUnaryOp mirrors parseJoinExpression's opening tokens.
            parseJoinExpression();
        }
        else if (lookaheadSetStart(3))
        {
            // scanBinaryExpr runs the group-list scan.
            parseGroupList();
        }
        else
        {
            // Kind 20 here means parseIfExpression, while inside parseValueExpression and
            // parseOperatorChain the same kind leads to parseFunctionCall.
            switch ((nextKind == -1) ? peekNextKind() : nextKind)
            {
                case 16:
                    parseCaseExpression();
                    break;

                case 20:
                    parseIfExpression();
                    break;

                default:
                    choiceGenerations[23] = generation;
                    consumeToken(-1);
                    throw new ParseException2();
            }
        }
    }

    /**
     * Parses zero or more terms, looping while the next kind can start one; an empty list is
     * accepted.
     */
    public final void parseExpressionList() throws ParseException2, Exception
    {
        while (true)
        {
            switch ((nextKind == -1) ? peekNextKind() : nextKind)
            {
                case 14:
                case 16:
                case 20:
                case 22:
                case 23:
                case 24:
                case 27:
                case 28:
                case 29:
                    parseExpressionTerm();
                    continue;

                // Stops without consuming anything; slot 24 lets a following failure list the
                // term-opening kinds.
                default:
                    choiceGenerations[24] = generation;
                    return;
            }
        }
    }

    /**
     * Parses an optional 29 33 prefix, a list opened by 14 with an optional branch section, a
     * closing 15, then an optional 29 and an optional 28.
     */
    public final void parseGroupList() throws ParseException2, Exception
    {
        // The peek sees only one token, so a 29 here must be followed by 33 or consumeToken
        // throws.
        switch ((nextKind == -1) ? peekNextKind() : nextKind)
        {
            case 29:
                consumeToken(29);
                consumeToken(33);
                break;

            default:
                choiceGenerations[25] = generation;
                break;
        }

        consumeToken(14);
        parseExpressionList();

        // Optional branch section: 12, then one or more groups, each made of 21, one or more of
        // 29, 31 or 32, then 17 and an expression list.
        branches:
        switch ((nextKind == -1) ? peekNextKind() : nextKind)
        {
            case 12:
                consumeToken(12);

                branch:
                while (true)
                {
                    consumeToken(21);

                    while (true)
                    {
                        switch ((nextKind == -1) ? peekNextKind() : nextKind)
                        {
                            case 29:
                                consumeToken(29);
                                break;

                            case 31:
                                consumeToken(31);
                                break;

                            case 32:
                                consumeToken(32);
                                break;

                            default:
                                choiceGenerations[26] = generation;
                                consumeToken(-1);
                                throw new ParseException2();
                        }

                        // continue repeats the inner loop for another 29, 31 or 32.
                        switch ((nextKind == -1) ? peekNextKind() : nextKind)
                        {
                            case 29:
                            case 31:
                            case 32:
                                continue;

                            default:
                                choiceGenerations[27] = generation;
                                consumeToken(17);
                                parseExpressionList();
                                // Another 21 starts a new group through continue branch; anything
                                // else leaves the whole switch through break branches and goes to
                                // the closing 15.
                                switch ((nextKind == -1) ? peekNextKind() : nextKind)
                                {
                                    case 21:
                                        continue branch;

                                    default:
                                        choiceGenerations[28] = generation;
                                        break branches;
                                }
                        }
                    }
                }

            default:
                // Without 12 there is no branch section and the list closes directly.
                choiceGenerations[29] = generation;
                break;
        }

        // Closing token of the list opened by 14.
        consumeToken(15);

        // Optional 29 and then optional 28, each taken only when the next token has that kind.
        if (lookaheadAlias(2))
        {
            consumeToken(29);
        }

        if (lookaheadIdentifierList(2))
        {
            consumeToken(28);
        }
    }

    /**
     * Same list body as parseGroupList, without the leading label, and followed only by an
     * optional 28.
     */
    public final void parseInnerList() throws ParseException2, Exception
    {
        consumeToken(14);
        parseExpressionList();

        branches:
        switch ((nextKind == -1) ? peekNextKind() : nextKind)
        {
            case 12:
                consumeToken(12);

                branch:
                while (true)
                {
                    consumeToken(21);

                    while (true)
                    {
                        switch ((nextKind == -1) ? peekNextKind() : nextKind)
                        {
                            case 29:
                                consumeToken(29);
                                break;

                            case 31:
                                consumeToken(31);
                                break;

                            case 32:
                                consumeToken(32);
                                break;

                            default:
                                choiceGenerations[30] = generation;
                                consumeToken(-1);
                                throw new ParseException2();
                        }

                        switch ((nextKind == -1) ? peekNextKind() : nextKind)
                        {
                            case 29:
                            case 31:
                            case 32:
                                continue;

                            default:
                                choiceGenerations[31] = generation;
                                consumeToken(17);
                                parseExpressionList();
                                switch ((nextKind == -1) ? peekNextKind() : nextKind)
                                {
                                    case 21:
                                        continue branch;

                                    default:
                                        choiceGenerations[32] = generation;
                                        break branches;
                                }
                        }
                    }
                }

            default:
                choiceGenerations[33] = generation;
                break;
        }

        // Closing token of the list opened by 14.
        consumeToken(15);

        // Optional trailing 28, checked by a scan of the next token only.
        if (lookaheadBetween(2))
        {
            consumeToken(28);
        }
    }

    /**
     * Parses one or more tokens from kinds 29 to 32 and stops at the first other kind without
     * consuming it.
     */
    public final void parseNameChain() throws ParseException2, Exception
    {
        while (true)
        {
            switch ((nextKind == -1) ? peekNextKind() : nextKind)
            {
                case 29:
                    consumeToken(29);
                    break;

                case 30:
                    consumeToken(30);
                    break;

                case 31:
                    consumeToken(31);
                    break;

                case 32:
                    consumeToken(32);
                    break;

                default:
                    choiceGenerations[34] = generation;
                    consumeToken(-1);
                    throw new ParseException2();
            }

            // Slot 35 is marked on exit so a failure at the following token can still list the
            // chain kinds.
            switch ((nextKind == -1) ? peekNextKind() : nextKind)
            {
                case 29:
                case 30:
                case 31:
                case 32:
                    continue;

                default:
                    choiceGenerations[35] = generation;
                    return;
            }
        }
    }

    /**
     * Parses 16, a name chain, 17 and an expression list; then any number of 18 clauses of the
     * same shape, an optional 19 clause, the closing 15 16, and an optional 28.
     */
    public final void parseCaseExpression() throws ParseException2, Exception
    {
        consumeToken(16);
        parseNameChain();
        consumeToken(17);
        parseExpressionList();

        // Each 18 repeats the name chain, 17, list pattern.
        while (true)
        {
            switch ((nextKind == -1) ? peekNextKind() : nextKind)
            {
                case 18:
                    consumeToken(18);
                    parseNameChain();
                    consumeToken(17);
                    parseExpressionList();
                    continue;

                default:
                    {
                        choiceGenerations[36] = generation;
                        switch ((nextKind == -1) ? peekNextKind() : nextKind)
                        {
                            // Optional 19 followed by a final expression list.
                            case 19:
                                consumeToken(19);
                                parseExpressionList();
                                break;

                            default:
                                choiceGenerations[37] = generation;
                                break;
                        }

                        // Closed by 15 followed by the same kind 16 that opened it.
                        consumeToken(15);
                        consumeToken(16);

                        // Optional trailing 28, taken when the next token is 28.
                        if (lookaheadElseBranch(2))
                        {
                            consumeToken(28);
                        }
                        return;
                    }
            }
        }
    }

    /**
     * Parses 20, an optional name chain, then clauses of 21, name chain, 17 and expression list,
     * an optional 19 clause, the closing 15 20, and an optional 28.
     */
    public final void parseIfExpression() throws ParseException2, Exception
    {
        consumeToken(20);

        switch ((nextKind == -1) ? peekNextKind() : nextKind)
        {
            case 29:
            case 30:
            case 31:
            case 32:
                parseNameChain();
                break;

            default:
                choiceGenerations[38] = generation;
                break;
        }

        // At least one 21 clause is required; the loop below takes any further ones.
        consumeToken(21);
        parseNameChain();
        consumeToken(17);
        parseExpressionList();

        while (true)
        {
            switch ((nextKind == -1) ? peekNextKind() : nextKind)
            {
                case 21:
                    consumeToken(21);
                    parseNameChain();
                    consumeToken(17);
                    parseExpressionList();
                    continue;

                default:
                    {
                        choiceGenerations[39] = generation;
                        switch ((nextKind == -1) ? peekNextKind() : nextKind)
                        {
                            case 19:
                                consumeToken(19);
                                parseExpressionList();
                                break;

                            default:
                                choiceGenerations[40] = generation;
                                break;
                        }

                        // Closed by 15 followed by the same kind 20 that opened it.
                        consumeToken(15);
                        consumeToken(20);

                        if (lookaheadWhenBranch(2))
                        {
                            consumeToken(28);
                        }
                        return;
                    }
            }
        }
    }

    /**
     * Parses an optional 29 33 prefix, an optional 22 with a name chain, then 23, an expression
     * list, the closing 15 23, an optional 29 and an optional 28.
     */
    public final void parseBetweenExpression() throws ParseException2, Exception
    {
        switch ((nextKind == -1) ? peekNextKind() : nextKind)
        {
            case 29:
                consumeToken(29);
                consumeToken(33);
                break;

            default:
                choiceGenerations[41] = generation;
                break;
        }

        // Optional 22 followed by a name chain; 23 is then required either way.
        switch ((nextKind == -1) ? peekNextKind() : nextKind)
        {
            case 22:
                consumeToken(22);
                parseNameChain();
                break;

            default:
                choiceGenerations[42] = generation;
                break;
        }

        consumeToken(23);
        parseExpressionList();
        consumeToken(15);
        consumeToken(23);

        // The optional 29 is checked before the optional 28, so both may follow in that order.
        if (lookaheadTerminator(2))
        {
            consumeToken(29);
        }

        if (lookaheadOrderClause(2))
        {
            consumeToken(28);
        }
    }

    /**
     * Parses an optional 29 33 prefix, then 24 29 13, a run of 13, 24 and 29 to 32 tokens, then
     * 25, an expression list, the closing 15 24, an optional 29 and an optional 28.
     */
    public final void parseJoinExpression() throws ParseException2, Exception
    {
        switch ((nextKind == -1) ? peekNextKind() : nextKind)
        {
            case 29:
                consumeToken(29);
                consumeToken(33);
                break;

            default:
                choiceGenerations[43] = generation;
                break;
        }

        consumeToken(24);
        consumeToken(29);
        consumeToken(13);

        // Any mix of 13, 24 and 29 to 32 may follow; the first other kind must be 25.
        while (true)
        {
            switch ((nextKind == -1) ? peekNextKind() : nextKind)
            {
                case 13:
                case 24:
                case 29:
                case 30:
                case 31:
                case 32:
                    switch ((nextKind == -1) ? peekNextKind() : nextKind)
                    {
                        case 13:
                            consumeToken(13);
                            continue;

                        case 24:
                            consumeToken(24);
                            continue;

                        case 29:
                            consumeToken(29);
                            continue;

                        case 30:
                            consumeToken(30);
                            continue;

                        case 31:
                            consumeToken(31);
                            continue;

                        case 32:
                            consumeToken(32);
                            continue;

                        default:
                            choiceGenerations[45] = generation;
                            consumeToken(-1);
                            throw new ParseException2();
                    }

                default:
                    {
                        // After the run, 25 is required and opens the expression list.
                        choiceGenerations[44] = generation;
                        consumeToken(25);
                        parseExpressionList();
                        consumeToken(15);
                        consumeToken(24);

                        // Optional 29 then optional 28, each taken only when it is the next token.
                        if (lookaheadCreateStart(2))
                        {
                            consumeToken(29);
                        }

                        if (lookaheadExpressionTail(2))
                        {
                            consumeToken(28);
                        }
                        return;
                    }
            }
        }
    }

    /**
     * Same clause layout as parseIfExpression, but each clause body is an operator chain rather
     * than an expression list, and it ends at 15 with no repeated 20 and no trailing 28.
     */
    public final void parseFunctionCall() throws ParseException2, Exception
    {
        consumeToken(20);

        switch ((nextKind == -1) ? peekNextKind() : nextKind)
        {
            case 29:
            case 30:
            case 31:
            case 32:
                parseNameChain();
                break;

            default:
                choiceGenerations[46] = generation;
                break;
        }

        consumeToken(21);
        parseNameChain();
        consumeToken(17);
        // Operator chains need at least one item, unlike expression lists.
        parseOperatorChain();

        while (true)
        {
            switch ((nextKind == -1) ? peekNextKind() : nextKind)
            {
                case 21:
                    consumeToken(21);
                    parseNameChain();
                    consumeToken(17);
                    parseOperatorChain();
                    continue;

                default:
                    {
                        choiceGenerations[47] = generation;
                        switch ((nextKind == -1) ? peekNextKind() : nextKind)
                        {
                            case 19:
                                consumeToken(19);
                                parseOperatorChain();
                                break;

                            default:
                                choiceGenerations[48] = generation;
                                break;
                        }

                        // The call ends with this 15 alone.
                        consumeToken(15);
                        return;
                    }
            }
        }
    }

    /**
     * Parses 16, an optional name chain, 17, an operator chain, an optional 19 with another chain,
     * and a closing 26.
     */
    public final void parseNestedExpression() throws ParseException2, Exception
    {
        consumeToken(16);

        switch ((nextKind == -1) ? peekNextKind() : nextKind)
        {
            case 29:
            case 30:
            case 31:
            case 32:
                parseNameChain();
                break;

            default:
                choiceGenerations[49] = generation;
                break;
        }

        consumeToken(17);
        parseOperatorChain();

        switch ((nextKind == -1) ? peekNextKind() : nextKind)
        {
            case 19:
                consumeToken(19);
                parseOperatorChain();
                break;

            default:
                choiceGenerations[50] = generation;
                break;
        }

        // Closed by 26 rather than by the 15 16 pair that parseCaseExpression uses.
        consumeToken(26);
    }

    /**
     * Parses one or more items, each a nested expression (16), a function call (20) or a token of
     * kind 29 to 32, and stops at the first other kind.
     */
    public final void parseOperatorChain() throws ParseException2, Exception
    {
        while (true)
        {
            switch ((nextKind == -1) ? peekNextKind() : nextKind)
            {
                case 16:
                    parseNestedExpression();
                    break;

                case 20:
                    parseFunctionCall();
                    break;

                case 29:
                    consumeToken(29);
                    break;

                case 30:
                    consumeToken(30);
                    break;

                case 31:
                    consumeToken(31);
                    break;

                case 32:
                    consumeToken(32);
                    break;

                default:
                    choiceGenerations[51] = generation;
                    consumeToken(-1);
                    throw new ParseException2();
            }

            // Only these six kinds continue the chain; anything else returns without consuming it.
            switch ((nextKind == -1) ? peekNextKind() : nextKind)
            {
                case 16:
                case 20:
                case 29:
                case 30:
                case 31:
                case 32:
                    continue;

                default:
                    choiceGenerations[52] = generation;
                    return;
            }
        }
    }

    /**
     * Parses the fixed opening 27 29 12 24, then one or more tokens of kinds 29 to 32, and
     * requires a closing 28.
     */
    public final void parseSetList() throws ParseException2, Exception
    {
        consumeToken(27);
        consumeToken(29);
        consumeToken(12);
        consumeToken(24);

        // Same item kinds as parseNameChain, but here the loop ends by requiring 28.
        while (true)
        {
            switch ((nextKind == -1) ? peekNextKind() : nextKind)
            {
                case 29:
                    consumeToken(29);
                    break;

                case 30:
                    consumeToken(30);
                    break;

                case 31:
                    consumeToken(31);
                    break;

                case 32:
                    consumeToken(32);
                    break;

                default:
                    choiceGenerations[53] = generation;
                    consumeToken(-1);
                    throw new ParseException2();
            }

            switch ((nextKind == -1) ? peekNextKind() : nextKind)
            {
                case 29:
                case 30:
                case 31:
                case 32:
                    continue;

                default:
                    {
                        choiceGenerations[54] = generation;
                        consumeToken(28);
                        return;
                    }
            }
        }
    }

    /**
     * Each lookahead method allows xla new tokens past currentToken, runs one scan from there and
     * inverts its result, because scans return true on a mismatch; recordPendingCall then logs the
     * attempt under a fixed id so replayPendingCalls can rerun it. Here the scan is scanFromPart
     * under id 0.
     */
    private final boolean lookaheadValue(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanFromPart();
        recordPendingCall(0, xla);
        return ret;
    }

    /**
     * Id 1: true when the next tokens fit scanTableSource, the opening of parseTableSource.
     */
    private final boolean lookaheadNested(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanSelectPart();
        recordPendingCall(1, xla);
        return ret;
    }

    /**
     * Id 2: true when the next tokens fit scanSubquerySource, the opening of parseSubquerySource.
     */
    private final boolean lookaheadGrouped(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanCreateTail();
        recordPendingCall(2, xla);
        return ret;
    }

    /**
     * Id 3: true when the next token can start another item of a value expression body, checked by
     * scanNotPredicate.
     */
    private final boolean lookaheadOptional(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanNotPredicate();
        recordPendingCall(3, xla);
        return ret;
    }

    /**
     * Id 4: true when the tokens ahead can start a value expression body, checked by
     * scanOperandClause.
     */
    private final boolean lookaheadExpressionStart(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanOperandClause();
        recordPendingCall(4, xla);
        return ret;
    }

    /**
     * Id 5: true when the next token is 28.
     */
    private final boolean lookaheadSemicolon(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanSemicolonSep();
        recordPendingCall(5, xla);
        return ret;
    }

    /**
     * Id 6: drives parseExpressionTerm's first choice, via scanBoolTerm.
     */
    private final boolean lookaheadJoinStart(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanBoolTerm();
        recordPendingCall(6, xla);
        return ret;
    }

    /**
     * Id 7: drives parseExpressionTerm's second choice, via scanOrClause.
     */
    private final boolean lookaheadWhereClause(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanOrClause();
        recordPendingCall(7, xla);
        return ret;
    }

    /**
     * Id 8: drives parseExpressionTerm's third choice, via scanAndClause.
     */
    private final boolean lookaheadQueryStart(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanAndClause();
        recordPendingCall(8, xla);
        return ret;
    }

    /**
     * Id 9: drives parseExpressionTerm's fourth choice, via scanUnaryOp.
     */
    private final boolean lookaheadAlterStart(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanUnaryOp();
        recordPendingCall(9, xla);
        return ret;
    }

    /**
     * Id 10: drives parseExpressionTerm's fifth choice, via scanBinaryExpr.
     */
    private final boolean lookaheadSetStart(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanBinaryExpr();
        recordPendingCall(10, xla);
        return ret;
    }

    /**
     * Id 11: true when the next token is 29, for parseGroupList's optional 29.
     */
    private final boolean lookaheadAlias(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanTermChain();
        recordPendingCall(11, xla);
        return ret;
    }

    /**
     * Id 12: true when the next token is 28, for parseGroupList's optional 28.
     */
    private final boolean lookaheadIdentifierList(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanComparison();
        recordPendingCall(12, xla);
        return ret;
    }

    /**
     * Id 13: true when the next token is 28, for parseInnerList's optional 28.
     */
    private final boolean lookaheadBetween(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanCompareOp();
        recordPendingCall(13, xla);
        return ret;
    }

    /**
     * Id 14: true when the next token is 28, for parseCaseExpression's optional 28.
     */
    private final boolean lookaheadElseBranch(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanEqualityOp();
        recordPendingCall(14, xla);
        return ret;
    }

    /**
     * Id 15: true when the next token is 28, for parseIfExpression's optional 28.
     */
    private final boolean lookaheadWhenBranch(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanLeadingOperand();
        recordPendingCall(15, xla);
        return ret;
    }

    /**
     * Id 16: true when the next token is 29, for parseBetweenExpression's optional 29.
     */
    private final boolean lookaheadTerminator(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanRelatedToken();
        recordPendingCall(16, xla);
        return ret;
    }

    /**
     * Id 17: true when the next token is 28, for parseBetweenExpression's optional 28.
     */
    private final boolean lookaheadOrderClause(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanStringToken();
        recordPendingCall(17, xla);
        return ret;
    }

    /**
     * Id 18: true when the next token is 29, for parseJoinExpression's optional 29.
     */
    private final boolean lookaheadCreateStart(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanIdentifierToken();
        recordPendingCall(18, xla);
        return ret;
    }

    /**
     * Id 19: true when the next token is 28, for parseJoinExpression's optional 28.
     */
    private final boolean lookaheadExpressionTail(int xla)
    {
        this.scanDepth = xla;
        scanAnchor = scanToken = currentToken;
        boolean ret = !scanSpecialToken();
        recordPendingCall(19, xla);
        return ret;
    }

    /**
     * Scans the opening of a function call: 20, an optional name chain, then 21.
     */
    private final boolean scanFunctionCallStart()
    {
        if (scanTupleOrNext(20))
            return true;

        // Stops with a match when the budget ran out exactly on the 20.
        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        // Optional part: if the name chain fails, scanToken returns to sc and scanning goes on, so
        // a missing chain costs nothing; if it matches and the budget ends there, the scan stops
        // as a match.
        Token2 sc = scanToken;
        if (scanFunctionName())
            scanToken = sc;
        else if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(21))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches a single 29; the result comes from scanTupleOrNext, as the checks after it return
     * false either way.
     */
    private final boolean scanIdentifierToken()
    {
        if (scanTupleOrNext(29))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper so scanNotPredicate can try a function-call opening as one of its alternatives.
     */
    private final boolean scanArgumentFunction()
    {
        if (scanFunctionCallStart())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches a single 28 for lookaheadOrderClause.
     */
    private final boolean scanStringToken()
    {
        if (scanTupleOrNext(28))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches the 29 33 prefix that parseJoinExpression accepts.
     */
    private final boolean scanJoinLabel()
    {
        if (scanTupleOrNext(29))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(33))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Scans parseJoinExpression's opening: optional 29 33 prefix, then 24, 29 and 13.
     */
    private final boolean scanJoinExpression()
    {
        Token2 sc = scanToken;
        if (scanJoinLabel())
            scanToken = sc;
        else if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(24))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(29))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(13))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches a single 27, one of scanNotPredicate's alternatives.
     */
    private final boolean scanArgumentKeyword()
    {
        if (scanTupleOrNext(27))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches a single 33, one of scanNotPredicate's alternatives.
     */
    private final boolean scanArgumentMarker()
    {
        if (scanTupleOrNext(33))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches a single 29 for lookaheadTerminator.
     */
    private final boolean scanRelatedToken()
    {
        if (scanTupleOrNext(29))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper so scanNotPredicate can try one operand token as an alternative.
     */
    private final boolean scanArgumentOperand()
    {
        if (scanOperandToken())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches 22 followed by a name chain, the optional part of parseBetweenExpression.
     */
    private final boolean scanBetweenName()
    {
        if (scanTupleOrNext(22))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanNameChain())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches the 29 33 prefix that parseBetweenExpression accepts.
     */
    private final boolean scanBetweenLabel()
    {
        if (scanTupleOrNext(29))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(33))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Scans parseBetweenExpression's full shape up to the closing 15 23, though the three-token
     * budget of lookaheadJoinStart usually stops it after the first few tokens.
     */
    private final boolean scanBetweenExpression()
    {
        Token2 sc = scanToken;
        if (scanBetweenLabel())
            scanToken = sc;
        else if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        // Second optional part; each optional part rewinds to its own saved token when it fails.
        Token2 sc1 = scanToken;
        if (scanBetweenName())
            scanToken = sc1;
        else if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(23))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanExpressionList())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(15))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(23))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches a single 28 for lookaheadWhenBranch.
     */
    private final boolean scanLeadingOperand()
    {
        if (scanTupleOrNext(28))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper so scanIfExpression can treat the name chain as an optional part.
     */
    private final boolean scanIfName()
    {
        if (scanNameChain())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Tries five alternatives from the same saved token: an operand, 33, 27, a function-call
     * opening and a nested-expression opening, matching the item choices of parseValueExpression's
     * loop.
     */
    private final boolean scanNotPredicate()
    {
        // A failing alternative returns true, and the code rewinds to sc and tries the next, so
        // the method returns true only when all five fail; a match in any of them, or running out
        // of budget inside one, ends with false.
        Token2 sc = scanToken;
        if (scanArgumentOperand()) {
            scanToken = sc;
            if (scanArgumentMarker()) {
                scanToken = sc;
                if (scanArgumentKeyword()) {
                    scanToken = sc;
                    if (scanArgumentFunction()) {
                        scanToken = sc;
                        if (scanArgumentNested())
                            return true;
                        if (scanDepth == 0 && scanToken == scanAnchor)
                            return false;
                    } else if (scanDepth == 0 && scanToken == scanAnchor)
                        return false;
                } else if (scanDepth == 0 && scanToken == scanAnchor)
                    return false;
            } else if (scanDepth == 0 && scanToken == scanAnchor) {
                return false;
            }
        } else if (scanDepth == 0 && scanToken == scanAnchor) {
            return false;
        }
        return false;
    }

    /**
     * Matches the optional 7 of parseSubquerySource.
     */
    private final boolean scanSubquerySourcePrefix()
    {
        if (scanTupleOrNext(7))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Scans the opening of an if expression: 20, an optional name chain, then 21, the same shape
     * as scanFunctionCallStart.
     */
    private final boolean scanIfExpression()
    {
        if (scanTupleOrNext(20))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        Token2 sc1 = scanToken;
        if (scanIfName())
            scanToken = sc1;
        else if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(21))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Scans parseSubquerySource's opening: optional 7, then 10 and 29.
     */
    private final boolean scanSubquerySource()
    {
        Token2 sc1 = scanToken;
        if (scanSubquerySourcePrefix())
            scanToken = sc1;
        else if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(10))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(29))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches a single 30, the last name-chain kind tried.
     */
    private final boolean scanNameChainKind30()
    {
        if (scanTupleOrNext(30))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper so scanOperandClause can try a nested-expression opening as its first item.
     */
    private final boolean scanFirstArgumentNested()
    {
        if (scanNestedExpressionStart())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches a single 28 for lookaheadElseBranch.
     */
    private final boolean scanEqualityOp()
    {
        if (scanTupleOrNext(28))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    private final boolean scanNameChainKind32()
    {
        if (scanTupleOrNext(32))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    private final boolean scanNameChainKind31()
    {
        if (scanTupleOrNext(31))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Scans the opening of a case expression: 16 followed by a name chain.
     */
    private final boolean scanCaseExpression()
    {
        if (scanTupleOrNext(16))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanNameChain())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches a single 28; used by lookaheadIdentifierList and as the last optional part of
     * scanGroupList.
     */
    private final boolean scanComparison()
    {
        if (scanTupleOrNext(28))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper so scanOperandClause can try a function-call opening as its first item.
     */
    private final boolean scanFirstArgumentFunction()
    {
        if (scanFunctionCallStart())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Tries 29, 31, 32 and 30 in turn from the same saved token; the tokens accepted are the same
     * four as parseNameChain, only in another order.
     */
    private final boolean scanNameChainItem()
    {
        Token2 sc = scanToken;
        if (scanNameChainKind29()) {
            scanToken = sc;
            if (scanNameChainKind31()) {
                scanToken = sc;
                if (scanNameChainKind32()) {
                    scanToken = sc;
                    if (scanNameChainKind30())
                        return true;
                    if (scanDepth == 0 && scanToken == scanAnchor)
                        return false;
                } else if (scanDepth == 0 && scanToken == scanAnchor) {
                    return false;
                }
            } else if (scanDepth == 0 && scanToken == scanAnchor) {
                return false;
            }
        } else if (scanDepth == 0 && scanToken == scanAnchor) {
            return false;
        }
        return false;
    }

    private final boolean scanNameChainKind29()
    {
        if (scanTupleOrNext(29))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Requires one name-chain token, then takes more until one fails.
     */
    private final boolean scanNameChain()
    {
        if (scanNameChainItem())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        // The failing attempt is undone by resetting scanToken to sc, and the chain counts as
        // matched; the loop also ends with a match once the budget is spent at the anchor.
        do {
            Token2 sc = scanToken;
            if (scanNameChainItem()) {
                scanToken = sc;
                return false;
            }
        } while (scanDepth != 0 || scanToken != scanAnchor);
        return false;
    }

    /**
     * Matches a single 9, the second choice after 8 in scanTableSource.
     */
    private final boolean scanTableSourceKind9()
    {
        if (scanTupleOrNext(9))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches a single 28 for lookaheadBetween.
     */
    private final boolean scanCompareOp()
    {
        if (scanTupleOrNext(28))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    private final boolean scanTableSourceKind8()
    {
        if (scanTupleOrNext(8))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches a single 21, the keyword that opens each branch group.
     */
    private final boolean scanGroupBranchKeyword()
    {
        if (scanTupleOrNext(21))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper so scanOperandClause can try one operand token as its first item.
     */
    private final boolean scanFirstArgumentOperand()
    {
        if (scanOperandToken())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches a single 29; used by lookaheadAlias and in scanGroupList for the optional 29.
     */
    private final boolean scanTermChain()
    {
        if (scanTupleOrNext(29))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    private final boolean scanOperandKind11()
    {
        if (scanTupleOrNext(11))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches the optional 7 of parseTableSource.
     */
    private final boolean scanTableSourcePrefix()
    {
        if (scanTupleOrNext(7))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Checks the start of a branch section: 12, a 21, then any further 21 tokens until one fails;
     * it does not scan the tokens inside each group.
     */
    private final boolean scanGroupBranches()
    {
        if (scanTupleOrNext(12))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanGroupBranchKeyword())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        do {
            Token2 sc = scanToken;
            if (scanGroupBranchKeyword()) {
                scanToken = sc;
                return false;
            }
        } while (scanDepth != 0 || scanToken != scanAnchor);
        return false;
    }

    /**
     * Matches the 29 33 prefix that parseGroupList accepts.
     */
    private final boolean scanGroupLabel()
    {
        if (scanTupleOrNext(29))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(33))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Scans parseGroupList's shape: optional label, 14, an expression list, optional branches, 15,
     * and then the optional 29 and optional 28.
     */
    private final boolean scanGroupList()
    {
        Token2 sc = scanToken;
        if (scanGroupLabel())
            scanToken = sc;
        else if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(14))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanExpressionList())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        Token2 sc1 = scanToken;
        if (scanGroupBranches())
            scanToken = sc1;
        else if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(15))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        Token2 sc2 = scanToken;
        if (scanTermChain())
            scanToken = sc2;
        else if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        Token2 sc3 = scanToken;
        if (scanComparison())
            scanToken = sc3;
        else if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Scans parseTableSource's opening: optional 7, then 8 or 9, then 29.
     */
    private final boolean scanTableSource()
    {
        Token2 sc = scanToken;
        if (scanTableSourcePrefix())
            scanToken = sc;
        else if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        // 8 is tried first; only when it fails is scanToken rewound and 9 tried, and failing both
        // ends the scan.
        Token2 sc1 = scanToken;
        if (scanTableSourceKind8()) {
            scanToken = sc1;
            if (scanTableSourceKind9())
                return true;
            if (scanDepth == 0 && scanToken == scanAnchor)
                return false;
        } else if (scanDepth == 0 && scanToken == scanAnchor) {
            return false;
        }

        if (scanTupleOrNext(29))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Scans a value expression body: a first item that is an operand, a function-call opening or a
     * nested-expression opening, followed by any number of further items as checked by
     * scanNotPredicate.
     */
    private final boolean scanOperandClause()
    {
        Token2 sc = scanToken;
        if (scanFirstArgumentOperand()) {
            scanToken = sc;
            if (scanFirstArgumentFunction()) {
                scanToken = sc;
                if (scanFirstArgumentNested())
                    return true;
                if (scanDepth == 0 && scanToken == scanAnchor)
                    return false;
            } else if (scanDepth == 0 && scanToken == scanAnchor) {
                return false;
            }
        } else if (scanDepth == 0 && scanToken == scanAnchor) {
            return false;
        }
        // Further items repeat until one fails, and that attempt is undone; the body still counts
        // as matched.
        do {
            Token2 sc1 = scanToken;
            if (scanNotPredicate()) {
                scanToken = sc1;
                return false;
            }
        } while (scanDepth != 0 || scanToken != scanAnchor);
        return false;
    }

    private final boolean scanOperandKind10()
    {
        if (scanTupleOrNext(10))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper around scanExpressionTerm for use inside scanExpressionList.
     */
    private final boolean scanExpressionListItem()
    {
        if (scanExpressionTerm())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Zero or more terms: even a first term that fails is undone and reported as a match, so an
     * empty list always scans successfully.
     */
    private final boolean scanExpressionList()
    {
        do {
            Token2 sc = scanToken;
            if (scanExpressionListItem()) {
                scanToken = sc;
                return false;
            }
        } while (scanDepth != 0 || scanToken != scanAnchor);
        return false;
    }

    private final boolean scanValueStartKind27()
    {
        if (scanTupleOrNext(27))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    private final boolean scanOperandKind9()
    {
        if (scanTupleOrNext(9))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Checks parseSetList's first three tokens, 27 29 12, which is all that lookaheadWhereClause's
     * three-token budget can reach.
     */
    private final boolean scanSetList()
    {
        if (scanTupleOrNext(27))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(29))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(12))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper so scanExpressionTerm can try an if-expression opening as its last alternative.
     */
    private final boolean scanIfTerm()
    {
        if (scanIfExpression())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper so scanExpressionTerm can try a case-expression opening.
     */
    private final boolean scanCaseTerm()
    {
        if (scanCaseExpression())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper around scanGroupList for lookaheadSetStart and scanExpressionTerm.
     */
    private final boolean scanBinaryExpr()
    {
        if (scanGroupList())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    private final boolean scanValueStartKind29()
    {
        if (scanTupleOrNext(29))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper around scanJoinExpression for lookaheadAlterStart and scanExpressionTerm.
     */
    private final boolean scanUnaryOp()
    {
        if (scanJoinExpression())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Scans parseValueExpression's non-empty form: 29 or 27, then an optional body and an optional
     * 28.
     */
    private final boolean scanValueExpressionBody()
    {
        // 29 is tried before 27; the order doesn't change the result, since a token has one kind.
        Token2 sc = scanToken;
        if (scanValueStartKind29()) {
            scanToken = sc;
            if (scanValueStartKind27())
                return true;
            if (scanDepth == 0 && scanToken == scanAnchor)
                return false;
        } else if (scanDepth == 0 && scanToken == scanAnchor) {
            return false;
        }

        // Both following parts are optional, so once the first token matches, the rest of the scan
        // can't fail.
        Token2 sc1 = scanToken;
        if (scanOperandClause())
            scanToken = sc1;
        else if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        Token2 sc2 = scanToken;
        if (scanSemicolonSep())
            scanToken = sc2;
        else if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    private final boolean scanOperandKind8()
    {
        if (scanTupleOrNext(8))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    private final boolean scanOperandKind32()
    {
        if (scanTupleOrNext(32))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper around scanValueExpression for lookaheadQueryStart and scanExpressionTerm.
     */
    private final boolean scanAndClause()
    {
        if (scanValueExpression())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper around scanSetList for lookaheadWhereClause and scanExpressionTerm.
     */
    private final boolean scanOrClause()
    {
        if (scanSetList())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches a single 28; used by lookaheadSemicolon and as the trailing part of
     * scanValueExpressionBody.
     */
    private final boolean scanSemicolonSep()
    {
        if (scanTupleOrNext(28))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper around scanBetweenExpression for lookaheadJoinStart and scanExpressionTerm.
     */
    private final boolean scanBoolTerm()
    {
        if (scanBetweenExpression())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Tries the seven term forms in the same order as parseExpressionTerm, each from the same
     * saved token, and returns true only when every one fails; scanExpressionList relies on this
     * to decide whether another term follows.
     */
    private final boolean scanExpressionTerm()
    {
        Token2 sc = scanToken;
        if (scanBoolTerm()) {
            scanToken = sc;
            if (scanOrClause()) {
                scanToken = sc;
                if (scanAndClause()) {
                    scanToken = sc;
                    if (scanUnaryOp()) {
                        scanToken = sc;
                        if (scanBinaryExpr()) {
                            scanToken = sc;
                            if (scanCaseTerm()) {
                                scanToken = sc;
                                if (scanIfTerm())
                                    return true;
                                if (scanDepth == 0 && scanToken == scanAnchor)
                                    return false;
                            } else if (scanDepth == 0 && scanToken == scanAnchor) {
                                return false;
                            }
                        } else if (scanDepth == 0 && scanToken == scanAnchor) {
                            return false;
                        }
                    } else if (scanDepth == 0 && scanToken == scanAnchor) {
                        return false;
                    }
                } else if (scanDepth == 0 && scanToken == scanAnchor) {
                    return false;
                }
            } else if (scanDepth == 0 && scanToken == scanAnchor) {
                return false;
            }
        } else if (scanDepth == 0 && scanToken == scanAnchor) {
            return false;
        }
        return false;
    }

    private final boolean scanOperandKind31()
    {
        if (scanTupleOrNext(31))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper so scanNestedExpressionStart can treat the name chain as an optional part.
     */
    private final boolean scanNestedName()
    {
        if (scanNameChain())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Mirrors parseValueExpression: a lone 28 is tried first, and the longer form only when 28
     * fails.
     */
    private final boolean scanValueExpression()
    {
        Token2 sc = scanToken;
        if (scanValueTerminatorOnly()) {
            scanToken = sc;
            if (scanValueExpressionBody())
                return true;
            if (scanDepth == 0 && scanToken == scanAnchor)
                return false;
        } else if (scanDepth == 0 && scanToken == scanAnchor) {
            return false;
        }
        return false;
    }

    /**
     * Matches the lone-28 form of a value expression.
     */
    private final boolean scanValueTerminatorOnly()
    {
        if (scanTupleOrNext(28))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    private final boolean scanOperandKind7()
    {
        if (scanTupleOrNext(7))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    private final boolean scanOperandKind24()
    {
        if (scanTupleOrNext(24))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Scans the opening of a nested expression: 16, an optional name chain, then 17.
     */
    private final boolean scanNestedExpressionStart()
    {
        if (scanTupleOrNext(16))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        Token2 sc = scanToken;
        if (scanNestedName())
            scanToken = sc;
        else if (scanDepth == 0 && scanToken == scanAnchor)
            return false;

        if (scanTupleOrNext(17))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Matches a single 28 for lookaheadExpressionTail.
     */
    private final boolean scanSpecialToken()
    {
        if (scanTupleOrNext(28))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    private final boolean scanOperandKind30()
    {
        if (scanTupleOrNext(30))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    private final boolean scanOperandKind13()
    {
        if (scanTupleOrNext(13))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Tries the eleven operand kinds in turn from the same saved token, beginning with 29; it
     * fails only when the token has none of them.
     */
    private final boolean scanOperandToken()
    {
        Token2 sc = scanToken;
        if (scanOperandKind29()) {
            scanToken = sc;
            if (scanOperandKind7()) {
                scanToken = sc;
                if (scanOperandKind8()) {
                    scanToken = sc;
                    if (scanOperandKind9()) {
                        scanToken = sc;
                        if (scanOperandKind10()) {
                            scanToken = sc;
                            if (scanOperandKind11()) {
                                scanToken = sc;
                                if (scanOperandKind13()) {
                                    scanToken = sc;
                                    if (scanOperandKind24()) {
                                        scanToken = sc;
                                        if (scanOperandKind31()) {
                                            scanToken = sc;
                                            if (scanOperandKind32()) {
                                                scanToken = sc;
                                                if (scanOperandKind30())
                                                    return true;
                                                if (scanDepth == 0 && scanToken == scanAnchor)
                                                    return false;
                                            } else if (scanDepth == 0 && scanToken == scanAnchor) {
                                                return false;
                                            }
                                        } else if (scanDepth == 0 && scanToken == scanAnchor) {
                                            return false;
                                        }
                                    } else if (scanDepth == 0 && scanToken == scanAnchor) {
                                        return false;
                                    }
                                } else if (scanDepth == 0 && scanToken == scanAnchor) {
                                    return false;
                                }
                            } else if (scanDepth == 0 && scanToken == scanAnchor) {
                                return false;
                            }
                        } else if (scanDepth == 0 && scanToken == scanAnchor) {
                            return false;
                        }
                    } else if (scanDepth == 0 && scanToken == scanAnchor) {
                        return false;
                    }
                } else if (scanDepth == 0 && scanToken == scanAnchor) {
                    return false;
                }
            } else if (scanDepth == 0 && scanToken == scanAnchor) {
                return false;
            }
        } else if (scanDepth == 0 && scanToken == scanAnchor) {
            return false;
        }
        return false;
    }

    private final boolean scanOperandKind29()
    {
        if (scanTupleOrNext(29))
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper around scanSubquerySource for lookaheadGrouped.
     */
    private final boolean scanCreateTail()
    {
        if (scanSubquerySource())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper so scanFunctionCallStart can treat the name chain as an optional part.
     */
    private final boolean scanFunctionName()
    {
        if (scanNameChain())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper around scanTableSource for lookaheadNested.
     */
    private final boolean scanSelectPart()
    {
        if (scanTableSource())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper so scanNotPredicate can try a nested-expression opening.
     */
    private final boolean scanArgumentNested()
    {
        if (scanNestedExpressionStart())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    /**
     * Wrapper around scanValueExpression for lookaheadValue.
     */
    private final boolean scanFromPart()
    {
        if (scanValueExpression())
            return true;

        if (scanDepth == 0 && scanToken == scanAnchor)
            return false;
        return false;
    }

    // Advances the lookahead position and reports true when the token there is not of the given kind
    private final boolean scanTupleOrNext(int kind)
    {
        // At the anchor the scan steps onto a token no earlier step reached, so it spends one unit
        // of scanDepth and the anchor moves with it; behind the anchor, after a rewind, it just
        // follows next without spending budget.
        if (scanToken == scanAnchor)
        {
            scanDepth--;
            // Tokens fetched here are linked into the same list consumeToken later walks, so the
            // parser reuses them instead of reading them again.
            if (scanToken.next == null)
            {
                Token2 last = scanToken;
                Token2 fetched = tokenManager.getNextToken();
                last.next = fetched;
                scanToken = fetched;
                scanAnchor = fetched;
            }
            else
            {
                scanAnchor = scanToken = scanToken.next;
            }
        }
        else
        {
            scanToken = scanToken.next;
        }

        // During replay, logs this kind at its distance from currentToken; for example, the first
        // token after currentToken is at distance 1 and fills sequence position 0.
        if (rescanning)
        {
            int i = 0;
            Token2 tok;
            for (tok = currentToken; tok != null && tok != scanToken; tok = tok.next)
            {
                i++;
            }
            // When the walk from currentToken runs off the end without meeting scanToken, nothing
            // is logged.
            if (tok != null)
            {
                addLookaheadTrace(kind, i);
            }
        }

        if (scanToken.kind != kind)
        {
            return true;
        }
        return false;
    }

    /**
     * Advances to the next token and returns it if it has the wanted kind; otherwise it restores
     * the cursor and throws a ParseException2 listing what was expected.
     */
    private final Token2 consumeToken(int kind) throws ParseException2
    {
        Token2 oldToken;
        // Uses the next token if a peek or a scan already linked one; otherwise it pulls a new one
        // from the tokenizer and links it.
        if ((oldToken = this.currentToken).next != null)
        {
            this.currentToken = this.currentToken.next;
        }
        else
        {
            this.currentToken = this.currentToken.next = tokenManager.getNextToken();
        }

        // The cached peek belonged to the old position, so it is dropped.
        nextKind = -1;

        if (this.currentToken.kind == kind)
        {
            // A match advances generation, so choice marks and lookahead records made at the
            // previous position no longer equal it.
            generation++;

            // every 100 tokens, drop cached lookahead positions that are behind the parser
            if (++cleanupCounter > 100)
            {
                // Because the counter must exceed 100, the sweep runs once every 101 matched
                // tokens.
                cleanupCounter = 0;
                for (int i = 0; i < pendingCalls.length; i++)
                {
                    for (JJCalls c = pendingCalls[i]; c != null; c = c.next)
                    {
                        // Only entries already behind generation lose their token, and
                        // replayPendingCalls skips those anyway because it needs a generation
                        // greater than the current one.
                        if (c.generation < generation)
                        {
                            c.token = null;
                        }
                    }
                }
            }
            return this.currentToken;
        }

        // On a mismatch the cursor goes back, so currentToken stays on the last good token, and
        // the wanted kind is stored for buildParseException.
        this.currentToken = oldToken;
        expectedKind = kind;
        throw buildParseException();
    }

    /**
     * Steps to the next token with no kind check, still bumping generation and clearing the peek
     * cache; it leaves cleanupCounter alone.
     */
    public final Token2 advanceCursor()
    {
        if (currentToken.next != null)
        {
            currentToken = currentToken.next;
        }
        else
        {
            currentToken = currentToken.next = tokenManager.getNextToken();
        }

        nextKind = -1;
        generation++;

        return currentToken;
    }

    /**
     * Returns the token that lies index steps past currentToken, or past scanToken when traceOn is
     * set, fetching and linking tokens as needed; index 0 returns the base token itself, and the
     * parser's position does not change.
     */
    public final Token2 getTokenAt(int index)
    {
        Token2 t = traceOn ? scanToken : currentToken;

        for (int i = 0; i < index; ++i)
        {
            if (t.next != null)
            {
                t = t.next;
            }
            else
            {
                t = t.next = tokenManager.getNextToken();
            }
        }
        return t;
    }

    /**
     * Reads the kind of the token after currentToken and caches it in nextKind, fetching and
     * linking the token if it is not there yet.
     */
    private final int peekNextKind()
    {
        // peekedToken is assigned before the fetch, so after a fetch it holds null.
        if ((peekedToken = currentToken.next) == null)
        {
            return (nextKind = (currentToken.next = tokenManager.getNextToken()).kind);
        }
        else
        {
            return (nextKind = peekedToken.kind);
        }
    }

    /**
     * Builds token sequences during replay. An index one past the current length extends the
     * sequence; any other index first saves the current sequence into expectedLists (if it is
     * nonempty and not already there) and then cuts it to index entries ending with tok. Example:
     * indexes 1, 2 build [a, b]; a later call with index 1 saves [a, b] and restarts with [c].
     */
    private void addLookaheadTrace(int tok, int index)
    {
        // Indexes of 100 or more are ignored, which keeps every write inside the 100-slot
        // sequenceBuffer.
        if (index >= 100)
        {
            return;
        }

        if (index == this.sequenceLength + 1)
        {
            this.sequenceBuffer[this.sequenceLength++] = tok;
        }
        else if (this.sequenceLength != 0)
        {
            this.expectedBuffer = new int[this.sequenceLength];
            for (int i = 0; i < this.sequenceLength; i++)
            {
                this.expectedBuffer[i] = this.sequenceBuffer[i];
            }

            // A sequence counts as present only when an existing entry has the same length and the
            // same kind at every position.
            boolean exists = false;
            Enumeration e = this.expectedLists.elements();
            while (e.hasMoreElements())
            {
                int[] oldentry = (int[]) e.nextElement();
                if (oldentry.length == this.expectedBuffer.length)
                {
                    exists = true;
                    for (int i = 0; i < this.expectedBuffer.length; i++)
                    {
                        if (oldentry[i] != this.expectedBuffer[i])
                        {
                            exists = false;
                            break;
                        }
                    }
                    if (exists)
                    {
                        break;
                    }
                }
            }
            if (!exists)
            {
                this.expectedLists.addElement(this.expectedBuffer);
            }
            // Index 0, used by the final flush in buildParseException, saves the sequence without
            // starting a new one.
            if (index != 0)
            {
                this.sequenceBuffer[(this.sequenceLength = index) - 1] = tok;
            }
        }
    }

    /**
     * Collects every expected continuation at the failing token into expectedLists and wraps it,
     * together with currentToken, in a new ParseException2. Single kinds come from expectedKind
     * and from reached choice points; longer sequences come from replaying recorded lookaheads.
     */
    public final ParseException2 buildParseException()
    {
        // Earlier failures' lists are discarded, so the result covers only this failure.
        this.expectedLists.removeAllElements();

        // One flag per token kind 0 to 33.
        boolean[] tokenset = new boolean[34];

        for (int i = 0; i < 34; i++)
        {
            tokenset[i] = false;
        }

        if (this.expectedKind >= 0)
        {
            tokenset[this.expectedKind] = true;
            this.expectedKind = -1;
        }

        // Example: if slot 5 was marked at this generation, every bit j set in choiceMasksLow[5]
        // marks kind j, and every bit set in choiceMasksHigh[5] marks kind 32 + j.
        for (int i = 0; i < 55; i++)
        {
            if (this.choiceGenerations[i] == this.generation)
            {
                for (int j = 0; j < 32; j++)
                {
                    if ((this.choiceMasksLow[i] & (1 << j)) != 0)
                    {
                        tokenset[j] = true;
                    }

                    if ((this.choiceMasksHigh[i] & (1 << j)) != 0)
                    {
                        tokenset[32 + j] = true;
                    }
                }
            }
        }

        // Each marked kind becomes a one-element sequence, in ascending kind order.
        for (int i = 0; i < 34; i++)
        {
            if (tokenset[i])
            {
                this.expectedBuffer = new int[1];
                this.expectedBuffer[0] = i;
                this.expectedLists.addElement(this.expectedBuffer);
            }
        }

        // The trace starts empty before replay fills it.
        sequenceLength = 0;

        // Replaying lookaheads that reached past this point adds the multi-token sequences they
        // tried.
        replayPendingCalls();

        // Index 0 flushes the last sequence still in sequenceBuffer into expectedLists.
        addLookaheadTrace(0, 0);

        int[][] exptokseq = new int[this.expectedLists.size()][];
        for (int i = 0; i < this.expectedLists.size(); ++i)
        {
            exptokseq[i] = (int[]) this.expectedLists.elementAt(i);
        }

        return new ParseException2(this.currentToken, exptokseq, TOKEN_NAMES);
    }

    public final void enableTracing()
    {
    }

    public final void disableTracing()
    {
    }

    /**
     * Reruns each recorded lookahead whose reach goes beyond the current generation, with
     * rescanning set so that scanTupleOrNext logs the kinds visited; the scan results themselves
     * are discarded.
     */
    private final void replayPendingCalls()
    {
        rescanning = true;
        for (int i = 0; i < 20; i++)
        {
            JJCalls p = pendingCalls[i];
            do
            {
                // Only records made from positions whose lookahead extended past the current token
                // are replayed, so their tokens were never cleared by the sweep in consumeToken.
                if (p.generation > generation)
                {
                    // Restores the original budget and start token so the replay visits the same
                    // tokens as the first run.
                    scanDepth = p.amount;
                    scanAnchor = scanToken = p.token;
                    // Case numbers are the ids the lookahead methods pass to recordPendingCall,
                    // each mapped to that method's scan.
                    switch (i)
                    {
                        case 0:
                            scanFromPart();
                            break;
                        case 1:
                            scanSelectPart();
                            break;
                        case 2:
                            scanCreateTail();
                            break;
                        case 3:
                            scanNotPredicate();
                            break;
                        case 4:
                            scanOperandClause();
                            break;
                        case 5:
                            scanSemicolonSep();
                            break;
                        case 6:
                            scanBoolTerm();
                            break;
                        case 7:
                            scanOrClause();
                            break;
                        case 8:
                            scanAndClause();
                            break;
                        case 9:
                            scanUnaryOp();
                            break;
                        case 10:
                            scanBinaryExpr();
                            break;
                        case 11:
                            scanTermChain();
                            break;
                        case 12:
                            scanComparison();
                            break;
                        case 13:
                            scanCompareOp();
                            break;
                        case 14:
                            scanEqualityOp();
                            break;
                        case 15:
                            scanLeadingOperand();
                            break;
                        case 16:
                            scanRelatedToken();
                            break;
                        case 17:
                            scanStringToken();
                            break;
                        case 18:
                            scanIdentifierToken();
                            break;
                        case 19:
                            scanSpecialToken();
                            break;
                        default:
                            break;
                    }
                }
                p = p.next;
            }
            while (p != null);
        }
        // Cleared so that ordinary lookaheads after this do not log trace data.
        rescanning = false;
    }

    /**
     * Stores where lookahead id started and how far it reached, reusing a node in that id's chain
     * that is no longer ahead of the parser or appending one when all are.
     */
    private final void recordPendingCall(int id, int index)
    {
        JJCalls p;
        // Walks past nodes whose reach is still ahead of generation; if the chain ends first, a
        // new node is appended and used.
        for (p = pendingCalls[id]; p.generation > generation; p = p.next)
        {
            if (p.next == null)
            {
                p = p.next = new JJCalls();
                break;
            }
        }
        // Example: at generation 10 with index 2, a scan that used its whole budget leaves
        // scanDepth 0 and stores 12; one that stopped after one new token leaves scanDepth 1 and
        // stores 11.
        p.generation = generation + index - scanDepth;
        p.token = currentToken;
        p.amount = index;
    }

    /**
     * One recorded lookahead in a pendingCalls chain.
     */
    static final class JJCalls
    {
        /**
         * Generation up to which the lookahead reached; replay requires it to exceed the current
         * generation.
         */
        public int generation;
        /**
         * Token the lookahead started from, cleared by the sweep in consumeToken once generation
         * has moved past this node.
         */
        public Token2 token;
        /**
         * Budget the lookahead was given, restored as scanDepth on replay.
         */
        public int amount;
        /**
         * Further nodes for the same lookahead id, added by recordPendingCall when all earlier
         * ones are still live.
         */
        public JJCalls next;

        public JJCalls()
        {
        }
    }
}
