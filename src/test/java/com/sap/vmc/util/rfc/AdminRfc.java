package com.sap.vmc.util.rfc;

import static org.junit.Assert.assertEquals;

import com.sap.conn.jco.rt.RfcConnection;
import com.sap.conn.jco.rt.VMCServer;
import com.sap.vmc.remserver.RfcServer;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * RFC functions as the program reaches them: calls sent over the connector stand-in to the
 * dispatcher of an out-of-process RFC server, which finds each handler in the shipped
 * rfm_definition.properties (or in the file of -Dvmc.rfccontainer.rfmDefFile).
 */
public final class AdminRfc {

    private static int port;

    private AdminRfc() {
    }

    /** The port of the server, started on first use; its RFM definitions are the shipped ones unless set. */
    public static synchronized int port() throws Exception {
        // A -D setting is kept. Turning the resource URI into a File works only while the resource
        // is a plain file, not an entry in a jar.
        if (System.getProperty("vmc.rfccontainer.rfmDefFile") == null)
            System.setProperty("vmc.rfccontainer.rfmDefFile",
                new File(AdminRfc.class.getResource("/rfm_definition.properties").toURI()).getPath());
        // Port 0 means not started yet; the method is synchronized so that only one server is
        // started.
        if (port == 0) {
            // Port 0 lets the system pick a free port, which is closed again so that the server
            // can bind it.
            ServerSocket s = new ServerSocket(0);
            port = s.getLocalPort();
            s.close();
            System.setProperty("vmc.rfc.port", String.valueOf(port));
            // The engine type is set only while the server is made and cleared right after, so
            // nothing later sees it.
            System.setProperty("vmc.krn.engineType", "2");
            final VMCServer server = new RfcServer.OutOfProcessServer().getServer();
            System.clearProperty("vmc.krn.engineType");
            server.start();
            Thread t = new Thread(new Runnable() {
                public void run() {
                    server.run();
                }
            });
            // Daemon, so the endless run loop does not keep the JVM alive after the tests.
            t.setDaemon(true);
            t.start();
        }
        return port;
    }

    /**
     * Sends the call as user TESTER (items as the ABAP side command takes them: NAME=VALUE an
     * import, NAME[ROW].FIELD=VALUE a table field, a bare NAME an export or table asked for) and
     * returns the answer: header RETURN, ABAP (KEY, MESSAGE) or ERROR (MESSAGE). Calls back from
     * the program are answered empty.
     */
    public static RfcConnection.Message send(String function, String... items) throws Exception {
        return send(port(), function, items);
    }

    /** Sends the call, as send(function, items) does, to the RFC server on the port. */
    public static RfcConnection.Message send(int port, String function, String... items) throws Exception {
        // Every call opens its own connection and closes it in finally.
        RfcConnection c = new RfcConnection(new Socket("127.0.0.1", port));
        try {
            List<String> all = new ArrayList<String>(Arrays.asList(items));
            // The user goes after the caller's items.
            all.add("@user=TESTER");
            c.send("CALL " + function, all);
            RfcConnection.Message m = c.receive();
            // A call back from the program has a "CALL " header; each one is answered with an
            // empty RETURN until the final answer comes.
            while (m.header.startsWith("CALL ")) {
                c.send("RETURN", Collections.<String>emptyList());
                m = c.receive();
            }
            return m;
        } finally {
            c.close();
        }
    }

    /** Sends the call and returns its exports and tables; fails on any other answer. */
    public static RfcConnection.Message call(String function, String... items) throws Exception {
        RfcConnection.Message m = send(function, items);
        // The header and items go into the failure text.
        assertEquals(m.header + " " + m.items, "RETURN", m.header);
        return m;
    }

    /** The field of the first row of the table whose key field has that value, or null. */
    public static String row(RfcConnection.Message m, String table, String keyField, String value, String field) {
        // Example: with table SESSIONS, key SESSION_ID and value 42, the item
        // "SESSIONS[3].SESSION_ID=42" matches, and the field read is "SESSIONS[3].REMOVABLE". The
        // "]" in the suffix keeps 42 from matching 142.
        String suffix = "]." + keyField + "=" + value;
        for (String item : m.items) {
            // Items are scanned in order, so the first matching row wins.
            if (item.startsWith(table + "[") && item.endsWith(suffix)) {
                return m.get(item.substring(0, item.length() - suffix.length()) + "]." + field);
            }
        }
        return null;
    }
}
