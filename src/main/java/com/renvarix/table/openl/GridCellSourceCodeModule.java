package com.renvarix.table.openl;

import com.renvarix.table.IGridTable;

import org.openl.IOpenSourceCodeModule;

/**
 * The code written in the top-left cell of a grid table; every position reports that cell's uri.
 */
public class GridCellSourceCodeModule implements IOpenSourceCodeModule {

	private final IGridTable table;

	public GridCellSourceCodeModule(IGridTable table) {
		this.table = table;
	}

	public String getCode() {
		String code = table.getStringValue(0, 0);
		// An empty top-left cell gives empty code rather than null.
		return code == null ? "" : code;
	}

	public String getUri(int textpos) {
		// textpos is ignored, because all the code comes from one cell.
		return table.getUri(0, 0);
	}
}
