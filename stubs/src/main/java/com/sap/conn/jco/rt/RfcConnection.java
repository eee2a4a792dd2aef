// Stand-in for the RFC protocol (com.sap.conn.jco.rt): one connection between the ABAP side and the program over a socket, in the stand-in's own line format.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The wire format: a message is a header line, item lines and an empty line. Headers are
 * {@code CALL <function>}, {@code RETURN} (the answer), {@code ABAP} (an ABAP exception, items KEY
 * and MESSAGE) and {@code ERROR} (any other failure, item MESSAGE). An item is {@code PATH=VALUE}:
 * PATH is a parameter name, {@code NAME.FIELD} for a structure field and {@code NAME[ROW].FIELD}
 * for a field of a table row (rows count from 0), nested alike. In a call of the ABAP side, a bare
 * NAME asks for that export or table, and {@code @KEY=VALUE} gives logon data (user, client,
 * language, sysid, passport in hex). Lines are UTF-8; a backslash, line feed and carriage return
 * in a line are written as {@code \\}, {@code \n} and {@code \r}. A value that is a plain whole
 * number arrives as an Integer, any other as a String.
 */
public class RfcConnection implements Closeable {

    /** The system property with the port of the RFC server (default 3300). */
    public static final String PORT_PROPERTY = "vmc.rfc.port";
    /** The system property with the address the RFC server listens on (default 127.0.0.1). */
    public static final String HOST_PROPERTY = "vmc.rfc.host";

    private static final ThreadLocal<RfcConnection> CURRENT = new ThreadLocal<RfcConnection>();

    private final Socket socket;
    private final BufferedReader in;
    private final Writer out;
    private final Map<String, String> attributes = new HashMap<String, String>();

    /** One message: its header line and its items. */
    public static class Message {
        public final String header;
        public final List<String> items;

        Message(String header, List<String> items) {
            this.header = header;
            this.items = items;
        }

        /** The value of the item KEY=VALUE, or "". */
        public String get(String key) {
            for (String item : items) {
                if (item.startsWith(key + "=")) {
                    return item.substring(key.length() + 1);
                }
            }
            return "";
        }
    }

    public RfcConnection(Socket socket) throws IOException {
        this.socket = socket;
        this.in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    public static int port() {
        return Integer.getInteger(PORT_PROPERTY, 3300).intValue();
    }

    public static String host() {
        return System.getProperty(HOST_PROPERTY, "127.0.0.1");
    }

    /** The connection of the ABAP side whose call this thread serves, or null. */
    public static RfcConnection current() {
        return CURRENT.get();
    }

    static void setCurrent(RfcConnection connection) {
        if (connection == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(connection);
        }
    }

    /** The logon data the ABAP side sent. */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    JCoAttributes getConnectionAttributes() {
        return new JCoAttributes(new HashMap<String, String>(attributes));
    }

    public String getPartnerHost() {
        return socket.getInetAddress().getHostAddress();
    }

    public void send(String header, List<String> items) throws IOException {
        StringBuilder message = new StringBuilder(escape(header)).append('\n');
        for (String item : items) {
            message.append(escape(item)).append('\n');
        }
        out.write(message.append('\n').toString());
        out.flush();
    }

    /** The next message, or null at the end of the connection. */
    public Message receive() throws IOException {
        String header = in.readLine();
        if (header == null) {
            return null;
        }
        List<String> items = new ArrayList<String>();
        for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
            items.add(unescape(line));
        }
        return new Message(unescape(header), items);
    }

    /**
     * Sends the function to the ABAP side (imports and tables), and fills its exports and tables
     * from the answer.
     */
    public void call(JCoFunction function) throws JCoException {
        try {
            send("CALL " + function.getName(), items(function.getImportParameterList(), function.getTableParameterList()));
            Message answer = receive();
            if (answer == null) {
                throw new IOException("connection closed by the ABAP side");
            }
            if (answer.header.equals("ABAP")) {
                throw new AbapException(answer.get("KEY"), answer.get("MESSAGE"));
            }
            if (!answer.header.equals("RETURN")) {
                throw new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, "SYSTEM_FAILURE", answer.get("MESSAGE"));
            }
            fill(function.getExportParameterList(), function.getTableParameterList(), answer.items);
        } catch (IOException e) {
            throw new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "COMMUNICATION_FAILURE", e.toString());
        }
    }

    /** Fills the function from a call of the ABAP side: imports, tables, the exports and tables asked for, logon data. */
    void accept(Message call, JCoFunction function) {
        List<String> values = new ArrayList<String>();
        for (String item : call.items) {
            if (item.startsWith("@")) {
                int eq = item.indexOf('=');
                attributes.put(item.substring(1, eq < 0 ? item.length() : eq), eq < 0 ? "" : item.substring(eq + 1));
            } else if (item.indexOf('=') < 0) {
                function.getExportParameterList().setActive(item, true);
                function.getTableParameterList().setActive(item, true);
            } else {
                values.add(item);
            }
        }
        fill(function.getImportParameterList(), function.getTableParameterList(), values);
    }

    /** Answers a call with the exports and tables of the function. */
    void answer(JCoFunction function) throws IOException {
        send("RETURN", items(function.getExportParameterList(), function.getTableParameterList()));
    }

    /** Answers a call with an ABAP exception. */
    void answerException(AbapException exception) throws IOException {
        send("ABAP", List.of("KEY=" + exception.getKey(), "MESSAGE=" + exception.getMessage()));
    }

    /** Answers a call with a failure. */
    void answerFailure(Throwable failure) throws IOException {
        send("ERROR", List.of("MESSAGE=" + failure));
    }

    public void close() throws IOException {
        socket.close();
    }

    /**
     * Puts the items into the lists: tables (a path NAME[ROW]...) into both lists, as one object, all
     * else into the first. Each parameter given is active.
     */
    static void fill(JCoParameterList parameters, JCoParameterList tables, List<String> items) {
        for (String item : items) {
            int eq = item.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String path = item.substring(0, eq);
            String name = path.split("[.\\[]", 2)[0];
            boolean table = path.length() > name.length() && path.charAt(name.length()) == '[';
            JCoParameterList list = table ? tables : parameters;
            put(list, path, item.substring(eq + 1));
            list.setActive(name, true);
            if (table) {
                parameters.setValue(name, tables.getTable(name));
                parameters.setActive(name, true);
            }
        }
    }

    private static void put(JCoRecord record, String path, String value) {
        int dot = path.indexOf('.');
        String segment = dot < 0 ? path : path.substring(0, dot);
        int bracket = segment.indexOf('[');
        if (bracket < 0 && dot < 0) {
            record.setValue(segment, value.matches("0|-?[1-9][0-9]{0,8}") ? (Object) Integer.valueOf(value) : value);
        } else if (bracket < 0) {
            put(record.getStructure(segment), path.substring(dot + 1), value);
        } else {
            JCoTable table = record.getTable(segment.substring(0, bracket));
            int row = Integer.parseInt(segment.substring(bracket + 1, segment.length() - 1));
            while (table.getNumRows() <= row) {
                table.appendRow();
            }
            table.setRow(row);
            if (dot >= 0) {
                put(table, path.substring(dot + 1), value);
            }
        }
    }

    /** The items of the parameters of both lists; a table held by both is written once. */
    static List<String> items(JCoParameterList parameters, JCoParameterList tables) {
        List<String> items = new ArrayList<String>();
        Set<Object> written = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        write("", parameters, written, items);
        write("", tables, written, items);
        return items;
    }

    private static void write(String prefix, JCoRecord record, Set<Object> written, List<String> items) {
        for (JCoFieldIterator fields = record.getFieldIterator(); fields.hasNextField();) {
            JCoField field = fields.nextField();
            Object value = field.getValue();
            String path = prefix + field.getName();
            if (value instanceof JCoRecord && !written.add(value)) {
                continue;
            }
            if (value instanceof JCoTable) {
                JCoTable table = (JCoTable) value;
                int row = table.getRow();
                for (int i = 0; i < table.getNumRows(); i++) {
                    table.setRow(i);
                    write(path + "[" + i + "].", table, written, items);
                }
                if (row >= 0) {
                    table.setRow(row);
                }
            } else if (value instanceof JCoStructure) {
                write(path + ".", (JCoStructure) value, written, items);
            } else {
                items.add(path + "=" + field.getString());
            }
        }
    }

    static String escape(String line) {
        return line.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    public static String unescape(String line) {
        StringBuilder text = new StringBuilder(line.length());
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length()) {
                c = line.charAt(++i);
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            text.append(c);
        }
        return text.toString();
    }
}
