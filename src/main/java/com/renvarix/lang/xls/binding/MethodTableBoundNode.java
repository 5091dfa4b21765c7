package com.renvarix.lang.xls.binding;

import com.renvarix.lang.xls.syntax.XlsTableSyntaxNode;
import com.renvarix.table.ILogicalTable;
import com.renvarix.table.LogicalTable;
import com.renvarix.table.openl.GridTableSourceCodeModule;

import org.openl.OpenL;
import org.openl.OpenlTool;
import org.openl.binding.IBindingContext;
import org.openl.binding.IMemberBoundNode;
import org.openl.binding.impl.BoundError;
import org.openl.binding.impl.module.ModuleOpenClass;
import org.openl.types.IOpenMethod;
import org.openl.types.IOpenMethodHeader;
import org.openl.types.impl.AMethod;
import org.openl.vm.IRuntimeEnv;

/**
 * A Method table: addTo adds the method by its header, so that any code may call it;
 * finalizeBind compiles the body.
 */
public class MethodTableBoundNode implements IMemberBoundNode {

	private final XlsTableSyntaxNode node;

	private final OpenL openl;

	private final IOpenMethodHeader header;

	private IOpenMethod body;

	public MethodTableBoundNode(XlsTableSyntaxNode node, OpenL openl, IOpenMethodHeader header) {
		this.node = node;
		this.openl = openl;
		this.header = header;
	}

	public void addTo(ModuleOpenClass module) {
		module.addMethod(new AMethod(header) {
			public Object invoke(Object target, Object[] params, IRuntimeEnv env) {
				// body is null until finalizeBind, so a call made earlier throws
				// NullPointerException.
				return body.invoke(target, params, env);
			}
		});
	}

	/**
	 * Compiles the cells under the header; an error names the cell it is in.
	 */
	public void finalizeBind(IBindingContext cxt) throws Exception {
		ILogicalTable rows = new LogicalTable(node.getTable()).rows(1);
		// A header-only table is rejected.
		if (rows.getLogicalHeight() == 0) {
			throw new BoundError(node, "Method table has no body", null);
		}
		// All cells below the header are compiled as one method body.
		body = OpenlTool.makeMethod(new GridTableSourceCodeModule(rows.getGridTable()), openl, header, cxt);
	}
}
