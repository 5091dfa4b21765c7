/*
 * Reads a Method table's signature at preBind and hands it, with the node and the OpenL, to a
 * MethodTableBoundNode, which registers the method and compiles its body later.
 */
package com.renvarix.lang.xls.binding;

import com.renvarix.lang.xls.syntax.XlsTableSyntaxNode;
import com.renvarix.table.openl.GridCellSourceCodeModule;

import org.openl.IOpenSourceCodeModule;
import org.openl.OpenL;
import org.openl.OpenlTool;
import org.openl.binding.IBindingContext;
import org.openl.binding.IBindingContextDelegator;
import org.openl.binding.IMemberBoundNode;
import org.openl.syntax.ISyntaxNode;
import org.openl.syntax.impl.SubTextSourceCodeModule;
import org.openl.types.IOpenMethodHeader;

/**
 * "Method <ReturnType> <name>(<params>)" (or "Code ...") tables: the header after the keyword is
 * the signature, the cells below hold the body.
 */
public class MethodNodeBinder extends AXlsTableBinder {

	public IMemberBoundNode preBind(ISyntaxNode syntaxNode, OpenL openl, IBindingContext cxt,
			XlsModuleOpenClass module) throws Exception {
		XlsTableSyntaxNode node = (XlsTableSyntaxNode) syntaxNode;
		IOpenSourceCodeModule src = new GridCellSourceCodeModule(node.getTable());
		// The source skips as many characters as the stored header keyword has, so for "Method int
		// total(int a)" with header "Method" parsing starts at " int total(int a)".
		IOpenMethodHeader header = OpenlTool.getMethodHeader(
				new SubTextSourceCodeModule(src, node.getHeader().length()), openl, (IBindingContextDelegator) cxt);
		return new MethodTableBoundNode(node, openl, header);
	}
}
