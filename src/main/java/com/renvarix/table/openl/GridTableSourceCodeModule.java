package com.renvarix.table.openl;

import java.util.ArrayList;
import java.util.List;

import com.renvarix.table.IGridTable;

import org.openl.IOpenSourceCodeModule;

/**
 * The code of all the cells of a grid table: the cells of a row joined by a space, the rows by a
 * line break. A position reports the uri of the cell it falls in.
 */
public class GridTableSourceCodeModule implements IOpenSourceCodeModule {

	private final IGridTable table;

	private String code;

	/**
	 * Start position of each cell that has text, with its column and row.
	 */
	private final List<int[]> cells = new ArrayList<int[]>();

	public GridTableSourceCodeModule(IGridTable table) {
		this.table = table;
	}

	/**
	 * The code is built once, on the first call. Synchronized so that cells is filled only once
	 * when callers run concurrently.
	 */
	public synchronized String getCode() {
		if (code == null) {
			StringBuilder b = new StringBuilder();
			for (int row = 0; row < table.getGridHeight(); row++) {
				if (row > 0) {
					b.append('\n');
				}
				int first = b.length();
				for (int col = 0; col < table.getGridWidth(); col++) {
					String s = table.getStringValue(col, row);
					if (s == null) {
						continue;
					}
					// A space goes only between texts of the same row, never before a row's first
					// text.
					if (b.length() > first) {
						b.append(' ');
					}
					// For example, row 0 with cells "a" and "bc" gives "a bc" with starts 0 and 2.
					cells.add(new int[] { b.length(), col, row });
					b.append(s);
				}
			}
			code = b.toString();
		}
		return code;
	}

	public String getUri(int textpos) {
		// Builds cells if getCode has not run yet.
		getCode();
		int[] at = null;
		for (int[] c : cells) {
			// cells is in ascending position order, so the last start at or before textpos is the
			// cell that contains it. Positions before the first text give the table's uri.
			if (c[0] <= textpos) {
				at = c;
			}
		}
		return at == null ? table.getUri() : table.getUri(at[1], at[2]);
	}
}
