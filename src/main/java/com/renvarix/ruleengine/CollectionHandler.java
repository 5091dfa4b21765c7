package com.renvarix.ruleengine;

import com.renvarix.types.Oper;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Assertions on array variables and their features, and map variables, for a decision.
 * <p>
 * evaluate*Array(array, oper, value) holds when: for Contains and Include, some element equals the
 * value (a comma list: each of them); for Does Not Contain and Exclude, none does; for a feature
 * name (see feature) the feature of the array equals the value; for any other operator of Oper
 * every element satisfies "element oper value" (an empty array holds). Values are resolved as in
 * a Condition ($name, FEEL).
 */
public class CollectionHandler {

	Decision decision;

	public CollectionHandler(Decision decision) {
		this.decision = decision;
	}

	Glossary glossary() {
		return decision.getGlossary();
	}

	/**
	 * A value text resolved as in a Condition ($name, FEEL).
	 */
	String resolve(String text) {
		return glossary().compareassign.resolve(text);
	}

	public boolean evaluateIntArray(String arrayName, String oper, String condition) {
		return evaluate(glossary().getArrayHandler().getIntArray(arrayName), oper, condition);
	}

	public boolean evaluateLongArray(String arrayName, String oper, String condition) {
		return evaluate(glossary().getArrayHandler().getLongArray(arrayName), oper, condition);
	}

	public boolean evaluateBigDecimalArray(String arrayName, String oper, String condition) {
		return evaluate(glossary().getArrayHandler().getBigDecimalArray(arrayName), oper, condition);
	}

	public boolean evaluateDoubleArray(String arrayName, String oper, String condition) {
		return evaluate(glossary().getArrayHandler().getDoubleArray(arrayName), oper, condition);
	}

	boolean evaluate(Object array, String oper, String condition) {
		// A null array counts as empty, so Contains fails and the every-element test holds.
		int n = array == null ? 0 : Array.getLength(array);
		// Feature names are checked before an Oper is built, so "Size" or "Is Increasing" compares
		// the feature, never the elements.
		if (FEATURES.contains(key(oper))) {
			return new Oper("=").compare(feature(array, oper), resolve(condition));
		}
		Oper op = new Oper(oper);
		String name = op.getName();
		boolean some = name.equals("CONTAINS") || name.equals("INCLUDE");
		boolean none = name.equals("DOES NOT CONTAIN") || name.equals("EXCLUDE");
		if (some || none) {
			Oper equal = new Oper("=");
			// Each comma value is tested on its own; for example, an array [1, 2] with "Contains
			// 1,3" is false because 3 is absent.
			for (String v : condition.split(",")) {
				boolean found = false;
				for (int i = 0; i < n; i++) {
					found = found || equal.compare(Array.get(array, i), resolve(v));
				}
				// A Contains value that is missing, or a Does Not Contain value that is present,
				// decides at once.
				if (found == none) {
					return false;
				}
			}
			return true;
		}
		// The value is resolved once, per range end or list member, and reused for every element.
		String value = glossary().compareassign.resolve(op, condition);
		for (int i = 0; i < n; i++) {
			if (!op.compare(Array.get(array, i), value)) {
				return false;
			}
		}
		return true;
	}


	public void assignIntArrayFeature(String variableName, String indicator, String arrayName) {
		assignFeature(variableName, indicator, glossary().getArrayHandler().getIntArray(arrayName));
	}

	public void assignLongArrayFeature(String variableName, String indicator, String arrayName) {
		assignFeature(variableName, indicator, glossary().getArrayHandler().getLongArray(arrayName));
	}

	public void assignBigDecimalArrayFeature(String variableName, String indicator, String arrayName) {
		assignFeature(variableName, indicator, glossary().getArrayHandler().getBigDecimalArray(arrayName));
	}

	public void assignDoubleArrayFeature(String variableName, String indicator, String arrayName) {
		assignFeature(variableName, indicator, glossary().getArrayHandler().getDoubleArray(arrayName));
	}

	/**
	 * An empty array has no Min, Max, Average, First or Last: the variable keeps its value.
	 */
	void assignFeature(String variableName, String indicator, Object array) {
		// An unknown feature name throws here, before anything is assigned.
		Object feature = feature(array, indicator);
		if (feature != null) {
			glossary().assign(variableName, feature.toString());
		}
	}

	static final List<String> FEATURES = Arrays.asList("size", "sum", "min", "max", "average", "first", "last",
			"isincreasing", "isdecreasing", "isstrictlyincreasing", "isstrictlydecreasing");

	/**
	 * A feature name without spaces, in lower case.
	 */
	static String key(String indicator) {
		return indicator.trim().replaceAll("\\s+", "").toLowerCase();
	}

	/**
	 * A feature of a numeric array (null counts as empty): Size, Sum, Min, Max, Average (BigDecimal
	 * for BigDecimal arrays, else double), First, Last, IsIncreasing, IsDecreasing (each element
	 * at least / at most the one before), IsStrictlyIncreasing, IsStrictlyDecreasing. Names are
	 * case-insensitive and another name throws; Min, Max, Average, First and Last of an empty
	 * array are null.
	 */
	static Object feature(Object array, String indicator) {
		int i = FEATURES.indexOf(key(indicator));
		if (i < 0) {
			throw new RuntimeException("Unknown array feature '" + indicator + "'");
		}
		int n = array == null ? 0 : Array.getLength(array);
		BigDecimal[] v = new BigDecimal[n];
		boolean increasing = true, decreasing = true, strictlyIncreasing = true, strictlyDecreasing = true;
		BigDecimal sum = BigDecimal.ZERO, min = null, max = null;
		for (int k = 0; k < n; k++) {
			// Elements go through their text into BigDecimal, so int, long, double and BigDecimal
			// sum and compare exactly; a NaN or infinite double throws NumberFormatException.
			v[k] = new BigDecimal(Array.get(array, k).toString());
			sum = sum.add(v[k]);
			min = min == null || v[k].compareTo(min) < 0 ? v[k] : min;
			max = max == null || v[k].compareTo(max) > 0 ? v[k] : max;
			// The first element has no predecessor, so c is 0 for it and the strict tests skip it;
			// a one-element array passes all four order tests.
			int c = k == 0 ? 0 : v[k].compareTo(v[k - 1]);
			increasing &= c >= 0;
			decreasing &= c <= 0;
			strictlyIncreasing &= k == 0 || c > 0;
			strictlyDecreasing &= k == 0 || c < 0;
		}
		// DECIMAL64 rounds to 16 digits, so [1, 2, 2] gives 1.666666666666667 instead of throwing
		// for a non-terminating quotient.
		BigDecimal average = n == 0 ? null : sum.divide(new BigDecimal(n), MathContext.DECIMAL64);
		// The order must match FEATURES, because results[i] is picked by the index of the name.
		Object[] results = { n, sum, min, max, average, n == 0 ? null : v[0], n == 0 ? null : v[n - 1], increasing,
				decreasing, strictlyIncreasing, strictlyDecreasing };
		Object result = results[i];
		// For arrays other than BigDecimal[], double arrays and Average give a double, while other
		// arrays give a long; Sum of int {1, 2} is 3L.
		if (result instanceof BigDecimal && !(array instanceof BigDecimal[])) {
			return array instanceof double[] || i == 4 ? (Object) ((BigDecimal) result).doubleValue()
					: (Object) ((BigDecimal) result).longValue();
		}
		return result;
	}

	/**
	 * The value under key of the map variable mapName equals expectedValue (resolved as in a
	 * Condition, converted to the value's type).
	 */
	public boolean evaluateMap(String mapName, String key, String expectedValue) {
		return new Oper("=").compare(map(mapName).get(key), resolve(expectedValue));
	}

	/**
	 * Puts the value under key; a value of the type of the key's current value when it has one,
	 * else the text. A missing map becomes a new HashMap.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void assignMap(String mapName, String key, String value) {
		Map map = map(mapName);
		Object current = map.get(key);
		String text = resolve(value);
		// The first value under a key is stored as text; later values are parsed to that value's
		// class.
		map.put(key, current == null ? text : Oper.parse(text, current.getClass()));
	}

	@SuppressWarnings("rawtypes")
	Map map(String mapName) {
		Object map = glossary().getObject(mapName);
		// The new HashMap is written back to the variable's attribute, so later reads find the
		// same map.
		if (map == null) {
			map = new HashMap();
			com.renvarix.types.DataMap setMap = glossary().getSetMap(mapName);
			setMap.setObjectValue(map);
			GlossaryElement ge = glossary().getGlossaryElement(mapName);
			setMap.set(ge.getBusinessObject(), ge.getAttribute());
		}
		// A non-null value that is not a Map throws; it is never replaced.
		if (!(map instanceof Map)) {
			throw new RuntimeException("Variable " + mapName + " is not a map");
		}
		return (Map) map;
	}
}
