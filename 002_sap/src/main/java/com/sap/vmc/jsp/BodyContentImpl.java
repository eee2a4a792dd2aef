package com.sap.vmc.jsp;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * The body of a tag: its output is kept (without limit) until the tag reads
 * it or writes it out to the enclosing writer.
 */
public class BodyContentImpl extends BodyContent {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Grows without limit; nothing reaches the enclosing writer until writeOut.
     */
    private final CharArrayWriter body = new CharArrayWriter();

    public BodyContentImpl(JspWriter enclosing) {
        super(enclosing);
    }

    public void write(char[] cbuf, int off, int len) throws IOException {
        body.write(cbuf, off, len);
    }

    public void write(String s) throws IOException {
        body.write(s);
    }

    public void print(boolean b) throws IOException {
        write(String.valueOf(b));
    }

    public void print(char b) throws IOException {
        write(String.valueOf(b));
    }

    public void print(int b) throws IOException {
        write(String.valueOf(b));
    }

    public void print(long b) throws IOException {
        write(String.valueOf(b));
    }

    public void print(float b) throws IOException {
        write(String.valueOf(b));
    }

    public void print(double b) throws IOException {
        write(String.valueOf(b));
    }

    public void print(char[] b) throws IOException {
        write(new String(b));
    }

    public void print(String b) throws IOException {
        // A null String prints as the text "null".
        write(b == null ? "null" : b);
    }

    public void print(Object b) throws IOException {
        write(String.valueOf(b));
    }

    public void println(boolean b) throws IOException {
        print(b);
        newLine();
    }

    public void println(char b) throws IOException {
        print(b);
        newLine();
    }

    public void println(int b) throws IOException {
        print(b);
        newLine();
    }

    public void println(long b) throws IOException {
        print(b);
        newLine();
    }

    public void println(float b) throws IOException {
        print(b);
        newLine();
    }

    public void println(double b) throws IOException {
        print(b);
        newLine();
    }

    public void println(char[] b) throws IOException {
        print(b);
        newLine();
    }

    public void println(String b) throws IOException {
        print(b);
        newLine();
    }

    public void println(Object b) throws IOException {
        print(b);
        newLine();
    }

    public void println() throws IOException {
        newLine();
    }

    public void newLine() throws IOException {
        // Uses the platform's line separator, not always "\n".
        write(LINE_SEPARATOR);
    }

    public void clear() throws IOException {
        // Never refused: nothing ever leaves the body, so clearing is always allowed.
        body.reset();
    }

    public void clearBuffer() throws IOException {
        body.reset();
    }

    /**
     * Does nothing, so the kept body can still be read and written out afterwards.
     */
    public void close() throws IOException {
    }

    public int getRemaining() {
        // The body has no limit, so the largest int stands for the remaining space.
        return Integer.MAX_VALUE;
    }

    public Reader getReader() {
        // Reads a copy of the body as it is now; later writes do not show in this reader.
        return new CharArrayReader(body.toCharArray());
    }

    public String getString() {
        return body.toString();
    }

    public void writeOut(Writer out) throws IOException {
        // Leaves the body in place, so it can be written out again.
        body.writeTo(out);
    }
}
