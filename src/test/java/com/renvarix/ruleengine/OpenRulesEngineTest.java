/*
 * Runs the example workbook through OpenRulesEngine by method name and arguments. It checks which
 * overload is chosen, how an unknown or mismatched call is reported, that a load error names the
 * workbook cell, and that Data cells can compute values with code. SheetWriter builds the small
 * throwaway workbooks in temp folders.
 */
package com.renvarix.ruleengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvarix.table.SheetWriter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.openl.types.impl.DynamicObject;

/**
 * Java runs the example workbook (examples/engine: an include, an import, a Datatype, a
 * Data table of it, a Variable, Method tables).
 */
public class OpenRulesEngineTest {

	static final String MAIN = "examples/engine/Main.xlsx";

	@Test
	public void runsTheExampleWorkbook() {
		OpenRulesEngine engine = new OpenRulesEngine(MAIN);
		// The result comes back boxed, here as a Double.
		assertEquals(175000.5, engine.run("totalIncome", "NY"));
		assertEquals("Lee, adult, tax 30000.13", engine.run("describe", "Lee"));

		Object[] customers = (Object[]) engine.run("getcustomers");
		assertEquals(3, customers.length);
		assertEquals("Smith", ((DynamicObject) customers[1]).getFieldValue("name"));
		assertEquals(17, ((DynamicObject) customers[1]).getFieldValue("age"));

		try {
			engine.run("noSuchRule", "x");
			fail();
		} catch (RuntimeException e) {
			// A failed lookup throws, and the engine remembers the name it could not find.
			assertEquals("noSuchRule", engine.getNotFoundMethod());
		}
		try {
			engine.run("totalIncome", 1.5); // the only totalIncome takes a String
			fail();
		} catch (RuntimeException e) {
			assertEquals("totalIncome", engine.getNotFoundMethod());
		}
	}

	@Test
	public void choosesAMethodByArgumentCountThenTypes() {
		// The path is also accepted with a "file:" prefix.
		OpenRulesEngine engine = new OpenRulesEngine("file:" + MAIN);
		// "count" is resolved by the number of arguments: 3 with none, 2 with "NY".
		assertEquals(3, engine.run("count"));
		assertEquals(2, engine.run("count", "NY"));
		Object smith = ((Object[]) engine.run("getcustomers"))[1];
		assertEquals("Smith, minor, tax 0.00", engine.run("describe", smith));
		// After setMethod, run with only an argument array calls totalIncome; TX gives 0.0.
		engine.setMethod("totalIncome");
		assertEquals(0.0, engine.run(new Object[] { "TX" }));
	}

	@Test
	public void aCodeErrorFailsTheLoadNamingTheCell() throws Exception {
		// The fifth row holds the broken expression, so the message must name Bad.xlsx, sheet Main
		// and cell A5, together with the unknown name.
		File book = SheetWriter.write(new File(Files.createTempDirectory("bad").toFile(), "Bad.xlsx"),
				"Method int ok()", "1", "", "Method int broken(int a)", "a + unknownName");
		try {
			new OpenRulesEngine(book.getPath());
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Bad.xlsx?sheet=Main&cell=A5"));
			assertTrue(e.getMessage(), e.getMessage().contains("unknownName"));
		}
	}

	@Test
	public void dataCodeCellsUseOtherTablesAndMethods() throws Exception {
		// The ":=" cell computes items[0].qty + five(), that is 1 + 5 = 6, using both the Data
		// table and a Method table.
		File book = SheetWriter.write(new File(Files.createTempDirectory("code").toFile(), "Code.xlsx"),
				"Datatype Item | <", "String | name", "int | qty", "", "Data Item items | <", "name | qty",
				"Name | Qty", "a | 1", "b | := items[0].qty + five()", "", "Method int five()", "5");
		Object[] items = (Object[]) new OpenRulesEngine(book.getPath()).run("getitems");
		assertEquals(6, ((DynamicObject) items[1]).getFieldValue("qty"));
	}
}
