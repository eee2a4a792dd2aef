// Stand-in for the RFC connector's trace listener (com.sap.conn.jco): a receiver of the connector's trace lines.
package com.sap.conn.jco;

public interface JCoTraceListener {
}
