package org.openl.syntax.impl;

import java.util.ArrayList;
import java.util.List;

import org.openl.IOpenSourceCodeModule;

/**
 * Splits source text into identifiers.
 */
public class TokenizerParser {

	/**
	 * The words of the code separated by any of the delimiter chars; empty words are dropped.
	 */
	public static IdentifierNode[] tokenize(IOpenSourceCodeModule src, String delims) {
		String code = src.getCode();
		List<IdentifierNode> res = new ArrayList<IdentifierNode>();
		int start = 0;
		// Runs one past the end so the last word closes without a trailing delimiter; "a,,b" with
		// "," gives "a" and "b".
		for (int i = 0; i <= code.length(); i++) {
			if (i == code.length() || delims.indexOf(code.charAt(i)) >= 0) {
				if (i > start) {
					res.add(new IdentifierNode("identifier", code.substring(start, i), src));
				}
				start = i + 1;
			}
		}
		return res.toArray(new IdentifierNode[res.size()]);
	}
}
