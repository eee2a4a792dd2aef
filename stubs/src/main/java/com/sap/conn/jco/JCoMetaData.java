// Stand-in for the RFC connector's metadata (com.sap.conn.jco): the name of a record or list, and its fields.
package com.sap.conn.jco;

public interface JCoMetaData {

    String getName();

    /** True for any name: without fixed metadata every field may be set. */
    boolean hasField(String fieldName);
}
