package com.renvarix.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;

/**
 * The cells of a worksheet (.xls or .xlsx), read once when it is made: numbers and dates as Excel
 * shows them, formulas by their cached value, a merged region as one cell at its top-left. Only
 * cells with text and merged regions are kept, so formatted empty cells cost nothing.
 */
public class XlsSheetGrid implements IGridTable {

	/**
	 * The workbook's uri and the sheet: the base of the cell uris.
	 */
	private final String uri;

	/**
	 * Cell texts by key(col, row), in row order.
	 */
	private final TreeMap<Long, String> values = new TreeMap<Long, String>();

	/**
	 * For the top-left cell of a merged region its width and height; {-1, -1} for its other cells.
	 */
	private final Map<Long, int[]> spans = new HashMap<Long, int[]>();

	private int width, height;

	/**
	 * @param uri the workbook's uri, the base of the cell uris
	 */
	public XlsSheetGrid(String uri, Sheet sheet) {
		// Cell uris append "&cell=..." to this, so the sheet part comes before the cell part.
		this.uri = uri + "?sheet=" + sheet.getSheetName();
		// A fixed locale makes numbers and dates read the same on every machine.
		DataFormatter fmt = new DataFormatter(Locale.US);
		// Iterating a POI sheet or row visits only cells that physically exist, so gaps cost
		// nothing.
		for (Row row : sheet) {
			for (Cell cell : row) {
				String text = text(cell, fmt);
				if (text != null) {
					put(cell.getColumnIndex(), row.getRowNum(), text);
				}
			}
		}
		// Merged regions are applied after all values are read, so that texts left in the hidden
		// cells of a region are dropped.
		for (CellRangeAddress m : sheet.getMergedRegions()) {
			for (int r = m.getFirstRow(); r <= m.getLastRow(); r++) {
				for (int c = m.getFirstColumn(); c <= m.getLastColumn(); c++) {
					// Every cell of the region is marked, so isEmpty reports it as occupied. The
					// top-left entry is overwritten below.
					spans.put(key(c, r), new int[] { -1, -1 });
					if (r != m.getFirstRow() || c != m.getFirstColumn()) {
						values.remove(key(c, r));
					}
				}
			}
			// For example, region B2:D3 (cols 1..3, rows 1..2) stores {3, 2} at key(1, 1).
			spans.put(key(m.getFirstColumn(), m.getFirstRow()), new int[] { m.getLastColumn() - m.getFirstColumn() + 1,
					m.getLastRow() - m.getFirstRow() + 1 });
			// A merged region extends the grid even when its cells hold no text.
			width = Math.max(width, m.getLastColumn() + 1);
			height = Math.max(height, m.getLastRow() + 1);
		}
	}

	void put(int col, int row, String text) {
		values.put(key(col, row), text);
		width = Math.max(width, col + 1);
		height = Math.max(height, row + 1);
	}

	static long key(int col, int row) {
		// The row goes in the high bits, so the TreeMap orders keys by row, then by column.
		// Columns must stay below 2^20. For example, key(2, 3) = 3 * 1048576 + 2 = 3145730.
		return ((long) row << 20) | col;
	}

	/**
	 * The trimmed text Excel shows for the cell, null when empty. A formula shows its cached
	 * result; an error result counts as empty.
	 */
	static String text(Cell cell, DataFormatter fmt) {
		String s = null;
		// Non-formula cells go through DataFormatter, which applies the cell's own number format.
		if (cell.getCellType() != CellType.FORMULA) {
			s = fmt.formatCellValue(cell);
		} else if (cell.getCachedFormulaResultType() == CellType.NUMERIC) {
			// The cached number is formatted with the cell's own format, without evaluating the
			// formula again.
			s = fmt.formatRawCellContents(cell.getNumericCellValue(), cell.getCellStyle().getDataFormat(),
					cell.getCellStyle().getDataFormatString());
		} else if (cell.getCachedFormulaResultType() == CellType.STRING) {
			s = cell.getRichStringCellValue().getString();
		} else if (cell.getCachedFormulaResultType() == CellType.BOOLEAN) {
			// An error or blank cached result leaves s null, so the cell counts as empty.
			s = cell.getBooleanCellValue() ? "TRUE" : "FALSE";
		}
		if (s == null || s.trim().length() == 0) {
			return null;
		}
		return s.trim();
	}

	/**
	 * The {col, row} of every cell with text, row by row.
	 */
	public List<int[]> getCells() {
		List<int[]> res = new ArrayList<int[]>();
		for (long k : values.keySet()) {
			// This is the inverse of key: the low 20 bits are the column and the rest is the row.
			res.add(new int[] { (int) (k & 0xFFFFF), (int) (k >> 20) });
		}
		return res;
	}

	public int getGridWidth() {
		return width;
	}

	public int getGridHeight() {
		return height;
	}

	public String getStringValue(int col, int row) {
		return col < 0 || row < 0 ? null : values.get(key(col, row));
	}

	/**
	 * True when the cell has no text and is not part of a merged region.
	 */
	public boolean isEmpty(int col, int row) {
		// Negative positions lie outside the sheet and count as empty.
		return getStringValue(col, row) == null && (col < 0 || row < 0 || !spans.containsKey(key(col, row)));
	}

	public int getCellWidth(int col, int row) {
		int[] s = col < 0 || row < 0 ? null : spans.get(key(col, row));
		// Cells inside a region other than its top-left report 1, like plain cells.
		return s == null || s[0] < 0 ? 1 : s[0];
	}

	public int getCellHeight(int col, int row) {
		int[] s = col < 0 || row < 0 ? null : spans.get(key(col, row));
		return s == null || s[1] < 0 ? 1 : s[1];
	}

	public IGridTable getSubtable(int col, int row, int w, int h) {
		return new GridTable(this, col, row, w, h);
	}

	public String getUri() {
		return uri;
	}

	public String getUri(int col, int row) {
		return getUri() + "&cell=" + CellReference.convertNumToColString(col) + (row + 1);
	}
}
