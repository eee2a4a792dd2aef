package com.sap.vmc.jsp;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspWriter;

/**
 * The writer of a JSP page: buffers the page's output and hands it to the
 * response's writer when the buffer is full (with autoFlush, else an
 * overflow is an error), on flush() and at the end of the page.
 */
public class JspWriterImpl extends JspWriter {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private ServletResponse response;

    private PrintWriter target;

    private char[] buffer;

    private int count;

    /** something has been handed to the response, so the buffer cannot be cleared any more */
    private boolean flushed;

    private boolean closed;

    public JspWriterImpl(ServletResponse response, int bufferSize, boolean autoFlush) {
        super(bufferSize, autoFlush);
        init(response, bufferSize, autoFlush);
    }

    /**
     * Binds the writer to the response of the next request.
     */
    public void init(ServletResponse response, int bufferSize, boolean autoFlush) {
        this.response = response;
        // DEFAULT_BUFFER gives 8192 chars. Any other negative size becomes 0, and then output goes
        // straight to the response.
        this.bufferSize = bufferSize == DEFAULT_BUFFER ? 8192 : Math.max(bufferSize, 0);
        this.autoFlush = autoFlush;
        // A fresh buffer on each init, so nothing of the previous request remains.
        this.buffer = new char[this.bufferSize];
        // The response's writer is fetched on first output, so a page that writes nothing never
        // calls getWriter.
        this.target = null;
        this.count = 0;
        this.flushed = false;
        this.closed = false;
    }

    /**
     * The page is done: later writes are refused, a flush still empties the buffer.
     */
    public void markClosed() {
        // Unlike close, this does not flush first.
        closed = true;
    }

    /**
     * Hands the buffered output to the response's writer, without flushing that writer.
     */
    public void flushBuffer() throws IOException {
        if (count > 0) {
            target().write(buffer, 0, count);
            // count is reset only after the write succeeds; if it throws, the chars stay buffered.
            count = 0;
            // From here on, clear() is refused, since the response has output.
            flushed = true;
        }
    }

    private PrintWriter target() throws IOException {
        if (target == null) {
            target = response.getWriter();
        }
        return target;
    }

    public void write(char[] cbuf, int off, int len) throws IOException {
        if (closed) {
            throw new IOException("The JSP writer is closed");
        }
        // Unbuffered: each write goes straight to the response, and clear() is refused from then
        // on.
        if (bufferSize == 0) {
            target().write(cbuf, off, len);
            flushed = true;
            return;
        }
        while (len > 0) {
            // A full buffer is emptied before copying, not after. So a write that exactly fills
            // the buffer leaves the flush to the next write.
            if (count == bufferSize) {
                // Chars this call has already copied stay in the buffer when the overflow is
                // thrown.
                if (!autoFlush) {
                    throw new IOException("JSP buffer overflow");
                }
                flushBuffer();
            }
            // For example, size 8192, count 8000 and len 500: 192 chars fill the buffer, then the
            // next round flushes and copies 308.
            int n = Math.min(len, bufferSize - count);
            System.arraycopy(cbuf, off, buffer, count, n);
            count += n;
            off += n;
            len -= n;
        }
    }

    public void write(String s) throws IOException {
        // A null String fails here; the print methods turn null into "null" first.
        write(s.toCharArray(), 0, s.length());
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
        write(LINE_SEPARATOR);
    }

    /**
     * @throws IOException if output has already been handed to the response
     */
    public void clear() throws IOException {
        if (flushed) {
            throw new IOException("The JSP buffer has already been flushed");
        }
        count = 0;
    }

    public void clearBuffer() throws IOException {
        // Discards the buffered chars even after a flush, unlike clear().
        count = 0;
    }

    public void flush() throws IOException {
        flushBuffer();
        // If nothing was ever written, getWriter is not called just to flush.
        if (target != null) {
            target.flush();
        }
    }

    public void close() throws IOException {
        // Buffered output reaches the response before further writes are refused.
        flush();
        closed = true;
    }

    public int getRemaining() {
        // Always 0 when unbuffered.
        return bufferSize - count;
    }
}
