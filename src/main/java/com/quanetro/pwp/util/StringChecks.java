/*
 * Tests on the first character of a string. For null or empty input, every check returns false.
 */
package com.quanetro.pwp.util;

public class StringChecks {

	public static boolean startsWithDigit(String s) {
	    return isNotEmpty(s) && Character.isDigit(s.charAt(0));
	}

	public static boolean startsWithLetter (String s) {
		return isNotEmpty(s) && Character.isLetter(s.charAt(0));
	}

	/**
	 * True when the first character is neither a digit nor a letter, as in "#1" or " a".
	 */
	public static boolean startsWithSymbol (String s) {
		return isNotEmpty(s) && !startsWithDigit(s) && !startsWithLetter(s);
	}

	public static boolean isNotEmpty(String s) {
		boolean rv = s != null && s.length() > 0;
		return rv;
	}
}
