package com.renvarix.table.external;

/**
 * A rule provider whose rules are given as Objects, one per rule.
 */
public class RuleProviderForObjects extends RuleProvider {

	public RuleProviderForObjects(String[] labels, Objects[] rules) {
		super(labels, null, toArray(rules));
	}

	static Object[][] toArray(Objects[] rules) {
		if (rules == null) {
			// Null stays null; the RuleProvider constructor then turns it into no rules.
			return null;
		}
		Object[][] cells = new Object[rules.length][];
		for (int i = 0; i < rules.length; i++) {
			// Every element must be non-null.
			cells[i] = rules[i].getObjects();
		}
		return cells;
	}
}
