// Stand-in for the ABAP side of RFC (com.sap.conn.jco.rt): a command that sends one call to the running RFC server and prints what comes back.
package com.sap.conn.jco.rt;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Usage: {@code AbapSide [-p PORT] [-f FILE]... FUNCTION [ITEM]...}. An item is
 * {@code NAME=VALUE} (an import), {@code NAME.FIELD=VALUE} (a field of an import structure),
 * {@code NAME[ROW].FIELD=VALUE} (a field of a table row, rows from 0), a bare {@code NAME} (an
 * export or table asked for), {@code @KEY=VALUE} (logon data: user, client, language, sysid,
 * passport in hex) or {@code CALLBACK:ITEM} (an export or table with which this side answers the
 * program when it calls back the function CALLBACK). A FILE holds one item a line, in the escaped
 * form of the wire; empty lines and lines that start with # are skipped. The port is the system
 * property vmc.rfc.port (default 3300), the host vmc.rfc.host (default 127.0.0.1). Prints each
 * callback with its items, then the exports and tables (one item a line, escaped as in a FILE), or
 * the ABAP exception, or the error. Exit code 0, 1 for an ABAP exception, 2 for an error.
 */
public final class AbapSide {

    private AbapSide() {
    }

    public static void main(String[] args) throws IOException {
        System.exit(call(args));
    }

    static int call(String[] args) throws IOException {
        int port = RfcConnection.port();
        String function = null;
        List<String> items = new ArrayList<String>();
        Map<String, List<String>> answers = new HashMap<String, List<String>>();
        List<String> given = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-p") && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("-f") && i + 1 < args.length) {
                for (String line : Files.readAllLines(Paths.get(args[++i]), StandardCharsets.UTF_8)) {
                    if (line.trim().length() > 0 && !line.startsWith("#")) {
                        given.add(RfcConnection.unescape(line));
                    }
                }
            } else if (function == null) {
                function = args[i];
            } else {
                given.add(args[i]);
            }
        }
        if (function == null) {
            System.err.println("usage: AbapSide [-p PORT] [-f FILE]... FUNCTION [NAME=VALUE | NAME.FIELD=VALUE"
                + " | NAME[ROW].FIELD=VALUE | NAME | @KEY=VALUE | CALLBACK:ITEM]...");
            return 2;
        }
        boolean user = false;
        for (String item : given) {
            int colon = item.indexOf(':');
            int eq = item.indexOf('=');
            if (colon > 0 && (eq < 0 || colon < eq)) {
                String callback = item.substring(0, colon);
                if (!answers.containsKey(callback)) {
                    answers.put(callback, new ArrayList<String>());
                }
                answers.get(callback).add(item.substring(colon + 1));
            } else {
                items.add(item);
                user |= item.startsWith("@user=");
            }
        }
        if (!user) {
            items.add("@user=" + System.getProperty("user.name"));
        }
        try (RfcConnection connection = new RfcConnection(new Socket(RfcConnection.host(), port))) {
            connection.send("CALL " + function, items);
            for (RfcConnection.Message message = connection.receive(); message != null; message = connection.receive()) {
                if (message.header.startsWith("CALL ")) {
                    String callback = message.header.substring("CALL ".length());
                    System.out.println("callback " + callback);
                    for (String item : message.items) {
                        System.out.println("  " + RfcConnection.escape(item));
                    }
                    List<String> answer = answers.get(callback);
                    connection.send("RETURN", answer == null ? Collections.<String>emptyList() : answer);
                } else if (message.header.equals("RETURN")) {
                    for (String item : message.items) {
                        System.out.println(RfcConnection.escape(item));
                    }
                    return 0;
                } else if (message.header.equals("ABAP")) {
                    System.out.println("ABAP exception " + message.get("KEY") + ": " + message.get("MESSAGE"));
                    return 1;
                } else {
                    System.out.println("error: " + message.get("MESSAGE"));
                    return 2;
                }
            }
        }
        System.out.println("error: the connection was closed");
        return 2;
    }
}
