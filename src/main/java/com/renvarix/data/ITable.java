package com.renvarix.data;

/**
 * The rows of a data (or variable) table, one object per row.
 */
public interface ITable {

	int getSize();

	Object getData(int row);

	/**
	 * All rows as an array of the row type (String[], int[], DynamicObject[] ...); code cells are
	 * run with target (the module instance) the first time the rows are read.
	 */
	Object getDataArray(Object target);

	ITableModel getDataModel();
}
