/*
 * Splits PL/SQL-like text into a list of SqlStatement records by recursive descent over the token
 * kinds that OracleTokenManager supplies. parse wraps the text in a reader, builds a parser and
 * calls parseStatements, which calls parseStatement for each statement until the end-of-input
 * kind. Start and end offsets are read from the CharStream around the branch that consumed each
 * statement, and the nested methods record kind, level and column on the SqlStatement passed to
 * them. All methods share one cursor: token is the last consumed token, jjNtk caches the next
 * token's kind, and jj_gen counts consumed tokens. On a mismatch the error lists the kinds
 * expected at choice points stamped with the current jj_gen, and parse turns token and parse
 * errors into a single error statement.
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
 * PL/SQL parser that splits SQL text into SqlStatement objects
 * carrying their start and end offsets.
 */
public class OracleSqlParser implements PlSqlTokens {

	/**
	 * Tokens are fetched from here only when the chain after token has no next element yet;
	 * otherwise already-peeked tokens are reused.
	 */
	public OracleTokenManager tokenManager;
	/**
	 * Its tokenBegin and bufferPosition are read directly to get statement offsets; the
	 * constructor that takes a token manager does not assign it.
	 */
	public CharStream inputStream;
	/**
	 * Last consumed token; it starts as an empty Token2 whose next chain holds tokens already
	 * peeked.
	 */
	public Token2 token;
	public Token2 nextToken;
	/**
	 * Kind of token.next, or -1 when it has not been read yet; every move of token resets it so
	 * the next switch fetches again.
	 */
	private int jjNtk;
	/**
	 * Number of successful consumes; generateParseError compares the stamps in jj_la1 against it.
	 */
	private int jj_gen;

	/**
	 * Parse SQL and return list of SqlStatement objects.
	 * @return List of SqlStatement; on a token or parse error a single
	 *         statement spanning the whole text that carries the error message
	 */
	public static List parse(String sql) throws Exception {
		// Stays null if construction throws, so buildErrorResult then skips setting the level.
		OracleSqlParser parser = null;
		try {
			// A null sql throws NullPointerException here, which neither catch handles.
			StringReader reader = new StringReader(sql);
			BufferedReader br = new BufferedReader(reader);
			parser = new OracleSqlParser(br, sql.length() + 1);
			return parser.parseStatements();
		} catch (TokenMgrError tme) {
			return buildErrorResult(sql, parser, tme.getMessage());
		} catch (ParseException2 pe) {
			return buildErrorResult(sql, parser, pe.getMessage());
		}
	}

	/**
	 * Builds a one-element list whose statement carries errorMsg as its only CompileError and a
	 * null output.
	 */
	private static List buildErrorResult(String sql, OracleSqlParser parser, String errorMsg) {
		SqlStatement errorStmt = new SqlStatement(0, sql.length(), 2);
		if (parser != null) {
			// Level becomes tokenBegin at the failure point, which is the start of the most
			// recently scanned token.
			errorStmt.setLevel(parser.currentLine());
		}
		List compErrs = new ArrayList();
		// The arguments 1, 1 are the same for every error, wherever parsing stopped.
		compErrs.add(new CompileError(1, 1, errorMsg));
		errorStmt.setErrors(compErrs);
		errorStmt.setOutput((String) null);
		List result = new ArrayList();
		result.add(errorStmt);
		return result;
	}

	/**
	 * Returns inputStream.tokenBegin, the same value parseStatement stores as a statement's start,
	 * not a count of lines.
	 */
	private int currentLine() {
		return inputStream.tokenBegin;
	}

	//----------------------------------------------
	// Parse — recursive descent with statement tracking
	//----------------------------------------------

	/*
	 * Reads statements until end of input (token kind 0).
	 */
	final public List parseStatements() throws ParseException2, Exception {
		ArrayList pkl = new ArrayList();
		SqlStatement pk = null;
		while (true) {
			// Peeks without consuming: a statement-start kind hands control to parseStatement, and
			// anything else must be the end kind 0.
			switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
			case 5:
			case 6:
			case 9:
			case 14:
			case 30:
			case 32:
				pk = parseStatement();
				pkl.add(pk);
				break;
			default:
				// Stamping entry 0 with jj_gen lets generateParseError include this choice point's
				// kinds if kind 0 does not follow.
				jj_la1[0] = jj_gen;
				// Input with no statements ends here with an empty list; any other kind makes
				// consumeToken throw.
				consumeToken(0);
				return pkl;
			}
		}
	}

	final public SqlStatement parseStatement() throws ParseException2, Exception {
		SqlStatement pk = null;
		// Index 0 holds the start offset and index 1 the end offset.
		int[] lpc = new int[2];
		pk = new SqlStatement();
		switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
		case 5:
		case 6:
			// The switch has already scanned the first token, so tokenBegin is where that token
			// begins.
			lpc[0] = inputStream.tokenBegin;
			parseDeclaration();
			// Read right after the closing token is consumed and before any further peek. For
			// example, a statement beginning at offset 0 whose last character is at offset 12 gets
			// lpc {0, 13}.
			lpc[1] = inputStream.bufferPosition + 1;
			// Kind 1 marks the declaration/body form and kind 0 a plain segment; the kind-9 branch
			// leaves the kind to parseTarget's helpers.
			pk.setKind(1);
			break;
		case 9:
			lpc[0] = inputStream.tokenBegin;
			parseTarget(pk);
			lpc[1] = inputStream.bufferPosition + 1;
			break;
		case 14:
		case 30:
		case 32:
			lpc[0] = inputStream.tokenBegin;
			parseSegment();
			lpc[1] = inputStream.bufferPosition + 1;
			pk.setKind(0);
			break;
		default:
			jj_la1[1] = jj_gen;
			consumeToken(-1);
			throw new ParseException2();
		}
		// The start goes into line and the end into column; because this runs after parseTarget,
		// any column its helpers set from a name token is replaced by lpc[1].
		pk.setLine(lpc[0]);
		pk.setColumn(lpc[1]);
		return pk;
	}

	/*
	 * Statement introduced by token kind 9, optionally followed by kinds 10 and 11.
	 */
	final public void parseTarget(SqlStatement pt) throws ParseException2, Exception {
		// Kind 10 may only appear together with kind 11; a 10 that is not followed by 11 fails in
		// consumeToken.
		consumeToken(9);
		switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
		case 10:
			consumeToken(10);
			consumeToken(11);
			break;
		default:
			jj_la1[2] = jj_gen;
		}
		// The next kind picks the form, and each helper sets its own statement kind, from 2 to 6.
		switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
		case 12:
			parseGroup(pt);
			break;
		case 13:
			parseSequence(pt);
			break;
		case 14:
		case 30:
		case 32:
			parseSegment();
			pt.setKind(0);
			break;
		case 15:
			parseClause(pt);
			break;
		case 16:
			parseOption(pt);
			break;
		default:
			jj_la1[3] = jj_gen;
			consumeToken(-1);
			throw new ParseException2();
		}
	}

	/*
	 * Named unit with an optional nested part and body, or a plain terminator.
	 */
	final public void parseGroup(SqlStatement pt) throws ParseException2, Exception {
		// Nested calls pass null, so only the outermost unit records anything; level is set before
		// consuming because the caller's peek already scanned the kind-12 token.
		if (pt != null) pt.setLevel(inputStream.tokenBegin);
		consumeToken(12);
		// The name token is kept so that its beginColumn can become the statement's column.
		Token2 pto = consumeToken(32);
		// Consumes any run of kinds 10, 26, 32 and 33 after the name; the first other kind ends
		// the run.
		while (true) {
			switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
			case 10:
			case 26:
			case 32:
			case 33:
				switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
				case 10:
					consumeToken(10);
					continue;
				case 26:
					consumeToken(26);
					continue;
				case 32:
					consumeToken(32);
					continue;
				case 33:
					consumeToken(33);
					continue;
				default:
					jj_la1[5] = jj_gen;
					consumeToken(-1);
					throw new ParseException2();
				}
			default:
				jj_la1[4] = jj_gen;
				// After the run, 18 or 19 opens a part with nested units and a body, while a lone
				// 30 ends the unit; the labelled break leaves both the switch and the loop.
				br20: switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
				case 18:
				case 19:
					switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
					case 18:
						consumeToken(18);
						break;
					case 19:
						consumeToken(19);
						break;
					default:
						jj_la1[6] = jj_gen;
						consumeToken(-1);
						throw new ParseException2();
					}
					// Nested units are parsed with null so they cannot overwrite the outer
					// statement's fields.
					while (true) {
						switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
						case 12:
						case 13:
						case 14:
						case 30:
						case 32:
							switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
							case 12:
								parseGroup(null);
								continue;
							case 13:
								parseSequence(null);
								continue;
							case 14:
							case 30:
							case 32:
								parseSegment();
								continue;
							default:
								jj_la1[8] = jj_gen;
								consumeToken(-1);
								throw new ParseException2();
							}
						default:
							jj_la1[7] = jj_gen;
							// The first kind that cannot start a nested unit must open the body,
							// or parseBody's consumeToken(6) throws.
							parseBody();
							break br20;
						}
					}
				case 30:
					consumeToken(30);
					break;
				default:
					jj_la1[9] = jj_gen;
					consumeToken(-1);
					throw new ParseException2();
				}
				if (pt != null) {
					// Kind and column are recorded only after the whole unit has parsed.
					pt.setKind(2);
					pt.setColumn(pto.beginColumn);
				}
				return;
			}
		}
	}

	/*
	 * Like parseGroup, but the name part is followed by token kinds 14 and 32.
	 */
	final public void parseSequence(SqlStatement pt) throws ParseException2, Exception {
		if (pt != null) pt.setLevel(inputStream.tokenBegin);
		consumeToken(13);
		Token2 pto = consumeToken(32);
		while (true) {
			switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
			case 10:
			case 26:
			case 32:
			case 33:
				switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
				case 10:
					consumeToken(10);
					continue;
				case 26:
					consumeToken(26);
					continue;
				case 32:
					consumeToken(32);
					continue;
				case 33:
					consumeToken(33);
					continue;
				default:
					jj_la1[11] = jj_gen;
					consumeToken(-1);
					throw new ParseException2();
				}
			default:
				jj_la1[10] = jj_gen;
				// Unlike parseGroup, the run must be followed by kind 14 and then a name.
				consumeToken(14);
				consumeToken(32);
				br21: switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
				case 18:
				case 19:
					switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
					case 18:
						consumeToken(18);
						break;
					case 19:
						consumeToken(19);
						break;
					default:
						jj_la1[12] = jj_gen;
						consumeToken(-1);
						throw new ParseException2();
					}
					while (true) {
						switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
						case 12:
						case 13:
						case 14:
						case 30:
						case 32:
							switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
							case 12:
								parseGroup(null);
								continue;
							case 13:
								parseSequence(null);
								continue;
							case 14:
							case 30:
							case 32:
								parseSegment();
								continue;
							default:
								jj_la1[14] = jj_gen;
								consumeToken(-1);
								throw new ParseException2();
							}
						default:
							jj_la1[13] = jj_gen;
							parseBody();
							break br21;
						}
					}
				case 30:
					consumeToken(30);
					break;
				default:
					jj_la1[15] = jj_gen;
					consumeToken(-1);
					throw new ParseException2();
				}
				if (pt != null) {
					// Kind 3 distinguishes this form from parseGroup's kind 2.
					pt.setKind(3);
					pt.setColumn(pto.beginColumn);
				}
				return;
			}
		}
	}

	/*
	 * Name followed by any number of modifier tokens, then a declaration.
	 */
	final public void parseClause(SqlStatement pt) throws ParseException2, Exception {
		// pt is dereferenced without a null check, so this method only works when given the
		// statement being built.
		consumeToken(15);
		Token2 pto = consumeToken(32);
		// Modifier run accepts kinds 10, 18, 25, 26, 29 and 32 in any order and number, including
		// none.
		while (true) {
			switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
			case 10:
			case 18:
			case 25:
			case 26:
			case 29:
			case 32:
				switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
				case 10:
					consumeToken(10);
					continue;
				case 18:
					consumeToken(18);
					continue;
				case 25:
					consumeToken(25);
					continue;
				case 26:
					consumeToken(26);
					continue;
				case 29:
					consumeToken(29);
					continue;
				case 32:
					consumeToken(32);
					continue;
				default:
					jj_la1[17] = jj_gen;
					consumeToken(-1);
					throw new ParseException2();
				}
			default:
				jj_la1[16] = jj_gen;
				// Level is the start of the declaration's first token, peeked by the switch above,
				// not the start of kind 15.
				pt.setLevel(inputStream.tokenBegin);
				parseDeclaration();
				pt.setKind(4);
				pt.setColumn(pto.beginColumn);
				return;
			}
		}
	}

	/**
	 * After kind 16, kind 17 leads to parseRows and a name to parseCase(SqlStatement), which is
	 * separate from the no-argument parseCase.
	 */
	final public void parseOption(SqlStatement pt) throws ParseException2, Exception {
		consumeToken(16);
		switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
		case 17:
			parseRows(pt);
			break;
		case 32:
			parseCase(pt);
			break;
		default:
			jj_la1[18] = jj_gen;
			consumeToken(-1);
			throw new ParseException2();
		}
	}

	/**
	 * Name, then 18 or 19, then nested units, closed directly by kind 7, an optional name and kind
	 * 30, without parseBody; kind 5 is recorded.
	 */
	final public void parseCase(SqlStatement pt) throws ParseException2, Exception {
		Token2 pto = consumeToken(32);
		switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
		case 18:
			consumeToken(18);
			break;
		case 19:
			consumeToken(19);
			break;
		default:
			jj_la1[19] = jj_gen;
			consumeToken(-1);
			throw new ParseException2();
		}
		while (true) {
			switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
			case 12:
			case 13:
			case 14:
			case 30:
			case 32:
				switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
				case 12:
					parseGroup(null);
					continue;
				case 13:
					parseSequence(null);
					continue;
				case 14:
				case 30:
				case 32:
					parseSegment();
					continue;
				default:
					jj_la1[21] = jj_gen;
					consumeToken(-1);
					throw new ParseException2();
				}
			default:
				jj_la1[20] = jj_gen;
				consumeToken(7);
				switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
				case 32:
					consumeToken(32);
					break;
				default:
					jj_la1[22] = jj_gen;
				}
				consumeToken(30);
				pt.setKind(5);
				pt.setColumn(pto.beginColumn);
				return;
			}
		}
	}

	/**
	 * Same shape as parseCase(SqlStatement), but with kind 17 before the name and an optional kind
	 * 6 plus statement list before the closing kind 7; kind 6 is recorded.
	 */
	final public void parseRows(SqlStatement pt) throws ParseException2, Exception {
		consumeToken(17);
		Token2 pto = consumeToken(32);
		switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
		case 18:
			consumeToken(18);
			break;
		case 19:
			consumeToken(19);
			break;
		default:
			jj_la1[23] = jj_gen;
			consumeToken(-1);
			throw new ParseException2();
		}
		while (true) {
			switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
			case 12:
			case 13:
			case 14:
			case 30:
			case 32:
				switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
				case 12:
					parseGroup(null);
					continue;
				case 13:
					parseSequence(null);
					continue;
				case 14:
				case 30:
				case 32:
					parseSegment();
					continue;
				default:
					jj_la1[25] = jj_gen;
					consumeToken(-1);
					throw new ParseException2();
				}
			default:
				jj_la1[24] = jj_gen;
				switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
				case 6:
					consumeToken(6);
					parseStatementList();
					break;
				default:
					jj_la1[26] = jj_gen;
				}
				consumeToken(7);
				switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
				case 32:
					consumeToken(32);
					break;
				default:
					jj_la1[27] = jj_gen;
				}
				consumeToken(30);
				pt.setKind(6);
				pt.setColumn(pto.beginColumn);
				return;
			}
		}
	}

	/**
	 * Consumes exactly one token of the sixteen kinds listed, and throws on anything else.
	 */
	final public void parseKeyword() throws ParseException2, Exception {
		switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
		case 10:
			consumeToken(10);
			break;
		case 11:
			consumeToken(11);
			break;
		case 12:
			consumeToken(12);
			break;
		case 13:
			consumeToken(13);
			break;
		case 14:
			consumeToken(14);
			break;
		case 15:
			consumeToken(15);
			break;
		case 16:
			consumeToken(16);
			break;
		case 17:
			consumeToken(17);
			break;
		case 18:
			consumeToken(18);
			break;
		case 19:
			consumeToken(19);
			break;
		case 25:
			consumeToken(25);
			break;
		case 26:
			consumeToken(26);
			break;
		case 28:
			consumeToken(28);
			break;
		case 29:
			consumeToken(29);
			break;
		case 32:
			consumeToken(32);
			break;
		case 33:
			consumeToken(33);
			break;
		default:
			jj_la1[28] = jj_gen;
			consumeToken(-1);
			throw new ParseException2();
		}
	}

	/*
	 * A run of tokens terminated by token kind 30, or a lone terminator.
	 */
	final public void parseSegment() throws ParseException2, Exception {
		// Kind 14 or a name opens a run. Example: kinds 32, 10, 33, 30 consume 32, call
		// parseKeyword twice, then consume the 30.
		switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
		case 14:
		case 32:
			switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
			case 14:
				consumeToken(14);
				break;
			case 32:
				consumeToken(32);
				break;
			default:
				jj_la1[29] = jj_gen;
				consumeToken(-1);
				throw new ParseException2();
			}
			while (true) {
				switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 25:
				case 26:
				case 28:
				case 29:
				case 32:
				case 33:
					// The kinds that reach here are the same set parseKeyword accepts, so
					// parseKeyword never takes its default branch from this caller.
					parseKeyword();
					continue;
				default:
					jj_la1[30] = jj_gen;
					// Any kind outside the run set must be the terminator 30, or consumeToken
					// throws.
					consumeToken(30);
					return;
				}
			}
		// A lone kind 30 forms an empty segment.
		case 30:
			consumeToken(30);
			break;
		default:
			jj_la1[31] = jj_gen;
			consumeToken(-1);
			throw new ParseException2();
		}
	}

	/*
	 * Optional declaration section followed by a body.
	 */
	final public void parseDeclaration() throws ParseException2, Exception {
		// Kind 5 means a list of segments comes before the body; kind 6 starts the body directly.
		switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
		case 5:
			parseSequenceList();
			parseBody();
			break;
		case 6:
			parseBody();
			break;
		default:
			jj_la1[32] = jj_gen;
			consumeToken(-1);
			throw new ParseException2();
		}
	}

	/**
	 * Reads at least one segment, then repeats while the next kind can start another.
	 */
	final public void parseSequenceList() throws ParseException2, Exception {
		consumeToken(5);
		while (true) {
			parseSegment();
			switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
			case 14:
			case 30:
			case 32:
				continue;
			default:
				jj_la1[33] = jj_gen;
				return;
			}
		}
	}

	/*
	 * Body with optional handler section, closed by kind 7, an optional name and kind 30.
	 */
	final public void parseBody() throws ParseException2, Exception {
		// A body cannot be empty of its opener: kind 6 is required, but the statement list after
		// it may be empty.
		consumeToken(6);
		parseStatementList();
		// Kind 28 must be followed by at least one handler, each being 29, a name, 21 and a
		// statement list; the loop repeats while kind 29 follows.
		br40: switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
		case 28:
			consumeToken(28);
			while (true) {
				consumeToken(29);
				consumeToken(32);
				consumeToken(21);
				parseStatementList();
				switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
				case 29:
					continue;
				default:
					jj_la1[34] = jj_gen;
					break br40;
				}
			}
		default:
			jj_la1[35] = jj_gen;
		}
		// Closes with kind 7, an optional name and kind 30, after either path through the switch.
		consumeToken(7);
		switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
		case 32:
			consumeToken(32);
			break;
		default:
			jj_la1[36] = jj_gen;
		}
		consumeToken(30);
	}

	/**
	 * Reads zero or more items and returns without consuming on the first other kind, leaving the
	 * caller to match its closing token.
	 */
	final public void parseStatementList() throws ParseException2, Exception {
		while (true) {
			switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
			case 5:
			case 6:
			case 8:
			case 14:
			case 20:
			case 24:
			case 25:
			case 30:
			case 31:
			case 32:
				switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
				case 5:
				case 6:
					// Declarations and bodies recurse through parseDeclaration, so blocks can nest
					// to any depth.
					parseDeclaration();
					continue;
				case 8:
					parseIf();
					continue;
				case 14:
				case 30:
				case 32:
					parseSegment();
					continue;
				case 20:
					parseCase();
					continue;
				case 24:
					parseLoop();
					continue;
				case 25:
					parseFor();
					continue;
				case 31:
					// Kind 31 forms a one-token item.
					consumeToken(31);
					continue;
				default:
					jj_la1[38] = jj_gen;
					consumeToken(-1);
					throw new ParseException2();
				}
			default:
				jj_la1[37] = jj_gen;
				return;
			}
		}
	}

	/*
	 * One or more condition tokens.
	 */
	final public void parseTokens() throws ParseException2, Exception {
		// The first switch requires at least one token; the second only decides whether to keep
		// reading.
		while (true) {
			switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
			case 10:
				consumeToken(10);
				break;
			case 18:
				consumeToken(18);
				break;
			case 26:
				consumeToken(26);
				break;
			case 32:
				consumeToken(32);
				break;
			case 33:
				consumeToken(33);
				break;
			default:
				jj_la1[39] = jj_gen;
				consumeToken(-1);
				throw new ParseException2();
			}
			switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
			case 10:
			case 18:
			case 26:
			case 32:
			case 33:
				continue;
			default:
				jj_la1[40] = jj_gen;
				return;
			}
		}
	}

	/*
	 * Conditional block with further branches (kind 22), optional else part (kind 23),
	 * closed by kinds 7, 20 and 30.
	 */
	final public void parseCase() throws ParseException2, Exception {
		// Example: tokens 20, 32, 21, a list, 22, 33, 21, a list, 23, a list, then 7, 20, 30 read
		// two conditional branches and the kind-23 part.
		consumeToken(20);
		parseTokens();
		consumeToken(21);
		parseStatementList();
		while (true) {
			switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
			case 22:
				consumeToken(22);
				parseTokens();
				consumeToken(21);
				parseStatementList();
				continue;
			default:
				jj_la1[41] = jj_gen;
				switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
				case 23:
					consumeToken(23);
					parseStatementList();
					break;
				default:
					jj_la1[42] = jj_gen;
				}
				consumeToken(7);
				consumeToken(20);
				consumeToken(30);
				return;
			}
		}
	}

	/*
	 * Block opened by kind 8 and closed by kinds 7, 8, an optional name and kind 30.
	 */
	final public void parseIf() throws ParseException2, Exception {
		// Unlike parseBody, this closes with kinds 7 and 8, and no handler section is allowed.
		consumeToken(8);
		parseStatementList();
		consumeToken(7);
		consumeToken(8);
		switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
		case 32:
			consumeToken(32);
			break;
		default:
			jj_la1[43] = jj_gen;
		}
		consumeToken(30);
	}

	/*
	 * Conditional loop: kind 24, condition, then a block as in parseIf.
	 */
	final public void parseLoop() throws ParseException2, Exception {
		// The condition is read by parseTokens and must be followed by kind 8, which opens the
		// block.
		consumeToken(24);
		parseTokens();
		consumeToken(8);
		parseStatementList();
		consumeToken(7);
		consumeToken(8);
		switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
		case 32:
			consumeToken(32);
			break;
		default:
			jj_la1[44] = jj_gen;
		}
		consumeToken(30);
	}

	/*
	 * Counting loop: kind 25, a name, kind 26, optional kind 27, one or more names,
	 * then a block as in parseIf.
	 */
	final public void parseFor() throws ParseException2, Exception {
		// Requires a name and kind 26; the loop then demands at least one more name before kind 8
		// opens the block.
		consumeToken(25);
		consumeToken(32);
		consumeToken(26);
		switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
		case 27:
			consumeToken(27);
			break;
		default:
			jj_la1[45] = jj_gen;
		}
		while (true) {
			consumeToken(32);
			switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
			case 32:
				continue;
			default:
				jj_la1[46] = jj_gen;
				consumeToken(8);
				parseStatementList();
				consumeToken(7);
				consumeToken(8);
				switch ((jjNtk == -1) ? nextTokenKind() : jjNtk) {
				case 32:
					consumeToken(32);
					break;
				default:
					jj_la1[47] = jj_gen;
				}
				consumeToken(30);
				return;
			}
		}
	}

	/**
	 * Each entry holds the jj_gen value from the last time that choice point took its default
	 * branch; the initial -1 never equals jj_gen, so untouched points add nothing.
	 */
	private final int[] jj_la1 = new int[48];
	// Expected token kinds 0-31 per choice point, as bit sets
	private final int[] jj_la1_0 = new int[] {
		0x40004260, 0x40004260, 0x400, 0x4001f000, 0x4000400, 0x4000400, 0xc0000, 0x40007000,
		0x40007000, 0x400c0000, 0x4000400, 0x4000400, 0xc0000, 0x40007000, 0x40007000, 0x400c0000,
		0x26040400, 0x26040400, 0x20000, 0xc0000, 0x40007000, 0x40007000, 0x0, 0xc0000,
		0x40007000, 0x40007000, 0x40, 0x0, 0x360ffc00, 0x4000, 0x360ffc00, 0x40004000,
		0x60, 0x40004000, 0x20000000, 0x10000000, 0x0, 0xc3104160, 0xc3104160, 0x4040400,
		0x4040400, 0x400000, 0x800000, 0x0, 0x0, 0x8000000, 0x0, 0x0, };
	// Expected token kinds 32 and up per choice point, as bit sets
	private final int[] jj_la1_1 = new int[] {
		0x1, 0x1, 0x0, 0x1, 0x3, 0x3, 0x0, 0x1,
		0x1, 0x0, 0x3, 0x3, 0x0, 0x1, 0x1, 0x0,
		0x1, 0x1, 0x1, 0x0, 0x1, 0x1, 0x1, 0x0,
		0x1, 0x1, 0x0, 0x1, 0x3, 0x1, 0x3, 0x1,
		0x0, 0x1, 0x0, 0x0, 0x1, 0x1, 0x1, 0x3,
		0x3, 0x0, 0x0, 0x1, 0x1, 0x0, 0x1, 0x1, };
	/**
	 * Reused across errors and cleared at the start of generateParseError.
	 */
	private Vector jj_expentries = new Vector();
	private int[] jj_expentry;
	/**
	 * Kind that consumeToken was asked for when it failed, or -1 when there is none.
	 */
	private int jj_kind = -1;

	public OracleSqlParser(InputStream stream) {
		inputStream = new CharStream(stream, 1, 1);
		tokenManager = new OracleTokenManager(inputStream);
		token = new Token2();
		jjNtk = -1;
		jj_gen = 0;
		// Resets every choice-point stamp so that errors from a previous run cannot leak into this
		// one.
		for (int i = 0; i < 48; i++) jj_la1[i] = -1;
	}

	/**
	 * Needs inputStream from one of the stream constructors, since it is reinitialised rather than
	 * replaced.
	 */
	public void reInit(InputStream stream) {
		inputStream.reInit(stream, 1, 1);
		tokenManager.setInput(inputStream);
		token = new Token2();
		jjNtk = -1;
		jj_gen = 0;
		for (int i = 0; i < 48; i++) jj_la1[i] = -1;
	}

	/**
	 * parse uses this constructor with a buffer size equal to the text length plus one.
	 */
	public OracleSqlParser(Reader stream, int bufferSize) {
		inputStream = new CharStream(stream, 1, 1, bufferSize);
		tokenManager = new OracleTokenManager(inputStream);
		token = new Token2();
		jjNtk = -1;
		jj_gen = 0;
		for (int i = 0; i < 48; i++) jj_la1[i] = -1;
	}

	public void reInit(Reader stream) {
		inputStream.reInit(stream, 1, 1);
		tokenManager.setInput(inputStream);
		token = new Token2();
		jjNtk = -1;
		jj_gen = 0;
		for (int i = 0; i < 48; i++) jj_la1[i] = -1;
	}

	/**
	 * inputStream is not assigned here.
	 */
	public OracleSqlParser(OracleTokenManager tm) {
		tokenManager = tm;
		token = new Token2();
		jjNtk = -1;
		jj_gen = 0;
		for (int i = 0; i < 48; i++) jj_la1[i] = -1;
	}

	public void reInit(OracleTokenManager tm) {
		tokenManager = tm;
		token = new Token2();
		jjNtk = -1;
		jj_gen = 0;
		for (int i = 0; i < 48; i++) jj_la1[i] = -1;
	}

	/**
	 * Moves to the next token, reusing a peeked one when present, and succeeds only if its kind
	 * matches.
	 */
	private final Token2 consumeToken(int kind) throws ParseException2 {
		Token2 ot = token;
		if (token.next != null) token = token.next;
		else token = token.next = tokenManager.getNextToken();
		// The cached kind belonged to the old position, so it is cleared.
		jjNtk = -1;
		if (token.kind == kind) {
			// Bumping jj_gen makes every earlier stamp in jj_la1 stale for error reporting.
			jj_gen++;
			return token;
		}
		// Restored so that token still names the last good token in the error; the fetched token
		// stays linked as token.next.
		token = ot;
		jj_kind = kind;
		throw generateParseError();
	}

	/**
	 * Moves ahead without checking the kind, but still counts as a consume in jj_gen.
	 */
	public final Token2 advance() {
		if (token.next != null) token = token.next;
		else token = token.next = tokenManager.getNextToken();
		jjNtk = -1;
		jj_gen++;
		return token;
	}

	/**
	 * lookAhead(0) returns token and lookAhead(1) the next token; fetched tokens are linked in so
	 * later consumes reuse them, and neither token nor jjNtk changes.
	 */
	public final Token2 lookAhead(int index) {
		Token2 rt = token;
		for (int i = 0; i < index; i++) {
			if (rt.next != null) rt = rt.next;
			else rt = rt.next = tokenManager.getNextToken();
		}
		return rt;
	}

	private final int nextTokenKind() {
		// Fetches token.next if needed, caches its kind in jjNtk and returns it, without moving
		// token.
		return (jjNtk = ((nextToken = token.next) == null ? (token.next = tokenManager.getNextToken()).kind : nextToken.kind));
	}

	public final ParseException2 generateParseError() {
		jj_expentries.removeAllElements();
		boolean[] la1tokens = new boolean[34];
		for (int i = 0; i < 34; i++) la1tokens[i] = false;
		// Passing -1 as the kind, as the default branches do, adds no expected kind of its own.
		if (jj_kind >= 0) {
			la1tokens[jj_kind] = true;
			jj_kind = -1;
		}
		// Only stamps equal to the current jj_gen count, meaning choice points passed since the
		// last successful consume.
		for (int i = 0; i < 48; i++) {
			if (jj_la1[i] == jj_gen) {
				// Bit j of jj_la1_0[i] marks kind j, and bit j of jj_la1_1[i] marks kind 32+j; for
				// example, a mask of 0x5 marks kinds 0 and 2. The jj_la1_1 entries are only 0x0,
				// 0x1 or 0x3, so only kinds 32 and 33 can be set within the 34 slots.
				for (int j = 0; j < 32; j++) {
					if ((jj_la1_0[i] & (1 << j)) != 0) la1tokens[j] = true;
					if ((jj_la1_1[i] & (1 << j)) != 0) la1tokens[32 + j] = true;
				}
			}
		}
		// Each expected kind becomes its own one-element sequence, in ascending order of kind.
		for (int i = 0; i < 34; i++) {
			if (la1tokens[i]) {
				jj_expentry = new int[1];
				jj_expentry[0] = i;
				jj_expentries.addElement(jj_expentry);
			}
		}
		int[][] exptokseq = new int[jj_expentries.size()][];
		for (int i = 0; i < jj_expentries.size(); i++) {
			exptokseq[i] = (int[]) jj_expentries.elementAt(i);
		}
		// TOKEN_NAMES is not declared in this class and comes through the implemented PlSqlTokens.
		return new ParseException2(token, exptokseq, TOKEN_NAMES);
	}

	public final void enableTracing() {
	}

	public final void disableTracing() {
	}
}
