package com.sap.vmc.remserver;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * Standard servlet <code>ServletContext</code> implementation.
 */
public class WebContext implements ServletContext {

    /**
     * Delegating methods need this handler; after clear() they throw NullPointerException, while
     * the stub methods still work.
     */
    private WebHandler webhandler = null;

    /**
     * Constructor
     */
    protected WebContext(WebHandler _webhandler) {
        this.webhandler = _webhandler;
    }

    /**
     * Clear the reference to the parent object allowing it to be recycled
     */
    protected void clear() {
        this.webhandler = null;
    }

    /** Servlet API method. Get a servlet context by path. Not implemented.
     */
    public ServletContext getContext(String uripath) {
        // Unimplemented methods log the call and return null or an empty value instead of
        // throwing.
        NotImplementedException.logNotImplemented();
        return (null);
    }
    
    /** Servlet API method. Get version number. */
    public int getMajorVersion() {
        // Together with getMinorVersion this reports Servlet API 2.3.
        return (2);
    }
    
    /** Servlet API method. Get minor version number. */
    public int getMinorVersion() {
        return (3);
    }
    
    /** Servlet API method. Get mimetype of a file. Not implemented.
     */
    public String getMimeType(String file) {
        NotImplementedException.logNotImplemented();
        return (null);
    }

    /** Servlet API method. Get subdirectories and files. Not implemented.
     */
    public Set getResourcePaths(String path) {
        NotImplementedException.logNotImplemented();
        // An empty set rather than null, so callers can iterate the result without a null check.
        return (new HashSet());
    }

    /** Servlet API method. Get URL to resource. Not implemented.
     */
    public URL getResource(String path) throws MalformedURLException {
        NotImplementedException.logNotImplemented();
        return (null);
    }

    /** Servlet API method. Get resource's input stream.
     */
    public InputStream getResourceAsStream(String path) {
        return (webhandler.ctx_getResourceAsStream(path));
    }

    /** Servlet API method. Get a request dispatcher for a resource.
     */
    public RequestDispatcher getRequestDispatcher(String path) {
        // Dispatchers come only from the context; WebRequest.getRequestDispatcher is a stub
        // returning null.
        return (webhandler.ctx_getRequestDispatcher(path));
    }

    /** Servlet API method. Get a named request dispatcher for a resource. Not implemented.
     */
    public RequestDispatcher getNamedDispatcher(String name) {
        NotImplementedException.logNotImplemented();
        return (null);
    }
    
    /** Servlet API method. Get a servlet from this context by name. Not implemented
     * Sub servlets are not supported.
     */
    public Servlet getServlet(String name) throws ServletException {
        NotImplementedException.logNotImplemented();
        return (null);
    }

    /** Servlet API method. Get an enumeration over all sub servlets in this context.
     * Not implemented. Sub servlets are not supported.
     */
    public Enumeration getServlets() {
        NotImplementedException.logNotImplemented();
        // Empty enumerations, consistent with sub servlets not being supported.
        return (new ArrayEnumeration());
    }
    
    /** Servlet API method. Get an enumeration over the names of all sub servlets in this context.
     * Not implemented. Sub servlets are not supported.
     */
    public Enumeration getServletNames() {
        NotImplementedException.logNotImplemented();
        return (new ArrayEnumeration());
    }

    /** Servlet API method. Write message to servlet log file.
     */
    public void log(String msg) {
        webhandler.ctx_log(msg);
    }

    /** Servlet API method. Write exception to servlet log file.
     */
    public void log(Exception exception, String msg) {
        // Forwards to log(String, Throwable) with the arguments swapped, so both variants end in
        // the same handler call.
        log(msg, exception);
    }

    /** Servlet API method. Write message and exception to servlet log file.
     */
    public void log(String message, Throwable throwable) {
        webhandler.ctx_log(message, throwable);
    }

    /** Servlet API method. Map virtual path to file path. Not implemented.
     */
    public String getRealPath(String path) {
        NotImplementedException.logNotImplemented();
        return (null);
    }

    /** Servlet API method. Get server info.
     */
    public String getServerInfo() {
        return ("VMC web container");
    }

    /** Servlet API method. Get init parameter. Not implemented.
     */
    public String getInitParameter(String name) {
        // Context init parameters are not served; servlet init parameters are available through
        // WebConfig, which delegates to the handler.
        NotImplementedException.logNotImplemented();
        return (null);
    }

    /** Servlet API method. Get names of init parameters. Not implemented.
     */
    public Enumeration getInitParameterNames() {
        NotImplementedException.logNotImplemented();
        return (new ArrayEnumeration());
    }

    /** Servlet API method. Get an attribute.
     */
    public Object getAttribute(String name) {
        return (webhandler.ctx_getAttribute(name));
    }

    /** Servlet API method. Get names of all attributes.
     */
    public Enumeration getAttributeNames() {
        return (webhandler.ctx_getAttributeNames());
    }

    /** Servlet API method. Set an attribute.
     */
    public void setAttribute(String name, Object object) {
        webhandler.ctx_setAttribute(name, object);
    }

    /** Servlet API method. Remove an attribute.
     */
    public void removeAttribute(String name) {
        webhandler.ctx_removeAttribute(name);
    }

    /** Servlet API method. Get name of context. Not implemented.
     */
    public String getServletContextName() {
        NotImplementedException.logNotImplemented();
        return (null);
    }
}
