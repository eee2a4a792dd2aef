// Stand-in for the kernel's file writer of a work process: the file name pattern's %w becomes the
// number of the own work process (see com.sap.vmc.krn.wpinfo.Wp).
package com.sap.vmc.tracing;

import com.sap.vmc.krn.wpinfo.Wp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Appends to the work process's file; the file is opened on the first write (again after close).
 */
public class WpFileWriter {

    private final String filename;
    private OutputStream out;
    private long size;

    /** @throws IllegalArgumentException if the pattern has no %w */
    public WpFileWriter(String pattern) {
        if (pattern == null || pattern.indexOf("%w") < 0) {
            throw new IllegalArgumentException("file name pattern without %w: " + pattern);
        }
        filename = pattern.replace("%w", String.valueOf(Wp.getWpId()));
        size = new File(filename).length();
    }

    public String getFilename() {
        return filename;
    }

    /** The size of the file with what is written and not yet flushed. */
    public synchronized long getFilesize() {
        return out == null ? new File(filename).length() : size;
    }

    public synchronized void write(byte[] bytes, int length) throws IOException {
        if (out == null) {
            File file = new File(filename);
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            size = file.length();
            out = new BufferedOutputStream(new FileOutputStream(file, true));
        }
        out.write(bytes, 0, length);
        size += length;
    }

    public synchronized void flush() throws IOException {
        if (out != null) {
            out.flush();
        }
    }

    public synchronized void close() throws IOException {
        if (out != null) {
            out.close();
            out = null;
        }
    }
}
