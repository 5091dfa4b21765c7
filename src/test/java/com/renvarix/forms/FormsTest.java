/*
 * Loads the example Forms workbook into a FormsSession and drives it from Java. view() asks the
 * application model for the current view, and fields() collects the named input adaptors in tree
 * order. The tests read and set those values, render HTML and feed posted input back. Further
 * tests cover the error model used when the model class is missing, load errors that name the bad
 * table, and restartModel switching workbooks on the next view.
 */
package com.renvarix.forms;

import static org.junit.Assert.*;

import com.renvarix.forms.gui.IComponentList;
import com.renvarix.forms.gui.IDataModelAdaptor;
import com.renvarix.forms.gui.IGUIComponent;
import com.renvarix.forms.gui.impl.HtmlRenderer;
import com.renvarix.forms.gui.impl.TableLayout;
import com.renvarix.forms.impl.ErrorApplicationModel;
import com.renvarix.forms.impl.FormsSession;
import com.renvarix.table.SheetWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Java drives the example form; the rules of layouts, attributes and fields. */
public class FormsTest {
	static final String FORMS = "resources/www/webapps/forms/WEB-INF/Forms.xlsx";

	static IView view(IFormsSession fs) {
		// Each call builds a fresh view from the current model state, so values accepted earlier
		// appear in it.
		return fs.getApplicationModel().updateView(null, fs, new Object[0]);
	}

	/** The fields (components with a name and a data model adaptor) in tree order. */
	static List<IDataModelAdaptor> fields(IGUIComponent gc, List<IDataModelAdaptor> res) {
		// A component with an adaptor counts as a leaf, so its children are not visited, and
		// unnamed ones are skipped.
		if (gc.getDataModelAdaptor() != null) {
			if (gc.getName() != null) res.add(gc.getDataModelAdaptor());
			return res;
		}
		IComponentList cl = gc.getChildren();
		// A null child list counts as no children.
		for (int i = 0; cl != null && i < cl.size(); i++)
			fields(cl.getComponent(i), res);
		return res;
	}

	@Test
	public void javaDrivesTheForm() {
		FormsSession fs = new FormsSession(FORMS, null, null);
		IGUIComponent top = view(fs).getTopComponent();
		assertTrue(fs.controlsBodyOnly());
		assertEquals("form", top.getName());
		assertEquals("post", top.getAttributes().get("method"));
		assertTrue(top.getChildren().getComponent(0) instanceof TableLayout);
		List<IDataModelAdaptor> f = fields(top, new ArrayList<IDataModelAdaptor>());
		// The four named fields render as inputs f0..f3 in this order, so index i is input "f" +
		// i.
		assertEquals(4, f.size());
		assertEquals("Ann", f.get(0).getValue());
		assertEquals("30", f.get(1).getValue());
		f.get(1).acceptInput("55");
		// Inputs can be accepted in any order, and the next render shows both new values.
		f.get(0).acceptInput("Bob");
		String html = HtmlRenderer.render(view(fs).getTopComponent());
		assertTrue(html, html.contains("<td colspan=\"2\"><input name=\"f0\" size=\"8\" value=\"Bob\"/></td>"));
		assertTrue(html, html.contains("<input name=\"f1\" value=\"55\"/>"));
		// A computed cell follows the accepted values and shows 26 after the changes.
		assertTrue(html, html.contains(">26</td>"));
		// a markup cell without field or code tags is written as it is
		assertTrue(html, html.contains("<input type=\"submit\" value=\"Save\"/>"));

		// The model class is read from this system property when the session is built. It is
		// cleared right after, even on failure, so other tests get the workbook's own model.
		System.setProperty(FormsSession.APP_MODEL, "com.renvarix.NoModel");
		try {
			fs = new FormsSession(FORMS, null, null);
		} finally {
			System.clearProperty(FormsSession.APP_MODEL);
		}
		assertTrue(fs.getApplicationModel() instanceof ErrorApplicationModel);
		// A model class that cannot be loaded does not throw. The session falls back to an error
		// model that renders a single error paragraph.
		assertEquals("<p class=\"error\">Class not found: com.renvarix.NoModel</p>", HtmlRenderer.render(view(fs).getTopComponent()));
	}

	@Test
	public void fieldConvertors() {
		FormsSession fs = new FormsSession(FORMS, null, null);
		IView v = view(fs);
		// text goes through the int convertor; a wrong number is reported, not stored
		HashMap<String, String> posted = new HashMap<String, String>();
		posted.put("f2", "15");
		posted.put("f1", "x1");
		posted.put("f3", "Part-time");
		// posted::get supplies each field's text by input name. acceptInput reports conversion
		// errors in its result instead of throwing.
		String errors = HtmlRenderer.acceptInput(v.getTopComponent(), posted::get);
		assertTrue(errors, errors.startsWith("Invalid value \"x1\""));
		List<IDataModelAdaptor> f = fields(view(fs).getTopComponent(), new ArrayList<IDataModelAdaptor>());
		// f1 keeps its old 30 because "x1" failed the int convertor, while the valid f2 and f3
		// from the same post were stored.
		assertEquals("30", f.get(1).getValue());
		assertEquals("15", f.get(2).getValue());
		assertEquals("Part-time", f.get(3).getValue());
	}

	@Test
	public void aBadFieldCellFailsTheLoad() throws Exception {
		File dir = Files.createTempDirectory("forms").toFile();
		// Two bad field cells: text after the closing bracket, and a bracket that is never closed.
		for (String cell : new String[] { "[n()] x", "[n()" }) {
			// Each string is one sheet row, with "|" between cells, so the Layout table starts at
			// A4 and the bad cell sits in the row under it.
			File book = SheetWriter.write(new File(dir, "Bad.xlsx"), "Method String n()", "\"Ann\"", "", "Layout String body() | <",
					"Name | " + cell);
			try {
				view(new FormsSession(book.getPath(), null, null));
				fail(cell);
			} catch (RuntimeException e) {
				// The error must locate the table by workbook, sheet and cell A4, and quote the
				// bad cell text.
				assertTrue(e.getMessage(), e.getMessage().contains("Bad.xlsx?sheet=Main&cell=A4") && e.getMessage().contains(cell));
			}
		}
	}

	@Test
	public void restartLoadsTheNamedWorkbook() {
		FormsSession fs = new FormsSession(FORMS, null, null);
		view(fs);
		// restartModel does not load anything at once. The missing workbook only shows at the next
		// view, whose error names it.
		fs.restartModel("target/NoSuchForms.xlsx");
		try {
			view(fs);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NoSuchForms.xlsx"));
		}
	}
}
