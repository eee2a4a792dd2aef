package com.sap.vmc.remserver.builtin;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.core.supportlet.SupportletContainer;
import com.sap.vmc.core.supportlet.SupportletException;
import com.sap.vmc.logging.Location;

/**
 * Implements the function module <code>SVMCRT_SUPPORTLET_OUTPUT</code>
 * allowing web based access to the supportlet outputs store in the supportlet container.
 */

public class SupportletOutputHandler implements Handler {

    /**
     * Location for logging from this class
     */
    private static final Location LOC = Location
            .getLocation(SupportletOutputHandler.class);

    /**
     * The NAME of the function module. 
     */
    public static final String NAME = "SVMCRT_SUPPORTLET_OUTPUT";

    /**
     * I_OUTPUT_ID - if set, the output of the created supportlet request with
     * this id is restored.
     */
    private static final String I_OUTPUT_ID = "OUTPUT_ID";

    /**
     * E_LAST_OUTPUT_ID - access the last created output id. 
     */
    private static final String E_LAST_OUTPUT_ID = "LAST_OUTPUT_ID";

    /**
     * E_OUTPUT - This value is available if the <code>I_OUTPUT_ID</code> is initially
     * set in <code>handleRequest()</code>.
     */
    private static final String E_OUTPUT = "OUTPUT";

    /**
     * EXP_ILLEGAL_OUTPUT_ID - the given identification does not match to a stored
     * supportlet output.
     */
    private static final String EXP_ILLEGAL_OUTPUT_ID = "ILLEGAL_OUTPUT_ID";

    /* (non-Javadoc)
     * @see com.sap.vmc.RFCContainer.Handler#handleRequest(com.sap.vmc.RFCContainer.Call)
     */
    public void handleRequest(Call functionCall) throws AbapException,
            HandlerAbortException {

        JCoFunction function = functionCall.getCallDescription();
        JCoParameterList exports = function.getExportParameterList();
        JCoParameterList imports = function.getImportParameterList();

        // LAST_OUTPUT_ID is read from the container's static state and set whether or not an
        // OUTPUT_ID was given.
        if (exports.isActive(E_LAST_OUTPUT_ID)) {
            exports.setValue(E_LAST_OUTPUT_ID, SupportletContainer
                    .getLastSupportletOutputId());
        }

        // If OUTPUT_ID is inactive or null, OUTPUT is left untouched and no exception is raised.
        if (imports.isActive(I_OUTPUT_ID) && imports.getString(I_OUTPUT_ID) != null) {
            try {
                exports.setValue(E_OUTPUT, formatForOutput(SupportletContainer
                        .restoreSupportletOutput(imports.getString(I_OUTPUT_ID))));
            } catch (SupportletException e) {
                // An id that matches no stored output raises ILLEGAL_OUTPUT_ID; LAST_OUTPUT_ID has
                // already been set by then.
                throw new AbapException(EXP_ILLEGAL_OUTPUT_ID);
            }
        }

    }

    /* (non-Javadoc)
     * @see com.sap.vmc.RFCContainer.Handler#init(com.sap.vmc.RFCContainer.HandlerContext)
     */
    public void init(HandlerContext context) throws HandlerAbortException {
        if (LOC.beLogged(300)) {
            LOC.infoT("Initialized FM <SVMCRT_SUPPORTLET_OUTPUT>");
        }
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.RFCContainer.Handler#destroy()
     */
    public void destroy() {
        if (LOC.beLogged(300)) {
            LOC.infoT("Handler for FM <SVMCRT_SUPPORTLET_OUTPUT> destroyed!");
        }
    }

    /**
     * Internal method for production of valid HTML Output.
     * 
     * If there already valid HTML Tags, nothing is done. Otherwise the (@param
     * text) enclosed in "Pseudo HTML" Tags to format the output.
     */
    private String formatForOutput(String text) {

        // This uses the same rule as the container handler: only the exact "<html>" or "<HTML>"
        // marks text as finished. Otherwise "done" becomes
        // "<html><body><pre>done</pre></body></html>".
        if (text.indexOf("<html>") == -1 && text.indexOf("<HTML>") == -1) {
            StringBuffer buffer = new StringBuffer(text);
            buffer.insert(0, "<html><body><pre>");
            buffer.append("</pre></body></html>");
            return buffer.toString();
        } else
            return text;

    }

}
