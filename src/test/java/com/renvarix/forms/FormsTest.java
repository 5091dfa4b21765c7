package com.renvarix.forms;

import static org.junit.Assert.*;

import com.renvarix.forms.gui.IAttributeList;
import com.renvarix.forms.gui.IComponentList;
import com.renvarix.forms.gui.IDataModelAdaptor;
import com.renvarix.forms.gui.IGUIComponent;
import com.renvarix.forms.gui.impl.AttributeList;
import com.renvarix.forms.gui.impl.HtmlRenderer;
import com.renvarix.forms.gui.impl.TableLayout;
import com.renvarix.forms.impl.ErrorApplicationModel;
import com.renvarix.forms.impl.FormsSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Forms job 3 (Java drives the example form) and the rules of layouts, attributes and fields. */
public class FormsTest {
	static final String FORMS = "resources/www/webapps/forms/WEB-INF/Forms.xlsx";

	static IView view(IFormsSession fs) {
		return fs.getApplicationModel().updateView(null, fs, new Object[0]);
	}

	/** The fields (components with a name and a data model adaptor) in tree order. */
	static List<IDataModelAdaptor> fields(IGUIComponent gc, List<IDataModelAdaptor> res) {
		if (gc.getDataModelAdaptor() != null) {
			if (gc.getName() != null) res.add(gc.getDataModelAdaptor());
			return res;
		}
		IComponentList cl = gc.getChildren();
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
		assertEquals(4, f.size());
		assertEquals("Ann", f.get(0).getValue());
		assertEquals("30", f.get(1).getValue());
		f.get(1).acceptInput("55");
		f.get(0).acceptInput("Bob");
		String html = HtmlRenderer.render(view(fs).getTopComponent());
		assertTrue(html, html.contains("<td colspan=\"2\"><input name=\"f0\" size=\"8\" value=\"Bob\"/></td>"));
		assertTrue(html, html.contains("<input name=\"f1\" value=\"55\"/>"));
		assertTrue(html, html.contains(">26</td>"));

		System.setProperty(FormsSession.APP_MODEL, "com.renvarix.NoModel");
		try {
			fs = new FormsSession(FORMS, null, null);
		} finally {
			System.clearProperty(FormsSession.APP_MODEL);
		}
		assertTrue(fs.getApplicationModel() instanceof ErrorApplicationModel);
		assertEquals("<p class=\"error\">Class not found: com.renvarix.NoModel</p>", HtmlRenderer.render(view(fs).getTopComponent()));
	}

	@Test
	public void layoutCellKindsAndProperties() {
		FormsSession fs = new FormsSession(FORMS, null, null);
		String html = HtmlRenderer.render(view(fs).getTopComponent());
		// the properties row gives the table's attributes
		assertTrue(html, html.startsWith("<form method=\"post\" action=\".\"><table border=\"1\" class=\"vacation\"><tr>"));
		// a text cell, a field cell over two merged cells, a field with a domain, a code cell
		assertTrue(html, html.contains("<tr><td>Age</td><td><input name=\"f1\" value=\"30\"/></td><td>years</td></tr>"));
		assertTrue(html, html.contains("<select name=\"f3\"><option value=\"Full-time\" selected>Full-time</option>"
				+ "<option value=\"Part-time\">Part-time</option></select>"));
		assertTrue(html, html.contains("<td>Vacation days</td><td>21</td>"));
		// markup cells with F (a field with the tag's attributes) and C (code) tags, and plain markup
		assertTrue(html, html.contains("<td>Name</td><td colspan=\"2\"><input name=\"f0\" size=\"8\" value=\"Ann\"/></td>"));
		assertTrue(html, html.contains("<p>Dear Ann, you get 21 days a year.</p>"));
		assertTrue(html, html.contains("<input type=\"submit\" value=\"Save\"/>"));
	}

	@Test
	public void attributeLists() {
		AttributeList a = new AttributeList(), b = new AttributeList();
		a.put("x", "1");
		a.put("y", "2");
		a.put("x", "3");
		b.put("y", "4");
		b.put("z", "5");
		IAttributeList m = AttributeList.merge(a, b);
		assertEquals("x=3 y=2 z=5", text(m));
		assertEquals("y=4 z=5", text(AttributeList.merge(null, b)));
		assertNull(AttributeList.merge(null, null));
	}

	static String text(IAttributeList l) {
		String s = "";
		for (int i = 0; i < l.size(); i++)
			s += (i > 0 ? " " : "") + l.getAttribute(i).getName() + "=" + l.getAttribute(i).getValue();
		return s;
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
		String errors = HtmlRenderer.acceptInput(v.getTopComponent(), posted::get);
		assertTrue(errors, errors.startsWith("Invalid value \"x1\""));
		List<IDataModelAdaptor> f = fields(view(fs).getTopComponent(), new ArrayList<IDataModelAdaptor>());
		assertEquals("30", f.get(1).getValue());
		assertEquals("15", f.get(2).getValue());
		assertEquals("Part-time", f.get(3).getValue());
	}

	@Test
	public void restartLoadsTheNamedWorkbook() {
		FormsSession fs = new FormsSession(FORMS, null, null);
		view(fs);
		fs.restartModel("target/NoSuchForms.xlsx");
		try {
			view(fs);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NoSuchForms.xlsx"));
		}
	}
}
