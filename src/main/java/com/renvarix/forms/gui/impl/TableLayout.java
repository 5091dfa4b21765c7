package com.renvarix.forms.gui.impl;

import com.renvarix.forms.gui.IComponentList;

/**
 * The result of a Layout table: a "table" component whose children are "tr" rows of "td" cells.
 * A layout of a single cell has no name and holds just that cell's component.
 */
public class TableLayout extends GUIComponent {

	/**
	 * Starts as a table with an empty row list; buildTable clears the name for a single-cell
	 * layout.
	 */
	public TableLayout() {
		name = "table";
		children = new ComponentList();
	}

	/**
	 * Appends a row to this table.
	 * @return the new row, whose cells are added to its children
	 */
	public GUIComponent addRow() {
		// The row is in the table before it is returned, so cells added to it later are shown.
		GUIComponent tr = new GUIComponent();
		tr.setName("tr");
		tr.setChildren(new ComponentList());
		((ComponentList) children).addComponent(tr);
		return tr;
	}

	/**
	 * Makes a table holding the rows of t1 and then those of t2 (a single-cell layout counts as a
	 * row of one cell, a null one as none); the attributes are those of t1.
	 */
	public static TableLayout merge(TableLayout t1, TableLayout t2) {
		TableLayout res = new TableLayout();
		// The attributes of t2 are dropped.
		res.setAttributes(t1 == null ? null : t1.getAttributes());
		for (TableLayout t : new TableLayout[] { t1, t2 }) {
			if (t == null) {
				continue;
			}
			IComponentList rows = t.getChildren();
			// A single-cell layout has no rows; its children, holding its one component, become a
			// td in a new row.
			if (t.getName() == null) {
				GUIComponent td = new GUIComponent();
				td.setName("td");
				td.setChildren(rows);
				((ComponentList) res.addRow().getChildren()).addComponent(td);
				continue;
			}
			// Rows are shared, not copied: the same row objects now belong to both tables.
			for (int i = 0; i < rows.size(); i++) {
				((ComponentList) res.children).addComponent(rows.getComponent(i));
			}
		}
		return res;
	}
}
