package com.renvarix.types;

import org.openl.util.IReport;

/**
 * The decision a decision table runs for: the table reports itself and its fired rules into the
 * decision's report, then asks the decision to add the values of the rule's variables.
 */
public interface IDecision {

	/**
	 * Null when no run report was created.
	 */
	IReport getReport();

	void setReport(IReport report);

	/**
	 * Runs after the table has reported its fired rule, to add that rule's variable values.
	 */
	void updateReportedRule();
}
