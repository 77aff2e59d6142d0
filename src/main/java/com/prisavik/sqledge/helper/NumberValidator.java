/*
 * Accepts text only when it is non-empty, begins with a digit, parses as a Java double, and the
 * default-locale NumberFormat reads it as zero or more.
 */
package com.prisavik.sqledge.helper;

import java.text.NumberFormat;
import java.text.ParseException;

public class NumberValidator {
	public static boolean isValidNumber(String text) {
		if (isNotEmpty(text) 
				&& isParsableDouble(text)
				&& isNonNegative(text)) {
			return true;
		} else {
 			return false;
		}
	}
	private static boolean isNotEmpty(String text) {
		if (text.length() > 0) {
			return true;
		} else
			return false;
	}
	private static boolean isParsableDouble(String text) {
		char[] temp = text.toCharArray();
		// A leading sign, dot or space fails here, so "-1" and ".5" are rejected; empty text never
		// gets here because isValidNumber checks the length first.
		if (!Character.isDigit(temp[0]))
			return false;
		try {
			Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
	private static boolean isNonNegative(String text) {
		if (isParsableDouble(text)) {
			try {
				if (NumberFormat.getInstance().parse(text).doubleValue() >= 0.0)
					return true;
				else
					return false;
			} catch (ParseException e) {
			}
		}
		return false;
	}
	
	
}
