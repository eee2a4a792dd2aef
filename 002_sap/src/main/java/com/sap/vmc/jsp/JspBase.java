/*
 * Adapts the servlet lifecycle to the JSP page contract. The init method stores the config and
 * then runs the jspInit hook, service hands every request to the subclass's _jspService, and
 * destroy runs only jspDestroy. The lifecycle methods are final, so generated pages customise
 * behaviour through the hooks instead.
 */
package com.sap.vmc.jsp;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

public abstract class JspBase extends HttpServlet implements HttpJspPage
{
    // ----------------
    // HttpJspPage
    // ----------------

    public void jspInit()
    {
    }

    public void jspDestroy()
    {
    }

    public abstract void _jspService(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException;

    // ----------------
    // Servlet
    // ----------------

    private ServletConfig config;

    public final void init(ServletConfig config)
        throws ServletException
    {
        // The config is stored before super.init so that getServletConfig and getServletContext
        // already work inside jspInit. Until init has run, getServletContext throws
        // NullPointerException.
        this.config = config;
        super.init(config);
        jspInit();
    }

    public final ServletConfig getServletConfig()
    {
        return this.config;
    }

    public final ServletContext getServletContext()
    {
        return this.config.getServletContext();
    }

    public String getServletInfo()
    {
        return "JSP Servlet/SAP VM Container";
    }

    public final void destroy()
    {
        jspDestroy();
    }

    public final void service(ServletRequest req, ServletResponse res)
        throws ServletException, IOException
    {
        // These casts assume HTTP; any other request or response type fails with
        // ClassCastException.
        _jspService((HttpServletRequest) req, (HttpServletResponse) res);
    }
}
