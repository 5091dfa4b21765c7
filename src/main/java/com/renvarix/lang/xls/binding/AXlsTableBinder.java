package com.renvarix.lang.xls.binding;

import org.openl.OpenL;
import org.openl.binding.IBindingContext;
import org.openl.binding.IMemberBoundNode;
import org.openl.syntax.ISyntaxNode;

/**
 * Binds one kind of table. preBind reads the table's header and returns the node that XlsBinder
 * then adds to the module (addTo) and completes (finalizeBind); null when the table only
 * configures the module.
 */
public abstract class AXlsTableBinder {

	/**
	 * Called once per table. The module may also be changed directly, as EnvironmentNodeBinder
	 * does with imports.
	 */
	public abstract IMemberBoundNode preBind(ISyntaxNode syntaxNode, OpenL openl, IBindingContext cxt,
			XlsModuleOpenClass module) throws Exception;
}
