package com.renvarix.ruleengine;

import com.renvarix.dt.IDecisionTable;

/**
 * The wrapper for either a DecisionTable or imported Decision. Combines data specific for the current
 * decision. For example, determines if this variable is being set up inside the loop.  
 * 
 */
public class DecisionVariableModifier {
	/**
	 * Normally only one of decisionTable and importedDecision is set. getName prefers the table
	 * and throws if neither is set.
	 */
	IDecisionTable decisionTable = null;
	Decision importedDecision = null;
	/**
	 * False unless a caller sets it.
	 */
	boolean usedByIterateOrSort = false;
	/**
	 * Returns Java instance for the DecisionTable.
	 * @return DecisionTable
	 */
	public IDecisionTable getDecisionTable() {
		return decisionTable;
	}
	/**
	 * Sets Java instance for the DecisionTable.
	 * @param decisionTable an instance of DecisionTable
	 */
	public void setDecisionTable(IDecisionTable decisionTable) {
		this.decisionTable = decisionTable;
	}
	/**
	 * Returns Java instance for the imported Decision.
	 * @return Decision
	 */
	public Decision getImportedDecision() {
		return importedDecision;
	}
	/**
	 * Sets Java instance for an imported Decision.
	 * @param importedDecision a Decision instance
	 */
	public void setImportedDecision(Decision importedDecision) {
		this.importedDecision = importedDecision;
	}
	/**
	 * Returns name of the decision table or imported decision.
	 * @return name
	 */
	public String getName() {
		// Falls back to the imported decision, which must then be non-null.
		if (decisionTable != null) {
			return decisionTable.getName();
		} else {
			return importedDecision.getName();
		}
	}

	public boolean isUsedByIterateOrSort() {
		return usedByIterateOrSort;
	}

	public void setUsedByIterateOrSort(boolean usedByIterateOrSort) {
		this.usedByIterateOrSort = usedByIterateOrSort;
	}
}
