/*
 * Imports trace (CPT) data from the local VM file storages into the database, empties the CPT
 * tables in the database, and resets the local storages. The import and the database reset each
 * run as an action inside DbLockManager.executeDbSybchronized, so they only start once the local
 * instance lock and the enqueue lock are held. For each storage that has a BC_CPT_RECORD entry,
 * the import prepares it under that storage's own lock into the shared import directory. It then
 * hands the storage name, the JTS data source and the import directory path to CPTImportManager
 * and resets the directory before the next storage. Failures in the import and the database reset
 * become DbImportException; failures in the local reset become SatException.
 */
package com.sap.vmc.sat.db.impl;

import com.sap.engine.lib.cpt.importdb.CPTImportManager;
import com.sap.engine.lib.cpt.importdb.FileOperations;
import com.sap.sql.connect.JTSDataSource;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.sat.SatException;
import com.sap.vmc.sat.file.impl.FileLockManager;
import com.sap.vmc.sat.impl.SatDataOverviewImpl;
import com.sap.vmc.transport.db.impl.DbAlreadyLockedException;
import com.sap.vmc.transport.db.impl.DbLockingEnqueueException;
import com.sap.vmc.transport.db.impl.DbLockingTimeoutException;
import com.sap.vmc.transport.db.impl.DbSynchronizedAction;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Trace data import into the database.
 * 
 */
public class DbImportManager {

    private static final Location LOG = Location.getLocation(DbImportManager.class);

    /**
     * Delete the local trace data.
     * 
     * @throws SatException Local data reset failed
     */
    public static void resetLocalTraceData() throws SatException {
        final String subLoc = "resetLocalTraceData()";
        LOG.entering(subLoc);

        final File[] storages = FileLockManager.getAllVmStorages();
        // No storages is not an error here and the method returns quietly, unlike importIntoDb,
        // which throws in the same case.
        if (storages == null || storages.length == 0) {
            LOG.infoT(subLoc, "There is no CPT data to be reset");
            LOG.exiting(subLoc);
            return;
        }

        for (int i = 0; i < storages.length; i++) {
            // Storages without a BC_CPT_RECORD entry are skipped without any log entry.
            if (isCPTDataAvailable(storages[i])) {
                try {
                    // Reset local record directory
                    prepareStorageForDbImport(storages[i]);

                    // Reset local import directory
                    if (!FileLockManager.resetImportDir()) {
                        // This exception is caught by the catch below and wrapped a second time,
                        // so the caller sees the storage path in front of this message.
                        SatException ex = new SatException("The import directory could not be reset");
                        LOG.throwing(subLoc, ex);
                        throw ex;
                    }
                } catch (Exception e) {
                    LOG.catching(subLoc, e);
                    // The first failing storage ends the loop; storages before it were already
                    // processed and storages after it are left untouched.
                    SatException ex = new SatException("Error for file storage " + storages[i].getPath() + ": "
                            + e.getMessage());
                    LOG.throwing(subLoc, ex);
                    throw ex;
                }
            }
        }

        LOG.exiting(subLoc);
        return;
    }

    /**
     * Import CPT records from the local repository into the database.
     * 
     * @throws DbImportException Import failed
     */
    public static void importIntoDb() throws DbImportException {
        final String subLoc = "importIntoDb()";
        LOG.entering(subLoc);

        try {
            // The whole import runs while holding the DB lock, waiting up to the default lock
            // timeout; the anonymous action reads and writes no state of its own across calls.
            DbLockManager.executeDbSybchronized(new DbSynchronizedAction() {
                public void run() throws Exception {
                    final File[] storages = FileLockManager.getAllVmStorages();
                    // Unlike resetLocalTraceData, having no storages at all counts as a failure of
                    // the import.
                    if (storages == null || storages.length == 0) {
                        Exception ex = new Exception("There is no CPT data to import");
                        LOG.throwing(subLoc, ex);
                        throw ex;
                    }

                    // Counts the storages skipped for lacking BC_CPT_RECORD, so the run can fail
                    // if none of them had data.
                    int emptyStorageCount = 0;
                    for (int i = 0; i < storages.length; i++) {
                        if (isCPTDataAvailable(storages[i])) {
                            // The storage is prepared first because the import that follows reads
                            // from the import directory path, not from the storage itself.
                            prepareStorageForDbImport(storages[i]);

                            // Import file into DB
                            CPTImportManager.instance().executeImport(storages[i].getName(),
                                    JTSDataSource.getDataSource(), FileLockManager.getImportDir().getAbsolutePath());

                            // Reset local import directory
                            if (!FileLockManager.resetImportDir()) {
                                // A reset failure stops the loop before any later storage is
                                // imported and before the meta data table is updated.
                                Exception ex = new Exception("The import directory could not be reset");
                                LOG.throwing(subLoc, ex);
                                throw ex;
                            }

                        } else {
                            // This storage does not contain any data to be imported 
                            emptyStorageCount++;
                            // A storage with no data only adds a warning, as long as at least one
                            // other storage has data.
                            LOG.warningT(subLoc, "Storage {0} contains no data to import", Args.set(storages[i]
                                    .getPath()));
                        }
                    }

                    // With 3 storages of which 3 have no BC_CPT_RECORD, the count is 3 and the
                    // import fails; with 2 empty, the one storage that has data is imported and
                    // the run succeeds.
                    if (emptyStorageCount == storages.length) {
                        Exception ex = new Exception("There was no CPT data to import");
                        LOG.throwing(subLoc, ex);
                        throw ex;
                    }

                    // Update db meta data table
                    SatDataOverviewImpl.updateReqMetaDataTable();

                    // The meta data table update above runs once per import, and only after every
                    // storage that has data has been imported.
                    LOG.infoT(subLoc, "CPT record import successful");
                }
            });
        } catch (DbLockingTimeoutException e) {
            // The three lock exceptions come from DbLockManager before the action runs; the plain
            // Exceptions thrown inside run() land in the final catch.
            LOG.catching(subLoc, e);
            DbImportException ex = new DbImportException(
                    "DB timeout expired. Another system instance may already update the DB.");
            LOG.throwing(subLoc, ex);
            throw ex;
        } catch (DbAlreadyLockedException e) {
            LOG.catching(subLoc, e);
            DbImportException ex = new DbImportException("DB locked by another VM");
            LOG.throwing(subLoc, ex);
            throw ex;
        } catch (DbLockingEnqueueException e) {
            LOG.catching(subLoc, e);
            DbImportException ex = new DbImportException("DB import failed due to enqueue error: " + e.getMessage());
            LOG.throwing(subLoc, ex);
            throw ex;
        } catch (Exception e) {
            // Every other failure, including the messages thrown inside the action, is reported
            // with its message as "DB import failed due to error".
            LOG.catching(subLoc, e);
            DbImportException ex = new DbImportException("DB import failed due to error: " + e.getMessage());
            LOG.throwing(subLoc, ex);
            throw ex;
        }

        LOG.exiting(subLoc);
        return;
    }

    /**
     * The names of all CPT tables in the DB which should be reset
     */
    private static final String[] TABLES = { "CPT_ACTION", "CPT_CORRELATOR", "CPT_CORR_DEF", "CPT_METRIC",
            "CPT_METRIC_DEF", "CPT_MODULE", "CPT_ORIGIN", "CPT_PROVIDER", "CPT_RECORD", "CPT_RECORD_CORR",
            "CPT_THREAD", "CPT_ALLOC_ID", "CPT_REQ_META" };

    /**
     * Delete all records of type CPT from the database.
     * 
     * @throws DbImportException Data reset in DB failed
     */
    public static void resetDb() throws DbImportException {
        final String subLoc = "resetDb()";
        LOG.entering(subLoc);

        try {
            DbLockManager.executeDbSybchronized(new DbSynchronizedAction() {
                public void run() throws Exception {
                    Connection connection = null;
                    Statement statement = null;
                    try {
                        // A fresh connection is used for each reset; with autocommit off, all
                        // DELETE statements form one transaction that is either committed together
                        // or rolled back.
                        connection = JTSDataSource.getDataSource().getConnection();
                        connection.setAutoCommit(false);
                        statement = connection.createStatement();

                        for (int i = 0; i < TABLES.length; i++) {
                            // executeUpdate returns the number of deleted rows, so an already
                            // empty table gives 0 and still counts as success; only a negative
                            // count is treated as failure.
                            if (statement.executeUpdate("DELETE FROM " + TABLES[i]) < 0) {
                                connection.rollback();
                                // This is a plain Exception, not an SQLException, so it skips the
                                // catch below (the rollback is done just above) and goes straight
                                // through the finally block.
                                Exception ex = new Exception("Data of table <" + TABLES[i]
                                        + "> could not be deleted");
                                LOG.throwing(subLoc, ex);
                                throw ex;
                            }
                        }

                        // Commit database
                        connection.commit();
                    } catch (SQLException e) {
                        // The connection is null when getConnection itself failed, and then there
                        // is nothing to roll back.
                        if (connection != null) {
                            connection.rollback();
                        }
                        LOG.catching(subLoc, e);
                        Exception ex = new Exception("SQL Error: " + e.getMessage());
                        LOG.throwing(subLoc, ex);
                        throw ex;
                    } finally {
                        // Errors while closing are only logged, so they cannot replace the result
                        // or exception of the reset.
                        if (statement != null) {
                            try {
                                statement.close();
                            } catch (SQLException e) {
                                LOG.catching(subLoc, e);
                            }
                        }
                        if (connection != null) {
                            try {
                                connection.close();
                            } catch (SQLException e) {
                                LOG.catching(subLoc, e);
                            }
                        }
                    }
                }
            });
        } catch (DbLockingTimeoutException e) {
            LOG.catching(subLoc, e);
            DbImportException ex = new DbImportException(
                    "DB timeout expired. Another system instance may already update the DB.");
            LOG.throwing(subLoc, ex);
            throw ex;
        } catch (DbAlreadyLockedException e) {
            LOG.catching(subLoc, e);
            DbImportException ex = new DbImportException("DB locked by another VM");
            LOG.throwing(subLoc, ex);
            throw ex;
        } catch (DbLockingEnqueueException e) {
            LOG.catching(subLoc, e);
            DbImportException ex = new DbImportException("DB reset failed due to enqueue error: " + e.getMessage());
            LOG.throwing(subLoc, ex);
            throw ex;
        } catch (Exception e) {
            // Covers the messages thrown inside the action, such as a failed DELETE or a wrapped
            // SQL error.
            LOG.catching(subLoc, e);
            DbImportException ex = new DbImportException("DB reset failed due to error: " + e.getMessage());
            LOG.throwing(subLoc, ex);
            throw ex;
        }
    }

    /**
     * Prepare the file storage for import into the database.
     * The files are prepared while holding the lock of the storage.
     * 
     * @param storage The file storage which to import
     * @throws Exception Error occurred during preparation for import 
     */
    private static void prepareStorageForDbImport(final File storage) throws Exception {
        // Each storage has its own lock from FileLockManager, held only while its files are
        // prepared; the return value of the action is ignored.
        FileLockManager.getStorageLock(storage).executeLockedWithException(new SharedLock.RunnableWithException() {
            public Object run(Object[] arguments) throws Exception {
                FileOperations fileOp = new FileOperations(storage, FileLockManager.getImportDir());
                fileOp.prepareFilesForImport();
                return null;
            }
        });
    }

    /**
     * Returns if there is CPT data in this storage which can be imported into the database.
     * 
     * @param storage The file storage
     * @return If CPT data is available in this storage
     */
    private static boolean isCPTDataAvailable(File storage) {
        // storage.list() gives only the names of the storage's direct entries, and any entry with
        // that exact, case-sensitive name counts, whether file or directory.
        final HashSet set = new HashSet(Arrays.asList(storage.list()));

        return (set.contains("BC_CPT_RECORD"));
    }

}
