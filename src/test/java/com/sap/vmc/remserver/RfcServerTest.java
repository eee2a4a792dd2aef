package com.sap.vmc.remserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.rt.RfcConnection;
import com.sap.conn.jco.rt.VMCServer;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RFC calls sent over the connector stand-in to the dispatcher of an out-of-process RFC server,
 * which finds their handlers in the RFM definition file.
 */
public class RfcServerTest {

    /** Echoes import IN to export OUT, counting its calls in the local session data. */
    public static class EchoHandler implements Handler {
        public void init(HandlerContext context) throws HandlerAbortException {
        }

        public void handleRequest(Call call) throws AbapException, HandlerAbortException {
            JCoFunction f = call.getCallDescription();
            Integer calls = (Integer) call.getLocalSessionData().getAttribute("calls");
            calls = calls == null ? 1 : calls + 1;
            call.getLocalSessionData().setAttribute("calls", calls);
            f.getExportParameterList().setValue("OUT", f.getImportParameterList().getString("IN"));
            f.getExportParameterList().setValue("CALLS", calls);
        }

        public void destroy() {
        }
    }

    public static class AbapErrorHandler extends EchoHandler {
        public void handleRequest(Call call) throws AbapException {
            throw new AbapException("NOT_FOUND", "no entry " + call.getCallDescription().getImportParameterList().getString("IN"));
        }
    }

    /** Aborts the first call; the container then makes a new instance. */
    public static class AbortingHandler extends EchoHandler {
        static int instances = 0;
        static boolean aborted = false;

        public void init(HandlerContext context) {
            instances++;
        }

        public void handleRequest(Call call) throws HandlerAbortException {
            if (!aborted) {
                aborted = true;
                throw new HandlerAbortException("broken");
            }
            call.getCallDescription().getExportParameterList().setValue("OUT", "instance " + instances);
        }
    }

    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        File defs = File.createTempFile("rfm_definition", ".properties");
        defs.deleteOnExit();
        FileWriter w = new FileWriter(defs);
        w.write("TEST_ECHO=" + EchoHandler.class.getName() + "\n"
            + "TEST_ABAP_ERROR=" + AbapErrorHandler.class.getName() + "\n"
            + "TEST_ABORT=" + AbortingHandler.class.getName() + "\n"
            + "SVMCRT_ADMIN_MINIDBG_CMD=com.sap.vmc.remserver.builtin.md.MiniDebuggerHandler\n"
            + "SVMCRT_TRANS_JAVA_COMMAND=com.sap.vmc.transport.impl.CommandHandler\n"
            + "SVMCRT_UTIL_JAVA_CHECK=com.sap.vmc.remserver.builtin.InProcessHealthCheck\n");
        w.close();
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        System.setProperty("vmc.rfc.port", String.valueOf(port));
        System.setProperty("vmc.rfccontainer.rfmDefFile", defs.getPath());
        System.setProperty("vmc.krn.engineType", "2");
        System.setProperty("sap.md.waittime", "20000");
        final VMCServer dispatcher = new RfcServer.OutOfProcessServer().getServer();
        dispatcher.start();
        Thread t = new Thread(new Runnable() {
            public void run() {
                dispatcher.run();
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @AfterClass
    public static void resetEngineType() {
        System.clearProperty("vmc.krn.engineType");
    }

    static RfcConnection.Message call(String function, String... items) throws Exception {
        for (int i = 0; ; i++) {
            try {
                RfcConnection c = new RfcConnection(new Socket("127.0.0.1", port));
                try {
                    c.send("CALL " + function, Arrays.asList(items));
                    return c.receive();
                } finally {
                    c.close();
                }
            } catch (java.net.ConnectException e) {
                if (i > 50)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void callReachesTheHandlerOfTheDefinitionFileWithItsSession() throws Exception {
        RfcConnection.Message m = call("TEST_ECHO", "IN=hello", "OUT", "CALLS", "@user=TESTER");
        assertEquals(m.items.toString(), "RETURN", m.header);
        assertEquals("hello", m.get("OUT"));
        assertEquals("1", m.get("CALLS"));
    }

    /** The health check calls ABAP back through the local destination and reports its answer. */
    @Test
    public void healthCheckCallsAbapBack() throws Exception {
        for (String answer : new String[] {"ok", "broken"}) {
            RfcConnection c = new RfcConnection(new Socket("127.0.0.1", port));
            try {
                c.send("CALL SVMCRT_UTIL_JAVA_CHECK", Arrays.asList("PF_CHECKPOINT_1_RESULT", "PF_CHECKPOINT_2_RESULT"));
                RfcConnection.Message m = c.receive();
                assertEquals("CALL SVMCRT_UTIL_CHECK_CALLBACK", m.header);
                c.send("RETURN", Arrays.asList("PF_RESULT=" + answer));
                m = c.receive();
                assertEquals("RETURN", m.header);
                assertEquals("ok", m.get("PF_CHECKPOINT_1_RESULT"));
                assertEquals(answer.equals("ok") ? "ok" : "nok", m.get("PF_CHECKPOINT_2_RESULT"));
            } finally {
                c.close();
            }
        }
    }

    @Test
    public void abapExceptionOfTheHandlerGoesBackWithItsKey() throws Exception {
        RfcConnection.Message m = call("TEST_ABAP_ERROR", "IN=42");
        assertEquals("ABAP", m.header);
        assertEquals("NOT_FOUND", m.get("KEY"));
    }

    @Test
    public void abortedHandlerIsDroppedAndMadeAnew() throws Exception {
        assertEquals("ERROR", call("TEST_ABORT", "OUT").header);
        RfcConnection.Message m = call("TEST_ABORT", "OUT");
        assertEquals("RETURN", m.header);
        assertEquals("instance 2", m.get("OUT"));
    }

    @Test(timeout = 60000)
    public void unknownFunctionFailsAfterTheLookupTimeout() throws Exception {
        RfcConnection.Message m = call("TEST_NOT_DEFINED");
        assertEquals("ERROR", m.header);
        assertTrue(m.get("MESSAGE"), m.get("MESSAGE").contains("No handler found for remote function module TEST_NOT_DEFINED"));
    }

    private static RfcConnection.Message transport(int command, String... options) throws Exception {
        String[] items = new String[4 + 2 * options.length];
        items[0] = "PF_COMMAND=" + command;
        items[1] = "PF_ERROR_CODE";
        items[2] = "PF_ERROR_INFORMATION";
        items[3] = "@user=TESTER";
        for (int i = 0; i < options.length; i++) {
            items[4 + 2 * i] = "PT_OPTIONS[" + i + "].PROPERTY_KEY=" + options[i].substring(0, options[i].indexOf('='));
            items[5 + 2 * i] = "PT_OPTIONS[" + i + "].PROPERTY_VALUE=" + options[i].substring(options[i].indexOf('=') + 1);
        }
        return call("SVMCRT_TRANS_JAVA_COMMAND", items);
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
        com.sap.vmc.classload.admin.DBView.Component c = (com.sap.vmc.classload.admin.DBView.Component)
            com.sap.vmc.classload.admin.DBFactory.getDBView(null).getLayer().getComponents().get("/0CUST/" + comp);
        assertEquals(EchoHandler.class.getName(),
            ((com.sap.vmc.classload.admin.DBView.Binding) c.getBindings().get("RFM/Z_" + comp)).getValueAsString());

        m = transport(100, "MODNAME=" + comp + "_M");
        assertEquals("-2", m.get("PF_ERROR_CODE"));
        assertEquals("COMPNAME", m.get("PF_ERROR_INFORMATION"));
        assertEquals("-1", transport(999).get("PF_ERROR_CODE"));
    }

    /** The program the debugger attaches to. */
    public static class Debuggee {
        public static void main(String[] args) throws Exception {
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
        Process debuggee = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=127.0.0.1:" + debuggeePort,
            "-cp", System.getProperty("java.class.path"), Debuggee.class.getName()).redirectErrorStream(true).start();
        try {
            Thread.sleep(1000);
            assertTrue(console("").contains("attach <port>"));
            String screen = console("attach " + debuggeePort);
            assertTrue(screen, screen.contains("debuggee at port " + debuggeePort));
            screen = console("stop in " + Debuggee.class.getName() + ".tick");
            assertTrue(screen, screen.contains("Breakpoints:"));
            screen = console("cont");
            assertTrue(screen, screen.contains("Current stack of main:") && screen.contains("[1] " + Debuggee.class.getName() + ".tick"));
            screen = console("print n * 2");
            assertTrue(screen, screen.contains("n * 2 = "));
            screen = console("exit");
            assertTrue(screen, screen.contains("No open connections."));
        } finally {
            debuggee.destroy();
        }
    }

    private static String console(String command) throws Exception {
        RfcConnection.Message m = call("SVMCRT_ADMIN_MINIDBG_CMD", "COMMAND=" + command, "RESULT");
        assertEquals(m.items.toString(), "RETURN", m.header);
        return m.get("RESULT");
    }
}
