package com.sap.vmc.util.diag;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a diagnostic buffer as written by {@link DiagBufWriter}. Each read checks the tag of the
 * next item, and node starts and ends check the node name, so a buffer that does not have the
 * expected layout gives an IOException.
 */
public class DiagBufReader {
    private final DataInputStream in;

    /**
     * The array is read in place, not copied, so changing it while reading changes what is read.
     */
    public DiagBufReader(byte[] buffer) {
        in = new DataInputStream(new ByteArrayInputStream(buffer));
    }

    /**
     * @return the number of items directly in the node
     */
    public int readNodeStart(String name) throws IOException {
        expect(DiagBufWriter.NODE_START, name);
        // The count written when the node ended. It is returned to the caller and not checked
        // against the items read.
        return in.readInt();
    }

    public void readNodeEnd(String name) throws IOException {
        expect(DiagBufWriter.NODE_END, name);
    }

    public boolean readBoolean() throws IOException {
        expect(DiagBufWriter.BOOLEAN);
        return in.readBoolean();
    }

    public short readShort() throws IOException {
        expect(DiagBufWriter.SHORT);
        return in.readShort();
    }

    public int readInt() throws IOException {
        expect(DiagBufWriter.INT);
        return in.readInt();
    }

    public long readLong() throws IOException {
        expect(DiagBufWriter.LONG);
        return in.readLong();
    }

    public float readFloat() throws IOException {
        expect(DiagBufWriter.FLOAT);
        return in.readFloat();
    }

    public double readDouble() throws IOException {
        expect(DiagBufWriter.DOUBLE);
        return in.readDouble();
    }

    public String readString() throws IOException {
        // A null string has a tag of its own, so the tag is read first and only then checked
        // against STRING.
        byte tag = in.readByte();
        if (tag == DiagBufWriter.NULL_STRING) {
            return null;
        }
        check(DiagBufWriter.STRING, tag);
        return in.readUTF();
    }

    public void close() throws IOException {
        in.close();
    }

    private void expect(byte tag) throws IOException {
        check(tag, in.readByte());
    }

    private void expect(byte tag, String name) throws IOException {
        expect(tag);
        // The name is modified UTF-8, as written by writeUTF. A buffer that ends early gives an
        // EOFException.
        String found = in.readUTF();
        if (!found.equals(name)) {
            throw new IOException("Expected node " + name + ", found " + found);
        }
    }

    private static void check(byte expected, byte found) throws IOException {
        if (found != expected) {
            // Tags are ASCII letters, so casting to char shows them readably, e.g. 'I' for an int.
            throw new IOException("Expected item '" + (char) expected + "', found '" + (char) found + "'");
        }
    }
}
