package com.renvarix.table;

/**
 * A rectangle of worksheet cells, addressed by column and row from its top-left corner.
 */
public interface IGridTable {

	/**
	 * This is the number of columns.
	 */
	int getGridWidth();

	/**
	 * This is the number of rows.
	 */
	int getGridHeight();

	/**
	 * The text of the cell as Excel shows it, trimmed; null for an empty cell. A merged region
	 * has its text only at its top-left cell.
	 */
	String getStringValue(int col, int row);

	/**
	 * The number of columns of the merged region that starts at this cell, 1 when not merged.
	 */
	int getCellWidth(int col, int row);

	/**
	 * The number of rows of the merged region that starts at this cell, 1 when not merged.
	 */
	int getCellHeight(int col, int row);

	/**
	 * This is a width-by-height rectangle whose top-left corner is this table's cell (col, row).
	 */
	IGridTable getSubtable(int col, int row, int width, int height);

	/**
	 * The location of the table for messages: the uri of its top-left cell.
	 */
	String getUri();

	/**
	 * The location of a cell, e.g. "file:/x/book.xlsx?sheet=Main&cell=B3".
	 */
	String getUri(int col, int row);
}
