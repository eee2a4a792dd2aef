package com.sap.vmc.monitoring;

import com.sap.vmc.core.internal.sharing.mutable.MutableBoolean;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.internationalization.ResourceException;
import com.sap.vmc.internationalization.ResourceManagerFactory;
import com.sap.vmc.internationalization.TextResource;
import com.sap.vmc.internationalization.TextResourceManager;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;

import java.io.PrintWriter;

/**
 * Logging context manager for VMC Monitoring.
 */
public class LogManager {
    /** name of the message class for message resources. */
    public static final String MESSAGE_CLASS = "CSM_VMC_MESSAGES";

    /** location representing the root package of VMC Monitoring. */
    private static Location ROOT_LOCATION = null;
    /** Root category for monitoring. */
    private static LocalizableCategory ROOT_CATEGORY = null;

    /** flag whether console logging is turned on. */
    private static boolean consoleOut = false;
    /** print writer for console logging. */
    private static PrintWriter out = new PrintWriter(System.out);

    /** shared flag whether console logging is turned on. */
    private static MutableBoolean stateVerbose = new MutableBoolean(false);

    /**
     * Turns the console log output to on/off.
     *
     * @param verbose
     *            flag whether the output should be turned on
     */
    public static void setVerbose(boolean verbose) {
        consoleOut = verbose;
    }

    /**
     * Turns the console log output to on/off.
     *
     * @param verbose
     *            flag whether the output should be turned on
     * @param redirectWriter
     *            specifies the print writer which gets the log messages, if
     *            <code>null</code> or not specified, the messages are written
     *            to system.out.
     */
    public static void setVerbose(boolean verbose, PrintWriter redirectWriter) {
        if (redirectWriter == null) {
            // A null writer restores a fresh writer on System.out, so out is never left null by
            // this method.
            out = new PrintWriter(System.out);
        } else {
            out = redirectWriter;
        }
        // The writer is replaced before the flag changes, so output switched on here already goes
        // to the new writer.
        setVerbose(verbose);
    }

    /**
     * returns whether console log output is turned on.
     *
     * <p>
     * console log output and location log output are separated. If this method
     * returns <code>true</code>, a developer can write output.
     * </p>
     *
     * @return turned on or not
     */
    public static boolean beDebug() {
        // Any of three sources enables debug output: the local flag, the shared flag mapped from
        // the logging closure, or the root location's own debug level. Calling getLocation(null)
        // here also runs init() on first use.
        return consoleOut || stateVerbose.get() || getLocation(null).beDebug();
    }

    /**
     * returns whether console log output is turned on.
     *
     * <p>
     * console log output and location log output are separated. If this method
     * returns <code>true</code>, a developer can write output.
     * </p>
     *
     * @param sublocation
     *            specifies a sublocation for which console logging should be
     *            turned on
     * @return turned on or not
     */
    public static boolean beDebug(String sublocation) {
        // Same three-way check as beDebug(), except the location part is resolved for the given
        // sublocation under the root location.
        return consoleOut || stateVerbose.get() || getLocation(sublocation).beDebug();
    }

    /**
     * Returns a location for a specified String. A sublocation of the root
     * location is returned.
     *
     * @param sublocation
     *            "." is interpreted as a distributer for the specified
     *            sublocations.
     * @return root location if <code>sublocation</code> is
     *         <code>null</code>, the newly created location otherwise.
     *
     * @see com.sap.vmc.logging.Location#getLocation(String)
     */
    public static Location getLocation(String sublocation) {
        // init() is lazy and runs from whichever accessor is called first. Both roots are assigned
        // together in init(), so testing either one is enough.
        if (ROOT_LOCATION == null) {
            init();
        }

        if (sublocation != null) {
            // A dotted sublocation such as "a.b" is resolved below the root location, not as an
            // absolute name.
            return Location.getLocation(ROOT_LOCATION, sublocation);
        }
        return ROOT_LOCATION;
    }

    /**
     * Returns a localizable category.
     *
     * @param subcategory
     *            specifies the subcategory
     * @return the requested localizable category
     */
    public static LocalizableCategory getCategory(String subcategory) {
        if (ROOT_CATEGORY == null) {
            init();
        }

        if (subcategory != null) {
            return LocalizableCategory.getCategory(ROOT_CATEGORY, subcategory);
        }
        return ROOT_CATEGORY;
    }

    /**
     * Logs a VMCMonitorException includig it's message and location.
     *
     * @param e
     *            specifies the exception
     */
    public static void logMonitorException(VMCMonitorException e) {
        String messageClass = e.getMessageClass();
        if (messageClass == null) {
            messageClass = MESSAGE_CLASS;
        }

        // This method reads both ROOT_CATEGORY and ROOT_LOCATION, so both must be set before the
        // call below.
        if (ROOT_CATEGORY == null) {
            init();
        }

        // log into security and debug log
        ROOT_CATEGORY.logThrowable(500, ROOT_LOCATION, messageClass, e.getMessageCode(), e
                .getMessage(), e.getMessageParameters(), e);

        // log into console, if necessary
        if (consoleOut || stateVerbose.get()) {
            // The console text is formatted from the exception's message class and code, not from
            // its detail message. The detail message is used only when no text resource is
            // available.
            TextResourceManager formatter = ResourceManagerFactory.getInstance().getTextResourceManager(
                    messageClass);
            try {
                TextResource resource = formatter.getTextResource();
                String message = null;
                if (resource != null) {
                    message = resource.getText(String.valueOf(e.getMessageCode()), e.getMessageParameters());
                } else {
                    message = e.getMessage();
                }
                out.println(message);
                out.flush();
            } catch (ResourceException e1) {
                // Formatting failures go to the same writer as the message itself, so a
                // console-only log still shows them.
                e1.printStackTrace(out);
            }
        }
    }

    /**
     * Writes the specified string to the console log and location log output.
     *
     * @param msg
     *            specifies the message string
     *
     * @see com.sap.vmc.logging.Location#debugT(String)
     */
    public static void debug(String msg) {
        // The location trace is always written; the console copy is written only when console
        // logging is switched on.
        getLocation(null).debugT(msg);
        if (consoleOut || stateVerbose.get()) {
            out.println(msg);
            out.flush();
        }
    }

    /**
     * Writes the specified string to the console log and location log output.
     *
     * @param msg
     *            specifies the message string
     * @param sublocation
     *            is interpreted as a distributer for the specified
     *            sublocations.
     *
     * @see com.sap.vmc.logging.Location#debugT(String)
     */
    public static void debug(String msg, String sublocation) {
        getLocation(sublocation).debugT(msg);
        if (consoleOut || stateVerbose.get()) {
            out.println(msg);
            out.flush();
        }
    }

    /**
     * Initialize the location and category of the Monitoring root package. A
     * mappable shared closure for controlling the console debug output is
     * created and mapped.
     */
    private static void init() {
        // The root location is named after this class's package, so locations under it follow that
        // package name.
        ROOT_LOCATION = Location.getLocation(LogManager.class.getPackage().getName());
        ROOT_CATEGORY = LocalizableCategory.getCategory("/System", "Alert_Monitoring");

        // create or map the logging state closure
        MappableSharedClosure closure = SharingDomain.getSharingDomainByFullName(MonitoringConstants.DOMAIN_PATH)
                .getMappableSharedClosure(MonitoringConstants.LOGGING_CONTEXT);
        // The logging flag is shared through a closure in the monitoring sharing domain. When one
        // already exists, its value replaces the local flag.
        MutableBoolean mappedState = (MutableBoolean) closure.map();
        if (mappedState == null) {
            try {
                // The first caller publishes its current local flag as the shared value, then maps
                // it back so later reads see the shared copy.
                closure.create(stateVerbose);
            } catch (NotShareableException e) {
                ROOT_LOCATION.traceThrowableT(500,
                        "Unexpected shareability exception occurred when trying to create logging state closure.", e);
                // On failure the local unshared flag stays in use, but both roots are already set,
                // so init() is not retried.
                return;
            }
            stateVerbose = (MutableBoolean) closure.map();
        } else {
            stateVerbose = mappedState;
        }
    }
}
