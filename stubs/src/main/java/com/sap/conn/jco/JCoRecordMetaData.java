// Stand-in for the RFC connector's metadata of a structure or table row (com.sap.conn.jco).
package com.sap.conn.jco;

public interface JCoRecordMetaData extends JCoMetaData {
}
