package com.renvarix.data;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.openl.types.IOpenClass;
import org.openl.types.IOpenField;
import org.openl.types.IOpenMethod;

/**
 * A data table's rows: objects of the row type (or values of a simple type) filled from the cells.
 * Cells holding code are compiled methods, run once when the rows are first read.
 */
public class DataTable implements ITable, ITableModel {

	private final String name;

	private final IOpenClass type;

	private final List<Object> rows = new ArrayList<Object>();

	private List<CodeCell> code = new ArrayList<CodeCell>();

	private Object array;

	static class CodeCell {
		final int row;

		final IOpenField field;

		final IOpenMethod method;

		CodeCell(int row, IOpenField field, IOpenMethod method) {
			this.row = row;
			this.field = field;
			this.method = method;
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
	public void addCode(int row, IOpenField field, IOpenMethod method) {
		code.add(new CodeCell(row, field, method));
	}

	public int getSize() {
		return rows.size();
	}

	public Object getData(int row) {
		evaluate(null);
		return rows.get(row);
	}

	public synchronized Object getDataArray(Object target) {
		evaluate(target);
		if (array == null) {
			array = type.getAggregateInfo().makeIndexedAggregate(type, rows.size());
			for (int i = 0; i < rows.size(); i++)
				if (rows.get(i) != null)
					Array.set(array, i, rows.get(i));
		}
		return array;
	}

	synchronized void evaluate(Object target) {
		if (code.isEmpty())
			return;
		List<CodeCell> cells = code;
		code = new ArrayList<CodeCell>();
		for (CodeCell c : cells) {
			Object v = c.method.invoke(target, new Object[0], null);
			if (c.field == null)
				rows.set(c.row, v);
			else
				c.field.set(rows.get(c.row), v, null);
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
