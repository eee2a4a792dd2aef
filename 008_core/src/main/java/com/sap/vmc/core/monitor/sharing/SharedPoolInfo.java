package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.core.monitor.DiagProvider;

import java.io.IOException;
import java.io.PrintStream;

/**
 * SharedPoolInfo represents the information, retrieved via a DiagProvider, about 
 * the state of the shared pool.  This information is constructed through a 
 * series of DiagProvider calls.
 */

public class SharedPoolInfo {
    
    private SharedTypePoolInfo typePool;    // Information about the type pool
    private SharedInternTableInfo internTable;  // Information about the intern table
    private SharedClassPoolInfo classPool;      // Information about the class pool
    private SharedLockTableInfo lockTable;      // Information about the shared classloader locks
    private SharedClosureTableInfo closureTable;      // Information about the shared closure table
    private SharedCodeCacheInfo codeCache;     // Information about the shared code cache

    /**
     * Get the shared pool info for the local application
     *
     * @param includeROM     Whether to include top-level ROM constraints in
     *                       the results.
     * @return The shared pool info, with all static diagnostic information
     *         represented as Java objects.  This is transient information
     *         and it does not represent the full state of the shared pool as 
     *         a whole.   
     */
    public static SharedPoolInfo get(boolean includeROM) {
        // Each part is fetched by its own getter, so the six parts need not reflect the same
        // moment of the shared pool.
        SharedPoolInfo stpi = new SharedPoolInfo();
        // The parameterless getters shown here catch IOException, log it and return an empty
        // instance, so this overload never throws for malformed data.
        stpi.typePool = SharedTypePoolInfo.get(includeROM);
        stpi.internTable = SharedInternTableInfo.get(includeROM);
        stpi.classPool = SharedClassPoolInfo.get(includeROM);
        stpi.lockTable = SharedLockTableInfo.get();
        stpi.closureTable = SharedClosureTableInfo.get();
        stpi.codeCache = SharedCodeCacheInfo.get();
        
        return(stpi);
    }

    /** 
     * Get the shared pool info for the given VM.
     * 
     * @return The shared pool info, with all static diagnostic information
     *         represented as Java objects.  This is transient information
     *         and it does not represent the full state of the shared pool as 
     *         a whole.   
     * @throws IOException If unable to interpret received diagnostic
     *         information.
     */
    public static SharedPoolInfo get(DiagProvider vm, boolean includeROM) throws IOException {
        SharedPoolInfo stpi = new SharedPoolInfo();
        // Any part that fails to parse throws at once, the remaining requests are not sent and no
        // partial SharedPoolInfo is returned.
        stpi.typePool = SharedTypePoolInfo.get(vm, includeROM);
        stpi.internTable = SharedInternTableInfo.get(vm, includeROM);
        stpi.classPool = SharedClassPoolInfo.get(vm, includeROM);
        // The lock, closure and code cache requests take no includeROM flag, so only the first
        // three parts depend on it.
        stpi.lockTable = SharedLockTableInfo.get(vm);
        stpi.closureTable = SharedClosureTableInfo.get(vm);
        stpi.codeCache = SharedCodeCacheInfo.get(vm);
        
        return(stpi);
    }

    /**
     * Returns the string value of the shared pool statistics
     */    
    public String toString() {
        // The type pool counts as the sum of its three groups, e.g. 10 field types, 4 method types
        // and 6 member names give typePool=20.
        int typeCount = typePool.getFieldTypes().length + typePool.getMethodTypes().length + typePool.getMemberNames().length;
        
        // The counts come from the array lengths of each part, so every getter used here must
        // return a non-null array.
        return("SharedPool[typePool=" + typeCount
            + ", internTable=" + internTable.getStrings().length
            + ", classPool=" + classPool.getSharedClassLoaderInfo().length
            + ", lockTable=" + lockTable.getSharedLockInfo().length
            + ", closureTable=" + closureTable.getSharedClosureInfo().length
            + ", codeCache=" + codeCache.getEntries().length
            + "]");
    }
    
/**
     * Outputs the contents of the shared pool
     *
     * @param p the PrintStream to receive the output
     */
    public void dumpTo(PrintStream p) {
        
        // The summary line comes first, followed by each part's detail in the same order as the
        // summary fields.
        p.println(this);
        typePool.dumpTo(p);
        internTable.dumpTo(p);
        classPool.dumpTo(p);
        lockTable.dumpTo(p);
        closureTable.dumpTo(p);
        codeCache.dumpTo(p);
    }


}
