/*
 * Static string helpers for building SQL text: an emptiness test, single-quote doubling for
 * literals, and a check that a dotted name is a path of Java-style identifiers.
 */
package com.prisavik.sqledge.helper;

public class SqlUtil {

	public static boolean isEmpty(String str) {
		if (str == null || str.length() < 1)
			return true;
		return false;
	}

	/**
	 * Escapes single quotes by doubling them
	 */
	public static String escapeQuotes(String str) {
		if (str.indexOf("'") < 0) {
			return str;
		}
		StringBuffer buffer = new StringBuffer(str.length() + 10);
		int start = 0;
		int pos = str.indexOf("'");
		// Example: it's becomes it''s; each quote found copies the text before it plus two quotes,
		// then the search resumes just after it.
		while (pos > -1) {
			buffer.append(str.substring(start, pos)).append("''");
			start = pos + 1;
			pos = str.indexOf("'", start);
		}
		// Skipped when the string ends with a quote.
		if (start < str.length()) {
			buffer.append(str.substring(start));
		}
		return new String(buffer);
	}
	
	 /**
     * return true if <code>indentifierPath</code> is a list of identifiers separated by '.'
     * each identifier must follow Java identifier rules.
     */
    public static boolean isValidIdentifierPath(String indentifierPath) {
        if (indentifierPath == null || indentifierPath.length() < 1) {
            return false;
        }
        char[] chars = indentifierPath.toCharArray();
        boolean shouldbeStart = true;

        for (int i = 0; i < chars.length; i++) {
            if (shouldbeStart) {
                if (!Character.isJavaIdentifierStart(chars[i])) {
                    return false;
                }
                shouldbeStart = false;
            } else {
                if (chars[i] == '.') {
                    shouldbeStart = true;
                } else if (!Character.isJavaIdentifierPart(chars[i])) {
                    return false;
                }
            }
        }
        // A trailing dot leaves shouldbeStart true, so a.b. is rejected; an empty segment such as
        // a..b fails earlier on the start check.
        if (shouldbeStart) {
            return false;
        }
        return true;
    }
}
