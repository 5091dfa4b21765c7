package com.renvarix.lang.xls.binding;

import com.renvarix.dt.DecisionTableLoader;
import com.renvarix.lang.xls.syntax.XlsTableSyntaxNode;
import com.renvarix.table.openl.GridCellSourceCodeModule;

import org.openl.OpenL;
import org.openl.binding.IBindingContext;
import org.openl.binding.IBindingContextDelegator;
import org.openl.binding.IMemberBoundNode;
import org.openl.syntax.ISyntaxNode;
import org.openl.syntax.impl.IdentifierNode;
import org.openl.syntax.impl.TokenizerParser;

/**
 * Binds "Rules <Type> <name>(<params>)" (and "DT" with a signature) tables as decision tables;
 * the proxy forms of these keywords ("Rules X template T", "DT X") go to the proxy binder.
 */
public class DecisionTableNodeBinder extends AXlsTableBinder {

	public IMemberBoundNode preBind(ISyntaxNode syntaxNode, OpenL openl, IBindingContext cxt,
			XlsModuleOpenClass module) throws Exception {
		XlsTableSyntaxNode node = (XlsTableSyntaxNode) syntaxNode;
		IdentifierNode[] header = TokenizerParser.tokenize(
				new GridCellSourceCodeModule(node.getTable()), " \n\r");
		// A header naming a template is bound entirely by the proxy binder.
		if (ProxyDecisionTableNodeBinder.templateName(header) != null) {
			return new ProxyDecisionTableNodeBinder().preBind(syntaxNode, openl, cxt, module);
		}
		// The cast requires cxt to be an IBindingContextDelegator.
		return new DecisionTableMethodBoundNode(node, openl, new DecisionTableLoader().load(
				node.getTable(), openl, module, (IBindingContextDelegator) cxt));
	}
}
