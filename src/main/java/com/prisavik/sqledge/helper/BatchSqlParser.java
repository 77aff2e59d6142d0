package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a script into batches at lines that hold only GO (in any case). Each batch becomes one
 * statement of kind 0 whose line and column are its start and end offsets, blanks trimmed at both
 * ends; GO lines and blank batches fall between statements.
 */
public class BatchSqlParser {

	public static List parse(String sql) {
		List statements = new ArrayList();
		int batchStart = 0;
		int lineStart = 0;
		while (lineStart < sql.length()) {
			int lineEnd = sql.indexOf('\n', lineStart);
			if (lineEnd < 0) {
				lineEnd = sql.length();
			}
			if (sql.substring(lineStart, lineEnd).trim().equalsIgnoreCase("GO")) {
				addBatch(sql, batchStart, lineStart, statements);
				batchStart = lineEnd;
			}
			lineStart = lineEnd + 1;
		}
		addBatch(sql, batchStart, sql.length(), statements);
		return statements;
	}

	private static void addBatch(String sql, int begin, int end, List statements) {
		while (begin < end && Character.isWhitespace(sql.charAt(begin))) {
			begin++;
		}
		while (end > begin && Character.isWhitespace(sql.charAt(end - 1))) {
			end--;
		}
		if (begin < end) {
			statements.add(new SqlStatement(begin, end, 0));
		}
	}
}
