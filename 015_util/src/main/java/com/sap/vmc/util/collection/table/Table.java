package com.sap.vmc.util.collection.table;

/**
 * The reading side of a table: rows and pages with a cursor, sorting and filtering.
 */
public interface Table {
}
