/*
 * Rule-based scanner for SQL highlighting. It splits text into line comments starting with --,
 * single-quoted strings, block comments and whitespace, and returns for each a shared token whose
 * data is one of the KIND_ integers. Text that matches no rule yields defaultToken.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

public class SqlRuleScanner extends RuleBasedScanner{
	/**
	 * Consumers compare token data against these KIND_ objects. The tokens are static, so every
	 * scanner instance returns the very same token objects.
	 */
	public static Object KIND_DEFAULT = new Integer(0);
	public static Object KIND_STRING = new Integer(1);
	public static Object KIND_LINE_COMMENT = new Integer(2);
	public static Object KIND_KEYWORD = new Integer(3);
	public static Object KIND_BLOCK_COMMENT = new Integer(4);
	public static IToken defaultToken = new Token(KIND_DEFAULT);
	public static IToken stringToken = new Token(KIND_STRING);
	public static IToken lineCommentToken = new Token(KIND_LINE_COMMENT);
	public static IToken keywordToken = new Token(KIND_KEYWORD);
	public static IToken blockCommentToken = new Token(KIND_BLOCK_COMMENT);

	public SqlRuleScanner() {
		setDefaultReturnToken(defaultToken);
		List list = new ArrayList();
		
		// Rules are tried in this order at each position, and the first match consumes its text; a
		// -- inside a quoted string is never seen as a comment, because the string rule has
		// already taken the whole literal from its opening quote.
		list.add(new EndOfLineRule("--", lineCommentToken));
		
		// The backslash escapes the next character, so an escaped quote does not close the string;
		// this rule is confined to a single line, unlike the block-comment rule.
		list.add(new SingleLineRule("'", "'", stringToken, '\\'));
		
		list.add(new MultiLineRule("/*", "*/", blockCommentToken));
		
		list.add(new WhitespaceRule(new WhitespaceDetector()));
		
		IRule[] rules = new IRule[list.size()];
		list.toArray(rules);
		setRules(rules);
	}

}
