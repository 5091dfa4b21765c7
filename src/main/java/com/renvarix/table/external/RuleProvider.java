package com.renvarix.table.external;

/**
 * The cells of an external rule table laid out as in a sheet: the labels are the column titles
 * (one per column; a title whose template row takes several parameters covers that many columns,
 * the labels of the columns it covers are ignored), the optional descriptions are the second title
 * row, and each rule is one row of values. Null labels take the template's rows in order.
 */
public class RuleProvider {

	private final String[] labels;

	private final String[] descriptions;

	private final Object[][] rules;

	public RuleProvider(String[] labels, Object[][] rules) {
		this(labels, null, rules);
	}

	public RuleProvider(String[] labels, String[] descriptions, String[][] rules) {
		// The cast only selects the package-private constructor; a String[][] already is an
		// Object[][].
		this(labels, descriptions, (Object[][]) rules);
	}

	RuleProvider(String[] labels, String[] descriptions, Object[][] rules) {
		this.labels = labels;
		this.descriptions = descriptions;
		// Null rules become no rules, so getRules never returns null. Labels and descriptions stay
		// null when given null.
		this.rules = rules == null ? new Object[0][] : rules;
	}

	/**
	 * Null when the columns follow the template's rows.
	 */
	public String[] getLabels() {
		return labels;
	}

	/**
	 * Null when there is no description row.
	 */
	public String[] getDescriptions() {
		return descriptions;
	}

	/**
	 * [rule][column]; a cell is a text converted to the parameter's type, or a value of that type.
	 */
	public Object[][] getRules() {
		return rules;
	}
}
