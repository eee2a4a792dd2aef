package com.sap.vmc.util.diag;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes a diagnostic buffer: a tree of named nodes holding typed values, as exchanged with the VM.
 * Each item starts with a tag byte; a node start holds its name and the number of items directly
 * in it, a node end repeats the name. Values are written big-endian, strings as modified UTF-8.
 * @see DiagBufReader
 */
public class DiagBufWriter {
    /**
     * One tag byte per kind of item; the reader checks each one. 'n' takes the place of 'T' for a
     * null string.
     */
    static final byte NODE_START = 'N';
    static final byte NODE_END = 'E';
    static final byte BOOLEAN = 'Z';
    static final byte SHORT = 'S';
    static final byte INT = 'I';
    static final byte LONG = 'J';
    static final byte FLOAT = 'F';
    static final byte DOUBLE = 'D';
    static final byte STRING = 'T';
    static final byte NULL_STRING = 'n';

    /** The buffer; its write methods never fail. */
    private final Buffer buffer = new Buffer();
    private final DataOutputStream out = new DataOutputStream(buffer);

    /** For each open node: { position of its item count, item count so far }. */
    private final ArrayList openNodes = new ArrayList();

    public void writeNodeStart(String name) {
        // A nested node counts as one item of its parent.
        countItem();
        write(NODE_START);
        writeUTF(name);
        // buffer.size() is the offset of the four count bytes written next; that offset is kept
        // for the patch.
        openNodes.add(new int[] { buffer.size(), 0 });
        // A placeholder count, patched in writeNodeEnd once the node's items are known.
        writeIntRaw(0);
    }

    /**
     * @throws IllegalStateException if no node is open
     */
    public void writeNodeEnd(String name) {
        if (openNodes.isEmpty()) {
            throw new IllegalStateException("No open node for end of " + name);
        }
        int[] node = (int[]) openNodes.remove(openNodes.size() - 1);
        // The placeholder is overwritten with the number of direct items; a node holding two ints
        // and one subnode gets 3.
        buffer.patchInt(node[0], node[1]);
        write(NODE_END);
        writeUTF(name);
    }

    public void writeBoolean(boolean value) {
        countItem();
        write(BOOLEAN);
        write(value ? 1 : 0);
    }

    public void writeShort(short value) {
        countItem();
        write(SHORT);
        // Big-endian by hand: the high byte goes first, and write keeps only the low eight bits.
        // 0x1234 gives 0x12, 0x34.
        write(value >>> 8);
        write(value);
    }

    public void writeInt(int value) {
        countItem();
        write(INT);
        writeIntRaw(value);
    }

    public void writeLong(long value) {
        countItem();
        write(LONG);
        try {
            out.writeLong(value);
        }
        catch (IOException e) {
            // Writing into the in-memory buffer does not throw, so this is not expected.
            throw new IllegalStateException(e.toString());
        }
    }

    public void writeString(String value) {
        countItem();
        if (value == null) {
            write(NULL_STRING);
        }
        else {
            write(STRING);
            writeUTF(value);
        }
    }

    /**
     * @return the content of the buffer
     * @throws IllegalStateException if a node is still open
     */
    public byte[] close() {
        // A node still open would keep a zero placeholder as its count.
        if (!openNodes.isEmpty()) {
            throw new IllegalStateException(openNodes.size() + " node(s) not ended");
        }
        return buffer.toByteArray();
    }

    private void countItem() {
        // Items outside any node are counted nowhere.
        if (!openNodes.isEmpty()) {
            ((int[]) openNodes.get(openNodes.size() - 1))[1]++;
        }
    }

    private void write(int b) {
        buffer.write(b);
    }

    private void writeIntRaw(int value) {
        try {
            out.writeInt(value);
        }
        catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    private void writeUTF(String s) {
        try {
            out.writeUTF(s);
        }
        catch (IOException e) {
            // only for strings longer than 65535 bytes in UTF-8
            throw new IllegalArgumentException(e.toString());
        }
    }

    private static class Buffer extends ByteArrayOutputStream {
        void patchInt(int pos, int value) {
            // buf is the stream's own array, so the count is changed in place. pos was taken
            // before four bytes were written, so pos + 3 is within the written data.
            buf[pos] = (byte) (value >>> 24);
            buf[pos + 1] = (byte) (value >>> 16);
            buf[pos + 2] = (byte) (value >>> 8);
            buf[pos + 3] = (byte) value;
        }
    }
}
