package com.renvarix.table;

import java.util.ArrayList;
import java.util.List;

/**
 * Logical cells over a grid: the column borders are those of the first grid row, the row borders
 * those of the first grid column. Every part taken from it is a new LogicalTable over the grid
 * cells it covers, so its borders come from its own first row and column.
 */
public class LogicalTable implements ILogicalTable {

	private final IGridTable grid;

	private final int[] colStarts;

	private final int[] rowStarts;

	public LogicalTable(IGridTable grid) {
		this.grid = grid;
		List<Integer> cols = new ArrayList<Integer>();
		// Each step skips the width of the cell starting at x in row 0. Math.max keeps a zero
		// width from looping forever. For example, widths 2, 1, 3 give starts 0, 2, 3.
		for (int x = 0; x < grid.getGridWidth(); x += Math.max(1, grid.getCellWidth(x, 0))) {
			cols.add(x);
		}
		List<Integer> rows = new ArrayList<Integer>();
		// The same walk down column 0, using cell heights.
		for (int y = 0; y < grid.getGridHeight(); y += Math.max(1, grid.getCellHeight(0, y))) {
			rows.add(y);
		}
		colStarts = toArray(cols);
		rowStarts = toArray(rows);
	}

	static int[] toArray(List<Integer> list) {
		int[] res = new int[list.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = list.get(i);
		}
		return res;
	}

	public int getLogicalWidth() {
		return colStarts.length;
	}

	public int getLogicalHeight() {
		return rowStarts.length;
	}

	public ILogicalTable getLogicalColumn(int col) {
		return getLogicalRegion(col, 0, 1, getLogicalHeight());
	}

	public ILogicalTable getLogicalRow(int row) {
		return getLogicalRegion(0, row, getLogicalWidth(), 1);
	}

	public ILogicalTable getLogicalRegion(int col, int row, int width, int height) {
		// An index at or past the end maps to the grid size, so a region that reaches the last
		// logical column ends at the grid's edge.
		int x = start(colStarts, col, grid.getGridWidth());
		int y = start(rowStarts, row, grid.getGridHeight());
		// w covers every grid column up to the next logical start. For example, with starts {0, 2,
		// 3}, grid width 6, col 1 and width 2: x = 2 and w = 6 - 2 = 4.
		int w = start(colStarts, col + width, grid.getGridWidth()) - x;
		int h = start(rowStarts, row + height, grid.getGridHeight()) - y;
		return new LogicalTable(grid.getSubtable(x, y, w, h));
	}

	/**
	 * The grid position of logical index i; the grid size past the last one.
	 */
	static int start(int[] starts, int i, int size) {
		return i < starts.length ? starts[i] : size;
	}

	public ILogicalTable rows(int from) {
		// from equal to the logical height gives a table with no rows.
		return getLogicalRegion(0, from, getLogicalWidth(), getLogicalHeight() - from);
	}

	public ILogicalTable columns(int from) {
		return getLogicalRegion(from, 0, getLogicalWidth() - from, getLogicalHeight());
	}

	public IGridTable getGridTable() {
		return grid;
	}

	public String getStringValue(int col, int row) {
		// An index past the end gives null rather than an exception.
		if (col >= colStarts.length || row >= rowStarts.length) {
			return null;
		}
		// A logical cell's text sits at its top-left grid cell.
		return grid.getStringValue(colStarts[col], rowStarts[row]);
	}
}
