package com.renvarix.data;

/**
 * The rows of a data (or variable) table, one object per row.
 */
public interface ITable {

	int getSize();

	/**
	 * row runs from 0 to getSize() - 1.
	 */
	Object getData(int row);

	ITableModel getDataModel();
}
