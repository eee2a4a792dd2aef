package com.sap.vmc.core.impl.generic.monitor;

import com.sap.vmc.core.impl.generic.sharing.SharedClosureImpl;
import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DirectDiagProvider;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;
import java.util.Arrays;

/**
 * A stock Java VM has no shared pool, JIT or class dictionary to report: it answers no diagnostic
 * request (null), so the snapshots read as empty; only the statistics of the shared intern table
 * are answered as those of a VM without one (default implementation, no segments). The names of
 * the shared closures come directly from the in-process closure table.
 */
public class DiagProviderImpl implements DiagProvider, DirectDiagProvider {

    public String[] getSharedClosureNames() {
        return SharedClosureImpl.findNamesByPrefix("");
    }

    /** The names below the prefix, then one entry "C;<n>" with the number of all closures. */
    public String[] getSharedClosureNames(String prefix, boolean rootScan) {
        if (rootScan && !prefix.startsWith("/")) {
            prefix = "/" + prefix;
        }
        String[] names = SharedClosureImpl.findNamesByPrefix(prefix);
        String[] withCount = Arrays.copyOf(names, names.length + 1);
        withCount[names.length] = "C;" + SharedClosureImpl.findNamesByPrefix("").length;
        return withCount;
    }

    public byte[] getDiagnosticInfo(byte[] request) {
        try {
            DiagBufReader reader = new DiagBufReader(request);
            reader.readNodeStart("DIAGREQUEST");
            if (!"sharedPool.internStatistics".equals(reader.readString())) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        DiagBufWriter writer = new DiagBufWriter();
        writer.writeNodeStart("SHAREDINTERNSTATISTICS");
        writer.writeBoolean(false);
        writer.writeNodeStart("SEGLIST");
        writer.writeNodeEnd("SEGLIST");
        writer.writeLong(0);
        writer.writeNodeEnd("SHAREDINTERNSTATISTICS");
        return writer.close();
    }
}
