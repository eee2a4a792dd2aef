package com.sap.vmc.core.impl.generic.monitor;

import com.sap.vmc.core.monitor.DiagProvider;

/**
 * A stock Java VM answers no diagnostic request (null): the snapshots of the shared pool, the JIT
 * and the class dictionary read as empty.
 */
public class DiagProviderImpl implements DiagProvider {

    public byte[] getDiagnosticInfo(byte[] request) {
        return null;
    }
}
