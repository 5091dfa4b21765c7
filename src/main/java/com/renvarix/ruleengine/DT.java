package com.renvarix.ruleengine;

/**
 * A decision table as the execution path sees it: known by its id, the table's name.
 */
public interface DT {

	/**
	 * This is the table's name; tables are told apart by it.
	 */
	String getId();
}
