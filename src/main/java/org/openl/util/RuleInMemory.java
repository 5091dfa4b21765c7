package org.openl.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A rule that fired, with the values of the variables it uses.
 */
public class RuleInMemory {

	String rule;
	/**
	 * LinkedHashMap keeps the variables in the order they were first added; adding a name again
	 * replaces its value but keeps its position.
	 */
	Map<String, Object> variableValues = new LinkedHashMap<String, Object>();

	public RuleInMemory(String rule) {
		this.rule = rule;
	}

	/**
	 * The text of the rule as the decision table gave it.
	 */
	public String getRule() {
		return rule;
	}

	public void addVariableValue(String name, Object value) {
		variableValues.put(name, value);
	}

	public Map<String, Object> getVariableValues() {
		return variableValues;
	}
}
