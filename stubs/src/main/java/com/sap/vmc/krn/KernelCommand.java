// Stand-in for the kernel side that reaches a running program from outside: a command that sends a
// kernel event, a VM program run or a JAC call (ABAP into Java) over 127.0.0.1 to the event container or
// the JAC server, and the request format both use.
package com.sap.vmc.krn;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Usage:
 * <pre>
 *   KernelCommand event ID [-key CONTEXT] [-user USER]
 *   KernelCommand jac NAME [-key CONTEXT] [-user USER] [-debug] [VALUE ...]
 *   KernelCommand callback [-key CONTEXT] [-user USER] [VALUE ...]
 *   KernelCommand run CLASS [ARG ...]
 * </pre>
 * event: delivers kernel event ID (e.g. 1 delete, 64 load, 128 save, 1024 timeout of the session of
 * context CONTEXT) to the handlers registered for it; run: calls CLASS.start(String[]) with the args in
 * the program (see VmProgram); port of both -Dvmc.krn.events.port (default 33001).
 * jac: calls the Java handler NAME with the values; callback: calls back, during a running JAC call,
 * into the Java handler it prepared; port -Dvmc.krn.jac.port (default 33002). Prints the answer and
 * exits with its code (0: done, 1: failed, 2: no answer).
 */
public class KernelCommand {

    public static final int EVENTS_PORT = 33001;
    public static final int JAC_PORT = 33002;

    /** One request: its kind (EVENT, RUN, CALL, CALLBACK), name or event id, context, user and values. */
    public static class Request {
        public String kind;
        public String name = "";
        public String contextKey;
        public String user;
        public boolean debug;
        public String[] values = new String[0];

        public void write(DataOutputStream out) throws IOException {
            out.writeUTF(kind);
            out.writeUTF(name);
            out.writeUTF(contextKey == null ? "" : contextKey);
            out.writeUTF(user == null ? "" : user);
            out.writeBoolean(debug);
            out.writeInt(values.length);
            for (int i = 0; i < values.length; i++) {
                out.writeUTF(values[i]);
            }
            out.flush();
        }

        public static Request read(DataInputStream in) throws IOException {
            Request r = new Request();
            r.kind = in.readUTF();
            r.name = in.readUTF();
            r.contextKey = emptyToNull(in.readUTF());
            r.user = emptyToNull(in.readUTF());
            r.debug = in.readBoolean();
            r.values = new String[in.readInt()];
            for (int i = 0; i < r.values.length; i++) {
                r.values[i] = in.readUTF();
            }
            return r;
        }

        private static String emptyToNull(String s) {
            return s.length() == 0 ? null : s;
        }
    }

    /** Writes the answer to a request: a code (0: done) and a text. */
    public static void reply(Socket socket, int rc, String text) throws IOException {
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(rc);
        out.writeUTF(text == null ? "" : text);
        out.flush();
    }

    public static void main(String[] args) {
        if (args.length < 1 || (!"callback".equals(args[0]) && args.length < 2)) {
            System.err.println("usage: KernelCommand event ID [-key CONTEXT] [-user USER]\n"
                    + "       KernelCommand jac NAME [-key CONTEXT] [-user USER] [-debug] [VALUE ...]\n"
                    + "       KernelCommand callback [-key CONTEXT] [-user USER] [VALUE ...]\n"
                    + "       KernelCommand run CLASS [ARG ...]");
            System.exit(2);
        }
        Request r = new Request();
        int port;
        int i = 1;
        if ("event".equals(args[0]) || "run".equals(args[0])) {
            r.kind = "event".equals(args[0]) ? "EVENT" : "RUN";
            r.name = args[i++];
            port = KernelSettings.getInt("vmc.krn.events.port", EVENTS_PORT);
        } else {
            r.kind = "jac".equals(args[0]) ? "CALL" : "CALLBACK";
            if ("CALL".equals(r.kind)) {
                r.name = args[i++];
            }
            port = KernelSettings.getInt("vmc.krn.jac.port", JAC_PORT);
        }
        List<String> values = new ArrayList<String>();
        for (; i < args.length; i++) {
            if ("RUN".equals(r.kind)) {
                values.add(args[i]);
            } else if ("-key".equals(args[i]) && i + 1 < args.length) {
                r.contextKey = args[++i];
            } else if ("-user".equals(args[i]) && i + 1 < args.length) {
                r.user = args[++i];
            } else if ("-debug".equals(args[i])) {
                r.debug = true;
            } else {
                values.add(args[i]);
            }
        }
        r.values = values.toArray(new String[values.size()]);
        int rc;
        try (Socket socket = new Socket(KernelSettings.host(), port)) {
            r.write(new DataOutputStream(socket.getOutputStream()));
            DataInputStream in = new DataInputStream(socket.getInputStream());
            rc = in.readInt();
            System.out.println(in.readUTF());
        } catch (IOException e) {
            System.err.println("error: no answer from " + KernelSettings.host() + ":" + port + ": " + e);
            rc = 2;
        }
        System.exit(rc);
    }
}
