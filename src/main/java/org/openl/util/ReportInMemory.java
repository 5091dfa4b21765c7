package org.openl.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The executed decision tables of a run, in execution order, each with the rules that fired.
 * A decision table calls startTable when it starts and addRule for each rule that fires.
 */
public class ReportInMemory {

	/**
	 * One execution of a decision table.
	 */
	public static class TableRun {
		String name;
		List<RuleInMemory> rules = new ArrayList<RuleInMemory>();

		TableRun(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public List<RuleInMemory> getRules() {
			return rules;
		}
	}

	String decisionName;
	String runName;
	List<TableRun> tables = new ArrayList<TableRun>();
	/**
	 * Reset by each startTable, so a rule never carries over into the next table.
	 */
	RuleInMemory currentRule;

	public ReportInMemory(String decisionName, String runName) {
		this.decisionName = decisionName;
		this.runName = runName;
	}

	/**
	 * Records the start of a decision table's execution; it has no current rule yet.
	 */
	public void startTable(String tableName) {
		tables.add(new TableRun(tableName));
		currentRule = null;
	}

	/**
	 * Records a fired rule of the table started last and makes it the current rule.
	 */
	public RuleInMemory addRule(String ruleText) {
		// A rule recorded before any startTable goes into a table named "?" instead of failing.
		if (tables.isEmpty()) {
			startTable("?");
		}
		currentRule = new RuleInMemory(ruleText);
		// Rules always go to the table started last.
		tables.get(tables.size() - 1).rules.add(currentRule);
		return currentRule;
	}

	/**
	 * The rule that fired last, or null when the current table has none yet.
	 */
	public RuleInMemory getCurrentRule() {
		return currentRule;
	}

	public List<TableRun> getTables() {
		// The live list, not a copy; Report.close reads it in execution order.
		return tables;
	}

	public String getDecisionName() {
		return decisionName;
	}

	public String getRunName() {
		return runName;
	}
}
