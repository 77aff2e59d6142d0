package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * Scripts split into statements the way the SQL editor splits them before running: the
 * processor picks the dialect's parser (PostgresSqlParser for PostgreSQL, SqlParser for MySQL 5,
 * OracleSqlParser for Oracle), blanks comments, and keeps procedure bodies whole.
 */
public class SqlTextProcessorTest {

	@Test
	public void splitsPostgresScript() {
		String script = "select 1;\n-- not; a statement\n"
				+ "create or replace function f() returns int as $$ begin return 1; end; $$ language plpgsql;\n"
				+ "insert into t values ('a;b');\nselect 2";
		List statements = SqlTextProcessor.getInstance().getStatements(script, new SqlDialect("PostgreSQL", 15, 0));
		assertEquals(4, statements.size());
		assertEquals("select 1", sql(statements, 0));
		assertEquals("create or replace function f() returns int as $$ begin return 1; end; $$ language plpgsql;",
				sql(statements, 1));
		assertEquals("insert into t values ('a;b')", sql(statements, 2));
		assertEquals("select 2", sql(statements, 3));
	}

	@Test
	public void splitsMySqlScript() {
		String script = "select 1;\nCREATE PROCEDURE p(IN x INT)\nBEGIN\n  SELECT x;\n  SET @a = 1;\nEND;\n"
				+ "update t set a = 'x;y' where b = 1;";
		List statements = SqlTextProcessor.getInstance().getStatements(script, new SqlDialect("MySQL", 5, 1));
		assertEquals(3, statements.size());
		assertEquals("select 1", sql(statements, 0));
		assertEquals("CREATE PROCEDURE p(IN x INT)\nBEGIN\n  SELECT x;\n  SET @a = 1;\nEND;", sql(statements, 1));
		assertEquals("update t set a = 'x;y' where b = 1", sql(statements, 2));
	}

	@Test
	public void keepsOracleBlockWhole() {
		// END must be read as the keyword that closes the block (OracleTokenManager once missed it)
		String script = "begin\n  p;\nend;\nselect 1 from dual;";
		List statements = SqlTextProcessor.getInstance().getStatements(script, new SqlDialect("Oracle", 10, 2));
		assertEquals(2, statements.size());
		assertEquals("begin\n  p;\nend;", sql(statements, 0));
		assertEquals("select 1 from dual", sql(statements, 1));
	}

	@Test
	public void splitsScriptsWithLettersBeyondLatin1() {
		// a literal with letters above U+00FF must not swallow the statement end in any parser
		String lit = "'\u0141\u00f3d\u017a \u0416\u0443\u043a'";
		SqlTextProcessor processor = SqlTextProcessor.getInstance();
		assertEquals(2, processor.getStatements("select " + lit + " from dual;\nselect 2 from dual;", new SqlDialect("Oracle", 10, 2)).size());
		assertEquals(2, processor.getStatements("select " + lit + ";\nselect 2", new SqlDialect("PostgreSQL", 15, 0)).size());
		assertEquals(2, processor.getStatements("select " + lit + ";\nselect 2;", null).size());
		assertEquals(2, processor.getStatements("select " + lit + ";\nselect 2;", new SqlDialect("SQL Anywhere", 10, 0)).size());
		assertEquals(2, processor.getStatements("select " + lit + " from t;\nselect 2 from t;", new SqlDialect("DB2/LINUX", 9, 0)).size());
	}

	private static String sql(List statements, int index) {
		return ((SqlStatement) statements.get(index)).getSql();
	}
}
