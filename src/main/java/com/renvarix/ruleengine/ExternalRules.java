/*
 * Holds a list of rule tables and a modified flag that only callers change through setModified.
 * The addRuleTable overloads wrap labels, descriptions and rule rows into a RuleTable with a
 * RuleProvider or RuleProviderForObjects, then append it through the single-table overload.
 */
package com.renvarix.ruleengine;

import com.renvarix.table.external.IRuleTable;
import com.renvarix.table.external.Objects;
import com.renvarix.table.external.RuleProvider;
import com.renvarix.table.external.RuleProviderForObjects;
import com.renvarix.table.external.RuleTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of external rule tables together with a modification flag
 */
public class ExternalRules {
	private boolean modified = false;
	/**
	 * The one-argument constructor stores the caller's list itself, so both sides see later
	 * additions.
	 */
	private final List ruleTables;	
	
	public ExternalRules() {
		ruleTables = new ArrayList();
	}

	public ExternalRules(List ruleTables) {
		this.ruleTables = ruleTables;
	}

	public final boolean isModified() {
		return modified;
	}

	/**
	 * Nothing in this class sets the flag, so it stays false until a caller changes it.
	 */
	public final void setModified(boolean modified) {
		this.modified = modified;
	}
	
	public final List getRuleTables() {
		return ruleTables;
	}
	
	public final IRuleTable addRuleTable(IRuleTable table) {
		ruleTables.add(table);
		return table;
	}
	
	public final IRuleTable addRuleTable(String name, String templateName,
			Object[][] rules) {
		// The null here means the provider is built without labels.
		return addRuleTable(name, templateName, null, rules);
	}
	
	public final IRuleTable addRuleTable(String name, String templateName,
			String[] labels, Object[][] rules) {
		RuleTable ruleTable = new RuleTable(name, templateName, new RuleProvider(labels,
				rules));
		return addRuleTable(ruleTable);
	}
	
	public final IRuleTable addRuleTable(String name, String templateName,
			String[] labels, String[] descriptions, String[][] rules) {
		RuleTable ruleTable = new RuleTable(name, templateName, new RuleProvider(labels,
				descriptions, rules));
		return addRuleTable(ruleTable);
	}
	
	public final IRuleTable addRuleTable(String name, String templateName,
			Objects[] rules) {
		// Same as the row-array form but for Objects rows, also with null labels.
		return addRuleTable(name, templateName, null, rules);
	}
	
	public final IRuleTable addRuleTable(String name, String templateName,
		String[] labels, Objects[] rules) {
		RuleTable ruleTable = new RuleTable(name, templateName,
			new RuleProviderForObjects(labels,	rules));
		return addRuleTable(ruleTable);
	}
}
