/*
 * Binds a rule table from an external provider as a proxy. The constructor takes the template name
 * and the table name from the node's rule table, and finalizeBind loads the rows into the method
 * set up by the superclass.
 */
package com.renvarix.lang.xls.binding;

import com.renvarix.dt.ProxyDTLoader;
import com.renvarix.lang.xls.syntax.ExternalDTSyntaxNode;
import com.renvarix.table.external.IRuleTable;

import org.openl.OpenL;
import org.openl.binding.IBindingContext;
import org.openl.binding.IBindingContextDelegator;
import org.openl.binding.impl.module.ModuleOpenClass;

/**
 * An external rule table as a proxy of its template; its rows come from the rule provider.
 */
public class ExternalDTMethodBoundNode extends ProxyDecisionTableMethodBoundNode {

	final IRuleTable ruleTable;

	public ExternalDTMethodBoundNode(ExternalDTSyntaxNode node, OpenL openl, ModuleOpenClass module) {
		super(node, openl, module, node.getRuleTable().getTemplateName(),
				node.getRuleTable().getName());
		this.ruleTable = node.getRuleTable();
	}

	public void finalizeBind(IBindingContext cxt) throws Exception {
		// The rows come from ruleTable rather than from grid cells.
		new ProxyDTLoader().load(ruleTable, method, openl, (IBindingContextDelegator) cxt);
	}
}
