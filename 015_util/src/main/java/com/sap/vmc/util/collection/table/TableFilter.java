package com.sap.vmc.util.collection.table;

/**
 * Selects the rows of a table.
 */
public interface TableFilter {

	/**
	 * @return whether the row is kept
	 */
	public boolean filter(FilterRow row);
}
