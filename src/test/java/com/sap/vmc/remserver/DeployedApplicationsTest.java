package com.sap.vmc.remserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.conn.jco.rt.RfcConnection;
import com.sap.conn.jco.rt.VMCServer;
import com.sap.vmc.util.rfc.AdminRfc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program as a work process starts it without the RFC functions' table (remserver.sh with
 * RFM_DEF_FILE empty) and without static-content settings: RFC functions and servlets of a jar
 * deployed by the transport built-in, and the built-in test delegates over the misc class path.
 */
public class DeployedApplicationsTest {

    private static int rfcPort;
    private static String comp;
    private static File misc;

    @BeforeClass
    public static void startAndDeploy() throws Exception {
        // A fresh folder; it does not exist until the delegate test creates it.
        misc = new File(System.getProperty("java.io.tmpdir"), "misc" + System.nanoTime());
        System.setProperty("vmc.misc.classpath", misc.getPath());
        // Other tests in the same JVM set this, so it is cleared to start without the RFC
        // functions' table.
        System.clearProperty("vmc.rfccontainer.rfmDefFile");
        rfcPort = ApplicationContainersTest.freePort();
        // Overwrites the shared port, so ApplicationContainersTest.get reaches this servlet
        // container.
        ApplicationContainersTest.port = ApplicationContainersTest.freePort();
        System.setProperty("vmc.rfc.port", String.valueOf(rfcPort));
        System.setProperty("vmc.krn.http.port", String.valueOf(ApplicationContainersTest.port));
        // start() runs on this thread before run() goes to a daemon thread.
        final VMCServer server = new RfcServer.OutOfProcessServer().getServer();
        server.start();
        for (Runnable r : new Runnable[] {new Runnable() {
                public void run() {
                    server.run();
                }
            }, new VmcServletServer.Container()}) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            t.start();
        }

        // Unique per run, named like the component in ApplicationContainersTest.
        comp = "ZDA" + Long.toString(System.currentTimeMillis(), 36).toUpperCase();
        File jar = File.createTempFile("module", ".jar");
        jar.deleteOnExit();
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), new Manifest());
        out.putNextEntry(new JarEntry("rfm_definition.properties"));
        // One properties file binds both an RFC function, Z_<comp>, and a servlet path,
        // /<comp>/hello.
        out.write(("Z_" + comp + "=" + RfcServerTest.EchoHandler.class.getName() + "\n/" + comp + "/hello="
            + ApplicationContainersTest.Hello.class.getName() + "\n").getBytes());
        out.close();
        // Command 100 deploys the jar at FILENAME as module MODNAME of COMPNAME for UNAME. Command
        // 101 integrates it, and "0" means success.
        RfcConnection.Message m = send("SVMCRT_TRANS_JAVA_COMMAND", "PF_COMMAND=100", "PF_ERROR_CODE",
            "PT_OPTIONS[0].PROPERTY_KEY=MODNAME", "PT_OPTIONS[0].PROPERTY_VALUE=" + comp + "_M",
            "PT_OPTIONS[1].PROPERTY_KEY=COMPNAME", "PT_OPTIONS[1].PROPERTY_VALUE=" + comp,
            "PT_OPTIONS[2].PROPERTY_KEY=FILENAME", "PT_OPTIONS[2].PROPERTY_VALUE=" + jar.getPath(),
            "PT_OPTIONS[3].PROPERTY_KEY=UNAME", "PT_OPTIONS[3].PROPERTY_VALUE=TESTER");
        assertEquals(m.header + " " + m.items, "0", m.get("PF_ERROR_CODE"));
        assertEquals("0", send("SVMCRT_TRANS_JAVA_COMMAND", "PF_COMMAND=101", "PF_ERROR_CODE",
            "PT_OPTIONS[0].PROPERTY_KEY=MODNAME", "PT_OPTIONS[0].PROPERTY_VALUE=" + comp + "_M",
            "PT_OPTIONS[1].PROPERTY_KEY=COMPNAME", "PT_OPTIONS[1].PROPERTY_VALUE=" + comp).get("PF_ERROR_CODE"));
    }

    private static RfcConnection.Message send(String function, String... items) throws Exception {
        return AdminRfc.send(rfcPort, function, items);
    }

    @Test
    public void rfcFunctionOfADeployedJarAnswersFromItsHandler() throws Exception {
        RfcConnection.Message m = send("Z_" + comp, "IN=hello", "OUT", "USER");
        assertEquals(m.header + " " + m.items, "RETURN", m.header);
        assertEquals("hello", m.get("OUT"));
        assertEquals("TESTER", m.get("USER"));
    }

    @Test
    public void servletSeesItsSessionAttributeOnTheRequestThatSendsTheCookieBack() throws Exception {
        String[] cookie = new String[1];
        assertTrue(ApplicationContainersTest.get("/" + comp + "/hello?name=ABAP", null, cookie).endsWith(" ABAP #1"));
        // Only the name=value part goes back: "sap-contextid=x; path=/" becomes "sap-contextid=x".
        assertTrue(ApplicationContainersTest.get("/" + comp + "/hello?name=ABAP", cookie[0].split(";")[0], cookie).endsWith(" ABAP #2"));
    }

    @Test
    public void testDelegateRunsItsHandlerFromTheMiscPathAndFailsWithoutIt() throws Exception {
        File src = new File(misc, "JUnitTestHandler.java");
        // The directories must exist before the FileWriter opens the source.
        misc.mkdirs();
        FileWriter w = new FileWriter(src);
        w.write("package test.com.sap.vmc.veri.junit;\n"
            + "public class JUnitTestHandler implements com.sap.vmc.RFCContainer.Handler {\n"
            + "  public void init(com.sap.vmc.RFCContainer.HandlerContext c) {}\n"
            + "  public void destroy() {}\n"
            + "  public void handleRequest(com.sap.vmc.RFCContainer.Call call) {\n"
            + "    com.sap.conn.jco.JCoFunction f = call.getCallDescription();\n"
            + "    f.getExportParameterList().setValue(\"OUT\", \"ran \" + f.getImportParameterList().getString(\"IN\"));\n"
            + "  }\n}\n");
        w.close();
        // 0 is success. The test's class path resolves the handler's types, and the class lands in
        // the misc folder that the server searches.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-cp", System.getProperty("java.class.path"), "-d", misc.getPath(), src.getPath()));
        // The delegate finds JUnitTestHandler only through the misc class path compiled above.
        assertEquals("ran AllTests", send("SVMCRT_TEST_JUNIT", "IN=AllTests", "OUT").get("OUT"));
        // No handler for this delegate is put on the misc path, so the error must name the class
        // it looked for.
        RfcConnection.Message m = send("SVMCRT_TESTS_ENVIRONMENT", "OUT");
        assertEquals("ERROR", m.header);
        assertTrue(m.get("MESSAGE"), m.get("MESSAGE").contains("test.com.sap.vmc.veri.grmpf.TestsEnvironmentHandler"));
    }
}
