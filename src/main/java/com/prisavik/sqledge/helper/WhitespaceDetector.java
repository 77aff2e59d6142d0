/*
 * Reports a character as whitespace when Character.isWhitespace does, for text-scanning rules.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * 
 * 简单地判断字符是否为空白字符。
 * 
 *
 */

public class WhitespaceDetector implements IWhitespaceDetector {

	/**
	 * @see IWhitespaceDetector#isWhitespace
	 */
	public boolean isWhitespace(char character) {
        return Character.isWhitespace(character);
    }
}
