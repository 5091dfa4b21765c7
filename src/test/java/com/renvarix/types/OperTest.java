/*
 * Checks Oper, which compares a value with another value or with cell text under an operator named
 * in text, and validates values against domain strings. The tests cover case and spacing in
 * operator names, nulls, dates in two text forms, ranges, set tests on arrays, and the rejection
 * of an unknown operator name.
 */
package com.renvarix.types;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.Test;

public class OperTest {

	/**
	 * The second argument is the text of a table cell, which Oper converts to the type of the
	 * value.
	 */
	static boolean c(String op, Object value, String text) {
		return new Oper(op).compare(value, text);
	}

	@Test
	public void comparesEachType() {
		// Padded names are accepted, and 0.1 + 0.2 is expected to equal 0.3 even though the double
		// sum is not exactly 0.3.
		assertTrue(new Oper(" is not ").compare(5, 6) && new Oper("==").compare(0.1 + 0.2, 0.3));
		assertTrue(new Oper("!=").compare(true, false));
		assertTrue(new Oper("<").compare(DateUtil.parse("01/15/2020"), DateUtil.parse("2020-02-01")));
		// A null value equals only empty text, and an ordering test against null is false.
		assertTrue(c("=", null, "") && !c("=", null, "x") && c("!=", null, "x") && !c(">", null, "1"));
	}

	@Test
	public void rangesAndTexts() {
		// 2.5 falls inside the bracketed range [1..3], and "ab" does not contain "c".
		assertTrue(c("within", 2.5, "[1..3]") && c("Does Not Contain", "ab", "c"));
	}

	@Test
	public void arraysAndNames() {
		Oper include = new Oper("Include"), exclude = new Oper("Exclude"), are = new Oper("Are");
		// Include holds when every element of the second array occurs in the first, in any order;
		// Exclude holds when they share none; Are needs the same elements.
		assertTrue(include.compare(new int[] { 1, 2, 3 }, new int[] { 3, 1 }) && !include.compare(new int[] { 1 }, new int[] { 2 }));
		assertTrue(exclude.compare(new double[] { 1, 2 }, new double[] { 3 }) && !exclude.compare(new long[] { 1 }, new long[] { 1 }));
		assertTrue(are.compare(new String[] { "a", "b" }, new String[] { "b", "a" }) && !are.compare(new String[] { "a" }, new String[] { "a", "c" }));
		assertTrue(new Oper("!=").compare(new BigDecimal[] { BigDecimal.ONE }, new BigDecimal[] { BigDecimal.TEN }));
		// The date text in the second array is converted to dates before the elements are
		// compared.
		assertTrue(include.compare(new java.util.Date[] { DateUtil.parse("1/2/2020") }, new String[] { "01/02/2020" }));
		try {
			new Oper("about");
			fail();
		} catch (RuntimeException e) {
			// The error for an unknown operator includes the rejected name.
			assertTrue(e.getMessage().contains("about"));
		}
	}

	@Test
	public void validatesDomains() {
		Oper is = new Oper("=");
		assertFalse(is.validateInt("0-120", "x"));
		// The domains use a ".." range, a comma list and null, and the test expects the null
		// domain to accept any integer.
		assertTrue(is.validateDouble("0..1", "0.5") && is.validateLong("1,2,3", "3") && is.validateInt(null, "7"));
		assertTrue(is.validateString("Male, Female", "Female") && !is.validateString("Male, Female", "Other"));
		// Within accepts the range 18-65 because it lies inside 0-120, while Is One Of rejects the
		// list because 200 lies outside it.
		assertTrue(is.validateBool("true", "Yes") && new Oper("Within").validateInt("0-120", "18-65"));
		assertFalse(new Oper("Is One Of").validateInt("0-120", "5, 200"));
		assertEquals("01/15/2020", DateUtil.getStringFromDate(DateUtil.parse("2020-01-15")));
	}
}
