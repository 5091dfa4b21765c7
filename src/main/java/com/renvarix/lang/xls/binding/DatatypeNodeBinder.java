/*
 * Turns a Datatype table into a module type in two steps. preBind reads only the header and
 * creates an empty DatatypeOpenClass, and addTo registers it under its name. finalizeBind later
 * reads each body row as a field type and a field name and adds a DynamicObjectField. Because
 * field types are resolved only after the types are registered, a field can name a datatype
 * declared by another table.
 */
package com.renvarix.lang.xls.binding;

import com.renvarix.lang.xls.syntax.XlsTableSyntaxNode;
import com.renvarix.lang.xls.types.DatatypeOpenClass;
import com.renvarix.table.ILogicalTable;
import com.renvarix.table.LogicalTable;
import com.renvarix.table.openl.GridCellSourceCodeModule;

import org.openl.IOpenSourceCodeModule;
import org.openl.OpenL;
import org.openl.binding.IBindingContext;
import org.openl.binding.IMemberBoundNode;
import org.openl.binding.impl.BoundError;
import org.openl.binding.impl.module.ModuleOpenClass;
import org.openl.syntax.ISyntaxNode;
import org.openl.syntax.impl.IdentifierNode;
import org.openl.syntax.impl.TokenizerParser;
import org.openl.types.IOpenClass;
import org.openl.types.impl.DynamicObjectField;

/**
 * "Datatype <Name>" tables: rows "<type> | <field>". The type is added to the module by addTo, so
 * that all datatypes are known before finalizeBind resolves the field types.
 */
public class DatatypeNodeBinder extends AXlsTableBinder {

	public IMemberBoundNode preBind(ISyntaxNode syntaxNode, OpenL openl, IBindingContext cxt,
			XlsModuleOpenClass module) throws Exception {
		XlsTableSyntaxNode node = (XlsTableSyntaxNode) syntaxNode;
		IOpenSourceCodeModule src = new GridCellSourceCodeModule(node.getTable());
		IdentifierNode[] parsedHeader = TokenizerParser.tokenize(src, " \n\r\t");
		// The header must have exactly two tokens, keyword and name: "Datatype Driver" passes,
		// while "Datatype" alone or "Datatype Driver extra" fails.
		if (parsedHeader.length != 2) {
			throw new BoundError(null, "Datatype table format: Datatype <typename>", null, src);
		}
		// No fields are read here; the body rows stay in the syntax node until finalizeBind.
		return new DatatypeBoundNode(node, new DatatypeOpenClass(null, parsedHeader[1].getIdentifier()));
	}

	static class DatatypeBoundNode implements IMemberBoundNode {

		final XlsTableSyntaxNode node;

		final DatatypeOpenClass type;

		DatatypeBoundNode(XlsTableSyntaxNode node, DatatypeOpenClass type) {
			this.node = node;
			this.type = type;
		}

		public void addTo(ModuleOpenClass module) {
			module.addType(type.getName(), type);
		}

		public void finalizeBind(IBindingContext cxt) throws Exception {
			// rows(1) skips the header row, so row 0 here is the first field row.
			ILogicalTable rows = new LogicalTable(node.getTable()).rows(1);
			for (int i = 0; i < rows.getLogicalHeight(); i++) {
				String typeName = rows.getStringValue(0, i);
				String fieldName = rows.getStringValue(1, i);
				// An error points at the row's type cell even when it is the field cell that is
				// empty.
				IOpenSourceCodeModule src = DataNodeBinder.cellSource(rows, 0, i);
				if (typeName == null || fieldName == null) {
					throw new BoundError(null, "Datatype row format: <type> | <field>", null, src);
				}
				// The type is looked up here rather than in preBind, so a type registered by
				// another table's addTo can be found.
				IOpenClass fieldType = cxt.findType(IBindingContext.THIS_NAMESPACE, typeName);
				if (fieldType == null) {
					throw new BoundError(null, "Type not found: " + typeName, null, src);
				}
				// Fields are added in row order: the first row under the header becomes the first
				// field.
				type.addField(new DynamicObjectField(fieldName, fieldType));
			}
		}
	}
}
