package com.sap.engine.lib.cpt.importdb;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Prepares the tables of a file store for an import: the rows written so far
 * (records, metrics, record-correlators) move to the import directory, so
 * the store starts them anew; the metadata, the correlators and the ID
 * allocation are copied, as the store goes on using them. The caller holds
 * the lock of the store.
 */
public class FileOperations {

    private static final String[] MOVED = { "BC_CPT_RECORD", "BC_CPT_METRIC", "BC_CPT_RECORD_CORR" };

    private static final String[] COPIED = { "BC_CPT_PROVIDER", "BC_CPT_MODULE", "BC_CPT_ACTION",
        "BC_CPT_METRIC_DEF", "BC_CPT_CORR_DEF", "BC_CPT_CORRELATOR", "BC_CPT_THREAD", "ID_ALLOC" };

    private final File storage;

    private final File importDir;

    public FileOperations(File storage, File importDir) {
        this.storage = storage;
        this.importDir = importDir;
    }

    public void prepareFilesForImport() throws IOException {
        // An existing directory is reused. REPLACE_EXISTING below overwrites tables left there by
        // an earlier preparation.
        importDir.mkdirs();
        // Copies come first, then moves. A table missing from the store is skipped.
        for (int i = 0; i < COPIED.length; i++) {
            File f = new File(storage, COPIED[i]);
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(importDir, COPIED[i]).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        for (int i = 0; i < MOVED.length; i++) {
            File f = new File(storage, MOVED[i]);
            if (f.isFile()) {
                // After the move the store has no such file, and CPTFile writes a fresh header on
                // its next row.
                Files.move(f.toPath(), new File(importDir, MOVED[i]).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
