package com.prisavik.sqledge.helper;

import org.eclipse.jface.text.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * An {@link IRule} that matches a single given character.
 *
 */
public class CharacterRule implements IRule {

	
	public IToken token;
	public char character;
	
	/**
	 * Creates a rule which, when triggered, returns the specified token.
	 *
	 * @param character the character to match
	 * @param token the token to be returned on success
	 */
	public CharacterRule(char character, IToken token) {
		Assert.isNotNull(token);
		this.token = token;
		this.character = character;
	}

	/*
	 * @see IRule#evaluate(ICharacterScanner)
	 */
	public IToken evaluate(ICharacterScanner scanner) {
		
		int ch = scanner.read();
		if (this.character == (char) ch) {
			return token;
		}
		
		// Restores the scanner position so the next rule sees the same character.
		scanner.unread();
		
		return Token.UNDEFINED;

	} 	
	
}
