package org.openl.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Splitting of cell texts.
 */
public class StringTool {

	/**
	 * The trimmed contents of each top-level bracket group of src, e.g. "[a] [b[0]] [c]" gives a, b[0],
	 * c. Brackets inside "..." literals do not count. Outside the groups only chars of ignore may
	 * appear (a space in ignore allows any whitespace); anything else, or an unclosed group, throws
	 * IllegalArgumentException.
	 */
	public static String[] openBrackets(String src, char open, char close, String ignore) {
		List<String> res = new ArrayList<String>();
		// A space in ignore stands for every whitespace char, so tabs and newlines between groups
		// pass too.
		boolean blanks = ignore.indexOf(' ') >= 0;
		int depth = 0, start = 0;
		boolean quoted = false;
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if (depth == 0) {
				if (c == open) {
					depth = 1;
					start = i + 1;
				} else if (ignore.indexOf(c) < 0 && !(blanks && Character.isWhitespace(c))) {
					throw new IllegalArgumentException("Unexpected '" + c + "' outside " + open + close + " in: " + src);
				}
			} else if (quoted) {
				// A backslash skips the next char, so an escaped quote does not end the literal.
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == open) {
				depth++;
			} else if (c == close && --depth == 0) {
				res.add(src.substring(start, i).trim());
			}
		}
		// A group, or a literal inside it, still open at the end of src.
		if (depth != 0) {
			throw new IllegalArgumentException("Missing '" + close + "' in: " + src);
		}
		return res.toArray(new String[res.size()]);
	}

	/**
	 * The trimmed, non-empty pieces of s between any of the delimiter chars.
	 */
	public static String[] tokenize(String s, String delims) {
		List<String> res = new ArrayList<String>();
		// StringTokenizer gives no empty tokens itself, but whitespace-only pieces become empty
		// after trim and are dropped: "a, ,b" with "," gives a, b.
		for (StringTokenizer st = new StringTokenizer(s, delims); st.hasMoreTokens();) {
			String t = st.nextToken().trim();
			if (t.length() > 0) {
				res.add(t);
			}
		}
		return res.toArray(new String[res.size()]);
	}

	/**
	 * Rows split by rowDelims, each split by colDelims: "1,Yes;2,No" gives {{1,Yes},{2,No}}.
	 */
	public static String[][] tokenize2(String s, String rowDelims, String colDelims) {
		// Empty rows are dropped, so the result's row indices count only non-empty rows.
		String[] rows = tokenize(s, rowDelims);
		String[][] res = new String[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			res[i] = tokenize(rows[i], colDelims);
		}
		return res;
	}
}
