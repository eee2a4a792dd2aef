package com.sap.vmc.core.impl.cvm.monitor;

import com.sap.vmc.core.impl.cvm.VM;
import com.sap.vmc.core.impl.cvm.sharing.NativeSharedClosureImpl;
import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DirectDiagProvider;

public class DiagProviderImpl implements DiagProvider, DirectDiagProvider {

    /**
     * Returns diagnostic information about the running VM.
     *
     * @param  request A byte array with the diagnostic request.
     * @return A byte array with the diagnostic information requested.
     */
    public byte[] getDiagnosticInfo(byte[] request) {
        return VM.getDiagnosticInfo(request);
    }
    
    public String[] getSharedClosureNames() {
    	// An empty prefix matches every shared closure name.
    	return NativeSharedClosureImpl.findNamesByPrefix("");
    }
    
    public String[] getSharedClosureNames(String prefix, boolean rootScan) {
    	// The second argument is always true here; only prefix and rootScan vary with the caller.
    	return NativeSharedClosureImpl.findNamesByPrefixOnly(prefix, true, rootScan);
    }
}
