package com.sap.vmc.core.monitor.jit.rfc;

import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.core.monitor.CodeCacheEntryInfo;
import com.sap.vmc.core.monitor.jit.LocalCodeCacheInfo;
import com.sap.vmc.core.monitor.sharing.SharedCodeCacheInfo;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.io.IOException;

/**
 * RFC-callback handler for JIT monitoring, code cache
 * 
 * 
 */
public class CodeCacheMonitorHandler extends AbstractJitMonitor {

    /**
     * CLASS_LOADER, END_ADDRESS and START_ADDRESS are optional columns; they are filled only when
     * the entries provide them.
     */
    public static final String FIELD_LOCAL = "LOCAL";
    public static final String FIELD_METHOD_NAME = "METHOD_NAME";
    public static final String FIELD_SIZE = "CODE_SIZE";
    public static final String FIELD_CLASS_LOADER = "CLASS_LOADER";
    public static final String FIELD_END_ADDRESS = "END_ADDRESS";
    public static final String FIELD_START_ADDRESS = "START_ADDRESS";

    boolean localCodeCacheMonAvailable = false;
    boolean sharedCodeCacheMonAvailable = false;

    public CodeCacheMonitorHandler() {
               
    }
    
    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.jit.rfc.AbstractJitMonitor#isFeatureAvailable(com.sap.conn.jco.JCoParameterList)
     */
    public boolean isFeatureAvailable(JCoParameterList pars) {
        char localPar = pars.getChar(FIELD_LOCAL);
        boolean local = (localPar == 'x') || (localPar == 'X');
        if (local)
            return localCodeCacheMonAvailable;
        else
            return sharedCodeCacheMonAvailable;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.RFCContainer.Handler#init(com.sap.vmc.RFCContainer.HandlerContext)
     */
    public void init(HandlerContext context) throws HandlerAbortException {

        // Initialize location
        loc = Location.getLocation(CodeCacheMonitorHandler.class);
        loc.entering("init");

        // Check if local code cache monitoring is available
        // If LocalCodeCacheEntryInfo or LocalCodeCacheInfo are not available, the feature is not available
        try {
            // The local and shared classes come from different packages (jit and sharing). A class
            // name changed in one place must also change here, or that view is reported as
            // unavailable.
            Class.forName("com.sap.vmc.core.monitor.jit.LocalCodeCacheEntryInfo");
            Class.forName("com.sap.vmc.core.monitor.jit.LocalCodeCacheInfo");
            this.localCodeCacheMonAvailable = true;
        } catch (Throwable thr) {
            loc.catching(thr);
            this.localCodeCacheMonAvailable = false;
        }

        // Check if shared code cache monitoring is available
        // If SharedCodeCacheEntryInfo or SharedCodeCacheInfo are not available, the feature is not available
        try {
            Class.forName("com.sap.vmc.core.monitor.sharing.SharedCodeCacheEntryInfo");
            Class.forName("com.sap.vmc.core.monitor.sharing.SharedCodeCacheInfo");
            this.sharedCodeCacheMonAvailable = true;
        } catch (Throwable thr) {
            loc.catching(thr);
            this.sharedCodeCacheMonAvailable = false;
        }

        loc.exiting("init", "localCodeCacheMonAvailable=" + localCodeCacheMonAvailable 
                + "  sharedCodeCacheMonAvailable=" + sharedCodeCacheMonAvailable );
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.jit.rfc.AbstractJitMonitor#doMonitoring(com.sap.conn.jco.JCoParameterList, com.sap.conn.jco.JCoParameterList)
     */
    public int doMonitoring(JCoParameterList pars, JCoParameterList results) {
        
        loc.entering("doMonitoring"); 
        
        // Determine if local code cache information is requested
        char localPar = pars.getChar(FIELD_LOCAL);
        boolean local = (localPar == 'x') || (localPar == 'X');
        loc.debugT("Flag local={0}", Args.set(local) );

        // Prepare result table
        JCoTable resultTable = results.getTable("RESULT_TABLE");

        // First try to retrieve the list of entries
        CodeCacheEntryInfo[] entries = null;
        Object[] entryList = null;
        if (local) {
            try {
                LocalCodeCacheInfo lcc = LocalCodeCacheInfo.get(this.diagProvider);
                entryList = lcc.getEntries();
                loc.debugT("Found {0} local code cache entries.", Args.set(entryList.length));
            } catch (IOException e) {
                loc.catching(e);
                loc.exiting("doMonitoring", "Error retrieving local code cache info.");
                return ERROR_RETRIEVING_INFO;
            }
        } else {
            try {
                SharedCodeCacheInfo scc = SharedCodeCacheInfo.get(this.diagProvider);
                entryList = scc.getEntries();
                loc.debugT("Found {0} shared code cache entries.", Args.set(entryList.length));
            } catch (IOException e) {
                loc.catching(e);
                loc.exiting("doMonitoring", "Error retrieving shared code cache info.");
                return ERROR_RETRIEVING_INFO;
            }
        }

        // The entries are all the same type -> check the optional methods only once
        boolean hasGetClassLoaderName = false;
        boolean hasGetStartAddress = false;
        boolean hasGetEndAddress = false;
        // The method probe looks only at the first entry and assumes every entry has the same
        // type. With an empty list all three flags stay false, and the loop does not run.
        if (entryList.length > 0) {
            Object o = entryList[0];
            hasGetClassLoaderName = hasMethod(o, "getClassLoaderName", null);
            hasGetStartAddress = hasMethod(o, "getStartAddress", null);
            hasGetEndAddress = hasMethod(o, "getEndAddress", null);
        }

        // Write results in JCO-Table
        for (int i = 0; i < entryList.length; i++) {

            resultTable.appendRow();

            // METHOD_NAME, always retrievable
            resultTable.setValue(FIELD_METHOD_NAME, ((CodeCacheEntryInfo) entryList[i])
                    .getMethodName());

            // CODE_SIZE, always retrievable
            resultTable.setValue(FIELD_SIZE, ((CodeCacheEntryInfo) entryList[i]).getSize());

            // CLASS_LOADER, only if the entry provides it
            if (hasGetClassLoaderName) {
                // The cast to CodeCacheEntryInfo makes this a compiled call. The probe only guards
                // the case where an entry class provides fewer methods than the interface
                // declares.
                resultTable.setValue(FIELD_CLASS_LOADER, ((CodeCacheEntryInfo) entryList[i])
                        .getClassLoaderName());
            }

            // END_ADDRESS, only if the entry provides it
            if (hasGetEndAddress) {
                String addr = toAddressValue( ((CodeCacheEntryInfo) entryList[i]).getEndAddress() );
                resultTable.setValue(FIELD_END_ADDRESS, addr);
            }

            // START_ADDRESS, only if the entry provides it
            if (hasGetStartAddress) {
                String addr = toAddressValue( ((CodeCacheEntryInfo) entryList[i]).getStartAddress() );
                resultTable.setValue(FIELD_START_ADDRESS, addr);
            }
        }

        loc.exiting("doMonitoring", entryList.length + " entries written.");
        return SUCCESS;        
        
    }
    
    /**
     * Converts the given value ("address") to a string "0x<hexvalue>".
     * @param value The value ("address") to convert
     * @return The given value ("address") as hexadecimal value string "0x<hexvalue>"
     */
    protected String toAddressValue(long value) {
        // Lowercase hex with no padding; for example 4096 becomes "0x1000". Negative values show
        // as their 16-digit two's complement.
        return "0x" + Long.toHexString(value);
    }
}
