package com.sap.vmc.remserver.builtin;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRuntimeException;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.core.supportlet.SupportletContainer;
import com.sap.vmc.core.supportlet.SupportletException;
import com.sap.vmc.logging.Location;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Implements the function module <code>SVMCRT_SUPPORTLET_CONTAINER</code>
 * allowing web based access to the supportlet container by RFC.
 */

public class SupportletContainerHandler implements Handler {

    /**
     * Location[Logging] for this class.
     */
    private static final Location LOC = Location
            .getLocation(SupportletContainerHandler.class);

    /**
     * The NAME of the function module. 
     */
    public static final String NAME = "SVMCRT_SUPPORTLET_CONTAINER";

    /**
     * I_PATH - Path to the supportlet directory.
     */
    private static final String I_PATH = "PATH";

    /**
     * I_SUPPORTLET_NAME - If SUPPORTLET_NAME property is available on the import parameter list,
     * a specific supportlet identified by its name is executed.
     */
    private static final String I_SUPPORTLET_NAME = "SUPPORTLET_NAME";

    /**
     * I_PARAMETERS - optional parameters for specific supportlet execution.
     * Only used when SUPPORTLET_NAME is set.
     */
    private static final String I_PARAMETERS = "PARAMETERS";

    /**
     * I_OUTPUT_ID - optional output id passed on to the specific supportlet
     * execution.
     */
    private static final String I_OUTPUT_ID = "OUTPUT_ID";

    /**
     * E_NAMES - access the names of the present supportlet plugins
     * 
     * @see com.sap.vmc.core.supportlet.SupportletContainer#getSupportletNames()
     */
    private static final String E_NAMES = "NAMES";

    /**
     * E_DETAIL_USR_OVERVIEW - access the detail information about all
     * present supportlet plugins
     *
     */
    private static final String E_DETAIL_USR_OVERVIEW = "DETAIL_USR_OVERVIEW";

    /**
     * E_USAGE - the usage information of a supportlet specified by
     * parameter SUPPORTLET_NAME. If there is no such supportlet an
     * appropriate message is given here.
     * 
     * @see com.sap.vmc.core.supportlet.SupportletContainer#getSupportletUsage(String name)
     */
    private static final String E_USAGE = "USAGE";

    /**
     * E_RESPONSE - the response information of a supportlet specified by
     * parameter SUPPORTLET_NAME. If there is no such supportlet an
     * appropriate message is given here.
     * 
     * @see com.sap.vmc.core.supportlet.SupportletContainer#executeSupportletRequest(String, String[], String )
     */
    private static final String E_RESPONSE = "RESPONSE";

    /**
     * EXP_ILLEGAL_PATH - the container rejected the given path.
     * 
     * @see IllegalArgumentException
     */
    private static final String EXP_ILLEGAL_PATH = "ILLEGAL_PATH";

    private static final String EXP_SC_INACTIVE = "SUPPORTLET_CONTAINER_INACTIVE";

    /**
     * Part of the HTML structured error report. 
     */
    private static final String expMessage =

    "<html><head><title>Supportlet Container - Error report</title><STYLE><!" + "--" + "H1{font-family "
            + ": sans-serif,Arial,Tahoma;color : white;background-color : #0086b2;} " + "BODY{font-family : sans-serif,Arial,Tahoma;color : black;background-color "
            + ": white;} B{color : white;background-color : #0086b2;} HR{color : #0086b2;} " + "--"
            + "></STYLE> </head><body><h1>Supportlet Container</h1>"
            + "<HR size=\"1\" noshade><p><b>type</b> Status report</p><p><b>message</b> <u>";

    /**
     * Part of the HTML structured error report, preceding the stack trace.
     */
    private static final String expDescription = "</u></p><p><b>stack trace </b><u>";

    /**
     * Postfix part of the HTML structured error report.
     */
    private static final String expTail = "</u></p><HR size=\"1\" noshade></body></html>";

    /**
     * Part of the HTML structured Usage report.
     */
    private static final String usageHead =

    "<html><head><title>Supportlet Container - Empty Usage</title>"
            + "<STYLE><!" + "--" + "H5{font-family "
            + ": sans-serif,Arial,Tahoma;color : white;background-color : #0086b2;} " + "BODY{font-family : sans-serif,Arial,Tahoma;color : black;background-color "
            + ": white;} B{color : white;background-color : #0086b2;} HR{color : #0086b2;} "
            + "--" + "></STYLE> </head><body><h5>Supportlet : ";

    /**
     * Part of HTML structured Usage report.
     * Followed by the message text.
     */
    private static final String usageMessage = "</h5>" + "<HR size=\"1\" noshade>"
            + "<p><b>message </b><u>";

    /**
     * Part of HTML structured Usage report.
     */
    private static final String usageTail = "</u></p><HR size=\"1\" noshade></body></html>";

    /* (non-Javadoc)
     * @see com.sap.vmc.RFCContainer.Handler#handleRequest(com.sap.vmc.RFCContainer.Call)
     */
    public void handleRequest(Call functionCall) throws AbapException,
            HandlerAbortException {

        //check if the Supportlet container feature is really activated
        checkForActiveContainer();

        // Runs only after the activation check, so an inactive container fails the call before any
        // parameter is read.
        JCoFunction function = functionCall.getCallDescription();
        JCoParameterList exports = function.getExportParameterList();
        JCoParameterList imports = function.getImportParameterList();

        // If PATH is inactive or null, the call returns without touching any export and without an
        // exception.
        if (imports.isActive(I_PATH) && imports.getString(I_PATH) != null) {
            try {
                // A new container is built on every call, using this handler's class loader.
                SupportletContainer container = new SupportletContainer(
                        imports.getString(I_PATH), getClass().getClassLoader());
                handleImportExports(imports, exports, container);
            } catch (IllegalArgumentException e) {
                // This catch covers both the container constructor and all the import/export
                // handling, so an IllegalArgumentException from either reaches the caller as
                // ILLEGAL_PATH.
                throw new AbapException(EXP_ILLEGAL_PATH);
            }
        }
    }

    /**
     * Method to check if the supportlet container feature is activated
     *
     * @throws AbapException
     * 			Exception, that can be received from the fm SVMCRT_SUPPORTLET_CONTAINER
     */
    private void checkForActiveContainer() throws AbapException {

        boolean sc_active = false;
        try {
            String sc_text = System.getProperty("Supportlets_Active");
            if (sc_text != null) {
                sc_text = sc_text.trim().toLowerCase();
                // The property is trimmed and lower-cased first, so " ON " activates the
                // container; any other value, "true" included, does not.
                if (sc_text.compareTo("on") == 0) {
                    sc_active = true;
                }
            }
        } finally {
            // Because the throw sits in finally, any exception while reading the property is
            // replaced by SUPPORTLET_CONTAINER_INACTIVE, and no path returns normally unless the
            // flag was set.
            if (!sc_active)
                throw new AbapException(EXP_SC_INACTIVE);
        }

    }

    /* (non-Javadoc)
     * @see com.sap.vmc.RFCContainer.Handler#init(com.sap.vmc.RFCContainer.HandlerContext)
     */
    public void init(HandlerContext context) throws HandlerAbortException {
        if (LOC.beLogged(300)) {
            LOC.infoT("Initialized FM <SVMCRT_SUPPORTLET_CONTAINER>");
        }
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.RFCContainer.Handler#destroy()
     */
    public void destroy() {
        if (LOC.beLogged(300)) {
            LOC.infoT("Handler for FM <SVMCRT_SUPPORTLET_CONTAINER> destroyed!");
        }
    }

    /**
     * Internal methods to handle the import - export detail logic of
     * SUPPORTLET_CONTAINER.
     * 
     * @param imports
     *            - import parameterlist of <code>this</code> function module
     * @param exports
     *            - export parameterlist of <code>this</code> function module
     * @param container
     *            - established supportlet container instance
     */
    private void handleImportExports(JCoParameterList imports,
            JCoParameterList exports, SupportletContainer container) {
        String supportlet;

        if (exports.isActive(E_NAMES)) {
            JCoTable names = exports.getTable(E_NAMES);
            String[] suppNames;
            // The table is cleared before filling so it holds only this call's names. If reading
            // the directory fails, it stays empty and the call still succeeds.
            names.clear();
            try {
                suppNames = container.getSupportletNames();
                for (int i = 0; i < suppNames.length; i++) {
                    names.appendRow();
                    // Each name goes into column 0 of its own row, in the container's order.
                    names.setValue(0, suppNames[i]);
                }
            } catch (SupportletException e) {
                // A directory read failure is only logged here; no ABAP exception is raised.
                LOC.warningT("The specified supportlet directory \""
                        + imports.getString(I_PATH) + "\" cannot be read.");
                LOC.catching(e);
            }
        }

        if (exports.isActive(E_DETAIL_USR_OVERVIEW)) {
            JCoTable overview = exports.getTable(E_DETAIL_USR_OVERVIEW);
            String[] suppNames;

            overview.clear();
            try {
               // The names are read again here rather than shared with the NAMES block, so each
               // table is filled on its own.
               suppNames = container.getSupportletNames();
               
               for (int i = 0; i < suppNames.length; i++) {
                  overview.appendRow();
                  overview.setValue("ICON","@AD@");
                  overview.setValue("NAME",suppNames[i]);
                  // getUsage never throws SupportletException; a failing supportlet gets the
                  // placeholder page and the loop goes on.
                  overview.setValue("SUPP_USAGE",getUsage(container, suppNames[i]));;
               }
            } catch (SupportletException e_out) {
                LOC.warningT("The specified supportlet directory \""
                        + imports.getString(I_PATH) + "\" cannot be read.");
                LOC.catching(e_out);
            }
        }

        if (imports.isActive(I_SUPPORTLET_NAME)) {
            supportlet = imports.getString(I_SUPPORTLET_NAME);
            String output_id = null;
            // A failing OUTPUT_ID lookup is treated as no output id, so the response falls back to
            // the two-argument request.
            try {
            	output_id = imports.getString(I_OUTPUT_ID);
            } catch (JCoRuntimeException e) {
            	output_id = null;
            }

            // USAGE and RESPONSE are filled independently; either, both or neither may be
            // requested.
            if (exports.isActive(E_USAGE)) {
                exports.setValue(E_USAGE, getUsage(container, supportlet));
            }

            if (exports.isActive(E_RESPONSE)) {
                if (imports.isActive(I_PARAMETERS)) {
                    JCoTable parameters = imports.getTable(I_PARAMETERS);
                    // One parameter per table row, taken from column 0 in row order; setRow moves
                    // the table cursor before each read.
                    String[] params = new String[parameters.getNumRows()];
                    for (int i = 0; i < params.length; i++) {
                        parameters.setRow(i);
                        params[i] = parameters.getString(0);
                    }
                    try {
                        exports.setValue(E_RESPONSE, executeSupportlet(container,
                            supportlet, params, output_id));
                    } catch (SupportletException e) {
                        // A supportlet failure is returned as an HTML error page in RESPONSE, not
                        // raised as an ABAP exception.
                        exports.setValue(E_RESPONSE, getErrorResponse(e));
                    }
                } else {
                    // Without a PARAMETERS table, the supportlet runs with no parameters.
                    try {
                        exports.setValue(E_RESPONSE, executeSupportlet(container,
                            supportlet, null, output_id));
                    } catch (SupportletException e) {
                        exports.setValue(E_RESPONSE, getErrorResponse(e));
                    }
                }
            }
        }
    }

    /**
     * Executes a supportlet request on the container.
     */
    private String executeSupportlet(SupportletContainer container,
            String name, String[] params, String id) throws SupportletException {
        // A null parameter array becomes an empty one, so the container never receives null.
        if (params == null)
            params = new String[0];
        // An empty id is treated like a missing one and takes the overload without an id.
        if (id != null && !id.equals(""))
            return formatForOutput(container.executeSupportletRequest(name,
                    params, id));
        else
            return formatForOutput(container.executeSupportletRequest(name,
                    params));

    }

    /**
     * If supportlet usage can not be determined, a warning is logged and a
     * dummy message is returned.
     */
    private String getUsage(SupportletContainer container, String supportlet) {
        try {
            String usage = container.getSupportletUsage(supportlet);
            // An empty usage text is replaced by the placeholder page rather than wrapped as an
            // empty pre block.
            if (usage.length() == 0)
                return getEmptyUsage(supportlet);
            else
                return formatForOutput(usage);
        } catch (SupportletException e) {
            LOC.warningT("The access to usage description of  \"" + supportlet
                    + "\" supportlet was denied.");
            LOC.catching(e);
            // Denied or failing usage lookups degrade to the same placeholder as an empty usage.
            return getEmptyUsage(supportlet);
        }

    }

    /**
     * Prepare the error description of an <code>SupportletException</code>
     */
    private String getErrorResponse(Exception exp) {
        // The page is laid out as expMessage, the exception message, expDescription, the full
        // stack trace, then expTail.
        StringBuffer buffer = new StringBuffer(expMessage);
        buffer.append(exp.getMessage());
        buffer.append(expDescription);

        StringWriter writer = new StringWriter();
        PrintWriter trace = new PrintWriter(writer);
        exp.printStackTrace(trace);

        buffer.append(writer.toString()).append(expTail);
        return buffer.toString();
    }

    /**
     * Prepare the placeholder page for a supportlet without usage description.
     */
    private String getEmptyUsage(String supportlet) {
        // For supportlet "x" the result is usageHead + "x" + usageMessage + " No usage description
        // is available" + usageTail.
        StringBuffer buffer = new StringBuffer(usageHead);
        buffer.append(supportlet);
        buffer.append(usageMessage);
        buffer.append(" No usage description is available");
        buffer.append(usageTail);
        return buffer.toString();
    }

    /**
     * Internal method for production of valid HTML Output.
     * 
     * If there already valid HTML Tags, nothing is done. Otherwise the (@param
     * text) enclosed in "Pseudo HTML" Tags to format the output.
     */
    private String formatForOutput(String text) {

        // Only the exact spellings "<html>" and "<HTML>" count as already formatted, so "<Html>"
        // text still gets wrapped. For example, "done" becomes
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
