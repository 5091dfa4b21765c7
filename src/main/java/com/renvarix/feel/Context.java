package com.renvarix.feel;

/**
 * Names in FEEL values: a long name (with spaces or operator characters) stands between two
 * APOSTROPHEs, such as 'Customer Age'.
 */
public class Context {

	public static final char APOSTROPHE = '\'';

	/**
	 * The text inside the indicators when the trimmed text is enclosed by them, else the trimmed
	 * text.
	 */
	public static String name(String text, char indicator) {
		String s = text.trim();
		// A lone apostrophe is kept as it is, since the length must exceed 1. The inside is
		// trimmed again, so "' Customer Age '" gives "Customer Age".
		if (s.length() > 1 && s.charAt(0) == indicator && s.charAt(s.length() - 1) == indicator) {
			return s.substring(1, s.length() - 1).trim();
		}
		return s;
	}
}
