package com.sap.vmc.util.collection.table;

/**
 * A row of a table being written.
 */
public interface Row {

	public void setRowKey(Object key);

	/**
	 * Sets one column of the row being written, chosen by its index.
	 */
	public void setColumnValue(int index, Object value);
}
