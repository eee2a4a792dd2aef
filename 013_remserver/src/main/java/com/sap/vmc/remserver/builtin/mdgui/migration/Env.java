package com.sap.vmc.remserver.builtin.mdgui.migration;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Bootstrap;
import com.sun.jdi.Location;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.request.StepRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The debugger's environment: the connection to the debuggee VM, the list of
 * breakpoints, exception catches and watchpoints, and the source path.
 */
public class Env {

    /** Packages whose code the step commands step over. */
    private static final String[] STEP_EXCLUDES = {"java.*", "javax.*", "sun.*", "com.sun.*", "jdk.*"};

    /**
     * The specs outlive any one connection: each Connection resolves all of them again right after
     * it attaches.
     */
    public static final EventRequestSpecList specList = new EventRequestSpecList();

    /**
     * Null until init is called; shutdown sets it back to null.
     */
    private static Connection connection = null;
    private static String sourcePath = ".";

    /**
     * A connection to a debuggee VM through a JDI attaching connector; it is
     * opened when the VM is first needed.
     */
    public static class Connection {
        private final AttachingConnector connector;
        private final Map arguments;
        private VirtualMachine vm = null;
        /**
         * Once closed, a connection never attaches again, even if it never had a VM.
         */
        private boolean closed = false;

        Connection(AttachingConnector connector, Map arguments) {
            this.connector = connector;
            this.arguments = arguments;
        }

        public synchronized boolean isOpen() {
            return vm != null && !closed;
        }

        /**
         * Attaches at most once. A failed attach closes the connection, so later calls throw at
         * once and do not try again.
         */
        synchronized VirtualMachine open() {
            if (vm == null && !closed) {
                try {
                    vm = connector.attach(arguments);
                } catch (Exception e) {
                    closed = true;
                    throw new VMNotConnectedException();
                }
                // resolveAll comes back here through Env.vm(). vm is set by then and the lock is
                // reentrant, so that call returns the VM instead of attaching a second time.
                specList.resolveAll();
            }
            // Reached by a connection that was closed before it ever attached.
            if (vm == null)
                throw new VMNotConnectedException();
            return vm;
        }

        synchronized void close() {
            closed = true;
        }
    }

    /**
     * Prepares the connection given as "connector:name=value,...," (e.g.
     * "com.sun.jdi.SocketAttach:hostname=localhost,port=8000,"); with openNow
     * it attaches at once, otherwise when the VM is first needed.
     */
    public static void init(String connectSpec, boolean openNow, int traceFlags) {
        // Without a colon the whole spec is the connector name, and the connector's default
        // arguments are used unchanged.
        int colon = connectSpec.indexOf(':');
        String name = colon < 0 ? connectSpec : connectSpec.substring(0, colon);
        AttachingConnector connector = null;
        for (Iterator it = Bootstrap.virtualMachineManager().attachingConnectors().iterator(); it.hasNext();) {
            AttachingConnector c = (AttachingConnector) it.next();
            // If several connectors share the name, the last one listed is used.
            if (c.name().equals(name))
                connector = c;
        }
        if (connector == null)
            throw new IllegalArgumentException("No connector " + name);
        Map arguments = connector.defaultArguments();
        // StringTokenizer skips empty tokens, so a trailing comma is harmless. For example,
        // "hostname=localhost,port=8000," gives two arguments.
        StringTokenizer t = new StringTokenizer(colon < 0 ? "" : connectSpec.substring(colon + 1), ",");
        while (t.hasMoreTokens()) {
            String arg = t.nextToken();
            int eq = arg.indexOf('=');
            // Only the first '=' splits, so "a=b=c" sets argument a to "b=c".
            Connector.Argument a = (Connector.Argument) arguments.get(arg.substring(0, eq));
            if (a == null)
                throw new IllegalArgumentException("Connector " + name + " has no argument " + arg);
            a.setValue(arg.substring(eq + 1));
        }
        // The connection is stored before it opens, because resolving the specs during open
        // reaches it again through Env.vm().
        connection = new Connection(connector, arguments);
        if (openNow)
            connection.open();
    }

    /** The connection, or null if none is prepared. */
    public static Connection connection() {
        return connection;
    }

    /** The debuggee VM; attaches if the connection is not open yet. */
    public static VirtualMachine vm() {
        // Read once into a local, so a concurrent shutdown cannot null it between the check and
        // the call.
        Connection c = connection;
        if (c == null)
            throw new VMNotConnectedException();
        return c.open();
    }

    /** Closes the connection and lets the debuggee VM run on. */
    public static void shutdown() {
        Connection c = connection;
        // Cleared first, so vm() throws from now on instead of attaching again.
        connection = null;
        ThreadInfo.invalidateAll();
        specList.unresolveAll();
        if (c != null) {
            // A connection that is already closed, for example after a disconnect, is not
            // disposed.
            VirtualMachine vm = c.isOpen() ? c.vm : null;
            c.close();
            if (vm != null) {
                try {
                    vm.dispose();
                } catch (VMDisconnectedException e) {
                    // the debuggee is gone already
                }
            }
        }
    }

    /** The loaded class with the given name (or simple name), or null. */
    public static ReferenceType getReferenceTypeFromToken(String token) {
        List classes = vm().classesByName(token);
        if (!classes.isEmpty())
            return (ReferenceType) classes.get(0);
        // A simple name is matched against the end of every loaded class name, and the first in
        // allClasses order wins. "Foo" matches "a.Foo" but not "a.BarFoo".
        if (token.indexOf('.') < 0) {
            for (Iterator it = vm().allClasses().iterator(); it.hasNext();) {
                ReferenceType type = (ReferenceType) it.next();
                if (type.name().endsWith("." + token))
                    return type;
            }
        }
        return null;
    }

    public static String getSourcePath() {
        return sourcePath;
    }

    public static void setSourcePath(String path) {
        sourcePath = path;
    }

    /** The directories of the source path. */
    public static String[] getSourceDirs() {
        List dirs = new ArrayList();
        // Splits on the platform path separator and drops blank entries. With ':' as separator,
        // "src:: lib" gives {"src", "lib"}.
        StringTokenizer t = new StringTokenizer(sourcePath, File.pathSeparator);
        while (t.hasMoreTokens()) {
            String dir = t.nextToken().trim();
            if (dir.length() > 0)
                dirs.add(dir);
        }
        return (String[]) dirs.toArray(new String[dirs.size()]);
    }

    private static File findSourceFile(String relativePath) throws FileNotFoundException {
        // The source dirs are tried in order and the first existing file wins. An absolute path is
        // used as-is only when no dir has the file.
        String[] dirs = getSourceDirs();
        for (int i = 0; i < dirs.length; i++) {
            File f = new File(dirs[i], relativePath);
            if (f.isFile())
                return f;
        }
        File f = new File(relativePath);
        if (f.isAbsolute() && f.isFile())
            return f;
        throw new FileNotFoundException(relativePath);
    }

    private static List readLines(File f) throws IOException {
        List lines = new ArrayList();
        BufferedReader in = new BufferedReader(new FileReader(f));
        try {
            String line;
            while ((line = in.readLine()) != null)
                lines.add(line);
        } finally {
            in.close();
        }
        return lines;
    }

    /**
     * Line lineNo (from 1) of the source file found through the source path,
     * or null past its end; with -1 the whole file, each line indented and
     * headed by its number.
     */
    public static String sourceLine(String relativePath, int lineNo) throws IOException {
        List lines = readLines(findSourceFile(relativePath));
        // Any other number out of range, such as 0 or one past the last line, gives null.
        if (lineNo != -1)
            return lineNo >= 1 && lineNo <= lines.size() ? (String) lines.get(lineNo - 1) : null;
        StringBuffer content = new StringBuffer();
        for (int i = 0; i < lines.size(); i++)
            content.append("        ").append(i + 1).append("    ").append(lines.get(i)).append('\n');
        return content.toString();
    }

    /** Line lineNo of the source file of the given code location, or null past its end. */
    public static String sourceLine(Location loc, int lineNo) throws IOException {
        String path;
        try {
            // JDI gives the path relative to the package root, for example "a/b/C.java", which is
            // then looked up under the source dirs.
            path = loc.sourcePath();
        } catch (AbsentInformationException e) {
            throw new FileNotFoundException("no source information for " + loc.declaringType().name());
        }
        return sourceLine(path, lineNo);
    }

    /** Keeps the step request from stopping in the runtime's own packages. */
    public static void addExcludes(StepRequest request) {
        // The patterns use JDI's class filter syntax, with '*' only at the start or end.
        for (int i = 0; i < STEP_EXCLUDES.length; i++)
            request.addClassExclusionFilter(STEP_EXCLUDES[i]);
    }

    public static String toHex(long n) {
        // Negative values print as unsigned: -1 gives "0xffffffffffffffff".
        return "0x" + Long.toHexString(n);
    }
}
