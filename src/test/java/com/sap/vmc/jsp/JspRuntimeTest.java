package com.sap.vmc.jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JSP runtime as a page compiled onto JspBase uses it from the servlet
 * container: the default JspFactory (set by the web handler) gives the page
 * context, whose writer buffers the page for the response.
 */
public class JspRuntimeTest {

    private static final StringWriter sent = new StringWriter();

    /** Servlet API objects that answer only what the runtime asks */
    private static Object fake(Class type) {
        return Proxy.newProxyInstance(JspRuntimeTest.class.getClassLoader(), new Class[] { type },
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getWriter":
                        return new PrintWriter(sent);
                    case "getServletContext":
                        return fake(ServletContext.class);
                    default:
                        return null;
                }
            });
    }

    private static final HttpServletRequest request = (HttpServletRequest) fake(HttpServletRequest.class);

    private static final HttpServletResponse response = (HttpServletResponse) fake(HttpServletResponse.class);

    /** a page as the JSP compiler writes it */
    static class Page extends JspBase {
        int bufferSize = 8192;

        boolean autoFlush = true;

        public void _jspService(HttpServletRequest req, HttpServletResponse res) throws IOException {
            JspFactory factory = JspFactory.getDefaultFactory();
            PageContext pageContext = factory.getPageContext(this, req, res, null, false, bufferSize, autoFlush);
            try {
                JspWriter out = pageContext.getOut();
                out.print("Hello ");
                BodyContent body = pageContext.pushBody();
                body.print("tag body");
                pageContext.popBody();
                out.println(body.getString().toUpperCase());
                out.print(42);
            } finally {
                factory.releasePageContext(pageContext);
            }
        }
    }

    @BeforeClass
    public static void installFactory() {
        JspFactory.setDefaultFactory(new JspFactoryImpl());
    }

    private static Page page(int bufferSize, boolean autoFlush) throws Exception {
        Page page = new Page();
        page.bufferSize = bufferSize;
        page.autoFlush = autoFlush;
        page.init((ServletConfig) fake(ServletConfig.class));
        sent.getBuffer().setLength(0);
        return page;
    }

    @Test
    public void smallBufferIsFlushedOnTheWay() throws Exception {
        page(4, true).service(request, response);
        assertEquals("Hello TAG BODY" + System.getProperty("line.separator") + "42", sent.toString());
    }

    @Test
    public void overflowWithoutAutoFlushIsAnError() throws Exception {
        try {
            page(4, false).service(request, response);
            fail();
        } catch (IOException expected) {
            assertEquals("JSP buffer overflow", expected.getMessage());
        }
    }
}
