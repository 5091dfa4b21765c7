package com.renvarix.ruleengine;

import com.renvarix.feel.Context;
import com.renvarix.types.DataMap;
import com.renvarix.types.DateUtil;
import com.renvarix.types.Oper;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Date;
import java.util.List;

import org.openl.util.Log;

/**
 * Compares and assigns glossary variables with value texts converted to the variable's type (int,
 * long, double, BigDecimal, String, boolean, Date, arrays and lists). A value "-"
 * (Glossary.IRRELEVANT) always matches and is never assigned. A value "$name" stands for the value
 * of the variable name; with FEEL on, a value that names a variable (a long name may stand between
 * the decision's long name indicators) stands for its value, and "text" in quotes for the text.
 */
class GlossaryCompareAssign {

	Glossary glossary;

	GlossaryCompareAssign(Glossary glossary) {
		this.glossary = glossary;
	}

	public boolean compare(String variableName, String value) {
		return compare(variableName, Glossary.operatorEqual, value);
	}

	public boolean compare(String variableName, Oper op, String value) {
		// Null, like "-", matches without the variable being read.
		if (value == null || value.trim().equals(Glossary.IRRELEVANT)) {
			return true;
		}
		GlossaryElement ge = glossary.getProperty(variableName, false);
		// The current value's class is preferred, so a variable holding a List is compared as a
		// collection.
		Class<?> type = type(variableName, ge);
		if (isCollection(type)) {
			String[] values = values(value);
			// A List value is compared through an array of its elements; arrays are compared by
			// the array handler, by name.
			if (ge.property instanceof List) {
				return op.compare(((List<?>) ge.property).toArray(new Comparable[0]), values);
			}
			return glossary.getArrayHandler().compareArrays(variableName, op, values);
		}
		return op.compare(ge.property, resolve(op, value));
	}

	public boolean compareIntValueWithExpression(int value, String expression) {
		return compareWithExpression(value, expression);
	}

	public boolean compareLongValueWithExpression(long value, String expression) {
		return compareWithExpression(value, expression);
	}

	public boolean compareBigDecimalValueWithExpression(BigDecimal value, String expression) {
		return compareWithExpression(value, expression);
	}

	public boolean compareDoubleValueWithExpression(double value, String expression) {
		return compareWithExpression(value, expression);
	}

	/**
	 * The expression is an operator of the characters =, <, >, ! and a value, such as ">= 18"; "="
	 * when it has no operator.
	 */
	boolean compareWithExpression(Object value, String expression) {
		String e = expression.trim();
		if (e.equals(Glossary.IRRELEVANT)) {
			return true;
		}
		int n = 0;
		// The operator is the leading run of these characters: ">= 18" gives ">=" and " 18", and
		// resolve trims the rest.
		while (n < e.length() && "=<>!".indexOf(e.charAt(n)) >= 0) {
			n++;
		}
		Oper op = new Oper(n == 0 ? "=" : e.substring(0, n));
		return op.compare(value, resolve(op, e.substring(n)));
	}

	/**
	 * Arrays and lists take the comma-separated values: "=" and Are replace the elements, Add and
	 * "+=" append them. Other variables take "=" (also Is, Are), Add ("+=", which appends to a
	 * text), "-=", "*=", "/=" (an integral division for int and long); another operator throws. A
	 * value outside the variable's domain is not assigned but logged and added to the decision's
	 * errors.
	 */
	public void assign(String variableName, Oper op, String value) {
		if (value == null || value.trim().equals(Glossary.IRRELEVANT)) {
			return;
		}
		GlossaryElement ge = glossary.getProperty(variableName, false);
		Class<?> type = type(variableName, ge);
		if (isCollection(type)) {
			assign(variableName, op, value.split(","));
			return;
		}
		String text = resolve(op, value);
		String name = op.getName();
		Object v = text;
		// Add on text concatenates, with an unset value counting as "", so "a" Add "b" gives "ab".
		if (name.equals("ADD") && type == String.class) {
			v = (ge.property == null ? "" : ge.property) + text;
		} else if (name.equals("ADD") || name.equals("-=") || name.equals("*=") || name.equals("/=")) {
			// Arithmetic needs a numeric type; a Date or a boolean throws.
			if (!Number.class.isAssignableFrom(type)) {
				throw new RuntimeException("Cannot assign " + variableName + " " + op + " " + value);
			}
			// An unset number counts as 0, and both sides are BigDecimal so sums stay exact.
			BigDecimal a = ge.property == null ? BigDecimal.ZERO : new BigDecimal(ge.property.toString());
			BigDecimal b = new BigDecimal(text.trim());
			if (name.equals("/=")) {
				// int and long truncate toward zero, so 7 /= 2 gives 3; a zero divisor throws
				// ArithmeticException.
				v = type == Integer.class || type == Long.class ? a.divideToIntegralValue(b)
						: a.divide(b, MathContext.DECIMAL64);
			} else {
				v = name.equals("ADD") ? a.add(b) : name.equals("-=") ? a.subtract(b) : a.multiply(b);
			}
		} else if (!name.equals("=") && !name.equals("ARE")) {
			throw new RuntimeException("Operator '" + op + "' cannot assign " + variableName);
		}
		String domain = ge.getDomain();
		// The domain is checked only when it is non-blank, and the new value is what gets
		// validated.
		if (domain != null && domain.trim().length() > 0
				&& !glossary.validate(variableName, Glossary.operatorEqual, v.toString())) {
			String msg = "Value " + v + " of " + variableName + " is outside its domain " + domain;
			Log.error(msg);
			if (glossary.getDecision() != null) {
				glossary.getDecision().addError("Validation", msg);
			}
			// A rejected value is not written; the variable keeps its old value.
			return;
		}
		// The value is set through the data map, so the concept object's attribute changes, not
		// only ge.property.
		DataMap map = glossary.getSetMap(variableName);
		map.setObjectValue(v);
		map.set(ge.getBusinessObject(), ge.getAttribute());
	}

	public void assign(String variableName, Oper op, String[] values) {
		GlossaryElement ge = glossary.getProperty(variableName, false);
		Class<?> type = type(variableName, ge);
		if (!isCollection(type)) {
			// A list given to a scalar variable is joined back with ", " and assigned as one text.
			assign(variableName, op, String.join(", ", values));
			return;
		}
		String name = op.getName();
		if (!name.equals("ADD") && !name.equals("=") && !name.equals("ARE")) {
			throw new RuntimeException("Operator '" + op + "' cannot assign the array " + variableName);
		}
		// An unset array is seeded empty so Add has something to append to; lists are not seeded.
		if (ge.property == null && type.isArray()) {
			ge.setProperty(Array.newInstance(type.getComponentType(), 0));
		}
		String[] resolved = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			resolved[i] = resolve(values[i]);
		}
		// Only Add appends; "=" and Are both replace the elements.
		glossary.getArrayHandler().addArray(variableName, ge, resolved, name.equals("ADD") ? "ADD" : "ARE");
	}

	/**
	 * The class of the variable's value, else the declared type of its attribute.
	 */
	Class<?> type(String variableName, GlossaryElement ge) {
		if (ge.property != null) {
			return ge.property.getClass();
		}
		Class<?> type = DataMap.type(ge.getBusinessObject(), ge.getAttribute());
		if (type == null) {
			throw new RuntimeException("Variable " + variableName + ": " + ge.businessConcept
					+ " has no attribute " + ge.getAttribute());
		}
		if (type.isPrimitive()) {
			// A primitive type is boxed by reading the default element of a one-element array, so
			// int gives Integer.
			type = Array.get(Array.newInstance(type, 1), 0).getClass();
		}
		return type;
	}

	static boolean isCollection(Class<?> type) {
		return type.isArray() || List.class.isAssignableFrom(type);
	}

	/**
	 * The values of a list text; "$name" of an array variable (or its name with FEEL on) gives its
	 * elements.
	 */
	String[] values(String text) {
		String s = resolve(text);
		// Only "$" followed by a known variable expands; any other text is split at commas.
		if (s.startsWith("$") && glossary.containsKey(s.substring(1))) {
			Object array = glossary.getObject(s.substring(1));
			if (array instanceof List) {
				array = ((List<?>) array).toArray();
			}
			if (array != null && array.getClass().isArray()) {
				String[] values = new String[Array.getLength(array)];
				for (int i = 0; i < values.length; i++) {
					Object v = Array.get(array, i);
					// Dates are turned back into text with DateUtil so they read like typed dates.
					values[i] = v instanceof Date ? DateUtil.getStringFromDate((Date) v) : String.valueOf(v);
				}
				return values;
			}
		}
		String[] values = s.split(",");
		for (int i = 0; i < values.length; i++) {
			values[i] = resolve(values[i]);
		}
		return values;
	}

	/**
	 * Resolves each end of a range and each member of a list, else the whole text.
	 */
	String resolve(Oper op, String text) {
		String[] range = op.isRange() ? Oper.range(text) : null;
		if (range != null) {
			// Each end of a range is resolved separately, so "$min..$max" gives both values joined
			// by "..".
			return resolve(range[0]) + ".." + resolve(range[1]);
		}
		if (op.isList()) {
			String[] values = text.split(",");
			for (int i = 0; i < values.length; i++) {
				values[i] = resolve(values[i]);
			}
			return String.join(",", values);
		}
		return resolve(text);
	}

	/**
	 * The value text; "$name" for a variable without a scalar value.
	 */
	String resolve(String text) {
		String s = text.trim();
		if (s.startsWith("$")) {
			return glossary.resolveValue(s);
		}
		Decision decision = glossary.getDecision();
		// Without a decision, or with FEEL off, only the "$" form is resolved.
		if (decision == null || !decision.isFEELOn()) {
			return s;
		}
		String name = Context.name(s, decision.getLongNameIndicator());
		if (glossary.containsKey(name)) {
			Object value = glossary.getVarValue(name);
			// A variable whose value is null resolves to "$name" rather than to a value.
			return value == null ? "$" + name : glossary.resolveValue("$" + name);
		}
		// The length test keeps a lone quote character as it is; "\"\"" gives an empty text.
		if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}
}
