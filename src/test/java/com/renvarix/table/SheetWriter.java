/*
 * Builds small Apache POI workbooks for tests from pipe-separated row strings, and can save one to
 * a file. book splits every row into a cell matrix before it creates any cells, so each cell can
 * look right and down for "<" and "^" markers and size its merged region. write picks the old
 * binary format for names ending in ".xls" and the XML format otherwise.
 */
package com.renvarix.table;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Small workbooks for tests, one sheet "Main" in the text format of the sheets tool: a row per
 * string, cells split by '|', "<" merged into the cell on the left, "^" into the cell above,
 * numbers as numeric cells.
 */
public class SheetWriter {

	public static Workbook book(boolean xls, String... rows) {
		Workbook wb = xls ? new HSSFWorkbook() : new XSSFWorkbook();
		Sheet sheet = wb.createSheet("Main");
		String[][] cells = new String[rows.length][];
		for (int r = 0; r < rows.length; r++)
			cells[r] = rows[r].trim().isEmpty() ? new String[0] : rows[r].split("\\|", -1);
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < cells[r].length; c++) {
				String v = cells[r][c].trim();
				if (v.isEmpty() || v.equals("<") || v.equals("^"))
					continue;
				Cell cell = row(sheet, r).createCell(c);
				// Only plain decimals such as "42" or "-3.5" become numeric cells, while "1e3" or
				// ".5" stay text.
				if (v.matches("-?\\d+(\\.\\d+)?"))
					cell.setCellValue(Double.parseDouble(v));
				else
					cell.setCellValue(v);
				// The region grows right over "<" in the same row and down over "^" in the same
				// column, so "Merged | <" over "^ | <" merges rows 0 to 1 and columns 0 to 1.
				int c2 = c, r2 = r;
				while (is(cells, r, c2 + 1, "<"))
					c2++;
				while (is(cells, r2 + 1, c, "^"))
					r2++;
				if (c2 > c || r2 > r)
					sheet.addMergedRegion(new CellRangeAddress(r, r2, c, c2));
			}
		return wb;
	}

	static org.apache.poi.ss.usermodel.Row row(Sheet sheet, int r) {
		// An existing row is reused so that earlier cells in that row are kept.
		return sheet.getRow(r) != null ? sheet.getRow(r) : sheet.createRow(r);
	}

	static boolean is(String[][] cells, int r, int c, String mark) {
		// A position past the matrix or past a short row is not a marker, so rows may differ in
		// length.
		return r < cells.length && c < cells[r].length && cells[r][c].trim().equals(mark);
	}

	public static File write(File file, String... rows) throws Exception {
		file.getParentFile().mkdirs();
		// The try block closes both the stream and the workbook.
		try (Workbook wb = book(file.getName().endsWith(".xls"), rows); OutputStream os = new FileOutputStream(file)) {
			wb.write(os);
		}
		return file;
	}
}
