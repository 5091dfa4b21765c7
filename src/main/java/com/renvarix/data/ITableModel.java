package com.renvarix.data;

import org.openl.types.IOpenClass;

/**
 * What a data table holds: its name and the type of one row.
 */
public interface ITableModel {

	String getName();

	/**
	 * The type of one row, not of the whole table's array.
	 */
	IOpenClass getType();
}
