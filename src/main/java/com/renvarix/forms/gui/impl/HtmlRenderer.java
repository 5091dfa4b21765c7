package com.renvarix.forms.gui.impl;

import com.renvarix.forms.IFormsRequest;
import com.renvarix.forms.gui.IAttributeList;
import com.renvarix.forms.gui.IComponentList;
import com.renvarix.forms.gui.IDataModelAdaptor;
import com.renvarix.forms.gui.IDomainAdaptor;
import com.renvarix.forms.gui.IGUIComponent;

/**
 * Writes a component tree as HTML and feeds submitted values back to its fields.
 * A component with a name is that element; one with a data model adaptor and a name is an input
 * field (a select box when it has a domain), without a name it shows its value as text.
 * Fields are named "f0", "f1", ... in tree order, so the same tree maps the submitted values back.
 * Attributes whose names start with '_' are not written.
 */
public class HtmlRenderer {
	static final String FIELD_PREFIX = "f";
	static final String VOID_ELEMENTS = " input br hr img meta link ";

	public static String render(IGUIComponent gc) {
		StringBuilder sb = new StringBuilder();
		// The one-element array is a counter shared by the whole recursion, so numbering runs
		// across siblings and depths.
		render(gc, sb, new int[1]);
		return sb.toString();
	}

	static void render(IGUIComponent gc, StringBuilder sb, int[] fields) {
		if (gc == null) {
			return;
		}
		String name = gc.getName();
		IDataModelAdaptor adaptor = gc.getDataModelAdaptor();
		// A nameless adaptor writes its escaped value and takes no field number; acceptInput skips
		// it the same way.
		if (adaptor != null && name == null) {
			sb.append(escape(adaptor.getValue()));
			return;
		}
		if (adaptor != null) {
			// Post-increment, so the first field is "f0"; acceptInput must count in this same
			// order or values reach the wrong fields.
			String field = FIELD_PREFIX + fields[0]++;
			String value = adaptor.getValue();
			IDomainAdaptor domain = adaptor.getDomainAdaptor();
			if (domain != null) {
				sb.append("<select name=\"").append(field).append('"');
				// true leaves out the component's own name and value attributes, since the field
				// writes its own.
				attributes(gc.getAttributes(), sb, true);
				sb.append('>');
				for (int i = 0; i < domain.size(); i++) {
					sb.append("<option value=\"").append(escape(domain.getValue(i))).append('"')
							.append(domain.getValue(i).equals(value) ? " selected>" : ">")
							.append(escape(domain.getDisplay(i))).append("</option>");
				}
				sb.append("</select>");
			} else {
				// Without a domain, the element is named by the component (e.g. input) and closed
				// empty; its text and children are not written.
				sb.append('<').append(name).append(" name=\"").append(field).append('"');
				attributes(gc.getAttributes(), sb, true);
				sb.append(" value=\"").append(escape(value)).append("\"/>");
			}
			return;
		}
		if (name != null) {
			sb.append('<').append(name);
			attributes(gc.getAttributes(), sb, false);
			// Spaces around the name match whole words only: "in" does not match "input". Void
			// elements get no text, children or closing tag.
			if (VOID_ELEMENTS.contains(" " + name + " ")) {
				sb.append("/>");
				return;
			}
			sb.append('>');
		}
		// Null text writes nothing, through escape.
		sb.append(escape(gc.getStringValue()));
		IComponentList children = gc.getChildren();
		for (int i = 0; children != null && i < children.size(); i++) {
			render(children.getComponent(i), sb, fields);
		}
		if (name != null) {
			sb.append("</").append(name).append('>');
		}
	}

	/** Writes the attributes; those of a field leave out its own name and value. */
	static void attributes(IAttributeList attrs, StringBuilder sb, boolean field) {
		for (int i = 0; attrs != null && i < attrs.size(); i++) {
			String n = attrs.getAttribute(i).getName();
			// && binds before ||: '_' attributes are always dropped, name and value only for
			// fields.
			if (n.startsWith("_") || field && (n.equals("name") || n.equals("value"))) {
				continue;
			}
			sb.append(' ').append(n).append("=\"").append(escape(attrs.getAttribute(i).getValue())).append('"');
		}
	}

	public static String escape(String s) {
		// A missing value renders as an empty string.
		if (s == null) {
			return "";
		}
		return org.openl.util.Report.escape(s);
	}

	/**
	 * Gives each submitted field value to the field's adaptor, in the tree the values were shown from.
	 * @return the messages of the values that were not accepted, one a line ("" when all were)
	 */
	public static String acceptInput(IGUIComponent gc, IFormsRequest request) {
		StringBuilder errors = new StringBuilder();
		acceptInput(gc, request, new int[1], errors);
		return errors.toString();
	}

	/**
	 * Walks the tree in render's order and counts only named adaptors, so "fN" is the field shown
	 * under that name. A missing parameter leaves the value as it was but still uses up its
	 * number.
	 */
	static void acceptInput(IGUIComponent gc, IFormsRequest request, int[] fields, StringBuilder errors) {
		if (gc == null) {
			return;
		}
		IDataModelAdaptor adaptor = gc.getDataModelAdaptor();
		if (adaptor != null) {
			if (gc.getName() == null) {
				return;
			}
			String value = request.getParameter(FIELD_PREFIX + fields[0]++);
			try {
				if (value != null) {
					adaptor.acceptInput(value);
				}
			} catch (RuntimeException e) {
				// A rejected value is reported and the walk goes on, so the other fields are still
				// accepted.
				errors.append("Invalid value \"").append(value).append("\": ").append(e.getMessage()).append('\n');
			}
			return;
		}
		IComponentList children = gc.getChildren();
		for (int i = 0; children != null && i < children.size(); i++) {
			acceptInput(children.getComponent(i), request, fields, errors);
		}
	}
}
