/*
 * Checks the convertors that String2DataConvertorFactory hands out per class. They parse cell
 * texts into primitives, wrappers, BigDecimal, booleans, strings, arrays and dates, and format
 * values back with or without a pattern. The file also checks the error raised for text the target
 * type cannot hold.
 */
package com.renvarix.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

/**
 * Cell texts to each field type and back.
 */
public class String2DataConvertorFactoryTest {

	/**
	 * Passes a null format, so each parse here uses the convertor's default handling.
	 */
	static Object parse(Class c, String text) {
		return String2DataConvertorFactory.getConvertor(c).parse(text, null);
	}

	@Test
	public void cellTextsToFieldTypes() {
		// Grouping commas are accepted for int: "1,000" parses to 1000.
		assertEquals(1000, parse(int.class, "1,000"));
		assertEquals(12345678901L, parse(long.class, "12345678901"));
		assertEquals(120000.5, parse(double.class, "120000.5"));
		assertEquals(0.25f, parse(Float.class, "0.25"));
		assertEquals(new BigDecimal("12.50"), parse(BigDecimal.class, "12.50"));
		assertEquals(Boolean.TRUE, parse(boolean.class, "TRUE"));
		assertEquals(Boolean.FALSE, parse(Boolean.class, "no"));
		// String text comes back unchanged, leading space included.
		assertEquals(" a b", parse(String.class, " a b"));
		// Array convertors split on commas and trim each piece, so "1, 2,3" gives three ints.
		assertArrayEquals(new int[] { 1, 2, 3 }, (int[]) parse(int[].class, "1, 2,3"));
		assertArrayEquals(new String[] { "NY", "CA" }, (String[]) parse(String[].class, "NY, CA"));

		IString2DataConvertor dates = String2DataConvertorFactory.getConvertor(Date.class);
		// A two-digit year with no pattern. The next lines show it is the same day as the ISO form
		// and as the explicit dd.MM.yyyy pattern.
		Date d = (Date) dates.parse("1/15/24", null);
		assertEquals(d, dates.parse("2024-01-15", null));
		assertEquals(d, dates.parse("15.01.2024", "dd.MM.yyyy"));
		assertEquals("01/15/2024", dates.format(d, null));
		assertEquals("1,234.50", String2DataConvertorFactory.getConvertor(double.class).format(1234.5, "#,##0.00"));
		// With no pattern, a whole double is formatted without a decimal part.
		assertEquals("3", String2DataConvertorFactory.getConvertor(double.class).format(3.0, null));
		// No convertor exists for Object, so the lookup returns null rather than throwing.
		assertNull(String2DataConvertorFactory.getConvertor(Object.class));
		try {
			// A fractional text for int is rejected, not truncated, and the message names the
			// wrapper type Integer.
			parse(int.class, "2.5");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Cannot convert '2.5' to Integer", e.getMessage());
		}
	}
}
