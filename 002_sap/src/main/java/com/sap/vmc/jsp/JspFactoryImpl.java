/*
 * Creates, releases and describes JSP page contexts. getPageContext builds a fresh PageContextImpl
 * and initializes it with the caller's parameters, releasePageContext hands the context back
 * through release, and getEngineInfo returns a new VmcJspEngineInfo on each call.
 */
package com.sap.vmc.jsp;

import com.sap.vmc.logging.Location;

import javax.servlet.Servlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspEngineInfo;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

public class JspFactoryImpl extends JspFactory {

	static private final Location LOC =
        Location.getLocation(JspFactoryImpl.class);

	public JspFactoryImpl() { }

	public PageContext getPageContext(Servlet servlet, ServletRequest request, ServletResponse response,
			String errorPageURL, boolean needsSession, int bufferSize, boolean autoflush) {
		try {
			PageContextImpl pageContext = new PageContextImpl();
			pageContext.initialize(servlet, request, response, errorPageURL, needsSession, bufferSize, autoflush);
			return pageContext;
		} catch (Throwable t) {
            // Any failure, Errors included, is traced with the servlet class and swallowed, so
            // callers must expect null rather than an exception.
            LOC.traceThrowableT(500,
                "cannot create a page context for servlet " + servlet.getClass(), t);
			return null;
		}
	}

	public void releasePageContext(PageContext pc) {
		pc.release();
	}

	public JspEngineInfo getEngineInfo() {
		return new VmcJspEngineInfo();
	}

}
