package com.sap.vmc.profiling;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Abstract base class of all commands that can be sent to the VM from a Java program.
 * A command encapsulates its type and all necessary parameters.
 */
public abstract class Command {

    // Start command constants
    public static final int STOP_PROFILING                       = 1;
    public static final int COMPOSITE_COMMAND                    = 2;      // parameters: predefined set of recording commands

    // Start recording command constants
    public static final int START_COMPOSITE_COMMAND              = 3;      // used internally
    public static final int END_COMPOSITE_COMMAND                = 4;      // used internally
    public static final int ENABLE_CLASS_STAT_TRACE              = 5;
    public static final int DISABLE_CLASS_STAT_TRACE             = 6;
    public static final int ENABLE_REF_TRACE                     = 7;
    public static final int DISABLE_REF_TRACE                    = 8;
    public static final int ENABLE_TIME_SAMPLING                 = 9;
    public static final int DISABLE_TIME_SAMPLING                = 10;

    // General profiling command constants
    public static final int FLUSH                                = 11;
    public static final int SET_COMPRESSION_LEVEL                = 12;
    public static final int SET_EVENT_BUFFER_SIZE                = 13;
    public static final int SET_MAPPING_BUFFER_SIZE              = 14;
    public static final int SET_STACK_TRACE_MAPPING_SIZE         = 15;

    // Event recording command constants
    public static final int ENABLE_GC_STATISTIC_TRACE            = 16;
    public static final int DISABLE_GC_STATISTIC_TRACE           = 17;
    public static final int ENABLE_ALLOC_TRACE                   = 18;
    public static final int DISABLE_ALLOC_TRACE                  = 19;
    public static final int ENABLE_OBJECT_DEATH_TRACE            = 20;
    public static final int DISABLE_OBJECT_DEATH_TRACE           = 21;
    public static final int ENABLE_METHOD_STAT_TRACE             = 22;
    public static final int DISABLE_METHOD_STAT_TRACE            = 23;
    public static final int ENABLE_METHOD_TRACE                  = 24;
    public static final int DISABLE_METHOD_TRACE                 = 25;
    public static final int ENABLE_SHARED_LOCK_TRACE             = 26;
    public static final int DISABLE_SHARED_LOCK_TRACE            = 27;
    public static final int ENABLE_ROLL_TRACE                    = 28;
    public static final int DISABLE_ROLL_TRACE                   = 29;
    public static final int ENABLE_WAIT_NOTIFY_TRACE             = 30;
    public static final int DISABLE_WAIT_NOTIFY_TRACE            = 31;
    public static final int ENABLE_MON_CONTENTION_TRACE          = 32;
    public static final int DISABLE_MON_CONTENTION_TRACE         = 33;

    // VM suspension command constants
    public static final int SUSPEND_VM_COMMAND                   = 34;
    public static final int RESUME_VM_COMMAND                    = 35;
    public static final int IS_SUSPENDING_VM_COMMAND             = 36;

    // Event dumping command constants
    public static final int FORCE_CLASS_STATISTIC_DUMP           = 37;
    public static final int FORCE_GC_STATISTIC_DUMP              = 38;
    public static final int FORCE_METHOD_STATISTIC_DUMP          = 39;

    // Start command constants
    public static final int ENABLE_PROFILING                     = 40;
    public static final int DISABLE_PROFILING                    = 41;

    // Start recording command constants
    public static final int ENABLE_OBJECT_MOVEMENT_TRACE         = 42;
    public static final int DISABLE_OBJECT_MOVEMENT_TRACE        = 43;
    public static final int ENABLE_SHARED_GC_STATISTIC_TRACE     = 44;
    public static final int DISABLE_SHARED_GC_STATISTIC_TRACE    = 45;

    // Event dumping command constants
    public static final int FORCE_SHARED_GC_STATISTIC_DUMP       = 46;

    // Start recording command constants
    public static final int ENABLE_EXCEPTION_TRACE               = 47;
    public static final int DISABLE_EXCEPTION_TRACE              = 48;
    public static final int ENABLE_SHARED_CLOSURE_TRACE          = 49;
    public static final int DISABLE_SHARED_CLOSURE_TRACE         = 50;

    // Length of the header of every command header
    protected static final int HEADER_SIZE = 12;

    // This command's unique id.
    protected long id;

    // The id that will be given to the next command created.
    private static long nextId = 0;

    // Protected constructor that is only called by subclasses.
    // Assigns the command a unique id.
    protected Command() {
        // Ids come from a single static counter, so every command in this class loader gets a
        // distinct id in creation order, starting at 0.
        id = getUniqueId();
    }

    // Abstract method that must be implemented by any subclass
    public abstract int getType();

    public long getId() {
        return id;
    }

    // Abstract method that must be implemented by any subclass
    public abstract void print(PrintStream ps);

    /**
     * Subclasses write their own type code first, as a uint16, because
     * CommandInputStream.readCommand reads that code before dispatching to the matching
     * readFromStream.
     */
    public abstract void writeToStream(DataOutputStream stream) throws IOException;

    /**
     * Writes the low 16 bits big-endian; higher bits are dropped, so 70000 goes out as 4464 (70000
     * - 65536).
     */
    protected static void writeUint16(DataOutputStream stream, int number) throws IOException {
        stream.write((number >>> 8) & 0xff);
        stream.write(number & 0xff);
    }

    /**
     * Returns -1 when the stream ends before either byte, rather than throwing, so callers can
     * tell end of input from a value (0 to 65535).
     */
    protected static int readUint16(DataInputStream stream) throws IOException {
        int b1 = stream.read();
        if (b1 < 0)
            return -1;
        int b2 = stream.read();
        if (b2 < 0)
            return -1;
        // Big-endian: bytes 0x01 0x2C give 300.
        return (b1 << 8) | b2;
    }

    /**
     * Consumes two bytes and fails unless they equal the expected value; end of stream counts as a
     * mismatch, since -1 is never a valid value.
     */
    protected static void readUint16(DataInputStream stream, int value) throws IOException {
        if (readUint16(stream) != value) {
            throw new IOException("invalid stream data");
        }
    }

    /**
     * A null array writes nothing at all, not even a length, so the reader's readUtf8 would then
     * take the next field as the length; the length is limited to 16 bits like every uint16.
     */
    protected static void writeUtf8(DataOutputStream stream, byte[] utf8) throws IOException {
        if (utf8 != null) {
            writeUint16(stream, utf8.length);
            stream.write(utf8);
        }
    }

    protected static byte[] readUtf8(DataInputStream stream) throws IOException {
        // At end of stream len is -1 and the array allocation throws NegativeArraySizeException,
        // not an IOException.
        int len = readUint16(stream);
        byte[] utf8 = new byte[len];
        // readFully throws EOFException if fewer than len bytes remain.
        stream.readFully(utf8);
        return utf8;
    }

    // Returns a unique id for a command each time it is called.
    private static synchronized long getUniqueId() {
        return nextId++;
    }
}
