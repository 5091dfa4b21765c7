package com.renvarix.table.external;

/**
 * Rules given from Java: a table name, the template that gives the rows their meaning, and the
 * provider of the rows.
 */
public interface IRuleTable {

	String getName();

	/**
	 * The template whose rows give the provider's columns their meaning.
	 */
	String getTemplateName();

	RuleProvider getRuleProvider();
}
