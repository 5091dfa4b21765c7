package com.renvarix.table;

/**
 * A grid table seen as logical cells: a merged region counts as one cell. Columns are those of
 * the first row, rows those of the first column.
 */
public interface ILogicalTable {

	/**
	 * The number of logical columns, counted along the first row.
	 */
	int getLogicalWidth();

	int getLogicalHeight();

	ILogicalTable getLogicalColumn(int col);

	ILogicalTable getLogicalRow(int row);

	/**
	 * Positions and sizes count logical cells. The result is a new table over the grid cells they
	 * cover.
	 */
	ILogicalTable getLogicalRegion(int col, int row, int width, int height);

	/**
	 * The table without its first rows.
	 */
	ILogicalTable rows(int from);

	/**
	 * The table without its first columns.
	 */
	ILogicalTable columns(int from);

	IGridTable getGridTable();

	/**
	 * The text of a logical cell (null when empty).
	 */
	String getStringValue(int col, int row);
}
