package com.sap.vmc.util.collection.table;

/**
 * The read-only view of a table row that a filter decides on.
 */
public interface FilterRow {

	/**
	 * The number of values a filter can read through getColumnValue.
	 */
	public int getNumberOfColumns();

	public Object getColumnValue(int index);

	public Object getRowKey();
}
