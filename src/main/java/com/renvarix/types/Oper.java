package com.renvarix.types;

import com.renvarix.data.IString2DataConvertor;
import com.renvarix.data.String2DataConvertorFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * An operator of rule tables, parsed from its text (case-insensitive, spaces ignored at the ends).
 * compare(a, b) tells whether "a op b" holds; a value text may be a range ("0-11", "1..5") for
 * Within/Outside and a comma list for Is One Of/Is Not One Of. The assignment operators ("=",
 * "+=", "-=", "*=", "/=", Add, Are) are applied by the glossary, which reads getName().
 */
public class Oper {

	/**
	 * Maps every accepted spelling, upper case and single-spaced, to its normal name.
	 */
	static final HashMap<String, String> NAMES = new HashMap<String, String>();

	static {
		String[][] names = { { "=", "==", "IS" }, { "!=", "IS NOT" }, { ">" }, { ">=" }, { "<" }, { "<=" },
				{ "WITHIN" }, { "OUTSIDE" }, { "IS ONE OF" }, { "IS NOT ONE OF" }, { "CONTAINS" },
				{ "DOES NOT CONTAIN" }, { "STARTS WITH" }, { "INCLUDE" }, { "EXCLUDE" }, { "ARE" },
				{ "ADD", "+=" }, { "-=" }, { "*=" }, { "/=" } };
		for (String[] group : names) {
			for (String name : group) {
				// group[0] is the normal name, so "==" and "IS" both map to "=".
				NAMES.put(name, group[0]);
			}
		}
	}

	String text;
	String name;

	/**
	 * Throws a RuntimeException for an unknown operator.
	 */
	public Oper(String op) {
		text = op;
		// Case and inner runs of whitespace are normalized, so " is  not " becomes "IS NOT".
		name = op == null ? null : NAMES.get(op.trim().replaceAll("\\s+", " ").toUpperCase());
		if (name == null) {
			throw new RuntimeException("Unknown operator '" + op + "'");
		}
	}

	/**
	 * The operator's normal name: "=", "!=", ">", "IS ONE OF", "ARE", "ADD", "+=" is "ADD", ...
	 */
	public String getName() {
		return name;
	}

	public String toString() {
		return text;
	}

	public boolean isRange() {
		return name.equals("WITHIN") || name.equals("OUTSIDE");
	}

	public boolean isList() {
		return name.equals("IS ONE OF") || name.equals("IS NOT ONE OF");
	}

	public boolean compare(int a, int b) {
		return test(a, b);
	}

	public boolean compare(double a, double b) {
		return test(a, b);
	}

	public boolean compare(boolean a, boolean b) {
		return test(a, b);
	}

	public boolean compare(Date a, Date b) {
		return test(a, b);
	}

	/**
	 * Compares a value with a text converted to the value's type (any number for a number), such
	 * as compare(5, "0-11") for Within. A null value only equals an empty text or "null".
	 */
	public boolean compare(Object value, String text) {
		if (value == null) {
			boolean empty = text == null || text.trim().length() == 0 || text.trim().equals("null");
			// With a null value only "=" and "!=" can hold; every other operator gives false.
			return name.equals("=") ? empty : name.equals("!=") && !empty;
		}
		if (isList()) {
			boolean in = false;
			// Each comma part is trimmed by parse and converted to the value's type.
			for (String part : text.split(",")) {
				in = in || cmp(value, operand(part, value.getClass())) == 0;
			}
			// Is One Of holds when some part matches; Is Not One Of holds when none does.
			return name.equals("IS ONE OF") == in;
		}
		if (isRange()) {
			String[] r = range(text);
			if (r == null) {
				throw new RuntimeException("Range expected instead of '" + text + "'");
			}
			Class<?> type = value.getClass();
			// Both ends are inclusive, so 11 is within "0-11".
			boolean in = cmp(value, operand(r[0], type)) >= 0 && cmp(value, operand(r[1], type)) <= 0;
			return name.equals("WITHIN") == in;
		}
		return test(value, operand(text, value.getClass()));
	}

	boolean test(Object a, Object b) {
		if (name.equals("=") || name.equals("ARE") || name.equals("IS ONE OF")) {
			// Two nulls are equal; a single null differs.
			return a == null ? b == null : b != null && cmp(a, b) == 0;
		}
		if (name.equals("!=") || name.equals("IS NOT ONE OF")) {
			return !(a == null ? b == null : b != null && cmp(a, b) == 0);
		}
		if (name.equals(">")) {
			return cmp(a, b) > 0;
		}
		if (name.equals(">=")) {
			return cmp(a, b) >= 0;
		}
		if (name.equals("<")) {
			return cmp(a, b) < 0;
		}
		if (name.equals("<=")) {
			return cmp(a, b) <= 0;
		}
		if (name.equals("CONTAINS") || name.equals("INCLUDE")) {
			// Compared as texts, so a number contains its digits: 123 contains 2.
			return String.valueOf(a).contains(String.valueOf(b));
		}
		if (name.equals("DOES NOT CONTAIN") || name.equals("EXCLUDE")) {
			return !String.valueOf(a).contains(String.valueOf(b));
		}
		if (name.equals("STARTS WITH")) {
			return String.valueOf(a).startsWith(String.valueOf(b));
		}
		// Assignment operators such as ADD or "-=" reach here and throw.
		throw new RuntimeException("Operator '" + text + "' cannot compare " + a + " and " + b);
	}

	/**
	 * Doubles equal within a relative 1e-9; other numbers compare exactly; other values by
	 * compareTo when of one class, else as texts.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static int cmp(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			// Any floating operand switches to a tolerant compare, so rounding noise such as 0.1 +
			// 0.2 against 0.3 counts as equal.
			if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
				double x = ((Number) a).doubleValue(), y = ((Number) b).doubleValue();
				// The tolerance is absolute below 1 and relative above it: 1e-9 for values under
				// 1, 1e-3 at 1e6.
				if (Math.abs(x - y) <= 1e-9 * Math.max(1, Math.max(Math.abs(x), Math.abs(y)))) {
					return 0;
				}
				return Double.compare(x, y);
			}
			// Integers and BigDecimals compare by value through their decimal text, so Integer 2
			// equals BigDecimal 2.0.
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
		}
		// compareTo is used only between objects of the same class; mixed classes fall back to
		// text order.
		if (a instanceof Comparable && a.getClass() == b.getClass()) {
			return ((Comparable) a).compareTo(b);
		}
		return String.valueOf(a).compareTo(String.valueOf(b));
	}

	/**
	 * The two ends of "a-b", "a - b", "a..b" or "[a..b]"; null for another text.
	 */
	public static String[] range(String text) {
		// Drops one leading "[" or "(" and one trailing "]" or ")".
		String s = text.trim().replaceAll("^[\\[(]|[\\])]$", "");
		int i = s.indexOf("..");
		int len = 2;
		if (i < 0) {
			i = s.indexOf(" - ");
			len = 3;
		}
		if (i < 0) {
			// The search starts at index 1 so that a leading minus is a sign: "-5-10" gives "-5"
			// and "10".
			i = s.indexOf('-', 1);
			len = 1;
		}
		// The ends are not trimmed here; parse trims them.
		return i < 0 ? null : new String[] { s.substring(0, i), s.substring(i + len) };
	}

	/**
	 * The text (trimmed) converted to the type as a Data table cell is (numbers, boolean also
	 * Yes/No, Date); a type without a convertor keeps the text.
	 */
	public static Object parse(String text, Class<?> type) {
		String s = text.trim();
		IString2DataConvertor convertor = String2DataConvertorFactory.getConvertor(type);
		return convertor == null ? s : convertor.parse(s, null);
	}

	/**
	 * The text converted to compare with a value of the type: a number of any precision for a
	 * number (an int compares with 2.5), else parse.
	 */
	static Object operand(String text, Class<?> type) {
		// BigDecimal keeps the text from being cut to the value's type, so an int compares with
		// 2.5.
		return parse(text, Number.class.isAssignableFrom(type) ? BigDecimal.class : type);
	}

	/*
	 * Arrays: "=" and Are (the same elements in any order), "!=", Include (all of b are in a),
	 * Exclude (none of b is in a).
	 */

	public boolean compare(int[] a, int[] b) {
		return arrays(list(a), list(b));
	}

	public boolean compare(long[] a, long[] b) {
		return arrays(list(a), list(b));
	}

	public boolean compare(double[] a, double[] b) {
		return arrays(list(a), list(b));
	}

	public boolean compare(BigDecimal[] a, BigDecimal[] b) {
		return arrays(list(a), list(b));
	}

	/**
	 * b holds texts, converted to the type of a's elements.
	 */
	@SuppressWarnings("rawtypes")
	public boolean compare(Comparable[] a, Comparable[] b) {
		List<Object> x = list(a), y = new ArrayList<Object>();
		// The element type comes from a[0]. With an empty a or a null first element, b's texts are
		// parsed as String.
		Class<?> type = a.length > 0 && a[0] != null ? a[0].getClass() : String.class;
		for (Comparable v : b) {
			y.add(v instanceof String ? operand((String) v, type) : v);
		}
		return arrays(x, y);
	}

	static List<Object> list(Object array) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; array != null && i < java.lang.reflect.Array.getLength(array); i++) {
			list.add(java.lang.reflect.Array.get(array, i));
		}
		return list;
	}

	boolean arrays(List<Object> a, List<Object> b) {
		if (name.equals("=") || name.equals("ARE") || name.equals("!=")) {
			// Same elements in any order, with duplicates ignored: {1, 1, 2} equals {2, 1}.
			return (all(a, b) && all(b, a)) != name.equals("!=");
		}
		if (name.equals("INCLUDE") || name.equals("CONTAINS")) {
			return all(a, b);
		}
		if (name.equals("EXCLUDE") || name.equals("DOES NOT CONTAIN")) {
			for (Object x : b) {
				// Exclude fails as soon as one element of b is found in a.
				if (all(a, List.of(x))) {
					return false;
				}
			}
			return true;
		}
		throw new RuntimeException("Operator '" + text + "' cannot compare arrays");
	}

	/**
	 * Each element of b equals an element of a.
	 */
	static boolean all(List<Object> a, List<Object> b) {
		for (Object y : b) {
			boolean found = false;
			for (Object x : a) {
				// Null matches only null.
				found = found || (x == null ? y == null : y != null && cmp(x, y) == 0);
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/*
	 * Domains: a comma list of the allowed values, or for numbers also a range such as "0-120".
	 * An empty domain allows everything. The value may be a list or a range when this operator
	 * takes one; each of its parts must be in the domain.
	 */

	public boolean validateInt(String domain, String value) {
		return validate(domain, value, Integer.class);
	}

	public boolean validateLong(String domain, String value) {
		return validate(domain, value, Long.class);
	}

	public boolean validateDouble(String domain, String value) {
		return validate(domain, value, Double.class);
	}

	public boolean validateString(String domain, String value) {
		return validate(domain, value, String.class);
	}

	public boolean validateBool(String domain, String value) {
		return validate(domain, value, Boolean.class);
	}

	boolean validate(String domain, String value, Class<?> type) {
		// With no domain or no value, everything passes.
		if (domain == null || domain.trim().length() == 0 || value == null) {
			return true;
		}
		try {
			// A range text is split only for Within/Outside, and a comma list only for Is One
			// Of/Is Not One Of. Otherwise the whole value is one part.
			String[] parts = isRange() && range(value) != null ? range(value)
					: isList() ? value.split(",") : new String[] { value };
			for (String part : parts) {
				Object x = parse(part, type);
				boolean in = false;
				// A numeric domain without commas is tried as a range, so "0-120" allows 45. A
				// plain "5" is not a range and is matched as a single value.
				String[] r = x instanceof Number && !domain.contains(",") ? range(domain) : null;
				if (r != null) {
					in = cmp(x, parse(r[0], type)) >= 0 && cmp(x, parse(r[1], type)) <= 0;
				} else {
					for (String allowed : domain.split(",")) {
						in = in || cmp(x, parse(allowed, type)) == 0;
					}
				}
				if (!in) {
					return false;
				}
			}
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
