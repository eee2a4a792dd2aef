/*
 * Binds one target path to a WebHandler so that forward and include both hand the request, the
 * response and that stored path to the handler, which does the dispatching.
 */
package com.sap.vmc.remserver;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Standard servlet <code>RequestDispatcher</code> implementation.
 */
public class WebRequestDispatcher implements RequestDispatcher {

    /**
     * Set once by the constructor and passed unchanged on every forward and include call.
     */
    private String path = null;
    private WebHandler webhandler = null;

    /**
     * Constructor
     */
    protected WebRequestDispatcher(String _path, WebHandler _webhandler) {
        this.path = _path;
        this.webhandler = _webhandler;
    }

    /**
     * Forward request.
     */
    public void forward(ServletRequest request, ServletResponse response)
    throws ServletException, IOException {
        webhandler.rqdp_forward(request, response, path);
    }

    /**
     * Include request.
     */
    public void include(ServletRequest request, ServletResponse response)
    throws ServletException, IOException {
        // Same handler and path as forward; only the handler method differs.
        webhandler.rqdp_include(request, response, path);
    }
}
