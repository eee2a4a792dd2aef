package com.sap.vmc.transport.impl;

import com.sap.sql.connect.JTSDataSource;
import com.sap.vmc.autojava.JobStep;
import com.sap.vmc.autojava.exception.AutoJavaException;
import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.classload.admin.DBException;
import com.sap.vmc.classload.admin.DBFactory;
import com.sap.vmc.core.SystemInfo;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;
import com.sap.vmc.transport.db.impl.DbAlreadyLockedException;
import com.sap.vmc.transport.db.impl.DbLockManager;
import com.sap.vmc.transport.db.impl.DbLockingEnqueueException;
import com.sap.vmc.transport.db.impl.DbLockingTimeoutException;
import com.sap.vmc.transport.db.impl.DbSynchronizedAction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Executes <code>DB.Integration</code> transactions on the classload analysis
 * subsystem for all entries in <code>SVMCRT_MOD_CAT</code> with state "N"
 * or "V" and for all pending configurations in <code>SVMCRT_CONF</code>.
 */
public class ModuleIntegrator implements JobStep, ResourceKeys {

    /**
     * LOC receives entry, exit and debug traces; CAT receives the logged errors and exceptions.
     */
    private final static Location LOC =
        Location.getLocation(ModuleIntegrator.class);
    private final static LocalizableCategory CAT =
        LocalizableCategory.getCategory("/System/Server/Transport");

    /**
     * These produce the CHANGE_DATE and CHANGE_TIME strings, for example a time of 14:05:09
     * becomes "140509".
     */
    private final static SimpleDateFormat DATE_FORMAT =
        new SimpleDateFormat("yyyyMMdd");
    private final static SimpleDateFormat TIME_FORMAT =
        new SimpleDateFormat("HHmmss");

    /**
     * Parameter 1 is the module name and parameter 2 the state; callers rebind only parameter 2 to
     * delete several states of one module with the same statement.
     */
    private final static String SQL_MOD_QUEUE_DELETE =
        "DELETE FROM \"SVMCRT_MOD_CAT\" WHERE " +
            "\"MODULE_NAME\"=? AND " +
            "\"STATE\"=?";

    /**
     * Only module name, state, component, date and time are bound; user, vendor and version
     * columns are fixed literals, and KERNEL_PATCH is '0000'.
     */
    private final static String SQL_MOD_QUEUE_INSERT =
        "INSERT INTO \"SVMCRT_MOD_CAT\" ( " +
            "\"MODULE_NAME\", " +
            " \"STATE\", " +
            " \"COMPONENT_NAME\", " +
            " \"CHANGE_DATE\", " +
            "  \"CHANGE_TIME\", " +
            " \"CHANGE_USER\", " +
            "  \"IMPLVENDORID\", " +
            "  \"IMPLVENDOR\", " +
            "  \"IMPLVERSION\", " +
            "  \"SPECVERSION\", " +
            "  \"SPECVENDOR\", " +
            "  \"SAP_RELEASE\", " +
            "  \"SUPPORT_PACK\", " +
            "  \"KERNEL_PATCH\" " +
            ")" +
            "VALUES (?,?,?,?,?,'SAPSYS',' ',' ',' ',' ',' ',' ',' ','0000')";

    /**
     * The column order here matches the getString indexes 1 to 6 read in integrateConfigurations.
     */
    private static final String SQL_CONF_SELECT =
        "SELECT APPLICATION, LOGICAL, BASE, VERSION, COMPONENT, \"STATE\" FROM SVMCRT_CONF WHERE \"STATE\" = 'N' OR \"STATE\" = 'V'";

    /**
     * Parameters 1 to 3 set state, date and time; parameters 4 to 7 identify the row by
     * application, logical name, base flag and version.
     */
    private static final String SQL_CONF_UPDATE =
        "UPDATE SVMCRT_CONF SET \"STATE\" = ?, " +
        " CHANGE_DATE = ?, " +
        " CHANGE_TIME = ?, " +
        " CHANGE_USER = 'SAPSYS' WHERE APPLICATION = ? AND " +
        " LOGICAL = ? AND " +
        " BASE = ? AND " +
        " VERSION = ?";

    /**
     * Pending rows with a blank component are deleted before the select runs, so they are never
     * integrated.
     */
    private static final String SQL_CONF_DELETE =
        "DELETE FROM SVMCRT_CONF WHERE COMPONENT = ' ' AND (\"STATE\" = 'V' OR \"STATE\" = 'N')";
    
    public ModuleIntegrator() {
    }

    /**
     * Any failure of the integration, including the three lock errors, reaches the caller as an
     * AutoJavaException with its own message.
     */
    public void execute(Map globalDataContext, Properties stepParams)
        throws AutoJavaException {
        final String loc = "execute()";
        LOC.entering(loc);
        
        // only runs on engine type 1
        if (SystemInfo.getEngineType() != 1)
            return;

        try {
            // With transport locking on, the integration runs inside DbLockManager's action;
            // otherwise it runs directly without any lock.
            if (DbLockManager.TRANSPORT_LOCKING_ENABLED) {
                DbLockManager.executeDbSybchronized(new DbSynchronizedAction() {
                    public void run() throws Exception {
                        executeIntegration();
                    }
                });
            } else {
                executeIntegration();
            }
        } catch (DbLockingTimeoutException ex) {
            LOC.catching(loc, ex);
            AutoJavaException aex = new AutoJavaException("DB timeout expired. Another system instance may already update the database.");
            LOC.throwing(loc, aex);
            throw aex;
            
        } catch (DbAlreadyLockedException ex) {
            LOC.catching(loc, ex);
            AutoJavaException aex = new AutoJavaException("Database locked by another VM");
            LOC.throwing(loc, aex);
            throw aex;
            
        } catch (DbLockingEnqueueException ex) {
            LOC.catching(loc, ex);
            AutoJavaException aex = new AutoJavaException("Enqueue error: " + ex.getMessage());
            LOC.throwing(loc, aex);
            throw aex;
            
        } catch (Exception ex) {
            LOC.catching(loc, ex);
            AutoJavaException aex = new AutoJavaException("Error: " + ex.getMessage());
            LOC.throwing(loc, aex);
            throw aex;
        }
        
        LOC.exiting(loc);
    }

    /**
     * A failure to reach the classload DB is logged and rethrown. SQL and classload errors raised
     * after the connection opens are only logged, so execute does not see them. A DBException
     * additionally rolls back uncommitted writes, and the connection is closed in every case.
     */
    private void executeIntegration() throws AutoJavaException {
        final String loc = "executeIntegration()";
        LOC.entering(loc);
        
        DB classloadDB;
        Connection dbConnection;
        try {
            classloadDB = DBFactory.getDB("jdbc:opensql:");
            LOC.debugT(loc, "Got classload database <{0}>", Args.set(classloadDB));
            // Assigning null here leaves dbConnection definitely assigned for the finally block,
            // and null if getConnection below throws.
            dbConnection = null;
        } catch (Exception ex) {
            CAT.logThrowable(
                500,
                LOC,
                loc,
                1,
                "No connection to the classloading subsystem.",
                ex);
            throw new AutoJavaException(ex);
        }
        
        // Get a connection to the app engines database.
        try {
            dbConnection =
                JTSDataSource.getDataSource("jdbc/DEFAULT").getConnection();
            // With autocommit off, writes become durable only at the explicit commit calls in the
            // integrate methods, so a rollback can discard a half-finished step.
            dbConnection.setAutoCommit(false);
            LOC.debugT(loc, "Got connection to DataSource jdbc/DEFAULT");
            
            // integrateModules handles its own SQL errors internally, so SQLException and
            // DBException from integrateConfigurations account for most of what the catches below
            // receive.
            integrateModules(dbConnection, classloadDB);
            integrateConfigurations(dbConnection, classloadDB);
            
        } catch (SQLException ex) {
            CAT.logThrowable(
                500,
                LOC,
                loc,
                5,
                "Database access failed",
                ex);
        } catch (DBException ex) {
            CAT.logThrowable(
                500,
                LOC,
                loc,
                4,
                "Database integration failed. Rolling back",
                ex);
            try { dbConnection.rollback(); } catch (SQLException e) {
                LOC.catching(loc, ex);
            }
        } finally {
            if (dbConnection != null) {
                try {
                    dbConnection.close();
                    LOC.debugT(loc, "Closed connection to DataSource jdbc/DEFAULT");
                } catch (SQLException ex) {
                    LOC.catching(loc, ex);
                }
            }
        }
        
        LOC.exiting(loc);
    }

    /**
     * All pending module names are read into a list and their cursor closed before any write or
     * commit. Each module is then handled in its own try block: a failure is logged, that module's
     * uncommitted changes are rolled back, and the loop moves on to the next module.
     */
    private void integrateModules(Connection dbConnection, DB classloadDB) {
        final String loc = "integrateModules()";
        Statement stmtSelectAllMOD_QUEUE = null;
        PreparedStatement stmtSelectCompNameMOD_TRANS = null;
        ResultSet rsAll = null;
        LOC.entering(loc);
        try {
            stmtSelectAllMOD_QUEUE = dbConnection.createStatement();
            stmtSelectCompNameMOD_TRANS =
                dbConnection.prepareStatement(
                    "SELECT \"COMPONENT_NAME\" FROM \"SVMCRT_MOD_TRANS\" WHERE \"MODULE_NAME\" = ?");
            rsAll =
                stmtSelectAllMOD_QUEUE.executeQuery(
                    "SELECT \"MODULE_NAME\" FROM \"SVMCRT_MOD_CAT\" WHERE \"STATE\" = 'N' OR "
                        + " \"STATE\" = 'V'");

            List<String> moduleNames = new LinkedList<String>();
            while (rsAll.next())
                moduleNames.add(rsAll.getString(1));
            rsAll.close();
            rsAll = null;
            for (Iterator<String> i = moduleNames.iterator(); i.hasNext();) {
                final String moduleName = i.next();
                ResultSet rsCompName = null;
                try {
                    stmtSelectCompNameMOD_TRANS.setString(1, moduleName);
                    rsCompName = stmtSelectCompNameMOD_TRANS.executeQuery();

                    if (rsCompName.next()) {
                        // A blank component name, after trimming, is replaced by DEFAULT so the
                        // module is still integrated.
                        String compName = "DEFAULT";
                        String readCompName = rsCompName.getString(1).trim();
                        if (readCompName.length() > 0)
                            compName = readCompName;
                        else
                            LOC.infoT(
                                loc,
                                "Found empty component name for module <{0}>,"
                                    + " using <{1}> instead.",
                                Args.set(moduleName, compName));

                        PreparedStatement stmtDeleteMOD_QUEUE =
                            dbConnection.prepareStatement(SQL_MOD_QUEUE_DELETE);
                        stmtDeleteMOD_QUEUE.setString(1, moduleName);
                        stmtDeleteMOD_QUEUE.setString(2, "N");
                        stmtDeleteMOD_QUEUE.executeUpdate();
                        stmtDeleteMOD_QUEUE.setString(2, " ");
                        stmtDeleteMOD_QUEUE.executeUpdate();

                        Date date = new Date();
                        String formattedDate = DATE_FORMAT.format(date);
                        String formattedTime = TIME_FORMAT.format(date);
                        updateMOD_QUEUE(
                            dbConnection,
                            compName,
                            moduleName,
                            "E",
                            formattedDate,
                            formattedTime);
                        // This commit makes the E row durable before the classload transaction
                        // starts.
                        dbConnection.commit();

                        // For a blank name, updateMOD_QUEUE has only deleted rows and inserted
                        // nothing, so no classload integration follows.
                        if (moduleName.trim().equals("")) {
                            LOC.infoT(
                                loc,
                                "Deleted module <{0}> from SVMCRT_MOD_CAT.",
                                Args.set(moduleName));
                        } else {
                            // The second write to SVMCRT_MOD_CAT, state "I", is committed right
                            // after the classload transaction.
                            DB.Integration transaction =
                                classloadDB.startIntegration();
                            transaction.integrate(compName, moduleName);
                            transaction.commit();
                            updateMOD_QUEUE(
                                dbConnection,
                                compName,
                                moduleName,
                                "I",
                                formattedDate,
                                formattedTime);
                            dbConnection.commit();
                            LOC.infoT(
                                loc,
                                "Integrated module <{0}>.",
                                Args.set(moduleName));
                        }
                    } else {
                        // No SVMCRT_MOD_TRANS row exists for this module, so it is never passed to
                        // the classload subsystem.
                        LOC.infoT(
                            loc,
                            "No component name found for module <{0}>.",
                            Args.set(moduleName));
                        if (moduleName.trim().equals("")) {
                            // With a blank name, updateMOD_QUEUE deletes the E, V, D and N rows
                            // and returns before the insert, so the null component, date and time
                            // are never bound.
                            updateMOD_QUEUE(
                                dbConnection,
                                null,
                                moduleName,
                                "N",
                                null,
                                null);
                            LOC.infoT(
                                loc,
                                "Deleted module <{0}> from SVMCRT_MOD_CAT.",
                                Args.set(moduleName));
                        } else {
                            // A named module without a component loses its N and V rows and is
                            // left in state E with a blank component.
                            PreparedStatement stmtDeleteMOD_QUEUE =
                            dbConnection.prepareStatement(SQL_MOD_QUEUE_DELETE);
                            stmtDeleteMOD_QUEUE.setString(1, moduleName);
                            stmtDeleteMOD_QUEUE.setString(2, "N");
                            stmtDeleteMOD_QUEUE.executeUpdate();
                            stmtDeleteMOD_QUEUE.setString(2, "V");
                            stmtDeleteMOD_QUEUE.executeUpdate();

                            Date date = new Date();
                            String formattedDate = DATE_FORMAT.format(date);
                            String formattedTime = TIME_FORMAT.format(date);
                            updateMOD_QUEUE(
                                dbConnection,
                                " ",
                                moduleName,
                                "E",
                                formattedDate,
                                formattedTime);
                            LOC.infoT(
                                loc,
                                "Set module <{0}> to state E in SVMCRT_MOD_CAT.",
                                Args.set(moduleName));
                        }
                        // This one commit covers the writes of both the blank-name and the named
                        // branch above.
                        dbConnection.commit();
                    }
                } catch (Exception ex) {
                    // Logged under message class SVMCRT_TRANSPORT, number 4, with the module name
                    // as &1. If the rollback below itself fails, its SQLException leaves the loop
                    // and goes to the outer catch, so the remaining modules are skipped.
                    CAT.logThrowable(
                        500,
                        LOC,
                        "SVMCRT_TRANSPORT",
                        4,
                        "Integration of module <&1> failed.",
                        moduleName,
                        ex);
                    // This discards the uncommitted changes of this module.
                    dbConnection.rollback();
                } finally {
                    if (rsCompName != null) {
                        try {
                            rsCompName.close();
                        } catch (SQLException ex) {
                            LOC.catching(loc, ex);
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            // Only a rollback failure here is swallowed and traced, so integrateModules never
            // throws to executeIntegration on its own SQL errors.
            CAT.logThrowable(
                500,
                LOC,
                loc,
                5,
                "Database access failed",
                ex);
            try {
                dbConnection.rollback();
            } catch (SQLException e) {
                LOC.catching(loc, e);
            }
        } finally {
            // rsAll is still open here only if reading the names failed. Each resource is closed
            // in its own try so a failing close does not skip the others.
            if (rsAll != null) {
                try {
                    rsAll.close();
                } catch (SQLException ex) {
                    LOC.catching(loc, ex);
                }
            }
            if (stmtSelectAllMOD_QUEUE != null) {
                try {
                    stmtSelectAllMOD_QUEUE.close();
                } catch (SQLException ex) {
                    LOC.catching(loc, ex);
                }
            }
            if (stmtSelectCompNameMOD_TRANS != null) {
                try {
                    stmtSelectCompNameMOD_TRANS.close();
                } catch (SQLException ex) {
                    LOC.catching(loc, ex);
                }
            }
        }
        LOC.exiting(loc);
    }

    private void updateMOD_QUEUE(
        Connection dbConnection,
        String componentName,
        String moduleName,
        String state,
        String changeDate,
        String changeTime)
        throws SQLException {
        PreparedStatement stmtDeleteMOD_QUEUE =
            dbConnection.prepareStatement(SQL_MOD_QUEUE_DELETE);
        PreparedStatement stmtInsertMOD_QUEUE =
            dbConnection.prepareStatement(SQL_MOD_QUEUE_INSERT);

        try {
            stmtDeleteMOD_QUEUE.setString(1, moduleName);

            if (state.equals("I") || moduleName.trim().equals("")) {
                stmtDeleteMOD_QUEUE.setString(2, "E");
                stmtDeleteMOD_QUEUE.executeUpdate();
                stmtDeleteMOD_QUEUE.setString(2, "V");
                stmtDeleteMOD_QUEUE.executeUpdate();
                stmtDeleteMOD_QUEUE.setString(2, "D");
                stmtDeleteMOD_QUEUE.executeUpdate();
            }

            stmtDeleteMOD_QUEUE.setString(2, state);
            stmtDeleteMOD_QUEUE.executeUpdate();

            // blank module names are only deleted, never re-inserted
            if (moduleName.trim().equals(""))
                return;

            stmtInsertMOD_QUEUE.setString(1, moduleName);
            stmtInsertMOD_QUEUE.setString(2, state);
            stmtInsertMOD_QUEUE.setString(3, componentName);
            stmtInsertMOD_QUEUE.setString(4, changeDate);
            stmtInsertMOD_QUEUE.setString(5, changeTime);
            stmtInsertMOD_QUEUE.executeUpdate();

        } finally {
            // Both statements are closed even when a delete or the insert throws, and the
            // exception then goes to the caller.
            stmtDeleteMOD_QUEUE.close();
            stmtInsertMOD_QUEUE.close();
        }
    }

    /**
     * Failing to prepare any statement aborts quietly without error. Otherwise the cleanup is
     * committed first. All pending rows are then loaded and integrated in one classload
     * transaction. Their state E updates stay uncommitted until that transaction commits; a
     * DBException propagates, and executeIntegration then rolls those updates back.
     */
    private void integrateConfigurations(Connection conn, DB db) throws SQLException, DBException {
        final String loc = "integrateConfigurations()";
        LOC.entering(loc);
        
        PreparedStatement[] stm = new PreparedStatement[3];
        try {
            PreparedStatement stmConfSelect, stmConfUpdate, stmConfClean;
            try {
                // The chained assignment stores each statement in stm as soon as it exists, so the
                // finally block closes those prepared before a failure.
                stmConfSelect = stm[0] = conn.prepareStatement(SQL_CONF_SELECT);
                stmConfUpdate = stm[1] = conn.prepareStatement(SQL_CONF_UPDATE);
                stmConfClean = stm[2] = conn.prepareStatement(SQL_CONF_DELETE);
            } catch (SQLException exc) {
                LOC.catching(loc, exc);
                LOC.exiting(loc, "Aborted.");
                return;
            }

            // cleanup no longer used configurations
            stmConfClean.executeUpdate();
            conn.commit();
            
            // find configurations to integrate
            List<ConfigInfo> configs = new ArrayList<ConfigInfo>();
            ResultSet res = stmConfSelect.executeQuery();
            try {
                while (res.next()) {
                    String application   = res.getString(1);
                    String logical       = res.getString(2);
                    String baseStr        = res.getString(3);
                    String versionStr     = res.getString(4);
                    String component     = res.getString(5);
                    String stateStr       = res.getString(6);
                    
                    // BASE "1" becomes true and STATE "V" sets the delete flag. Example: a row
                    // with BASE "0", VERSION "3" and STATE "V" gives base false, version 3 and
                    // delete true.
                    configs.add(new ConfigInfo(
                        component,
                        application,
                        logical,
                        baseStr.equals("1"),
                        Integer.parseInt(versionStr),
                        stateStr.equals("V")
                        ));
                }
            } finally {
                res.close();
            }

            // With no pending rows, no classload transaction is started and nothing further is
            // committed.
            if (configs.size() > 0) {
                // integrate
                DB.Integration transaction = db.startIntegration();
                Date date = new Date();
                for (Iterator<ConfigInfo> it = configs.iterator(); it.hasNext();) {
                    ConfigInfo config = it.next();
                    // Each configuration is passed to the transaction and its row marked E; the
                    // key is rebuilt from ConfigInfo, with base written back as "1" or "0".
                    transaction.integrateConfiguration(
                        config.mComponent,
                        config.mApplication,
                        config.mLogical,
                        config.mBase,
                        config.mVersion,
                        config.mDelete);
                    // update state
                    stmConfUpdate.setString(1, "E");
                    stmConfUpdate.setString(2, DATE_FORMAT.format(date));
                    stmConfUpdate.setString(3, TIME_FORMAT.format(date));
                    stmConfUpdate.setString(4, config.mApplication);
                    stmConfUpdate.setString(5, config.mLogical);
                    stmConfUpdate.setString(6, config.mBase ? "1" : "0");
                    stmConfUpdate.setString(7, Integer.toString(config.mVersion));
                    stmConfUpdate.executeUpdate();
                }
                // If this commit throws, the E updates above are still uncommitted on the JDBC
                // connection and no row reaches state I.
                transaction.commit();
                
                // commit change to state db
                date = new Date();
                for (Iterator<ConfigInfo> it = configs.iterator(); it.hasNext();) {
                    ConfigInfo config = it.next();
                    stmConfUpdate.setString(1, "I");
                    stmConfUpdate.setString(2, DATE_FORMAT.format(date));
                    stmConfUpdate.setString(3, TIME_FORMAT.format(date));
                    stmConfUpdate.setString(4, config.mApplication);
                    stmConfUpdate.setString(5, config.mLogical);
                    stmConfUpdate.setString(6, config.mBase ? "1" : "0");
                    stmConfUpdate.setString(7, Integer.toString(config.mVersion));
                    stmConfUpdate.executeUpdate();
                }
                conn.commit();
            }

        } finally {
            // Every statement prepared before a failure is closed; a failing close is only traced,
            // so the remaining statements still get closed.
            for (int i = 0; i < stm.length; ++i) {
                if (stm[i] != null)
                    try { stm[i].close(); } catch (Exception exc) {
                        LOC.catching(loc, exc);
                    }
            }
        }
        
        LOC.exiting(loc);
    }


    /**
     * Holds one SVMCRT_CONF row as read by integrateConfigurations, with base and state already
     * turned into flags; mDelete is true for rows in state V.
     */
    static class ConfigInfo {
        public final String mComponent;
        public final String mApplication;
        public final String mLogical;
        public final boolean mBase;
        public final int mVersion;
        public final boolean mDelete;
        
        ConfigInfo(
            String component,
            String application,
            String logical,
            boolean base,
            int version,
            boolean delete) {
            
            mComponent = component;
            mApplication = application;
            mLogical = logical;
            mBase = base;
            mVersion = version;
            mDelete = delete;
        }
        
    }
}
