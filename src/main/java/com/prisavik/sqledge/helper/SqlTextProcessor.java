/*
 * Scripts pass through splitIntoStatements, which blanks comments and appends a missing
 * terminator. It then hands the text to a dialect-specific parser via parseByDialect and fills in
 * each statement's name and SQL, adding empty segments for the gaps. formatScript and
 * getStatements both build on that list. extractTableInfo and normalizeSql each configure the
 * shared SQLQueryParserManager right before parsing, so every parse runs with the post-parsers its
 * caller installed. The schema cache is filled only by extractTableInfo.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.datatools.modelbase.sql.query.QueryExpressionBody;
import org.eclipse.datatools.modelbase.sql.query.QueryExpressionRoot;
import org.eclipse.datatools.modelbase.sql.query.QuerySelect;
import org.eclipse.datatools.modelbase.sql.query.QuerySelectStatement;
import org.eclipse.datatools.modelbase.sql.query.QueryStatement;
import org.eclipse.datatools.modelbase.sql.query.QueryValueExpression;
import org.eclipse.datatools.modelbase.sql.query.ResultColumn;
import org.eclipse.datatools.modelbase.sql.query.ResultTableAllColumns;
import org.eclipse.datatools.modelbase.sql.query.TableExpression;
import org.eclipse.datatools.modelbase.sql.query.TableInDatabase;
import org.eclipse.datatools.modelbase.sql.query.ValueExpressionColumn;
import org.eclipse.datatools.modelbase.sql.query.util.SQLQuerySourceFormat;
import org.eclipse.datatools.sqltools.parsers.sql.query.SQLQueryParseResult;
import org.eclipse.datatools.sqltools.parsers.sql.query.SQLQueryParserManager;
import org.eclipse.datatools.sqltools.parsers.sql.query.postparse.DataTypeResolver;
import org.eclipse.datatools.sqltools.parsers.sql.query.postparse.TableReferenceResolver;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Singleton that splits SQL scripts into statements, re-renders statements through the query
 * parser, and finds the single table behind a simple SELECT. Schema databases are cached per
 * connection id until a ConnectionRegistry property change clears them.
 */
public class SqlTextProcessor implements IPropertyChangeListener {

	/**
	 * Created when the class loads; the listener registration and job scheduling wait for the
	 * first getInstance call.
	 */
	private static SqlTextProcessor INSTANCE = new SqlTextProcessor();
	
	/**
	 * Read and set only by getInstance, so the setup there runs once per class load.
	 */
	private static boolean initialized = false;
	
	/**
	 * Maps an Integer connection id to the LazySchemaDatabase built for it. It is filled lazily by
	 * extractTableInfo and emptied by clearCache, removeCached or any registry property change.
	 */
	private HashMap cache = new HashMap();
	private ParserInitJob parserInitJob = new ParserInitJob("initParser");

	/**
	 * The first call registers for ConnectionRegistry property changes and schedules the parser
	 * init job. If registration fails, the failure is ignored, and then only clearCache and
	 * removeCached empty the cache.
	 */
	public static SqlTextProcessor getInstance () {
		if ( ! initialized ) {
			// Set before registering, so a failed registration is not retried on later calls.
			initialized = true;
			try {
				ConnectionRegistry.getLoadedInstance().addPropertyChangeListener(INSTANCE);
			}
			catch (Exception e) {
			}
			INSTANCE.scheduleInit();
		}
		return INSTANCE;
	}

	private void scheduleInit () {
		int waitMilliSeconds = 1 * 1000;
		parserInitJob.schedule(waitMilliSeconds);
	}
	
	private LazySchemaDatabase getCached (int connectionId) {
		// A missing id yields null, which makes extractTableInfo build and store a new schema
		// database.
		Object obj = cache.get(new Integer(connectionId));
		if ( obj != null ) {
			return ( LazySchemaDatabase ) obj;
		}
		else {
			return null;
		}
	}
	
	private void putCached (int connectionId, LazySchemaDatabase schemaDb) {
		cache.put(new Integer(connectionId), schemaDb);
	}

	public void clearCache() {
		cache.clear();
	}
	
	public void removeCached(int connectionId) {
		cache.remove(new Integer(connectionId));
	}

	/**
	 * Picks the name handed to TableReferenceResolver alongside the schema database. That is the
	 * database name by default, the user name for Oracle, own-parser or whole-script dialects, and
	 * otherwise the dialect's default schema when it has one; the first matching branch wins.
	 */
	private String selectSourceText (DatabaseConnection connection, SqlDialect dialect) {
		String sourceText = connection.getDatabaseName();
		if ( dialect.isOracle() || dialect.usesOwnParser() || dialect.treatsScriptAsOneStatement() ) {
			sourceText = connection.getUserName();
		}
		else if ( dialect.usesDefaultSchema() ) {
			sourceText = dialect.getDefaultSchema();
		}
		return sourceText;
	}
	
	/**
	 * Returns a two-element array of schema and table for a SELECT that reads exactly one table,
	 * with the schema slot left null when it is not known. Anything else gives null, including
	 * parse errors and any exception. For example, SELECT a.x, a.y FROM a yields one table name
	 * and succeeds, while columns from two tables, a computed column, INTO, GROUP BY, HAVING or a
	 * body that is not a plain QuerySelect give null.
	 */
	public String[] extractTableInfo(String sql, DatabaseConnection connection, boolean fastParserOption) {
		try {
			SqlDialect info = connection.getServerInfo();
			boolean worksWithDefaultSchema = info.usesDefaultSchema();
			
			int connId = connection.getConnectionId();
			// The schema database is built with the fastParserOption of the first call for this
			// connection id; later calls reuse it whatever option they pass.
			LazySchemaDatabase schemaDb = getCached(connId);
			if ( schemaDb == null ) {
				schemaDb = new LazySchemaDatabase(connection, fastParserOption);
				putCached(connId, schemaDb);
			}
			
			SQLQueryParserManager parserManager = SQLQueryParserManager.getInstance();

			List preParsers = new ArrayList();
            String sourceText = selectSourceText(connection, info);
			TableReferenceResolver preparser = new TableReferenceResolver(schemaDb, sourceText);
			preParsers.add(preparser);
			preParsers.add(new DataTypeResolver());
			
			// The parser manager is a shared singleton and normalizeSql installs other
			// post-parsers, so it is configured again before every parse.
			parserManager.configParser(SQLQuerySourceFormat.SQL_SOURCE_FORMAT_DEFAULT, preParsers);
			
			//-- replace backquoted identifiers with double-quoted ones
			if ( info.isMySql() && sql != null && sql.indexOf("`") > -1 ) {
				sql = sql.replace('`', '"');
			}
			
			SQLQueryParseResult result = parserManager.parseQuery(sql);
			
			List errors = result.getErrorList();
			if ( errors != null && errors.size() > 0 ) {
				return null;
			}
			
			QueryStatement queryStatement = result.getQueryStatement();
			if ( queryStatement == null ) {
				return null;
			}
			if ( ! (queryStatement instanceof QuerySelectStatement) ) {
				return null;
			}
			QuerySelectStatement selectStatement = (QuerySelectStatement) queryStatement;
			
			QueryExpressionRoot root = selectStatement.getQueryExpr();
			if ( root == null ) {
				return null;
			}
			
			HashSet tables = new HashSet();
			QueryExpressionBody body = root.getQuery();
			if ( ! (body instanceof QuerySelect) ) {
				return null;
			}
			
			QuerySelect querySelect = (QuerySelect) body;
			
			EList selectClause = querySelect.getSelectClause();
			// A non-empty select list is checked item by item; an empty one falls to the
			// FROM-clause branch below.
			if ( selectClause != null && selectClause.size() >= 1 ) {
				Iterator items = selectClause.iterator();
				TableExpression singleTable = null;
				while ( items.hasNext() ) {
					Object item = items.next();
					if ( item instanceof ResultColumn ) {
						ResultColumn rc = (ResultColumn) item;
						QueryValueExpression expr = rc.getValueExpr();
						if ( expr == null || ! (expr instanceof ValueExpressionColumn) ) {
							return null;
						}
						ValueExpressionColumn col =(ValueExpressionColumn) expr;
						TableExpression tableExpr = col.getTableExpr();
						if ( tableExpr == null ) {
							return null;
						}
						// Table names go into a set, so several columns of one table still count
						// as one; singleTable keeps the last table expression seen.
						tables.add(tableExpr.getName());
						singleTable = tableExpr;
					}
					else if ( item instanceof ResultTableAllColumns ) {
						ResultTableAllColumns rtac = (ResultTableAllColumns) item;
						TableExpression tableExpr = rtac.getTableExpr();
						if ( tableExpr == null ) {
							return null;
						}
						tables.add(tableExpr.getName());
						singleTable = tableExpr;
					}
					else {
						return null;
					}
				}
				if ( tables.size() > 1 ) {
					return null;
				}
				
				EList fromClause = querySelect.getFromClause();
				// The remaining checks reject a missing FROM and any INTO, GROUP BY or HAVING
				// clause.
				if ( fromClause == null || fromClause.size() < 1 ) {
					return null;
				}
				
				EList intoClause = querySelect.getIntoClause();
				if ( intoClause != null && intoClause.size() > 0 ) {
					return null;
				}
				
				EList groupByClause = querySelect.getGroupByClause();
				if ( groupByClause != null && groupByClause.size() > 0 ) {
					return null;
				}
				
				if ( querySelect.getHavingClause() != null ) {
					return null;
				}
				
				// Without a default schema only the table name is returned, taken from the name
				// set, and index 0 stays null.
				if ( ! worksWithDefaultSchema ) {
					String[] schemaTable = new String[2];
					schemaTable[1] = (String) tables.iterator().next();
					return schemaTable;
				}

				if ( singleTable instanceof TableInDatabase ) {
					TableInDatabase tbl = (TableInDatabase) singleTable;
					org.eclipse.datatools.modelbase.sql.tables.Table dbTable = tbl.getDatabaseTable();
					// Only a DbObjectHolder table supplies a schema name; other tables give the
					// table name with a null schema.
					if ( dbTable instanceof DbObjectHolder ) {
						DbObjectHolder pgTable = (DbObjectHolder) dbTable;
						DbObject pgObj = pgTable.getDatabaseObject();
						String[] schemaTable = new String[2];
						schemaTable[0] = pgObj.getSchemaName();
						schemaTable[1] = pgObj.getName();
						return schemaTable;
					}
					else {
						String[] schemaTable = new String[2];
						schemaTable[1] = tbl.getName();
						return schemaTable;
					}
				}
				else {
					String[] schemaTable = new String[2];
					schemaTable[1] = (String) tables.iterator().next();
					return schemaTable;
				}
			}
			else {
				// With an empty select list the answer comes from the FROM clause alone, which
				// must hold exactly one TableInDatabase. An empty FROM list makes iter.next throw,
				// and the catch turns that into null.
				EList fromClause = querySelect.getFromClause();
				if ( fromClause == null ) {
					return null;
				}
				if ( fromClause.size() > 1 ) {
					return null;
				}
				Iterator iter = fromClause.iterator();
				Object element = iter.next();
				if ( element instanceof TableInDatabase ) {
					TableInDatabase tbl = (TableInDatabase) element;
					if ( ! worksWithDefaultSchema ) {
						String[] schemaTable = new String[2];
						schemaTable[1] = tbl.getName();
						return schemaTable;
					}
					else {
						org.eclipse.datatools.modelbase.sql.tables.Table dbTable = tbl.getDatabaseTable();
						if ( dbTable instanceof DbObjectHolder ) {
							DbObjectHolder pgTable = (DbObjectHolder) dbTable;
							DbObject pgObj = pgTable.getDatabaseObject();
							String[] schemaTable = new String[2];
							schemaTable[0] = pgObj.getSchemaName();
							schemaTable[1] = pgObj.getName();
							return schemaTable;
						}
						else {
							String[] schemaTable = new String[2];
							schemaTable[1] = tbl.getName();
							return schemaTable;
						}
					}
				}
				else {
					return null;
				}
			}
		}
		catch (Exception e) {
			return null;
		}
	}

	//-- ConnectionRegistry notifies this class of property changes
	public void propertyChange(PropertyChangeEvent event) {
		// Any property change, whatever its name, empties the whole cache, so every connection's
		// schema database is rebuilt on the next extractTableInfo call.
		clearCache();
	}
	
	/**
	 * Rebuilds the script from the segments of splitIntoStatements, in order. Segments without
	 * SQL, and those normalizeSql returns null for, are copied as they were; the others are
	 * trimmed and re-rendered. A semicolon is added only to complete statements that are not data
	 * changes, so the last statement stays unterminated when splitIntoStatements had to append a
	 * terminator.
	 */
	public String formatScript(String sql, DatabaseConnection connection, SqlDialect info) {
		List statements = splitIntoStatements(sql, info);
		if ( statements == null ) {
			return sql;
		}
		
		StringBuffer output = new StringBuffer();
		Iterator iter = statements.iterator();
		while ( iter.hasNext() ) {
			SqlStatement statement = (SqlStatement) iter.next();
			String val = statement.getSql();
			String normalizedVal = val;
			boolean hasSql = statement.hasSql();
			if ( hasSql ) {
				normalizedVal = normalizeSql(val);
			}
			if ( normalizedVal == null || ! hasSql ) {
				output.append(val);
			}
			else {
				val = normalizedVal.trim();
				if ( statement.isComplete() && ! statement.isDataChange() ) {
					output.append(val);
					if ( val == null || ! val.endsWith(";") ) {
						output.append(";");
					}
				}
				else {
					output.append(val);
				}
			}
		}
		return output.toString();
	}
	
	//-- re-renders the statement from its parse tree; returns the input unchanged when it can't be parsed
	public String normalizeSql(String sql) {
		try {
			TableReferenceResolver resolver = null;
            resolver = new TableReferenceResolver();
			
			SQLQueryParserManager parserManager = SQLQueryParserManager.getInstance();
			List postParsers = new ArrayList();
			postParsers.add(resolver);
			postParsers.add(new DataTypeResolver());
			// Replaces whatever configuration extractTableInfo left on the shared parser manager.
			parserManager.configParser(SQLQuerySourceFormat.SQL_SOURCE_FORMAT_DEFAULT, postParsers);
			
			SQLQueryParseResult result = parserManager.parseQuery(sql);
			List errors = result.getErrorList();
			if ( errors != null && errors.size() > 0 ) {
				return sql;
			}
			QueryStatement queryStatement = result.getQueryStatement();
			if ( queryStatement == null ) {
				return sql;
			}
			
			String val = queryStatement.getSQL();
			return val;
		}
		catch (Exception e) {
			return sql;
		}
	}

	/**
	 * Chooses the splitter by product name, compared ignoring case, before any dialect flag is
	 * consulted, so an Oracle dialect always gets OracleSqlParser. MySQL below version 5 skips its
	 * branch and falls through to the flag and default checks. fastParserOption receives the
	 * batch-separator decision of splitIntoStatements, so SQL Anywhere and unknown products use
	 * BatchSqlParser only when GO separation was chosen.
	 */
	private List parseByDialect (SqlDialect info, String sql, boolean fastParserOption) throws Exception {
		if ( info == null || info.getProductName() == null ) {
			return TagParser.parse(sql);
		}
		else {
			String dbType = info.getProductName();
			if ( "Oracle".equalsIgnoreCase(dbType) ) {
				return OracleSqlParser.parse(sql);
			}
			else if ( "PostgreSQL".equalsIgnoreCase(dbType) ) {
				return PostgresSqlParser.parse(sql);
			}
			else if ( "MySQL".equalsIgnoreCase(dbType) && info.getMajorVersion() >= 5 ) {
                return SqlParser.parse(sql);
			}
			else if ( "SQL Anywhere".equalsIgnoreCase(dbType) ) {
				if ( fastParserOption ) {
					return BatchSqlParser.parse(sql);
				}
				else {
					return SqlAnywhereParser.parse(sql);
				}
			}
			else if ( "Microsoft SQL Server".equalsIgnoreCase(dbType) ) {
				return BatchSqlParser.parse(sql);
			}
			else if ( "Adaptive Server Enterprise".equalsIgnoreCase(dbType) ) {
				return BatchSqlParser.parse(sql);
			}
            else if ( info.usesOwnParser() ) {
                return SqlParser4.parse(sql);
            }
            else if ( info.treatsScriptAsOneStatement() ) {
            	//-- a single statement spanning the whole text
            	SqlStatement statement = new SqlStatement();
            	// setLine and setColumn are used as start and end offsets, so the statement spans
            	// 0 to the text length. That text already includes any terminator
            	// splitIntoStatements appended, and splitIntoStatements clamps the last end back
            	// to the original length.
            	statement.setLine(0);
            	statement.setColumn(sql == null ? 0 : sql.length());
            	statement.setKind(2);
            	List list = new ArrayList();
            	list.add(statement);
            	return list;
            }
			else {
				if ( fastParserOption ) {
					return BatchSqlParser.parse(sql);
				}
				else {
					return TagParser.parse(sql);
				}
			}
		}
	}

	/**
	 * Tells whether statements are separated by a 'GO' line instead of a semicolon.
	 * 
	 * @param dialect
	 * @param dollarOption - true when the script contains no semicolon
	 * 
	 * @return true when a 'GO' separator is used
	 */
	private boolean usesBatchSeparator (SqlDialect dialect, boolean dollarOption) {
		if ( dialect == null || dialect.getProductName() == null ) {
			return false;
		}
		else {
			String dbType = dialect.getProductName();
			if ( "Oracle".equalsIgnoreCase(dbType) ) {
				return false;
			}
			else if ( "PostgreSQL".equalsIgnoreCase(dbType) ||
					 "MySQL".equalsIgnoreCase(dbType) ||
					 dialect.usesOwnParser() ||
					 dialect.treatsScriptAsOneStatement()
			) {
				return false;
			}
			else if ( "Microsoft SQL Server".equalsIgnoreCase(dbType) ) {
				return true;
			}
			else if ( "SQL Anywhere".equalsIgnoreCase(dbType) ) {
				return dollarOption;
			}
			else if ( "Adaptive Server Enterprise".equalsIgnoreCase(dbType) ) {
				return true;
			}
			else {
				// Unknown products, like SQL Anywhere, split on GO lines only when the script has
				// no semicolon outside comments.
				return dollarOption;
			}
		}
	}

	/**
	 * Returns the script as an ordered list covering the whole text. Parsed statements get their
	 * original text as name and a cleaned form as SQL, and empty-SQL segments fill the gaps
	 * before, between and after them. Empty or blank input, a script made only of comments, and
	 * any exception give an empty list.
	 */
	private List splitIntoStatements (String txtContent, SqlDialect info) {
		try {
			if ( txtContent == null || txtContent.length() < 1 ) {
				return Collections.EMPTY_LIST;
			}
	
			SqlDocument doc = new SqlDocument(txtContent);
			SqlRuleScanner scanner = new SqlRuleScanner();
			scanner.setRange(doc, 0, txtContent.length());
			
			IToken token;
			List tokens = new ArrayList();
			while ( true ) {
				token = scanner.nextToken();
				if ( token.isEOF() ) {
					break;
				}
				Object tokData = token.getData();
				// Only tokens of a non-default kind are recorded, each with its kind, offset and
				// length.
				if ( tokData != null && tokData != SqlRuleScanner.KIND_DEFAULT ) {
					Location location = new Location(
							token.getData(),
							scanner.getTokenOffset(),
							scanner.getTokenLength());
					tokens.add(location);
				}
			}
			
			//-- blank out comments so that separators inside them are ignored
			StringBuffer ubuf = new StringBuffer(txtContent);
			Iterator iter = tokens.iterator();
			while ( iter.hasNext() ) {
				Location location = (Location) iter.next();
				if ( location.getValue() == SqlRuleScanner.KIND_LINE_COMMENT || 
					location.getValue() == SqlRuleScanner.KIND_BLOCK_COMMENT) {
					// A Location's getLine and getColumn serve as offset and length here.
					// Replacing each comment character with one space keeps every offset in uval
					// equal to the one in txtContent, which the substrings below rely on.
					int start = location.getLine();
					int end = start + location.getColumn();
					for ( int k = start; k < end; k++ ) {
						ubuf.setCharAt(k, ' ');
					}
				}
			}
			String uval = ubuf.toString();
			String trimmed = uval.trim();
			if ( trimmed == null || trimmed.length() < 1 ) {
				return Collections.EMPTY_LIST;
			}
			
			// The separator choice depends on whether any semicolon remains outside comments.
			int semiColonIndex = uval.indexOf(";");
			boolean replacedDefaultParser = false;
			boolean useBatchSeparator = usesBatchSeparator(info, semiColonIndex<0);
			
			//-- terminate the last statement; it is marked incomplete below
			if ( useBatchSeparator ) {
				String lastChars = "";
				// Only the last four characters are compared, enough to see a final GO after a
				// space, newline or tab. For select 1 followed by a newline and GO, lastChars ends
				// in the newline and GO, so nothing is appended; for select 1 it is CT 1, so a
				// newline and GO are added.
				if ( trimmed.length() > 4 ) {
					lastChars = trimmed.substring(trimmed.length()-4).toUpperCase();
				}
				else {
					lastChars = trimmed.toUpperCase();
				}
				if ( ! "GO".equalsIgnoreCase(trimmed) &&
					 ! lastChars.endsWith(" GO") &&
					 ! lastChars.endsWith("\nGO") &&
					 ! lastChars.endsWith("\tGO")
				) {
					replacedDefaultParser = true;
					uval = new StringBuffer(uval).append("\nGO").toString();
				}
			}
			else {
				// For example, select 1 becomes select 1; here.
				if ( trimmed.charAt(trimmed.length()-1) != ';' ) {
					replacedDefaultParser = true;
					uval = new StringBuffer(uval).append(";").toString();
				}
			}
			
			// The parser sees uval, with comments blanked and the terminator appended, and
			// useBatchSeparator doubles as its fastParserOption.
			List statements = parseByDialect(info, uval, useBatchSeparator);
			List list = new ArrayList();
			int stop = 0;
			int m = 0;
			while ( m < statements.size() ) {
				SqlStatement statement = (SqlStatement) statements.get(m);
				// A gap between the previous statement's end and this one's start becomes an
				// empty-SQL segment whose name holds the gap text.
				if ( statement.getLine() > stop ) {
					SqlStatement whiteSpace = new SqlStatement(stop, statement.getLine()-1, 0);
					whiteSpace.setName(txtContent.substring(stop, statement.getLine()));
					whiteSpace.setSql("");
					list.add(whiteSpace);
				}
				if ( m == statements.size()-1 ) {
					// The last statement may reach into the appended terminator; clamping keeps
					// the substring on txtContent in range and leaves the terminator out of the
					// name.
					if ( statement.getColumn() > txtContent.length() ) {
						statement.setColumn(txtContent.length());
					}
				}
				stop = statement.getColumn();
				String name = txtContent.substring(statement.getLine(), statement.getColumn());
				String val = uval.substring(statement.getLine(), statement.getColumn());
				if ( val != null ) {
					val = val.trim();
				}
				statement.setName(name);
				if ( useBatchSeparator ) {
					// In batch mode every statement is marked dirty, which sends those that are
					// neither queries nor data changes through the branch that ends them with a
					// semicolon.
					statement.setDirty(true);
				}
				// Data changes keep their original text, comments included, minus carriage
				// returns. Queries go through normalizeBody on the original text, and other
				// statements use the trimmed original text.
				if ( statement.isDataChange() ) {
					val = name;
					if ( val != null ) {
						val = removeCarriageReturns(val);
					}
				}
				else if ( statement.isQuery() ) {
					val = normalizeBody(name, info);
				}
				else {
					if ( val != null ) {
						if ( statement.isDirty() ) {
							String copy = name.trim();
							if ( copy.charAt(copy.length()-1) != ';' ) {
								copy = new StringBuffer(copy).append(";").toString();
							}
							val = removeCarriageReturns(copy);
						}
						else {
							//-- drop the trailing semicolon
							val = name.trim();
							if ( val.length() > 0 && val.charAt(val.length()-1) == ';' ) {
								val = val.substring(0, val.length()-1);
							}
							if ( val != null ) {
								val = removeCarriageReturns(val);
							}
						}
					}
				}
				statement.setSql(val);
				// Every statement is complete except the last one when a terminator was appended;
				// formatScript then leaves that one without a semicolon.
				statement.setComplete(true);
				if ( m == statements.size()-1 && replacedDefaultParser ) {
					statement.setComplete(false);
				}
				list.add(statement);
				m++;
			}
			// Text after the last statement's end, such as trailing blanks, becomes a final
			// empty-SQL segment.
			if ( txtContent.length() > stop ) {
				SqlStatement whiteSpace = new SqlStatement(stop, txtContent.length()-1, 0);
				whiteSpace.setName(txtContent.substring(stop, txtContent.length()));
				whiteSpace.setSql("");
				list.add(whiteSpace);
			}
			return list;
		}
		catch (Exception e) {
			// Errors are logged and reported as an empty list, so callers see the same result as
			// for blank input.
			ErrorReporter.logError(e.getMessage());
			return Collections.EMPTY_LIST;
		}
	}
	
	/**
	 * Drops every carriage return, turning CR LF line ends into plain LF; null comes back as null.
	 */
	private String removeCarriageReturns (String content) {
		if ( content == null ) {
			return content;
		}
		
		StringBuffer buf = new StringBuffer(content.length());
		for ( int j = 0; j < content.length(); j++ ) {
			char ch = content.charAt(j);
			if ( ch == '\r' ) {
				continue;
			}
			buf.append(ch);
		}
		return buf.toString();
	}

	/**
	 * PostgreSQL bodies quoted with dollar tags are turned into one single-quoted literal.
	 * Own-parser dialects lose surrounding blanks and a final semicolon. All other text, and
	 * PostgreSQL text without a usable dollar tag, only loses carriage returns.
	 */
	private String normalizeBody (String content, SqlDialect info) {
		if ( content == null ) {
			return null;
		}

		if ( "PostgreSQL".equalsIgnoreCase(info == null ? "" : info.getProductName()) ) {
			int singleIndex = content.indexOf("'");
			int dollarIndex = content.indexOf("$");
			
			//-- rewrite a dollar-quoted body as a single-quoted string literal
			if ( dollarIndex > 0 && ( singleIndex < 0 || dollarIndex < singleIndex ) ) {
				// The tag runs from the first $ to the next one and must appear again later. For
				// example, AS $$ select 'a' $$ becomes AS ' select ''a'' ', with inner quotes
				// doubled and carriage returns dropped. The first $ must lie past position 0 and
				// before any single quote.
				int beginIndex = dollarIndex;
				int endIndex = content.indexOf("$", beginIndex+1);
				if ( endIndex > 0 ) {
					String match = content.substring(beginIndex, endIndex+1);
					endIndex = content.indexOf(match, endIndex+1);
					if ( endIndex > 0 ) {
						StringBuffer buffer = new StringBuffer();
						buffer.append(content.substring(0, beginIndex));
						buffer.append("'");
						for ( int j = beginIndex+match.length(); j < endIndex; j++ ) {
							char ch = content.charAt(j);
							if ( ch == '\'' ) {
								buffer.append('\'');
								buffer.append('\'');
							}
							else {
								if ( ch == '\r' ) {
									continue;
								}
								buffer.append(ch);
							}
						}
						buffer.append("'");
						buffer.append(content.substring(endIndex+match.length()));
						return buffer.toString();
					}
				}
			}
		}
		else if ( info != null && info.usesOwnParser() ) {
			String copy = content.trim();
			if ( copy != null && copy.endsWith(";") ) {
				copy = copy.substring(0, copy.length()-1);
			}
			if ( copy != null ) {
				copy = removeCarriageReturns(copy);
			}
			return copy;
		}
		
		return removeCarriageReturns(content);
	}

	/**
	 * Returns null rather than an empty list when there is nothing to run. Because emptiness is
	 * checked first, iter.remove only ever runs on the modifiable list built by
	 * splitIntoStatements, never on Collections.EMPTY_LIST.
	 */
	public List getStatements (String txtContent, SqlDialect info) {
		List statements = splitIntoStatements(txtContent, info);
		if ( statements == null || statements.isEmpty() ) {
			return null;
		}
		else {
			//-- drop the whitespace segments
			Iterator iter = statements.iterator();
			while ( iter.hasNext() ) {
				SqlStatement statement = (SqlStatement) iter.next();
				if ( ! statement.hasSql() ) {
					iter.remove();
				}
			}
			return statements;
		}
	}

}
