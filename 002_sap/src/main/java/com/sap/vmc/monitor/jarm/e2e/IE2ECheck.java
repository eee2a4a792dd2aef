/*
 * Serializable check deciding whether tracing is on for a parent, optionally per thread and trace
 * level.
 */
package com.sap.vmc.monitor.jarm.e2e;

import java.io.Serializable;

public interface IE2ECheck extends Serializable {
    public boolean isTraceOn(String parentType, String parentId);

    public boolean isTraceOn(String parentType, String parentId, long threadId, int traceLevel);
}
