/*
 * Wraps a DecisionTable that was already loaded in preBind. addTo registers the table itself as a
 * module method. finalizeBind binds the table's code column, using its function rows and the OpenL
 * kept from construction. As a bound node it evaluates to null, and its type is the table's.
 */
package com.renvarix.lang.xls.binding;

import com.renvarix.dt.DecisionTable;
import com.renvarix.dt.IDecisionTableConstants;
import com.renvarix.lang.xls.syntax.XlsTableSyntaxNode;
import com.renvarix.table.LogicalTable;

import org.openl.OpenL;
import org.openl.binding.IBindingContext;
import org.openl.binding.IBindingContextDelegator;
import org.openl.binding.IBoundNode;
import org.openl.binding.IMemberBoundNode;
import org.openl.binding.OpenLRuntimeException;
import org.openl.binding.impl.ABoundNode;
import org.openl.binding.impl.module.ModuleOpenClass;
import org.openl.types.IOpenClass;
import org.openl.vm.IRuntimeEnv;

/**
 * A Rules table read at preBind (so its proxies see its rows); addTo adds it to the module and
 * finalizeBind compiles its code.
 */
public class DecisionTableMethodBoundNode extends ABoundNode implements IMemberBoundNode {

	final OpenL openl;

	final DecisionTable table;

	public DecisionTableMethodBoundNode(XlsTableSyntaxNode node, OpenL openl, DecisionTable table) {
		// IBoundNode.EMPTY gives the node no child nodes.
		super(node, IBoundNode.EMPTY);
		this.openl = openl;
		this.table = table;
	}

	public void addTo(ModuleOpenClass openClass) {
		openClass.addMethod(table);
	}

	public void finalizeBind(IBindingContext cxt) throws Exception {
		// The grid is read again from the syntax node; cxt must be an IBindingContextDelegator for
		// the cast to succeed.
		table.bindTable(new LogicalTable(((XlsTableSyntaxNode) syntaxNode).getTable()),
				table.getFunctionRows(), openl, null, (IBindingContextDelegator) cxt,
				IDecisionTableConstants.CODE_COLUMN);
	}

	/**
	 * Evaluation yields null; the table is used through the method added in addTo.
	 */
	public Object evaluateRuntime(IRuntimeEnv env) throws OpenLRuntimeException {
		return null;
	}

	public IOpenClass getType() {
		return table.getType();
	}
}
