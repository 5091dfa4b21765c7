package org.openl.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.openl.syntax.impl.IdentifierNode;
import org.openl.syntax.impl.StringSourceCodeModule;
import org.openl.syntax.impl.TokenizerParser;

public class StringToolTest {

	@Test
	public void openBrackets() {
		assertArrayEquals(new String[] { "c.name", "{\"a\",\"b\"}", "c.name = p0" },
				StringTool.openBrackets("[c.name] [{\"a\",\"b\"}]  [c.name = p0]", '[', ']', " "));
		assertArrayEquals(new String[] { "a[0]", "", "\"]\"" }, StringTool.openBrackets("[a[0]][][\"]\"]", '[', ']', " "));
		assertArrayEquals(new String[] { "x + 1" }, StringTool.openBrackets("{x + 1}", '{', '}', ""));
		for (String bad : new String[] { "{a} x", "{a", "{a} {b}x" })
			try {
				StringTool.openBrackets(bad, '{', '}', "");
				fail(bad);
			} catch (RuntimeException e) {
				// expected
			}
	}

	@Test
	public void tokenize() {
		assertArrayEquals(new String[] { "a", "b", "c" }, StringTool.tokenize("a,,b, c", ","));
		assertArrayEquals(new String[][] { { "1", "Yes" }, { "2", "No" } }, StringTool.tokenize2("1,Yes;2,No;", ";", ","));
		IdentifierNode[] ids = TokenizerParser.tokenize(new StringSourceCodeModule("Variable  Customer\r\ncust ", "u"), " \n\r");
		assertEquals(3, ids.length);
		assertEquals("Customer", ids[1].getIdentifier());
		assertEquals("cust", ids[2].getIdentifier());
	}
}
