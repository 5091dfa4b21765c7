package com.renvarix.table.external;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A workbook of generated tables: an Environment table, a Decision table per added decision and
 * Data tables, written one under the other on one sheet, separated by an empty row.
 */
public class DecisionBook
{
	/**
	 * Rows of the Environment table, written first when there are any.
	 */
	List<String[]> environment = new ArrayList<String[]>();
	List<List<String[]>> tables = new ArrayList<List<String[]>>();

	/**
	 * Adds a table "Decision name" (the DecisionTemplate's columns Decisions and Execute Rules) that
	 * runs each of the sub-decisions (tables or decisions) in the given order.
	 */
	public void addDecision(String name, String[] subDecisionNames)
	{
		List<String[]> rows = new ArrayList<String[]>();
		// The null second cell makes the header two cells wide, so write merges it over both
		// columns.
		rows.add(new String[] {"Decision " + name, null});
		rows.add(new String[] {"Decisions", "Execute Rules"});
		for (String sub : subDecisionNames)
		{
			// Each row names the sub-decision under both Decisions and Execute Rules.
			rows.add(new String[] {sub, sub});
		}
		tables.add(rows);
	}

	/**
	 * Adds a table "Data String tableName" with the column title and one value per row; the
	 * module reads it through the method get&lt;tableName&gt;().
	 */
	public void addDataArrayString(String title, String tableName, String[] values)
	{
		List<String[]> rows = new ArrayList<String[]>();
		// The header is one cell wide, so write does not merge it.
		rows.add(new String[] {"Data String " + tableName});
		rows.add(new String[] {title});
		for (String value : values)
		{
			rows.add(new String[] {value});
		}
		tables.add(rows);
	}

	/**
	 * Adds the row key | value to the book's Environment table, e.g. ("include", "Main.xls").
	 */
	public void addEnvironmentTable(String key, String value)
	{
		environment.add(new String[] {key, value});
	}

	/**
	 * Writes the book as .xls when the file name ends with .xls, otherwise as .xlsx.
	 */
	public void saveToFile(String file)
	{
		// A name ending in .xls in any case gets the HSSF format; every other name gets XSSF.
		Workbook book = file.toLowerCase().endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
		Sheet sheet = book.createSheet("Decisions");
		// Column width is in units of 1/256 of a character, so this is 40 characters.
		sheet.setColumnWidth(0, 40 * 256);
		sheet.setColumnWidth(1, 40 * 256);
		int r = 0;
		if (!environment.isEmpty())
		{
			List<String[]> rows = new ArrayList<String[]>();
			// The null keeps the header two cells wide so that it gets merged.
			rows.add(new String[] {"Environment", null});
			rows.addAll(environment);
			r = write(sheet, rows, r);
		}
		for (List<String[]> rows : tables)
		{
			r = write(sheet, rows, r);
		}
		try (OutputStream os = new FileOutputStream(file))
		{
			book.write(os);
			book.close();
		}
		catch (IOException e)
		{
			// IO failures become unchecked exceptions that carry the file name.
			throw new RuntimeException("Cannot save the decision book " + file, e);
		}
	}

	/**
	 * Writes a table from row r with its header merged over the table's width; returns the row
	 * after the empty row that follows it.
	 */
	static int write(Sheet sheet, List<String[]> rows, int r)
	{
		// The width of the first row alone sets the merge; later rows may be wider or narrower.
		int width = rows.get(0).length;
		for (String[] cells : rows)
		{
			Row row = sheet.createRow(r++);
			for (int c = 0; c < cells.length; c++)
			{
				// Null cells are not created, so they read as empty.
				if (cells[c] != null)
				{
					row.createCell(c).setCellValue(cells[c]);
				}
			}
		}
		if (width > 1)
		{
			// r is already past the table, so subtracting the table's size gives the header row.
			int top = r - rows.size();
			sheet.addMergedRegion(new CellRangeAddress(top, top, 0, width - 1));
		}
		// One row is skipped as the separator. For example, a 4-row table written from row 0
		// returns 5.
		return r + 1;
	}
}
