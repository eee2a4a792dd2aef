/*
 * Deploys a generated jar once before all tests, then drives its servlets, pages and JAC handlers
 * through the live containers. deployAndStart builds the jar in memory, registers it with its
 * bindings in the deployment database and starts the servlet server on a free port. The tests
 * reach that server by HTTP through get, and reach JAC handlers either directly through JacContext
 * or through kernel sockets with send. Handlers publish what they saw in static fields such as
 * Jac.lastIn and Sess.id, which the tests read after each call. The static base, port, jacName and
 * sessName are set only by deployAndStart, so it must run first.
 */
package com.sap.vmc.remserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.classload.admin.DBFactory;
import com.sap.vmc.classload.admin.RfcHelper;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.JacHandler;
import com.sap.vmc.remserver.builtin.PrepareJcoCallOnJacHandler;
import com.sap.vmc.remserver.builtin.RunEmbeddedJava;
import com.sap.vmc.util.rfc.AdminRfc;
import com.sap.vmc.jsp.JspBase;
import com.sap.vmc.jsp.PageContextImpl;
import com.sap.vmc.krn.KernelCommand;
import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.krn.java2abap.JacContainer;
import com.sap.vmc.krn.usrinfo.Usr;
import com.sap.vmc.session.admin.SessionManagerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The containers of deployed applications: HTTP requests through the kernel's MPI stand-in to the
 * servlet container, and JAC calls from ABAP into Java, each finding its handler by a binding of an
 * application deployed in the deployment database.
 */
public class ApplicationContainersTest {

    /** Greets with its init parameter from web.xml and counts the requests of its HTTP session. */
    public static class Hello extends HttpServlet {
        /**
         * The session attribute "n" counts this session's requests. The first request of a new
         * session yields 1, giving "Hello ABAP #1". The greeting comes from the init-param written
         * into web.xml by deployAndStart.
         */
        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
            HttpSession session = req.getSession(true);
            Integer n = (Integer) session.getAttribute("n");
            n = n == null ? 1 : n + 1;
            session.setAttribute("n", n);
            res.setContentType("text/plain");
            res.getWriter().print(getInitParameter("greeting") + " " + req.getParameter("name") + " #" + n);
        }
    }

    /** Fails with a runtime exception when asked to, else answers "served". */
    public static class Failing extends HttpServlet {
        /**
         * With fail=yes the exception escapes doGet; any other value prints "served", so the
         * container's recovery can be checked.
         */
        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
            if ("yes".equals(req.getParameter("fail")))
                throw new IllegalStateException("failed on purpose");
            res.getWriter().print("served");
        }
    }

    /** A page as the JSP compiler writes it. */
    public static class Page extends JspBase {
        /**
         * Prints the request URI through the page context's JspWriter. The context is released in
         * finally even if printing throws.
         */
        public void _jspService(HttpServletRequest req, HttpServletResponse res) throws IOException {
            JspFactory factory = JspFactory.getDefaultFactory();
            // The arguments are: no error page, a session, a buffer of 8192 and autoflush on.
            PageContext pageContext = factory.getPageContext(this, req, res, null, true, 8192, true);
            try {
                JspWriter out = pageContext.getOut();
                out.print("page for " + req.getRequestURI());
            } finally {
                factory.releasePageContext(pageContext);
            }
        }
    }

    /** A page that includes, without a flush, a part that writes through the response's output stream. */
    public static class IncludingPage extends JspBase {
        /**
         * Prints "before ", includes StreamPart without a flush, then prints " after". The test
         * expects "before streamed after", so bytes written to the response stream must land
         * between the two buffered writer outputs.
         */
        public void _jspService(HttpServletRequest req, HttpServletResponse res) throws IOException {
            JspFactory factory = JspFactory.getDefaultFactory();
            PageContext pageContext = factory.getPageContext(this, req, res, null, false, 8192, true);
            try {
                pageContext.getOut().print("before ");
                ((PageContextImpl) pageContext).include("/" + StreamPart.class.getName() + ".jsp", false);
                pageContext.getOut().print(" after");
            } catch (javax.servlet.ServletException e) {
                // Wrapped because this _jspService declares only IOException.
                throw new IOException(e);
            } finally {
                factory.releasePageContext(pageContext);
            }
        }
    }

    /**
     * Writes straight to the response's output stream, bypassing the JspWriter of the including
     * page.
     */
    public static class StreamPart extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
            res.getOutputStream().write("streamed".getBytes());
        }
    }

    /** A page with an error page, as the JSP compiler writes it, that throws. */
    public static class ThrowingPage extends JspBase {
        public void _jspService(HttpServletRequest req, HttpServletResponse res) throws IOException, javax.servlet.ServletException {
            JspFactory factory = JspFactory.getDefaultFactory();
            // Names ErrorPage by the same "/" + class name + ".jsp" form, so handlePageException
            // has a page to pass the exception to.
            PageContext pageContext = factory.getPageContext(this, req, res, "/" + ErrorPage.class.getName() + ".jsp", true, 8192, true);
            try {
                throw new IllegalStateException("failed on purpose");
            } catch (Exception e) {
                // The test expects the output "error page: failed on purpose", so the exception
                // reaches ErrorPage through getException.
                pageContext.handlePageException(e);
            } finally {
                factory.releasePageContext(pageContext);
            }
        }
    }

    public static class ErrorPage extends JspBase {
        public void _jspService(HttpServletRequest req, HttpServletResponse res) throws IOException {
            JspFactory factory = JspFactory.getDefaultFactory();
            PageContext pageContext = factory.getPageContext(this, req, res, null, true, 8192, true);
            try {
                // The exception here is the one ThrowingPage passed to handlePageException.
                pageContext.getOut().print("error page: " + pageContext.getException().getMessage());
            } finally {
                factory.releasePageContext(pageContext);
            }
        }
    }

    /** A JAC handler: keeps what ABAP passed in; with a negative number ABAP calls back by RFC during the call. */
    public static class Jac extends JacHandler {
        /**
         * Static so that the tests can read them after the call returns. Values stay from earlier
         * calls, since nothing resets them.
         */
        static String lastIn;
        static String calledBack;

        public void handleJacRequest() throws Exception {
            // Parameter 0 is read as a string and parameter 1 as an integer: {"from ABAP", "42"}
            // gives "from ABAP/42".
            lastIn = getJavaInString(0) + "/" + getJavaInInteger(1);
            // A negative number makes the handler call SVMCRT_JAC_JFM back by RFC and keep its
            // export OUT. The test expects "prepared for ABAP/-1", which is the value
            // prepareJCoCall sets.
            if (getJavaInInteger(1) < 0)
                calledBack = AdminRfc.call("SVMCRT_JAC_JFM", "OUT").get("OUT");
        }

        public void prepareJCoCall(Call call) {
            // Uses lastIn, set just before in handleJacRequest, so the callback's answer reflects
            // the values ABAP passed in.
            call.getCallDescription().getExportParameterList().setValue("OUT", "prepared for " + lastIn);
        }
    }

    /** A JAC handler that notes the id of the session of its request. */
    public static class Sess extends JacHandler {
        /**
         * Set during the kernel call and read by jacInContext right after it.
         */
        static String id;

        public void handleJacRequest() throws Exception {
            // getSession(true) creates a session if none exists; its id shows which session the
            // call ran in.
            id = SessionManagerFactory.getInstance().getSession(true).getId();
        }
    }

    /**
     * A port found free by binding to port 0 and closing again; the servlet server reads it from
     * vmc.krn.http.port.
     */
    static int port;

    @BeforeClass
    public static void deployAndStart() throws Exception {
        // The current time in base 36, uppercased and prefixed with "ZWS", gives each run a
        // component name of its own. JAC bindings and URL paths are derived from this name.
        String comp = "ZWS" + Long.toString(System.currentTimeMillis(), 36).toUpperCase();
        jacName = comp + "_JAC";
        sessName = comp + "_SESS";
        // Each binding line is key=class: URL paths under /comp for the servlets and pages, plain
        // names for the two JAC handlers. RfcHelper.getBindings parses the lines.
        byte[] bindings = ("/" + comp + "/hello=" + Hello.class.getName() + "\n/" + comp + "/page=" + Page.class.getName()
            + "\n/" + comp + "/incl=" + IncludingPage.class.getName()
            + "\n/" + comp + "/failing=" + Failing.class.getName()
            + "\n/" + comp + "/throwing=" + ThrowingPage.class.getName()
            + "\n" + jacName + "=" + Jac.class.getName() + "\n" + comp + "_SESS=" + Sess.class.getName() + "\n").getBytes();
        // The deployed jar holds a manifest, a WEB-INF/web.xml carrying the greeting init-param,
        // and a nested jar named after the component that holds index.html.
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        Manifest mf = new Manifest();
        mf.getMainAttributes().putValue("Manifest-Version", "1.0");
        JarOutputStream out = new JarOutputStream(jar, mf);
        out.putNextEntry(new JarEntry("WEB-INF/web.xml"));
        out.write(("<web-app><servlet><init-param><param-name>greeting</param-name>"
            + "<param-value>Hello</param-value></init-param></servlet></web-app>").getBytes());
        // the static content, extracted for the ICM into the folder of -Dvmc.web.jwebdir
        ByteArrayOutputStream web = new ByteArrayOutputStream();
        JarOutputStream webOut = new JarOutputStream(web);
        webOut.putNextEntry(new JarEntry("index.html"));
        webOut.write("<html>static</html>".getBytes());
        webOut.close();
        out.putNextEntry(new JarEntry(comp + ".jar"));
        out.write(web.toByteArray());
        out.close();
        // A fresh temporary folder, made unique by nanoTime. It is set both as vmc.web.jwebdir and
        // as the ICM file access DOCROOT under the /jweb/ prefix.
        jweb = new File(System.getProperty("java.io.tmpdir"), "jweb" + System.nanoTime());
        System.setProperty("vmc.web.jwebdir", jweb.getPath());
        System.setProperty("icm/HTTP/file_access_0", "PREFIX=/jweb/,DOCROOT=" + jweb.getPath());
        // Deployment commits first: module comp_M carries the jar bytes and the bindings.
        // Integration of that module into the component runs only after the deployment is
        // committed.
        DB db = DBFactory.getDB("jdbc:opensql:");
        DB.Deployment deployment = db.startDeployment("TESTER");
        DB.Deployment.Module module = deployment.deploy(comp).insert(comp + "_M", new ByteArrayInputStream(jar.toByteArray()));
        module.setBindings(RfcHelper.getBindings(new ByteArrayInputStream(bindings)), null);
        deployment.commit();
        DB.Integration integration = db.startIntegration();
        integration.integrate(comp, comp + "_M");
        integration.commit();
        // The URL prefix under which every servlet and page is bound.
        base = "/" + comp;

        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        System.setProperty("vmc.krn.http.port", String.valueOf(port));
        // A daemon thread, so the server does not keep the VM alive after the tests.
        Thread t = new Thread(new VmcServletServer.Container());
        t.setDaemon(true);
        t.start();
    }

    private static String base;
    private static File jweb;
    private static String jacName;
    private static String sessName;

    /**
     * Retries on ConnectException every 100 ms while the server starts. The attempt with i = 51
     * rethrows, so there are 52 attempts over about 5 s. It asserts status 200, stores Set-Cookie
     * in setCookie[0] when an array is given, and returns the body decoded with the default
     * charset.
     */
    static String get(String path, String cookie, String[] setCookie) throws Exception {
        for (int i = 0; ; i++) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
                if (cookie != null)
                    c.setRequestProperty("Cookie", cookie);
                assertEquals(200, c.getResponseCode());
                if (setCookie != null)
                    setCookie[0] = c.getHeaderField("Set-Cookie");
                InputStream in = c.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b; (b = in.read()) >= 0;)
                    body.write(b);
                return body.toString();
            } catch (java.net.ConnectException e) {
                if (i > 50)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void servletAnswersWithItsInitParameterInANewSessionAndItsStaticContentIsExtracted() throws Exception {
        String[] cookie = new String[1];
        assertEquals("Hello ABAP #1", get(base + "/hello?name=ABAP", null, cookie));
        // A sap-contextid cookie shows that the request opened a new session.
        assertTrue(cookie[0], cookie[0] != null && cookie[0].startsWith("sap-contextid="));
        // Static content is expected under jweb/<component>/<first entry>/index.html.
        File[] extracted = new File(jweb, base.substring(1)).listFiles();
        assertTrue(extracted != null && new File(extracted[0], "index.html").isFile());
    }

    @Test
    public void jspPageRunsThroughTheJspRuntime() throws Exception {
        assertEquals("page for " + base + "/page", get(base + "/page", null, null));
    }

    @Test
    public void bytesOfAPartIncludedWithoutFlushComeInPlace() throws Exception {
        assertEquals("before streamed after", get(base + "/incl", null, null));
    }

    @Test
    public void aPageThatThrowsShowsItsErrorPage() throws Exception {
        assertEquals("error page: failed on purpose", get(base + "/throwing", null, null));
    }

    @Test
    public void aServletThatThrowsStillServesTheNextRequest() throws Exception {
        assertEquals("served", get(base + "/failing?fail=no", null, null));
        // Opened without retry, since the server is already listening after the first get.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + base + "/failing?fail=yes").openConnection();
        assertTrue(c.getResponseCode() != 200);
        // The same servlet answering again shows that the earlier exception left the container
        // able to serve.
        assertEquals("served", get(base + "/failing?fail=no", null, null));
    }

    @Test
    public void jacCallReachesTheBoundJavaHandlerWithTheValuesOfAbap() {
        // Calls JacContext directly, without the kernel socket. The token carries ABAP's input
        // values and jacName selects the Jac handler through its binding.
        new JacContext().jacCallJava(jacName, new com.sap.vmc.krn.events.JacHandler(new String[] {"from ABAP", "42"}), 0, false);
        assertEquals("from ABAP/42", Jac.lastIn);
    }

    @Test
    public void anRfcCallOfAbapDuringAJacCallReachesItsHandler() throws Exception {
        // A temporary properties file maps SVMCRT_JAC_JFM to PrepareJcoCallOnJacHandler;
        // vmc.rfccontainer.rfmDefFile points the RFC container at it.
        File defs = File.createTempFile("rfm_definition", ".properties");
        defs.deleteOnExit();
        FileWriter w = new FileWriter(defs);
        w.write("SVMCRT_JAC_JFM=" + PrepareJcoCallOnJacHandler.class.getName() + "\n");
        w.close();
        System.setProperty("vmc.rfccontainer.rfmDefFile", defs.getPath());
        // the kernel's JAC server marks the call as running while it lasts
        com.sap.vmc.krn.events.JacHandler token = new com.sap.vmc.krn.events.JacHandler(new String[] {"ABAP", "-1"});
        // end runs in finally, so the token is not left marked as running if the call throws.
        token.begin();
        try {
            new JacContext().jacCallJava(jacName, token, 0, false);
        } finally {
            token.end();
        }
        assertEquals("prepared for ABAP/-1", Jac.calledBack);
    }

    @Test(timeout = 20000)
    public void jacCallsThroughTheKernelRunInTheSessionOfTheirContext() throws Exception {
        // Separate free ports for the event and JAC servers, read by those containers from system
        // properties.
        System.setProperty("vmc.krn.events.port", String.valueOf(freePort()));
        System.setProperty("vmc.krn.jac.port", String.valueOf(freePort()));
        new VmcSessionEventHandler();
        // Installs JacContext as the handler the JAC server uses for incoming calls.
        JacContainer.setJacContextHandler(new JacContext());
        for (Runnable r : new Runnable[] {new VmcEventContainer.Container(), new JacContainer.JacServer()}) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            t.start();
        }
        // answered once the event container delivers
        send("vmc.krn.events.port", request("EVENT", "256", null));
        // The same context twice must give the same session id, and another context a different
        // one.
        String a = jacInContext("JAC_CONTEXT_A");
        assertEquals(a, jacInContext("JAC_CONTEXT_A"));
        assertTrue(a + " is also the session of another context", !a.equals(jacInContext("JAC_CONTEXT_B")));
    }

    /**
     * Binds to an ephemeral port and closes it; getLocalPort still reports the bound number after
     * close.
     */
    static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return s.getLocalPort();
    }

    private static KernelCommand.Request request(String kind, String name, String context) {
        KernelCommand.Request r = new KernelCommand.Request();
        r.kind = kind;
        r.name = name;
        r.contextKey = context;
        return r;
    }

    /**
     * Reads the port from the named system property, writes the request and returns the int reply.
     * It retries on ConnectException like get.
     */
    private static int send(String portSetting, KernelCommand.Request r) throws Exception {
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", Integer.getInteger(portSetting))) {
                r.write(new DataOutputStream(socket.getOutputStream()));
                return new DataInputStream(socket.getInputStream()).readInt();
            } catch (java.net.ConnectException e) {
                if (i > 50)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    private static String jacInContext(String context) throws Exception {
        // Sends a CALL for the Sess binding in the given context and expects reply 0, then returns
        // the id that Sess noted during the call.
        assertEquals(0, send("vmc.krn.jac.port", request("CALL", sessName, context)));
        return Sess.id;
    }

    @Test
    public void embeddedJavaIsCompiledAndRun() {
        // A unique class name in package embj; substring(5) drops "embj." to give the simple name
        // used in the source.
        String cls = "embj.Run" + System.nanoTime();
        String source = "package embj; public class " + cls.substring(5) + " extends com.sap.vmc.RFCContainer.EmbeddedJava {"
            + " public void execute() { System.setProperty(\"embj.ran\", getJavaInString(0)); } }";
        // The inputs are the class name, the mode "compile run", "1" and the source. The compiled
        // execute stores input 0, which is the class name, in embj.ran.
        new JacContext().jacCallJava("RunEmbeddedJava:" + jacName,
            new com.sap.vmc.krn.events.JacHandler(new String[] {cls, "compile run", "1", source}), 0, false);
        assertEquals(cls, System.getProperty("embj.ran"));
    }

    /** Runs embedded Java that was compiled before, in a VM of its own, and prints how the call ended. */
    public static class EmbeddedRun {
        /**
         * Runs in a separate VM with args[0] as the class and mode "run". It prints "ran" or
         * "failed: " plus the cause's message, then exits so that leftover threads cannot keep the
         * child alive.
         */
        public static void main(String[] args) {
            try {
                RunEmbeddedJava run = new RunEmbeddedJava();
                run.setJacTokenObj(new com.sap.vmc.krn.events.JacHandler(new String[] {args[0], "run", "0"}));
                run.handleJacRequest();
                System.out.print("ran");
            } catch (RuntimeException e) {
                System.out.print("failed: " + e.getCause().getMessage());
            }
            System.exit(0);
        }
    }

    @Test(timeout = 60000)
    public void embeddedJavaThatFailsToLinkIsReportedToTheCaller() throws Exception {
        // "embj.Linked" is 11 characters, so substring(11) leaves the nanoTime digits. Dep plus
        // those digits names a package-private superclass in the same source.
        String cls = "embj.Linked" + System.nanoTime();
        String dep = "Dep" + cls.substring(11);
        String source = "package embj; class " + dep + " extends com.sap.vmc.RFCContainer.EmbeddedJava { public void execute() { } }"
            + " public class " + cls.substring(5) + " extends " + dep + " { }";
        // Mode "compile" only: both classes are generated, nothing runs.
        new JacContext().jacCallJava("RunEmbeddedJava:" + jacName,
            new com.sap.vmc.krn.events.JacHandler(new String[] {cls, "compile", "1", source}), 0, false);
        // Deletes the compiled superclass from tmpdir/embj/<user>/gen/embj/, so a fresh VM cannot
        // link cls. The assertion confirms the file existed at that path.
        assertTrue(new File(System.getProperty("java.io.tmpdir"), "embj/" + Usr.getMyUsrInfo(null).name.trim() + "/gen/embj/" + dep + ".class").delete());
        List<String> command = new ArrayList<String>();
        // The child VM uses the same java binary, the same JVM input arguments and the same
        // classpath, and runs EmbeddedRun with cls.
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), EmbeddedRun.class.getName(), cls));
        // stderr goes to this process; stdout is read to its end before waiting.
        Process child = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        InputStream in = child.getInputStream();
        for (int b; (b = in.read()) >= 0;)
            printed.write(b);
        child.waitFor();
        assertEquals("failed: class " + cls + " could not be linked", printed.toString());
    }
}
