/*
 * Shows a rectangle of a base grid by adding the left and top offsets to every cell address.
 * Outside the rectangle it reports no text and cells one wide and one high. Merged widths and
 * heights are clipped at the right and bottom edges.
 */
package com.renvarix.table;

/**
 * A rectangle of another grid; merged regions are cut at its border.
 */
public class GridTable implements IGridTable {

	private final IGridTable base;

	private final int left, top, width, height;

	public GridTable(IGridTable base, int left, int top, int width, int height) {
		this.base = base;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public int getGridWidth() {
		return width;
	}

	public int getGridHeight() {
		return height;
	}

	boolean inside(int col, int row) {
		return col >= 0 && row >= 0 && col < width && row < height;
	}

	public String getStringValue(int col, int row) {
		return inside(col, row) ? base.getStringValue(left + col, top + row) : null;
	}

	public int getCellWidth(int col, int row) {
		// Width 5 and a 4-wide region starting at column 3 give min(4, 5 - 3) = 2.
		return inside(col, row) ? Math.min(base.getCellWidth(left + col, top + row), width - col) : 1;
	}

	public int getCellHeight(int col, int row) {
		return inside(col, row) ? Math.min(base.getCellHeight(left + col, top + row), height - row) : 1;
	}

	public IGridTable getSubtable(int col, int row, int w, int h) {
		// Offsets are added to this table's own offsets and the new table wraps the same base, so
		// nested subtables stay one level deep.
		return new GridTable(base, left + col, top + row, w, h);
	}

	public String getUri() {
		return getUri(0, 0);
	}

	public String getUri(int col, int row) {
		return base.getUri(left + col, top + row);
	}
}
