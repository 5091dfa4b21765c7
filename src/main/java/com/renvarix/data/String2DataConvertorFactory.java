/*
 * Holds one shared convertor per supported class in a static registry that is filled when the
 * class loads. getConvertor looks up a class directly, or for an array class builds an
 * ArrayConvertor around the convertor of its component type. NumberConvertor parses every number
 * through BigDecimal and then narrows it to the target type. DateConvertor tries several patterns
 * in turn until one reads the whole text.
 */
package com.renvarix.data;

import com.renvarix.types.DateUtil;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The convertors of the types cells and form fields may hold: int, long, double, float, boolean
 * (and their boxes), String, Date, BigDecimal, and arrays of them written as comma lists. Numbers
 * may carry grouping commas ("1,000"). Parse errors are IllegalArgumentException.
 */
public class String2DataConvertorFactory {

	/**
	 * A primitive and its box map to the same convertor instance. The map is written only in the
	 * static block below and is only read after that.
	 */
	private static final Map<Class, IString2DataConvertor> convertors = new HashMap<Class, IString2DataConvertor>();

	static {
		put(new NumberConvertor(Integer.class), int.class, Integer.class);
		put(new NumberConvertor(Long.class), long.class, Long.class);
		put(new NumberConvertor(Double.class), double.class, Double.class);
		put(new NumberConvertor(Float.class), float.class, Float.class);
		put(new NumberConvertor(BigDecimal.class), BigDecimal.class);
		put(new BooleanConvertor(), boolean.class, Boolean.class);
		put(new StringConvertor(), String.class);
		put(new DateConvertor(), Date.class);
	}

	/**
	 * Registers one convertor under each class given; a later put for the same class would replace
	 * the earlier one.
	 */
	static void put(IString2DataConvertor c, Class... classes) {
		for (Class cl : classes) {
			convertors.put(cl, c);
		}
	}

	/**
	 * Null when the class has no convertor.
	 */
	public static IString2DataConvertor getConvertor(Class c) {
		// Array classes are never registered, so a new ArrayConvertor is built on each call. The
		// recursion nests for int[][]. A component without a convertor makes the whole result
		// null.
		if (c != null && c.isArray()) {
			IString2DataConvertor component = getConvertor(c.getComponentType());
			return component == null ? null : new ArrayConvertor(c.getComponentType(), component);
		}
		return convertors.get(c);
	}

	static class StringConvertor implements IString2DataConvertor {

		public Object parse(String data, String format) {
			return data;
		}

		public String format(Object data, String format) {
			return data == null ? null : data.toString();
		}
	}

	static class NumberConvertor implements IString2DataConvertor {

		final Class type;

		NumberConvertor(Class type) {
			this.type = type;
		}

		public Object parse(String data, String format) {
			// Blank input gives null even for int; the caller must supply a primitive default.
			if (data == null || data.trim().length() == 0) {
				return null;
			}
			String s = data.trim();
			try {
				BigDecimal n;
				if (format != null) {
					DecimalFormat df = new DecimalFormat(format);
					df.setParseBigDecimal(true);
					// DecimalFormat.parse reads from the start of the text and may stop before its
					// end, so trailing text is not rejected here.
					n = (BigDecimal) df.parse(s);
				} else {
					// Commas are removed wherever they stand, so "1,000" gives 1000 and "1,5"
					// gives 15.
					n = new BigDecimal(s.replace(",", ""));
				}
				if (type == Integer.class) {
					// intValueExact throws for a fraction or an overflow: "3.0" gives 3, while
					// "2.5" and "3000000000" fail and end up in the catch below.
					return n.intValueExact();
				}
				if (type == Long.class) {
					return n.longValueExact();
				}
				if (type == Double.class) {
					return n.doubleValue();
				}
				if (type == Float.class) {
					return n.floatValue();
				}
				return n;
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot convert '" + data + "' to " + type.getSimpleName(), e);
			}
		}

		public String format(Object data, String format) {
			if (data == null) {
				return null;
			}
			if (format != null) {
				return new DecimalFormat(format).format(data);
			}
			if (data instanceof BigDecimal) {
				return ((BigDecimal) data).toPlainString();
			}
			if (data instanceof Double || data instanceof Float) {
				double d = ((Number) data).doubleValue();
				// Prints whole values without ".0": 3.0 gives "3" but 2.5 gives "2.5". NaN fails
				// the rint check and infinities are excluded, so both fall through to toString.
				if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
					return String.valueOf((long) d);
				}
			}
			return data.toString();
		}
	}

	static class BooleanConvertor implements IString2DataConvertor {

		public Object parse(String data, String format) {
			if (data == null || data.trim().length() == 0) {
				return null;
			}
			// Matching is case-insensitive, so "YES" and "N" are accepted.
			String s = data.trim().toLowerCase();
			if (s.equals("true") || s.equals("yes") || s.equals("y")) {
				return Boolean.TRUE;
			}
			if (s.equals("false") || s.equals("no") || s.equals("n")) {
				return Boolean.FALSE;
			}
			throw new IllegalArgumentException("Cannot convert '" + data + "' to boolean");
		}

		public String format(Object data, String format) {
			return data == null ? null : data.toString();
		}
	}

	/**
	 * Dates as Excel shows them (1/15/24, 01/15/2024, 15-Jan-24) or ISO (2024-01-15); the format,
	 * when given, is tried first.
	 */
	static class DateConvertor implements IString2DataConvertor {

		/**
		 * Order matters because the first pattern that reads the whole text wins. The longer time
		 * forms come first, so "1/15/24 10:30" is matched by "M/d/yy H:mm" before "M/d/yy" is
		 * tried.
		 */
		static final String[] PATTERNS = { "M/d/yy H:mm:ss", "M/d/yy H:mm", "M/d/yy", "yyyy-MM-dd'T'HH:mm:ss",
				"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "d-MMM-yy", "d-MMM-yyyy", "MMM d, yyyy" };

		public Object parse(String data, String format) {
			if (data == null || data.trim().length() == 0) {
				return null;
			}
			String s = data.trim();
			List<String> patterns = new ArrayList<String>();
			if (format != null) {
				patterns.add(format);
			}
			for (String p : PATTERNS) {
				patterns.add(p);
			}
			for (String p : patterns) {
				SimpleDateFormat df = new SimpleDateFormat(p, Locale.US);
				// Non-lenient parsing rejects impossible dates such as 2/30/24 instead of rolling
				// them into March.
				df.setLenient(false);
				ParsePosition pos = new ParsePosition(0);
				Date d = df.parse(s, pos);
				// Requiring the parse position at the end rejects a pattern that matched only a
				// prefix of the text.
				if (d != null && pos.getIndex() == s.length()) {
					return d;
				}
			}
			throw new IllegalArgumentException("Cannot convert '" + data + "' to Date");
		}

		public String format(Object data, String format) {
			if (data == null) {
				return null;
			}
			// Without a format, output uses DateUtil.FORMAT, whatever that pattern is.
			return new SimpleDateFormat(format == null ? DateUtil.FORMAT : format, Locale.US).format(data);
		}
	}

	/**
	 * "a, b, c": each element through the component's convertor.
	 */
	static class ArrayConvertor implements IString2DataConvertor {

		final Class componentType;

		final IString2DataConvertor component;

		ArrayConvertor(Class componentType, IString2DataConvertor component) {
			this.componentType = componentType;
			this.component = component;
		}

		public Object parse(String data, String format) {
			if (data == null) {
				return null;
			}
			// Splits on every comma, so an element cannot contain one: "1,000, 2" gives three
			// elements. Blank text gives an empty array.
			String[] items = data.trim().length() == 0 ? new String[0] : data.split(",");
			// A primitive component type yields a primitive array such as int[].
			Object res = Array.newInstance(componentType, items.length);
			for (int i = 0; i < items.length; i++) {
				Array.set(res, i, component.parse(items[i].trim(), format));
			}
			return res;
		}

		public String format(Object data, String format) {
			if (data == null) {
				return null;
			}
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < Array.getLength(data); i++) {
				if (i > 0) {
					b.append(", ");
				}
				b.append(component.format(Array.get(data, i), format));
			}
			return b.toString();
		}
	}
}
