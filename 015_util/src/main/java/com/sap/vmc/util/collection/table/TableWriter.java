package com.sap.vmc.util.collection.table;

/**
 * The writing side of a table: its columns and rows.
 */
public interface TableWriter {
}
