/*
 * Turns SQL text into a list of SqlStatement results. parse builds a parser over the string, and
 * parseStatements reads statements until no starter kind follows; each statement records its kind,
 * its character span and, for create, drop and alter, a level. Lexer or parser failures become a
 * one-element error list instead. Choices that one token cannot settle, mostly a leading 70 that
 * may open the optional 70 76 prefix, are made by lookahead helpers; each scans a fixed number of
 * tokens with a matcher that mirrors one parse rule. All rules share the token chain, the nextKind
 * cache and genCount, which timestamps the error slots and lookahead records that
 * generateParseException combines into a ParseException2.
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
 * Recursive-descent parser over numbered token kinds from MySqlTokenManager. Each rule consumes
 * tokens in a fixed order and throws ParseException2 at the first token it cannot accept. The
 * jj_scanPos, lastPos and jjLa state drives lookahead scans that read along the shared token chain
 * without moving token.
 */
public class SqlParser implements SqlTokenTypes {
	/**
	 * Supplies tokens on demand. Every method that runs past the end of the token chain calls its
	 * nextToken and links the result as the new tail, so consuming and scanning share one list.
	 */
	public MySqlTokenManager tokenSource;
	/**
	 * Character stream the token manager reads. Statement rules read its tokenBegin and
	 * bufferPosition to record spans and levels, and currentLine reads it for error results.
	 */
	public CharStream inputStream;
	/**
	 * Last consumed token. It starts as an empty Token2, and its next links form the chain. Tokens
	 * pulled in by lookahead scans stay linked here, so consumeToken reuses them instead of asking
	 * the token manager again.
	 */
	public Token2 token;
	/**
	 * Holds token.next as read by fetchNextKind before any new token is fetched.
	 */
	public Token2 nextToken;
	/**
	 * Cached kind of token.next, or -1 when it has not been read yet. Every switch tests for -1
	 * before calling fetchNextKind, and consumeToken and advanceToken reset it, so a cached kind
	 * never outlives the token it describes.
	 */
	private int nextKind;
	/**
	 * Position of the running lookahead scan. It moves along the shared chain independently of
	 * token, and matchers rewind it to a saved value after a failed alternative.
	 */
	private Token2 jj_scanPos;
	/**
	 * Furthest token the running scan has reached. advanceScan charges the budget only when the
	 * scan steps past this point.
	 */
	private Token2 lastPos;
	/**
	 * Remaining lookahead budget in tokens. A matcher that finds it at 0 while standing on lastPos
	 * treats the whole scan as successful and stops checking.
	 */
	private int jjLa;

	/**
	 * Builds a fresh parser for each call, with a buffer of the input length plus one, and returns
	 * the list from parseStatements. TokenMgrError and ParseException2 are caught and turned into
	 * a one-element error list; any other exception propagates to the caller.
	 */
	public static List parse(String sql) throws Exception {
		// Declared outside the try so that both catch blocks can read its position state; it stays
		// null if construction itself throws.
		SqlParser parser = null;
		try {
			StringReader sr = new StringReader(sql);
			BufferedReader br = new BufferedReader(sr);
			parser = new SqlParser(br, sql.length() + 1);
			return parser.parseStatements();
		} catch (TokenMgrError te) {
			return errorResult(sql, parser, te.getMessage());
		} catch (ParseException2 pe) {
			return errorResult(sql, parser, pe.getMessage());
		}
	}

	// Wraps a lexer or parser failure into a single error statement covering the whole input.
	private static List errorResult(String sql, SqlParser parser, String message) {
		// The span runs from offset 0 to sql.length(), so a 10-character input gives 0..10
		// wherever the failure happened.
		SqlStatement result = new SqlStatement(0, sql.length(), 2);
		// A null parser means the failure came before construction finished, and no level is set
		// then.
		if (parser != null) {
			result.setLevel(parser.currentLine());
		}
		List errors = new ArrayList();
		// The error is placed at 1, 1; the failing position reaches the caller only through the
		// level set above.
		errors.add(new CompileError(1, 1, message));
		result.setErrors(errors);
		result.setOutput(null);
		List results = new ArrayList();
		results.add(result);
		return results;
	}

	/**
	 * Returns the char stream's tokenBegin, which errorResult stores as the error statement's
	 * level.
	 */
	private int currentLine() {
		return this.inputStream.tokenBegin;
	}

	/**
	 * Reads statements while the next kind is one of 5, 25, 44, 45, 46, 69 or 70. These are
	 * exactly the cases of parseStatement's switch, so every token that enters the loop is
	 * accepted by its first branch. An empty input yields an empty list only if its first token is
	 * kind 0.
	 */
	public final List parseStatements() throws ParseException2, Exception {
		List statements = new ArrayList();
		SqlStatement statement = null;
		while (true) {
			// The ternary reuses the cached kind when it is set; the same test opens every switch
			// in the parser.
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 5:
			case 25:
			case 44:
			case 45:
			case 46:
			case 69:
			case 70:
				statement = this.parseStatement();
				statements.add(statement);
				continue;
			default:
				// Row 0 is stamped before the final consume. If the token there is not kind 0, the
				// report lists kind 0 together with whatever row 0 of the masks marks.
				this.lookaheadErrors[0] = this.genCount;
				this.consumeToken(0);
				return statements;
			}
		}
	}

	/**
	 * Parses one statement and records its span. The start is tokenBegin after the switch has
	 * fetched the first token, and the end is bufferPosition + 1 after the last token is consumed.
	 */
	public final SqlStatement parseStatement() throws ParseException2, Exception {
		int[] lineColumn = new int[2];
		SqlStatement statement = new SqlStatement();
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		// Kind 5 goes to parseDdlStatement, which sets the statement kind itself; the value branch
		// below sets kind 0 here.
		case 5:
			lineColumn[0] = this.inputStream.tokenBegin;
			this.parseDdlStatement(statement);
			lineColumn[1] = this.inputStream.bufferPosition + 1;
			break;
		case 25:
		case 44:
		case 45:
		case 46:
		case 69:
		case 70:
			lineColumn[0] = this.inputStream.tokenBegin;
			this.parseValue();
			lineColumn[1] = this.inputStream.bufferPosition + 1;
			statement.setKind(0);
			break;
		default:
			this.lookaheadErrors[1] = this.genCount;
			// consumeToken(-1) throws the detailed ParseException2 built from the slots stamped at
			// the current genCount. The plain throw on the next line runs only if a token of kind
			// -1 were returned.
			this.consumeToken(-1);
			throw new ParseException2();
		}
		// These run after the sub-rule, so they follow the setColumn call made inside the create,
		// drop or alter rules.
		statement.setLine(lineColumn[0]);
		statement.setColumn(lineColumn[1]);
		return statement;
	}

	/**
	 * Consumes kind 5 and an optional 9 72 70 prefix, then dispatches on the next kind: 6 to
	 * create, 7 to drop, 8 to alter, and the value starters (69 included) to a plain value with
	 * kind 0.
	 */
	public final void parseDdlStatement(SqlStatement statement) throws ParseException2, Exception {
		this.consumeToken(5);
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		// The prefix is all or nothing: once 9 is taken, both 72 and 70 must follow or
		// consumeToken throws.
		case 9:
			this.consumeToken(9);
			this.consumeToken(72);
			this.consumeToken(70);
			break;
		default:
			// The slot is stamped on this normal path too. It only reaches an error report if the
			// next consume fails before genCount moves on.
			this.lookaheadErrors[2] = this.genCount;
			break;
		}
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 6:
			this.parseCreateStatement(statement);
			break;
		case 7:
			this.parseDropStatement(statement);
			break;
		case 8:
			this.parseAlterStatement(statement);
			break;
		case 25:
		case 44:
		case 45:
		case 46:
		case 69:
		case 70:
			this.parseValue();
			statement.setKind(0);
			break;
		default:
			this.lookaheadErrors[3] = this.genCount;
			this.consumeToken(-1);
			throw new ParseException2();
		}
	}

	/**
	 * Grammar: 6, name 70, 73, an optional list of named tables separated by 74, then 75, any
	 * number of constraints and an else clause. The null checks let it run with no statement to
	 * fill; on success it stores kind 2 and the name token's beginColumn.
	 */
	public final void parseCreateStatement(SqlStatement statement) throws ParseException2, Exception {
		if (statement != null) {
			// Level is read while the kind-6 token fetched by the caller's switch is still
			// unconsumed.
			statement.setLevel(this.inputStream.tokenBegin);
		}
		this.consumeToken(6);
		// The name token is kept so its beginColumn can be stored after the whole statement has
		// parsed.
		Token2 nameToken = this.consumeToken(70);
		this.consumeToken(73);
		// The label lets the inner loop leave both the loop and the switch at once. An empty list,
		// where the next token is not 26, 27, 28 or 70, goes to the default and straight on to 75.
		params: switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 26:
		case 27:
		case 28:
		case 70:
			this.parseNamedTable();
			while (true) {
				switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
				case 74:
					// Each 74 must be followed by another named table, so a trailing 74 before 75
					// fails inside parseNamedTable when it tries to consume 70.
					this.consumeToken(74);
					this.parseNamedTable();
					continue;
				default:
					this.lookaheadErrors[4] = this.genCount;
					break params;
				}
			}
		default:
			this.lookaheadErrors[5] = this.genCount;
			break;
		}
		this.consumeToken(75);
		// Constraints repeat while the next kind is one that parseColumnConstraint's switch
		// accepts. Any other token ends the loop and must begin an else clause, or parseElseClause
		// throws.
		while (true) {
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 40:
				this.parseColumnConstraint();
				continue;
			default:
				this.lookaheadErrors[6] = this.genCount;
				this.parseElseClause();
				if (statement != null) {
					statement.setKind(2);
					statement.setColumn(nameToken.beginColumn);
				}
				return;
			}
		}
	}

	/**
	 * Same framing as the create rule, but each list item is 70 plus a table definition. After 75
	 * it requires 41 and one more table definition before the constraints, and on success it
	 * stores kind 3.
	 */
	public final void parseDropStatement(SqlStatement statement) throws ParseException2, Exception {
		if (statement != null) {
			statement.setLevel(this.inputStream.tokenBegin);
		}
		this.consumeToken(7);
		Token2 nameToken = this.consumeToken(70);
		this.consumeToken(73);
		params: switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 70:
			this.parseViewOrTable();
			while (true) {
				switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
				case 74:
					this.consumeToken(74);
					this.parseViewOrTable();
					continue;
				default:
					this.lookaheadErrors[7] = this.genCount;
					break params;
				}
			}
		default:
			this.lookaheadErrors[8] = this.genCount;
			break;
		}
		this.consumeToken(75);
		// The 41 and the definition after it are mandatory: a list closed by 75 and followed by
		// anything but 41 fails here.
		this.consumeToken(41);
		this.parseTableDefinition();
		while (true) {
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 40:
				this.parseColumnConstraint();
				continue;
			default:
				this.lookaheadErrors[9] = this.genCount;
				this.parseElseClause();
				if (statement != null) {
					statement.setKind(3);
					statement.setColumn(nameToken.beginColumn);
				}
				return;
			}
		}
	}

	/**
	 * Fixed shape: 8, name 70, one of 42 or 43, one of 44, 45 or 46, then 47 70 48 49 50 and an
	 * else clause; it stores kind 4. Unlike the create and drop rules, it needs a non-null
	 * statement.
	 */
	public final void parseAlterStatement(SqlStatement statement) throws ParseException2, Exception {
		statement.setLevel(this.inputStream.tokenBegin);
		this.consumeToken(8);
		Token2 nameToken = this.consumeToken(70);
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 42:
			this.consumeToken(42);
			break;
		case 43:
			this.consumeToken(43);
			break;
		default:
			this.lookaheadErrors[10] = this.genCount;
			this.consumeToken(-1);
			throw new ParseException2();
		}
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 44:
			this.consumeToken(44);
			break;
		case 45:
			this.consumeToken(45);
			break;
		case 46:
			this.consumeToken(46);
			break;
		default:
			this.lookaheadErrors[11] = this.genCount;
			this.consumeToken(-1);
			throw new ParseException2();
		}
		// Each of these five is a single fixed kind, so a mismatch reports the wanted kind through
		// expectedKind in consumeToken.
		this.consumeToken(47);
		this.consumeToken(70);
		this.consumeToken(48);
		this.consumeToken(49);
		this.consumeToken(50);
		this.parseElseClause();
		statement.setKind(4);
		statement.setColumn(nameToken.beginColumn);
	}

	/**
	 * Accepts exactly one token from a fixed set: every kind from 5 to 75 except 10, 14, 18 to 23,
	 * 41 and 69. Leaving out 69 lets parseValue's tail stop at 69, and leaving out 76 means a tail
	 * cannot begin with 76.
	 */
	public final void parseTypeSpec() throws ParseException2, Exception {
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 5:
			this.consumeToken(5);
			break;
		case 6:
			this.consumeToken(6);
			break;
		case 7:
			this.consumeToken(7);
			break;
		case 8:
			this.consumeToken(8);
			break;
		case 9:
			this.consumeToken(9);
			break;
		case 11:
			this.consumeToken(11);
			break;
		case 12:
			this.consumeToken(12);
			break;
		case 13:
			this.consumeToken(13);
			break;
		case 15:
			this.consumeToken(15);
			break;
		case 16:
			this.consumeToken(16);
			break;
		case 17:
			this.consumeToken(17);
			break;
		case 24:
			this.consumeToken(24);
			break;
		case 25:
			this.consumeToken(25);
			break;
		case 26:
			this.consumeToken(26);
			break;
		case 27:
			this.consumeToken(27);
			break;
		case 28:
			this.consumeToken(28);
			break;
		case 29:
			this.consumeToken(29);
			break;
		case 30:
			this.consumeToken(30);
			break;
		case 31:
			this.consumeToken(31);
			break;
		case 32:
			this.consumeToken(32);
			break;
		case 33:
			this.consumeToken(33);
			break;
		case 34:
			this.consumeToken(34);
			break;
		case 35:
			this.consumeToken(35);
			break;
		case 36:
			this.consumeToken(36);
			break;
		case 37:
			this.consumeToken(37);
			break;
		case 38:
			this.consumeToken(38);
			break;
		case 39:
			this.consumeToken(39);
			break;
		case 40:
			this.consumeToken(40);
			break;
		case 42:
			this.consumeToken(42);
			break;
		case 43:
			this.consumeToken(43);
			break;
		case 44:
			this.consumeToken(44);
			break;
		case 45:
			this.consumeToken(45);
			break;
		case 46:
			this.consumeToken(46);
			break;
		case 47:
			this.consumeToken(47);
			break;
		case 48:
			this.consumeToken(48);
			break;
		case 49:
			this.consumeToken(49);
			break;
		case 50:
			this.consumeToken(50);
			break;
		case 51:
			this.consumeToken(51);
			break;
		case 52:
			this.consumeToken(52);
			break;
		case 53:
			this.consumeToken(53);
			break;
		case 54:
			this.consumeToken(54);
			break;
		case 55:
			this.consumeToken(55);
			break;
		case 56:
			this.consumeToken(56);
			break;
		case 57:
			this.consumeToken(57);
			break;
		case 58:
			this.consumeToken(58);
			break;
		case 59:
			this.consumeToken(59);
			break;
		case 60:
			this.consumeToken(60);
			break;
		case 61:
			this.consumeToken(61);
			break;
		case 62:
			this.consumeToken(62);
			break;
		case 63:
			this.consumeToken(63);
			break;
		case 64:
			this.consumeToken(64);
			break;
		case 65:
			this.consumeToken(65);
			break;
		case 66:
			this.consumeToken(66);
			break;
		case 67:
			this.consumeToken(67);
			break;
		case 68:
			this.consumeToken(68);
			break;
		case 70:
			this.consumeToken(70);
			break;
		case 71:
			this.consumeToken(71);
			break;
		case 72:
			this.consumeToken(72);
			break;
		case 73:
			this.consumeToken(73);
			break;
		case 74:
			this.consumeToken(74);
			break;
		case 75:
			this.consumeToken(75);
			break;
		default:
			this.lookaheadErrors[12] = this.genCount;
			this.consumeToken(-1);
			throw new ParseException2();
		}
	}

	/**
	 * Either a lone 69, or a lead token (25, 44, 45, 46 or 70), an optional tail and a closing 69.
	 * The tail must start with a parseTypeSpec token and then mixes those with 76. Example: for 70
	 * 5 76 9 69, 70 is the lead, 5 opens the tail, the loop takes 76 and 9, and 69 ends the loop
	 * and is consumed.
	 */
	public final void parseValue() throws ParseException2, Exception {
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 25:
		case 44:
		case 45:
		case 46:
		case 70:
			// Repeats the outer test so the lead token is consumed by its own kind.
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 25:
				this.consumeToken(25);
				break;
			case 44:
				this.consumeToken(44);
				break;
			case 45:
				this.consumeToken(45);
				break;
			case 46:
				this.consumeToken(46);
				break;
			case 70:
				this.consumeToken(70);
				break;
			default:
				this.lookaheadErrors[13] = this.genCount;
				this.consumeToken(-1);
				throw new ParseException2();
			}
			// A token outside the parseTypeSpec set, 69 included, skips the tail entirely, so 70
			// 69 is a complete value.
			tail: switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 5: case 6: case 7: case 8: case 9: case 11: case 12: case 13: case 15: case 16: case 17:
			case 24: case 25: case 26: case 27: case 28: case 29: case 30: case 31: case 32: case 33:
			case 34: case 35: case 36: case 37: case 38: case 39: case 40:
			case 42: case 43: case 44: case 45: case 46: case 47: case 48: case 49: case 50: case 51:
			case 52: case 53: case 54: case 55: case 56: case 57: case 58: case 59: case 60: case 61:
			case 62: case 63: case 64: case 65: case 66: case 67: case 68:
			case 70: case 71: case 72: case 73: case 74: case 75:
				this.parseTypeSpec();
				// The loop ends at the first token that is neither a parseTypeSpec kind nor 76,
				// and that token must then be 69. Kind 10, for example, ends the loop and fails at
				// the closing consume.
				while (true) {
					switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
					case 5: case 6: case 7: case 8: case 9: case 11: case 12: case 13: case 15: case 16: case 17:
					case 24: case 25: case 26: case 27: case 28: case 29: case 30: case 31: case 32: case 33:
					case 34: case 35: case 36: case 37: case 38: case 39: case 40:
					case 42: case 43: case 44: case 45: case 46: case 47: case 48: case 49: case 50: case 51:
					case 52: case 53: case 54: case 55: case 56: case 57: case 58: case 59: case 60: case 61:
					case 62: case 63: case 64: case 65: case 66: case 67: case 68:
					case 70: case 71: case 72: case 73: case 74: case 75: case 76:
						switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
						case 5: case 6: case 7: case 8: case 9: case 11: case 12: case 13: case 15: case 16: case 17:
						case 24: case 25: case 26: case 27: case 28: case 29: case 30: case 31: case 32: case 33:
						case 34: case 35: case 36: case 37: case 38: case 39: case 40:
						case 42: case 43: case 44: case 45: case 46: case 47: case 48: case 49: case 50: case 51:
						case 52: case 53: case 54: case 55: case 56: case 57: case 58: case 59: case 60: case 61:
						case 62: case 63: case 64: case 65: case 66: case 67: case 68:
						case 70: case 71: case 72: case 73: case 74: case 75:
							this.parseTypeSpec();
							continue;
						case 76:
							this.consumeToken(76);
							continue;
						default:
							this.lookaheadErrors[15] = this.genCount;
							this.consumeToken(-1);
							throw new ParseException2();
						}
					default:
						this.lookaheadErrors[14] = this.genCount;
						break tail;
					}
				}
			default:
				this.lookaheadErrors[16] = this.genCount;
				break;
			}
			this.consumeToken(69);
			break;
		// A bare 69 is a complete value on its own.
		case 69:
			this.consumeToken(69);
			break;
		default:
			this.lookaheadErrors[17] = this.genCount;
			this.consumeToken(-1);
			throw new ParseException2();
		}
	}

	/**
	 * Chooses a branch by scanning ahead without consuming. It first tries the value shape within
	 * two tokens, then the parseBlock shape within three. If neither matches, it fails through
	 * consumeToken(-1).
	 */
	public final void parseElseClause() throws ParseException2, Exception {
		// Two tokens are enough for a value because the lead and the next token decide. For
		// example, 70 69 passes, while 70 76 fails because 76 is neither a tail-start kind nor 69.
		if (this.lookaheadBlock(2)) {
			this.parseValue();
		} else {
			// Three tokens are needed because a block may open with the 70 76 prefix, so only the
			// third token, 10, tells it apart. For 70 76 10 the prefix costs two units and 10
			// spends the last.
			if (!this.lookaheadStatement(3)) {
				this.consumeToken(-1);
				throw new ParseException2();
			}
			this.parseBlock();
		}
	}

	/**
	 * Parses zero or more statements and returns at the first token that cannot start one, such as
	 * 11 closing a block or 14, 15, 17, 20 or 22 inside the case and loop forms. Alternatives are
	 * tried in a fixed order: value, parseBlockStatement, parseWhileStatement, parseIfStatement,
	 * parseBlock, then the single-kind forms 12, 16 and 59.
	 */
	public final void parseStatementList() throws ParseException2, Exception {
		while (true) {
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 10:
			case 12:
			case 16:
			case 18:
			case 19:
			case 21:
			case 25:
			case 44:
			case 45:
			case 46:
			case 59:
			case 69:
			case 70:
				// Value shapes are checked within two tokens. The four scans below use three
				// tokens because those rules share the optional 70 76 prefix.
				if (this.lookaheadExpression(2)) {
					this.parseValue();
					continue;
				}
				// For 70 76 21, all three prefixed scans accept 70 76 and only the third token
				// picks the rule. Here the 18 scan fails at 21, and the scan in lookaheadSelect
				// passes.
				if (this.lookaheadWhere(3)) {
					this.parseBlockStatement();
					continue;
				}
				if (this.lookaheadSelect(3)) {
					this.parseWhileStatement();
					continue;
				}
				if (this.lookaheadJoin(3)) {
					this.parseIfStatement();
					continue;
				}
				if (this.lookaheadOrder(3)) {
					this.parseBlock();
					continue;
				}
				// No other alternative starts with 12, 16 or 59, so one token decides these three
				// once the scans have failed.
				switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
				case 12:
					this.parseCaseExpression();
					continue;
				case 16:
					this.parseSearchCase();
					continue;
				case 59:
					this.parseOptionClause();
					continue;
				default:
					this.lookaheadErrors[19] = this.genCount;
					this.consumeToken(-1);
					throw new ParseException2();
				}
			default:
				// Returning ends the list; the enclosing rule then consumes its own closing kind.
				this.lookaheadErrors[18] = this.genCount;
				return;
			}
		}
	}

	/**
	 * Grammar: optional 70 76, then 10, statements, 11, an optional 70 and 69. A 70 before 10
	 * without a following 76 fails at the 76 consume rather than being skipped.
	 */
	public final void parseBlock() throws ParseException2, Exception {
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 70:
			this.consumeToken(70);
			this.consumeToken(76);
			break;
		default:
			this.lookaheadErrors[20] = this.genCount;
			break;
		}
		this.consumeToken(10);
		this.parseStatementList();
		this.consumeToken(11);
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 70:
			this.consumeToken(70);
			break;
		default:
			this.lookaheadErrors[21] = this.genCount;
			break;
		}
		this.consumeToken(69);
	}

	/**
	 * After 59, a value starter goes to parseValue and 60, 61 or 62 goes to parseTableOption. The
	 * two starter sets share no kind, so one token decides.
	 */
	public final void parseOptionClause() throws ParseException2, Exception {
		this.consumeToken(59);
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 25:
		case 44:
		case 45:
		case 46:
		case 69:
		case 70:
			this.parseValue();
			break;
		case 60:
		case 61:
		case 62:
			this.parseTableOption();
			break;
		default:
			this.lookaheadErrors[22] = this.genCount;
			this.consumeToken(-1);
			throw new ParseException2();
		}
	}

	/**
	 * Grammar: one of 60, 61 or 62, then 63 48 and data types separated by 74, then a value or a
	 * block. The body choice tries a two-token value scan first; a block must begin with 10 or
	 * with the 70 of its prefix.
	 */
	public final void parseTableOption() throws ParseException2, Exception {
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 60:
			this.consumeToken(60);
			break;
		case 61:
			this.consumeToken(61);
			break;
		case 62:
			this.consumeToken(62);
			break;
		default:
			this.lookaheadErrors[23] = this.genCount;
			this.consumeToken(-1);
			throw new ParseException2();
		}
		this.consumeToken(63);
		this.consumeToken(48);
		this.parseDataType();
		while (true) {
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 74:
				this.consumeToken(74);
				this.parseDataType();
				continue;
			default:
				this.lookaheadErrors[24] = this.genCount;
				// Kind 70 can start either body, so the scan decides: 70 69 is a value, while 70
				// 76 fails the value scan and goes to parseBlock.
				if (this.lookaheadFrom(2)) {
					this.parseValue();
				} else {
					switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
					case 10:
					case 70:
						this.parseBlock();
						break;
					default:
						this.lookaheadErrors[25] = this.genCount;
						this.consumeToken(-1);
						throw new ParseException2();
					}
				}
				return;
			}
		}
	}

	/**
	 * Accepts 31 67, or 64 with an optional 65 followed by 70 or 71, or a single 66, 68, 70 or 71.
	 * The 64 branch returns from inside its inner switch, so it does not fall into the 66 case.
	 */
	public final void parseDataType() throws ParseException2, Exception {
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 31:
			this.consumeToken(31);
			this.consumeToken(67);
			break;
		case 64:
			this.consumeToken(64);
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 65:
				this.consumeToken(65);
				break;
			default:
				this.lookaheadErrors[26] = this.genCount;
				break;
			}
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 70:
				this.consumeToken(70);
				return;
			case 71:
				this.consumeToken(71);
				return;
			default:
				this.lookaheadErrors[27] = this.genCount;
				this.consumeToken(-1);
				throw new ParseException2();
			}
		case 66:
			this.consumeToken(66);
			break;
		case 68:
			this.consumeToken(68);
			break;
		case 70:
			this.consumeToken(70);
			break;
		case 71:
			this.consumeToken(71);
			break;
		default:
			this.lookaheadErrors[28] = this.genCount;
			this.consumeToken(-1);
			throw new ParseException2();
		}
	}

	/**
	 * Reads one or more tokens from {26, 31, 70, 71, 72, 73, 74, 75}. Kinds 73, 74 and 75 count as
	 * ordinary members, so 70 74 70 75 is one list of four tokens. An empty list fails at the
	 * first switch.
	 */
	public final void parseIdentifierList() throws ParseException2, Exception {
		while (true) {
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 26:
				this.consumeToken(26);
				break;
			case 31:
				this.consumeToken(31);
				break;
			case 70:
				this.consumeToken(70);
				break;
			case 71:
				this.consumeToken(71);
				break;
			case 72:
				this.consumeToken(72);
				break;
			case 73:
				this.consumeToken(73);
				break;
			case 74:
				this.consumeToken(74);
				break;
			case 75:
				this.consumeToken(75);
				break;
			default:
				this.lookaheadErrors[29] = this.genCount;
				this.consumeToken(-1);
				throw new ParseException2();
			}
			// This switch only peeks: a member kind loops back so the first switch consumes it,
			// and any other kind ends the list unconsumed.
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 26:
			case 31:
			case 70:
			case 71:
			case 72:
			case 73:
			case 74:
			case 75:
				continue;
			default:
				this.lookaheadErrors[30] = this.genCount;
				return;
			}
		}
	}

	/**
	 * Grammar: 12, identifiers, 13 and statements, then more 14 identifiers 13 statements groups,
	 * an optional 15 with statements, and 11 12 69. Each statement list returns at 14, 15 or 11
	 * because none of them can start a statement, and that hands control back here.
	 */
	public final void parseCaseExpression() throws ParseException2, Exception {
		this.consumeToken(12);
		this.parseIdentifierList();
		this.consumeToken(13);
		this.parseStatementList();
		while (true) {
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 14:
				this.consumeToken(14);
				this.parseIdentifierList();
				this.consumeToken(13);
				this.parseStatementList();
				continue;
			default:
				this.lookaheadErrors[31] = this.genCount;
				switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
				case 15:
					this.consumeToken(15);
					this.parseStatementList();
					break;
				default:
					this.lookaheadErrors[32] = this.genCount;
					break;
				}
				this.consumeToken(11);
				this.consumeToken(12);
				this.consumeToken(69);
				return;
			}
		}
	}

	/**
	 * Grammar: 16, optional identifiers, then 17 identifiers 13 statements, repeated while 17
	 * follows, an optional 15 with statements, and 11 16 69. The optional list after 16 cannot
	 * swallow the first 17, because 17 is not a list member.
	 */
	public final void parseSearchCase() throws ParseException2, Exception {
		this.consumeToken(16);
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 26:
		case 31:
		case 70:
		case 71:
		case 72:
		case 73:
		case 74:
		case 75:
			this.parseIdentifierList();
			break;
		default:
			this.lookaheadErrors[33] = this.genCount;
			break;
		}
		this.consumeToken(17);
		this.parseIdentifierList();
		this.consumeToken(13);
		this.parseStatementList();
		while (true) {
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 17:
				this.consumeToken(17);
				this.parseIdentifierList();
				this.consumeToken(13);
				this.parseStatementList();
				continue;
			default:
				this.lookaheadErrors[34] = this.genCount;
				switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
				case 15:
					this.consumeToken(15);
					this.parseStatementList();
					break;
				default:
					this.lookaheadErrors[35] = this.genCount;
					break;
				}
				this.consumeToken(11);
				this.consumeToken(16);
				this.consumeToken(69);
				return;
			}
		}
	}

	/**
	 * Grammar: optional 70 76, 18, statements, 11 18, an optional 70 and 69; the closing pair
	 * repeats the opening kind 18.
	 */
	public final void parseBlockStatement() throws ParseException2, Exception {
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 70:
			this.consumeToken(70);
			this.consumeToken(76);
			break;
		default:
			this.lookaheadErrors[36] = this.genCount;
			break;
		}
		this.consumeToken(18);
		this.parseStatementList();
		this.consumeToken(11);
		this.consumeToken(18);
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 70:
			this.consumeToken(70);
			break;
		default:
			this.lookaheadErrors[37] = this.genCount;
			break;
		}
		this.consumeToken(69);
	}

	/**
	 * Grammar: optional 70 76, 19, statements, 20, identifiers, 11 19, an optional 70 and 69. The
	 * statement list stops at 20 because 20 cannot start a statement.
	 */
	public final void parseIfStatement() throws ParseException2, Exception {
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 70:
			this.consumeToken(70);
			this.consumeToken(76);
			break;
		default:
			this.lookaheadErrors[38] = this.genCount;
			break;
		}
		this.consumeToken(19);
		this.parseStatementList();
		this.consumeToken(20);
		this.parseIdentifierList();
		this.consumeToken(11);
		this.consumeToken(19);
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 70:
			this.consumeToken(70);
			break;
		default:
			this.lookaheadErrors[39] = this.genCount;
			break;
		}
		this.consumeToken(69);
	}

	/**
	 * Grammar: optional 70 76, 21, identifiers, 22, statements, 11 21, an optional 70 and 69. The
	 * identifier list ends at 22 because 22 is not a member.
	 */
	public final void parseWhileStatement() throws ParseException2, Exception {
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 70:
			this.consumeToken(70);
			this.consumeToken(76);
			break;
		default:
			this.lookaheadErrors[40] = this.genCount;
			break;
		}
		this.consumeToken(21);
		this.parseIdentifierList();
		this.consumeToken(22);
		this.parseStatementList();
		this.consumeToken(11);
		this.consumeToken(21);
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 70:
			this.consumeToken(70);
			break;
		default:
			this.lookaheadErrors[41] = this.genCount;
			break;
		}
		this.consumeToken(69);
	}

	/**
	 * Accepts one option. The forms are 51 with an optional 52; 52 alone; 53 25 or 54, then 70
	 * with an optional 55 70; 55 70; or one of 56, 57 and 58, each with an optional 55 70.
	 * parseTableDefinition enters only on kinds 51 to 58, the same kinds these cases cover.
	 */
	public final void parseTypeOptions() throws ParseException2, Exception {
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 51:
			this.consumeToken(51);
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 52:
				this.consumeToken(52);
				break;
			default:
				this.lookaheadErrors[42] = this.genCount;
				break;
			}
			break;
		case 52:
			this.consumeToken(52);
			break;
		case 53:
		// 53 must be followed by 25, while 54 stands alone; both then require a 70.
		case 54:
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 53:
				this.consumeToken(53);
				this.consumeToken(25);
				break;
			case 54:
				this.consumeToken(54);
				break;
			default:
				this.lookaheadErrors[43] = this.genCount;
				this.consumeToken(-1);
				throw new ParseException2();
			}
			this.consumeToken(70);
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 55:
				this.consumeToken(55);
				this.consumeToken(70);
				break;
			default:
				this.lookaheadErrors[44] = this.genCount;
				break;
			}
			break;
		case 55:
			this.consumeToken(55);
			this.consumeToken(70);
			break;
		case 56:
			this.consumeToken(56);
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 55:
				this.consumeToken(55);
				this.consumeToken(70);
				break;
			default:
				this.lookaheadErrors[45] = this.genCount;
				break;
			}
			break;
		case 57:
			this.consumeToken(57);
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 55:
				this.consumeToken(55);
				this.consumeToken(70);
				break;
			default:
				this.lookaheadErrors[46] = this.genCount;
				break;
			}
			break;
		case 58:
			this.consumeToken(58);
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 55:
				this.consumeToken(55);
				this.consumeToken(70);
				break;
			default:
				this.lookaheadErrors[47] = this.genCount;
				break;
			}
			break;
		default:
			this.lookaheadErrors[48] = this.genCount;
			this.consumeToken(-1);
			throw new ParseException2();
		}
	}

	/**
	 * Two shapes. The first is an optional 23, then 58 or 70, an optional bracket part 73 70 [74
	 * 70] 75, and optional type options. The second is 24 or 25, then 73 71 74 71 with more 74 71
	 * pairs, 75 and optional type options, so it needs at least two 71s: 24 73 71 75 fails at 75,
	 * where 74 was required.
	 */
	public final void parseTableDefinition() throws ParseException2, Exception {
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 23:
		case 58:
		case 70:
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 23:
				this.consumeToken(23);
				break;
			default:
				this.lookaheadErrors[49] = this.genCount;
				break;
			}
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 58:
				this.consumeToken(58);
				break;
			case 70:
				this.consumeToken(70);
				break;
			default:
				this.lookaheadErrors[50] = this.genCount;
				this.consumeToken(-1);
				throw new ParseException2();
			}
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			// The bracket part holds one 70, or two separated by 74. A third one, as in 73 70 74
			// 70 74, fails at the 75 consume.
			case 73:
				this.consumeToken(73);
				this.consumeToken(70);
				switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
				case 74:
					this.consumeToken(74);
					this.consumeToken(70);
					break;
				default:
					this.lookaheadErrors[51] = this.genCount;
					break;
				}
				this.consumeToken(75);
				break;
			default:
				this.lookaheadErrors[52] = this.genCount;
				break;
			}
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
				this.parseTypeOptions();
				return;
			default:
				this.lookaheadErrors[53] = this.genCount;
				return;
			}
		case 24:
		case 25:
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 24:
				this.consumeToken(24);
				break;
			case 25:
				this.consumeToken(25);
				break;
			default:
				this.lookaheadErrors[54] = this.genCount;
				this.consumeToken(-1);
				throw new ParseException2();
			}
			this.consumeToken(73);
			this.consumeToken(71);
			this.consumeToken(74);
			this.consumeToken(71);
			while (true) {
				switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
				case 74:
					this.consumeToken(74);
					this.consumeToken(71);
					continue;
				default:
					this.lookaheadErrors[55] = this.genCount;
					this.consumeToken(75);
					switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
					case 51:
					case 52:
					case 53:
					case 54:
					case 55:
					case 56:
					case 57:
					case 58:
						this.parseTypeOptions();
						return;
					default:
						this.lookaheadErrors[56] = this.genCount;
						return;
					}
				}
			}
		default:
			this.lookaheadErrors[57] = this.genCount;
			this.consumeToken(-1);
			throw new ParseException2();
		}
	}

	/**
	 * A 26, 27 or 28 prefix is followed by 70 and a table definition; without a prefix, 70 and a
	 * definition are read directly. The prefixed branches return, so the consume at the end runs
	 * only on the plain path.
	 */
	public final void parseNamedTable() throws ParseException2, Exception {
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 26:
		case 27:
		case 28:
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 26:
				this.consumeToken(26);
				this.consumeToken(70);
				this.parseTableDefinition();
				return;
			case 27:
				this.consumeToken(27);
				this.consumeToken(70);
				this.parseTableDefinition();
				return;
			case 28:
				this.consumeToken(28);
				this.consumeToken(70);
				this.parseTableDefinition();
				return;
			default:
				this.lookaheadErrors[58] = this.genCount;
				this.consumeToken(-1);
				throw new ParseException2();
			}
		default:
			this.lookaheadErrors[59] = this.genCount;
			break;
		}
		this.consumeToken(70);
		this.parseTableDefinition();
	}

	/**
	 * Single fixed shape: 70 followed by a table definition.
	 */
	public final void parseViewOrTable() throws ParseException2, Exception {
		this.consumeToken(70);
		this.parseTableDefinition();
	}

	/**
	 * Accepts one constraint: 29 30, 30 38 then 9 or 39, an optional 31 then 33, 32 30, 34 30, 35
	 * 30 37, 36 30 37, or 40 71.
	 */
	public final void parseColumnConstraint() throws ParseException2, Exception {
		switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
		case 29:
			this.consumeToken(29);
			this.consumeToken(30);
			break;
		case 30:
			this.consumeToken(30);
			this.consumeToken(38);
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 9:
				this.consumeToken(9);
				break;
			case 39:
				this.consumeToken(39);
				break;
			default:
				this.lookaheadErrors[62] = this.genCount;
				this.consumeToken(-1);
				throw new ParseException2();
			}
			break;
		case 31:
		// A leading 31 is optional but 33 must follow either way, so 31 alone fails at the 33
		// consume.
		case 33:
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 31:
				this.consumeToken(31);
				break;
			default:
				this.lookaheadErrors[60] = this.genCount;
				break;
			}
			this.consumeToken(33);
			break;
		case 32:
		case 34:
		case 35:
		case 36:
			switch (this.nextKind == -1 ? this.fetchNextKind() : this.nextKind) {
			case 32:
				this.consumeToken(32);
				this.consumeToken(30);
				break;
			case 34:
				this.consumeToken(34);
				this.consumeToken(30);
				break;
			case 35:
				this.consumeToken(35);
				this.consumeToken(30);
				this.consumeToken(37);
				break;
			case 36:
				this.consumeToken(36);
				this.consumeToken(30);
				this.consumeToken(37);
				break;
			default:
				this.lookaheadErrors[61] = this.genCount;
				this.consumeToken(-1);
				throw new ParseException2();
			}
			break;
		case 40:
			this.consumeToken(40);
			this.consumeToken(71);
			break;
		default:
			this.lookaheadErrors[63] = this.genCount;
			this.consumeToken(-1);
			throw new ParseException2();
		}
	}

	/**
	 * Every lookahead helper works the same way. It sets the budget, starts both scan pointers at
	 * token and runs a matcher that returns true on mismatch. It then records the attempt under
	 * its index for error replay and returns the negated result. token and nextKind are untouched,
	 * so a failed scan leaves only the tokens it pulled into the chain.
	 */
	private final boolean lookaheadBlock(int amount) {
		this.jjLa = amount;
		this.lastPos = this.jj_scanPos = this.token;
		boolean result = !this.matchesJoinClauseStart();
		this.addLookaheadCall(0, amount);
		return result;
	}

	/**
	 * Recorded under index 1; its matcher checks the parseBlock shape.
	 */
	private final boolean lookaheadStatement(int amount) {
		this.jjLa = amount;
		this.lastPos = this.jj_scanPos = this.token;
		boolean result = !this.matchesStatement();
		this.addLookaheadCall(1, amount);
		return result;
	}

	/**
	 * Recorded under index 2; it checks the parseValue shape through matchesJoinClause.
	 */
	private final boolean lookaheadExpression(int amount) {
		this.jjLa = amount;
		this.lastPos = this.jj_scanPos = this.token;
		boolean result = !this.matchesJoinTarget();
		this.addLookaheadCall(2, amount);
		return result;
	}

	/**
	 * Recorded under index 3; it checks the parseBlockStatement shape.
	 */
	private final boolean lookaheadWhere(int amount) {
		this.jjLa = amount;
		this.lastPos = this.jj_scanPos = this.token;
		boolean result = !this.matchesHavingItem();
		this.addLookaheadCall(3, amount);
		return result;
	}

	/**
	 * Recorded under index 4; it checks the parseWhileStatement shape.
	 */
	private final boolean lookaheadSelect(int amount) {
		this.jjLa = amount;
		this.lastPos = this.jj_scanPos = this.token;
		boolean result = !this.matchesCaseBranch();
		this.addLookaheadCall(4, amount);
		return result;
	}

	/**
	 * Recorded under index 5; it checks the parseIfStatement shape.
	 */
	private final boolean lookaheadJoin(int amount) {
		this.jjLa = amount;
		this.lastPos = this.jj_scanPos = this.token;
		boolean result = !this.matchesCaseWhen();
		this.addLookaheadCall(5, amount);
		return result;
	}

	/**
	 * Recorded under index 6; it uses the same parseBlock matcher as index 1.
	 */
	private final boolean lookaheadOrder(int amount) {
		this.jjLa = amount;
		this.lastPos = this.jj_scanPos = this.token;
		boolean result = !this.matchesColumnSpec();
		this.addLookaheadCall(6, amount);
		return result;
	}

	/**
	 * Recorded under index 7; it checks the parseValue shape like indices 0 and 2.
	 */
	private final boolean lookaheadFrom(int amount) {
		this.jjLa = amount;
		this.lastPos = this.jj_scanPos = this.token;
		boolean result = !this.matchesJoinTail();
		this.addLookaheadCall(7, amount);
		return result;
	}

	/**
	 * Single-token matcher: true when the next scanned token is not kind 32, false when it is. As
	 * in every matcher here, true means the scan failed.
	 */
	private final boolean matchKind32() {
		if (this.advanceScan(32)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind40() {
		if (this.advanceScan(40)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind46() {
		if (this.advanceScan(46)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Same test as matchKind46; this copy serves matchesFromItem, while matchKind46 serves
	 * matchesExpressionStart.
	 */
	private final boolean matchKind46b() {
		if (this.advanceScan(46)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind16() {
		if (this.advanceScan(16)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind31() {
		if (this.advanceScan(31)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind70() {
		if (this.advanceScan(70)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind53() {
		if (this.advanceScan(53)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind64() {
		if (this.advanceScan(64)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind12() {
		if (this.advanceScan(12)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind39() {
		if (this.advanceScan(39)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind45() {
		if (this.advanceScan(45)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Same test as matchKind45; this copy serves matchesFromItem.
	 */
	private final boolean matchKind45b() {
		if (this.advanceScan(45)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind30() {
		if (this.advanceScan(30)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Matches 70 followed by 76. If the 70 alone uses up the budget, it reports success without
	 * reading a 76: with a budget of 1, the single token 70 passes.
	 */
	private final boolean matchKind70Then76() {
		if (this.advanceScan(70)) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.advanceScan(76)) {
			return true;
		}
		return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
	}

	/**
	 * Scan counterpart of parseBlock: optional 70 76, 10, statements, 11, an optional 70, then 69.
	 * For an optional part it saves the position and rewinds if the part fails. If the part
	 * succeeds and leaves the budget exactly spent, the whole scan succeeds at that point.
	 */
	private final boolean matchesColumnDef() {
		Token2 xsp = this.jj_scanPos;
		if (this.matchKind70Then76()) {
			this.jj_scanPos = xsp;
		} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.advanceScan(10)) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		// matchesSelectItems returns false in every path, so an empty statement list passes and
		// the scan only moves over items it accepts.
		if (this.matchesSelectItems()) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.advanceScan(11)) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		xsp = this.jj_scanPos;
		if (this.matchKind70()) {
			this.jj_scanPos = xsp;
		} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.advanceScan(69)) {
			return true;
		}
		return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
	}

	private final boolean matchKind63() {
		if (this.advanceScan(63)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind44() {
		if (this.advanceScan(44)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind52() {
		if (this.advanceScan(52)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Same matcher as matchesColumnSpec; both wrap matchesColumnDef, so indices 1 and 6 test the
	 * same shape.
	 */
	private final boolean matchesStatement() {
		if (this.matchesColumnDef()) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind9() {
		if (this.advanceScan(9)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Same test as matchKind44; this copy serves matchesFromItem.
	 */
	private final boolean matchKind44b() {
		if (this.advanceScan(44)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind38() {
		if (this.advanceScan(38)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Wraps matchesSubqueryOrList, the scan form of parseSearchCase's opening.
	 */
	private final boolean matchesSubqueryItem() {
		if (this.matchesSubqueryOrList()) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind29() {
		if (this.advanceScan(29)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Wraps matchesAggregateArg, the scan form of parseCaseExpression's opening.
	 */
	private final boolean matchesAggregate() {
		if (this.matchesAggregateArg()) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind62() {
		if (this.advanceScan(62)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Wraps matchesGroupOrOrder, the scan form of parseOptionClause.
	 */
	private final boolean matchesGroupClause() {
		if (this.matchesGroupOrOrder()) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind25() {
		if (this.advanceScan(25)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind43() {
		if (this.advanceScan(43)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind37() {
		if (this.advanceScan(37)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchesColumnSpec() {
		if (this.matchesColumnDef()) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind8() {
		if (this.advanceScan(8)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind51() {
		if (this.advanceScan(51)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Wraps matchesCaseWhenBody, the scan form of parseIfStatement.
	 */
	private final boolean matchesCaseWhen() {
		if (this.matchesCaseWhenBody()) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Wraps matchesCaseBody, the scan form of parseWhileStatement.
	 */
	private final boolean matchesCaseBranch() {
		if (this.matchesCaseBody()) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind28() {
		if (this.advanceScan(28)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Wraps matchesHavingBody, the scan form of parseBlockStatement.
	 */
	private final boolean matchesHavingItem() {
		if (this.matchesHavingBody()) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind61() {
		if (this.advanceScan(61)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Same test as matchKind70; this copy serves matchesFromItem, matchKind70 serves
	 * matchesColumnDef, and the c and d copies serve matchesExpressionStart and matchesOperand.
	 */
	private final boolean matchKind70b() {
		if (this.advanceScan(70)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Scan counterpart of one parseStatementList alternative. It tries the value, 18, 21, 19, 10,
	 * 59, 12 and 16 shapes in that order and rewinds to the saved position after each failure. It
	 * returns false as soon as one shape succeeds and true only when all eight fail.
	 */
	private final boolean matchesSelectItem() {
		Token2 xsp = this.jj_scanPos;
		if (this.matchesJoinTarget()) {
			this.jj_scanPos = xsp;
			if (this.matchesHavingItem()) {
				this.jj_scanPos = xsp;
				if (this.matchesCaseBranch()) {
					this.jj_scanPos = xsp;
					if (this.matchesCaseWhen()) {
						this.jj_scanPos = xsp;
						if (this.matchesColumnSpec()) {
							this.jj_scanPos = xsp;
							if (this.matchesGroupClause()) {
								this.jj_scanPos = xsp;
								if (this.matchesAggregate()) {
									this.jj_scanPos = xsp;
									if (this.matchesSubqueryItem()) {
										return true;
									}
									if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
										return false;
									}
								} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
									return false;
								}
							} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
								return false;
							}
						} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
							return false;
						}
					} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
						return false;
					}
				} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
					return false;
				}
			} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
				return false;
			}
		} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		return false;
	}

	/**
	 * One of four thin wrappers over matchesJoinClause, with matchesJoinClauseStart,
	 * matchesJoinTail and matchesJoinCheck, so every value-shape scan runs the same code.
	 */
	private final boolean matchesJoinTarget() {
		if (this.matchesJoinClause()) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Scan counterpart of parseValue's non-empty form: a lead 70, 25, 44, 45 or 46, at most one
	 * token from the parseTypeSpec set, then 69. The lead kinds are tried one by one, with a
	 * rewind to the saved position after each miss.
	 */
	private final boolean matchesFromItem() {
		Token2 xsp = this.jj_scanPos;
		if (this.matchKind70b()) {
			this.jj_scanPos = xsp;
			if (this.matchKind25()) {
				this.jj_scanPos = xsp;
				if (this.matchKind44b()) {
					this.jj_scanPos = xsp;
					if (this.matchKind45b()) {
						this.jj_scanPos = xsp;
						if (this.matchKind46b()) {
							return true;
						}
						if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
							return false;
						}
					} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
						return false;
					}
				} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
					return false;
				}
			} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
				return false;
			}
		} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		// The optional token lets 70 5 pass within two tokens, because 5 spends the last unit
		// before 69 is needed. For 70 69 the optional part fails and rewinds, and 69 matches
		// directly.
		xsp = this.jj_scanPos;
		if (this.matchesExpression()) {
			this.jj_scanPos = xsp;
		} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.advanceScan(69)) {
			return true;
		}
		return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
	}

	private final boolean matchKind42() {
		if (this.advanceScan(42)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind50() {
		if (this.advanceScan(50)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Zero-or-more loop over matchesSelectItem. Each accepted item leaves the scan after it, and
	 * the first rejected one is rewound and ends the loop. The loop also stops once the budget
	 * runs out on lastPos.
	 */
	private final boolean matchesSelectItems() {
		do {
			Token2 xsp = this.jj_scanPos;
			if (this.matchesSelectItem()) {
				this.jj_scanPos = xsp;
				return false;
			}
		} while (this.jjLa != 0 || this.jj_scanPos != this.lastPos);
		return false;
	}

	private final boolean matchKind75() {
		if (this.advanceScan(75)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind27() {
		if (this.advanceScan(27)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind36() {
		if (this.advanceScan(36)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind7() {
		if (this.advanceScan(7)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchesJoinClauseStart() {
		if (this.matchesJoinClause()) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind73() {
		if (this.advanceScan(73)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind5() {
		if (this.advanceScan(5)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind49() {
		if (this.advanceScan(49)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind26() {
		if (this.advanceScan(26)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind60() {
		if (this.advanceScan(60)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind58() {
		if (this.advanceScan(58)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind35() {
		if (this.advanceScan(35)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Value shape: a bare 69 is tried first, otherwise matchesFromItem runs from the same start. A
	 * successful 69 branch reaches the final return false.
	 */
	private final boolean matchesJoinClause() {
		Token2 xsp = this.jj_scanPos;
		if (this.matchKind69()) {
			this.jj_scanPos = xsp;
			if (this.matchesFromItem()) {
				return true;
			}
			if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
				return false;
			}
		} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		return false;
	}

	private final boolean matchKind69() {
		if (this.advanceScan(69)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind72() {
		if (this.advanceScan(72)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind48() {
		if (this.advanceScan(48)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Same test as matchKind25; this copy serves matchesExpressionStart, while matchKind25 serves
	 * matchesFromItem.
	 */
	private final boolean matchKind25b() {
		if (this.advanceScan(25)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Same test as matchKind70Then76; this copy serves matchesCaseBody, the c copy
	 * matchesCaseWhenBody and the d copy matchesHavingBody.
	 */
	private final boolean matchKind70Then76b() {
		if (this.advanceScan(70)) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.advanceScan(76)) {
			return true;
		}
		return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
	}

	private final boolean matchKind6() {
		if (this.advanceScan(6)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Scan counterpart of parseWhileStatement's opening: optional 70 76, 21, a run of identifiers,
	 * then 22. The statements and closing tokens are not scanned.
	 */
	private final boolean matchesCaseBody() {
		Token2 xsp = this.jj_scanPos;
		if (this.matchKind70Then76b()) {
			this.jj_scanPos = xsp;
		} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.advanceScan(21)) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.matchesExpressionList()) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.advanceScan(22)) {
			return true;
		}
		return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
	}

	private final boolean matchKind74() {
		if (this.advanceScan(74)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind71() {
		if (this.advanceScan(71)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind59() {
		if (this.advanceScan(59)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind57() {
		if (this.advanceScan(57)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind47() {
		if (this.advanceScan(47)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind34() {
		if (this.advanceScan(34)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind24() {
		if (this.advanceScan(24)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Accepts one token whose kind is in parseTypeSpec's set. It tries 70 first and then the
	 * others one by one, rewinding after each miss. The order does not change which tokens pass;
	 * during rescanning it sets the order in which the tested kinds reach addErrorToken.
	 */
	private final boolean matchesExpressionStart() {
		Token2 xsp = this.jj_scanPos;
		if (this.matchKind70c()) {
			this.jj_scanPos = xsp;
			if (this.matchKind6()) {
				this.jj_scanPos = xsp;
				if (this.matchKind7()) {
					this.jj_scanPos = xsp;
					if (this.matchKind8()) {
						this.jj_scanPos = xsp;
						if (this.matchKind9()) {
							this.jj_scanPos = xsp;
							if (this.matchKind12()) {
								this.jj_scanPos = xsp;
								if (this.matchKind16()) {
									this.jj_scanPos = xsp;
									if (this.matchKind17()) {
										this.jj_scanPos = xsp;
										if (this.matchKind13()) {
											this.jj_scanPos = xsp;
											if (this.matchKind15()) {
												this.jj_scanPos = xsp;
												if (this.matchKind11()) {
													this.jj_scanPos = xsp;
													if (this.matchKind24()) {
														this.jj_scanPos = xsp;
														if (this.matchKind25b()) {
															this.jj_scanPos = xsp;
															if (this.matchKind26()) {
																this.jj_scanPos = xsp;
																if (this.matchKind27()) {
																	this.jj_scanPos = xsp;
																	if (this.matchKind28()) {
																		this.jj_scanPos = xsp;
																		if (this.matchKind29()) {
																			this.jj_scanPos = xsp;
																			if (this.matchKind30()) {
																				this.jj_scanPos = xsp;
																				if (this.matchKind31()) {
																					this.jj_scanPos = xsp;
																					if (this.matchKind32()) {
																						this.jj_scanPos = xsp;
																						if (this.matchKind33()) {
																							this.jj_scanPos = xsp;
																							if (this.matchKind34()) {
																								this.jj_scanPos = xsp;
																								if (this.matchKind35()) {
																									this.jj_scanPos = xsp;
																									if (this.matchKind36()) {
																										this.jj_scanPos = xsp;
																										if (this.matchKind37()) {
																											this.jj_scanPos = xsp;
																											if (this.matchKind38()) {
																												this.jj_scanPos = xsp;
																												if (this.matchKind39()) {
																													this.jj_scanPos = xsp;
																													if (this.matchKind40()) {
																														this.jj_scanPos = xsp;
																														if (this.matchKind47()) {
																															this.jj_scanPos = xsp;
																															if (this.matchKind48()) {
																																this.jj_scanPos = xsp;
																																if (this.matchKind49()) {
																																	this.jj_scanPos = xsp;
																																	if (this.matchKind50()) {
																																		this.jj_scanPos = xsp;
																																		if (this.matchKind51()) {
																																			this.jj_scanPos = xsp;
																																			if (this.matchKind52()) {
																																				this.jj_scanPos = xsp;
																																				if (this.matchKind53()) {
																																					this.jj_scanPos = xsp;
																																					if (this.matchKind54()) {
																																						this.jj_scanPos = xsp;
																																						if (this.matchKind55()) {
																																							this.jj_scanPos = xsp;
																																							if (this.matchKind56()) {
																																								this.jj_scanPos = xsp;
																																								if (this.matchKind57()) {
																																									this.jj_scanPos = xsp;
																																									if (this.matchKind58()) {
																																										this.jj_scanPos = xsp;
																																										if (this.matchKind42()) {
																																											this.jj_scanPos = xsp;
																																											if (this.matchKind43()) {
																																												this.jj_scanPos = xsp;
																																												if (this.matchKind44()) {
																																													this.jj_scanPos = xsp;
																																													if (this.matchKind45()) {
																																														this.jj_scanPos = xsp;
																																														if (this.matchKind46()) {
																																															this.jj_scanPos = xsp;
																																															if (this.matchKind59()) {
																																																this.jj_scanPos = xsp;
																																																if (this.matchKind60()) {
																																																	this.jj_scanPos = xsp;
																																																	if (this.matchKind61()) {
																																																		this.jj_scanPos = xsp;
																																																		if (this.matchKind62()) {
																																																			this.jj_scanPos = xsp;
																																																			if (this.matchKind63()) {
																																																				this.jj_scanPos = xsp;
																																																				if (this.matchKind64()) {
																																																					this.jj_scanPos = xsp;
																																																					if (this.matchKind65()) {
																																																						this.jj_scanPos = xsp;
																																																						if (this.matchKind66()) {
																																																							this.jj_scanPos = xsp;
																																																							if (this.matchKind67()) {
																																																								this.jj_scanPos = xsp;
																																																								if (this.matchKind68()) {
																																																									this.jj_scanPos = xsp;
																																																									if (this.matchKind71()) {
																																																										this.jj_scanPos = xsp;
																																																										if (this.matchKind5()) {
																																																											this.jj_scanPos = xsp;
																																																											if (this.matchKind74()) {
																																																												this.jj_scanPos = xsp;
																																																												if (this.matchKind72()) {
																																																													this.jj_scanPos = xsp;
																																																													if (this.matchKind73()) {
																																																														this.jj_scanPos = xsp;
																																																														if (this.matchKind75()) {
																																																															return true;
																																																														}
																																																														if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																																															return false;
																																																														}
																																																													} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																																														return false;
																																																													}
																																																												} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																																													return false;
																																																												}
																																																											} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																																												return false;
																																																											}
																																																										} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																																											return false;
																																																										}
																																																									} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																																										return false;
																																																									}
																																																								} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																																									return false;
																																																								}
																																																							} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																																								return false;
																																																							}
																																																						} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																																							return false;
																																																						}
																																																					} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																																						return false;
																																																					}
																																																				} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																																					return false;
																																																				}
																																																			} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																																				return false;
																																																			}
																																																		} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																																			return false;
																																																		}
																																																	} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																																		return false;
																																																	}
																																																} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																																	return false;
																																																}
																																															} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																																return false;
																																															}
																																														} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																															return false;
																																														}
																																													} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																														return false;
																																													}
																																												} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																													return false;
																																												}
																																											} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																												return false;
																																											}
																																										} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																											return false;
																																										}
																																									} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																										return false;
																																									}
																																								} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																									return false;
																																								}
																																							} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																								return false;
																																							}
																																						} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																							return false;
																																						}
																																					} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																						return false;
																																					}
																																				} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																					return false;
																																				}
																																			} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																				return false;
																																			}
																																		} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																			return false;
																																		}
																																	} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																		return false;
																																	}
																																} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																	return false;
																																}
																															} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																																return false;
																															}
																														} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																															return false;
																														}
																													} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																														return false;
																													}
																												} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																													return false;
																												}
																											} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																												return false;
																											}
																										} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																											return false;
																										}
																									} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																										return false;
																									}
																								} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																									return false;
																								}
																							} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																								return false;
																							}
																						} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																							return false;
																						}
																					} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																						return false;
																					}
																				} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																					return false;
																				}
																			} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																				return false;
																			}
																		} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																			return false;
																		}
																	} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																		return false;
																	}
																} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																	return false;
																}
															} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
																return false;
															}
														} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
															return false;
														}
													} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
														return false;
													}
												} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
													return false;
												}
											} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
												return false;
											}
										} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
											return false;
										}
									} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
										return false;
									}
								} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
									return false;
								}
							} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
								return false;
							}
						} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
							return false;
						}
					} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
						return false;
					}
				} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
					return false;
				}
			} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
				return false;
			}
		} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		return false;
	}

	private final boolean matchKind70c() {
		if (this.advanceScan(70)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind70Then76c() {
		if (this.advanceScan(70)) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.advanceScan(76)) {
			return true;
		}
		return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
	}

	/**
	 * Scan counterpart of parseIfStatement: optional 70 76, 19, statements, 20, then a run of
	 * identifiers. The closing 11 19 is left unscanned.
	 */
	private final boolean matchesCaseWhenBody() {
		Token2 xsp = this.jj_scanPos;
		if (this.matchKind70Then76c()) {
			this.jj_scanPos = xsp;
		} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.advanceScan(19)) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.matchesSelectItems()) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.advanceScan(20)) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.matchesExpressionList()) {
			return true;
		}
		return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
	}

	private final boolean matchKind70Then76d() {
		if (this.advanceScan(70)) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.advanceScan(76)) {
			return true;
		}
		return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
	}

	/**
	 * Scan counterpart of parseBlockStatement up to its closing 11 18; the optional trailing 70
	 * and the 69 are not checked.
	 */
	private final boolean matchesHavingBody() {
		Token2 xsp = this.jj_scanPos;
		if (this.matchKind70Then76d()) {
			this.jj_scanPos = xsp;
		} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.advanceScan(18)) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.matchesSelectItems()) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.advanceScan(11)) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.advanceScan(18)) {
			return true;
		}
		return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
	}

	/**
	 * Same test as matchKind71. The b copies of 71, 31, 26, 72, 73, 75 and 74 are used only by
	 * matchesOperand.
	 */
	private final boolean matchKind71b() {
		if (this.advanceScan(71)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind31b() {
		if (this.advanceScan(31)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Wraps matchesExpressionList for the optional identifier run inside matchesSubqueryOrList.
	 */
	private final boolean matchesExpressionListItem() {
		if (this.matchesExpressionList()) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind26b() {
		if (this.advanceScan(26)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Scan counterpart of parseSearchCase's opening: 16, an optional run of identifiers, then 17.
	 */
	private final boolean matchesSubqueryOrList() {
		if (this.advanceScan(16)) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		Token2 xsp = this.jj_scanPos;
		if (this.matchesExpressionListItem()) {
			this.jj_scanPos = xsp;
		} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.advanceScan(17)) {
			return true;
		}
		return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
	}

	private final boolean matchKind74b() {
		if (this.advanceScan(74)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind75b() {
		if (this.advanceScan(75)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind73b() {
		if (this.advanceScan(73)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind72b() {
		if (this.advanceScan(72)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Scan counterpart of parseCaseExpression's opening: 12 followed by a run of identifiers.
	 */
	private final boolean matchesAggregateArg() {
		if (this.advanceScan(12)) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		if (this.matchesExpressionList()) {
			return true;
		}
		return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
	}

	private final boolean matchKind70d() {
		if (this.advanceScan(70)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Matches one token from parseIdentifierList's member set {26, 31, 70 to 75}, rewinding after
	 * each miss.
	 */
	private final boolean matchesOperand() {
		Token2 xsp = this.jj_scanPos;
		if (this.matchKind70d()) {
			this.jj_scanPos = xsp;
			if (this.matchKind72b()) {
				this.jj_scanPos = xsp;
				if (this.matchKind73b()) {
					this.jj_scanPos = xsp;
					if (this.matchKind75b()) {
						this.jj_scanPos = xsp;
						if (this.matchKind74b()) {
							this.jj_scanPos = xsp;
							if (this.matchKind26b()) {
								this.jj_scanPos = xsp;
								if (this.matchKind31b()) {
									this.jj_scanPos = xsp;
									if (this.matchKind71b()) {
										return true;
									}
									if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
										return false;
									}
								} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
									return false;
								}
							} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
								return false;
							}
						} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
							return false;
						}
					} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
						return false;
					}
				} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
					return false;
				}
			} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
				return false;
			}
		} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		return false;
	}

	/**
	 * One-or-more counterpart of parseIdentifierList. The first operand is required; the loop then
	 * accepts more until one fails and is rewound, or until the budget runs out on lastPos.
	 */
	private final boolean matchesExpressionList() {
		if (this.matchesOperand()) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		do {
			Token2 xsp = this.jj_scanPos;
			if (this.matchesOperand()) {
				this.jj_scanPos = xsp;
				return false;
			}
		} while (this.jjLa != 0 || this.jj_scanPos != this.lastPos);
		return false;
	}

	private final boolean matchKind62b() {
		if (this.advanceScan(62)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind68() {
		if (this.advanceScan(68)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind61b() {
		if (this.advanceScan(61)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind11() {
		if (this.advanceScan(11)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind56() {
		if (this.advanceScan(56)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind67() {
		if (this.advanceScan(67)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind15() {
		if (this.advanceScan(15)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchesJoinTail() {
		if (this.matchesJoinClause()) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Same test as matchKind60. The b copies of 60, 61 and 62 belong to matchesPredicate, the
	 * plain ones to matchesExpressionStart.
	 */
	private final boolean matchKind60b() {
		if (this.advanceScan(60)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Matches one of 60, 61 or 62, the kinds that open parseTableOption.
	 */
	private final boolean matchesPredicate() {
		Token2 xsp = this.jj_scanPos;
		if (this.matchKind60b()) {
			this.jj_scanPos = xsp;
			if (this.matchKind61b()) {
				this.jj_scanPos = xsp;
				if (this.matchKind62b()) {
					return true;
				}
				if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
					return false;
				}
			} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
				return false;
			}
		} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		return false;
	}

	private final boolean matchKind55() {
		if (this.advanceScan(55)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind13() {
		if (this.advanceScan(13)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchesPredicateTail() {
		if (this.matchesPredicate()) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchesJoinCheck() {
		if (this.matchesJoinClause()) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind66() {
		if (this.advanceScan(66)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * Scan counterpart of parseOptionClause: 59, then either a value shape or a single 60, 61 or
	 * 62. Only the first token of a table option is checked.
	 */
	private final boolean matchesGroupOrOrder() {
		if (this.advanceScan(59)) {
			return true;
		}
		if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		Token2 xsp = this.jj_scanPos;
		if (this.matchesJoinCheck()) {
			this.jj_scanPos = xsp;
			if (this.matchesPredicateTail()) {
				return true;
			}
			if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
				return false;
			}
		} else if (this.jjLa == 0 && this.jj_scanPos == this.lastPos) {
			return false;
		}
		return false;
	}

	/**
	 * Wraps matchesExpressionStart for the optional token in matchesFromItem.
	 */
	private final boolean matchesExpression() {
		if (this.matchesExpressionStart()) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind33() {
		if (this.advanceScan(33)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind17() {
		if (this.advanceScan(17)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind54() {
		if (this.advanceScan(54)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	private final boolean matchKind65() {
		if (this.advanceScan(65)) {
			return true;
		} else {
			return this.jjLa == 0 && this.jj_scanPos == this.lastPos ? false : false;
		}
	}

	/**
	 * When true, peekToken counts from jj_scanPos instead of token.
	 */
	public boolean lookingAhead = false;
	private boolean tracing;
	/**
	 * Number of tokens consumed, counting consumeToken matches and advanceToken calls. It serves
	 * as the timestamp for error slots and lookahead records.
	 */
	private int genCount;
	/**
	 * One slot per choice point; a rule stores genCount in its slot when it takes the fallback
	 * branch. generateParseException uses only slots equal to the current genCount, so a slot
	 * written on a normal path stops counting once the next token is consumed.
	 */
	private final int[] lookaheadErrors = new int[64];
	/**
	 * Row j of the three masks marks the kinds acceptable at choice point j. Bit i of mask0 stands
	 * for kind i, of mask1 for kind 32 + i, and of mask2 for kind 64 + i, so bit 6 of a mask2 row
	 * adds kind 70 to the report.
	 */
	private final int[] lookaheadMask0;
	private final int[] lookaheadMask1;
	private final int[] lookaheadMask2;
	/**
	 * Eight chains of lookahead records, one per lookahead index from 0 to 7, which rescanTokens
	 * replays.
	 */
	private final JJCalls[] lookaheadCalls;
	/**
	 * While true, advanceScan also passes each kind it tests to addErrorToken.
	 */
	private boolean rescanning;
	/**
	 * Counts consumeToken matches; every 101st match triggers cleanup of old lookahead records.
	 */
	private int gcCounter;
	/**
	 * Expected-kind entries for one error report, each an int array of kinds;
	 * generateParseException rebuilds it from empty each time.
	 */
	private Vector expansionEntries;
	private int[] expansionEntry;
	private int expectedKind;
	/**
	 * Kinds at successive positions after token for the sequence being built during rescanning.
	 * Positions of 100 or more are dropped.
	 */
	private int[] lastTokens;
	/**
	 * Length of the sequence currently held in lastTokens.
	 */
	private int endPosition;

	/**
	 * Builds the char stream and token manager over the stream, then resets parse state. That
	 * means an empty sentinel token, no cached kind, genCount 0, every error slot at -1 so no
	 * genCount matches it, and one empty record per lookahead chain.
	 */
	public SqlParser(InputStream stream) {
		// The same three 64-entry tables are filled in every constructor, one entry per choice
		// point.
		this.lookaheadMask0 = new int[]{
				33554464, 33554464, 512, 33554880, 0, 469762048, -536870912, 0,
				0, -536870912, 0, 0, -16532512, 33554432, -16532512, -16532512,
				-16532512, 33554432, 36508672, 69632, 0, 0, 33554432, 0,
				0, 1024, 0, 0, Integer.MIN_VALUE, -2080374784, -2080374784, 16384,
				32768, -2080374784, 131072, 32768, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 8388608, 0, 0, 0, 0, 50331648, 0,
				0, 58720256, 469762048, 469762048, Integer.MIN_VALUE, 0, 512, -536870912};
		this.lookaheadMask1 = new int[]{
				28672, 28672, 0, 28672, 0, 0, 287, 0,
				0, 287, 3072, 28672, -513, 28672, -513, -513,
				-513, 28672, 134246400, 134217728, 0, 0, 1879076864, 1879048192,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 1048576, 6291456, 8388608, 8388608, 8388608, 8388608,
				133693440, 0, 67108864, 0, 0, 133693440, 0, 0,
				133693440, 67108864, 0, 0, 0, 29, 128, 287};
		this.lookaheadMask2 = new int[]{
				96, 96, 0, 96, 1024, 64, 0, 1024,
				64, 0, 0, 0, 4063, 64, 8159, 8159,
				4063, 96, 96, 0, 64, 64, 96, 0,
				1024, 64, 2, 192, 213, 4032, 4032, 0,
				0, 4032, 0, 0, 64, 64, 64, 64,
				64, 64, 0, 0, 0, 0, 0, 0,
				0, 0, 64, 1024, 512, 0, 0, 1024,
				0, 64, 0, 0, 0, 0, 0, 0};
		this.lookaheadCalls = new JJCalls[8];
		this.rescanning = false;
		this.gcCounter = 0;
		this.expansionEntries = new Vector();
		this.expectedKind = -1;
		this.lastTokens = new int[100];
		this.inputStream = new CharStream(stream, 1, 1);
		this.tokenSource = new MySqlTokenManager(this.inputStream);
		this.token = new Token2();
		this.nextKind = -1;
		this.genCount = 0;
		for (int i = 0; i < 64; ++i) {
			this.lookaheadErrors[i] = -1;
		}
		for (int i = 0; i < this.lookaheadCalls.length; ++i) {
			this.lookaheadCalls[i] = new JJCalls();
		}
	}

	/**
	 * Restarts on a new stream through the existing char stream and token manager. It resets the
	 * token chain, the kind cache, genCount, the error slots and the lookahead chains; the final
	 * mask tables are kept.
	 */
	public void reInit(InputStream stream) {
		this.inputStream.reInit(stream, 1, 1);
		this.tokenSource.reInit(this.inputStream);
		this.token = new Token2();
		this.nextKind = -1;
		this.genCount = 0;
		for (int i = 0; i < 64; ++i) {
			this.lookaheadErrors[i] = -1;
		}
		for (int i = 0; i < this.lookaheadCalls.length; ++i) {
			this.lookaheadCalls[i] = new JJCalls();
		}
	}

	/**
	 * Same setup as the stream constructor, but the char stream reads from a Reader with the given
	 * buffer size; parse passes the SQL length plus one.
	 */
	public SqlParser(Reader stream, int bufferSize) {
		this.lookaheadMask0 = new int[]{
				33554464, 33554464, 512, 33554880, 0, 469762048, -536870912, 0,
				0, -536870912, 0, 0, -16532512, 33554432, -16532512, -16532512,
				-16532512, 33554432, 36508672, 69632, 0, 0, 33554432, 0,
				0, 1024, 0, 0, Integer.MIN_VALUE, -2080374784, -2080374784, 16384,
				32768, -2080374784, 131072, 32768, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 8388608, 0, 0, 0, 0, 50331648, 0,
				0, 58720256, 469762048, 469762048, Integer.MIN_VALUE, 0, 512, -536870912};
		this.lookaheadMask1 = new int[]{
				28672, 28672, 0, 28672, 0, 0, 287, 0,
				0, 287, 3072, 28672, -513, 28672, -513, -513,
				-513, 28672, 134246400, 134217728, 0, 0, 1879076864, 1879048192,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 1048576, 6291456, 8388608, 8388608, 8388608, 8388608,
				133693440, 0, 67108864, 0, 0, 133693440, 0, 0,
				133693440, 67108864, 0, 0, 0, 29, 128, 287};
		this.lookaheadMask2 = new int[]{
				96, 96, 0, 96, 1024, 64, 0, 1024,
				64, 0, 0, 0, 4063, 64, 8159, 8159,
				4063, 96, 96, 0, 64, 64, 96, 0,
				1024, 64, 2, 192, 213, 4032, 4032, 0,
				0, 4032, 0, 0, 64, 64, 64, 64,
				64, 64, 0, 0, 0, 0, 0, 0,
				0, 0, 64, 1024, 512, 0, 0, 1024,
				0, 64, 0, 0, 0, 0, 0, 0};
		this.lookaheadCalls = new JJCalls[8];
		this.rescanning = false;
		this.gcCounter = 0;
		this.expansionEntries = new Vector();
		this.expectedKind = -1;
		this.lastTokens = new int[100];
		this.inputStream = new CharStream(stream, 1, 1, bufferSize);
		this.tokenSource = new MySqlTokenManager(this.inputStream);
		this.token = new Token2();
		this.nextKind = -1;
		this.genCount = 0;
		for (int i = 0; i < 64; ++i) {
			this.lookaheadErrors[i] = -1;
		}
		for (int i = 0; i < this.lookaheadCalls.length; ++i) {
			this.lookaheadCalls[i] = new JJCalls();
		}
	}

	/**
	 * Reader counterpart of the stream reInit, with the same resets.
	 */
	public void reInit(Reader stream) {
		this.inputStream.reInit(stream, 1, 1);
		this.tokenSource.reInit(this.inputStream);
		this.token = new Token2();
		this.nextKind = -1;
		this.genCount = 0;
		for (int i = 0; i < 64; ++i) {
			this.lookaheadErrors[i] = -1;
		}
		for (int i = 0; i < this.lookaheadCalls.length; ++i) {
			this.lookaheadCalls[i] = new JJCalls();
		}
	}

	/**
	 * Uses a caller-supplied token manager with otherwise the same setup as the other
	 * constructors.
	 */
	public SqlParser(MySqlTokenManager tokenSource) {
		this.lookaheadMask0 = new int[]{
				33554464, 33554464, 512, 33554880, 0, 469762048, -536870912, 0,
				0, -536870912, 0, 0, -16532512, 33554432, -16532512, -16532512,
				-16532512, 33554432, 36508672, 69632, 0, 0, 33554432, 0,
				0, 1024, 0, 0, Integer.MIN_VALUE, -2080374784, -2080374784, 16384,
				32768, -2080374784, 131072, 32768, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 8388608, 0, 0, 0, 0, 50331648, 0,
				0, 58720256, 469762048, 469762048, Integer.MIN_VALUE, 0, 512, -536870912};
		this.lookaheadMask1 = new int[]{
				28672, 28672, 0, 28672, 0, 0, 287, 0,
				0, 287, 3072, 28672, -513, 28672, -513, -513,
				-513, 28672, 134246400, 134217728, 0, 0, 1879076864, 1879048192,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 1048576, 6291456, 8388608, 8388608, 8388608, 8388608,
				133693440, 0, 67108864, 0, 0, 133693440, 0, 0,
				133693440, 67108864, 0, 0, 0, 29, 128, 287};
		this.lookaheadMask2 = new int[]{
				96, 96, 0, 96, 1024, 64, 0, 1024,
				64, 0, 0, 0, 4063, 64, 8159, 8159,
				4063, 96, 96, 0, 64, 64, 96, 0,
				1024, 64, 2, 192, 213, 4032, 4032, 0,
				0, 4032, 0, 0, 64, 64, 64, 64,
				64, 64, 0, 0, 0, 0, 0, 0,
				0, 0, 64, 1024, 512, 0, 0, 1024,
				0, 64, 0, 0, 0, 0, 0, 0};
		this.lookaheadCalls = new JJCalls[8];
		this.rescanning = false;
		this.gcCounter = 0;
		this.expansionEntries = new Vector();
		this.expectedKind = -1;
		this.lastTokens = new int[100];
		this.tokenSource = tokenSource;
		this.token = new Token2();
		this.nextKind = -1;
		this.genCount = 0;
		for (int i = 0; i < 64; ++i) {
			this.lookaheadErrors[i] = -1;
		}
		for (int i = 0; i < this.lookaheadCalls.length; ++i) {
			this.lookaheadCalls[i] = new JJCalls();
		}
	}

	/**
	 * Swaps in another token manager and resets the token chain, the kind cache, genCount, the
	 * error slots and the lookahead chains.
	 */
	public void reInit(MySqlTokenManager tokenSource) {
		this.tokenSource = tokenSource;
		this.token = new Token2();
		this.nextKind = -1;
		this.genCount = 0;
		for (int i = 0; i < 64; ++i) {
			this.lookaheadErrors[i] = -1;
		}
		for (int i = 0; i < this.lookaheadCalls.length; ++i) {
			this.lookaheadCalls[i] = new JJCalls();
		}
	}

	/**
	 * Advances token by one, reusing a link made earlier by a lookahead or fetch, and checks its
	 * kind. On a match genCount moves on, which retires every error slot stamped so far. On a
	 * mismatch token is put back and the wanted kind saved before the built exception is thrown.
	 * The failed token stays unconsumed and still linked as token.next.
	 */
	private final Token2 consumeToken(int kind) throws ParseException2 {
		Token2 oldToken;
		if ((oldToken = this.token).next != null) {
			this.token = this.token.next;
		} else {
			this.token = this.token.next = this.tokenSource.nextToken();
		}
		this.nextKind = -1;
		if (this.token.kind == kind) {
			++this.genCount;
			// On every 101st match, records whose gen is below genCount lose their start token.
			// rescanTokens replays only records with gen above genCount, so cleared records are
			// not replayed.
			if (++this.gcCounter > 100) {
				this.gcCounter = 0;
				for (int i = 0; i < this.lookaheadCalls.length; ++i) {
					for (JJCalls c = this.lookaheadCalls[i]; c != null; c = c.next) {
						if (c.gen < this.genCount) {
							c.first = null;
						}
					}
				}
			}
			return this.token;
		}
		this.token = oldToken;
		this.expectedKind = kind;
		throw this.generateParseException();
	}

	// Returns true when the scanned token does not have the expected kind.
	private final boolean advanceScan(int kind) {
		// At the frontier the scan spends one unit and extends the chain from the token manager
		// when no next token exists.
		if (this.jj_scanPos == this.lastPos) {
			--this.jjLa;
			if (this.jj_scanPos.next == null) {
				Token2 previous = this.jj_scanPos;
				Token2 scanned = this.tokenSource.nextToken();
				previous.next = scanned;
				this.jj_scanPos = scanned;
				this.lastPos = scanned;
			} else {
				this.lastPos = this.jj_scanPos = this.jj_scanPos.next;
			}
		} else {
			this.jj_scanPos = this.jj_scanPos.next;
		}
		// During error replay, i counts the steps from token to the scanned token, so token.next
		// gives 1. A scanned token not found by walking forward from token is not recorded.
		if (this.rescanning) {
			int i = 0;
			Token2 tok;
			for (tok = this.token; tok != null && tok != this.jj_scanPos; tok = tok.next) {
				++i;
			}
			if (tok != null) {
				this.addErrorToken(kind, i);
			}
		}
		return this.jj_scanPos.kind != kind;
	}

	/**
	 * Moves token forward with no kind check. genCount rises but gcCounter does not, so no record
	 * cleanup happens here.
	 */
	public final Token2 advanceToken() {
		if (this.token.next != null) {
			this.token = this.token.next;
		} else {
			this.token = this.token.next = this.tokenSource.nextToken();
		}
		this.nextKind = -1;
		++this.genCount;
		return this.token;
	}

	/**
	 * Returns the token index steps ahead, pulling tokens into the chain as needed; index 0
	 * returns the starting token itself. It moves neither token nor the scan position and leaves
	 * nextKind as it is.
	 */
	public final Token2 peekToken(int index) {
		Token2 t = this.lookingAhead ? this.jj_scanPos : this.token;
		for (int i = 0; i < index; ++i) {
			if (t.next != null) {
				t = t.next;
			} else {
				t = t.next = this.tokenSource.nextToken();
			}
		}
		return t;
	}

	/**
	 * Fills nextKind from token.next, fetching and linking a new token when the chain ends there.
	 * The value stays cached until consumeToken or advanceToken resets it.
	 */
	private final int fetchNextKind() {
		if ((this.nextToken = this.token.next) == null) {
			return this.nextKind = (this.token.next = this.tokenSource.nextToken()).kind;
		}
		return this.nextKind = this.nextToken.kind;
	}

	/**
	 * Builds expected-kind sequences by position. A call at endPosition + 1 extends the current
	 * sequence. Any other call first saves the current one as an entry, unless an equal array is
	 * already stored; for pos > 0 it then restarts the sequence at length pos with kind in the
	 * last slot. Example: (a,1), (b,2), (c,1), (0,0) stores [a, b] and then [c].
	 */
	private void addErrorToken(int kind, int pos) {
		if (pos >= 100) {
			return;
		}
		// With endPosition 0, only pos 1 starts a sequence; calls at other positions are ignored.
		if (pos == this.endPosition + 1) {
			this.lastTokens[this.endPosition++] = kind;
		} else if (this.endPosition != 0) {
			this.expansionEntry = new int[this.endPosition];
			for (int i = 0; i < this.endPosition; ++i) {
				this.expansionEntry[i] = this.lastTokens[i];
			}
			// Entries match only when lengths and all elements are equal, so a one-kind sequence
			// already added as a single expected kind is not stored twice.
			boolean exists = false;
			Enumeration entries = this.expansionEntries.elements();
			while (entries.hasMoreElements()) {
				int[] oldEntry = (int[]) entries.nextElement();
				if (oldEntry.length == this.expansionEntry.length) {
					exists = true;
					for (int i = 0; i < this.expansionEntry.length; ++i) {
						if (oldEntry[i] != this.expansionEntry[i]) {
							exists = false;
							break;
						}
					}
					if (exists) {
						break;
					}
				}
			}
			if (!exists) {
				this.expansionEntries.addElement(this.expansionEntry);
			}
			if (pos != 0) {
				this.endPosition = pos;
				this.lastTokens[pos - 1] = kind;
			}
		}
	}

	/**
	 * Builds the expected-kind list for the error at token. It starts with single kinds from
	 * expectedKind and from every mask row whose slot equals genCount. Then it adds multi-token
	 * sequences from replaying the recorded lookaheads, and finally the pending sequence flushed
	 * by addErrorToken(0, 0). The result pairs with TOKEN_NAMES from SqlTokenTypes.
	 */
	public final ParseException2 generateParseException() {
		this.expansionEntries.removeAllElements();
		// One flag per kind from 0 to 76.
		boolean[] la1tokens = new boolean[77];
		for (int i = 0; i < 77; ++i) {
			la1tokens[i] = false;
		}
		// expectedKind is cleared after use so a later report does not repeat a stale kind.
		if (this.expectedKind >= 0) {
			la1tokens[this.expectedKind] = true;
			this.expectedKind = -1;
		}
		for (int j = 0; j < 64; ++j) {
			if (this.lookaheadErrors[j] == this.genCount) {
				for (int i = 0; i < 32; ++i) {
					if ((this.lookaheadMask0[j] & 1 << i) != 0) {
						la1tokens[i] = true;
					}
					if ((this.lookaheadMask1[j] & 1 << i) != 0) {
						la1tokens[32 + i] = true;
					}
					if ((this.lookaheadMask2[j] & 1 << i) != 0) {
						la1tokens[64 + i] = true;
					}
				}
			}
		}
		for (int j = 0; j < 77; ++j) {
			if (la1tokens[j]) {
				this.expansionEntry = new int[1];
				this.expansionEntry[0] = j;
				this.expansionEntries.addElement(this.expansionEntry);
			}
		}
		// endPosition restarts at 0 so that the replay builds sequences from position 1.
		this.endPosition = 0;
		this.rescanTokens();
		this.addErrorToken(0, 0);
		int[][] exptokseq = new int[this.expansionEntries.size()][];
		for (int j = 0; j < this.expansionEntries.size(); ++j) {
			exptokseq[j] = (int[]) this.expansionEntries.elementAt(j);
		}
		return new ParseException2(this.token, exptokseq, TOKEN_NAMES);
	}

	public final void enableTracing() {
	}

	public final void disableTracing() {
	}

	/**
	 * Replays every recorded lookahead whose gen lies beyond genCount, meaning its scan reached
	 * past the last consumed token, using its original budget and start token. The rescanning flag
	 * makes advanceScan log each tested kind. The matchers' results are ignored; only the logged
	 * kinds matter.
	 */
	private final void rescanTokens() {
		this.rescanning = true;
		for (int i = 0; i < 8; ++i) {
			JJCalls p = this.lookaheadCalls[i];
			do {
				if (p.gen > this.genCount) {
					this.jjLa = p.arg;
					this.lastPos = this.jj_scanPos = p.first;
					switch (i) {
					case 0:
						this.matchesJoinClauseStart();
						break;
					case 1:
						this.matchesStatement();
						break;
					case 2:
						this.matchesJoinTarget();
						break;
					case 3:
						this.matchesHavingItem();
						break;
					case 4:
						this.matchesCaseBranch();
						break;
					case 5:
						this.matchesCaseWhen();
						break;
					case 6:
						this.matchesColumnSpec();
						break;
					case 7:
						this.matchesJoinTail();
						break;
					default:
						break;
					}
				}
				p = p.next;
			} while (p != null);
		}
		this.rescanning = false;
	}

	/**
	 * Reuses the first record in the chain whose gen is not beyond genCount, or appends a new one
	 * when all are live, then stores gen as genCount plus the budget the scan used. Example:
	 * genCount 10, amount 3 and a scan that ended with jjLa 1 gives gen 12.
	 */
	private final void addLookaheadCall(int index, int amount) {
		JJCalls p;
		for (p = this.lookaheadCalls[index]; p.gen > this.genCount; p = p.next) {
			if (p.next == null) {
				p = p.next = new JJCalls();
				break;
			}
		}
		p.gen = this.genCount + amount - this.jjLa;
		p.first = this.token;
		p.arg = amount;
	}

	/**
	 * One lookahead record: gen as set by addLookaheadCall, first as the token the scan started
	 * from, arg as its budget, and next linking the chain for one index.
	 */
	static final class JJCalls {
		public int gen;
		public Token2 first;
		public int arg;
		public JJCalls next;

		public JJCalls() {
		}
	}
}
