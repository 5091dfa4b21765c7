package com.renvarix.ruleengine;

import com.renvarix.types.Oper;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Assertions on array variables and their features, and map variables, for a decision.
 * <p>
 * evaluate*Array(array, oper, value) holds when: for Contains, Include and Is One Of, some element
 * equals the value (a comma list: each of them); for Does Not Contain and Exclude, none does; for
 * a feature name (see feature) the feature of the array compares equal to the value; for any
 * other operator of Oper every element satisfies "element oper value" (an empty array holds).
 */
public class CollectionHandler {

	Decision decision;

	public CollectionHandler(Decision decision) {
		this.decision = decision;
	}

	Glossary glossary() {
		return decision.getGlossary();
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
		String value = glossary().resolveValue(condition.trim());
		int n = array == null ? 0 : Array.getLength(array);
		Object feature = feature(array, oper);
		if (feature != null)
			return new Oper("=").compare(feature, value);
		Oper op = new Oper(oper);
		String name = op.getName();
		boolean some = name.equals("CONTAINS") || name.equals("INCLUDE") || name.equals("IS ONE OF");
		boolean none = name.equals("DOES NOT CONTAIN") || name.equals("EXCLUDE");
		if (some || none) {
			Oper equal = new Oper("=");
			for (String v : value.split(",")) {
				boolean found = false;
				for (int i = 0; i < n; i++)
					found = found || equal.compare(Array.get(array, i), v);
				if (found == none)
					return false;
			}
			return true;
		}
		for (int i = 0; i < n; i++)
			if (!op.compare(Array.get(array, i), value))
				return false;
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

	void assignFeature(String variableName, String indicator, Object array) {
		Object feature = feature(array, indicator);
		if (feature == null)
			throw new RuntimeException("Unknown array feature '" + indicator + "'");
		glossary().assign(variableName, feature.toString());
	}

	/**
	 * A feature of a numeric array (null counts as empty): Size, Sum, Min, Max, Average (BigDecimal
	 * for BigDecimal arrays, else double), First, Last, IsIncreasing, IsDecreasing (each element
	 * at least / at most the one before), IsStrictlyIncreasing, IsStrictlyDecreasing. Names are
	 * case-insensitive; null for another name, and Min, Max, Average, First and Last of an empty
	 * array are null too.
	 */
	static Object feature(Object array, String indicator) {
		int n = array == null ? 0 : Array.getLength(array);
		BigDecimal[] v = new BigDecimal[n];
		for (int i = 0; i < n; i++)
			v[i] = new BigDecimal(Array.get(array, i).toString());
		String name = indicator.trim().replaceAll("\\s+", "").toLowerCase();
		if (name.equals("size") || name.equals("count"))
			return n;
		boolean increasing = true, decreasing = true, strictlyIncreasing = true, strictlyDecreasing = true;
		BigDecimal sum = BigDecimal.ZERO, min = null, max = null;
		for (int i = 0; i < n; i++) {
			sum = sum.add(v[i]);
			min = min == null || v[i].compareTo(min) < 0 ? v[i] : min;
			max = max == null || v[i].compareTo(max) > 0 ? v[i] : max;
			int c = i == 0 ? 0 : v[i].compareTo(v[i - 1]);
			increasing &= c >= 0;
			decreasing &= c <= 0;
			strictlyIncreasing &= i == 0 || c > 0;
			strictlyDecreasing &= i == 0 || c < 0;
		}
		BigDecimal average = n == 0 ? null : sum.divide(new BigDecimal(n), java.math.MathContext.DECIMAL64);
		Object[] results = { sum, min, max, average, n == 0 ? null : v[0], n == 0 ? null : v[n - 1], increasing,
				decreasing, strictlyIncreasing, strictlyDecreasing };
		int i = java.util.Arrays.asList("sum", "min", "max", "average", "first", "last", "isincreasing",
				"isdecreasing", "isstrictlyincreasing", "isstrictlydecreasing").indexOf(name);
		if (i < 0)
			return null;
		Object result = results[i];
		if (result instanceof BigDecimal && !(array instanceof BigDecimal[]))
			return array instanceof double[] || i == 3 ? (Object) ((BigDecimal) result).doubleValue()
					: (Object) ((BigDecimal) result).longValue();
		return result;
	}

	/**
	 * The value under key of the map variable mapName equals expectedValue (converted to the
	 * value's type).
	 */
	public boolean evaluateMap(String mapName, String key, String expectedValue) {
		return new Oper("=").compare(map(mapName).get(key), glossary().resolveValue(expectedValue.trim()));
	}

	/**
	 * Puts the value under key; a value of the type of the key's current value when it has one,
	 * else the text. A missing map becomes a new HashMap.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void assignMap(String mapName, String key, String value) {
		Map map = map(mapName);
		Object current = map.get(key);
		String text = glossary().resolveValue(value.trim());
		map.put(key, current == null ? text : Oper.parse(text, current.getClass()));
	}

	@SuppressWarnings("rawtypes")
	Map map(String mapName) {
		Object map = glossary().getObject(mapName);
		if (map == null) {
			map = new HashMap();
			com.renvarix.types.DataMap setMap = glossary().getSetMap(mapName);
			setMap.setObjectValue(map);
			GlossaryElement ge = glossary().getGlossaryElement(mapName);
			setMap.set(ge.getBusinessObject(), ge.getAttribute());
		}
		if (!(map instanceof Map))
			throw new RuntimeException("Variable " + mapName + " is not a map");
		return (Map) map;
	}
}
