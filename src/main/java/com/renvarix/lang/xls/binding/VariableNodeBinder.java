package com.renvarix.lang.xls.binding;

import com.renvarix.data.ITable;
import com.renvarix.lang.xls.syntax.XlsTableSyntaxNode;
import com.renvarix.table.ILogicalTable;
import com.renvarix.table.LogicalTable;
import com.renvarix.table.openl.GridCellSourceCodeModule;

import org.openl.IOpenSourceCodeModule;
import org.openl.OpenL;
import org.openl.binding.IBindingContext;
import org.openl.binding.IMemberBoundNode;
import org.openl.binding.impl.BoundError;
import org.openl.syntax.ISyntaxNode;
import org.openl.syntax.impl.IdentifierNode;
import org.openl.syntax.impl.TokenizerParser;
import org.openl.types.IOpenClass;

/**
 * "Variable" table represents a free floating variable that can hold any value.
 * It has the format of a data table with at most one object, but instead of
 * creating an object it creates a writable FIELD of the module, so the variable
 * value can be read and changed from any method, through OpenL expression or
 * from other tables. Structured (including array) values are supported.
 */
public class VariableNodeBinder extends DataNodeBinder {

	@Override
	public IMemberBoundNode preBind(ISyntaxNode syntaxNode, OpenL openl,
			IBindingContext cxt, XlsModuleOpenClass module) throws Exception {

		XlsTableSyntaxNode xlsDataNode = (XlsTableSyntaxNode) syntaxNode;
		ILogicalTable table = new LogicalTable(xlsDataNode.getTable());

		

		IOpenSourceCodeModule src = new GridCellSourceCodeModule(
				table.getGridTable());

		// Header words are split on space and line breaks; for example "Variable Customer cust"
		// gives three tokens: keyword, type name, variable name.
		IdentifierNode[] parsedHeader = TokenizerParser.tokenize(src, " \n\r");

		// Fewer than three words means the type name or variable name is absent, so binding stops
		// with a format error.
		if (parsedHeader.length < 3) {
			String errMsg = "Variable table format: Variable <typename> <variablename>";
			throw new BoundError(null, errMsg, null, src);
		}

		String typeName = parsedHeader[1].getIdentifier();
		String tableName = parsedHeader[2].getIdentifier();

		// The type name is looked up in the "org.openl.this" namespace; an unknown name fails
		// before any data is read.
		IOpenClass tableType = cxt.findType("org.openl.this", typeName);

		if (tableType == null) {
			String errMsg = "Type not found: " + typeName;
			throw new BoundError(parsedHeader[1], errMsg, null);
		}
		ITable dataTable = makeTable(module, table, tableName, tableType, cxt,
				openl);
		// More than one data row is rejected, because a variable holds at most one value.
		if(dataTable.getSize()>1){
			String errMsg = "Variable table must have only one object";
			throw new BoundError(parsedHeader[1], errMsg, null);
		}
		// The name and type come from the data model built by makeTable, not from the header
		// tokens read above.
		String name = dataTable.getDataModel().getName();
		IOpenClass type = dataTable.getDataModel().getType();
		Object value = null;
		// A table with no rows gives a variable whose initial value is null.
		if(dataTable.getSize() == 0){
			value = null;
		} else {
			value = dataTable.getData(0);
		}
		return new VariableBoundNode(xlsDataNode, name,
				type,value);
	}
}
