/*
 * Terminal syntax node of type "xls.dt.external" that carries an external rule table together with
 * its source module for later binding.
 */
package com.renvarix.lang.xls.syntax;

import com.renvarix.table.external.IRuleTable;

import org.openl.IOpenSourceCodeModule;
import org.openl.syntax.impl.TerminalNode;

public class ExternalDTSyntaxNode extends TerminalNode{

	private final IRuleTable ruleTable;

	public ExternalDTSyntaxNode(IRuleTable ruleTable,
			IOpenSourceCodeModule module) {
		super("xls.dt.external", null, module);
		this.ruleTable = ruleTable;
	}

	public IRuleTable getRuleTable() {
		return ruleTable;
	}
	

}
