package com.sap.vmc.remserver.builtin;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Location;

/**
 * In-process Java health check handler, including a callback into ABAP.
 */
public class InProcessHealthCheck implements Handler {
    /**
     * This is the RFM name the factory registers this handler under.
     */
    public static final String NAME = "SVMCRT_UTIL_JAVA_CHECK";

    private static final String DEBUG_PREFIX = "RFC InProcessHealthCheck: ";

    private Location loc = null;

    /**
     * These are export parameters of the calling function. Checkpoint 1 marks that Java was
     * reached, and checkpoint 2 holds the ABAP callback result.
     */
    private static String OUT_PARAM_CHECKPOINT_1 = "PF_CHECKPOINT_1_RESULT";
    private static String OUT_PARAM_CHECKPOINT_2 = "PF_CHECKPOINT_2_RESULT";

    /**
     * This export parameter is read from the callback after it runs; only the exact string "ok"
     * counts as success.
     */
    private static String IN_PARAM_CALLBACK = "PF_RESULT";
    private static String FM_NAME_CALLBACK = "SVMCRT_UTIL_CHECK_CALLBACK";

    /**
     * Initialize the handler.
     * 
     * @param context
     *            The handler context.
     */
    public void init(HandlerContext context) throws HandlerAbortException {
        // The location is only set here, so destroy and handleRequest rely on init having run
        // first.
        this.loc = Location.getLocation(this.getClass());
        this.loc.pathT(DEBUG_PREFIX + "Initialized");
    }

    /**
     * Destroy the handler.
     */
    public void destroy() {
        this.loc.pathT(DEBUG_PREFIX + "Destroyed");
    }

    /**
     * Handle the JCoFunction call.
     * 
     * @param functionCall
     *            The function call.
     * @throws HandlerAbortException
     */
    public void handleRequest(Call functionCall) throws HandlerAbortException {
        this.loc.entering("handleRequest()");

        try {
            JCoFunction currentCall;
            this.loc.pathT(DEBUG_PREFIX + "functionCall.getCallDescription()");
            currentCall = functionCall.getCallDescription();
            if (currentCall != null) {
                this.loc.pathT(DEBUG_PREFIX
                        + "Called by ABAP function {0}.", new Object[] { currentCall
                        .getName() });
            } else {
                this.loc.pathT(DEBUG_PREFIX
                        + "Calling JCoFunction is NULL!");
            }
            JCoParameterList exports = currentCall.getExportParameterList();

            if (exports != null) {
                this.loc.pathT(DEBUG_PREFIX
                        + "Got JCoExportList.");
            } else {
                this.loc.pathT(DEBUG_PREFIX
                        + "JCoParameterList is NULL!");
            }

            // Checkpoint 1 is written before the callback runs, so it reads "ok" even when
            // checkpoint 2 ends up "nok".
            exports.setValue(OUT_PARAM_CHECKPOINT_1, "ok");

            // Call checkpoint 2 function
            exports.setValue(OUT_PARAM_CHECKPOINT_2, 
                             (doAbapCallback(functionCall) ? "ok" : "nok"));
        } finally {
            // The exit is traced on every path, including exceptions.
            this.loc.exiting("handleRequest()");
        }
    }

    /**
     * Returns true only when the callback ran and returned "ok". A missing destination, a
     * JCoException or any other result gives false.
     */
    private boolean doAbapCallback(Call functionCall) {
        this.loc.entering("doAbapCallback()");

        try {
            JCoFunction callback;

            this.loc.pathT(DEBUG_PREFIX
                    + "functionCall.getRepository().getFunction({0}).",
                    new Object[] { FM_NAME_CALLBACK });

            callback = functionCall.getRepository().getFunction(FM_NAME_CALLBACK);
            if (callback != null) {
                this.loc.pathT(DEBUG_PREFIX
                        + "About to call back ABAP function {0}.",
                        new Object[] { callback.getName() });
            } else {
                this.loc.pathT(DEBUG_PREFIX
                        + "Call back ABAP function meta data could not be retrieved from repository!");
            }

            JCoDestination dest = functionCall.getDestinationToLocalABAP();

            // Without a destination to the local ABAP system, nothing is executed and checkpoint 2
            // becomes "nok".
            if (dest == null) {
                this.loc.pathT(DEBUG_PREFIX
                        + "Call back destination is NULL");
                return false;
            } else {
                this.loc.pathT(DEBUG_PREFIX
                        + "Using destination {0}.", new Object[] { dest.getR3Name() });
            }

            callback.execute(dest);

            JCoParameterList exports = callback.getExportParameterList();
            // The literal comes first, so a null result compares as not ok instead of throwing.
            if (!"ok".equals(exports.getString(IN_PARAM_CALLBACK))) {
                return false;
            } else {
                this.loc.pathT(DEBUG_PREFIX
                        + "Called ABAP function returned OK");
                return true;
            }

        } catch (JCoException ex) {
            // JCo failures are traced and reported as "nok" rather than failing the request; other
            // runtime exceptions are not caught here.
            this.loc.catching(ex);
            return false;
        } finally {
            this.loc.exiting("doAbapCallback()");
        }
    }

}
