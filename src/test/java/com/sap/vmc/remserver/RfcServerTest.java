package com.sap.vmc.remserver;

import static com.sap.vmc.util.rfc.AdminRfc.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.rt.RfcConnection;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.dataexchange.BindException;
import com.sap.vmc.runtime.RuntimeInformation;
import com.sap.vmc.util.rfc.AdminRfc;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RFC calls sent over the connector stand-in to the dispatcher of an out-of-process RFC server,
 * which finds their handlers in the RFM definition file.
 */
public class RfcServerTest {

    /** Echoes import IN to export OUT, counting its calls in the local session data; USER is the caller's. */
    public static class EchoHandler implements Handler {
        public void init(HandlerContext context) throws HandlerAbortException {
        }

        public void handleRequest(Call call) throws AbapException, HandlerAbortException {
            JCoFunction f = call.getCallDescription();
            Integer calls = (Integer) call.getLocalSessionData().getAttribute("calls");
            // The first call of a session counts 1.
            calls = calls == null ? 1 : calls + 1;
            call.getLocalSessionData().setAttribute("calls", calls);
            f.getExportParameterList().setValue("OUT", f.getImportParameterList().getString("IN"));
            f.getExportParameterList().setValue("CALLS", calls);
            // The test sends the caller as TESTER and expects it back.
            f.getExportParameterList().setValue("USER", RuntimeInformation.getInstance().getUserInfo().getUsername());
        }

        public void destroy() {
        }
    }

    public static class AbapErrorHandler extends EchoHandler {
        public void handleRequest(Call call) throws AbapException {
            // The key NOT_FOUND returns with header ABAP as item KEY.
            throw new AbapException("NOT_FOUND", "no entry " + call.getCallDescription().getImportParameterList().getString("IN"));
        }
    }

    /** Exports the id of a new data exchange container of its session, or binds the one of import BIND_ID. */
    public static class ExchangeHandler extends EchoHandler {
        public void handleRequest(Call call) throws AbapException {
            JCoFunction f = call.getCallDescription();
            String id = f.getImportParameterList().getString("BIND_ID");
            try {
                // An empty BIND_ID creates a container; any other value binds that id under the
                // name IN.
                if (id.length() > 0)
                    call.bind("IN", id, false);
            } catch (BindException e) {
                // An unknown id returns as the ABAP exception NOT_BOUND.
                throw new AbapException("NOT_BOUND", e.getMessage());
            }
            // The exported id is the bound one if bound, else the id of the new OUT container, so
            // the test compares both.
            f.getExportParameterList().setValue("ID", call.getContainer(id.length() > 0 ? "IN" : "OUT", true).getId());
        }
    }

    /** Aborts the first call; the container then makes a new instance. */
    public static class AbortingHandler extends EchoHandler {
        /**
         * Static, so the count survives the dropped instance; "instance 2" means exactly one new
         * instance after the abort.
         */
        static int instances = 0;
        static boolean aborted = false;

        public void init(HandlerContext context) {
            instances++;
        }

        public void handleRequest(Call call) throws HandlerAbortException {
            // Only the first call aborts; later calls answer.
            if (!aborted) {
                aborted = true;
                throw new HandlerAbortException("broken");
            }
            call.getCallDescription().getExportParameterList().setValue("OUT", "instance " + instances);
        }
    }

    @BeforeClass
    public static void writeDefinitions() throws Exception {
        File defs = File.createTempFile("rfm_definition", ".properties");
        defs.deleteOnExit();
        FileWriter w = new FileWriter(defs);
        // One function=class line per RFC function. The built-ins used by the tests below are
        // listed here too.
        w.write("TEST_ECHO=" + EchoHandler.class.getName() + "\n"
            + "TEST_ABAP_ERROR=" + AbapErrorHandler.class.getName() + "\n"
            + "TEST_ABORT=" + AbortingHandler.class.getName() + "\n"
            + "TEST_EXCHANGE=" + ExchangeHandler.class.getName() + "\n"
            + "SVMCRT_ADMIN_MINIDBG_CMD=com.sap.vmc.remserver.builtin.md.MiniDebuggerHandler\n"
            + "SVMCRT_TRANS_JAVA_COMMAND=com.sap.vmc.transport.impl.CommandHandler\n"
            + "SVMCRT_UTIL_JAVA_CHECK=com.sap.vmc.remserver.builtin.InProcessHealthCheck\n");
        w.close();
        // A JVM-wide setting that other test classes also set or clear.
        System.setProperty("vmc.rfccontainer.rfmDefFile", defs.getPath());
        System.setProperty("sap.md.waittime", "20000");
    }

    @Test
    public void callReachesTheHandlerOfTheDefinitionFileWithItsSession() throws Exception {
        RfcConnection.Message m = AdminRfc.call("TEST_ECHO", "IN=hello", "OUT", "CALLS", "USER");
        assertEquals("hello", m.get("OUT"));
        assertEquals("1", m.get("CALLS"));
        assertEquals("TESTER", m.get("USER"));
    }

    /** With the kernel's events, the session of a connection is saved after each call and loaded before the next. */
    @Test(timeout = 30000)
    public void localSessionDataIsKeptFromCallToCallOnOneConnection() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int eventsPort = s.getLocalPort();
        s.close();
        System.setProperty("vmc.krn.events.port", String.valueOf(eventsPort));
        Thread container = new Thread(new com.sap.vmc.krn.events.VmcEventContainer.Container());
        container.setDaemon(true);
        container.start();
        new VmcSessionEventHandler();
        // Waits until the event container accepts connections before any call relies on session
        // events.
        for (;;) {
            try {
                new Socket("127.0.0.1", eventsPort).close();
                break;
            } catch (java.net.ConnectException e) {
                Thread.sleep(50);
            }
        }
        Thread.sleep(200);
        // One connection for all calls: CALLS can reach 3 only if the session is kept between
        // calls on it.
        RfcConnection c = new RfcConnection(new Socket("127.0.0.1", AdminRfc.port()));
        try {
            for (int i = 1; i <= 3; i++) {
                // Items without "=" name the exports wanted back.
                c.send("CALL TEST_ECHO", Arrays.asList("IN=x", "CALLS", "@user=TESTER"));
                RfcConnection.Message m = c.receive();
                assertEquals(m.items.toString(), String.valueOf(i), m.get("CALLS"));
            }
        } finally {
            c.close();
        }
    }

    /** The health check calls ABAP back through the local destination and reports its answer. */
    @Test
    public void healthCheckCallsAbapBack() throws Exception {
        for (String answer : new String[] {"ok", "broken"}) {
            RfcConnection c = new RfcConnection(new Socket("127.0.0.1", AdminRfc.port()));
            try {
                c.send("CALL SVMCRT_UTIL_JAVA_CHECK", Arrays.asList("PF_CHECKPOINT_1_RESULT", "PF_CHECKPOINT_2_RESULT"));
                RfcConnection.Message m = c.receive();
                // Before answering, the health check calls back on the same connection and waits
                // for this RETURN.
                assertEquals("CALL SVMCRT_UTIL_CHECK_CALLBACK", m.header);
                c.send("RETURN", Arrays.asList("PF_RESULT=" + answer));
                m = c.receive();
                assertEquals("RETURN", m.header);
                assertEquals("ok", m.get("PF_CHECKPOINT_1_RESULT"));
                // Any answer other than "ok" is reported as "nok".
                assertEquals(answer.equals("ok") ? "ok" : "nok", m.get("PF_CHECKPOINT_2_RESULT"));
            } finally {
                c.close();
            }
        }
    }

    @Test
    public void abapExceptionOfTheHandlerGoesBackWithItsKey() throws Exception {
        RfcConnection.Message m = send("TEST_ABAP_ERROR", "IN=42");
        assertEquals("ABAP", m.header);
        assertEquals("NOT_FOUND", m.get("KEY"));
    }

    @Test
    public void aDataExchangeContainerOfOneSessionIsBoundByAnotherByItsId() throws Exception {
        String id = AdminRfc.call("TEST_EXCHANGE", "ID").get("ID");
        assertEquals(id, AdminRfc.call("TEST_EXCHANGE", "BIND_ID=" + id, "ID").get("ID"));
        assertEquals("NOT_BOUND", send("TEST_EXCHANGE", "BIND_ID=no such container").get("KEY"));
    }

    @Test
    public void abortedHandlerIsDroppedAndMadeAnew() throws Exception {
        assertEquals("ERROR", send("TEST_ABORT", "OUT").header);
        RfcConnection.Message m = send("TEST_ABORT", "OUT");
        assertEquals("RETURN", m.header);
        assertEquals("instance 2", m.get("OUT"));
    }

    @Test(timeout = 60000)
    public void unknownFunctionFailsAfterTheLookupTimeout() throws Exception {
        // No items. The 60 s timeout leaves room for the handler lookup to wait before it fails.
        RfcConnection.Message m = send("TEST_NOT_DEFINED");
        assertEquals("ERROR", m.header);
        assertTrue(m.get("MESSAGE"), m.get("MESSAGE").contains("No handler found for remote function module TEST_NOT_DEFINED"));
    }

    private static RfcConnection.Message transport(int command, String... options) throws Exception {
        // Three fixed items plus a key and a value per option; for example, 2 options give 7
        // items.
        String[] items = new String[3 + 2 * options.length];
        items[0] = "PF_COMMAND=" + command;
        items[1] = "PF_ERROR_CODE";
        items[2] = "PF_ERROR_INFORMATION";
        for (int i = 0; i < options.length; i++) {
            // Each option must hold "=": "MODNAME=X_M" splits into key MODNAME and value X_M.
            // Without "=", indexOf gives -1 and substring throws.
            items[3 + 2 * i] = "PT_OPTIONS[" + i + "].PROPERTY_KEY=" + options[i].substring(0, options[i].indexOf('='));
            items[4 + 2 * i] = "PT_OPTIONS[" + i + "].PROPERTY_VALUE=" + options[i].substring(options[i].indexOf('=') + 1);
        }
        return send("SVMCRT_TRANS_JAVA_COMMAND", items);
    }

    @Test
    public void transportCommandsDeployAndIntegrateAJar() throws Exception {
        String comp = "ZRT" + Long.toString(System.currentTimeMillis(), 36).toUpperCase();
        File jar = File.createTempFile("module", ".jar");
        jar.deleteOnExit();
        java.util.jar.JarOutputStream out = new java.util.jar.JarOutputStream(new java.io.FileOutputStream(jar), new java.util.jar.Manifest());
        out.putNextEntry(new java.util.jar.JarEntry("rfm_definition.properties"));
        out.write(("Z_" + comp + "=" + EchoHandler.class.getName() + "\n").getBytes());
        out.close();
        RfcConnection.Message m = transport(100, "MODNAME=" + comp + "_M", "COMPNAME=" + comp, "FILENAME=" + jar.getPath(), "UNAME=TESTER");
        assertEquals(m.items.toString(), "0", m.get("PF_ERROR_CODE"));
        assertEquals("0", transport(101, "MODNAME=" + comp + "_M", "COMPNAME=" + comp).get("PF_ERROR_CODE"));
        // Integrated components are listed under "/0CUST/", and RFC bindings under "RFM/" plus the
        // function name.
        com.sap.vmc.classload.admin.DBView.Component c = (com.sap.vmc.classload.admin.DBView.Component)
            com.sap.vmc.classload.admin.DBFactory.getDBView(null).getLayer().getComponents().get("/0CUST/" + comp);
        assertEquals(EchoHandler.class.getName(),
            ((com.sap.vmc.classload.admin.DBView.Binding) c.getBindings().get("RFM/Z_" + comp)).getValueAsString());

        // Without COMPNAME the command fails with -2 and names the missing option.
        m = transport(100, "MODNAME=" + comp + "_M");
        assertEquals("-2", m.get("PF_ERROR_CODE"));
        assertEquals("COMPNAME", m.get("PF_ERROR_INFORMATION"));
        // An unknown command gives -1.
        assertEquals("-1", transport(999).get("PF_ERROR_CODE"));
    }

    /** The program the debugger attaches to. */
    public static class Debuggee {
        public static void main(String[] args) throws Exception {
            // Never ends by itself, so tick keeps being reached; the test destroys the process in
            // finally.
            for (int i = 0; ; i++) {
                tick(i);
                Thread.sleep(100);
            }
        }

        static int tick(int n) {
            return n * 2;
        }
    }

    @Test(timeout = 60000)
    public void debuggerConsoleAttachesToAVmAndStopsAtABreakpoint() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int debuggeePort = s.getLocalPort();
        s.close();
        // suspend=y holds the debuggee before main until a debugger attaches, so tick cannot run
        // before the breakpoint is set.
        Process debuggee = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=127.0.0.1:" + debuggeePort,
            "-cp", System.getProperty("java.class.path"), Debuggee.class.getName()).redirectErrorStream(true).start();
        try {
            // Gives the JDWP agent time to listen before the attach.
            Thread.sleep(1000);
            assertTrue(console("").contains("attach <port>"));
            String screen = console("attach " + debuggeePort);
            assertTrue(screen, screen.contains("debuggee at port " + debuggeePort));
            screen = console("stop in " + Debuggee.class.getName() + ".tick");
            assertTrue(screen, screen.contains("Breakpoints:"));
            screen = console("cont");
            assertTrue(screen, screen.contains("Current stack of main:") && screen.contains("[1] " + Debuggee.class.getName() + ".tick"));
            // n is tick's parameter in the stopped frame.
            screen = console("print n * 2");
            assertTrue(screen, screen.contains("n * 2 = "));
            screen = console("exit");
            assertTrue(screen, screen.contains("No open connections."));
        } finally {
            debuggee.destroy();
        }
    }

    private static String console(String command) throws Exception {
        return AdminRfc.call("SVMCRT_ADMIN_MINIDBG_CMD", "COMMAND=" + command, "RESULT").get("RESULT");
    }
}
