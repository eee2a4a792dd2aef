/*
 * Receives transport commands from function module calls and runs each one against the
 * classloading database, the configuration storage or an SCA deployer. It reports an error code
 * and text back through the call's export parameters. init must run first, because it sets the
 * shared static logging locations and opens the database handle that every command uses. Each
 * request goes from handleRequest to handleFunctionCall, optionally inside a database synchronized
 * action. There the PT_OPTIONS table is copied into Properties, PF_COMMAND picks one do method,
 * and the returned CommandResult is written to PF_ERROR_CODE and PF_ERROR_INFORMATION. Lock
 * failures and other exceptions that escape a command reach the caller as HandlerAbortException
 * instead.
 */
package com.sap.vmc.transport.impl;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.classload.admin.DBException;
import com.sap.vmc.classload.admin.DBFactory;
import com.sap.vmc.classload.admin.RfcHelper;
import com.sap.vmc.classload.admin.impl.ConfigHelper;
import com.sap.vmc.config.persistence.ConfigStorageException;
import com.sap.vmc.config.persistence.XMLUpload;
import com.sap.vmc.internationalization.MessageResource;
import com.sap.vmc.internationalization.ResourceException;
import com.sap.vmc.internationalization.ResourceManagerFactory;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;
import com.sap.vmc.runtime.RuntimeInformation;
import com.sap.vmc.transport.db.impl.DbAlreadyLockedException;
import com.sap.vmc.transport.db.impl.DbLockManager;
import com.sap.vmc.transport.db.impl.DbLockingEnqueueException;
import com.sap.vmc.transport.db.impl.DbLockingTimeoutException;
import com.sap.vmc.transport.db.impl.DbSynchronizedAction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Handles transport commands sent by function module calls through the
 * RFCContainer. <code>handleRequest(Call functionCall)</code> is called for
 * every incoming call.
 */
public class CommandHandler implements Handler, ResourceKeys {

    //
    // Trace and logging stuff
    //
    private static Location    LOC = null;
    /**
     * LOC and CAT are static and stay null until init assigns them, so every method that traces or
     * logs depends on init having run first.
     */
    private static LocalizableCategory CAT = null;

    private static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
    /**
     * Loaded lazily on the first request by initMessageResource; if loading fails the field stays
     * null and the next request tries again.
     */
    private static MessageResource DEFAULT_MESSAGE_RESOURCE;

    //
    // Command codes
    //
    private static final int CMD_JARC_DEPLOY        = 100;
    /**
     * Commands in the 100 range work on archives, the 200 range on configurations and the 300
     * range on SCA; a failure code is mostly the command number negated, so deploy 100 fails with
     * -100.
     */
    private static final int CMD_JARC_INTEGRATE     = 101;
    private static final int CMD_JARC_COMPACT       = 102;
    private static final int CMD_JARC_DELETE        = 103;
    private static final int CMD_JCFG_DEPLOY    = 200;
    private static final int CMD_JCFG_INTEGRATE = 201;
    private static final int CMD_JCFG_DELETE  = 202;
    /**
     * Values from -1 to -3 cover bad input for any command, with the unknown command number or the
     * offending option key as error text.
     */
    private static final int CMD_RES_UNKNOWN_COMMAND            = -1;
    private static final int CMD_RES_MISSING_PARAMETERS            = -2;
    private static final int CMD_RES_INVALID_PARAMETER            = -3;
    /**
     * Both SCA commands also report -100 on a RuntimeException, and configuration delete 202
     * reports -201 because it shares doIntegrateConfig with 201.
     */
    private static final int CMD_RES_JARC_DEPLOY_FAILED            = -100;
    private static final int CMD_RES_JARC_INTEGRATE_FAILED        = -101;
    private static final int CMD_RES_JARC_COMPACT_FAILED        = -102;
    private static final int CMD_RES_JARC_DELETE_FAILED         = -103;
    private static final int CMD_RES_JARC_COMPONENT_NOT_FOUND   = -104;
    private static final int CMD_RES_JCFG_DEPLOY_FAILED       = -200;
    private static final int CMD_RES_JCFG_INTEGRATE_FAILED       = -201;

    // SCA Admin functions
    private static final int CMD_SCA_DEPLOY = 301;
    private static final int CMD_SCA_GET_LIST = 302;
    
    
    //
    // Keys for the option table lines.
    //
    private static final String KEY_FILENAME = "FILENAME";
    /**
     * Keys of PT_OPTIONS rows; which keys are required depends on the command, and each do method
     * reports the first missing one as error text.
     */
    private static final String KEY_MODULENAME = "MODNAME";
    private static final String KEY_COMPONENTNAME = "COMPNAME";
    private static final String KEY_USERNAME        = "UNAME";
    private static final String KEY_SYS_STARTUP_STAMP = "SSTARTSTAMP";
    private static final String KEY_APPLICATION = "APPLICATION";
    private static final String KEY_LOGICAL = "LOGICAL";
    private static final String KEY_BASE = "BASE";
    private static final String KEY_VERSION = "VERSION";
    private static final String KEY_ATTR2NODES = "ATTR2NODES";
    /**
     * Only the presence of FORCESPCHECK matters: any value, even an empty one, turns the support
     * package check on in getSCADeployer.
     */
    private static final String KEY_FORCE_SUPPORT_PACKAGE_CHECK = "FORCESPCHECK";
    private static final String KEY_KERNELPATCH = "KERNELPATCH";
    /**
     * STICKYFLAG counts as set for X in either case; when the key is absent the module is not
     * sticky.
     */
    private static final String KEY_STICKYFLAG = "STICKYFLAG";

    /**
     * The JDBC URL for the Classloading persistence database.
     */
    public static final String CLASSLOAD_DB = "jdbc:opensql:";

    /**
     * Name of the jar entry holding the RFM module bindings.
     */
    private static final String RFM_DEF_RESOURCE
        = "rfm_definition.properties";

    /**
     * The classload db object for deployment.
     */
    private DB classloadDB;

    /**
     * Wrapper for logging and tracing.
     */
    private LogManager logger = new LogManager("Deployment", this
            .getClass().getPackage().getName(),"VMC_DEPLOYMENT");

    
    /**
     * Holds error code and message of a processed command. At the end of
     * processing, the <code>CommandResult</code> is written into the export
     * parameters PF_ERROR_CODE and PF_ERROR_INFORMATION.
     */
    private static class CommandResult {
    
        /**
         * The error code.
         */
        int error_code = 0;
        
        /**
         * The error message.
         */
        String error_information = "";
        
        /**
         * The constructor.
         */
        CommandResult() {
            // Code 0 with empty text is the success result that each command returns when it
            // finishes without error.
            error_code = 0;
            error_information = "";
        }

        /**
         * The constructor.
         * @param code The error code.
         * @param message The error information (error message).
         */
        CommandResult(int code, String message) {
            error_code = code;
            error_information = message;
        }

        /**
         * Returns a string representation of the command result.
         * @return The string representation of the command result.
         */
        public String toString() {
            // With code -2 and info FILENAME this yields "Result: Error code  -2, error info
            // FILENAME", with two spaces before the number; substring(0) turns the buffer into a
            // String.
            StringBuffer buf = new StringBuffer(128);
            return buf.append("Result: Error code  ").append(Integer.toString(error_code))
                      .append(", error info ").append(error_information)
                      .substring(0);
        }
    }


    /**
     * The initialization method, called after the instance has been created.
     * Connects to the classloading database.
     *
     * @param context the <code>HandlerContext</code> within which this
     *                handler is initialized
     * @throws HandlerAbortException thrown when the classloading database
     *                               cannot be obtained
     */
    public void init(HandlerContext context) throws HandlerAbortException {
        // Because LOC and CAT are static, assigning them here makes them shared by all instances
        // and usable only after some instance has run init.
        LOC = Location.getLocation(CommandHandler.class);
        CAT = LocalizableCategory.getCategory("/System/Server","Transport");

        String subloc = "init()";
        LOC.entering(subloc);

        try {
            // Any exception while obtaining the database is turned into a HandlerAbortException
            // below, so init never completes normally without a database handle.
            classloadDB = DBFactory.getDB(CLASSLOAD_DB);
            LOC.debugT(subloc, "Got classload database <{0}>", Args.set(classloadDB));
        }
        catch (Exception ex) {
            HandlerAbortException aex = new HandlerAbortException("No connection to the classloading subsystem.", ex);
            CAT.logThrowable(500, LOC, subloc, 1, "No connection to the classloading subsystem.", ex);

            throw aex;
        }
        finally {
            // Runs on both the success path and the abort path, so entering and exiting stay
            // paired in the trace.
            LOC.exiting(subloc);
        }
    }


    /**
     * The destroy method, called after the instance has been taken out of
     * service. Drops the reference to the classloading database.
     */
    public void destroy() {
        // Commands use classloadDB directly, so requests handled after destroy would find it null.
        if (classloadDB != null) {
            classloadDB = null;
        }
    }

    
    /**
     * Handles a request from a function module. If transport locking is
     * enabled, the call is processed inside a database synchronized action.
     * 
     * @param    functionCall the <code>Call</code>-object containing the call
     *                        from the function module.
     * @throws AbapException declared by the <code>Handler</code> interface.
     * @throws HandlerAbortException if processing the call failed.
     */
    public void handleRequest(final Call functionCall) throws AbapException,HandlerAbortException {
        String subloc = "handleRequest()";
        final Call theFunctionCall = functionCall;
        // The message resource is loaded on the first request rather than in init; once loading
        // has succeeded, this check lets later requests skip it.
        if (DEFAULT_MESSAGE_RESOURCE == null) {
            initMessageResource();
        }

        LOC.entering(subloc);
        
        try {
            // With locking enabled, the whole command runs inside the synchronized action, from
            // reading the options to writing the result; otherwise it runs directly.
            if (DbLockManager.TRANSPORT_LOCKING_ENABLED) {
                DbLockManager.executeDbSybchronized(new DbSynchronizedAction() {

                    public void run() throws Exception {
                        handleFunctionCall(theFunctionCall);
                    }
                });
            } else {
                handleFunctionCall(theFunctionCall);
            }

        } catch (DbLockingTimeoutException e) {
            LOC.catching(subloc, e);
            HandlerAbortException ex = new HandlerAbortException(
                    "DB timeout expired. Another system instance may already update the database.");
            LOC.throwing(subloc, ex);
            throw ex;
        } catch (DbAlreadyLockedException e) {
            LOC.catching(subloc, e);
            HandlerAbortException ex = new HandlerAbortException("Database locked by another VM");
            LOC.throwing(subloc, ex);
            throw ex;
        } catch (DbLockingEnqueueException e) {
            LOC.catching(subloc, e);
            HandlerAbortException ex = new HandlerAbortException("Enqueue error: " + e.getMessage());
            LOC.throwing(subloc, ex);
            throw ex;
        } catch(Exception e) {
            LOC.catching(subloc, e);
            HandlerAbortException ex = new HandlerAbortException("Error: " + e.getMessage());
            LOC.throwing(subloc, ex);
            throw ex;
        }

        // Reached only when no exception was thrown; the failure paths trace through LOC.throwing
        // instead.
        LOC.exiting(subloc);
    }

    /**
     * Processes a function module call: reads the options table and the
     * command code PF_COMMAND, dispatches the command and writes the result
     * into PF_ERROR_CODE and PF_ERROR_INFORMATION.
     * 
     * @param  fc   the <code>Call</code>-object containing the call
     *              from the function module
     */
    private void handleFunctionCall(Call fc) {
        String subloc = "handleFunctionCall()";
        LOC.entering(subloc);
        // a local return object
        CommandResult result = null;
        
        // The JCo function carries the import, export and table parameter lists of the function
        // module interface; options, command code and result fields are all read or written
        // through it.
        JCoFunction fct = fc.getCallDescription();
        // JCoParameterList has 3 types: import, export, table
        JCoParameterList imports = fct.getImportParameterList();
        JCoParameterList exports = fct.getExportParameterList();
        JCoParameterList tables = fct.getTableParameterList();
        
        //---------------------- Table Start --------------
        JCoTable optionTable = tables.getTable("PT_OPTIONS");
        // interpret the table and build our own properties representation
        Properties options = propertiesFromJCOTable(optionTable);
        //---------------------- Table End --------------
        

        //---------------------- Export Start (SCA) --------------
        JCoTable messages = null;
        // PT_MESSAGES and PT_DEPLOYABLES exist only in some function module interfaces, so both
        // stay null when absent; only the SCA commands use them.
        if (exports.getListMetaData().hasField("PT_MESSAGES")) {
            messages = exports.getTable("PT_MESSAGES");
        }
        JCoTable deployableList = null;
        if (exports.getListMetaData().hasField("PT_DEPLOYABLES")) {
            deployableList = exports.getTable("PT_DEPLOYABLES");
        }
        //---------------------- Export end (SCA) --------------
        

        //----------------------------------------------
        // Cleanup from the call...
        optionTable.clear();
        
        // PT_OPTIONS was cleared just above after its rows were copied, so the commands read only
        // the Properties copy. The session user fetched here is used only by the SCA deploy; the
        // archive and configuration commands take their user from the UNAME option.
        String userName = RuntimeInformation.getInstance().
        	getUserInfo().getUsername().trim();
        // PF_COMMAND selects the command; a value outside the listed codes falls to default and
        // returns -1 with the number as text, so 999 gives error text "999".
        int cmd = imports.getInt("PF_COMMAND");
        LOC.debugT(subloc, "Executing command <{0}> with options <{1}>", Args.set(cmd, options));

        switch (cmd) {
            case CMD_JARC_DEPLOY:
                result = doDeployArchive(options);
                break;
            case CMD_JARC_INTEGRATE:
                result = doIntegrateArchive(options);
                break;
            case CMD_JARC_COMPACT:
                result = doCompactArchive(options);
                break;
            case CMD_JARC_DELETE:
                result = doDeleteArchive(options);
                break;
            case CMD_JCFG_DEPLOY:
            	result = doDeployConfig(options);
                break;
            case CMD_JCFG_INTEGRATE:
            	result = doIntegrateConfig(options, false);
                break;
            case CMD_JCFG_DELETE:
            	result = doIntegrateConfig(options, true);
                break;
            case CMD_SCA_DEPLOY:
            {
            	DeploymentControl control [] = null;
            	// Control rows are optional: a missing table and an empty one both leave control
            	// null for doDeploySCA.
            	JCoTable controlRFC = imports.getTable("PT_DEPLOY_CONTROL");
            	if (controlRFC != null)
            		control = getDeploymentControl(controlRFC);
            	result = doDeploySCA(options, userName, control, deployableList, messages);
                break;
            }
            case CMD_SCA_GET_LIST:
            	result = doSCAGetList(options, deployableList, messages);
            	break;
            default:
                CAT.warning(LOC, subloc, 2, "Unknown transport command " + cmd);
                result = new CommandResult(CMD_RES_UNKNOWN_COMMAND,
                                           Integer.toString(cmd));
                break;
        }
        
        // Every switch branch assigns result, so these writes run for each call whose command
        // returns normally; an exception escaping a command skips them.
        exports.setValue("PF_ERROR_CODE", result.error_code);
        exports.setValue("PF_ERROR_INFORMATION", result.error_information);
        LOC.exiting(subloc, result.toString());
        return;
    }

    /**
     * Initializing the message resource
     */
    private void initMessageResource() {
        try {
            // The SVMCRT_TRANSPORT messages are fetched for DEFAULT_LOCALE only; a
            // ResourceException is logged and swallowed, leaving the field null.
            DEFAULT_MESSAGE_RESOURCE = ResourceManagerFactory.getInstance().getMessageResourceManager("SVMCRT_TRANSPORT").getMessageResource(DEFAULT_LOCALE);
        } catch (ResourceException rex) {
            CAT.logThrowable(400, LOC, "SVMCRT_TRANSPORT", 0,
                                   "Resource manager not found.", rex);
            rex.printStackTrace();
        }
    }
    
    /**
     * Gets the list of deployable items (SCA) and writes it into the
     * deployable list table.
     */
    private CommandResult doSCAGetList(Properties options, JCoTable deployableListRFC, JCoTable messages) {
        try {
	        // A new SCADeployer is built from the options on each call, and its deployables are
	        // copied into PT_DEPLOYABLES, which the interface therefore has to provide.
	        Deployable [] list = getSCADeployer(options).getDeployables(messages);
	    	fillDeployablesListRFC (list, deployableListRFC);
        }
        catch (RuntimeException rEx){
           	String message = "An uncaught RuntimeException occurred.";
        	logger.logThrowable(messages, 20, message, null, rEx);
        	return new CommandResult(CMD_RES_JARC_DEPLOY_FAILED, message);
        }
        return new CommandResult();
    }
    
    /**
     * Deploys the archive referenced by the FILENAME option as the given user
     * and writes the resulting deployables into the deployable list table.
     */
    private CommandResult doDeploySCA(Properties options, String userName, DeploymentControl control[], JCoTable deployableListRFC, JCoTable messages) {
   		try {
	   		// The user comes from the runtime session, not from the UNAME option, and control is
	   		// null when no control rows were sent.
	   		Deployable [] list = getSCADeployer(options).deployArchive(userName, control, messages);
	   		fillDeployablesListRFC (list, deployableListRFC);
        }
        catch (RuntimeException rEx){
           	String message = "An uncaught RuntimeException occurred.";
        	logger.logThrowable(messages, 20, message, null, rEx);
        	return new CommandResult(CMD_RES_JARC_DEPLOY_FAILED, message);
        }
        return new CommandResult();
   	}

    /**
     * Deploys one module of a component into the classloading database. Options are checked in the
     * order MODNAME, COMPNAME, FILENAME, UNAME, and the first missing one is returned with -2, so
     * options lacking both COMPNAME and FILENAME report COMPNAME.
     */
    private CommandResult doDeployArchive(Properties options) {
        String subloc = "doDeployArchive()";
        LOC.entering(subloc);

        CommandResult result = null;

        String modname = options.getProperty(KEY_MODULENAME);
        if (modname == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS,
                                       KEY_MODULENAME);
            LOC.exiting(subloc);
            return result;
        }

        String componentName = options.getProperty(KEY_COMPONENTNAME);
        if (componentName == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS,
                                       KEY_COMPONENTNAME);
            LOC.exiting(subloc);
            return result;
        }

        String filename = options.getProperty(KEY_FILENAME);
        if (filename == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS,
                                       KEY_FILENAME);
            LOC.exiting(subloc);
            return result;
        }

        String username = options.getProperty(KEY_USERNAME);
        if (username == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS,
                                       KEY_USERNAME);
            LOC.exiting(subloc);
            return result;
        }

        String stickyFlag = options.getProperty(KEY_STICKYFLAG);
        // x or X marks the module sticky; any other value, or no STICKYFLAG at all, leaves it
        // false.
        boolean isSticky = stickyFlag != null && stickyFlag.equalsIgnoreCase("X");
        try {
            // Bindings are read from the jar before the transaction starts, so a missing or
            // unreadable file fails with -100 before anything is written. A jar without the
            // definition entry yields null, which is passed to setBindings as is.
            Map bindings = getRfmBindings(filename);

            // The transaction is opened as the UNAME user, and the single commit below completes
            // it.
            DB.Deployment transaction = classloadDB.startDeployment(username);
            DB.Deployment.Module module = transaction.patch(componentName)
                                            .insert(modname);

            module.setSource(filename);

            module.setSticky(isSticky);

            try {
                module.setBindings(bindings, null);
                LOC.debugT(subloc, "Deploying module {0} of component {1} as user {2}", Args.set(modname,
                                                                                                componentName,
                                                                                                username));
                transaction.commit();
            } finally {
                // unsetSource runs whether commit succeeds or throws, so the source set above is
                // withdrawn from the module on both paths.
                module.unsetSource(filename);
            }

            result = new CommandResult();
        } catch (Exception ex) {
            // Any exception, including the IOException from reading the jar, becomes -100 with its
            // localized message as error text.
            result = new CommandResult(CMD_RES_JARC_DEPLOY_FAILED,
                                       ex.getLocalizedMessage());

            LOC.errorT(subloc, "Error deploying module {0} of component {1}: {2}", Args.set(modname,
                                                                                            componentName,
                                                                                            ex.getMessage()));
        }

        LOC.exiting(subloc);
        return result;
    }

    /**
     * Deletes a whole component, or only one module of it when MODNAME is given; COMPNAME and
     * UNAME are required and MODNAME is optional.
     */
    private CommandResult doDeleteArchive(Properties options) {
        String subloc = "doDeleteArchive()";
        LOC.entering(subloc);

        CommandResult result = null;

        String componentName = options.getProperty(KEY_COMPONENTNAME);

        if (componentName == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS,
                                       KEY_COMPONENTNAME);
            LOC.exiting(subloc);
            return result;
        }

        String username = options.getProperty(KEY_USERNAME);
        if (username == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS,
                                       KEY_USERNAME);
            LOC.exiting(subloc);
            return result;
        }

        String modname = options.getProperty(KEY_MODULENAME);

        try {
            DB.Deployment transaction = classloadDB.startDeployment(username);

            if (modname == null) {
                LOC.debugT(subloc, "Deleting entire component {0} as user {1}", Args.set(componentName, username));

                transaction.delete(componentName);
            } else {
                LOC.debugT(subloc, "Deleting module {0} of component {1} as user {2}", Args.set(modname,
                                                                                                componentName,
                                                                                                username));

                DB.Deployment.Component currentComponent = transaction.patch(componentName);

                // A null result from patch means the component is unknown: the method returns -104
                // with the component name and leaves the started transaction uncommitted.
                if (currentComponent == null) {
                    LOC.errorT(subloc, "Could not find component {0}. Module {1} not deleted.",
                                     Args.set(componentName, modname));

                    result = new CommandResult(CMD_RES_JARC_COMPONENT_NOT_FOUND,
                                               componentName);

                    LOC.exiting(subloc);
                    return result;
                }

                currentComponent.delete(modname);
            }

            // One commit covers either kind of deletion.
            transaction.commit();

            result = new CommandResult();
        } catch (Exception ex) {
            result = new CommandResult(CMD_RES_JARC_DELETE_FAILED,
                                       ex.getLocalizedMessage());

            // Any exception becomes -103; modname is null in this log line when a whole component
            // was being deleted.
            LOC.errorT(subloc, "Error deleting module {0} of component {1}: {2}", Args.set(modname,
                                                                                            componentName,
                                                                                            ex.getMessage()));
        }

        LOC.exiting(subloc);
        return result;
    }

    /**
     * Integrates one module of a component through a separate integration transaction; unlike
     * deploy, it needs neither a user nor a file.
     */
    private CommandResult doIntegrateArchive(Properties options) {
        String subloc = "doIntegrateArchive()";
        LOC.entering(subloc);

        CommandResult result = null;

        String modname = options.getProperty(KEY_MODULENAME);
        if (modname == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS,
                                       KEY_MODULENAME);

            LOC.exiting(subloc);
            return result;
        }

        String componentName = options.getProperty(KEY_COMPONENTNAME);
        if (componentName == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS,
                                       KEY_COMPONENTNAME);

            LOC.exiting(subloc);
            return result;
        }

        try {
            DB.Integration transaction = classloadDB.startIntegration();

            transaction.integrate(componentName, modname);

            LOC.debugT(subloc, "Integrating module {0} of component {1}", Args.set(modname, componentName));
            transaction.commit();
            result = new CommandResult();
        } catch (Exception ex) {
            result = new CommandResult(CMD_RES_JARC_INTEGRATE_FAILED,
                                       ex.getLocalizedMessage());
            LOC.errorT(subloc, "Error integrating module {0} of component {1}: {2}", Args.set(modname,
                                                                                              componentName,
                                                                                              ex.getMessage()));
        }

        LOC.exiting(subloc);
        return result;
    }

    private CommandResult doCompactArchive(Properties options) {
        String  subloc = "doCompactArchive()";
        LOC.entering(subloc);

        CommandResult result = null;

        String  sstamp = options.getProperty(KEY_SYS_STARTUP_STAMP);

        if (sstamp == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS,
                                       KEY_SYS_STARTUP_STAMP);
            LOC.exiting(subloc);
            return result;
        }

        long    stamp;
        try {
            // SSTARTSTAMP must be a decimal long. "1234" parses, while "12a" returns -3 with the
            // key name as text instead of failing the whole call.
            stamp = Long.parseLong(sstamp);
        } catch (NumberFormatException ex) {
            result = new CommandResult(CMD_RES_INVALID_PARAMETER,
                                       KEY_SYS_STARTUP_STAMP);
            LOC.exiting(subloc);
            return result;
        }

        try {
            LOC.debugT(subloc, "Compacting modules using timestamp {0}", Args.set(stamp));

            // Only DBException is caught and mapped to -102; other exceptions from compact
            // propagate to handleRequest.
            classloadDB.compact(stamp);
            result = new CommandResult();
        } catch (DBException ex) {
            result = new CommandResult(CMD_RES_JARC_COMPACT_FAILED,
                                       ex.getLocalizedMessage());
            LOC.errorT(subloc, "Error compacting modules: {0}", Args.set(ex.getMessage()));
        }

        LOC.exiting(subloc);
        return result;
    }

    /**
     * Uploads a configuration XML file and, when COMPNAME is given, also records it for that
     * component in the classloading database. APPLICATION, BASE, LOGICAL, VERSION, ATTR2NODES and
     * FILENAME are required and checked in that order.
     */
    private CommandResult doDeployConfig(Properties options) {
        String   subloc = "doDeployConfig()";

        LOC.entering(subloc);

        CommandResult result = null;
        String application = options.getProperty(KEY_APPLICATION);
        if(application == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS, KEY_APPLICATION);
            LOC.exiting(subloc);
            return result;
        }
        String base_str = options.getProperty(KEY_BASE);
        if(base_str == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS, KEY_BASE);
            LOC.exiting(subloc);
            return result;
        }
        // BASE is true only for "1" after trimming, so " 1 " is true while "0", "X" or "true" are
        // false.
        boolean  base = base_str.trim().equals("1");
        String logical = options.getProperty(KEY_LOGICAL);
        if(logical == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS, KEY_LOGICAL);
            LOC.exiting(subloc);
            return result;
        }
        String version_str = options.getProperty(KEY_VERSION);
        if(version_str == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS, KEY_VERSION);
            LOC.exiting(subloc);
            return result;
        }
        // VERSION is parsed outside the try, so a non-numeric value throws NumberFormatException
        // out of this method, and handleRequest turns it into a HandlerAbortException instead of
        // an error code.
        int version = Integer.parseInt(version_str.trim());
        String attr2nodes_str = options.getProperty(KEY_ATTR2NODES);
        if(attr2nodes_str == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS, KEY_ATTR2NODES);
            LOC.exiting(subloc);
            return result;
        }
        // ATTR2NODES is compared case-sensitively, unlike STICKYFLAG: "X" sets it and "x" does
        // not.
        boolean attr2nodes = attr2nodes_str.trim().equals("X");
        String  filename = options.getProperty(KEY_FILENAME);
        if (filename == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS, KEY_FILENAME);
            LOC.exiting(subloc);
            return result;
        }

        String compName = options.getProperty(KEY_COMPONENTNAME);

        try {
            File file = new File(filename);

            // The upload runs before the COMPNAME branch, so a missing UNAME is reported with -2
            // only after the file has already been uploaded.
            XMLUpload.uploadXML(file, attr2nodes, null, null, null,
                                application, logical, version,
                                base, 2, null, compName);
            if (compName != null) {
                String username = options.getProperty(KEY_USERNAME);
                if (username == null) {
                    result = new CommandResult(CMD_RES_MISSING_PARAMETERS, KEY_USERNAME);
                    LOC.exiting(subloc);
                    return result;
                }

                LOC.debugT(subloc, "Deploying configuration for component {0} as user {1}", Args.set(compName, username));

                deployConfigImpl(compName, application,  logical, 
                        base, file, username);
            }
            result = new CommandResult();
        }
        catch (ConfigStorageException ex) {
            result = new CommandResult(CMD_RES_JCFG_DEPLOY_FAILED,
                    ex.getLocalizedMessage());
            LOC.errorT(subloc, "Error deploying configuration {0}: {1}",
                    Args.set(compName, ex.getMessage()));
        } catch (DBException ex) {
            result = new CommandResult(CMD_RES_JCFG_DEPLOY_FAILED,
                    ex.getMessage());
            LOC.errorT(subloc, "Error deploying configuration {0}: {1}",
                    Args.set(compName, ex.getMessage()));
        }

        LOC.exiting(subloc);
        return result;
    }


    /**
     * Integrates a component's configuration or, with delete true, removes it. COMPNAME,
     * APPLICATION, BASE, LOGICAL and VERSION are required, and commands 201 and 202 differ only in
     * the delete flag.
     */
    private CommandResult doIntegrateConfig(Properties options, boolean delete) {
        String   subloc               = "doIntegrateConfig()";

        LOC.entering(subloc);

        CommandResult   result = null;
        String  compName        = options.getProperty(KEY_COMPONENTNAME);
        if (compName == null) {
        	result = new CommandResult(CMD_RES_MISSING_PARAMETERS, KEY_COMPONENTNAME);
            LOC.exiting(subloc);
            return result;
        }
        
        String application = options.getProperty(KEY_APPLICATION);
        if(application == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS, KEY_APPLICATION);
            LOC.exiting(subloc);
            return result;
        }
        String base_str = options.getProperty(KEY_BASE);
        if(base_str == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS, KEY_BASE);
            LOC.exiting(subloc);
            return result;
        }
        boolean  base = base_str.trim().equals("1");
        String logical = options.getProperty(KEY_LOGICAL);
        if(logical == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS, KEY_LOGICAL);
            LOC.exiting(subloc);
            return result;
        }
        String version_str = options.getProperty(KEY_VERSION);
        if(version_str == null) {
            result = new CommandResult(CMD_RES_MISSING_PARAMETERS, KEY_VERSION);
            LOC.exiting(subloc);
            return result;
        }

        try {
            // Parsing sits inside the try, but only DBException is caught, so a non-numeric
            // VERSION still throws out of this method.
            int version = Integer.parseInt(version_str.trim());

            LOC.debugT(subloc, "Integrating configuration {0} for component {1} with logical {2}, base (3), version {4}, delete {5}",
            		Args.set(application,compName, logical, base, version, delete));

            integrateConfigImpl(compName, application,  logical,
                    base, version, delete);

            result = new CommandResult();
        }
        catch (DBException ex) {
            result = new CommandResult(CMD_RES_JCFG_INTEGRATE_FAILED,
                    ex.getMessage());
            LOC.errorT(subloc, "Error integrating configuration {0}: {1}",
                    Args.set(compName, ex.getMessage()));
        }

        LOC.exiting(subloc);
        return result;
    }


    /**
     * Records the configuration file under a component in one deployment transaction opened as
     * userName; a DBException from any step leaves the commit unreached.
     */
    private void deployConfigImpl(String compName,  String application,
            String logical, boolean base, File file, String userName)
                throws DBException {
        // The configuration name is derived from application, logical and base only; version plays
        // no part in it.
        String configuration = ConfigHelper.getConfigurationName(application, logical, base);
        DB.Deployment deployment = classloadDB.startDeployment(userName);
        DB.Deployment.Component component =deployment.patch(compName);
        component.getConfigurations().apply(configuration, file);
        deployment.commit();
    }

    private void integrateConfigImpl(String compName,  String application,
            String logical, boolean base, int version,
            boolean delete) throws DBException {

        // Each call opens its own integration transaction and commits it after the single
        // integrateConfiguration step.
        DB.Integration integration = classloadDB.startIntegration();
        integration.integrateConfiguration(compName, application, logical, base, version, delete);

        integration.commit();
    }



    /**
     * Converts PT_DEPLOY_CONTROL into one DeploymentControl per row, reading columns by position:
     * 0 and 1 as strings, 2 as an int. Three rows give an array of three, and an empty table gives
     * null.
     */
    private DeploymentControl [] getDeploymentControl(JCoTable controlRFC) {
        if (controlRFC.isEmpty()) {
            return null;
        }

        int numRows = controlRFC.getNumRows();
        DeploymentControl result [] = new DeploymentControl[numRows];
        // firstRow puts the cursor on the first row and nextRow advances it once per element, so
        // row i fills result[i].
        controlRFC.firstRow();
        for (int i = 0; i < numRows; i++) {
            // columns: two strings and an int
        	result[i] = new DeploymentControl(
                controlRFC.getString(0), 
                controlRFC.getString(1), 
                controlRFC.getInt(2));
            controlRFC.nextRow();
        }
        return result;
    }
    
    /**
     * A fresh SCADeployer is built for each command from the shared classloadDB with FILENAME and
     * KERNELPATCH; either of these is null when its option is missing.
     */
    private SCADeployer getSCADeployer(Properties options) {
        SCADeployer processor = new SCADeployer (classloadDB, options.getProperty(KEY_FILENAME), options.getProperty(KEY_KERNELPATCH));
        if(options.getProperty(KEY_FORCE_SUPPORT_PACKAGE_CHECK)!=null) processor.setScSupportPackageCheckActive(true);
        return processor;
    }
    
    /**
     * Fills the deployable list table with the specified list of Deployables.
     * @param list the deployables
     * @param deployableListRFC the table to fill
     */
    private void fillDeployablesListRFC (Deployable [] list, JCoTable deployableListRFC) {
        // Clearing before appending makes the table hold exactly list.length rows, one per
        // deployable. list must not be null, and an empty array leaves the table empty.
        deployableListRFC.clear();
        deployableListRFC.appendRows(list.length);
       	for (int i = 0; i < list.length; i++) {
       		// Columns are written by position 0 to 13, so this order has to match the field order
       		// of the PT_DEPLOYABLES table.
       		deployableListRFC.setValue(0, list[i].getComponentName());
       		deployableListRFC.setValue(1, list[i].getName());
       		deployableListRFC.setValue(2, list[i].getType());
       		deployableListRFC.setValue(3, list[i].getState());
       		deployableListRFC.setValue(4, list[i].getTransportKey());
       		deployableListRFC.setValue(5, list[i].getDevPackage());
       		deployableListRFC.setValue(6, list[i].getImplVendorID());
       		deployableListRFC.setValue(7, list[i].getImplVendor());
       		deployableListRFC.setValue(8, list[i].getImplVersion());
       		deployableListRFC.setValue(9, list[i].getSpecVersion());
       		deployableListRFC.setValue(10, list[i].getSpecVendor());
       		deployableListRFC.setValue(11, list[i].getSapRelease());
       		deployableListRFC.setValue(12, list[i].getSupportPack());
       		deployableListRFC.setValue(13, list[i].getKernelPatch());
       		// Advancing the cursor after each deployable makes consecutive deployables fill
       		// consecutive rows.
       		deployableListRFC.nextRow();
        }
    }

    
    /**
     * Converts the option table (PROPERTY_KEY / PROPERTY_VALUE rows) into
     * a <code>Properties</code> object.
     * 
     * @param t the option table, may be null.
     * @return a new Properties object holding the table's entries.
     */
    private static Properties propertiesFromJCOTable(JCoTable t ) {
        // Reads PROPERTY_KEY and PROPERTY_VALUE by name. A null or empty table yields empty
        // Properties, and a repeated key keeps the value from its last row.
        Properties props = new Properties();
        if ((t != null) && (t.getNumRows() > 0)) {
            t.firstRow();
            // A do-while fits because firstRow already points at a row and nextRow returns false
            // after the last one, so every row, even a single one, is read exactly once.
            do {
                props.setProperty(t.getString("PROPERTY_KEY"), t.getString("PROPERTY_VALUE"));
            } while(t.nextRow());
        }
        return props;
    }


    /**
     * Reads the module bindings from the rfm_definition.properties entry of the jar. Returns null
     * when the jar lacks that entry, and throws IOException when the file cannot be opened as a
     * jar.
     */
    private static Map getRfmBindings(String jarFileName) throws IOException {

        JarFile jar;
        jar = new JarFile(jarFileName);

        try {
            JarEntry entry = jar.getJarEntry(RFM_DEF_RESOURCE);
            if (entry == null)
                return null;

            InputStream is = jar.getInputStream(entry);
            Map bindings;
            try {
                bindings = RfcHelper.getBindings(is);
            } finally {
                // Closing the stream here and the jar in the outer finally releases both on every
                // path, including the early null return and a failure inside getBindings.
                is.close();
            }
            return bindings;
        } finally {
            jar.close();
        }
    }
}
