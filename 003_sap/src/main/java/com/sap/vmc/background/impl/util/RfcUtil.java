package com.sap.vmc.background.impl.util;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoRepository;
import com.sap.vmc.background.exception.BackgroundException;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Category;
import com.sap.vmc.logging.Location;

import java.util.Properties;

/**
 * Utility class for RFC operations.
 */
public class RfcUtil {

    private static final Location loc = Location.getLocation(RfcUtil.class);
    private static final Category cat = Category.getCategory("/System/Server", "BackgroundProcessing");

    /**
     * Returns the given destination, or the "SPACE" destination if none is given.
     * 
     * @param connection Destination to the ABAP system; if <code>null</code>, the "SPACE" destination is looked up.
     * @param connectionProps The connection properties to the ABAP system.
     * @return The destination, or <code>null</code> if the lookup failed.
     */
    public static JCoDestination connect(JCoDestination connection, Properties connectionProps) 
        throws BackgroundException {
        // A non-null destination is returned unchanged; connectionProps is only used in the log
        // message.
        try {
            if (connection == null) {
                connection = JCoDestinationManager.getDestination("SPACE");
            }
        }
        catch(JCoException ex) {
            // The exception is logged, not rethrown, so a failed lookup returns null and callers
            // must check for it.
            cat.logThrowable(400, loc, (Object) "vmc_bp_0008", Args.set("SPACE"), "Cannot establish connection to the ABAP system (connection properties=<{0}>).", ex);
        }
        return connection;
    }
    
    /**
     * Returns the RFC function defined by the given function name. 
     * Appropriate function imports, exports, and tables are defined in the function object.
     *
     * @param repository The JCO repository object to the ABAP system.
     * @param fctName Name of the function object to be retrieved.
     * @exception BackgroundException Thrown if the function template cannot be found.
     */
    public static JCoFunction getFunction(JCoRepository repository, String fctName) throws BackgroundException {
        JCoFunctionTemplate ft = null; 
        try {
            ft = repository.getFunctionTemplate(fctName);
        } catch (JCoException ex) {
            cat.log(500, loc, (Object) "vmc_bp_0012", Args.set(fctName), "Cannot found function module \"{0}\" in the repository.");
            throw new BackgroundException("vmc_bp_0012", fctName);
        }
        // A lookup that returns null without an exception is reported the same way as a
        // JCoException, so callers see one error for both cases.
        if (ft == null) {
            cat.log(500, loc, (Object) "vmc_bp_0012", Args.set(fctName), "Cannot found function module \"{0}\" in the repository.");
            throw new BackgroundException("vmc_bp_0012", fctName);
        }
        // Each call creates a new function instance from the template.
        return ft.getFunction();
    }

}
