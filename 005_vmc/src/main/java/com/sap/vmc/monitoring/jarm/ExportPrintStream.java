package com.sap.vmc.monitoring.jarm;

import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps a PrintStream on a timestamped text file in the temp directory; on any failure both
 * getters return null, so callers must check.
 */
public class ExportPrintStream {
    /**
     * A logging location.
     */
    private static final Location LOC = Location.getLocation(ExportPrintStream.class);

    private String         fullFileName = null;

    private PrintStream    ps = null;

    /**
     * Creates a PrintStream for the given name. A file for this PrintStream
     * is generated in java's temporary directory.
     *
     * @param fileName String to be used as a part of the file name.
     */
    public ExportPrintStream(final String fileName) {

        // consistency check for input variables
        if (fileName == null || fileName.length() == 0) return;

        // generate file name
        final String   outDirPath = System.getProperty("java.io.tmpdir") + File.separator;

        // The timestamp keeps names unique per second, e.g. "exp" gives
        // exp20240101_120000+0100.txt; two exports in the same second overwrite each other.
        String suffix = new SimpleDateFormat("yyyyMMdd_HHmmssZ").format(new Date(System.currentTimeMillis()));

        final String   uniqueName = fileName + suffix;
        final String   fileExt    = ".txt";
        final String   fullName   = outDirPath + uniqueName + fileExt;

        File           outFile    = null;

        try {
            outFile = new File(fullName);
            if (outFile == null) throw new IOException("Cannot create file " + fullName);
        }
        catch (IOException e) {
            LOC.errorT("Error creating file {0} in directory {1}: {2}", Args.set(fileName + fileExt , outDirPath, e.getMessage()));
            return;
        }

        fullFileName = outFile.getAbsolutePath();

        // open a PrintStream for this file
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFile);
        }
        catch (FileNotFoundException e) {
            LOC.errorT("Error creating FileOutputStream for File {0}: {1}", Args.set(outFile.getAbsolutePath(), e.getMessage()));
            return;
        }

        // Autoflush so lines reach the file without an explicit flush; the stream is never closed
        // here.
        ps = new PrintStream(fos, true);
    }

    /**
     * Returns the full name for the PrintStream.
     *
     * @return full name.
     */
    public String getFullFileName() {
        return fullFileName;
    }

    /**
     * Returns the PrintStream.
     *
     * @return PrintStream.
     */
    public PrintStream getPrintStream() {
        return ps;
    }
}
