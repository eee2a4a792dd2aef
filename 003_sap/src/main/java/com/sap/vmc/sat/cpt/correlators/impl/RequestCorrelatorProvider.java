/*
 * Builds and decodes per-thread request correlators whose payload is one '|' separated text
 * record. createNewRequestCorrelator writes eight fields: start time in ms, VM index, user,
 * handler, session, a generated GUID, the current SAT level and the transaction id. It stores the
 * resulting CPTCorrelator in a ThreadLocal, and currentCorrelator hands that correlator back to
 * the CPT framework on the same thread. getRequestMetadata reverses the format, splitting the
 * bytes on '|' and exposing the fields by position, so the order written here and the indices read
 * below must stay in step.
 */
package com.sap.vmc.sat.cpt.correlators.impl;

import com.sap.engine.lib.cpt.CPTCorrelator;
import com.sap.engine.lib.cpt.CPTException;
import com.sap.engine.lib.cpt.impl.CPTCorrelatorProvider;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.sat.SatConstants;
import com.sap.vmc.sat.admin.SatController;
import com.sap.vmc.sat.admin.SatControllerFactory;
import com.sap.vmc.sat.cpt.admin.CPTConstants;
import com.sap.vmc.sat.overview.SatRequestMetaData;
import com.sap.vmc.util.Utility;

/**
 * This Class creates the Correlator with complete Default Request MetaData
 *
 */
public class RequestCorrelatorProvider extends CPTCorrelatorProvider
        implements SatConstants, CPTConstants {

    /**
     * Read once at class load, so every correlator built in this VM carries the same value in
     * field 1.
     */
    private static final int VM_INDEX = VmInfo.getStateInfo().getVmIndex();

    /**
     * Shared controller, queried at creation time for the SAT level that becomes field 6.
     */
    private static final SatController controller = SatControllerFactory
            .getInstance();

    /**
     * Held per thread, so each call to createNewRequestCorrelator replaces the correlator that
     * currentCorrelator gives on the calling thread only.
     */
    private static final ThreadLocal correlator = new ThreadLocal();

    /**
     * Constructor
     *
     * @throws CPTException
     */
    public RequestCorrelatorProvider() throws CPTException {
        // The same definition id is looked up again in createNewRequestCorrelator through
        // getCorrelatorDefinition(300), so the two values must change together.
        super(300);
    }

    /**
     * Creates a new request correlator from the given request data.
     */
    public static void createNewRequestCorrelator(String user, String handler,
            String session, String transId) {
        // fields are separated by '|'
        correlator.set(new CPTCorrelator(getCorrelatorDefinition(300), null, 255,
                (String.valueOf(System.currentTimeMillis())
                        + '|'
                        + VM_INDEX
                        + '|'
                        + user
                        + '|'
                        + handler
                        + '|'
                        + session
                        + '|'
                        + Utility.generateGuid()
                        + '|' + controller.getCurrentSatLevel() + '|' + transId)
                        .getBytes()));
    }

    /*
     * @see com.sap.engine.lib.cpt.impl.CPTCorrelatorProvider#currentCorrelator()
     */
    public CPTCorrelator currentCorrelator() {
        // Null until createNewRequestCorrelator has run at least once on this thread.
        return (CPTCorrelator) correlator.get();
    }

    /**
     * Parses the '|' separated correlator data into request metadata.
     */
    public static SatRequestMetaData getRequestMetadata(
            final byte[] correlatorData, final int corrIdx) {
        // The regex "[|]" matches a literal bar, where a bare "|" would split on empty matches. No
        // value may contain '|', or every later field shifts by one. split also drops trailing
        // empty strings, so an empty final field would shorten the array and make parts[7] throw;
        // CPTConfiguration avoids this by replacing empty values with " ". Both new String here
        // and getBytes above use the platform default charset.
        final String[] parts = new String(correlatorData).split("[|]");
        return new SatRequestMetaData() {

            // Parsed when the metadata object is built, so a malformed field 0 fails inside
            // getRequestMetadata itself, while the other numeric fields fail only when their
            // getter is called.
            long ts = Long.parseLong(parts[0]);

            /*
             * @see com.sap.vmc.sat.overview.SatRequestMetaData#getReqStartTS()
             */
            public long getReqStartTS() {
                return ts;
            }

            /*
             * @see com.sap.vmc.sat.overview.SatRequestMetaData#getVMIndex()
             */
            public int getVMIndex() {
                // Parsed again on every call rather than cached.
                return Integer.parseInt(parts[1]);
            }

            /*
             * @see com.sap.vmc.sat.overview.SatRequestMetaData#getUser()
             */
            public String getUser() {
                // Example: "alice " gives "alice", " " is returned unchanged, and "" becomes " ",
                // so callers get no empty string for a single blank or an empty field. A value of
                // several spaces trims to "", however.
                return parts[2] != null
                        && parts[2].compareTo("") != 0 ? (parts[2]
                        .compareTo(" ") == 0 ? parts[2] : parts[2].trim()) : " ";
            }

            /*
             * @see com.sap.vmc.sat.overview.SatRequestMetaData#getHandler()
             */
            public String getHandler() {
                // Field 3, normalized by the same rule as getUser.
                return parts[3] != null
                        && parts[3].compareTo("") != 0 ? (parts[3]
                        .compareTo(" ") == 0 ? parts[3] : parts[3].trim()) : " ";
            }

            /*
             * @see com.sap.vmc.sat.overview.SatRequestMetaData#getSessionId()
             */
            public String getSessionId() {
                // Field 4, normalized by the same rule as getUser.
                return parts[4] != null
                        && parts[4].compareTo("") != 0 ? (parts[4]
                        .compareTo(" ") == 0 ? parts[4] : parts[4].trim()) : " ";
            }

            /*
             * @see com.sap.vmc.sat.overview.SatRequestMetaData#getSATRequestGUD()
             */
            public String getSATRequestGUD() {
                // Field 5 holds the GUID generated at creation, normalized by the same rule as
                // getUser.
                return parts[5] != null
                        && parts[5].compareTo("") != 0 ? (parts[5]
                        .compareTo(" ") == 0 ? parts[5] : parts[5].trim()) : " ";
            }

            /*
             * @see com.sap.vmc.sat.overview.SatRequestMetaData#getCorrelatorIndex()
             */
            public int getCorrelatorIndex() {
                // Supplied by the caller of getRequestMetadata and not read from the payload.
                return corrIdx;
            }

            /*
             * @see com.sap.vmc.sat.overview.SatRequestMetaData#getTraceLevel()
             */
            public int getTraceLevel() {
                // Field 6 holds the SAT level captured when the correlator was created.
                return Integer.parseInt(parts[6]);
            }

            public String getTransId() {
                // Field 7 holds the transaction id, which CPTConfiguration turns into " " when it
                // is empty.
                return parts[7] != null
                        && parts[7].compareTo("") != 0 ? (parts[7]
                        .compareTo(" ") == 0 ? parts[7] : parts[7].trim()) : " ";
            };

            /*
             * @see com.sap.vmc.sat.overview.SatRequestMetaData#getReqGrossTime()
             */
            public long getReqGrossTime() {
                return 0;
            }

            /*
             * @see com.sap.vmc.sat.overview.SatRequestMetaData#getReqSysNetTime()
             */
            public long getReqSysNetTime() {
                return 0;
            }

            /*
             * @see com.sap.vmc.sat.overview.SatRequestMetaData#getReqAppNetTime()
             */
            public long getReqAppNetTime() {
                return 0;
            }

            /*
             * @see com.sap.vmc.sat.overview.SatRequestMetaData#getReqDbNetTime()
             */
            public long getReqDbNetTime() {
                return 0;
            }

        };
    }

}
