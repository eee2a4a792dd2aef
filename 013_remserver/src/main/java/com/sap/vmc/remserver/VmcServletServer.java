/*
 * Runs one server thread that reads raw HTTP requests from an Mpi input stream, passes each to a
 * web handler and writes the handler's bytes back on the Mpi output stream. run builds the input
 * buffer and the shared HandlerBuilder, then loops: read, handleRequest, write, close.
 * handleRequest takes the handler name from the request line through extractHandlerName and binds
 * the SAP and Java sessions. It then looks the handler up, retrying for a bounded time, and may
 * attach a debugger through checkForDebugRequested before calling the handler. A bad read size or
 * a read or write failure ends the loop and exits the VM with status 1, while a request with no
 * response gets a fixed HTTP 404 failure page.
 */
package com.sap.vmc.remserver;

import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.application.admin.AppManager;
import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.classload.Binding;
import com.sap.vmc.classload.TypedName;
import com.sap.vmc.core.SystemInfo;
import com.sap.vmc.core.monitor.vm.PortRange;
import com.sap.vmc.core.monitor.vm.VmDebug;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.krn.mpi.Mpi;
import com.sap.vmc.krn.mpi.MpiInputStream;
import com.sap.vmc.krn.mpi.MpiOutputStream;
import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.krn.statistic.Statistic;
import com.sap.vmc.krn.sysinfo.SapSys;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.io.IOException;

/**
 * Abstract, so the thread is created through a concrete subclass such as Container; handlerBuilder
 * is set in run and read only by handleRequest on the same thread.
 */
public abstract class VmcServletServer extends Thread implements DefinedSystemProperties {

    private static final Location LOC = Location.getLocation(VmcServletServer.class);
    /**
     * Assigned in run before the request loop starts; while it is null, handleRequest skips
     * handler lookup and every request ends with no web handler.
     */
    private HandlerBuilder handlerBuilder;
    /**
     * Prefix of the VmInfo program name while a request runs, e.g. "Processing fn" for handler fn;
     * handleRequest resets the program name to empty afterwards.
     */
    private final static String CALL_FM_APPLICATION_INFO = "Processing ";
    /**
     * Upper bound in milliseconds on waiting for a handler to appear; with the 2000 ms sleep per
     * attempt this allows about fifteen extra lookups.
     */
    private final static long HANDLER_LOOKUP_TIMEOUT = 30000;

    /**
     * The name becomes the Thread name.
     */
    public VmcServletServer(String name) {
        super(name);
    }

    /**
     * Concrete subclass that only fixes the thread name to "VMC web container".
     */
    public static class Container extends VmcServletServer {

        public Container() {
            super("VMC web container");
        }
    }

    /**
     * run the server thread
     *
     */
    public void run() {
        // engine type 1: dialog work process
        if (SystemInfo.getEngineType() != 1) {
            // Returning here ends the thread before Mpi is opened and without the System.exit at
            // the end of run.
            LOC.errorT("web container runs in dw only");
            return;
        }

        // Default of 10000 bytes; the property replaces it only with a value above 8192, so "5000"
        // keeps 10000 and "20000" gives 20000.
        int mpiDataBufferSize = 10000;
        try {
            // read optional buffer size from property
            String newsize = System.getProperty("vmc.web.mpiDataBufferSize");
            if (newsize != null) {
                int i = Integer.parseInt(newsize);
                if (i > 8192) {
                    mpiDataBufferSize = i;
                }
            }
        }
        catch (Exception e) {
            // A non-numeric value throws NumberFormatException, which is logged here while the
            // default size stays in force.
            LOC.traceThrowableT(400, "property vmc.web.mpiDataBufferSize invalid", e);
        }
        LOC.debugT("size of mpi data buffer is " + mpiDataBufferSize + "bytes");

        // open mpi
        Mpi mpi = new Mpi();
        // Both streams are fetched once and used for every request in the loop.
        MpiInputStream mpi_input = mpi.getInputStream();
        MpiOutputStream mpi_output = mpi.getOutputStream();

        // buffer
        byte[] inpData = new byte[mpiDataBufferSize];

        // initialize SapSys
        SapSys.startService(0);

        // initialize shared services
        HandlerFactory factory = new HandlerFactory(null);
        // The builder is created after SapSys.startService and before the first read, so every
        // handleRequest call sees it already set.
        handlerBuilder = new HandlerBuilder(factory);

        // run
        int dataCount = 0;
        // Kept outside the loop and reset to null before each handling, so a stale response is
        // never sent for a new request.
        byte[] outData = null;
        try {
            // Leaves only through a break or an exception, after which the VM is shut down.
            while (true) {
                // read request
                dataCount = 0;
                try {
                    // Each read refills inpData from index 0, so a request must fit into a single
                    // read.
                    dataCount = mpi_input.read(inpData);
                }
                catch (IOException e) {
                    LOC.traceThrowableT(500, "reading web request failed", e);
                    break;
                }

                // A read that fills the whole buffer is rejected along with an empty one, so a
                // request may be at most one byte shorter than the buffer, e.g. 9999 bytes with
                // the default size.
                if (dataCount <= 0 || dataCount >= inpData.length) {
                    LOC.errorT("web request size is wrong (" + dataCount + ")");
                    break;
                }
                // Read once per request so that the request dump and the response dump are either
                // both written or both skipped.
                boolean debugTrace = LOC.beDebug();

                if (debugTrace) {
                    // The dump decodes the bytes with the platform default charset.
                    LOC.debugT("web request dump:\n" + new String(inpData, 0, dataCount));
                }

                // handle request
                outData = null;
                try {
                    // An exception here is only logged; outData stays null and the failure page
                    // below is sent instead.
                    outData = handleRequest(inpData, 0, dataCount);
                }
                catch (Exception e) {
                    LOC.traceThrowableT(500, "handling web request failed", e);
                }

                // check result
                if (outData == null) {
                    LOC.errorT("no web response for request:\n" + new String(inpData, 0, dataCount));
                    // handleRequest returns null when no handler name, session or web handler is
                    // found, so every accepted request still gets a response.
                    outData = getServiceFailureResponse();
                }

                if (debugTrace) {
                    LOC.debugT("web response dump:\n" + new String(outData, 0, outData.length));
                }

                // send response
                try {
                    // Each response is written in full and the output stream is then closed; a
                    // write failure ends the whole server rather than just this request.
                    mpi_output.write(outData, 0, outData.length);
                    mpi_output.close();
                    outData = null;
                }
                catch (IOException e) {
                    LOC.traceThrowableT(500, "writing web response failed", e);
                    break;
                }
            }
        }
        catch (Exception e) {
            // Any unchecked exception from the loop lands here and leads to the same shutdown as a
            // break.
            LOC.traceThrowableT(500, "unexpected exception: ", e);
        }

        String msg = "web container terminated";
        // The reason is logged and handed to the VM error text before exit so it stays recorded
        // after the process ends.
        LOC.fatalT(msg);

        // report the error text of the VM
        VmcEventContainer.setVmErrTxt(msg);

        // Exits the whole VM with status 1, not only this thread.
        System.exit(1);
    }

    /**
     * find servlet name in web request
     *
     * @param bytes
     *            - buffer containing servlet request
     * @param offset
     * @param length
     * @param requestName
     *            - receives the request URL without parameters
     * @return servlet name, or null if no servlet found
     */
    private String extractHandlerName(byte[] bytes, int offset, int length, StringBuffer requestName) {
        // Rejects a null buffer, a negative offset or a non-positive length before any array
        // access.
        if (offset < 0 || length <= 0 || bytes == null)
            return null;

        // Scans for the first CR or LF; when the text up to that break lacks the two spaces, the
        // scan goes on and the next break is tried with a longer prefix that still starts at
        // offset.
        for (int i = offset; i < (offset + length); i++) {
            if (bytes[i] == 13 || bytes[i] == 10) {
                // get first line
                String firstline = new String(bytes, offset, (i - offset));

                // extract URL
                int pos1 = firstline.indexOf(" "); // method
                // A space at index 0 means an empty method, which does not count as a request
                // line.
                if (pos1 <= 0)
                    continue;

                int pos2 = firstline.indexOf(" ", (pos1 + 1)); // HTTP type
                if (pos2 <= pos1)
                    continue;

                int pos3 = firstline.indexOf("?", (pos1 + 1)); // parameter
                String url;
                // A "?" counts only when it lies between the two spaces, e.g. "GET /a/b?x=1
                // HTTP/1.1" gives url "/a/b", while a "?" after the second space is ignored.
                if (pos3 <= pos1 || pos3 >= pos2)
                    url = firstline.substring((pos1 + 1), pos2); // no parameter in URL
                else
                    url = firstline.substring((pos1 + 1), pos3); // remove parameter from URL

                // set request name
                requestName.setLength(0);
                // requestName is only filled once a request line parses; otherwise the caller's
                // buffer keeps what it had.
                requestName.append(url);

                // extract handler by url
                AppManager mAppManager = AppManagerFactory.getInstance();
                // With no AppManager the method goes straight to the last-segment rule below.
                if (mAppManager != null) {
                    String bindString = url;
                    Binding binding = null;
                    binding = mAppManager.findBinding(new TypedName("RFM", bindString));
                    // Strips one trailing segment per try, e.g. "/app/svc/fn" tries "/app/svc/fn",
                    // then "/app/svc", then "/app", and stops at the first RFM binding found.
                    while (binding == null && bindString != null) {
                        pos3 = bindString.lastIndexOf("/");
                        // Stops when the last slash is at index 0, so "/app" is the shortest key
                        // tried and the bare "/" or an empty key is never looked up.
                        if (pos3 <= 0)
                            break;
                        bindString = bindString.substring(0, pos3);
                        binding = mAppManager.findBinding(new TypedName("RFM", bindString));
                    }

                    // A bound prefix wins over the last segment, so "/app/svc/fn" with a binding
                    // on "/app/svc" returns "/app/svc".
                    if (binding != null && bindString != null) {
                        return bindString;
                    }
                }

                // extract function name
                // the part after the last slash in the URL is the function name
                pos3 = url.lastIndexOf("/");
                if (pos3 < 0)
                    return null;
                return url.substring(pos3 + 1);
            }
        }
        // No CR or LF within the given range means no request line, so no name.
        return null;
    }

    /**
     * check if debugging is requested
     *
     * @param bytes
     * @param offset
     * @param length
     */
    private static void checkForDebugRequested(byte[] bytes, int offset, int length) {
        // Only the first line is examined; the search text runs from the last "?" before the first
        // line break up to that break, so it includes the HTTP version after the query.
        final String subloc = "checkForDebugRequested()";
        Statistic.openInterval("check appl debugging");
        // If the query part of the request line contains sapdebug=1, the VM is put
        // into debug mode, provided that debugging is enabled either by the system
        // property vmc.web.enableDebug or by the shared closure /vmc.web/enableDebug.
        // The debug port is the start of the default debug port range plus the
        // VM index plus one.

        if (offset >= 0 && length > 0 && bytes != null) {
            int queryStart = -1;
            for (int i = offset; i < (offset + length); i++) {
                if (bytes[i] == 63) {
                    // A later "?" on the first line moves the start, so only the text after the
                    // last "?" is searched.
                    queryStart = i;
                } else if (bytes[i] == 13 || bytes[i] == 10) {
                    // Without any "?" on the first line nothing is checked, and the loop still
                    // stops at the break below.
                    if (queryStart >= 0) {
                        String firstline = new String(bytes, queryStart, (i - queryStart));

                        int pos1 = firstline.indexOf("sapdebug=1");
                        if (pos1 >= 0) {
                            boolean startDebug = false;

                            // Only the presence of the property matters; its value is not read.
                            if (null != System.getProperty("vmc.web.enableDebug")) {
                                // if the property vmc.web.enableDebug is set we honour
                                // any sapdebug requests
                                startDebug = true;
                                LOC.debugT("web debugging is enabled (property)");
                            } else {
                                // otherwise the /vmc.web/enableDebug closure
                                // decides whether sapdebug is honoured
                                try {
                                    SharingDomain domain = SharingDomain.getSharingDomainByFullName("/vmc.web");
                                    MappableSharedClosure miscClosure = domain.getMappableSharedClosure("enableDebug");
                                    // A non-null mapping of the closure enables debugging; any
                                    // exception, such as a missing domain or closure, is logged
                                    // and leaves debugging off.
                                    if (null != miscClosure.map()) {
                                        startDebug = true;
                                        LOC.debugT("web debugging is enabled (closure)");
                                    }
                                } catch (Exception e) {
                                    LOC.traceThrowableT(400, "checkForDebugRequested", e);
                                }
                            }

                            if (startDebug) {
                                VmDebugInfo debugInfo;
                                debugInfo = VmInfo.getDebugInfo();
                                // Nothing happens unless the reported debug state is 1, even when
                                // sapdebug=1 is present and debugging is enabled.
                                if (debugInfo.getDebugState() == 1) {
                                    int vmIndex = VmInfo.getStateInfo().getVmIndex();
                                    if (debugInfo.isDebugOnDemandSupported()) {
                                        PortRange portRange = debugInfo.getDefaultDebugPortRange();

                                        // E.g. a range starting at 50000 and VM index 3 give port
                                        // 50004, so each VM gets its own port within the range.
                                        int port = portRange.getFromPort() + vmIndex + 1;
                                        if (LOC.beDebug()) {
                                            LOC.debugT(
                                                    subloc,
                                                    "Setting current VM <{0}> into debug mode, listening on port <{1}>",
                                                    Args.set(vmIndex, port));
                                        }

                                        VmDebug.attachDebugger(port, 1);
                                    } else {
                                        if (LOC.beDebug()) {
                                            LOC.debugT(subloc, "Current VM{0} does not support debug on demand", Args
                                                    .set(VmInfo.getStateInfo().getVmIndex()));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Breaks at the first line break whether or not a query was found, so header
                    // lines are never scanned.
                    break;
                }
            }
        }
        // Reached on every normal path because the method has no early return; an exception from
        // the debugger calls skips it and goes to the caller's catch.
        Statistic.closeInterval("check appl debugging");
    }

    /**
     * handle one servlet request
     *
     * @param bytes
     * @param offset
     * @param length
     * @return servlet response
     * @throws Exception
     */
    private byte[] handleRequest(byte[] bytes, int offset, int length) throws Exception {
        // setup
        boolean path = LOC.bePath();
        LOC.beDebug();
        long startTime = 0, endTime = 0;

        // extract function name
        StringBuffer requestName = new StringBuffer();
        // null and "" are both treated as no handler; the resulting null return makes run send the
        // failure page.
        String fncName = extractHandlerName(bytes, offset, length, requestName);
        if (fncName == null || fncName.equals("")) {
            LOC.errorT("no servlet name found for " + requestName.toString());
            return null;
        }

        // get session
        String sessionKey = null;
        try {
            // A new session entry is created only when none is associated; an existing entry must
            // already be of type 2 or the request is refused.
            sessionKey = SapSession.getSessionKey(1);
            // session type 2: HTTP session
            if (!SapSession.sessionEntryAssociated()) {
                SapSession.createSessionEntry(sessionKey, 2);
            }
            if (2 != SapSession.getSessionType()) {
                LOC.errorT("web request " + requestName.toString() + " is connected with sap session ("
                        + sessionKey + ") which is not of type HTTP");
                return null;
            }

            // retrieve java session and store it
            if (null == SapSession.readJavaSessionId()) {
                SapSession.setJavaSessionId(SapSession.getJavaSessionId(false));
            }

            if (path) {
                LOC.debugT("web request " + requestName.toString() + ", handler " + fncName
                        + ", is connected with sap session (" + sessionKey + ") and java session ("
                        + SapSession.readJavaSessionId() + ")");
            }
        } catch (Exception e) {
            // Any failure during session setup gives a null response and skips statistics, VmInfo
            // updates and profiling flush.
            LOC.traceThrowableT(500, "could not create web session", e);
            return null;
        }

        // A null key without an exception is also refused before any handler work starts.
        if (sessionKey == null) {
            LOC.errorT("could not get web session id");
            return null;
        }

        // handle statistics
        VmcProfilingEventHandler.sync(fncName); // synchronize profiling and statistic
        // Profiling is synchronized with the handler name before the request's own statistic
        // intervals are opened.
        Statistic.closeIntervalClass(7);

        // Closed again near the end of this method, after the handler has run or failed.
        Statistic.openInterval("handleRequest");

        if (path) {
            startTime = System.currentTimeMillis();
        }

        // set vminfo
        VmInfo.setRequestId(fncName);
        // The handler name and session key are published through VmInfo for the duration of the
        // request.
        VmInfo.setSessionId(sessionKey);
        VmInfo.setProgramName(CALL_FM_APPLICATION_INFO + fncName);

        Statistic.openInterval("dispatch function call");

        Statistic.openInterval("get handler");

        // build handler
        byte[] response = null;
        WebHandler webhandler = null;

        // With no builder, webhandler stays null and the request is logged as having no web
        // handler.
        if (handlerBuilder != null) {
            try {
                // create instance
                Handler handler = null;
                Exception lastEx = null;

                // Cleared before lookup and again after the request, so no activation from a
                // previous request carries over.
                handlerBuilder.clearCurrentActivation();

                // Built-in handlers are checked first; a null handler together with a non-null
                // last exception means loading failed, so it is thrown at once instead of waiting.
                handler = handlerBuilder.getBuiltinHandler(fncName);
                if (handler == null) {
                    handler = handlerBuilder.getHandler(fncName);
                    lastEx = handlerBuilder.getLastHandlerException();
                    if (handler == null && lastEx != null) {
                        // classloading exception -> do not wait for registration
                        throw lastEx;
                    }
                }

                // A null handler with no exception is taken as not yet registered, so lookup is
                // repeated until HANDLER_LOOKUP_TIMEOUT has passed.
                if (handler == null) {
                    // the handler may not be registered yet,
                    // retry until the lookup timeout has passed

                    long lookupStart = System.currentTimeMillis();
                    long lookupTime = 0L;
                    while (handler == null && lookupTime <= HANDLER_LOOKUP_TIMEOUT) {
                        Thread.sleep(2000L);
                        handler = handlerBuilder.getHandler(fncName);
                        lastEx = handlerBuilder.getLastHandlerException();
                        if (handler == null && lastEx != null) {
                            // classloading exception -> do not wait for registration
                            throw lastEx;
                        }
                        // Elapsed time is measured from the start of the wait, so slow lookups
                        // count toward the limit along with the sleeps.
                        lookupTime = System.currentTimeMillis() - lookupStart;
                    }
                }

                // Only a WebHandler can serve the request; any other handler type is treated like
                // no handler at all.
                if (handler != null && WebHandler.class.isAssignableFrom(handler.getClass()))
                    webhandler = (WebHandler) handler;
                else
                    webhandler = null;
            } catch (Exception e) {
                LOC.traceThrowableT(500, "web request " + requestName.toString() + ", handler " + fncName
                        + ", connected with sap session (" + sessionKey + ") and java session ("
                        + SapSession.readJavaSessionId() + ") failed to initialized with an unexpected exception", e);
                // The failure page becomes the response here, but webhandler stays null, so the
                // request is not processed and this page is returned.
                response = getServiceFailureResponse();
            }
        }
        Statistic.closeInterval("get handler");

        // handle request
        if (webhandler == null) {
            LOC.errorT("no web handler found for " + fncName);
        } else {
            try {
                // check for debugging
                checkForDebugRequested(bytes, offset, length);

                Statistic.openInterval("process request");
                // The handler's bytes are returned unchanged; a null result is turned into the
                // failure page by run.
                response = webhandler.doRequest(bytes, offset, length);
                Statistic.closeInterval("process request");
            } catch (Exception e) {
                LOC.traceThrowableT(500, "web request " + requestName.toString() + ", handler " + fncName
                        + ", connected with sap session (" + sessionKey + ") and java session ("
                        + SapSession.readJavaSessionId() + ") failed with an unexpected exception", e);
                // A handler exception replaces any partial result with the failure page.
                response = getServiceFailureResponse();
            }

            // reset the current activation of the handler builder
            if (handlerBuilder != null) {
                // Done after the handler call whether it succeeded or threw, since the catch above
                // does not leave the block.
                handlerBuilder.clearCurrentActivation();
            }

            // make sure that not any applications classes are active any more
            Thread.currentThread().setContextClassLoader(null);
        }

        // Reset on every path that got past session setup, including requests with no handler.
        VmInfo.setProgramName("");

        if (path) {
            endTime = System.currentTimeMillis();
            // Elapsed time is measured only when path tracing was on at the start, since startTime
            // is set under the same flag.
            LOC.pathT("web request " + requestName.toString() + " (size " + length + " bytes) was running for "
                    + (endTime - startTime) + " milli secs");
        }
        Statistic.closeInterval("handleRequest");

        // Flushed after every request that passed session setup, pairing with the sync call made
        // before the statistics.
        VmcProfilingEventHandler.flush();

        // null means no web handler was found and no failure occurred; run answers it with the
        // failure page.
        return response;
    }

    /**
     * Build a 404, Not Found response.
     *
     * @return array of bytes containg HTTP response
     */
    private byte[] getServiceNotFound() {
        /*
         * HTTP/1.1 404 Not found content-type: text/html connection: close <HTML><HEAD><TITLE>Service not available</TITLE> .... </HTML>
         */

        return ("HTTP/1.1 404 Not found\r\n" + "content-type: text/html\r\n" + "connection: close\r\n\r\n"
                + "<HTML><HEAD><TITLE>Service not available</TITLE>"
                + "<META http-equiv=Content-Type content=\"text/html; charset=iso-8859-1\">"
                + "<STYLE type=text/css>"
                + "BODY {"
                + "COLOR: #333333; FONT-FAMILY: tahoma,helvetica,sans-serif; BACKGROUND-COLOR: #ffffff"
                + "}"
                + "TD {"
                + "FONT-SIZE: 70%; COLOR: #333333; FONT-FAMILY: tahoma,helvetica,sans-serif"
                + "}"
                + "H1 {"
                + "MARGIN-TOP: 15px; FONT-WEIGHT: bold; FONT-SIZE: 160%; MARGIN-BOTTOM: 3px; COLOR: #003366; FONT-FAMILY: tahoma,helvetica,sans-serif"
                + "}"
                + "H2 {"
                + "MARGIN-TOP: 6px; FONT-WEIGHT: bold; FONT-SIZE: 120%; MARGIN-BOTTOM: 6px; COLOR: #999900; FONT-STYLE: italic; FONT-FAMILY: verdana,helvetica,sans-serif"
                + "}"
                + "P {"
                + "MARGIN-TOP: 4px; MARGIN-BOTTOM: 4px; COLOR: #333333; FONT-FAMILY: tahoma,helvetica,sans-serif"
                + "}"
                + "UL {"
                + "MARGIN-TOP: 8px; MARGIN-BOTTOM: 8px; COLOR: #333333; FONT-FAMILY: tahoma,helvetica,sans-serif; LIST-STYLE-TYPE: square"
                + "}"
                + "LI {"
                + "MARGIN-TOP: 4px; FONT-FAMILY: tahoma,helvetica,sans-serif"
                + "}"
                + ".emphasize {"
                + "PADDING-RIGHT: 5px; PADDING-LEFT: 5px; PADDING-BOTTOM: 5px; COLOR: #333333; PADDING-TOP: 5px; BACKGROUND-COLOR: #c8e3ff"
                + "}"
                + ".note {"
                + "COLOR: #cc6600"
                + "}"
                + "A {"
                + "COLOR: #336699; FONT-FAMILY: tahoma,helvetica,sans-serif; TEXT-DECORATION: underline"
                + "}"
                + "A:visited {"
                + "COLOR: #001166"
                + "}"
                + "A:hover {"
                + "TEXT-DECORATION: none"
                + "}"
                + "</STYLE>"
                + "</HEAD><BODY>"
                + "<TABLE cellSpacing=0 cellPadding=0 width=\"100%\" border=0>"
                + "<TBODY>"
                + "<TR><TD><H1>Service cannot be reached</H1><BR>"
                + "<H2>What has happened?</H2><P>The URL call was terminated because the corresponding service is not available."
                + "</P></TD></TR>"
                + "<TR><TD>&nbsp;</TD></TR>"
                + "<TR><TD class=emphasize>"
                + "<STRONG>Note</STRONG><BR><UL><LI>The termination occurred with error code <B>404</B> and for the reason <B>Not found</B>.</UL>"
                + "</TD></TR>"
                + "<TR><TD>&nbsp;</TD></TR>"
                + "<TR><TD><P><H2>What can I do?</H2><UL>"
                + "<LI>Please select a valid URL."
                + "<LI>If the URL is valid, please verify that the service is active with transaction SICF."
                + "<LI>If you do not yet have a user ID, contact your system administrator."
                + "</LI></UL><UL></UL><BR><P class=note>Further error information can be retrieved with transaction SM53.</P>"
                + "<BR><P>Your SAP VM Container Framework Team</P>" + "</TD></TR>" + "</TBODY>" + "</TABLE>"
                + "</BODY></HTML>").getBytes();
    }

    /**
     * Build a 404, Not Found response for a failed service.
     *
     * @return array of bytes containg HTTP response
     */
    private byte[] getServiceFailureResponse() {
        /*
         * HTTP/1.1 404 Not found content-type: text/html connection: close <HTML><HEAD><TITLE>Service failed</TITLE> .... </HTML>
         */

        return ("HTTP/1.1 404 Not found\r\n"
                + "content-type: text/html\r\n"
                + "connection: close\r\n\r\n"
                + "<HTML><HEAD><TITLE>Service failed</TITLE>"
                + "<META http-equiv=Content-Type content=\"text/html; charset=iso-8859-1\">"
                + "<STYLE type=text/css>"
                + "BODY {"
                + "COLOR: #333333; FONT-FAMILY: tahoma,helvetica,sans-serif; BACKGROUND-COLOR: #ffffff"
                + "}"
                + "TD {"
                + "FONT-SIZE: 70%; COLOR: #333333; FONT-FAMILY: tahoma,helvetica,sans-serif"
                + "}"
                + "H1 {"
                + "MARGIN-TOP: 15px; FONT-WEIGHT: bold; FONT-SIZE: 160%; MARGIN-BOTTOM: 3px; COLOR: #003366; FONT-FAMILY: tahoma,helvetica,sans-serif"
                + "}"
                + "H2 {"
                + "MARGIN-TOP: 6px; FONT-WEIGHT: bold; FONT-SIZE: 120%; MARGIN-BOTTOM: 6px; COLOR: #999900; FONT-STYLE: italic; FONT-FAMILY: verdana,helvetica,sans-serif"
                + "}"
                + "P {"
                + "MARGIN-TOP: 4px; MARGIN-BOTTOM: 4px; COLOR: #333333; FONT-FAMILY: tahoma,helvetica,sans-serif"
                + "}"
                + "UL {"
                + "MARGIN-TOP: 8px; MARGIN-BOTTOM: 8px; COLOR: #333333; FONT-FAMILY: tahoma,helvetica,sans-serif; LIST-STYLE-TYPE: square"
                + "}"
                + "LI {"
                + "MARGIN-TOP: 4px; FONT-FAMILY: tahoma,helvetica,sans-serif"
                + "}"
                + ".emphasize {"
                + "PADDING-RIGHT: 5px; PADDING-LEFT: 5px; PADDING-BOTTOM: 5px; COLOR: #333333; PADDING-TOP: 5px; BACKGROUND-COLOR: #c8e3ff"
                + "}"
                + ".note {"
                + "COLOR: #cc6600"
                + "}"
                + "A {"
                + "COLOR: #336699; FONT-FAMILY: tahoma,helvetica,sans-serif; TEXT-DECORATION: underline"
                + "}"
                + "A:visited {"
                + "COLOR: #001166"
                + "}"
                + "A:hover {"
                + "TEXT-DECORATION: none"
                + "}"
                + "</STYLE>"
                + "</HEAD><BODY>"
                + "<TABLE cellSpacing=0 cellPadding=0 width=\"100%\" border=0>"
                + "<TBODY>"
                + "<TR><TD><H1>Service failed</H1><BR>"
                + "<H2>What has happened?</H2><P>The URL call was terminated because the corresponding service terminated with an unexpected exception."
                + "</P></TD></TR>"
                + "<TR><TD>&nbsp;</TD></TR>"
                + "<TR><TD><P><H2>What can I do?</H2><UL>"
                + "<LI>Please inform your System Administrator about the service failure."
                + "<LI>Further error information can be retrieved with transaction SM53."
                + "</LI></UL><UL></UL><BR>" + "<P>Your SAP VM Container Framework Team</P>" + "</TD></TR>"
                + "</TBODY>" + "</TABLE>" + "</BODY></HTML>").getBytes();
    }
}
