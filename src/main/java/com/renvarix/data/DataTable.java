package com.renvarix.data;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.openl.IOpenSourceCodeModule;
import org.openl.OpenL;
import org.openl.OpenlTool;
import org.openl.binding.IBindingContext;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenField;
import org.openl.types.IOpenMethod;
import org.openl.types.IOpenMethodHeader;

/**
 * A data table's rows: objects of the row type (or values of a simple type) filled from the cells.
 * Cells holding code are compiled by compile (or before the first read), and run once when the
 * rows are first read.
 */
public class DataTable implements ITable, ITableModel {

	private final String name;

	private final IOpenClass type;

	private final List<Object> rows = new ArrayList<Object>();

	/**
	 * Not final, because evaluate swaps in an empty list so that each cell runs only once.
	 */
	private List<CodeCell> code = new ArrayList<CodeCell>();

	/**
	 * Built on the first getDataArray call and then kept, so rows added after that call are not in
	 * it.
	 */
	private Object array;

	static class CodeCell {
		final int row;

		final IOpenField field;

		final IOpenSourceCodeModule src;

		final IOpenMethodHeader header;

		final OpenL openl;

		final IBindingContext cxt;

		IOpenMethod method;

		CodeCell(int row, IOpenField field, IOpenSourceCodeModule src, IOpenMethodHeader header,
				OpenL openl, IBindingContext cxt) {
			this.row = row;
			this.field = field;
			this.src = src;
			this.header = header;
			this.openl = openl;
			this.cxt = cxt;
		}
	}

	public DataTable(String name, IOpenClass type) {
		this.name = name;
		this.type = type;
	}

	public void addRow(Object value) {
		rows.add(value);
	}

	/**
	 * A code cell of the row: its value goes to the field of the row's object, or is the row's
	 * value when field is null.
	 */
	public void addCode(int row, IOpenField field, IOpenSourceCodeModule src, IOpenMethodHeader header,
			OpenL openl, IBindingContext cxt) {
		code.add(new CodeCell(row, field, src, header, openl, cxt));
	}

	/**
	 * Compiles the code cells; the module's fields and methods are known by then when it is called
	 * from finalizeBind.
	 */
	public synchronized void compile() {
		for (CodeCell c : code) {
			// A cell that is already compiled is skipped, so compile may be called more than once.
			if (c.method == null) {
				c.method = OpenlTool.makeMethod(c.src, c.openl, c.header, c.cxt);
			}
		}
	}

	public int getSize() {
		return rows.size();
	}

	public Object getData(int row) {
		// Pending code cells run here with a null target. A later getDataArray then finds none
		// left to run with its module instance.
		evaluate(null);
		return rows.get(row);
	}

	/**
	 * All rows as an array of the row type (String[], int[], DynamicObject[] ...); code cells run
	 * with target (the module instance) the first time the rows are read.
	 */
	public synchronized Object getDataArray(Object target) {
		evaluate(target);
		if (array == null) {
			array = type.getAggregateInfo().makeIndexedAggregate(type, rows.size());
			for (int i = 0; i < rows.size(); i++) {
				// A null row leaves the array's default at that index: null, or 0 for a primitive
				// row type.
				if (rows.get(i) != null) {
					Array.set(array, i, rows.get(i));
				}
			}
		}
		return array;
	}

	synchronized void evaluate(Object target) {
		if (code.isEmpty()) {
			return;
		}
		compile();
		List<CodeCell> cells = code;
		// Replaced before the cells run, so a re-entrant read during a cell finds no pending
		// cells.
		code = new ArrayList<CodeCell>();
		for (CodeCell c : cells) {
			Object v = c.method.invoke(target, new Object[0], null);
			if (c.field == null) {
				// A simple-typed row gets the value itself. Otherwise the value is set on the
				// field of the row's object, which must already be there.
				rows.set(c.row, v);
			} else {
				c.field.set(rows.get(c.row), v, null);
			}
		}
	}

	public ITableModel getDataModel() {
		return this;
	}

	public String getName() {
		return name;
	}

	public IOpenClass getType() {
		return type;
	}
}
