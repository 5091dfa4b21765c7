/*
 * Binds a table that reuses an existing decision table as a template under a new method name. In
 * addTo it looks the template up in the module by name, rejects it if it is absent or not a
 * decision table, and wraps it in a proxy. The proxy takes the template's direction and a false
 * calculate-conditions-first flag, and is then registered as a module method. finalizeBind loads
 * this table's grid into that same proxy, so addTo must run first, because the method field stays
 * null until then. The node gives no runtime value.
 */
package com.renvarix.lang.xls.binding;

import com.renvarix.dt.IDecisionTable;
import com.renvarix.dt.ProxyDTLoader;
import com.renvarix.dt.ProxyDecisionTable;
import com.renvarix.lang.xls.syntax.XlsTableSyntaxNode;
import com.renvarix.table.IGridTable;
import com.renvarix.table.LogicalTable;

import org.openl.OpenL;
import org.openl.binding.IBindingContext;
import org.openl.binding.IBindingContextDelegator;
import org.openl.binding.IBoundNode;
import org.openl.binding.IMemberBoundNode;
import org.openl.binding.OpenLRuntimeException;
import org.openl.binding.impl.ABoundNode;
import org.openl.binding.impl.module.ModuleOpenClass;
import org.openl.syntax.ISyntaxNode;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenMethod;
import org.openl.vm.IRuntimeEnv;

/**
 * Creates a proxy of a template decision table under a new method name.
 */
public class ProxyDecisionTableMethodBoundNode extends ABoundNode
		implements IMemberBoundNode {

	ProxyDecisionTable method;
	final ModuleOpenClass module;
	OpenL openl;
	final String templateName;
	final String methodName;

	public ProxyDecisionTableMethodBoundNode(ISyntaxNode dtNode, OpenL openl,
			ModuleOpenClass module, String temlateName, String methodName) {
		super(dtNode, IBoundNode.EMPTY);
		this.templateName = temlateName;
		this.methodName = methodName;
		this.openl = openl;
		this.module = module;
	}

	public void addTo(ModuleOpenClass openClass) {
		// The lookup goes by template name alone, with null passed for the parameter types.
		IOpenMethod baseMethod = openClass
				.getMatchingMethod(templateName, null);
		String err = null;
		if (baseMethod == null) {
			err = "Template " + templateName + " could not be found";
		} else if (!(baseMethod instanceof IDecisionTable)) {
			err = "Template " + templateName
					+ " should be a Decision Table";
		}

		// Both checks run before the casts below, so the casts cannot fail, and either problem
		// stops binding with a plain RuntimeException.
		if (err != null) {
			throw new RuntimeException(err);
		}
		method = new ProxyDecisionTable(methodName,
				(IDecisionTable) baseMethod);
		IDecisionTable baseDecisionTable = (IDecisionTable) baseMethod;
		// Only a false flag is copied; when the template evaluates conditions first, the proxy
		// keeps its own setting.
		if (!baseDecisionTable.isCalculateConditionsFirst()) {
			method.setCalculateConditionsFirst(false);
		}
		method.setDirection(baseDecisionTable.getDirection());
		openClass.addMethod(method);
	}

	public void finalizeBind(IBindingContext cxt) throws Exception {

		// The syntax node is assumed to be an Excel table node and the context a binding-context
		// delegator; anything else fails with a ClassCastException.
		XlsTableSyntaxNode dtNode = (XlsTableSyntaxNode) syntaxNode;
		IGridTable table = dtNode.getTable();

		// The grid is loaded into the proxy created in addTo, together with the module and OpenL
		// instance given at construction.
		new ProxyDTLoader()
				.load(new LogicalTable(table), method,
						openl, module, (IBindingContextDelegator) cxt);

	}

	public Object evaluateRuntime(IRuntimeEnv env) throws OpenLRuntimeException {
		return null;
	}

	public IOpenClass getType() {
		throw new RuntimeException("Not implemented");
	}

}
