package com.renvarix.lang.xls.syntax;

import com.renvarix.table.IGridTable;
import com.renvarix.table.openl.GridCellSourceCodeModule;

import org.openl.IOpenSourceCodeModule;
import org.openl.syntax.ISyntaxNode;

/**
 * A table found in a workbook: its grid (header row included), its header keyword and its node
 * type, which selects the binder.
 */
public class XlsTableSyntaxNode implements ISyntaxNode {

	private final IGridTable table;

	private final String header;

	private final String type;

	public XlsTableSyntaxNode(IGridTable table, String header, String type) {
		this.table = table;
		this.header = header;
		this.type = type;
	}

	public IGridTable getTable() {
		return table;
	}

	/**
	 * The header keyword, the first word of the header cell, e.g. "Rules" or "Data".
	 */
	public String getHeader() {
		return header;
	}

	public String getType() {
		return type;
	}

	/**
	 * The header cell; its uri names the table in messages.
	 */
	public IOpenSourceCodeModule getModule() {
		// This builds a new module over the whole table on every call.
		return new GridCellSourceCodeModule(table);
	}

	public String toString() {
		// This is for logs: the node type followed by the uri of the table's top-left cell.
		return type + " " + table.getUri();
	}
}
