package com.sap.vmc.remserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Standard servlet <code>HttpServletRequest</code> implementation.
 */
public class WebRequest implements HttpServletRequest {

    /**
     * Delegating methods need this handler; after clear() they throw NullPointerException.
     */
    private WebHandler webhandler = null;

    /**
     * Constructor
     */
    protected WebRequest(WebHandler _webhandler) {
        this.webhandler = _webhandler;
    }

    /**
     * Clear the reference to the parent object allowing it to be recycled
     */
    protected void clear() {
        this.webhandler = null;
    }

    /** Get the authentication type. Not implemented (returns null). */
    public String getAuthType() {
        // Unimplemented getters log the call and return the neutral value of the servlet contract:
        // null, -1, false or an empty collection.
        NotImplementedException.logNotImplemented();
        return (null);
    }

    /** Get the cookies. Not implemented (returns empty array). */
    public Cookie[] getCookies() {
        NotImplementedException.logNotImplemented();
        // An empty array rather than null, so callers can loop over the cookies without a null
        // check.
        return (new Cookie[0]);
    }

    /** Get date header as long. Not implemented (returns -1). */
    public long getDateHeader(String name) {
        NotImplementedException.logNotImplemented();
        // -1 is the servlet API's value for a missing date header.
        return (-1);
    }

    /** Get header as a string. Not implemented (returns null). */
    public String getHeader(String name) {
        NotImplementedException.logNotImplemented();
        return (null);
    }

    /** Get headers. Not implemented (returns empty enumeration). */
    public Enumeration getHeaders(String name) {
        NotImplementedException.logNotImplemented();
        return (new ArrayEnumeration());
    }

    /** Get header names. Not implemented (returns empty enumeration). */
    public Enumeration getHeaderNames() {
        NotImplementedException.logNotImplemented();
        return (new ArrayEnumeration());
    }

    /** Get header as an int. Not implemented (returns -1). */
    public int getIntHeader(String name) {
        NotImplementedException.logNotImplemented();
        // -1 is the servlet API's value for a missing int header.
        return (-1);
    }

    /** Get the HTTP method. */
    public String getMethod() {
        return (webhandler.req_getMethod());
    }

    /** Get path info from the URI. */
    public String getPathInfo() {
        return (webhandler.req_getPathInfo());
    }

    /** Get translated path info. */
    public String getPathTranslated() {
        return (webhandler.req_getPathTranslated());
    }

    /** Get the context path (/webapp). */
    public String getContextPath() {
        return (webhandler.req_getContextPath());
    }

    /** Get the query string. */
    public String getQueryString() {
        return (webhandler.req_getQueryString());
    }

    /** Get the remote user. Not implemented (returns null). */
    public String getRemoteUser() {
        NotImplementedException.logNotImplemented();
        return (null);
    }

    /** Check if a user is in a role. Not implemented (returns false). */
    public boolean isUserInRole(String role) {
        NotImplementedException.logNotImplemented();
        return (false);
    }

    /** Get the user principal. Not implemented (returns null). */
    public Principal getUserPrincipal() {
        NotImplementedException.logNotImplemented();
        return (null);
    }

    /** Get the session ID requested by the client. Not implemented (returns null). */
    public String getRequestedSessionId() {
        NotImplementedException.logNotImplemented();
        return (null);
    }

    /** Get the request URI. */
    public String getRequestURI() {
        return (webhandler.req_getRequestURI());
    }

    /** Get the request URL. */
    public StringBuffer getRequestURL() {
        return (webhandler.req_getRequestURL());
    }

    /** Get the servlet path. */
    public String getServletPath() {
        return (webhandler.req_getServletPath());
    }

    /** Get the current session, creating a new one if requested. */
    public HttpSession getSession(boolean create) {
        return (webhandler.req_getSession(create));
    }

    /** Get the current session or create a new one. */
    public HttpSession getSession() {
        // The no-argument form always asks the handler to create a session if none exists.
        return (getSession(true));
    }

    /** Check if the session requested is valid. Not implemented (returns false). */
    public boolean isRequestedSessionIdValid() {
        NotImplementedException.logNotImplemented();
        return (false);
    }

    /** Check if the session requested is from a cookie. Not implemented (returns false). */
    public boolean isRequestedSessionIdFromCookie() {
        NotImplementedException.logNotImplemented();
        return (false);
    }

    /** Check if the session requested is from URI. Not implemented (returns false). */
    public boolean isRequestedSessionIdFromURL() {
        NotImplementedException.logNotImplemented();
        return (false);
    }

    /** Check if the session requested is from URI. Not implemented (returns false). */
    public boolean isRequestedSessionIdFromUrl() {
        // Same stub result as isRequestedSessionIdFromURL; both names belong to the
        // HttpServletRequest interface.
        NotImplementedException.logNotImplemented();
        return (false);
    }

    /** Get an attribute from the request. */
    public Object getAttribute(String name) {
        return (webhandler.req_getAttribute(name));
    }

    /** Get the attribute names from the request. */
    public Enumeration getAttributeNames() {
        return (webhandler.req_getAttributeNames());
    }

    /** Get the HTTP character encoding. Not implemented (returns null). */
    public String getCharacterEncoding() {
        NotImplementedException.logNotImplemented();
        return (null);
    }

    /** Set the HTTP character encoding. Not implemented. */
    public void setCharacterEncoding(String env) throws UnsupportedEncodingException {
        NotImplementedException.logNotImplemented();
    }

    /** Get content length. Not implemented (returns -1). */
    public int getContentLength() {
        NotImplementedException.logNotImplemented();
        // -1 is the servlet API's value for an unknown content length.
        return (-1);
    }

    /** Get content type. Not implemented (returns null). */
    public String getContentType() {
        return (null);
    }

    /** Get input stream. Not implemented (returns null). */
    public ServletInputStream getInputStream() throws IOException {
        NotImplementedException.logNotImplemented();
        return (null);
    }

    /** Get single parameter value. */
    public String getParameter(String name) {
        return (webhandler.req_getParameter(name));
    }

    /** Get all parameter names. */
    public Enumeration getParameterNames() {
        return (webhandler.req_getParameterNames());
    }

    /** Get all parameter values for a given name. */
    public String[] getParameterValues(String name) {
        return (webhandler.req_getParameterValues(name));
    }

    /** Get parameters in a map. */
    public Map getParameterMap() {
        return (webhandler.req_getParameterMap());
    }
    
    /** Get protocol (HTTP/1.0 or HTTP/1.1). */
    public String getProtocol() {
        return (webhandler.req_getProtocol());
    }

    /** Get scheme (http or https). */
    public String getScheme() {
        return (webhandler.req_getScheme());
    }

    /** Get the server name. */
    public String getServerName() {
        return (webhandler.req_getServerName());
    }

    /** Get the server port. */
    public int getServerPort() {
        return (webhandler.req_getServerPort());
    }

    /** Get the reader. Not implemented (returns null). */
    public BufferedReader getReader() throws IOException {
        NotImplementedException.logNotImplemented();
        return (null);
    }
    
    /** Get the remote address. Not implemented (returns null). */
    public String getRemoteAddr() {
        NotImplementedException.logNotImplemented();
        return (null);
    }
    
    /** Get the remote host name. Not implemented (returns null). */
    public String getRemoteHost() {
        NotImplementedException.logNotImplemented();
        return (null);
    }

    /** Set attribute. */
    public void setAttribute(String name, Object o) {
        webhandler.req_setAttribute(name, o);
    }

    /** Remove attribute. */
    public void removeAttribute(String name) {
        webhandler.req_removeAttribute(name);
    }

    /** Get locale. */
    public Locale getLocale() {
        return (webhandler.req_getLocale());
    }

    /** Get all locales. */
    public Enumeration getLocales() {
        // Always an enumeration of exactly one element, the value of getLocale, even if that value
        // is null.
        Locale[] la = new Locale[1];
        la[0] = getLocale();
        return (new ArrayEnumeration(la));
    }

    /** Check secure mode. Not implemented (returns false). */
    public boolean isSecure() {
        NotImplementedException.logNotImplemented();
        return (false);
    }

    /** Get a request dispatcher. Not implemented (returns null). */
    public RequestDispatcher getRequestDispatcher(String path) {
        // Use the context's getRequestDispatcher, which delegates to the handler, instead.
        NotImplementedException.logNotImplemented();
        return (null);
    }

    /** Get a real path for a virtual path. Not implemented (returns null). */
    public String getRealPath(String path) {
        NotImplementedException.logNotImplemented();
        return (null);
    }
    
    /** Get the remote port. Not implemented (returns -1). */
    public int getRemotePort() {
        // getRemotePort, getLocalName, getLocalAddr and getLocalPort belong to the Servlet 2.4
        // interface and are only stubs here.
        NotImplementedException.logNotImplemented();
    	return (-1);
    }
    
    /** Get the local name. Not implemented (returns null). */
    public String getLocalName() {
        NotImplementedException.logNotImplemented();
    	return (null);
    }
    
    /** Get the local address. Not implemented (returns null). */
    public String getLocalAddr() {
        NotImplementedException.logNotImplemented();
    	return (null);
    }
    
    /** Get the local port. Not implemented (returns -1). */
    public int getLocalPort() {
        NotImplementedException.logNotImplemented();
    	return (-1);
    }
}
