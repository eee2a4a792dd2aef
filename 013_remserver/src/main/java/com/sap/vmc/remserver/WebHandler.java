/*
 * Runs one HttpServlet for the container's handler framework. init reads system properties and
 * instance parameters, may unpack a static-content archive to disk, and then initializes the
 * servlet. doRequest turns a raw HTTP request byte array into the req_* fields and loads the
 * session named by the sap-contextid cookie. It then calls service through the WebRequest and
 * WebResponse objects, saves the session, and writes a complete HTTP response as bytes. The Web*
 * wrapper objects call back into the prefixed protected methods, which read and write this
 * object's fields, so all state for the request in progress lives here until clear resets it.
 * Forward and include briefly swap the served servlet for a class loaded by name.
 */
package com.sap.vmc.remserver;

import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.application.admin.Activation;
import com.sap.vmc.application.admin.AppManager;
import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.jsp.JspFactoryImpl;
import com.sap.vmc.krn.param.SapParam;
import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.logging.Location;
import com.sap.vmc.session.SessionData;
import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionManagerFactory;
import com.sap.vmc.session.persistence.SessionStorageException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.HttpJspPage;
import javax.servlet.jsp.JspFactory;

/**
 * Class WebHandler is responsible for handling HTTP requests
 * and generating a HTTP response for one HttpServlet.
 * -constructor: load HttpServlet
 * -doRequest: parse the raw HTTP request, load the session (if a
 *             sap-contextid is set), call HttpServlet.service, create response
 * -init: scan icm parameters, extract static content, call HttpServlet.init
 * -destroy: call HttpServlet.destroy
 * The following methods are called by the interface implementations
 * in WebContext (ServletContext), WebRequest (ServletRequest,HttpServletRequest),
 * WebResponse (ServletResponse,HttpServletResponse), WebConfig (ServletConfig),
 * WebSession (HttpSession) and WebRequestDispatcher (RequestDispatcher):
 * -ses_*: implemenation of HttpSession
 * -cnf_*: implementaion of ServletConfig
 * -ctx_*: implementaion of ServletContext which is part of ServletConfig
 * -rsp_*: implementation of HttpServletResponse
 * -req_*: implementation of HttpServletRequest
 * -rqdp_*: implementation of RequestDispatcher
 * WebSessionStorageWrapper is used to store the session attributes together
 * with servlet class name and activation id in SessionData.
 */
public class WebHandler
	implements Handler {
	/**
	 * Shared logger. Most failure paths below log here and return null or nothing instead of
	 * throwing, so many errors appear only in the log.
	 */
	private static final Location LOC = Location.getLocation(WebHandler.class);
	/** static content directory */
	private String jwebdir = null;
	/** static content url prefix in jwebdir */
	private String jwebprefix = null;
	/** port to scheme map from icm/server_port_* parameters for scheme detection */
	private Map jwebports = new HashMap();
	/** url prefix of the extracted static content */
	private String staticContentPrefix = null;
	/**
	 * Session store used to create, reload, save and invalidate the sessions whose id travels in
	 * the sap-contextid cookie.
	 */
	private SessionManager sessionManager = SessionManagerFactory.getInstance();
	/**
	 * Type tag compared with each session's metadata type and used as the name of its session
	 * data. Create, load and save reject sessions carrying another type, and load also invalidates
	 * them.
	 */
	private static final String SESSION_APPNAME = "HTTP";
	/**
	 * Key of the WebSessionStorageWrapper inside the session data. Create, load and save all use
	 * it, so sessions stored under another key fail to load and are invalidated.
	 */
	private static final String HTTP_SESSION_ATTRIBUTE_NAME =
		"HTTP/SESSION";
	/** HttpServlet object served by this handler */
	private HttpServlet servlet = null;
	/** activation id of current application for storage wrapper, computed in extractStaticContent */
	private String activationId = null;
	/* ServletContext implementation */
	private WebContext webContext = null;
	/* ServletRequest/HttpServletRequest implementation */
	private WebRequest webRequest = null;
	/* ServletResponse/HttpServletResponse implementation */
	private WebResponse webResponse = null;
	/* ServletConfig implementation */
	private WebConfig webConfig = null;
	/* HttpSession implementation */
	private WebSession webSession = null;
	/** servlet path for this handler */
	private String servletPath = null;
	/*
	 * internal response attributes
	 */
	/** response, committed? */
	private boolean rsp_committed = false;
	/** response, content type */
	private String rsp_contentType = null;
	/** response, output stream */
	private ByteArrayOutputStream rsp_bwriter;
	/** response, print writer connected to rsp_bwriter */
	private PrintWriter rsp_pwriter;
	/** response, http status code, default 200 */
	private int rsp_status = 200;
	/** response, http status msg, default null */
	private String rsp_statusMsg = null;
	/** redirect path */
	private String redirectPath = null;
	/*
	 * internal request attributes
	 */
	/** request, method */
	private String req_method = null;
	/** request, requested language */
	private String req_lang = null;
	/** request, sapsession id */
	private String req_sesid = null;
	/** request, connection protocol */
	private String req_protocol = null;
	/** request, connection scheme */
	private String req_scheme = null;
	/** request, query */
	private String req_query = null;
	/** request, connection host + port */
	private String req_host = null;
	/** request, url */
	private String req_uri = null;
	/** request, parameters */
	private Map req_parameters = new HashMap();
	/** request, attributes */
	private Map req_attributes = new HashMap();
	/* http session attributes, loaded */
	/** session id */
	private String ses_id = null;
	/** session interval */
	private int ses_maxInactiveInterval = 0;
	/** session creation time */
	private long ses_creationTime = 0;
	/** session attributes */
	private Map ses_attributes = new HashMap();
	/** session is newly created */
	private boolean ses_isNew = false;
	/** session is valid */
	private boolean ses_isValid = false;
	/** session access time */
	private long ses_lastAccessedTime = 0;
	/* servlet context attributes */
	/** context attributes */
	private Map ctx_attributes = new HashMap();
	/* servlet init parameter */
	/** init parameters */
	private Map cnf_initParams = new HashMap();

	/**
	 * Creates the served servlet through the class's no-argument constructor. If the class is a
	 * JSP page, it also installs a process-wide default JspFactory, but only when none is set yet.
	 * On any failure, including a class that can't be cast to HttpServlet, both servlet and
	 * servletPath stay null, and doRequest, init and destroy then refuse to work.
	 */
	protected WebHandler(Class clazz, String servletPath) {
		servlet = null;
		this.servletPath = null;
		try {
			servlet = (HttpServlet) clazz.newInstance();
			if (HttpJspPage.class.isAssignableFrom(clazz)
				&& JspFactory.getDefaultFactory() == null) {
				// add Jsp factory object to JspFactory
				JspFactory.setDefaultFactory(new JspFactoryImpl());
			}
			// servletPath is assigned only after the instance and factory steps succeed, so a
			// failed construction never leaves a path without a servlet.
			this.servletPath = servletPath;
		} catch (Exception e) {
			servlet = null;
			this.servletPath = null;
			LOC.errorT(
				"VMC internal error: class " + clazz + " does not implement HttpServlet");
		}
	}

	/**
	 * Server runtime calls this method to service a HTTP request.
	 * @return	HTTP response (header and content), null when the request
	 *			could not be handled
	 */
	protected byte[] doRequest(byte[] bytes, int offset, int length)
		throws ServletException, IOException {
		// webRequest and webResponse are non-null only between the start of a doRequest and its
		// final clear. A nested or overlapping call on the same handler is therefore turned away
		// with null instead of mixing two requests' fields.
		if (offset < 0
			|| length <= 0
			|| bytes == null
			|| servlet == null
			|| webRequest != null
			|| webResponse != null) {
			LOC.errorT(
				"VMC internal error: doRequest called without proper initialization");
			return null;
		}
		// syntax parsing
		if (!parseRequestData(bytes, offset, length)) {
			// A parse can fail after req_method or req_uri were already set, so the fields are
			// reset before returning null.
			clear();
			return null;
		}
		LOC.pathT(
			"web handler for "
				+ servletPath
				+ " got request "
				+ req_uri);
		// load session if available
		if (req_sesid != null) {
			// The session is loaded before the wrappers exist, so req_getSession finds webSession
			// already set. A missing, invalid or mismatched session leaves webSession null, and
			// the servlet sees no session unless it asks to create one.
			loadSapSession(req_sesid);
		}
		// create requested object
		webRequest = new WebRequest(this);
		webResponse = new WebResponse(this);
		// call servlet service method
		try {
			servlet.service(webRequest, webResponse);
		} catch (javax.servlet.ServletException e) {
			// A ServletException is not passed on. It becomes a 500 status whose message
			// createResponse puts into a generated HTML page, and the method still returns a
			// response.
			rsp_status = 500;
			rsp_statusMsg = e.getMessage();
			// invalidate session if available
			if (webSession != null) {
				// The session is dropped here and invalidated in the store. saveSapSession then
				// returns at once, and createResponse sends an expired sap-contextid cookie.
				webSession.clear();
				webSession = null;
				try {
					com.sap.vmc.session.admin.Session vmcSession =
						sessionManager.load(ses_id);
					if (vmcSession != null) {
						LOC.pathT("invalidate session " + ses_id);
						vmcSession.invalidate();
					}
				} catch (Exception ee) {
				}
			}
			LOC.traceThrowableT(
				500,
				"web handler for " + servletPath + " failed: ",
				e);
			// The wrapped root cause is logged as a second trace alongside the exception itself.
			Throwable ee = e.getRootCause();
			if (ee != null) {
				LOC.traceThrowableT(
					500,
					"web handler for "
						+ servletPath
						+ " failed because of root cause: ",
					ee);
			}
		} catch (IOException e) {
			// IO and runtime failures produce no response. State is reset first so the next
			// doRequest passes the guard above, and then the exception goes to the caller.
			clear();
			throw e;
		} catch (RuntimeException e) {
			clear();
			throw e;
		}
		// Order matters: save needs webSession and ses_id, createResponse reads them for the
		// cookie, and clear wipes them all. The sequence must stay save, build, clear.
		saveSapSession();
		// create client response
		byte[] response = createResponse();
		clear();
		return response;
	}

	/**
	 * Resets the per-request state: redirect, wrappers, session fields, response buffer and
	 * status, and request fields. servlet, config, context, context attributes, init parameters,
	 * static-content settings, the port map and activationId survive for the handler's lifetime.
	 */
	private void clear() {
		redirectPath = null;
		if (webRequest != null) {
			webRequest.clear();
		}
		webRequest = null;
		if (webResponse != null) {
			webResponse.clear();
		}
		webResponse = null;
		if (webSession != null) {
			webSession.clear();
		}
		webSession = null;
		ses_id = null;
		ses_isNew = false;
		ses_isValid = false;
		ses_maxInactiveInterval = 0;
		ses_creationTime = 0;
		ses_attributes.clear();
		ses_lastAccessedTime = 0;
		rsp_committed = false;
		rsp_contentType = null;
		rsp_bwriter = null;
		rsp_pwriter = null;
		rsp_status = 200;
		rsp_statusMsg = null;
		req_method = null;
		req_lang = null;
		req_sesid = null;
		req_protocol = null;
		req_scheme = null;
		req_query = null;
		req_host = null;
		req_uri = null;
		req_parameters.clear();
		req_attributes.clear();
	}

	/**
	 * Read property vmc.web.jwebdir as static content directory.
	 * Search the parameters icm/HTTP/file_access_X for an entry with
	 * this directory as DOCROOT and set the static content prefix to
	 * its PREFIX (entry of type PREFIX=XXXX,DOCROOT=YYYY).
	 **/
	private void getJwebdir() {
		// Runs once from init, before extractStaticContent, which needs both jwebdir and
		// jwebprefix. Any exception here is only traced, which leaves jwebprefix null and static
		// content off.
		try {
			// Without the property, jwebdir stays null and extractStaticContent returns before
			// unpacking anything.
			jwebdir = System.getProperty("vmc.web.jwebdir");
			if (jwebdir == null) {
				LOC.debugT("getJwebdir: property vmc.web.jwebdir not set");
				return;
			}
			LOC.debugT("getJwebdir: jwebdir = " + jwebdir);
			File f = new File(jwebdir);
			if (!f.exists()) {
				// A missing directory is created. An existing non-directory stops the scan, so
				// jwebprefix stays null.
				f.mkdirs();
			} else {
				if (!f.isDirectory()) {
					LOC.warningT(
						"directory " + jwebdir + " is not a directory, " + "so static web content can not be served by icm");
					return;
				}
			}
			// scan icm parameters
			String prefix = null;
			// Parameters are read as icm/HTTP/file_access_0, _1, … up to the first missing or
			// empty one. An entry after a numbering gap is never seen.
			for (int i = 0; true; ++i) {
				String val = SapParam.getValue("icm/HTTP/file_access_" + i);
				if (val == null || val.length() <= 0) {
					break;
				}
				// DOCROOT is matched as a plain substring of the parameter value, so the text must
				// contain jwebdir exactly as the property gives it.
				int pos = val.indexOf("DOCROOT=" + jwebdir);
				if (pos < 0) {
					continue;
				}
				pos = val.indexOf("PREFIX=");
				if (pos < 0) {
					continue;
				}
				// Example: for "PREFIX=/jweb/,DOCROOT=/work/jweb" the marker is at 0 and the comma
				// at 13. substring(7, 13) gives "/jweb/". Without a comma, the prefix runs to the
				// end of the value.
				int pos2 = val.indexOf(",", pos);
				if (pos2 > pos) {
					prefix = val.substring(pos + 7, pos2).trim();
				} else {
					prefix = val.substring(pos + 7).trim();
				}
				// An empty PREFIX value does not end the search. Later parameters are still tried,
				// and the first non-empty prefix wins.
				if (prefix != null && prefix.length() > 0) {
					jwebprefix = prefix;
					LOC.debugT(
						"icm is configured to serve static web content in "
							+ jwebdir
							+ "/"
							+ jwebprefix);
					return;
				}
			}
			LOC.debugT(
				"icm is not configured to serve static web content for VMC web container, add instance parameter like icm/HTTP/file_access_<X> = PREFIX=/<XXXX>/,DOCROOT=$(rdisp/workdir)$(DIR_SEP)jweb");
		} catch (Exception e) {
			LOC.traceThrowableT(
				100,
				"icm is not configured to serve static web content for VMC web container, add instance parameter like icm/HTTP/file_access_<X> = PREFIX=/<XXXX>/,DOCROOT=$(rdisp/workdir)$(DIR_SEP)jweb",
				e);
		}
	}

	/**
	 * Parse all icm/server_port_* parameters to map the http and https
	 * ports to their scheme (used for scheme detection of a request).
	 **/
	private void getJwebports() {
		try {
			// Same numbering scheme as the file_access scan: icm/server_port_0, _1, … until the
			// first missing or empty value.
			for (int i = 0; true; i++) {
				// loop over icm instance parameters
				String val = SapParam.getValue("icm/server_port_" + i);
				if (val == null || val.length() <= 0) {
					break;
				}
				// Upper-casing makes the PROT= and PORT= keys match in any case. The stored port
				// text is digits, so it is unaffected.
				val = val.toUpperCase();
				// HTTPS is tested first because any value containing PROT=HTTPS also contains
				// PROT=HTTP. Reversing the two branches would map HTTPS ports to "http".
				int pos = val.indexOf("PROT=HTTPS");
				if (pos >= 0) {
					// https port found
					int pos2 = val.indexOf("PORT=");
					if (pos2 < 0) {
						continue;
					}
					// Example: "PROT=HTTPS,PORT=443,TIMEOUT=60" leaves "443,TIMEOUT=60" after
					// PORT=. The comma at index 3 cuts it to "443", which is mapped to "https".
					String val2 = val.substring(pos2 + 5).trim();
					int pos3 = val2.indexOf(" ");
					int pos4 = val2.indexOf(",");
					int pos5 = val2.length();
					// PORT= at the very end of the value leaves an empty remainder, and that entry
					// is skipped.
					if (pos5 <= 0) {
						continue;
					}
					// The port ends at the first blank or comma, whichever comes first. The "> 0"
					// tests ignore a separator at index 0.
					if (pos3 > 0 && pos3 < pos5) {
						pos5 = pos3;
					}
					if (pos4 > 0 && pos4 < pos5) {
						pos5 = pos4;
					}
					val2 = val2.substring(0, pos5);
					// The key is the port exactly as written. parseScheme looks it up with the
					// text after the colon in the Host header, so both must be spelled alike (e.g.
					// no leading zeros).
					jwebports.put(val2, "https");
					continue;
				}
				pos = val.indexOf("PROT=HTTP");
				if (pos >= 0) {
					// http port found
					int pos2 = val.indexOf("PORT=");
					if (pos2 < 0) {
						continue;
					}
					String val2 = val.substring(pos2 + 5).trim();
					int pos3 = val2.indexOf(" ");
					int pos4 = val2.indexOf(",");
					int pos5 = val2.length();
					if (pos5 <= 0) {
						continue;
					}
					if (pos3 > 0 && pos3 < pos5) {
						pos5 = pos3;
					}
					if (pos4 > 0 && pos4 < pos5) {
						pos5 = pos4;
					}
					val2 = val2.substring(0, pos5);
					jwebports.put(val2, "http");
					continue;
				}
			}
		} catch (Exception e) {
			LOC.traceThrowableT(100, "scanning icm server ports failed", e);
		}
	}

	/**
	 * Compute URL prefix for accessing static content and extract all
	 * static content into jwebdir, if this has not yet been done.
	 **/
	private void extractStaticContent() {
		try {
			// staticContentPrefix is set once a prefix has been computed, so later calls return at
			// once. init calls this once per handler.
			if (staticContentPrefix != null) {
				return;
			}
			// compute extraction directory etc
			AppManager mAppManager = AppManagerFactory.getInstance();
			Activation mActivation = mAppManager.getCurrentActivation();
			// Defaults to "0" when there is no current activation or its id is empty. Sessions
			// store this id, and loadSapSession invalidates any session saved under a different
			// one.
			activationId = "0";
			ClassLoader cl = null;
			String classPart = null;
			if (mActivation != null) {
				// compute activation id and classloader
				String id = mActivation.getId();
				if (id != null && id.length() > 0) {
					activationId = id;
				}
				cl = mActivation.getClassLoader();
				classPart = mActivation.getName();
			}
			// The activation id is set before this check, so sessions are kept without static content too.
			if (servlet == null
				|| jwebdir == null
				|| jwebprefix == null
				|| jwebdir.length() <= 0
				|| jwebprefix.length() <= 0) {
				return;
			}
			if (cl == null) {
				// Without an activation class loader, the thread's context class loader is
				// searched for the archive.
				cl = Thread.currentThread().getContextClassLoader();
			}
			if (classPart == null) {
				classPart = "unknown";
			} else {
				// Only the text after the last "/" of the activation name is used. "apps/myapp"
				// gives "myapp", and a name ending in "/" gives the empty string and then
				// "unknown".
				int i = classPart.lastIndexOf("/");
				if (i >= 0) {
					classPart = classPart.substring(i + 1);
				}
				if (classPart.length() == 0) {
					classPart = "unknown";
				}
			}
			// The archive is a resource named after that part, e.g. "myapp.jar", looked up through
			// the chosen class loader.
			String jarName = classPart + ".jar";
			if (jarName == null || jarName.length() <= 0) {
				LOC.errorT(
					"VMC internal error: could not determine archive name for static content");
				return;
			}
			// Example: jwebdir "/work/jweb", prefix "/jweb/", class part "myapp" and activation
			// "42" give the directory "/work/jweb/myapp/42" and URL prefix "/jweb/myapp/42". Each
			// activation thus gets its own folder.
			String extractdir = jwebdir + "/" + classPart + "/" + activationId;
			// The prefix is set before the directory check, so rsp_encodeURL and
			// req_getContextPath use it even when extraction is skipped because the folder already
			// exists.
			staticContentPrefix = jwebprefix + classPart + "/" + activationId;
			File extractdirFile = new File(extractdir);
			// An existing directory counts as already extracted for this activation, and its
			// contents are not compared with the archive. A plain file at that path is logged and
			// also skips extraction.
			if (extractdirFile.exists()) {
				if (extractdirFile.isDirectory()) {
					LOC.debugT(
						"static content directory " + extractdir + " already exists");
				} else {
					LOC.errorT(
						"static content directory " + extractdir + " exists as file");
				}
				return;
			}
			extractdirFile = null;
			// extract all files to extractdir
			InputStream in = cl.getResourceAsStream(jarName);
			if (in == null) {
				LOC.debugT("no static content (" + jarName + ") to extract");
				return;
			}
			try {
				ZipInputStream zis = new ZipInputStream(in);
				byte[] b = new byte[8192];
				ZipEntry e;
				// Each entry is written under extractdir with its stored relative name. Directory
				// entries only ensure the directory exists, and a failure there is logged before
				// moving on.
				while ((e = zis.getNextEntry()) != null) {
					File f = new File(extractdir, e.getName());
					if (e.isDirectory()) {
						if (!f.exists()) {
							if (!f.mkdirs()) {
								LOC.errorT(
									"could not extract " + jarName + ", file " + f.getPath());
								continue;
							}
						}
						if (!f.isDirectory()) {
							LOC.errorT(
								"could not extract " + jarName + ", file " + f.getPath());
							continue;
						}
						continue;
					}
					String parentName = f.getParent();
					if (parentName != null) {
						File d = new File(f.getParent());
						// A parent directory that can't be created is logged, but the write is
						// still attempted. That write then fails in the IOException handler and is
						// logged in turn.
						if (!d.exists() && !d.mkdirs() || !d.isDirectory()) {
							LOC.errorT(
								"could not extract " + jarName + ", file " + f.getPath());
						}
					}
					try {
						OutputStream os = new FileOutputStream(f);
						int len;
						// Copies in 8192-byte chunks. The ZipInputStream returns -1 at the end of
						// the current entry, not at the end of the archive.
						while ((len = zis.read(b, 0, b.length)) != -1) {
							os.write(b, 0, len);
						}
						os.close();
					} catch (IOException ex) {
						// A file that fails to write is logged, and extraction continues with the
						// next entry.
						LOC.errorT(
							"could not extract " + jarName + ", file " + f.getPath());
					}
					zis.closeEntry();
				}
				zis.close();
				LOC.debugT(
					"static content (" + jarName + ") extracted to " + extractdir);
			} catch (IOException e) {
				LOC.traceThrowableT(
					200,
					"could not extract " + jarName,
					e);
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Create a new http session.
	 * Store a WebSessionStorageWrapper with servlet class name,
	 * activation id and attributes as entry "HTTP/SESSION" in the
	 * session data.
	 **/
	private void createSapSession() {
		// Called through req_getSession(true). If a session is already attached, it is kept as is.
		if (webSession != null) {
			return;
		}
		// The interval is in seconds and defaults to 1800. The vmc.web.maxInactiveInterval
		// property replaces it only when it parses to zero or more. A negative value is ignored
		// silently, and a non-number is traced while the default is kept.
		ses_maxInactiveInterval = 1800;
		try {
			String newtime = System.getProperty("vmc.web.maxInactiveInterval");
			if (newtime != null) {
				int i = Integer.parseInt(newtime);
				if (i >= 0) {
					ses_maxInactiveInterval = i;
				}
			}
		} catch (Exception e) {
			LOC.traceThrowableT(
				400,
				"property vmc.web.maxInactiveInterval invalid",
				e);
		}
		Session vmcSession = null;
		try {
			// The session store takes milliseconds, so 1800 s becomes 1 800 000 ms. Passing true
			// asks for a session to be created.
			vmcSession =
				sessionManager.getSession(
					true,
					ses_maxInactiveInterval * 1000,
					SESSION_APPNAME);
		} catch (SessionStorageException e) {
			LOC.catching("createSapSession", e);
		}
		if (vmcSession == null) {
			LOC.errorT("createSapSession: could not get session");
			return;
		}
		ses_id = vmcSession.getId();
		// The store may return a session of another type. That one is rejected without being
		// changed, and no web session is attached.
		if (!SESSION_APPNAME.equals(vmcSession.getMetaData().getType())) {
			LOC.errorT(
				"createSapSession: session " + ses_id + " is not a http session");
			return;
		}
		SessionData sessionData =
			vmcSession.getSessionData(SESSION_APPNAME, true);
		if (sessionData == null) {
			LOC.errorT(
				"createSapSession: data of session " + ses_id + " is not available");
			return;
		}
		// The ses_* fields are filled only after every check passed. On any earlier return,
		// webSession stays null and req_getSession hands the servlet null.
		ses_isNew = true;
		ses_isValid = true;
		ses_creationTime = System.currentTimeMillis();
		ses_lastAccessedTime = ses_creationTime;
		ses_attributes.clear();
		WebSessionStorageWrapper wrapper = new WebSessionStorageWrapper();
		wrapper.id = ses_id;
		wrapper.creationTime = ses_creationTime;
		// The wrapper holds the very map object that ses_attributes refers to. The wrapper saved
		// later by saveSapSession carries that same map with whatever the servlet put in it.
		wrapper.attributes = ses_attributes;
		wrapper.maxInactiveInterval = ses_maxInactiveInterval;
		wrapper.activationId = activationId;
		wrapper.clazz = servlet.getClass().getName();
		sessionData.setAttribute(HTTP_SESSION_ATTRIBUTE_NAME, wrapper);
		// Min, max and default timeouts all get the same value, so the session's timeout is fixed
		// at the interval. SapSession.setTimeout below takes seconds instead of milliseconds.
		vmcSession.getMetaData().setMaxTimeout(ses_maxInactiveInterval * 1000);
		vmcSession.getMetaData().setMinTimeout(ses_maxInactiveInterval * 1000);
		vmcSession.getMetaData().setDefaultTimeout(
			ses_maxInactiveInterval * 1000);
		SapSession.setTimeout(ses_maxInactiveInterval);
		// The session is stored at once, so the load in saveSapSession at the end of this request
		// finds it by ses_id.
		vmcSession.store();
		if (webSession != null) {
			webSession.clear();
		}
		// Creating the WebSession comes last. Its presence is what req_getSession, saveSapSession
		// and the response cookie test for.
		webSession = new WebSession(this);
	}

	/**
	 * Attaches an existing session named by the cookie. Each failed check returns with webSession
	 * still null, so the request runs without a session. Wrong type, missing data, missing
	 * wrapper, missing class or activation, and an activation mismatch also invalidate the stored
	 * session. An unknown or already invalid id is only logged.
	 */
	private void loadSapSession(String id) {
		LOC.debugT("web handler for " + servletPath + " is loading session " + id);
		Session vmcSession = sessionManager.load(id);
		if (vmcSession == null) {
			LOC.infoT("loadSapSession: session " + id + " not found");
			return;
		}
		if (!vmcSession.isValid()) {
			LOC.infoT("loadSapSession: sesson " + id + " is invalid");
			return;
		}
		if (!SESSION_APPNAME.equals(vmcSession.getMetaData().getType())) {
			LOC.errorT("loadSapSession: session " + id + " is not a http session");
			vmcSession.invalidate();
			return;
		}
		SessionData sessionData = vmcSession.getSessionData(SESSION_APPNAME);
		if (sessionData == null) {
			LOC.errorT(
				"loadSapSession: data of session " + id + " is not available");
			vmcSession.invalidate();
			return;
		}
		WebSessionStorageWrapper wrapper =
			(WebSessionStorageWrapper) sessionData.getAttribute(
				HTTP_SESSION_ATTRIBUTE_NAME);
		if (wrapper == null) {
			LOC.errorT(
				"loadSapSession: session " + id + " does not include http data");
			vmcSession.invalidate();
			return;
		}
		if (wrapper.clazz == null || wrapper.activationId == null) {
			LOC.warningT(
				"loadSapSession: session " + id + " does not include class and activation");
			vmcSession.invalidate();
			return;
		}
		// A different servlet class name is only traced. The session is still accepted and its
		// attributes are handed to this servlet.
		if (!wrapper.clazz.equals(servlet.getClass().getName())) {
			LOC.pathT(
				"loadSapSession: session "
					+ id
					+ " does not have identical class names ("
					+ wrapper.clazz
					+ ","
					+ servlet.getClass().getName()
					+ ")");
		}
		// A session saved under another activation id is invalidated. Example: a session written
		// while activationId was "41" is dropped once the handler runs with "42".
		if (!wrapper.activationId.equals(activationId)) {
			LOC.warningT(
				"loadSapSession: session "
					+ id
					+ " does not have identical activation ids ("
					+ wrapper.activationId
					+ ","
					+ activationId
					+ ")");
			vmcSession.invalidate();
			return;
		}
		// A session the store reports as big switches SapSession to private mode for this request.
		if (vmcSession.isBigSession()) {
			SapSession.setPrivateMode(true);
		}
		ses_id = id;
		ses_isNew = false;
		ses_isValid = true;
		ses_maxInactiveInterval = wrapper.maxInactiveInterval;
		ses_creationTime = wrapper.creationTime;
		// The servlet works directly on the map stored in the wrapper. Its creation time and
		// interval come from storage, while the last accessed time is set to now.
		ses_attributes = wrapper.attributes;
		ses_lastAccessedTime = System.currentTimeMillis();
		// The stored interval is applied again on each load, in milliseconds for the metadata and
		// in seconds for SapSession.
		vmcSession.getMetaData().setMaxTimeout(ses_maxInactiveInterval * 1000);
		vmcSession.getMetaData().setMinTimeout(ses_maxInactiveInterval * 1000);
		vmcSession.getMetaData().setDefaultTimeout(
			ses_maxInactiveInterval * 1000);
		SapSession.setTimeout(ses_maxInactiveInterval);
		if (webSession != null) {
			webSession.clear();
		}
		webSession = new WebSession(this);
		LOC.pathT("web handler for " + servletPath + " loaded session " + ses_id);
	}

	/**
	 * Writes the session back after service. It does nothing when no WebSession is attached, which
	 * includes a session invalidated during the request. A session that vanished, became invalid
	 * or changed type is only logged.
	 */
	private void saveSapSession() {
		if (webSession == null) {
			return;
		}
		// The session is loaded again by id instead of being kept between calls, so a store-side
		// invalidation during the request is noticed here.
		Session vmcSession = sessionManager.load(ses_id);
		if (vmcSession == null) {
			LOC.errorT("saveSapSession: session " + ses_id + " not found");
			return;
		}
		if (!vmcSession.isValid()) {
			LOC.errorT("saveSapSession: session " + ses_id + " is invalid");
			return;
		}
		if (!SESSION_APPNAME.equals(vmcSession.getMetaData().getType())) {
			LOC.errorT(
				"saveSapSession: session " + ses_id + " is not a http session");
			return;
		}
		SessionData sessionData =
			vmcSession.getSessionData(SESSION_APPNAME, true);
		if (sessionData == null) {
			LOC.errorT(
				"saveSapSession: data of session " + ses_id + " is not available");
			return;
		}
		// A fresh wrapper is built from the current fields. A ses_setMaxInactiveInterval call
		// during the request is persisted here, and so is the current activationId.
		WebSessionStorageWrapper wrapper = new WebSessionStorageWrapper();
		wrapper.id = ses_id;
		wrapper.creationTime = ses_creationTime;
		wrapper.attributes = ses_attributes;
		wrapper.maxInactiveInterval = ses_maxInactiveInterval;
		wrapper.activationId = activationId;
		wrapper.clazz = servlet.getClass().getName();
		sessionData.setAttribute(HTTP_SESSION_ATTRIBUTE_NAME, wrapper);
		vmcSession.getMetaData().setMaxTimeout(ses_maxInactiveInterval * 1000);
		vmcSession.getMetaData().setMinTimeout(ses_maxInactiveInterval * 1000);
		vmcSession.getMetaData().setDefaultTimeout(
			ses_maxInactiveInterval * 1000);
		SapSession.setTimeout(ses_maxInactiveInterval);
		// Metadata timeouts and the wrapper reach the store only through this store call.
		vmcSession.store();
		LOC.pathT("web handler for "
			+ servletPath
			+ " saved session "
			+ ses_id);
	}

	/**
	 * Serializes status line, headers and body from the rsp_* fields, redirectPath, req_protocol
	 * and the session state. It must run before clear, which wipes all of them.
	 */
	private byte[] createResponse() {
		byte[] contentData = null;
		if (rsp_pwriter != null) {
			// Characters still buffered in the PrintWriter reach the byte stream only on flush.
			// Without it, toByteArray could miss the end of the body.
			rsp_pwriter.flush();
			rsp_pwriter = null;
		}
		if (rsp_bwriter != null) {
			contentData = rsp_bwriter.toByteArray();
			rsp_bwriter = null;
		}
		// Marking the response committed makes later rsp_getWriter calls return null and
		// req_getSession throw.
		rsp_committed = true;
		if (redirectPath != null) {
			// A redirect set by rqdp_forward replaces the status, message, type and body with a
			// short link page. Any status other than 200 then takes the branch below.
			rsp_status = 307;
			rsp_statusMsg = "temporary redirect";
			rsp_contentType = "text/html";
			contentData =
				("follow <a href=\"" + escapeHtml(redirectPath) + "\">link</a>").getBytes();
		}
		StringBuffer header = new StringBuffer(400); // reserve 400 chars
		// The status line echoes the request's protocol text. Without one it falls back to
		// HTTP/1.1.
		if (req_protocol != null) {
			header.append(req_protocol);
		} else {
			header.append("HTTP/1.1");
		}
		if (rsp_status == 200) {
			header.append(" 200 OK\r\n");
		} else {
			if (rsp_statusMsg == null) {
				// Example: sendError(404, null) gives the status line "404 HTTP Response Status
				// 404". Every non-200 status gets the generated HTML page as its body, replacing
				// what the servlet wrote.
				rsp_statusMsg = "HTTP Response Status " + rsp_status;
			}
			header.append(
				" "
					+ rsp_status
					+ " "
					+ rsp_statusMsg
					+ "\r\n");
			rsp_contentType = "text/html";
			contentData =
				("<HTML><HEAD><TITLE>Service not available</TITLE><META http-equiv=Content-Type content=\"text/html; charset=iso-8859-1\"><STYLE type=text/css>BODY {COLOR: #333333; FONT-FAMILY: tahoma,helvetica,sans-serif; BACKGROUND-COLOR: #ffffff}TD {FONT-SIZE: 70%; COLOR: #333333; FONT-FAMILY: tahoma,helvetica,sans-serif}H1 {MARGIN-TOP: 15px; FONT-WEIGHT: bold; FONT-SIZE: 160%; MARGIN-BOTTOM: 3px; COLOR: #003366; FONT-FAMILY: tahoma,helvetica,sans-serif}H2 {MARGIN-TOP: 6px; FONT-WEIGHT: bold; FONT-SIZE: 120%; MARGIN-BOTTOM: 6px; COLOR: #999900; FONT-STYLE: italic; FONT-FAMILY: verdana,helvetica,sans-serif}P {MARGIN-TOP: 4px; MARGIN-BOTTOM: 4px; COLOR: #333333; FONT-FAMILY: tahoma,helvetica,sans-serif}UL {MARGIN-TOP: 8px; MARGIN-BOTTOM: 8px; COLOR: #333333; FONT-FAMILY: tahoma,helvetica,sans-serif; LIST-STYLE-TYPE: square}LI {MARGIN-TOP: 4px; FONT-FAMILY: tahoma,helvetica,sans-serif}.emphasize {PADDING-RIGHT: 5px; PADDING-LEFT: 5px; PADDING-BOTTOM: 5px; COLOR: #333333; PADDING-TOP: 5px; BACKGROUND-COLOR: #c8e3ff}.note {COLOR: #cc6600}A {COLOR: #336699; FONT-FAMILY: tahoma,helvetica,sans-serif; TEXT-DECORATION: underline}A:visited {COLOR: #001166}A:hover {TEXT-DECORATION: none}</STYLE></HEAD><BODY><TABLE cellSpacing=0 cellPadding=0 width=\"100%\" border=0><TBODY><TR><TD><H1>Service failed</H1><BR><H2>What has happened?</H2><P>The URL call was terminated because the corresponding service failed.</P></TD></TR><TR><TD>&nbsp;</TD></TR><TR><TD class=emphasize><STRONG>Note</STRONG><BR><UL><LI>The termination occurred with error code <B>"
					+ rsp_status
					+ "</B> and for the reason <B>"
					+ escapeHtml(rsp_statusMsg)
					+ "</B>.</UL></TD></TR><TR><TD>&nbsp;</TD></TR><TR><TD><P><H2>What can I do?</H2><UL><LI>Select a valid URL.<LI>If the URL is valid, please verify that the service is active with transaction SICF.<LI>If you do not yet have a user ID, contact your system administrator.<LI>Check further error information with transaction SM53.</LI></UL><UL></UL><BR><P>Your SAP VM Container Framework Team</P></TD></TR></TBODY></TABLE></BODY></HTML>")
					.getBytes();
		}
		if (redirectPath != null) {
			header.append("Location: " + redirectPath + "\r\n");
		}
		header.append("Content-Type: ");
		if (rsp_contentType != null) {
			header.append(rsp_contentType);
		} else {
			header.append("text/plain");
		}
		header.append("\r\n");
		header.append("Connection: Keep-Alive\r\n");
		if (contentData == null) {
			header.append("Content-Length: 0\r\n");
		} else {
			header.append(
				"Content-Length: " + contentData.length + "\r\n");
		}
		header.append("Expires: 0\r\n");
		header.append("Pragma: no-cache\r\n");
		header.append("Cache-Control: no-cache\r\n");
		// invalidate sap sessionid by default
		header.append("Set-Cookie: sap-contextid=");
		// With a session, the cookie carries its id. Otherwise the cookie is sent with an empty
		// value and a past expiry date so the client drops it.
		if (webSession != null) {
			header.append(ses_id);
		} else {
			header.append(";expires=Thu, 01-Jan-1970 00:00:01 GMT");
		}
		header.append("\r\n");
		// The empty line ends the header block. Content-Length above was counted in body bytes,
		// not characters.
		header.append("\r\n");
		// Header text is encoded with the platform default charset.
		byte[] headerData = header.toString().getBytes();
		if (contentData == null) {
			return headerData;
		}
		// Header and body are joined into one array. With no body, the header bytes alone are
		// returned.
		byte[] response = new byte[headerData.length + contentData.length];
		System.arraycopy(headerData, 0, response, 0, headerData.length);
		System.arraycopy(
			contentData,
			0,
			response,
			headerData.length,
			contentData.length);
		return response;
	}

	/**
	 * Escapes the five HTML-significant characters. It is applied to the redirect path, which
	 * comes from request data, and to the status message. Null stays null so callers can pass
	 * unset messages.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Parse query parameters from HTTP request and store attributes
	 * in Map req_parameters.
	 * Replace char '+' by space and combine character 0x25 followed
	 * by two hex chars as ascii character (in hex representation).
	 * Attributes may occur more then once, values have to be collected in
	 * a array in this case. Attributes can be empty.
	 * @param bytes		byte array with HTTP request query
	 * @param starti	query start
	 * @param endi		query end (exclusive)
	 **/
	private void parseQueryParameter(byte[] bytes, int starti, int endi) {
		// starti must be positive. parseRequestData passes the index after the question mark,
		// which is at least 1.
		if (bytes == null || starti <= 0 || endi <= starti || endi > bytes.length) {
			return;
		}
		// Each input byte writes at most one output byte, so a buffer of the query's length never
		// overflows. Example: "a=1&b&a=x+y" gives a → ["1","x y"] and b → [""].
		byte[] parse = new byte[endi - starti];
		int parselen = 0;
		String key = null;
		for (int i = starti; i < endi; i++) {
			// A byte 0x26 ends a pair. With a key, it stores key and value. Without a key, it
			// stores the collected text as a name with an empty value. An empty segment adds
			// nothing.
			if (bytes[i] == 0x26) {
				if (key != null) {
					addRequestParameter(key, new String(parse, 0, parselen));
				} else {
					if (parselen > 0) {
						addRequestParameter(new String(parse, 0, parselen), "");
					}
				}
				key = null;
				parselen = 0;
			} else if (bytes[i] == 0x3d) {
				if (key == null) {
					key = new String(parse, 0, parselen);
					parselen = 0;
				} else {
					parse[parselen] = bytes[i];
					parselen++;
				}
			} else if (bytes[i] == 0x2b) {
				parse[parselen] = 0x20;
				parselen++;
			} else if (bytes[i] == 0x25) {
				// Percent decoding needs two more bytes inside the query. Otherwise, or when
				// either byte is not a hex digit, the percent byte is copied as is and scanning
				// resumes with the next byte.
				if (i + 2 < endi) {
					boolean ok1 = false;
					boolean ok2 = false;
					byte b1 = 0;
					byte b2 = 0;
					byte c = bytes[i + 1];
					if (0x30 <= c && c <= 0x39) {
						b1 = (byte) (c - 0x30);
						ok1 = true;
					} else if (0x61 <= c && c <= 0x66) {
						b1 = (byte) (10 + c - 0x61);
						ok1 = true;
					} else if (0x41 <= c && c <= 0x46) {
						b1 = (byte) (10 + c - 0x41);
						ok1 = true;
					}
					c = bytes[i + 2];
					if (0x30 <= c && c <= 0x39) {
						b2 = (byte) (c - 0x30);
						ok2 = true;
					} else if (0x61 <= c && c <= 0x66) {
						b2 = (byte) (10 + c - 0x61);
						ok2 = true;
					} else if (0x41 <= c && c <= 0x46) {
						b2 = (byte) (10 + c - 0x41);
						ok2 = true;
					}
					if (ok1 && ok2) {
						// Example: "%4a" gives b1 = 4 and b2 = 10, so the byte 0x4A is written. i
						// advances by 2 to skip the digits.
						parse[parselen] = (byte) ((b1 << 4) + b2);
						i += 2;
					} else {
						parse[parselen] = bytes[i];
					}
				} else {
					parse[parselen] = bytes[i];
				}
				parselen++;
			} else {
				parse[parselen] = bytes[i];
				parselen++;
			}
		}
		// The last pair has no trailing separator, so it is flushed here the same way.
		if (key != null) {
			addRequestParameter(key, new String(parse, 0, parselen));
		} else {
			if (parselen > 0) {
				addRequestParameter(new String(parse, 0, parselen), "");
			}
		}
		return;
	}

	private void addRequestParameter(String key, String value) {
		// A repeated name grows its array by one, in order of appearance. The second "a" turns
		// ["1"] into ["1","x y"].
		String[] values = (String[]) req_parameters.get(key);
		if (values == null) {
			values = new String[1];
			values[0] = value;
			req_parameters.put(key, values);
		} else {
			String[] values2 = new String[values.length + 1];
			System.arraycopy(values,0,values2,0,values.length);
			values2[values.length] = value;
			req_parameters.put(key, values2);
		}
	}

	/**
	 * Parse Cookie Header sap-contextid.
	 * Parse for identifier sap-contextid within Cookie field, set req_sesid when found.
	 **/
	private void parseSapSessionId(byte[] bytes, int offset, int length) {
		if (offset < 0 || length <= 0 || bytes == null) {
			return;
		}
		// The 14-byte pattern is compared at each start position. The bound keeps i+13 inside the
		// buffer.
		for (int i=offset; i<offset+length-13; ++i) {
			if (bytes[i+ 0] != 0x73 || bytes[i+ 1] != 0x61 ||
					bytes[i+ 2] != 0x70 || bytes[i+ 3] != 0x2D ||
					bytes[i+ 4] != 0x63 || bytes[i+ 5] != 0x6F ||
					bytes[i+ 6] != 0x6E || bytes[i+ 7] != 0x74 ||
					bytes[i+ 8] != 0x65 || bytes[i+ 9] != 0x78 ||
					bytes[i+10] != 0x74 || bytes[i+11] != 0x69 ||
					bytes[i+12] != 0x64 || bytes[i+13] != 0x3D) {
				continue;
			}
			// found sap-contextid
			i += 14;
			// The id starts right after the matched 14 bytes and ends at the byte noted below, a
			// carriage return or a blank.
			int starti = i;
			while (i < offset+length) {
				if (bytes[i] == 0x3B) {
					// ;
					req_sesid = (new String(bytes, starti, i - starti)).replaceAll("%3a",":");
					return;
				}
				if (bytes[i] == 0x0D || bytes[i] == 0x20) {
					// \r or blank
					req_sesid = (new String(bytes, starti, i - starti)).replaceAll("%3a",":");
					return;
				}
				i++;
			}
			// Only the first match is used. If the value runs to the end of the buffer without a
			// terminator, req_sesid stays null and no session is loaded.
			break;
		}
	}

	/**
	 * Parse Host Header.
	 * host: server.example:8080\r\n
	 **/
	private void parseHost(byte[] bytes, int offset, int length) {
		if (offset < 0 || length <= 0 || bytes == null) {
			return;
		}
		// The pattern starts with the line-break bytes, so only a header at the start of a line
		// matches. The value runs to the next carriage return or blank, e.g.
		// "server.example:8080".
		for (int i=offset; i<offset+length-7; ++i) {
			if (bytes[i+ 0] != 0x0D || bytes[i+ 1] != 0x0A ||
					bytes[i+ 2] != 0x68 || bytes[i+ 3] != 0x6F ||
					bytes[i+ 4] != 0x73 || bytes[i+ 5] != 0x74 ||
					bytes[i+ 6] != 0x3A || bytes[i+ 7] != 0x20) {
				continue;
			}
			// found host
			i += 8;
			int starti = i;
			while (i < offset+length) {
				if (bytes[i] == 0x0D || bytes[i] == 0x20) {
					// \r or blank
					req_host = new String(bytes, starti, i - starti);
					return;
				}
				i++;
			}
			break;
		}
	}

	/**
	 * Parse Accept-Language Header.
	 * accept-language: de
	 **/
	private void parseAcceptedLanguage(byte[] bytes, int offset, int length) {
		if (offset < 0 || length <= 0 || bytes == null) {
			return;
		}
		// The 17-byte pattern is followed by the value up to a carriage return or blank.
		// "de-DE,de;q=0.9" is kept whole, and req_getLocale picks out the first range.
		for (int i=offset; i<offset+length-16; ++i) {
			if (bytes[i+ 0] != 0x61 || bytes[i+ 1] != 0x63 ||
					bytes[i+ 2] != 0x63 || bytes[i+ 3] != 0x65 ||
					bytes[i+ 4] != 0x70 || bytes[i+ 5] != 0x74 ||
					bytes[i+ 6] != 0x2D || bytes[i+ 7] != 0x6C ||
					bytes[i+ 8] != 0x61 || bytes[i+ 9] != 0x6E ||
					bytes[i+10] != 0x67 || bytes[i+11] != 0x75 ||
					bytes[i+12] != 0x61 || bytes[i+13] != 0x67 ||
					bytes[i+14] != 0x65 || bytes[i+15] != 0x3A ||
					bytes[i+16] != 0x20) {
				continue;
			}
			// found accept-language
			i += 17;
			int starti = i;
			while (i < offset+length) {
				if (bytes[i] == 0x0D || bytes[i] == 0x20) {
					// \r or blank
					req_lang = new String(bytes, starti, i - starti);
					return;
				}
				i++;
			}
			break;
		}
	}

	/**
	 * Parse Referer Header.
	 * referer: https://server.example:8080/app/index.html
	 **/
	private void parseScheme(byte[] bytes, int offset, int length) {
		if (offset < 0 || length <= 0 || bytes == null) {
			return;
		}
		// try to get scheme from port number to get correct standard scheme for these portnumbers
		if (req_host != null) {
			int i = req_host.indexOf(":");
			String val = (String)jwebports.get(req_host.substring(i+1));
			if (val != null) {
				req_scheme = val;
				return;
			}
		}
		// try to get scheme from referer
		for (int i=offset; i<offset+length-10; ++i) {
			if (bytes[i+ 0] != 0x0D || bytes[i+ 1] != 0x0A ||
					bytes[i+ 2] != 0x72 || bytes[i+ 3] != 0x65 ||
					bytes[i+ 4] != 0x66 || bytes[i+ 5] != 0x65 ||
					bytes[i+ 6] != 0x72 || bytes[i+ 7] != 0x65 ||
					bytes[i+ 8] != 0x72 || bytes[i+ 9] != 0x3A ||
					bytes[i+10] != 0x20) {
				continue;
			}
			// found referer
			i += 11;
			int starti = i;
			while (i < offset+length) {
				if (bytes[i] == 0x3A || bytes[i] == 0x0D || bytes[i] == 0x20) {
					// : or \r or blank
					req_scheme = (new String(bytes, starti, i - starti)).toLowerCase().trim();
					// Anything not starting with "http" is dropped, and req_getScheme then answers
					// "http". "https" passes this test as well.
					if (! req_scheme.startsWith("http")) {
						// not a http scheme
						req_scheme = null;
					}
					return;
				}
				i++;
			}
			break;
		}
	}

	/**
	 * Parse HTTP request in bytes[offset] with <code>length</code> bytes.
	 * Extract method, url, protocol and header fields. Construct request
	 * data fields like req_scheme, req_host, req_method and req_query.
	 * @return true when parsing was ok
	 **/
	private boolean parseRequestData(
		byte[] bytes,
		int offset,
		int length) {
		if (offset < 0 || length <= 0 || bytes == null) {
			LOC.errorT("parseRequestData: input data empty");
			return false;
		}
		int i = offset;
		int startquery = -1;
		int starti = 0;
		// get method
		if (bytes[i] == 0x20) {
			// space
			LOC.errorT("parseRequestData: request method could not be extracted");
			// A request starting with a blank has no method.
			return false;
		}
		starti = i;
		// The method ends at the first blank. A line break before it rejects the request. A buffer
		// that ends first leaves req_method null, which is rejected below.
		while (i < offset+length) {
			if (bytes[i] == 0x0d || bytes[i] == 0x0a) {
				// cr, nl
				LOC.errorT("parseRequestData: request method could not be extracted");
				return false;
			}
			if (bytes[i] == 0x20) {
				// space
				req_method = new String(bytes, starti, i - starti);
				i++;
				// Runs of blanks between the fields are skipped.
				while (i < offset+length && bytes[i] == 0x20)
					i++;
				break;
			}
			i++;
		}
		// get url
		starti = i;
		while (i < offset+length) {
			if (bytes[i] == 0x0d || bytes[i] == 0x0a) {
				// cr, nl
				LOC.errorT("parseRequestData: request url could not be extracted");
				return false;
			}
			// Only the first question mark ends the path, and later ones stay in the query.
			// Example: "/srv/a?x=1?y" gives uri "/srv/a" and query "x=1?y".
			if (bytes[i] == '?' && req_uri == null) {
				req_uri = new String(bytes, starti, i - starti);
				startquery = i + 1;
			}
			if (bytes[i] == 0x20) {
				// space
				if (req_uri == null) {
					req_uri = new String(bytes, starti, i - starti);
				}
				// A bare question mark with nothing after it leaves req_query null and adds no
				// parameters.
				if (startquery != -1 && startquery < i) {
					req_query = new String(bytes, startquery, i - startquery);
					// set req_parameters from query
					parseQueryParameter(bytes, startquery, i);
					startquery = -1;
				}
				i++;
				while (i < offset+length && bytes[i] == 0x20)
					i++;
				break;
			}
			i++;
		}
		// get protocol
		starti = i;
		// The protocol runs to the first carriage return or line feed. Without one it stays null,
		// so createResponse writes HTTP/1.1 while req_getProtocol answers HTTP/1.0.
		while (i < offset+length) {
			if (bytes[i] == 0x0d || bytes[i] == 0x0a) {
				// cr, nl
				req_protocol = new String(bytes, starti, i - starti);
				break;
			}
			i++;
		}
		if (req_method == null || req_method.length() <= 0) {
			LOC.errorT("parseRequestData: method is empty");
			return false;
		}
		if (req_uri == null || req_uri.length() <= 0) {
			LOC.errorT("parseRequestData: uri is empty");
			return false;
		}
		// parse header fields
		parseSapSessionId(bytes, offset, length);
		parseHost(bytes, offset, length);
		parseAcceptedLanguage(bytes, offset, length);
		parseScheme(bytes, offset, length);
		return true;
	}

	public void init(HandlerContext context) throws HandlerAbortException {
		LOC.pathT("init web handler for " + servletPath);
		// A non-null webConfig means init already ran, so a second call is refused.
		if (servlet == null || webConfig != null) {
			LOC.errorT(
				"VMC internal error: init called without servlet object");
			return;
		}
		// Order matters: getJwebdir sets jwebdir and jwebprefix, which extractStaticContent needs.
		// extractStaticContent also sets activationId for sessions. getJwebports fills the map
		// parseScheme uses.
		getJwebdir();
		extractStaticContent();
		getJwebports();
		WebInitParam.fillInitParams(cnf_initParams);
		try {
			// The parameter dump is built only at debug level. Any failure while building it is
			// swallowed.
			if (LOC.beDebug()) {
				StringBuffer sb =
					new StringBuffer(
						"initial parameter for " + servletPath + ":");
				Iterator names = cnf_initParams.keySet().iterator();
				while (names.hasNext()) {
					String name = names.next().toString();
					sb.append(" ");
					sb.append(name);
					sb.append("=");
					sb.append(cnf_initParams.get(name).toString());
				}
				LOC.debugT(sb.toString());
			}
		} catch (Exception e) {
		}
		try {
			// Config and context exist before servlet.init, so the servlet can read parameters and
			// context from them during init. A ServletException aborts the handler.
			webConfig =
				new WebConfig(this);
			webContext =
				new WebContext(this);
			servlet.init(webConfig);
		} catch (ServletException e) {
			throw new HandlerAbortException(
				"web handler init call failed for " + servletPath,
				e);
		}
	}

	/**
	 * This handler serves web requests only through doRequest. Function calls reaching it are just
	 * logged.
	 */
	public void handleRequest(Call functionCall) {
		LOC.errorT(
			"VMC internal error: handleRequest called for webhandler object");
	}

	/**
	 * Config, context and their maps are cleared first, even when there is no servlet.
	 * servlet.destroy is called last.
	 */
	public void destroy() {
		LOC.pathT("destroy web handler for " + servletPath);
		if (webConfig != null) {
			webConfig.clear();
		}
		webConfig = null;
		cnf_initParams.clear();
		if (webContext != null) {
			webContext.clear();
		}
		webContext = null;
		ctx_attributes.clear();
		if (servlet == null) {
			LOC.errorT("VMC internal error: destroy called without servlet object");
			return;
		}
		servlet.destroy();
	}

	/*****************************************************************************/
	/*****************************************************************************/
	/*****************************************************************************/
	/*****************************************************************************/
	/* interface implementation of HttpSession */

	protected long ses_getCreationTime() {
		// Like most ses_* methods, this one throws once the session was invalidated in this
		// request. The interval accessors, isNew and getServletContext do not check this.
		if (!ses_isValid) {
			throw new IllegalStateException("Session invalid");
		}
		return ses_creationTime;
	}

	protected String ses_getId() {
		if (!ses_isValid) {
			throw new IllegalStateException("Session invalid");
		}
		return ses_id;
	}
	protected long ses_getLastAccessedTime() {
		if (!ses_isValid) {
			throw new IllegalStateException("Session invalid");
		}
		return ses_lastAccessedTime;
	}

	protected ServletContext ses_getServletContext() {
		return webContext;
	}

	protected void ses_setMaxInactiveInterval(int interval) {
		// The value is in seconds. It reaches the store and SapSession only when saveSapSession
		// runs at the end of the request.
		ses_maxInactiveInterval = interval;
	}

	protected int ses_getMaxInactiveInterval() {
		return ses_maxInactiveInterval;
	}

	protected Object ses_getAttribute(String name) {
		if (!ses_isValid) {
			throw new IllegalStateException("Session invalid");
		}
		return ses_attributes.get(name);
	}

	protected Enumeration ses_getAttributeNames() {
		if (!ses_isValid) {
			throw new IllegalStateException("Session invalid");
		}
		return new IteratorEnumeration(ses_attributes.keySet().iterator());
	}

	protected String[] ses_getValueNames() {
		if (!ses_isValid) {
			throw new IllegalStateException("Session invalid");
		}
		// Returns a snapshot array of the names, so later attribute changes don't alter it.
		return (String[]) ses_attributes.keySet().toArray(new String[0]);
	}

	protected void ses_setAttribute(String name, Object value) {
		if (!ses_isValid) {
			throw new IllegalStateException("Session invalid");
		}
		if (name == null) {
			throw new IllegalArgumentException("Session attribute name is null");
		}
		// A null value is stored as a null entry, unlike ses_putValue, which removes the name.
		if (value == null) {
			ses_attributes.put(name, value);
		} else {
			// Values must be Serializable because the attribute map goes into the stored session
			// wrapper.
			if (!(value instanceof Serializable)) {
				throw new IllegalArgumentException("value of session attribute " + name + " is not serializable");
			}
			ses_attributes.put(name, value);
		}
	}
	protected void ses_removeAttribute(String name) {
		if (!ses_isValid) {
			throw new IllegalStateException("Session invalid");
		}
		if (ses_attributes.containsKey(name)) {
			ses_attributes.remove(name);
		}
	}

	protected void ses_invalidate() {
		if (!ses_isValid) {
			throw new IllegalStateException("Session invalid");
		}
		// The flag is cleared first, so every checked getter throws from here on, even if the
		// store call below fails.
		ses_isValid = false;
		if (webSession == null) {
			return;
		}
		try {
			com.sap.vmc.session.admin.Session vmcSession =
				sessionManager.load(ses_id);
			if (vmcSession != null) {
				LOC.pathT("invalidate session " + ses_id);
				vmcSession.invalidate();
			}
		} catch (Exception e) {
		}
		// With webSession gone, saveSapSession skips saving and the response expires the cookie. A
		// later req_getSession(true) can create a new session.
		webSession.clear();
		webSession = null;
	}

	protected boolean ses_isNew() {
		return ses_isNew;
	}

	protected void ses_putValue(String name, Object value) {
		if (!ses_isValid) {
			throw new IllegalStateException("Session invalid");
		}
		if (name == null) {
			throw new IllegalArgumentException("Session attribute name is null");
		}
		if (value == null) {
			ses_removeAttribute(name);
		} else {
			if (!(value instanceof Serializable)) {
				throw new IllegalArgumentException("Session attribute value is not serializable");
			}
			ses_attributes.put(name, value);
		}
	}

	protected void ses_removeValue(String name) {
		if (!ses_isValid) {
			throw new IllegalStateException("Session invalid");
		}
		if (ses_attributes.containsKey(name)) {
			ses_attributes.remove(name);
		}
	}

	/*****************************************************************************/
	/*****************************************************************************/
	/*****************************************************************************/
	/*****************************************************************************/
	/* interface implementation of ServletConfig */

	protected String cnf_getServletName() {
		// The servlet name is its class name. During a forward or include it is the loaded class's
		// name, since servlet is swapped.
		return servlet.getClass().getName();
	}

	protected ServletContext cnf_getServletContext() {
		return ses_getServletContext();
	}

	protected String cnf_getInitParameter(String name) {
		if (name == null) {
			return null;
		}
		Object o = cnf_initParams.get(name);
		if (o == null) {
			return null;
		}
		return o.toString();
	}

	protected Enumeration cnf_getInitParameterNames() {
		return new IteratorEnumeration(cnf_initParams.keySet().iterator());
	}

	/*****************************************************************************/
	/*****************************************************************************/
	/*****************************************************************************/
	/*****************************************************************************/
	/* interface implementation of ServletResponse/HttpServletResponse */

	protected String rsp_encodeURL(String url) {
		// Maps static-content URLs back under the servlet path. With prefix "/jweb/myapp/42" and
		// servlet path "/srv", "/jweb/myapp/42/img.gif" becomes "/srv/img.gif". Other URLs are
		// returned unchanged.
		if (staticContentPrefix != null && url.startsWith(staticContentPrefix)) {
			url = servletPath + url.substring(staticContentPrefix.length());
		}
		return url;
	}
	protected boolean rsp_isCommitted() {
		return rsp_committed;
	}

	protected String rsp_getContentType() {
		return rsp_contentType;
	}

	protected PrintWriter rsp_getWriter() throws IOException {
		// Once committed, the servlet gets null instead of a writer.
		if (rsp_committed) {
			return null;
		}
		// The body buffer is created on first use. Every later call returns the same writer, and
		// createResponse collects its bytes.
		if (rsp_bwriter == null) {
			rsp_bwriter = new ByteArrayOutputStream();
			rsp_pwriter = new PrintWriter(rsp_bwriter);
		}
		return rsp_pwriter;
	}

	protected void rsp_setContentType(String type) {
		if (rsp_committed) {
			return;
		}
		if (type == null) {
			return;
		}
		rsp_contentType = type;
	}

	protected void rsp_flushBuffer() throws IOException {
		if (rsp_pwriter != null) {
			rsp_pwriter.flush();
			// Flushing marks the response committed but keeps the buffered bytes, and
			// createResponse still sends them.
			rsp_pwriter = null;
		}
		rsp_committed = true;
	}

	protected void rsp_sendError(int sc, String msg)
		throws IOException {
		// A fresh Throwable is logged only to record the stack of the caller of sendError.
		LOC.traceThrowableT(
			500,
			"sendError: got error code " + sc + " " + msg,
			new Throwable());
		if (rsp_committed) {
			throw new IllegalStateException("response committed");
		}
		// The status and message are used by createResponse. Any status other than 200 produces
		// the generated error page.
		rsp_status = sc;
		rsp_statusMsg = msg;
		if (rsp_pwriter != null) {
			rsp_pwriter.flush();
			rsp_pwriter = null;
		}
		if (rsp_bwriter != null) {
			// Output written so far is discarded. A later rsp_getWriter call starts a new, empty
			// buffer.
			rsp_bwriter.reset();
			rsp_bwriter = null;
		}
	}

	/*****************************************************************************/
	/*****************************************************************************/
	/*****************************************************************************/
	/*****************************************************************************/
	/* interface implementation of ServletRequest/HttpServletRequest */

	/**
	 * Request info does not include a translated path
	 * @return null since there is no translated path
	 **/
	protected String req_getPathTranslated() {
		return null;
	}

	/**
	 * static context is set as context path (if available)
	 */
	protected String req_getContextPath() {
		// With static content, the context path is the static URL prefix, e.g. "/jweb/myapp/42".
		// Otherwise it is empty.
		if (staticContentPrefix != null) {
			return staticContentPrefix;
		}
		return "";
	}

	protected String req_getMethod() {
		return req_method;
	}

	protected Locale req_getLocale() {
		if (req_lang == null) {
			// Without an Accept-Language header, US English is assumed.
			return Locale.US;
		}
		Locale l = null;
		try {
			// The first language range of the header gives the Locale, split into language and
			// region at "-". Without the header the default is Locale.US.
			String tag = req_lang.split("[,;]")[0].trim();
			// Example: "de-DE,de;q=0.9" gives the tag "de-DE", which becomes language "de" and
			// region "DE". "fr" alone gives a language-only Locale.
			int dash = tag.indexOf('-');
			l = dash < 0 ? new Locale(tag) : new Locale(tag.substring(0, dash), tag.substring(dash + 1));
		}catch (Exception e) {
		}
		if (l == null) {
			return Locale.US;
		}
		return l;
	}

	protected HttpSession req_getSession(boolean create) {
		// A session can't be created or handed out once createResponse or flushBuffer committed
		// the response.
		if (rsp_committed) {
			throw new IllegalStateException("Response committed");
		}
		if (webSession != null) {
			// session available
			return webSession;
		}
		if (! create) {
			// session not available but no create requested
			return null;
		}
		// session not available and must be created
		createSapSession();
		// This can still be null when createSapSession failed any of its checks.
		return webSession;
	}

	protected String req_getParameter(String key) {
		String[] values = (String[]) req_parameters.get(key);
		if (values == null) {
			return null;
		}
		// Only the first of several values for the same name is returned.
		return values[0];
	}

	protected Enumeration req_getParameterNames() {
		return new IteratorEnumeration(req_parameters.keySet().iterator());
	}

	protected String[] req_getParameterValues(String key) {
		return (String[]) req_parameters.get(key);
	}

	protected Map req_getParameterMap() {
		// The map is a new copy, but the String arrays inside it are the same objects as in
		// req_parameters.
		return new HashMap(req_parameters);
	}

	protected String req_getQueryString() {
		return req_query;
	}

	protected String req_getRequestURI() {
		return req_uri;
	}

	protected String req_getServletPath() {
		// A leading slash is added when missing, so "srv" is reported as "/srv".
		if (servletPath.startsWith("/")) {
			return servletPath;
		}
		return "/" + servletPath;
	}

	/**
	 * Extract the not mapped path of the url.
	 * @return Part of URI not used for routing (null when there isn't one)
	 */
	protected String req_getPathInfo() {
		// Example: servlet path "/srv" with uri "/srv/a/b" gives "/a/b". "/srv" alone gives null.
		// This is a plain prefix test, so "/srvx" gives "x".
		if (req_uri.startsWith(servletPath) && req_uri.length() > servletPath.length()) {
			return req_uri.substring(servletPath.length());
		}
		return null;
	}

	protected StringBuffer req_getRequestURL() {
		if (req_host == null) {
			return new StringBuffer();
		}
		StringBuffer url = new StringBuffer();
		url.append(req_getScheme());
		url.append("://");
		url.append(req_host);
		url.append(req_uri);
		return url;
	}

	protected String req_getServerName() {
		if (req_host != null) {
			// Without a Host header the server name is "localhost". With one, it is the text
			// before the first colon.
			int i = req_host.indexOf(":");
			if (i < 0) {
				// host header without port
				return req_host;
			}
			return req_host.substring(0,i);
		}
		return "localhost";
	}

	protected int req_getServerPort() {
		int portnum = 0;
		if (req_host != null) {
			try {
				int i = req_host.indexOf(":");
				// "server.example:8080" gives 8080. Without a colon the whole host fails to parse,
				// and the port is 0, as it is without a Host header.
				portnum = Integer.parseInt(req_host.substring(i+1));
			}catch (Exception e) {
			}
		}
		return portnum;
	}

	protected String req_getScheme() {
		if (req_scheme != null) {
			return req_scheme;
		}
		return "http";
	}

	protected String req_getProtocol() {
		if (req_protocol != null) {
			return req_protocol;
		}
		return "HTTP/1.0";
	}

	protected Object req_getAttribute(String name) {
		return req_attributes.get(name);
	}

	protected Enumeration req_getAttributeNames() {
		return new IteratorEnumeration(req_attributes.keySet().iterator());
	}

	/**
	 * A null value removes the attribute instead of storing null.
	 */
	protected void req_setAttribute(String name, Object value) {
		if (name == null) {
			throw new IllegalArgumentException("req attribute name is null");
		}
		if (value == null) {
			req_removeAttribute(name);
		} else {
			req_attributes.put(name,value);
		}
	}

	protected void req_removeAttribute(String name) {
		if (req_attributes.containsKey(name)) {
			req_attributes.remove(name);
		}
	}

	/*****************************************************************************/
	/*****************************************************************************/
	/*****************************************************************************/
	/*****************************************************************************/
	/* interface implementation of ServletContext */

	protected InputStream ctx_getResourceAsStream(String path) {
		if (path == null) {
			return null;
		}
		// Class-loader resource names have no leading slash, so "/WEB-INF/x.xml" is looked up as
		// "WEB-INF/x.xml".
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null) {
			return null;
		}
		return cl.getResourceAsStream(path);
	}

	/*
	 * RequestDispatcher provides include and forward
	 */
	protected RequestDispatcher ctx_getRequestDispatcher(String path) {
		if (path == null) {
			return null;
		}
		// The dispatcher keeps the path and this handler, and calls rqdp_forward or rqdp_include.
		return new WebRequestDispatcher(path, this);
	}

	protected Object ctx_getAttribute(String name) {
		return ctx_attributes.get(name);
	}

	protected Enumeration ctx_getAttributeNames() {
		return new IteratorEnumeration(ctx_attributes.keySet().iterator());
	}

	protected void ctx_setAttribute(String name, Object object) {
		if (name == null) {
			throw new IllegalArgumentException("attribute name is null");
		}
		if (object == null) {
			ctx_removeAttribute(name);
		} else {
			ctx_attributes.put(name,object);
		}
	}

	protected void ctx_removeAttribute(String name) {
		if (ctx_attributes.containsKey(name)) {
			ctx_attributes.remove(name);
		}
	}

	protected void ctx_log(String msg) {
		LOC.infoT(msg);
	}

	protected void ctx_log(String message, Throwable throwable) {
		LOC.traceThrowableT(500, message, throwable);
	}

	/*****************************************************************************/
	/*****************************************************************************/
	/*****************************************************************************/
	/*****************************************************************************/
	/* interface implementation of RequestDispacher */

	protected void rqdp_forward(ServletRequest request, ServletResponse response, String path)
		throws ServletException, IOException {
		if (path == null) {
			throw new javax.servlet.ServletException("RequestDispatcher.forward: path is null");
		}
		// valid on jsp only, so create class name from path
		// check whether path does end with ".jsp"
		int pos = path.lastIndexOf(".jsp");
		if (pos <= 0) {
			// not a forward to a jsp, do an external redirect
			redirectPath = req_getScheme() + "://" + req_host + servletPath + path;
			LOC.pathT("web handler for " + servletPath + " sets redirect path " + redirectPath);
			return;
		}
		// Example: "/pages/Main.jsp" is cut at the last ".jsp" to "/pages/Main", and then after
		// the last slash to "Main". That text is loaded as a class name.
		path = path.substring(0,pos);
		// locate last / in path, remove path before last /
		pos = path.lastIndexOf("/");
		if (pos < 0) {
			throw new javax.servlet.ServletException("RequestDispatcher.forward: path ("+path+")does not contain a /");
		}
		path = path.substring(pos+1);
		if (path.length() <= 0) {
			throw new javax.servlet.ServletException("RequestDispatcher.forward: class name is empty (path is "+path+")");
		}
		String jspClassName = path;
		LOC.pathT("web handler for " + servletPath + " got forward request to jsp " + jspClassName);
		// The handler's servlet is swapped while the target runs, so callbacks such as
		// cnf_getServletName see the target. The finally block restores the original even when the
		// target throws.
		HttpServlet ret_servlet = servlet;
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			Class clazz = cl.loadClass(jspClassName);
			servlet =
				(HttpServlet)clazz.newInstance();
		} catch (Exception e) {
			servlet = ret_servlet;
			LOC.traceThrowableT(500, "RequestDispatcher.forward: could not load class " + jspClassName,e);
			throw new ServletException("could not load class " + jspClassName, e);
		}
		if (JspFactory.getDefaultFactory() == null) {
			JspFactory.setDefaultFactory(new JspFactoryImpl());
		}
		try {
			// A fresh instance gets this handler's config on first use, so it shares init
			// parameters and context with the served servlet.
			if (servlet.getServletConfig() == null) {
				servlet.init(webConfig);
			}
			servlet.service(request,response);
		} finally {
			// restore original servlet object
			servlet = ret_servlet;
		}
		LOC.pathT("web handler for " + servletPath + " finished forward request from " + jspClassName);
		return;
	}

	protected void rqdp_include(ServletRequest request, ServletResponse response, String path)
		throws ServletException, IOException {
		if (path == null) {
			throw new javax.servlet.ServletException("RequestDispatcher.include: path is null");
		}
		// valid on jsp only, so create class name from path
		// check whether path does end with ".jsp"
		int pos = path.lastIndexOf(".jsp");
		// Same split as forward: a path without ".jsp" after its first character is treated as a
		// static resource and copied into the response writer.
		if (pos <= 0) {
			// not a jsp, include the content of the resource
			boolean ok = true;
			try {
				PrintWriter pw = response.getWriter();
				if (pw == null) {
					throw new javax.servlet.ServletException("RequestDispatcher.include: no response.getWriter");
				}
				if (path.startsWith("/")) {
					path = path.substring(1);
				}
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				if (cl == null) {
					throw new javax.servlet.ServletException("RequestDispatcher.include: no centext classloader");
				}
				InputStream in = cl.getResourceAsStream(path);
				if (in != null) {
					try {
						// The resource is read in chunks of at most 10000 bytes. Each chunk is
						// turned into text with the platform default charset before it is written.
						byte[] inpData = new byte[10000]; // reserve 10000 bytes of inpData
						int count = 0;
						do {
							count = in.read(inpData);
							if (count > 0) {
								pw.write(new String(inpData,0,count));
							}
						} while (count > 0);
					} finally {
						in.close();
					}
				} else {
					ok = false;
				}
			}	catch (Exception e) {
				// Every failure in this block, including the explicit ServletExceptions above, is
				// wrapped once more with the path in the message.
				throw new javax.servlet.ServletException("RequestDispatcher.include: could not include content of " + path, e);
			}
			if (!ok) {
				throw new javax.servlet.ServletException("RequestDispatcher.include: could not locate " + path);
			}
			LOC.pathT("web handler for " + servletPath + " includes content of " + path);
			return;
		}
		// Name derivation, servlet swap, init and restore work exactly as in rqdp_forward. The
		// included class writes into the same response buffer.
		path = path.substring(0,pos);
		// locate last / in path, remove path before last /
		pos = path.lastIndexOf("/");
		if (pos < 0) {
			throw new javax.servlet.ServletException("RequestDispatcher.include: path ("+path+")does not contain a /");
		}
		path = path.substring(pos+1);
		if (path.length() <= 0) {
			throw new javax.servlet.ServletException("RequestDispatcher.include: class name is empty (path is "+path+")");
		}
		String jspClassName = path;
		LOC.pathT("web handler for " + servletPath + " got include request to jsp " + jspClassName);
		HttpServlet ret_servlet = servlet;
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			Class clazz = cl.loadClass(jspClassName);
			servlet =
				(HttpServlet)clazz.newInstance();
		} catch (Exception e) {
			servlet = ret_servlet;
			LOC.traceThrowableT(500, "RequestDispatcher.include: could not load class " + jspClassName,e);
			throw new ServletException("could not load class " + jspClassName, e);
		}
		if (JspFactory.getDefaultFactory() == null) {
			JspFactory.setDefaultFactory(new JspFactoryImpl());
		}
		try {
			if (servlet.getServletConfig() == null) {
				servlet.init(webConfig);
			}
			servlet.service(request,response);
		} finally {
			// restore original servlet object
			servlet = ret_servlet;
		}
		LOC.pathT("web handler for " + servletPath + " finished include request from " + jspClassName);
		return;
	}

}
