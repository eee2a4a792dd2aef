package com.sap.vmc.remserver;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * Standard servlet <code>ServletConfig</code> implementation.
 */
public class WebConfig implements ServletConfig {

    /**
     * Every getter delegates to this handler; after clear() it is null and any getter call throws
     * NullPointerException.
     */
    private WebHandler webhandler = null;

    /**
     * Constructor
     */
    protected WebConfig(WebHandler _webhandler) {
        this.webhandler = _webhandler;
    }

    /**
     * Clear the reference to the parent object allowing it to be recycled
     */
    protected void clear() {
        // Call only once the config is no longer used, since the getters need the handler.
        this.webhandler = null;
    }

    /**
     * Get the name of the servlet.
     */
    public String getServletName() {
        return (webhandler.cnf_getServletName());
    }

    /**
     * Get the servlet context of the application.
     */
    public ServletContext getServletContext() {
        return (webhandler.cnf_getServletContext());
    }

    /**
     * Get the init parameter with the given name. May return null.
     */
    public String getInitParameter(String name) {
        return (webhandler.cnf_getInitParameter(name));
    }

    /**
     * Get the names of the init parameters of this servlet.
     */
    public Enumeration getInitParameterNames() {
        return (webhandler.cnf_getInitParameterNames());
    }
}
