package com.sap.vmc.remserver.builtin.mdgui.migration;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Collects the output of the debugger commands in one buffer, from which the
 * mini debugger takes the parts of its answer. A message with arguments is written as
 * "message: arg1, arg2"; a message starting in lower case follows its
 * argument ("X is not a valid id").
 */
public class MessageOutput {

    /**
     * One buffer shared by all commands. It grows until it is taken or cleared.
     */
    private static final StringBuffer out = new StringBuffer();

    public static synchronized void printDirect(String s) {
        out.append(s);
    }

    public static synchronized void printDirectln(String s) {
        out.append(s).append('\n');
    }

    public static synchronized void println() {
        out.append('\n');
    }

    public static void println(String message, String arg) {
        printDirectln(format(message, new Object[] {arg}));
    }

    /**
     * Writes a blank line before the message.
     */
    public static void lnprint(String message, String arg) {
        println();
        println(message, arg);
    }

    public static void lnprint(String message, Object[] args) {
        println();
        printDirectln(format(message, args));
    }

    public static void printException(String message, Exception e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        // The message line comes first, then the stack trace.
        printDirectln(format(message, new Object[] {e.toString()}));
        printDirect(trace.toString());
    }

    private static String format(String message, Object[] args) {
        StringBuffer a = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            if (i > 0)
                a.append(", ");
            a.append(args[i]);
        }
        // ("is not a valid id", {"X"}) gives "X is not a valid id". ("Breakpoint hit:", {"a",
        // "b"}) gives "Breakpoint hit: a, b", with the colon written only once.
        if (message.length() > 0 && Character.isLowerCase(message.charAt(0)))
            return a + " " + message;
        if (message.endsWith(":"))
            message = message.substring(0, message.length() - 1);
        return message + ": " + a;
    }

    /** Takes the output collected so far: the buffer is empty afterwards. */
    public static synchronized String getOutBuffer() {
        String s = out.toString();
        out.setLength(0);
        return s;
    }

    /** Takes the output collected so far, without the blank lines and spaces at its end. */
    public static synchronized String getOutBufferStripped() {
        int end = out.length();
        // Only whitespace at the end is dropped; leading whitespace is kept.
        while (end > 0 && Character.isWhitespace(out.charAt(end - 1)))
            end--;
        String s = out.substring(0, end);
        out.setLength(0);
        return s;
    }

    public static synchronized void clearOutBuffer() {
        out.setLength(0);
    }
}
