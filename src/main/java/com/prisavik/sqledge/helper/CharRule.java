/*
 * Token-scanner rule that matches exactly one configured character: evaluate reads one character
 * and returns the stored token on a match; otherwise it unreads that character, leaving the
 * scanner position unchanged, and returns undefined.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.text.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class CharRule implements IRule {

	public IToken token;
	public char character;

	public CharRule(char character, IToken token) {
		super();
		// A null token is rejected here, so evaluate never returns null.
		Assert.isNotNull(token);
		this.token = token;
		this.character = character;
	}

	public IToken evaluate(ICharacterScanner scanner) {
		int c = scanner.read();
		if (character == (char) c) {
			return token;
		} else {
			scanner.unread();
			return Token.UNDEFINED;
		}
	}

}
