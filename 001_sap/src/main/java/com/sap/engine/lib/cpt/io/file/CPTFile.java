package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTIOException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * A table file: a header that lists the columns (count, then name, type and
 * length of each), followed by rows of fixed length. A row counts as
 * committed once it is in the file. The file is opened for each access, so
 * a table that was moved away (for an import) starts anew with its header.
 */
public class CPTFile {

    /**
     * One CPTFile per absolute path, so its synchronized methods order all access to that file
     * within the JVM.
     */
    private static final Map FILES = new HashMap();

    private final File file;

    private FileColumn[] columns;

    private int headerLength;

    private int recordLength;

    public CPTFile(String path) {
        this.file = new File(path);
    }

    public static CPTFile getFile(String dir, String name) throws IOException {
        return getFile(dir, name, false, true);
    }

    /**
     * Returns the table file of that name in the directory, the same object
     * for each call.
     *
     * @param force whether a new object replaces the one given before
     * @param create whether a missing file may be created; if not, a missing
     *        file is an error
     */
    public static CPTFile getFile(String dir, String name, boolean force, boolean create) throws IOException {
        File f = new File(dir, name);
        // Checked before the lock. With create false, a missing file throws even if an object for
        // it is cached.
        if (!create && !f.isFile()) {
            throw new FileNotFoundException(f.getAbsolutePath());
        }
        synchronized (FILES) {
            String key = f.getAbsolutePath();
            CPTFile cptFile = (CPTFile) FILES.get(key);
            // force puts a new object in the cache. Earlier callers keep the old one.
            if (cptFile == null || force) {
                cptFile = new CPTFile(key);
                FILES.put(key, cptFile);
            }
            return cptFile;
        }
    }

    /**
     * Sets the columns; writes the header into a new file and checks the
     * header of an existing one.
     */
    public synchronized void initHeader(FileColumn[] cols) throws IOException, CPTIOException {
        columns = cols;
        // 4 bytes for the column count, then per column 2 + 2 per name character + 4 + 4. One
        // column "ID" gives 4 + 14 = 18 bytes, of which writeHeader writes 12 and pads 6.
        headerLength = 4;
        recordLength = 0;
        for (int i = 0; i < cols.length; i++) {
            headerLength += 2 + 2 * cols[i].name.length() + 4 + 4;
            recordLength += cols[i].length;
        }
        // A missing or empty file gets its header on the first write. An existing one must match
        // count, names, types and lengths in this order.
        if (file.isFile() && file.length() > 0) {
            DataInputStream in = new DataInputStream(new java.io.FileInputStream(file));
            try {
                int count = in.readInt();
                boolean same = count == cols.length;
                for (int i = 0; same && i < count; i++) {
                    same = in.readUTF().equals(cols[i].name) && in.readInt() == cols[i].type
                        && in.readInt() == cols[i].length;
                }
                if (!same) {
                    throw new CPTIOException("The columns of " + file + " do not match its table");
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * @return the number of rows in the file
     */
    public synchronized int getCommitedRecordCount() throws IOException {
        long len = file.length();
        // A partial last row is not counted. With a header of 18 and rows of 12, lengths 54 and 60
        // both give 3 rows.
        return len <= headerLength ? 0 : (int) ((len - headerLength) / recordLength);
    }

    public int getRecordLength() {
        return recordLength;
    }

    /**
     * Reads the row of that index into the buffer.
     */
    public synchronized void read(int index, byte[] buffer) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            // The long cast keeps index * recordLength from overflowing int in large files.
            raf.seek(headerLength + (long) index * recordLength);
            // readFully throws EOFException for a row past the end. The buffer must hold at least
            // recordLength bytes.
            raf.readFully(buffer, 0, recordLength);
        } finally {
            raf.close();
        }
    }

    /**
     * Writes the row of that index (the next index appends a row).
     */
    public synchronized void write(int index, byte[] buffer) throws IOException {
        // Recreates the directory, so a store whose tables were moved away can still be written
        // to.
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            // The header goes only into an empty file, so a table moved away starts anew with its
            // header.
            if (raf.length() == 0) {
                writeHeader(raf);
            }
            raf.seek(headerLength + (long) index * recordLength);
            raf.write(buffer, 0, recordLength);
        } finally {
            raf.close();
        }
    }

    private void writeHeader(RandomAccessFile raf) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(columns.length);
        for (int i = 0; i < columns.length; i++) {
            out.writeUTF(columns[i].name);
            out.writeInt(columns[i].type);
            out.writeInt(columns[i].length);
        }
        out.flush();
        byte[] header = bytes.toByteArray();
        // writeUTF writes the names as modified UTF-8; pad to the length the columns reserve.
        raf.seek(0);
        raf.write(header);
        for (int i = header.length; i < headerLength; i++) {
            raf.write(0);
        }
    }
}
