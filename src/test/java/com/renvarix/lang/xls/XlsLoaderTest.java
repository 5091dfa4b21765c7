/*
 * Checks how XlsLoader splits a sheet into table nodes and follows includes. describe turns each
 * node into "type cell widthxheight", taking the cell from the text after "cell=" in the table
 * URI. tableBorders builds a sheet with SheetWriter and compares the node list. The include test
 * writes three workbooks to a temporary folder and checks the order of the loaded nodes, then
 * checks resolve for file, http, db and absolute targets.
 */
package com.renvarix.lang.xls;

import static org.junit.Assert.assertEquals;

import com.renvarix.datasource.DataSourceFactory;
import com.renvarix.lang.xls.syntax.XlsTableSyntaxNode;
import com.renvarix.table.SheetWriter;
import com.renvarix.table.XlsSheetGrid;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Where tables start and end, which node type a header gives, and includes relative to the
 * including workbook.
 */
public class XlsLoaderTest {

	static List<String> describe(List<XlsTableSyntaxNode> nodes) {
		List<String> res = new ArrayList<String>();
		for (XlsTableSyntaxNode n : nodes) {
			String uri = n.getTable().getUri();
			// Takes the text after "cell=" in each table URI as the table's start cell.
			res.add(n.getType() + " " + uri.substring(uri.indexOf("cell=") + 5) + " " + n.getTable().getGridWidth()
					+ "x" + n.getTable().getGridHeight());
		}
		return res;
	}

	@Test
	public void tableBorders() throws Exception {
		// Each string is one sheet row, with "|" between cells and "<" continuing a header across
		// cells.
		XlsSheetGrid grid = new XlsSheetGrid("file:/t.xls", SheetWriter.book(true,
				"Datatype Point | < | | Data String names | | Method int one()",
				"int | x | | Names | | 1",
				"int | y | | Ann",
				"| | | Bob",
				"Free text, not a table",
				"Data Point points | < | < | | Decision tables are ignored",
				"x | y | | | Rules void r(int a)",
				"X | Y | | | c1 | a > 0",
				"1 | 2",
				"| 3 | 4",
				"DT1 grid | | Rules p template DecisionTableTemplate | | DecisionTableWeird t").getSheetAt(0));
		// A table ends at the first row whose first cell is blank: points stops at row 9 because
		// A10 is empty. The free text in row 5 and in E6 gives no node. The Rules header gives
		// xls.dt, and each of the three headers in row 11 gives xls.dt.proxy.
		assertEquals(List.of("xls.datatype A1 2x3", "xls.data D1 1x4", "xls.method F1 1x2", "xls.data A6 3x4",
				"xls.dt E7 2x2", "xls.dt.proxy A11 1x1", "xls.dt.proxy C11 1x1", "xls.dt.proxy E11 1x1"),
				describe(XlsLoader.findTables(grid)));
	}

	@Test
	public void includesResolveAgainstTheIncludingWorkbook() throws Exception {
		File dir = Files.createTempDirectory("inc").toFile();
		// Main includes sub/A.xlsx, and A includes B.xlsx relative to its own folder sub, not to
		// Main's.
		SheetWriter.write(new File(dir, "Main.xlsx"), "Environment | <", "include | sub/A.xlsx", "", "Method int m()", "1");
		SheetWriter.write(new File(dir, "sub/A.xlsx"), "Environment | <", "include | B.xlsx", "", "Method int a()", "2");
		SheetWriter.write(new File(dir, "sub/B.xlsx"), "Method int b()", "3");
		List<String> tables = describe(new XlsLoader(new DataSourceFactory()).load(new File(dir, "Main.xlsx").getPath()));
		// Included workbooks come first, innermost first: B's method, then A's tables, then
		// Main's.
		assertEquals(List.of("xls.method A1 1x2", "xls.environment A1 2x2", "xls.method A4 1x2",
				"xls.environment A1 2x2", "xls.method A4 1x2"), tables);

		assertEquals("file:/r/lib/T.xlsx", XlsLoader.resolve(new URI("file:/r/Main.xlsx"), "lib/T.xlsx"));
		// "../" climbs above r, and the space in the name is percent-encoded.
		assertEquals("file:/T%20x.xlsx", XlsLoader.resolve(new URI("file:/r/Main.xlsx"), "../T x.xlsx"));
		assertEquals("http://u:p@h:8/r/T.xlsx", XlsLoader.resolve(new URI("http://u:p@h:8/r/M.xlsx"), "T.xlsx"));
		// The db: scheme resolves like a path, keeping the scheme and joining the folders.
		assertEquals("db:rules/lib/T.xlsx", XlsLoader.resolve(new URI("db:rules/Main.xlsx"), "lib/T.xlsx"));
		assertEquals("db:T%20x.xlsx", XlsLoader.resolve(new URI("db:rules/Main.xlsx"), "../T x.xlsx"));
		// An absolute target is returned as it is, whatever the base.
		assertEquals("http://x/T.xlsx", XlsLoader.resolve(new URI("db:rules/Main.xlsx"), "http://x/T.xlsx"));
	}
}
