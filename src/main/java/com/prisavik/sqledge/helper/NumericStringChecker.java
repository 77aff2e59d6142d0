package com.prisavik.sqledge.helper;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * This class checks if a String is a numeric value.
 */
public class NumericStringChecker {

	/**
	 * Checks if the passed String is a number and it is positive (positive
	 * includes '0')
	 * 
	 * @param inString
	 *            - The String that needs to be checked.
	 * @return - True if the String is a number and it is positive. False
	 *         otherwise.
	 */
	public static boolean isNonNegativeNumber(String inString) {
		// A null argument throws NullPointerException in isNotEmpty. An empty string returns false
		// before the first character is read.
		if (isNotEmpty(inString) && isParsableDouble(inString)
				&& isNonNegative(inString)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks if the string has content or not.
	 */
	private static boolean isNotEmpty(String value) {		
		if (value.length() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks if the string starts with a digit and can be parsed into a double.
	 *
	 * @param stringToBeChecked
	 * 			the string that is checked if it can be parsed into a double or not
	 */
	private static boolean isParsableDouble(String stringToBeChecked) {
		char[] toChar = stringToBeChecked.toCharArray();
		
		// A leading digit is required, so "-1", "-0", ".5" and " 1" return false even though
		// parseDouble accepts them.
		if (!Character.isDigit(toChar[0])) {
			return false;
		}
		
		try {
			Double.parseDouble(stringToBeChecked);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}
	
	/**
	 * Checks if the string is a number that is not less than zero.
	 *
	 * @param doubleToCheck
	 * 			the string that is checked
	 */
	private static boolean isNonNegative(String doubleToCheck) {

		if (isParsableDouble(doubleToCheck)) {
			try {
				// Parses again with the default-locale NumberFormat, which reads only the leading
				// part it understands. For example, "1e3" gives 1 here.
				double value = NumberFormat.getInstance().parse(doubleToCheck).doubleValue();
				
				if (value >= 0) {
					return true;
				} else {				
					return false;
				}
			} catch (ParseException e) {
				return false;
			}
		} else {
			return false;
		}
	}
}
