package com.prisavik.sqledge.helper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * A rule that detects keywords with the help of a
 * <code>KeywordWordDetector</code>.
 */
public class KeywordRule implements IRule {

	public final static int NO_COLUMN= -1;

	/** The word detector used by this rule */
	public KeywordWordDetector wordDetector;
	/** The column constraint */
	public int column= NO_COLUMN;
	/** The default token to be returned on success and if nothing else has been specified. */
	public IToken defaultToken;
	
	/** The table of predefined words and token for this rule */
	public Map keywords = new HashMap();
	/** Buffer used for pattern detection */
	private StringBuffer buffer= new StringBuffer();

	/**
	 * Creates a rule which, with the help of an word detector, will return the token
	 * associated with the detected word.
	 *
	 * @param detector the word detector to be used by this rule, may not be <code>null</code>
	 */
	public KeywordRule(KeywordWordDetector detector) {
		this(detector, Token.UNDEFINED);
	}

	/**
	 * Creates a rule which, with the help of an word detector, will return the token
	 * associated with the detected word. If no token has been associated, the
	 * specified default token will be returned.
	 *
	 * @param detector the word detector to be used by this rule, may not be <code>null</code>
	 * @param defaultToken the default token to be returned on success 
	 *		if nothing else is specified, may not be <code>null</code>
	 */
	public KeywordRule(KeywordWordDetector detector, IToken defaultToken) {
		Assert.isNotNull(detector);
		Assert.isNotNull(defaultToken);
		
		wordDetector= detector;
		this.defaultToken= defaultToken;
	}
	
	/**
	 * Adds a word and the token to be returned if it is detected. May only contain
	 * characters valid as reported by the detector.
	 *
	 * @param word the word this rule will search for, may not be <code>null</code>
	 * @param token the token to be returned if the word has been found, may not be <code>null</code>
	 */
	public void addKeyword(String word, IToken token) {
		Assert.isNotNull(word);
		Assert.isNotNull(token);
		
		// Keys are stored lowercase and evaluate lowercases the scanned word, so matching ignores
		// case. Adding a word again in any case replaces its token.
		keywords.put(word.toLowerCase(), token);
	}
	
	private String []keywordArray = new String[0];

	// passes the registered keywords on to the word detector
	public void applyKeywords()
	{
		// Only keywords added before this call reach the detector.
		String[] keys = (String[]) keywords.keySet().toArray(keywordArray);
		wordDetector.setKeywords(keys);
	}
	
	public boolean hasNoKeywords()
	{
		return keywords.isEmpty();
	}
	
	/*
	 * Sets the column a keyword has to start in; negative values remove the constraint.
	 */	
	public void setColumnConstraint(int column) {
		if (column < 0)
			column= NO_COLUMN;
		this.column= column;
	}

	/*
	 * @see IRule#evaluate
	 */	
	public IToken evaluate(ICharacterScanner scanner) {
		int c= scanner.read();
		if (wordDetector.isWordStart((char) c)) {
			// The scanner has already moved past the first character, so column - 1 is where the
			// word starts.
			if (column == NO_COLUMN || column == (scanner.getColumn() - 1)) {
				buffer.setLength(0);
				do {
					buffer.append((char) c);
					c= scanner.read();
				} while (c != ICharacterScanner.EOF && wordDetector.isWordPart((char) c));
				
				// This gives back the character that ended the word, or the EOF that was read.
				scanner.unread();
				
				String word= buffer.toString().toLowerCase();
				IToken token= (IToken) keywords.get(word);
				
				if (token != null)
					return token;
					
				// With an undefined default the whole word is pushed back so other rules can scan
				// it. A defined default consumes the word.
				if (defaultToken.isUndefined())
					unreadBuffered(scanner);
				
				return defaultToken;
			}
		}
		
		// When the first character is not a word start, or the column is wrong, only that single
		// character is given back.
		scanner.unread();
		return Token.UNDEFINED;
	}

	public void unreadBuffered(ICharacterScanner scanner) {
		for (int i= buffer.length() - 1; i >= 0; i--)
			scanner.unread();
	}
}
