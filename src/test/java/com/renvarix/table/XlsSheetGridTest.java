/*
 * Runs the same checks on an .xls and an .xlsx workbook: formatted numbers, a date, a computed
 * formula, a merged block and cell URIs, all read through XlsSheetGrid and then through a
 * LogicalTable over part of the sheet.
 */
package com.renvarix.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Test;

/**
 * Cells read as Excel shows them, in .xls and .xlsx; merged regions as one logical cell.
 */
public class XlsSheetGridTest {

	@Test
	public void cellsAsExcelShowsThem() throws Exception {
		for (boolean xls : new boolean[] { true, false }) {
			// In the second and third rows, "Merged" takes a two-by-two block from the "<" and "^"
			// markers, and "last" sits in column D of the third row.
			Workbook wb = SheetWriter.book(xls, "42 | 3.5 | x | 0.1", "Merged | < | |", "^ | < | | last");
			Sheet sheet = wb.getSheetAt(0);
			Row row = sheet.getRow(0);
			// A new style applies the "0.00" format to 3.5 without changing the style of any other
			// cell.
			row.getCell(1).setCellStyle(wb.createCellStyle());
			row.getCell(1).getCellStyle().setDataFormat(wb.createDataFormat().getFormat("0.00"));
			Cell date = row.getCell(2);
			Calendar cal = Calendar.getInstance();
			// Clearing the calendar zeroes the time fields, and month 0 is January, so the cell
			// holds midnight on 15 January 2024.
			cal.clear();
			cal.set(2024, 0, 15);
			date.setCellValue(cal.getTime());
			date.setCellStyle(wb.createCellStyle());
			date.getCellStyle().setDataFormat(wb.createDataFormat().getFormat("m/d/yy"));
			Cell formula = row.createCell(4);
			formula.setCellFormula("A1*2");
			// Evaluating the formula stores its cached result, 42 * 2 = 84, which the grid is
			// expected to show.
			wb.getCreationHelper().createFormulaEvaluator().evaluateFormulaCell(formula);
			XlsSheetGrid grid = new XlsSheetGrid("file:/b.xlsx", sheet);

			// Grid positions are column first and then row, so (1, 0) is the "3.50" cell.
			assertEquals("42", grid.getStringValue(0, 0));
			assertEquals("3.50", grid.getStringValue(1, 0));
			assertEquals("1/15/24", grid.getStringValue(2, 0));
			assertEquals("0.1", grid.getStringValue(3, 0));
			assertEquals("84", grid.getStringValue(4, 0));
			assertEquals("Merged", grid.getStringValue(0, 1));
			// The covered cell of a merge reads as null, and its width and height are reported on
			// the top-left cell.
			assertNull(grid.getStringValue(1, 1));
			assertEquals(2, grid.getCellWidth(0, 1));
			assertEquals(2, grid.getCellHeight(0, 1));
			// Column 3 and row 2 map to "D3", with a letter column and a 1-based row.
			assertEquals("file:/b.xlsx?sheet=Main&cell=D3", grid.getUri(3, 2));

			// Over columns A to D of rows 2 and 3, the merged pair counts as one logical column
			// and both rows as one logical row, so the expected size is 3 by 1.
			LogicalTable lt = new LogicalTable(grid.getSubtable(0, 1, 4, 2));
			assertEquals(3, lt.getLogicalWidth());
			assertEquals(1, lt.getLogicalHeight());
			assertEquals("last", lt.rows(0).columns(1).getLogicalColumn(1).getGridTable().getStringValue(0, 1));
		}
	}
}
