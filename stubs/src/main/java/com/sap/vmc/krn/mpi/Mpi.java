// Stand-in for the kernel's MPI pipe between the internet communication manager and the VM: HTTP
// requests reach it over 127.0.0.1 at -Dvmc.krn.http.port (default 33080), e.g. sent with curl; each
// request is read whole, and the response written back on the same connection; around each request
// the kernel loads (event 64) and saves (128) the session of its context.
package com.sap.vmc.krn.mpi;

import com.sap.vmc.krn.KernelSettings;
import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.krn.trace.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The pipe of one VM: its input stream hands out one raw HTTP request per read, its output stream
 * writes the raw response of that request; closing the output ends the request's connection.
 */
public class Mpi {

    private ServerSocket server;
    private IOException openError;
    private Socket current;
    private final MpiInputStream input = new MpiInputStream(this);
    private final MpiOutputStream output = new MpiOutputStream(this);

    public Mpi() {
        int port = KernelSettings.getInt("vmc.krn.http.port", 33080);
        try {
            server = new ServerSocket(port, 50, InetAddress.getByName(KernelSettings.host()));
            System.out.println("MPI (HTTP): listening on " + KernelSettings.host() + ":" + port);
            Trace.write(1, "MPI listens for HTTP at port " + port);
        } catch (IOException e) {
            openError = e;
        }
    }

    public MpiInputStream getInputStream() {
        return input;
    }

    public MpiOutputStream getOutputStream() {
        return output;
    }

    /**
     * Waits for the next request and reads it whole (header and, by Content-Length, body) into the
     * buffer; returns its length, or the buffer's length if it does not fit. The session context the
     * request names (cookie sap-contextid) is attached to the reading thread, else none, and its session
     * loaded (event 64).
     */
    synchronized int readRequest(byte[] buffer) throws IOException {
        if (openError != null) {
            throw openError;
        }
        closeCurrent();
        current = server.accept();
        InputStream in = current.getInputStream();
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        int headerEnd = -1;
        int contentLength = 0;
        byte[] chunk = new byte[4096];
        while (headerEnd < 0 || request.size() < headerEnd + contentLength) {
            int n = in.read(chunk);
            if (n < 0) {
                break;
            }
            request.write(chunk, 0, n);
            if (headerEnd < 0) {
                String text = new String(request.toByteArray(), StandardCharsets.ISO_8859_1);
                int end = text.indexOf("\r\n\r\n");
                if (end >= 0) {
                    headerEnd = end + 4;
                    contentLength = headerValue(text.substring(0, end), "content-length", 0);
                }
            }
            if (request.size() >= buffer.length) {
                break;
            }
        }
        byte[] data = request.toByteArray();
        attachContext(new String(data, 0, headerEnd < 0 ? data.length : headerEnd, StandardCharsets.ISO_8859_1));
        VmcEventContainer.raiseKernelEvent(64, SapSession.getAbapContextKey(), null);
        int length = Math.min(data.length, buffer.length);
        System.arraycopy(data, 0, buffer, 0, length);
        return length;
    }

    private static int headerValue(String header, String name, int defaultValue) {
        for (String line : header.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return Integer.parseInt(line.substring(colon + 1).trim());
            }
        }
        return defaultValue;
    }

    /** The context of the session named by cookie sap-contextid, if the kernel knows it; else none. */
    private static void attachContext(String header) {
        String context = null;
        int at = header.indexOf("sap-contextid=");
        if (at >= 0) {
            int end = at + "sap-contextid=".length();
            while (end < header.length() && ";\r\n ".indexOf(header.charAt(end)) < 0) {
                end++;
            }
            String key = header.substring(at + "sap-contextid=".length(), end).replaceAll("%3a", ":");
            try {
                if (SapSession.sessionKeyValid(key)) {
                    context = key;
                }
            } catch (Exception e) {
                // an unknown session: the request runs in a new context
            }
        }
        SapSession.attach(context);
    }

    synchronized void write(byte[] b, int off, int len) throws IOException {
        if (current == null) {
            throw new IOException("no HTTP request to answer");
        }
        current.getOutputStream().write(b, off, len);
    }

    /** Ends the answered request: the session of the context it ran in is saved (event 128). */
    synchronized void closeCurrent() throws IOException {
        if (current != null) {
            try {
                current.getOutputStream().flush();
                current.close();
            } finally {
                current = null;
                VmcEventContainer.raiseKernelEvent(128, SapSession.getAbapContextKey(), null);
            }
        }
    }
}
