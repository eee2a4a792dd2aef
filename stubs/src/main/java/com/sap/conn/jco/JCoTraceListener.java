// Stand-in for the RFC connector's trace listener (com.sap.conn.jco): receives the connector's trace lines.
package com.sap.conn.jco;

public interface JCoTraceListener {

    void trace(int level, String message);
}
