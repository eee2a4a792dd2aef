/*
 * Parses one shared code cache entry entirely through the CodeCacheEntryInfo constructor, which
 * reads it from the diag reader, and prefixes that superclass's text with "Shared".
 */
package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.core.monitor.CodeCacheEntryInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * Contains information about a code cache entry.
 */
public class SharedCodeCacheEntryInfo extends CodeCacheEntryInfo {

    public SharedCodeCacheEntryInfo(DiagBufReader r) throws IOException {
        super(r);
    }

    @Override
    public String toString() {
        return "Shared" + super.toString();
    }

}
