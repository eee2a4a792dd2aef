package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.CodeCacheInfo;
import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DiagProviderFactory;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;

/**
 * A class to provide information for the SAP JVM's entire shared code cache.
 */
public class SharedCodeCacheInfo extends CodeCacheInfo {

    private SharedCodeCacheInfo() {
        // This empty instance is used when no response or a malformed one is received. The byte
        // counts stay at their defaults.
        entries = new SharedCodeCacheEntryInfo[0];
    }

    SharedCodeCacheInfo(DiagBufReader r) throws IOException {
        r.readNodeStart(RESPONSE_SHAREDCODECACHE);
        // The two scalar fields come before the nested ENTRIES node, and this read order must
        // match the stream.
        totalBytes = r.readInt();
        usedBytes = r.readInt();
        // The node count covers four values per entry. For example, a count of 12 gives 3 entries.
        entries = new SharedCodeCacheEntryInfo[r.readNodeStart(RESPONSE_ENTRIES) / 4];
        for (int i = 0; i < entries.length; i++)
            entries[i] = new SharedCodeCacheEntryInfo(r);
        // Nodes are closed inner first, then outer, mirroring the order in which they were opened.
        r.readNodeEnd(RESPONSE_ENTRIES);
        r.readNodeEnd(RESPONSE_SHAREDCODECACHE);
    }

    /**
     * Retrieves the current shared code cache information from the
     * target SAP JVM.
     *
     * @return information about the target SAP JVM's shared code cache
     */
    public static SharedCodeCacheInfo get() {
        try {
            return get(DiagProviderFactory.get());
        } catch (IOException ex) {
            Tracer monitorTracer = TracerFactory.getTracer(SharedCodeCacheInfo.class);
            monitorTracer.error("Received malformed shared code cache info: ", ex);
            // Callers always receive an instance, never null, even when the read fails.
            return new SharedCodeCacheInfo();
        }
    }

    /**
     * Retrieves the current shared code cache information from the given diag provider.
     *
     * @param d               - the diag provider from which to retrieve information
     * about the shared code cache
     * @return information about the shared code cache
     * @throws IOException if the diag information could not be retrieved or read
     */
    public static SharedCodeCacheInfo get(DiagProvider d) throws IOException {
        byte[] diagRequest = getDiagRequest();
        byte[] diagResponse = d.getDiagnosticInfo(diagRequest);
        if (diagResponse != null)
            return new SharedCodeCacheInfo(new DiagBufReader(diagResponse));
        else
            return new SharedCodeCacheInfo();
    }

    /**
     * This cast holds because both constructors fill entries only with SharedCodeCacheEntryInfo
     * arrays.
     */
    public SharedCodeCacheEntryInfo[] getEntries() { return (SharedCodeCacheEntryInfo[])(SharedCodeCacheEntryInfo[])entries; }

    @Override
    public String toString() {
        return "Shared" + super.toString();
    }

    static private byte[] getDiagRequest() {
        DiagBufWriter w = new DiagBufWriter();
        w.writeNodeStart(REQUEST_DIAGREQUEST);
        w.writeString(REQUEST_SHAREDCODECACHE);
        w.writeNodeEnd(REQUEST_DIAGREQUEST);
        return w.close();
    }

    static private final String REQUEST_DIAGREQUEST           = "DIAGREQUEST";
    static private final String REQUEST_SHAREDCODECACHE       = "sharedPool.codeCache";
    static private final String RESPONSE_SHAREDCODECACHE      = "SHAREDCODECACHE";
    static private final String RESPONSE_ENTRIES              = "ENTRIES";
}
