package com.renvarix.lang.xls.binding;

import com.renvarix.data.DataTable;
import com.renvarix.data.IString2DataConvertor;
import com.renvarix.data.ITable;
import com.renvarix.data.String2DataConvertorFactory;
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
import org.openl.syntax.impl.SubTextSourceCodeModule;
import org.openl.syntax.impl.TokenizerParser;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenField;
import org.openl.types.IParameterDeclaration;
import org.openl.types.impl.MethodSignature;
import org.openl.types.impl.OpenMethodHeader;
import org.openl.types.java.JavaOpenClass;

/**
 * "Data <Type> <name>" tables. For a datatype (or a Java bean) the rows under the header are the
 * field names, the display titles, then one object per row; for a simple type (String, numbers,
 * Date ...) one column: a title, then the values. The table becomes the module field <name>, an
 * array, and the method get<name>() returning it.
 */
public class DataNodeBinder extends AXlsTableBinder {

	/**
	 * A cell whose text starts with this is code.
	 */
	public static final String CODE_PREFIX = ":=";

	public IMemberBoundNode preBind(ISyntaxNode syntaxNode, OpenL openl, IBindingContext cxt,
			XlsModuleOpenClass module) throws Exception {
		XlsTableSyntaxNode node = (XlsTableSyntaxNode) syntaxNode;
		ILogicalTable table = new LogicalTable(node.getTable());
		IOpenSourceCodeModule src = new GridCellSourceCodeModule(table.getGridTable());
		IdentifierNode[] parsedHeader = TokenizerParser.tokenize(src, " \n\r\t");
		// The header needs keyword, type and name; tokens after the third are ignored.
		if (parsedHeader.length < 3) {
			throw new BoundError(null, "Data table format: Data <typename> <tablename>", null, src);
		}
		IOpenClass type = cxt.findType(IBindingContext.THIS_NAMESPACE, parsedHeader[1].getIdentifier());
		if (type == null) {
			throw new BoundError(parsedHeader[1], "Type not found: " + parsedHeader[1].getIdentifier(), null);
		}
		ITable data = makeTable(module, table, parsedHeader[2].getIdentifier(), type, cxt, openl);
		// The cast requires makeTable to return a DataTable, including in overrides.
		return new DataTableBoundNode((DataTable) data);
	}

	/**
	 * Reads the rows of the table (header row included) into objects of tableType. Literal cells
	 * are converted now; code cells are compiled in finalizeBind and run when the rows are first
	 * read.
	 */
	protected ITable makeTable(XlsModuleOpenClass module, ILogicalTable table, String tableName,
			IOpenClass tableType, IBindingContext cxt, OpenL openl) throws Exception {
		DataTable data = new DataTable(tableName, tableType);
		ILogicalTable body = table.rows(1);
		// A type counts as simple only when it is a JavaOpenClass that has a string convertor.
		IString2DataConvertor simple = tableType instanceof JavaOpenClass
				? String2DataConvertorFactory.getConvertor(tableType.getInstanceClass()) : null;
		if (simple != null) {
			// Body row 0 is the title and values start at row 1; index is row - 1, so a body of 4
			// rows gives values 0 to 2.
			for (int row = 1; row < body.getLogicalHeight(); row++) {
				data.addRow(cellValue(data, body, 0, row, row - 1, null, tableType, module, cxt, openl));
			}
			return data;
		}
		if (body.getLogicalHeight() == 0) {
			return data;
		}
		// A column with an empty name cell keeps a null slot and is skipped in every row.
		IOpenField[] fields = new IOpenField[body.getLogicalWidth()];
		for (int col = 0; col < fields.length; col++) {
			String name = body.getStringValue(col, 0);
			if (name == null) {
				continue;
			}
			fields[col] = tableType.getField(name.trim());
			if (fields[col] == null) {
				// An unknown field name is reported at its own cell.
				throw new BoundError(null, "Field " + name + " not found in " + tableType.getName(), null,
						cellSource(body, col, 0));
			}
		}
		// Row 0 holds field names, row 1 titles (not read), objects from row 2; a body of 2 rows
		// gives no objects.
		for (int row = 2; row < body.getLogicalHeight(); row++) {
			Object obj = tableType.newInstance(null);
			// The row is added before its fields are set, so code cells at this index later fill
			// this same object.
			data.addRow(obj);
			for (int col = 0; col < fields.length; col++) {
				if (fields[col] == null) {
					continue;
				}
				Object value = cellValue(data, body, col, row, row - 2, fields[col], fields[col].getType(), module, cxt,
						openl);
				// An empty or code cell leaves the field at its default value.
				if (value != null) {
					fields[col].set(obj, value, null);
				}
			}
		}
		return data;
	}

	/**
	 * The value of one cell converted to type; null for an empty cell and for a code cell, which is
	 * handed to the table to be run later into the field (or as the row's value when field is
	 * null).
	 */
	Object cellValue(DataTable data, ILogicalTable body, int col, int row, int index, IOpenField field,
			IOpenClass type, XlsModuleOpenClass module, IBindingContext cxt, OpenL openl) throws Exception {
		String text = body.getStringValue(col, row);
		if (text == null) {
			return null;
		}
		IOpenSourceCodeModule src = cellSource(body, col, row);
		if (text.startsWith(CODE_PREFIX)) {
			// Code cells become methods named <table>$<index>, e.g. "rates$0", with no parameters.
			OpenMethodHeader header = new OpenMethodHeader(data.getName() + "$" + index, type,
					new MethodSignature(new IParameterDeclaration[0]), module);
			// The code starts after ":=", 2 characters into the cell.
			data.addCode(index, field, new SubTextSourceCodeModule(src, CODE_PREFIX.length()), header, openl,
					cxt);
			return null;
		}
		IString2DataConvertor conv = String2DataConvertorFactory.getConvertor(type.getInstanceClass());
		if (conv == null || !(type instanceof JavaOpenClass)) {
			throw new BoundError(null, "Cannot convert a cell to " + type.getName(), null, src);
		}
		try {
			// Only IllegalArgumentException is reported at the cell; other exceptions propagate as
			// they are.
			return conv.parse(text, null);
		} catch (IllegalArgumentException e) {
			throw new BoundError(null, e.getMessage(), e, src);
		}
	}

	static IOpenSourceCodeModule cellSource(ILogicalTable table, int col, int row) {
		return new GridCellSourceCodeModule(table.getLogicalRegion(col, row, 1, 1).getGridTable());
	}
}
