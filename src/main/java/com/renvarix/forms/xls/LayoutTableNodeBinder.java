/*
 * Pre-binds a Layout table by parsing the method declaration from the table's header text. It
 * wraps that declaration, together with the syntax node, OpenL instance and module, in a
 * LayoutTableBoundNode, which does the rest of the binding.
 */
package com.renvarix.forms.xls;

import com.renvarix.lang.xls.IXlsTableNames;
import com.renvarix.lang.xls.binding.AXlsTableBinder;
import com.renvarix.lang.xls.binding.XlsModuleOpenClass;
import com.renvarix.lang.xls.syntax.XlsTableSyntaxNode;
import com.renvarix.table.IGridTable;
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

public class LayoutTableNodeBinder extends AXlsTableBinder implements IXlsTableNames
{
    public LayoutTableNodeBinder()
    {
    }

    public IMemberBoundNode preBind(ISyntaxNode syntaxNode, OpenL openl, IBindingContext cxt, XlsModuleOpenClass module)
    {
        XlsTableSyntaxNode methodNode = (XlsTableSyntaxNode)syntaxNode;
        IGridTable table = methodNode.getTable();
        IOpenSourceCodeModule src =  new GridCellSourceCodeModule(table);
        // The header source skips the first getHeader().length() characters of the cell text, so
        // only what follows that prefix is parsed as a method header; the context must be an
        // IBindingContextDelegator for the cast to succeed.
        IOpenMethodHeader header = OpenlTool.getMethodHeader(new SubTextSourceCodeModule(src,
                methodNode.getHeader().length()),openl,(IBindingContextDelegator)cxt);
        return new LayoutTableBoundNode(methodNode, openl, header, module);
    }
}
