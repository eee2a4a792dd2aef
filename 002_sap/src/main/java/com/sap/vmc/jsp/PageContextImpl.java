/*
 * Implements the JSP page context that a generated page uses for one request. initialize must run
 * first: it binds the servlet, config, context, request, response and an optional session, creates
 * or reuses a buffered JspWriter, and publishes the implicit objects as page attributes. Attribute
 * methods dispatch over the page, request, session and application scopes, with page scope held in
 * a local table. include and forward resolve relative paths against the current servlet path, and
 * pushBody/popBody keep a stack of writers. release flushes the writer and clears the per-request
 * state so the instance can be initialized again.
 */
package com.sap.vmc.jsp;

import com.sap.vmc.logging.Location;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;

public class PageContextImpl extends PageContext{

	/**
	 * Used only by release, to trace a flush that failed.
	 */
	private static Location currentLocation = Location.getLocation(PageContextImpl.class);

	/**
	 * Extra key under which initialize also publishes the servlet context, beside the standard
	 * implicit objects.
	 */
	private static final String APPCONTEXT = "javax.servlet.jsp.jspAppContext";
	private Servlet					servlet			= null;
	private ServletConfig			config			= null;
	private ServletContext			context			= null;
	private String					errorPageURL	= null;
	/**
	 * Page scope. Hashtable accepts no null key or value, which is why setAttribute skips nulls;
	 * getAttribute(null) on it throws.
	 */
	private transient Hashtable		attributes		= new Hashtable(16);
	private transient ServletRequest	request			= null;
	private transient ServletResponse	response		= null;
	private transient HttpSession	session			= null;
	/**
	 * Captured at initialize because release clears request but still needs to know how to finish
	 * the writer.
	 */
	private boolean isIncluded;

	//Buffers
	private transient JspWriter		out	= null;
	/**
	 * Created on first pushBody; holds the enclosing writers while body content is active.
	 */
	private Stack writerStack = null;

	public PageContextImpl() throws IOException, IllegalStateException, IllegalArgumentException {
		super();
	}

	/**
	 * A path starting with '/' is returned unchanged; any other path is resolved against the
	 * directory of the current servlet path. For example, servlet path "/jsp/main.jsp" with
	 * "footer.jsp" gives "/jsp/footer.jsp", and an empty servlet path gives "/footer.jsp".
	 */
	private String getRelativeUrl(String relativeUrl) {
		String path = relativeUrl;
		if(!path.startsWith("/")) {
			String uri;
			// During an include the container sets this attribute, so a nested include resolves
			// against the included page, not the outer one.
			uri = (String)request.getAttribute("javax.servlet.include.servlet_path");
			if(uri == null) {
				// Without an include attribute the request must be an HttpServletRequest, or this
				// cast throws.
				uri = ((HttpServletRequest)request).getServletPath();
			}
			String relativeURI = uri;
			if(!"".equals(uri)) {
				relativeURI = uri.substring(0, uri.lastIndexOf('/'));
			}
			path = relativeURI + '/' + path;
		}
		return path;
	}

	public void include(String jspFile) throws ServletException, IOException{
		String path = getRelativeUrl(jspFile);
		// Flushing first sends the page's buffered output before the included output, keeping them
		// in order on the response.
		out.flush();
		context.getRequestDispatcher(path).include(request, response);
	}

	public void include(String jspFile, boolean flush) throws ServletException, IOException{
		String path = getRelativeUrl(jspFile);
		if (flush) {
			out.flush();
			context.getRequestDispatcher(path).include(request, response);
		} else {
			// Without a flush, the included output is routed through a wrapper around the current
			// writer, keeping it in order with unflushed page content; bytes it buffered are copied
			// to the writer afterwards.
			InternalServletResponseWrapper wrapper = new InternalServletResponseWrapper(response, out);
			context.getRequestDispatcher(path).include(request, wrapper);
			wrapper.toWriter();
		}
	}

	public void forward(String jspFile) throws ServletException, IOException{
		String path = getRelativeUrl(jspFile);
		context.getRequestDispatcher(path).forward(request, response);
	}

	/**
	 * A null exception throws NullPointerException. With a non-empty error page URL the Throwable
	 * overload stores and forwards; otherwise the exception is wrapped in a ServletException.
	 */
	public void handlePageException(Exception exception) throws ServletException, IOException{
		if(exception == null)
			throw new NullPointerException("Internal server error.");
		else if(errorPageURL != null && errorPageURL.length() > 0)
			handlePageException((Throwable)exception);
		else throw new ServletException("Error in JSP.", exception);
	}

	/**
	 * The writer buffers up to bufferSize before writing to the current response.
	 */
	private JspWriter _createOut(int bufferSize, boolean autoFlush) throws IllegalArgumentException{
		return new JspWriterImpl(response, bufferSize, autoFlush);
	}

	/**
	 * Order matters: config and context come from the servlet. A session is fetched, and created
	 * if needed, only for an HTTP request that needs one, so needsSession with a non-HTTP request
	 * ends in IllegalStateException.
	 */
	public void initialize(Servlet servlet, ServletRequest request, ServletResponse response, String errorPageURL, boolean needsSession, int bufferSize, boolean autoFlush) throws IOException, IllegalStateException, IllegalArgumentException {
		this.servlet = servlet;
		this.config = servlet.getServletConfig();
		this.context = config.getServletContext();
		this.errorPageURL = errorPageURL;
		this.request = request;
		this.response = response;

		if(request instanceof HttpServletRequest && needsSession){
			session = ((HttpServletRequest)request).getSession(needsSession);
		}
		if(needsSession && (session == null))
			throw new IllegalStateException("PageContext cannot be initialized because no session is available.");

		// The writer survives release, so a pooled instance reinitializes the same JspWriterImpl
		// instead of allocating a new one.
		if(this.out == null)
			this.out = _createOut(bufferSize, autoFlush);
		else
			((JspWriterImpl)this.out).init(response, bufferSize, autoFlush);

		if(this.out == null)
			throw new IllegalStateException("JspWriter cannot be initialized.");

		//setAttribute setup
		setAttribute(PageContext.OUT, this.out);
		// The implicit objects become page attributes here, which is how getPage and lookups such
		// as getAttribute(PageContext.OUT) find them.
		setAttribute(PageContext.REQUEST, request);
		setAttribute(PageContext.RESPONSE,response);
		if(this.session != null){
			setAttribute(PageContext.SESSION, this.session);
		}
		setAttribute(PageContext.PAGE,servlet);
		setAttribute(PageContext.CONFIG, this.config);
		setAttribute(PageContext.PAGECONTEXT, this);
		setAttribute(APPCONTEXT, this.context);//javax.servlet.jsp.jspAppContext

		isIncluded = request.getAttribute("javax.servlet.include.servlet_path") != null;
	}

	/**
	 * A top-level page with no exception attribute marks its writer closed and flushes it. An
	 * included page only flushes its buffer, leaving the outer stream open. An IOException is only
	 * traced, so the fields below are still cleared.
	 */
	public void release() {

		try {
			boolean exception = (request.getAttribute(PageContext.EXCEPTION) != null);
			if (!isIncluded && !exception) {
				((JspWriterImpl)this.out).markClosed();
			}
			if (isIncluded) {
				((JspWriterImpl)this.out).flushBuffer();
			} else {
				this.out.flush();
			}
		} catch (IOException ex) {
			currentLocation.traceThrowableT(500, "Error in finalizing PageContext.", ex);
		}
		this.servlet	= null;
		this.config		= null;
		this.context	= null;
		this.errorPageURL	= null;
		this.request		= null;
		this.response	= null;
		this.session		= null;
		this.attributes.clear();
		this.isIncluded = false;
		if (writerStack != null)
			writerStack.clear();
	}

	/**
	 * A null key or value is ignored, not stored and not treated as a removal.
	 */
	public void setAttribute(String key, Object  value) {
		if(key == null || value == null)
			return;
		else 	this.attributes.put(key, value);
	}

	/**
	 * A null key or attribute is ignored. Session scope without a session, or an unknown scope,
	 * throws IllegalArgumentException.
	 */
	public void setAttribute(String key, Object  attribute, int scope) {
		if(key == null || attribute == null){
			return;
		}
		else {
			switch (scope) {
			case PageContext.PAGE_SCOPE :
				attributes.put(key,attribute);
				break;
			case PageContext.REQUEST_SCOPE :
				request.setAttribute(key,attribute);
				break;
			case PageContext.SESSION_SCOPE :
				if(session == null)
					throw new IllegalArgumentException("Cannot access SESSION SCOPE without an HttpSession.");
				session.setAttribute(key, attribute);
				break;
			case PageContext.APPLICATION_SCOPE :
				context.setAttribute(key, attribute);
				break;
			default :
				throw new IllegalArgumentException("Unidentified scope of attribute " + key +".");
			}
		}
	}

	/**
	 * Looks only in page scope; use findAttribute to search all scopes.
	 */
	public Object getAttribute(String key){
		return this.attributes.get(key);
	}

	public Object getAttribute(String key, int scope){
		switch (scope) {
		case PageContext.PAGE_SCOPE :
			return this.attributes.get(key);
		case PageContext.REQUEST_SCOPE :
			return request.getAttribute(key);
		case PageContext.SESSION_SCOPE :
			if(session == null)
				throw new IllegalArgumentException("Cannot access SESSION SCOPE without an HttpSession.");
			return session.getAttribute(key);
		case PageContext.APPLICATION_SCOPE :
			return context.getAttribute(key);
		default :
			throw new IllegalArgumentException("Unidentified scope of attribute " + key +".");
		}
	}

	/**
	 * Removes the key from every scope, skipping session scope when there is no session.
	 */
	public void removeAttribute(String key){
		attributes.remove(key);
		request.removeAttribute(key);
		if(session != null)
			session.removeAttribute(key);
		context.removeAttribute(key);
	}

	/**
	 * An unknown scope is silently ignored here, while the set and get methods throw for it.
	 */
	public void removeAttribute(String key, int scope){
		switch (scope) {
		case PageContext.PAGE_SCOPE :
			attributes.remove(key);
			break;
		case PageContext.REQUEST_SCOPE :
			request.removeAttribute(key);
			break;
		case PageContext.SESSION_SCOPE :
			if(session == null)
				throw new IllegalArgumentException("Cannot access SESSION SCOPE without an HttpSession.");
			session.removeAttribute(key);
			break;
		case PageContext.APPLICATION_SCOPE :
			context.removeAttribute(key);
			break;
		default:break;
		}
	}

	/**
	 * Searches page, request, session and then application scope. It returns 0, which matches none
	 * of the four scope constants, when the key is found in none of them.
	 */
	public int getAttributesScope(String key) {
		if(attributes.get(key) != null) {
			return PageContext.PAGE_SCOPE;
		} else if(request.getAttribute(key) != null) {
			return PageContext.REQUEST_SCOPE;
		} else if(session != null && session.getAttribute(key) != null) {
			return PageContext.SESSION_SCOPE;
		} else if(context.getAttribute(key) != null) {
			return PageContext.APPLICATION_SCOPE;
		}
		return 0;
	}


	/**
	 * Copies the array into a Vector so its elements can be returned as an Enumeration.
	 */
	public Enumeration getEnum(String[] ar){

		Vector v = new Vector();
		for(int i=0;i<ar.length;i++)
			v.addElement(ar[i]);

		return v.elements();
	}

	/**
	 * An unknown scope returns null rather than throwing.
	 */
	public Enumeration getAttributeNamesInScope(int scope){
		switch (scope) {
		case PageContext.PAGE_SCOPE :
			return attributes.keys();
		case PageContext.REQUEST_SCOPE : {
			return request.getAttributeNames();
		}
		case PageContext.SESSION_SCOPE : {
			if(session != null) return session.getAttributeNames();
			else throw new IllegalArgumentException("Cannot access SESSION SCOPE without an HttpSession.");
		}
		case PageContext.APPLICATION_SCOPE : {
			return context.getAttributeNames();
		}
		default :return null;
		}
	}

	/**
	 * The current writer goes on the stack, and the new BodyContent wraps it as its enclosing
	 * writer. From here on, getOut and all writes go to the body content until popBody.
	 */
	public BodyContent pushBody(){
		if (writerStack == null)
			writerStack = new Stack();
		JspWriter prev = out;
		writerStack.push(out);
		out = new BodyContentImpl(prev);
		return (BodyContent)out;
	}

	/**
	 * Restores the writer saved by the matching pushBody. If nothing was ever pushed it returns
	 * the current writer. Popping more times than pushing throws EmptyStackException.
	 */
	public JspWriter popBody(){
		if (writerStack == null) {
			writerStack = new Stack();
			return out;
		}
		out = (JspWriter)writerStack.pop();
		return out;
	}

	public JspWriter getOut(){
		return out;
	}

	public HttpSession getSession(){
		return session;
	}

	public Servlet getServlet(){
		return servlet;
	}

	public ServletConfig getServletConfig(){
		return config;
	}

	/**
	 * Taken from the config rather than the cached field; after initialize both give the same
	 * context.
	 */
	public ServletContext getServletContext(){
		return config.getServletContext();
	}

	public ServletRequest getRequest(){
		return request;
	}

	public ServletResponse getResponse(){
		return response;
	}

	public Exception getException(){
		return (Exception) request.getAttribute(PageContext.EXCEPTION);
	}

	public Object getPage(){
		return getAttribute(PageContext.PAGE);
	}

	/**
	 * Uses the same scope order as getAttributesScope and returns null when no scope holds the
	 * name.
	 */
	public Object findAttribute(String name) {
		Object obj = null;
		//page scope
		obj = attributes.get(name);
		if(obj != null) return obj;
		//request scope
		obj = request.getAttribute(name);
		if(obj != null) return obj;
		//session scope
		if(session != null) {
			obj = session.getAttribute(name);
			if(obj != null) return obj;
		}
		//application scope
		return context.getAttribute(name);
	}

	/**
	 * Stores the exception as a request attribute so the error page can read it through
	 * getException, and so release sees it and does not mark the writer closed. The error page URL
	 * is then resolved like any other forward path.
	 */
	public void handlePageException(Throwable exception) throws ServletException, IOException {
		if(exception == null)
			throw new NullPointerException("Internal server error.");
		else if(errorPageURL != null && errorPageURL.length() > 0) {
			request.setAttribute(PageContext.EXCEPTION, exception);
			forward(errorPageURL);
		}
		else throw new ServletException("Error in JSP.", exception);
	}

}
