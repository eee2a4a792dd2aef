/*
 * Dispatches remote function module calls that arrive at a JCo server to Java handlers, and wraps
 * each call with tracing, statistics, session access and alert monitoring. handleRequest adds
 * profiling around handleRequest2. handleRequest2 asks getHandler for a handler, trying built-in
 * handlers first and then the implementor name cache or the database, and retries for a while when
 * none is found. It then wraps the JCo function in a CallImpl, which gives the handler session
 * data, exchange containers and a destination to the local ABAP system, runs the handler, releases
 * the call and ends the JCo connection state. Static fields hold the alert storage manager, the
 * per-VM request context and the debug-session flag, and start and stop mark the container as
 * running or stopped in the shared monitor context.
 */
package com.sap.vmc.remserver;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.rt.VMCServer;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.cms.admin.CMSController;
import com.sap.vmc.cms.admin.CMSControllerFactory;
import com.sap.vmc.cms.admin.CMSFactory;
import com.sap.vmc.core.SystemInfo;
import com.sap.vmc.core.monitor.vm.PortRange;
import com.sap.vmc.core.monitor.vm.VmDebug;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.OutOfSharedMemoryError;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.dataexchange.BindException;
import com.sap.vmc.dataexchange.Container;
import com.sap.vmc.e2e.admin.E2EController;
import com.sap.vmc.e2e.admin.E2EControllerFactory;
import com.sap.vmc.e2e.admin.E2EFactory;
import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.krn.session.SapSessionException;
import com.sap.vmc.krn.statistic.Statistic;
import com.sap.vmc.krn.sysinfo.SapSys;
import com.sap.vmc.krn.usrinfo.Usr;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;
import com.sap.vmc.logging.LoggingService;
import com.sap.vmc.logging.LoggingServiceFactory;
import com.sap.vmc.monitoring.shared.RequestContext;
import com.sap.vmc.monitoring.shared.SharedContext;
import com.sap.vmc.monitoring.shared.StorageManager;
import com.sap.vmc.remserver.repository.ImplementorNameCache;
import com.sap.vmc.runtime.RuntimeInformation;
import com.sap.vmc.runtime.impl.RuntimeInformationImpl;
import com.sap.vmc.sat.admin.SatController;
import com.sap.vmc.sat.admin.SatControllerFactory;
import com.sap.vmc.sat.cpt.admin.CPTConstants;
import com.sap.vmc.sat.cpt.admin.CPTFactory;
import com.sap.vmc.service.requestnotification.RequestData;
import com.sap.vmc.service.requestnotification.RequestNotificationDispatcher;
import com.sap.vmc.session.CurrentSession;
import com.sap.vmc.session.Session;
import com.sap.vmc.session.SessionData;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.jco.JcoSessionController;
import com.sap.vmc.session.jco.JcoSessionControllerFactory;
import com.sap.vmc.session.persistence.SessionStorageException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import sun.misc.CVM;

/**
 * A JCo server whose handleRequest is the entry point for an incoming function; one instance holds
 * the repository, session manager, handler caches and tracer used by all of its calls.
 */
public class RFCDispatcher extends VMCServer implements ResourceKeys, DefinedSystemProperties, CPTConstants {

    private static final long HANDLER_LOOKUP_TIMEOUT = 30000; // timeout for handler lookup failures
    /**
     * Used as the container name in every sessionManager.getSession call that may create the
     * session, as the prefix of both session areas, and as the container name in request
     * notifications.
     */
    private static final String CONTAINER_NAME = "RFC";

    /**
     * Session area shared by all function modules of a session.
     */
    static final String GLOBAL_SESSION_AREA = CONTAINER_NAME+"/Global";
    /**
     * Gets the function name appended in getLocalSessionData: for a function named Z_TEST the area
     * is "RFC/Local/Z_TEST", so each function module has its own area.
     */
    static final String LOCAL_SESSION_AREA = CONTAINER_NAME+"/Local/";

    /**
     * Destination name for the local ABAP system when the engine type is 1; its JCo context is
     * also ended after a call is released, whatever the engine type.
     */
    private final static String DESTINATION_NAME_LOCAL_ABAP = "SPACE";
	/**
	 * Passed as the timeout to every getSession call that also passes the create flag.
	 */
	private final static int SESSION_TIMEOUT = -1;

    private static final Location LOC = Location.getLocation(RFCDispatcher.class);
	private static final LocalizableCategory CAT = LocalizableCategory.getCategory(
		"/System/Server", "RemoteFunctionCall");

    // The location for traced remote function calls
    private static final Location RFC_TRACE_LOC = Location.getLocation("com.sap.vmc.rfc");

    /**
     * Program name shown while the server is started; stop clears it to an empty string.
     */
    static final String APPLICATION_INFO = "RFC Dispatcher";
    /**
     * Prefix of the program name while getFunction looks up the function, e.g. "Preparing Z_TEST".
     */
    private static final String CALL_FM_APPLICATION_INFO_PREP = "Preparing ";
    /**
     * Prefix of the program name while handleRequest2 dispatches, e.g. "Processing Z_TEST"; the
     * finally block resets it to an empty string.
     */
    private static final String CALL_FM_APPLICATION_INFO = "Processing ";
    /**
     * Set to "0" in the constructor, after the empty Properties have been handed to the
     * superclass.
     */
    private static final String JCO_PROP_MAX_STARTUP_DELAY = "jco.server.max_startup_delay";

    /**
     * Passed to Handler.init only when getHandler builds a handler from the implementor name
     * cache; it carries the function module name it was built for.
     */
    private class HandlerContextImpl implements HandlerContext {

        private String functionModuleName;

        HandlerContextImpl(String functionModuleName) {
            this.functionModuleName = functionModuleName;
        }

        public String getFunctionModuleName() {
            return functionModuleName;
        }

        /**
         * Reads the enclosing dispatcher's field, so it returns the repository the dispatcher
         * holds at the time of the call.
         */
        public JCoRepository getRepository() {
            return jcoRepository;
        }

    }

    /**
     * The per-request object handed to the handler and to request notifications. handleRequest2
     * creates it once per call, after the handler is found, and releases it on both the success
     * and the exception path; release undoes the registrations the constructor makes.
     */
    private class CallImpl implements Call, RequestData {
        
        private JCoFunction function;
        private JCoAttributes jcoAttributes;
        private SapSessionException sapSessionException;
        /**
         * Filled lazily by getDestinationToLocalABAP and cleared by release.
         */
        private JCoDestination localABAPClient;

        /**
         * Reads the connection attributes and stores them with the function and repository in the
         * runtime information, then registers this call as current and sends the begin-request
         * notification. A JCoException from getAttributes is only logged, which leaves
         * jcoAttributes null while the rest still runs.
         */
        CallImpl(JCoFunction function) {
            final String subloc = "CallImpl()";
            this.function = function;
            try {
                jcoAttributes = getAttributes();
                
                //store connection info
                RuntimeInformationImpl runtimeInformation = (RuntimeInformationImpl)RuntimeInformation.getInstance();
                runtimeInformation.setRfcInformation(jcoAttributes, function, jcoRepository);
                LOC.debugT(subloc, "JCo Connection attributes:\n{0}", Args.set(jcoAttributes));
            } catch(JCoException jex) {
                LOC.catching(subloc, jex);
            }
            // Set the current Call instance:
            RFCContainerInfo.INSTANCE.setCurrentCall(this);

            // The current session may be null; the debug line then prints "null" and the
            // notification receives a null session.
            Session session = CurrentSession.getSession();
            
            LOC.debugT(subloc, "Created CallImpl for session <{0}>", 
                Args.set(session != null ? session.getId() : "null"));
            
            // A null dispatcher passed to the constructor turns off both the begin and the end
            // notification.
            if (reqNotificationDispatcher != null) {
                reqNotificationDispatcher.sendBeginRequest(CONTAINER_NAME, this, session);
            }
        }

        public JCoFunction getCallDescription() {
            return function;
        }
        
        public JCoAttributes getConnectionAttributes() {
            return jcoAttributes;
        }
        
        /**
         * Fetches the RFC session with the create flag and SESSION_TIMEOUT, then its "RFC/Global"
         * area with the create flag. A storage failure, or any exception from getSessionData, is
         * only logged and gives null, so handlers must expect a null result.
         */
        public com.sap.vmc.session.SessionData getGlobalSessionData() {
            final String subloc = "CallImpl.getGlobalSessionData()";
            SessionData data = null;
            
            com.sap.vmc.session.admin.Session session = null;

            try {
            	session = sessionManager.getSession(true, SESSION_TIMEOUT, CONTAINER_NAME);
            }
            catch (SessionStorageException e) {
                LOC.catching(subloc, e);
            }
            
            if (null != session) {
	            try {
	            	data = session.getSessionData(GLOBAL_SESSION_AREA, true);
	            }
	            catch (Exception e) {
	                LOC.catching(subloc, e);
	            }
	            if (LOC.beDebug()) LOC.debugT(subloc, "Global session data: {0}", Args.set(data));
            }

            return data;
        }
        
        /**
         * Same steps as getGlobalSessionData, but the area name includes the current function's
         * name, so two function modules in one session get separate data.
         */
        public SessionData getLocalSessionData() {
            final String subloc = "CallImpl.getLocalSessionData()";
            SessionData data = null;
            
            com.sap.vmc.session.admin.Session session = null;
            
            try {
            	session = sessionManager.getSession(true, SESSION_TIMEOUT, CONTAINER_NAME);
            }
            catch (SessionStorageException e) {
                LOC.catching(subloc, e);
            }
            
            if (null != session) {
	            try {
	            	// After release, function is null; the exception this raises is caught below
	            	// and null is returned.
	            	data = session.getSessionData(LOCAL_SESSION_AREA+function.getName(), true);
	            }
	            catch (Exception e) {
	                LOC.catching(subloc, e);
	            }
	            if (LOC.beDebug()) LOC.debugT(subloc, "Local session data: {0}", Args.set(data));
            }

            return data;
        }
        
        /**
         * Passes name and the create flag through to the session's container lookup; without a
         * session the result is null.
         */
        public Container getContainer(String name, boolean create) {
            final String subloc = "CallImpl.getContainer()";
            
            LOC.entering(subloc);
            
            Container c = null;
            
            com.sap.vmc.session.admin.Session session = null;
            
            try {
            	session = sessionManager.getSession(true, SESSION_TIMEOUT, CONTAINER_NAME);
            }
            catch (SessionStorageException e) {
                LOC.catching(subloc, e);
            }
            
            if (null != session) {
            	c = session.getContainer(name, create);
            }
            
            LOC.exiting(subloc, c);
            
            return c;
            
        }

        /**
         * Does nothing when the session cannot be obtained; a BindException from session.bind
         * reaches the caller, and the path trace is written only after a successful bind.
         */
        public void bind(String name, String bindID, boolean getOwnership) throws BindException {
            final String subloc = "CallImpl.bind()";
            
            com.sap.vmc.session.admin.Session session = null;
            
            try {
            	session = sessionManager.getSession(true, SESSION_TIMEOUT, CONTAINER_NAME);
            }
            catch (SessionStorageException e) {
                LOC.catching(subloc, e);
            }
            
            if (null != session) {
	            session.bind(name, bindID, getOwnership);
	            if (LOC.bePath()) LOC.pathT(subloc,"Binding exchange container <{0}>, ID=<{1}>, getOwnership=<{2}>", Args.set(name, bindID, getOwnership));
            }
        }
        
        public JCoRepository getRepository() {
            return jcoRepository;
        }
        
        /**
         * Resolves the destination once and reuses it until release.
         */
        public JCoDestination getDestinationToLocalABAP() {
            final String subloc = "CallImpl.getDestinationToLocalABAP()";
            if(localABAPClient == null) {
                try {
                    // Engine type 1 uses the fixed "SPACE" destination; any other type reads the
                    // name from the system property vmc.rfccontainer.jcoRepositoryDestination,
                    // default "VMC_REPOSITORY".
                    switch(SystemInfo.getEngineType()) {
                        case 1:
                           localABAPClient = JCoDestinationManager.getDestination(DESTINATION_NAME_LOCAL_ABAP);
                            break;
                        default:
                           localABAPClient = JCoDestinationManager.getDestination(System.getProperty("vmc.rfccontainer.jcoRepositoryDestination",
                                                                                                      "VMC_REPOSITORY")); 
                            break;
                    }
                }
                    catch(JCoException ex) {
                    // On failure the field stays null, so the next call repeats the lookup.
                    LOC.catching(subloc, ex);
                }
            }
            
            return (localABAPClient);
        }
        
        // For request notification data:
        public String getRequestTarget() {
            // Used as the request target in the begin and end notifications.
            return function.getName();
        }
        
        SapSessionException getSapSessionException() {
            return sapSessionException;
        }
        
        /**
         * Clears the current call and sends the end-request notification with the session looked
         * up without the create flag, null if storage fails. It then drops the function and
         * destination references and clears the runtime connection information set by the
         * constructor.
         */
        void release() {
            // Reset the current Call instance:
            RFCContainerInfo.INSTANCE.setCurrentCall(null);

            com.sap.vmc.session.admin.Session session = null;
            
            try {
            	session = sessionManager.getSession(false);
            }
            catch (SessionStorageException e) {
                LOC.catching("release", e);
            }

            if (reqNotificationDispatcher != null) {
                reqNotificationDispatcher.sendEndRequest(CONTAINER_NAME, this, session);
            }

            function = null;
            localABAPClient = null;
            
            //clean up connection info
            RuntimeInformationImpl runtimeInformation = (RuntimeInformationImpl)RuntimeInformation.getInstance();
            runtimeInformation.clearRfcInformation();
        }

    }

    /**
     * A fallback handler that handleRequest2 and getHandler compare by identity to mean "not
     * found"; it is also stored in implementorCache for names that could not be resolved.
     */
    private class UndefinedCallHandler implements Handler {

        private class UndefinedCallHandlerException extends RuntimeException {

            private static final long serialVersionUID = 2270142312307883213L;

            UndefinedCallHandlerException(String name) {
                super("No handler found for remote function module " + name);
            }
            
        }

        /**
         * Logs a warning and throws an unchecked exception, which lands in the generic Exception
         * catch of handleRequest2; there it is logged as a failed execution and its text is
         * recorded as the VM error.
         */
        public void handleRequest(Call functionCall) throws AbapException, UndefinedCallHandlerException {
            final String subloc = "UndefinedCallHandler.handleRequest()";
            final String name = functionCall.getCallDescription().getName();
            CAT.warning(LOC, "SVMCRT_RFC_CONTAINER", 10, "No handler found for remote function module &1", name);
            UndefinedCallHandlerException ex = new UndefinedCallHandlerException(name);
            LOC.throwing(subloc, ex);
            throw ex;
        }

        public void init(HandlerContext context) throws HandlerAbortException {
        }

        public void destroy() {
        }

    }

    private JCoRepository jcoRepository;
    private SessionManager sessionManager;
    /**
     * Used after each released call to drop the stateless connection states when no stateful
     * session is being processed.
     */
    private JcoSessionController vmc2jcoController = JcoSessionControllerFactory.getInstance();
    private ImplementorNameCache implementorNameCache;
    /**
     * Maps a function module name to its handler instance, including undefinedCallHandler for
     * failed names; it is created only when an ImplementorNameCache instance exists, and
     * getHandler reads it only in that case.
     */
    private Map implementorCache;
    /**
     * Writes the old-style function trace to both this class's location and the com.sap.vmc.rfc
     * location.
     */
    private RFCFunctionTracer fctTracer;
    private RequestNotificationDispatcher reqNotificationDispatcher;
    
    /**
     * Created only when the engine type is 1; getHandler tries its built-in handlers first, and
     * falls back to its database lookup when there is no implementor name cache.
     */
    private HandlerBuilder handlerBuilder;

	private CMSController cmsController = CMSControllerFactory.getInstance();
	private E2EController e2eController = E2EControllerFactory.getInstance();
	private SatController satController = SatControllerFactory.getInstance();
    
    /**
     * One sentinel per dispatcher; identity comparisons against it decide whether a lookup
     * succeeded.
     */
    private final Handler undefinedCallHandler;

    static {
        // Runs once at class initialization, before any CallImpl uses RFCContainerInfo.INSTANCE.
        RFCContainerInfo.Factory.bootstrap();
    }

    public RFCDispatcher(JCoRepository repository,
                         SessionManager sessionManager,
                         ServerThread serverThread,
                         RequestNotificationDispatcher reqNotificationDispatcher,
                         boolean inProcess) {
        // The superclass gets empty Properties; the JCo server properties are then added one by
        // one with setProperty.
        super(new Properties(), repository);
        final String subloc = "RFCDispatcher()";

        final boolean debug = LOC.beDebug();
        
        if (debug) {
        	LOC.debugT(subloc,"JCO repository is <{0}>", Args.set(repository));
        	LOC.debugT(subloc,"Session manager is <{0}>", Args.set(sessionManager));
        	LOC.debugT(subloc,"Server thread is <{0}>", Args.set(serverThread));
        }
        
        setThread(serverThread);
        setProperty(JCO_PROP_MAX_STARTUP_DELAY, "0");
        
        if (inProcess) {
            // In-process servers get server type "V"; other servers leave the type unset here.
            setProperty("jco.server.type", "V");
        }
        
        // Initialize application-to-application passport handling:
        VmcSapPassport.initializePassportHandling(satController, e2eController, cmsController);

        this.jcoRepository = repository;
        this.sessionManager = sessionManager;
        
    	fctTracer = new RFCFunctionTracer(new Location[] {LOC, RFC_TRACE_LOC});
        
        this.reqNotificationDispatcher = reqNotificationDispatcher;

        // Handler building is only available when the engine type is 1.
        if (SystemInfo.getEngineType() == 1) {
            HandlerFactory factory = new HandlerFactory(repository);
            handlerBuilder = new HandlerBuilder(factory);
        }

        implementorNameCache = ImplementorNameCache.getInstance();
        
        //cache for handlers found through the implementor name lookup
        if(implementorNameCache != null) {
            // Without an implementor name cache this stays null, and the name lookup and the
            // eviction in handleRequest2 are skipped.
            implementorCache = new HashMap();
        }
        
        if (implementorNameCache == null && handlerBuilder == null) {
            // The error is only logged; construction goes on and the undefined handler is still
            // created.
            CAT.error(LOC, "SVMCRT_RFC_CONTAINER", 2, "No access to Remote Function Module repository");
        }
        undefinedCallHandler = new UndefinedCallHandler();

    	// Prepare Alert Request Monitoring
    	// note that the Shared Request Context will only be allocated upon
    	// the first real request
    	if (alertStorageManager == null) {
    		// Static and shared by all instances, so only the first constructor in the class
    		// loader fetches it.
    		alertStorageManager = StorageManager.getInstance();
    	}

    }

    /**
     * Sets the program name and marks the RFC container as running in the shared monitor context
     * before the JCo server starts. A JCoException is logged with the server thread's name and not
     * rethrown, so start returns normally.
     */
    @Override
    public void start() {
        // before really starting ...
        VmInfo.setProgramName(APPLICATION_INFO);

        // Alert Request Monitoring
        activateAlertMonitorContext();

        try {
            super.start();
        } catch (JCoException jex) {
            CAT.logThrowable(400, LOC, "SVMCRT_RFC_CONTAINER", 3, "&1 stopped", getThread().getName(), jex);
        }
    }
    
    /**
     * Reverses start: clears the program name and marks the container as stopped in the shared
     * context before the superclass stops the server.
     */
    @Override
    public void stop() {
        VmInfo.setProgramName("");
        
        // Alert Request Monitoring
        deactivateAlertMonitorContext();
        
        super.stop();
    }
    
    /**
     * Shows "Preparing <name>" as the program name for the duration of the superclass lookup;
     * handleRequest2 later switches it to "Processing <name>".
     */
    @Override
    protected JCoFunction getFunction(String functionName) throws JCoException {
        //1. set application info
        VmInfo.setProgramName(CALL_FM_APPLICATION_INFO_PREP + functionName);
        //2. get function call for name
        return super.getFunction(functionName);
    }
    
    /**
     * The profiling buffer is flushed in finally, so it is written even when handleRequest2
     * throws.
     */
    public void handleRequest(JCoFunction function) throws Exception {
            try {
                // Initialize profiling event handling for the current runnable.
                VmcProfilingEventHandler.sync(function.getName());
                // invoke the runnable
                handleRequest2(function);
            } finally {
                // Flush the current profiling buffer
                VmcProfilingEventHandler.flush();
            }
    }

	/**
	 * Runs one function call: it decides on tracing, begins the CMS, E2E and SAT requests, finds a
	 * handler with retries, wraps the function in a CallImpl and runs the handler. It then
	 * releases the call and the JCo state. Exceptions are sorted by type for logging, cleanup and
	 * rethrow, and the finally block ends the trace requests and updates the alert monitoring
	 * counters.
	 */
	public void handleRequest2(JCoFunction function) throws Exception {
		final long startProcessingTime = System.currentTimeMillis(); // alert monitoring
			
		// Close everything and restart the configured statistic
		Statistic.closeIntervalClass(7);
		Statistic.openInterval("handleRequest");
		
        final String subloc = "handleRequest2()";
        
        final boolean path = LOC.bePath();
        final boolean debug = LOC.beDebug();

        // check if 'old-style' tracing for RFM is on (may be superceeded by user-tracing)
        final int rfcTraceSeverity = RFC_TRACE_LOC.getEffectiveSeverity();
        // Old-style tracing is on when the effective severity of the com.sap.vmc.rfc location is
        // at most 200; it takes precedence over user tracing everywhere below.
        final boolean rfcTraceOn = rfcTraceSeverity <= 200;
        
        // see if 'user-tracing' for RFM is on
        // the default severity is above every trace level, so user tracing stays off
        int userRfcTraceSeverity = 701;
        boolean userRfcTraceOn = false;
        RFCFunctionTracer userFctTracer = null;
        // User tracing is only checked when that severity is exactly 300. For a user named
        // TESTUSER, "com.sap.vmc.rfc.TESTUSER" must be among the used log names and its own
        // effective severity must be at most 200 before a user tracer is created.
        if (rfcTraceSeverity == 300) {
			// first: get user name
	        String userName;
	        // Takes the user from the JCo connection attributes, or from the local user
	        // information when there are none.
	        userName = getAttributes() != null ? getAttributes().getUser() : Usr.getMyUsrInfo(null).name.trim();
	        if (userName != null) {
				// second: check if tracing for this user is on
	        	String userTraceName = "com.sap.vmc.rfc." + userName;
	        	LoggingService logging = LoggingServiceFactory.getInstance();
	            if (logging != null) {
	                String[] usedLogs = logging.getUsedLogNames();
	                if ((usedLogs != null)
	                        && (usedLogs.length > 0)
	                        && (Arrays.asList(usedLogs).contains(userTraceName))) {
	                	Location userRfcTraceLoc = Location.getLocation(userTraceName);
	                	userRfcTraceSeverity = userRfcTraceLoc.getEffectiveSeverity();
	        	        userRfcTraceOn = (userRfcTraceSeverity <= 200);
	                	if (userRfcTraceOn) {
	                		userFctTracer = new RFCFunctionTracer(userRfcTraceLoc);
	                	}
	                }
	            }
	        }
        }

        String fncName = function.getName();
        
        if(path) LOC.entering(subloc, Args.set(fncName));
        
        // These flags are read once per request, while the action brackets below ask the
        // controllers again through isEnabled, beTraced and beLowLevelTraced.
        final boolean isCMSActive = cmsController.isEnabled();
        final boolean isE2EActive = VmcSapPassport.isE2EActive();
        final boolean isSatActive = VmcSapPassport.isSatActive();
        final boolean isSatLocallyActive = satController.isSatLocallyActivated();

        final String sessionId = SapSession.readSessionKey();
        
        // A non-null session key turns private mode off for the session.
        if (sessionId != null) {
        	SapSession.setPrivateMode(false);
        }

        // get the User info, if any of the traces are active 
        if (isCMSActive || isE2EActive || isSatActive || isSatLocallyActive) {
        	
	        String usrName;
	        usrName = getAttributes() != null ? getAttributes().getUser() : Usr.getMyUsrInfo(null).name.trim();
	        
	        if (isCMSActive) {        	
        		cmsController.beginRequest(usrName, sessionId, fncName);
	        }
    
	        if (isE2EActive) {
	        	// Obtain all info from the VmcSapPassport, required by E2EController.beginRequest()
	        	int traceFlags = VmcSapPassport.getTraceFlags();
	        	String transId = VmcSapPassport.getTransactionId();
	        	byte[] connIdBytes = VmcSapPassport.getConnectionIdBytes();
				int connCounter = VmcSapPassport.getConnectionCounter();
				String clientNr = VmcSapPassport.getClientNumber();
	            e2eController.beginRequest(usrName, sessionId, fncName, traceFlags, transId, connIdBytes, connCounter, clientNr);
	        }

	        if (isSatActive || isSatLocallyActive) {
				int extTrc = VmcSapPassport.getTraceLevel();
				String transId = VmcSapPassport.getTransactionId();
	            satController.beginRequest(usrName, sessionId, fncName, extTrc, transId);
	        }        
        }

        // Each controller that is not active for this request has its data reset.
        if (!isCMSActive) {
        	cmsController.resetData();
        }
        
        if (!isE2EActive) {
        	e2eController.resetData();
        }

        if (!(isSatActive || isSatLocallyActive)) {
        	satController.resetData();
        }

        // Session id is read again from SapSession rather than reusing sessionId.
        VmInfo.setRequestId(fncName);
        VmInfo.setSessionId(SapSession.readSessionKey());
    	VmInfo.setProgramName(CALL_FM_APPLICATION_INFO + fncName);
        
        Statistic.openInterval("dispatch function call");

        // Opens the "RFCPrepare" action, which covers handler lookup and CallImpl creation and is
        // ended just before "RFCExecute" begins.
        if (e2eController.beTraced()) {
            E2EFactory.beginSysLayerAction("RFCDispatcher", "RFCPrepare");
        }
        if (satController.beLowLevelTraced()) {
   			 CPTFactory.beginSysLayerAction("RFCDispatcher", "RFCPrepare");
       	}

        try {
            // Try to get a handler for the function module that is about to be executed
            Statistic.openInterval("get handler");
            // getHandler may not find a handler at once,
			// so retry until the lookup timeout has passed
			Handler handler = undefinedCallHandler;
	        long lookupTime = 0;
	        long lookupStart = System.currentTimeMillis();
	        handler = getHandler(fncName);
	        lookupTime = System.currentTimeMillis() - lookupStart;
	        // Retries every 2000 ms while no handler is found and the elapsed time is at most
	        // 30000 ms. If a lookup takes almost no time, the loop exits when the elapsed time
	        // reaches about 32000 ms, after 17 lookups in all. The thread is blocked for the whole
	        // wait.
	        while((handler == undefinedCallHandler) && (lookupTime <= HANDLER_LOOKUP_TIMEOUT)) {
				if (debug) LOC.debugT(subloc,"Could not find handler for function module {0}, but keep trying...",Args.set(fncName));
				Thread.sleep(2000);
				handler = getHandler(fncName);
		        lookupTime = System.currentTimeMillis() - lookupStart;
	        }
            Statistic.closeInterval("get handler");            
            // When the loop ends without a handler, the undefined handler is used, which throws in
            // handleRequest.
            if ((handler != undefinedCallHandler) && debug) {
    				LOC.debugT(subloc,"Found handler for function module {0} after {1} ms", Args.set(fncName,lookupTime));
            }
                               

    		Statistic.openInterval("call impl");

            // Create a call instance and fill it with data from the current JCo server context.
            CallImpl ci = new CallImpl(function);

            Statistic.closeInterval("call impl");

            // set the class loader of the handler as context loader for this thread.
            Thread.currentThread().setContextClassLoader(handler.getClass().getClassLoader());

            // Write into function trace if switched on
            if (rfcTraceOn) {
            	// The flag true writes the entry trace; the same tracer writes the exit trace with
            	// false after the handler returns normally.
            	fctTracer.trace(rfcTraceSeverity, function, true);
            }
            else if (userRfcTraceOn) {
            	userFctTracer.trace(userRfcTraceSeverity, function, true);
            }

			// Ends "RFCPrepare" and opens "RFCExecute" for every controller that is enabled or
			// traced.
			if (satController.beLowLevelTraced()) {
				CPTFactory.endAction("RFCDispatcher", "RFCPrepare").writeRecord();
			}
			if (e2eController.beTraced()) {
				E2EFactory.endAction("RFCDispatcher", "RFCPrepare").writeRecord();
			}
			if (cmsController.isEnabled()) {
				CMSFactory.beginSysLayerAction("RFCDispatcher", "RFCExecute");
			}
			if (e2eController.beTraced()) {
				E2EFactory.beginSysLayerAction("RFCDispatcher", "RFCExecute");
			}
			if (satController.beLowLevelTraced()) {
				CPTFactory.beginSysLayerAction("RFCDispatcher", "RFCExecute");
			}

            try {
            	//check if application debugging enabled
            	boolean startdebugSession = false;
            	if (VmInfo.getApplDebuggingFlag()) {
            		//parameters for debugging backend
            		VmDebugInfo debugInfo = VmInfo.getDebugInfo();
            		// Debug state 1 leads to starting a debugger backend for this VM before the
            		// handler runs.
            		if (debugInfo.getDebugState() == 1) {
            			//debugging is on for the application
            			int vmIndex = VmInfo.getStateInfo().getVmIndex();
            			PortRange portRange = debugInfo.getDefaultDebugPortRange();
            			//we add the vmindex to the start of the port range
            			int port = portRange.getFromPort() + vmIndex + 1;
            			String opt = "transport=dt_socket,server=y,norestart=n,address=" + port + ",suspend=y";
            			//start debug
            			int i = CVM.startDebugBackend(opt);
            			// A non-zero return code is only printed; startdebugSession is set either
            			// way.
            			if (i != 0) { 
            				CVM.consolePrintf("CVM: RFCDispatcher: debugger backend startup " + "failfure rc=" + i);
            			} else {
            				CVM.consolePrintf("CVM: RFCDispatcher: debugger backend startup ok");
            			}
                		startdebugSession = true;
            		}
            	}
            	
    			Statistic.openInterval("process request");

    			// Let the handler process the incoming request. The handler will manage all function parameters.
                handler.handleRequest(ci);
                
                Statistic.closeInterval("process request");
                // debugSession is only set after the handler returns normally; checkStopDebug
                // later stops the backend and clears the flag.
                if (startdebugSession) {
                	debugSession = true;
                }
            } catch(Exception excp) {
                // Let the current instance of the call handler release all the allocated resources.
                // A sap session exception that occured before may override any other exception that 
                // might have occurred due to the removal of the CallImpl instance from the container.
                Statistic.openInterval("release call impl");
                // The exception path repeats the release steps of the success path and then
                // rethrows, so the outer catches still log and trace the original exception.
                ci.release();
                SapSessionException sessEx = ci.getSapSessionException();
                if(sessEx != null) {
                    if(path) LOC.throwing(subloc, sessEx);
                    throw sessEx;
                }
                Statistic.closeInterval("release call impl");
                try {
                    // Reset connection status.
                    JCoDestination space = JCoDestinationManager.getDestination(DESTINATION_NAME_LOCAL_ABAP);
                    // Ends the JCo context of the "SPACE" destination whatever the engine type.
                    JCoContext.end(space);
                    // Release the stateless connection if the current thread is not within a stateful call.
                    
                    if(sessionManager.getCurrenProcessingSession() == null) {
                        vmc2jcoController.removeAllStatelessConnectionsStates();
                    }
                } catch (JCoException ex) {
                    LOC.catching(subloc, ex);
                }


    			// Ends "RFCExecute" and opens "RFCCleanup", which the finally block ends.
    			if (satController.beLowLevelTraced()) {
    				CPTFactory.endAction("RFCDispatcher", "RFCExecute").writeRecord();
    			}
    			
    			if (e2eController.beTraced()) {
        			E2EFactory.endAction("RFCDispatcher", "RFCExecute").writeRecord();
        		}
        		
				if (cmsController.isEnabled()) {
					CMSFactory.endAction("RFCDispatcher", "RFCExecute").writeRecord();
				}

    			if (e2eController.beTraced()) {
    				E2EFactory.beginSysLayerAction("RFCDispatcher", "RFCCleanup");
    			}
    			if ( satController.beLowLevelTraced()) {
    				CPTFactory.beginSysLayerAction("RFCDispatcher", "RFCCleanup");
    			}

                // Pass on the received exception
                throw excp;
            }

            // Let the current instance of the call handler release all the allocated resources.
            // A sap session exception that occured before may override any other exception that 
            // might have occurred due to the removal of the CallImpl instance from the container.
			Statistic.openInterval("release call impl");
            // Normal path: the call is released before the connection state is reset and the trace
            // actions are switched.
            ci.release();
            SapSessionException sessEx = ci.getSapSessionException();
            if(sessEx != null) {
                if(path) LOC.throwing(subloc, sessEx);
                throw sessEx;
            }
			Statistic.closeInterval("release call impl");

            try {
                // Reset connection status.
                JCoDestination space = JCoDestinationManager.getDestination(DESTINATION_NAME_LOCAL_ABAP);
                JCoContext.end(space);
                // Release the stateless connection if the current thread is not within a stateful call.
                if(sessionManager.getCurrenProcessingSession() == null) {
                    vmc2jcoController.removeAllStatelessConnectionsStates();
                }
            } catch (JCoException ex) {
                LOC.catching(subloc, ex);
            }

			// Ends "RFCExecute" and opens "RFCCleanup"; the finally block closes "RFCCleanup".
			if (satController.beLowLevelTraced()) {
				CPTFactory.endAction("RFCDispatcher", "RFCExecute").writeRecord();
			} 
			
			if (e2eController.beTraced()) {
    			E2EFactory.endAction("RFCDispatcher", "RFCExecute").writeRecord();
    		}
			
			if (cmsController.isEnabled()) {
				CMSFactory.endAction("RFCDispatcher", "RFCExecute").writeRecord();
			}
       
			if (e2eController.beTraced()) {
				E2EFactory.beginSysLayerAction("RFCDispatcher", "RFCCleanup");
			}   

			if (satController.beLowLevelTraced()) {
				CPTFactory.beginSysLayerAction("RFCDispatcher", "RFCCleanup");
			}

            // Write into function trace if switched on
            if (rfcTraceOn) {
            	// Exit trace with the values the handler left in the function.
            	fctTracer.trace(rfcTraceSeverity, function, false);
            }
            else if (userRfcTraceOn) {
            	userFctTracer.trace(userRfcTraceSeverity, function, false);
            }

            Statistic.closeInterval("dispatch function call");
        } catch(AbapException aex) {
        	// ABAP exceptions are only traced and rethrown; they are neither logged to the
        	// category nor recorded as the VM error text.
        	if (rfcTraceOn) {
	    		fctTracer.traceException(rfcTraceSeverity, function, aex);
	        }
	        else if (userRfcTraceOn) {
	    		userFctTracer.traceException(userRfcTraceSeverity, function, aex);
	        }
            LOC.throwing(subloc,aex);
            throw aex;
        } catch(HandlerAbortException hex) {
        	// A handler abort also resets the context class loader and the current activation. It
        	// evicts the cached handler, so the next call for this function repeats the
        	// implementor lookup and init.
        	if (rfcTraceOn) {
	    		fctTracer.traceException(rfcTraceSeverity, function, hex);
	        }
	        else if (userRfcTraceOn) {
	    		userFctTracer.traceException(userRfcTraceSeverity, function, hex);
	        }
			// The current handler aborted execution.
            LOC.throwing(subloc,hex);
            // Reset class loader context.
			if(handlerBuilder != null) {
                Thread.currentThread().setContextClassLoader(null);
				handlerBuilder.clearCurrentActivation();
            }
            if(implementorCache != null) {
                implementorCache.remove(fncName);
            }
            throw hex;
        } catch(Exception ex) {
			// Every other exception, including the one thrown by the undefined handler, is logged
			// as a failed execution.
			CAT.logThrowable(500, LOC, "SVMCRT_RFC_CONTAINER", 1, "Execution of function module &1 failed", new Object[]{fncName}, ex);
	        if (rfcTraceOn) {
	    		fctTracer.traceException(rfcTraceSeverity, function, ex);
	        }
	        else if (userRfcTraceOn) {
	    		userFctTracer.traceException(userRfcTraceSeverity, function, ex);
	        }
			if(handlerBuilder != null) {
                Thread.currentThread().setContextClassLoader(null);
				handlerBuilder.clearCurrentActivation();
			}
            
            // Set the return code from the exception in VM Container information					
			String errtxt = ex.toString();

			// ... except for missing session errors
			if (errtxt.indexOf("No session") == -1) {
				// The exception text becomes the VM error text unless it contains "No session".
				VmcEventContainer.setVmErrTxt(errtxt, true, ex);
			}
            throw ex;
        } catch(Error err) {
            // exit the RFC server on virtual machine errors, except for exhausted shared memory
            if((err instanceof VirtualMachineError) && (!(err instanceof OutOfSharedMemoryError))) {
                err.printStackTrace();
                RfcServer.exitRfcServer(getThread(), err, 10);
            }
            // log the rest as exceptions
			CAT.logThrowable(500, LOC, "SVMCRT_RFC_CONTAINER", 1, "Execution of function module &1 failed", fncName, err);
	        if (rfcTraceOn) {
	    		fctTracer.traceException(rfcTraceSeverity, function, err);
	        }
	        else if (userRfcTraceOn) {
	    		userFctTracer.traceException(userRfcTraceSeverity, function, err);
	        }
            VmcEventContainer.setVmErrTxt(err.toString(), true, err);
            throw err;
        } finally {
			// Taken at the start of finally, so the time counted for alert monitoring covers
			// handler lookup with its retries, the handler and the release steps.
			final long endProcessingTime = System.currentTimeMillis();  // alert monitoring
            VmInfo.setProgramName("");
            if (handlerBuilder != null) {
                if (debug) LOC.debugT(subloc,"Final clean-up");
                handlerBuilder.clearCurrentActivation();
            }
            Thread.currentThread().setContextClassLoader(null);
            if (path) LOC.exiting(subloc);

			Statistic.closeInterval("handleRequest");
			Statistic.openInterval("run application (post)");

        	// endRequest is called on the CMS, SAT and E2E controllers for every request, whether
        	// or not they were active for it.
        	cmsController.endRequest();

			if (satController.beLowLevelTraced()) {
				CPTFactory.endAction("RFCDispatcher","RFCCleanup").writeRecord();
			} 

			if (e2eController.beTraced()) {
    			E2EFactory.endAction("RFCDispatcher", "RFCCleanup").writeRecord();
    		}
    		
            satController.endRequest();
            e2eController.endRequest();

			// Alert Monitoring Framework
			boolean vmOk = true;
			// The per-VM request context is set up lazily on the first request that reaches here;
			// it is static, so later requests in the class loader skip this step.
			if (alertRequestContext == null) {
				try {
					vmOk = updateSharedRequestContext();
				}
				catch (NotShareableException e) {
					LOC.traceThrowableT(500,"A severe error occurred when "
						+ "trying to initialize Alert Request Monitoring", e);
				}
			}
			if (alertRequestContext != null) {
				alertRequestContext.incrementRFCCount();
				// Adds the elapsed time: a request started at 1000 ms and ended at 1250 ms adds
				// 250.
				alertRequestContext.incrementRFCProcessingTime(endProcessingTime-startProcessingTime);
			}
			else {
				// vmOk is false only when the VM index could not be read, and in that case the
				// error line is not written.
				if (vmOk) {
					LOC.errorT("RFCManager: Alert Request Monitoring is not initialized. Please check.");
				}
			}
        }
    }
    
    /**
     * When application debugging is requested and on, and the VM supports debugging on demand, it
     * attaches a restricted debugger. The debugger uses the default port range and the restricted
     * package list from SapSys, and the current thread is added as a restricted debug thread.
     */
    private static void checkForDebugRequested() {
        final String subloc = "checkForDebugRequested()";
        //java debugging support on demand
		Statistic.openInterval("check appl debugging");

        if (VmInfo.getApplDebuggingFlag()){ //some user requested appl debugging
            VmDebugInfo debugInfo = VmInfo.getDebugInfo();
            if(debugInfo.getDebugState() == 1) {//and is on
                if(debugInfo.isDebugOnDemandSupported()) { //check if debugging is supported by the VM                       
                        if(LOC.beDebug()) LOC.debugT(subloc,"Setting current VM{0} into debug mode",Args.set(VmInfo.getStateInfo().getVmIndex()));
                        //use the default port range for debugging
                        PortRange portRange = debugInfo.getDefaultDebugPortRange();
						ArrayList<String> packages = new ArrayList<String>();
						Collections.addAll(packages, SapSys.getRestrictedPackageList());
				                                                                                             
				        VmDebug.attachRestrictedDebugger(portRange,1,packages); 
						VmDebug.addRestrictedDebugThread();

				} 
				else {
    				if(LOC.beDebug()) LOC.debugT(subloc,"Current VM{0} does not support debug on demand",Args.set(VmInfo.getStateInfo().getVmIndex()));
                }
            }
		}
        Statistic.closeInterval("check appl debugging");

    }


    /**
     * Looks in a fixed order: a built-in handler from handlerBuilder, then either the implementor
     * name cache with its handler cache, or the database through handlerBuilder. A handler is only
     * returned non-null; "not found" is signalled by undefinedCallHandler. In the database branch,
     * a recorded handler exception is thrown instead.
     */
    private Handler getHandler(String rfmName) throws Exception {
        final String subloc = "getHandler()";
        
        final boolean debug = LOC.beDebug();
        final boolean path = LOC.bePath();

        if (path) LOC.entering(subloc, Args.set(rfmName));
        
        Handler handler = null;

        if (handlerBuilder != null) {
            if (debug) LOC.debugT(subloc, "Looking for built-in handler");
            // First attempt to get a built-in handler
            handlerBuilder.clearCurrentActivation();
            handler = handlerBuilder.getBuiltinHandler(rfmName);
            if (debug && null != handler) LOC.debugT(subloc,"Using built-in handler");

        }

        if (handler == null) {
            if(implementorNameCache != null) {
                //Retrieve Java handler from local repository
                
                handler = (Handler)implementorCache.get(rfmName);
                if(handler == null) {
                    
                    try {
                        //lookup the implementor name
                        ImplementorNameCache.ImplementorDescription implDesc = implementorNameCache.lookup(rfmName);
                        if(implDesc != null) {
                            String className = implDesc.getClassName();
                            if(debug) LOC.debugT(subloc, "Found class {0} in RFM definition file", Args.set(className)); 
                            // Class.forName resolves the class through this class's loader;
                            // newInstance needs an accessible no-argument constructor.
                            Class clazz = Class.forName(className);
                            Object instance = clazz.newInstance();
                            // An instance that is not a Handler is dropped, and the name ends up
                            // mapped to the undefined handler.
                            if (instance instanceof Handler) {
                                handler = (Handler) instance;
                                try {
                                    if (debug) LOC.debugT(subloc,"Initializing handler <{0}>", Args.set(handler));
                                    handler.init(this.new HandlerContextImpl(rfmName));
                                    if (debug) LOC.debugT(subloc,"Initialized handler <{0}>", Args.set(handler));
                                } catch(HandlerAbortException aex) {
                                    LOC.catching(subloc, aex);
                                    // A handler whose init aborts is replaced by the undefined
                                    // handler, which is then cached for this name.
                                    handler = undefinedCallHandler;
                                }
                            }
                        } 
                    } catch(ClassNotFoundException cex) {
                        // Only these failures are logged and turned into the undefined handler;
                        // any other exception leaves getHandler without caching anything.
                        LOC.catching(subloc, cex);
                    } catch(InstantiationException iex) {
                        LOC.catching(subloc, iex);
                    } catch(IllegalAccessException aex) {
                        LOC.catching(subloc, aex);
                    } catch(NullPointerException nex) {
                        LOC.catching(subloc, nex);
                    } catch(LinkageError lerr) {
                        LOC.catching(subloc, lerr);
                    }
                    if(handler == null) {
                        handler = undefinedCallHandler;
                    }
                    //put the handler in cache
                    implementorCache.put(rfmName,handler);
                }    
            }
            else {
                //Retrieve Java handler from database 
                try {
                    // Database lookups are not cached here.
                    handler = handlerBuilder.getHandler(rfmName);
                } catch (Exception e) {
                    LOC.catching(subloc, e);
                }
                if(debug && handler != null) LOC.debugT(subloc, "Loaded handler <{0}> from database", Args.set(handler));
                if (handler == null) {
                    Exception lastEx = handlerBuilder.getLastHandlerException();
                    // When the builder recorded an exception, it is thrown to handleRequest2
                    // instead of falling back to the undefined handler.
                    if (lastEx != null) {
                        LOC.throwing(subloc, lastEx);
                        throw lastEx;
                    }
                    handler = undefinedCallHandler;
                }
            }
        }

        if (path) LOC.exiting(subloc,handler);
        
        return handler;
    }
    

	/**
	 * Returns false when this VM's index cannot be read. Otherwise it adds the index to the shared
	 * VM index set under the VM index lock, then maps the shared context and stores this VM's
	 * request context in the static alertRequestContext.
	 */
	private boolean updateSharedRequestContext() throws NotShareableException {

		int myIndex;
		try {
			// VmInfo may already have been unmapped in case of VM shutdown
			// --> this request must be excluded.
			myIndex = VmInfo.getStateInfo().getVmIndex();
		}
		catch (Exception exc) {
			LOC.warningT("SharedRequest statistics not updated (VM aborted, see dev trace)");
			return false;
		}

		SharedLock lock = SharedContext.getVMIndexLock();
		try {
			// The VM index travels into the locked runnable boxed in the args array, and run reads
			// it back as args[0].
			lock.executeLockedWithException(new SharedLock.RunnableWithException(new Object[] {
				new Integer(myIndex) }) {
	
				public Object run(Object[] args) throws Exception {
					// Copy, add and write back run inside the lock, so they do not interleave with
					// another holder of the same lock.
					SharedContext sharedContext = alertStorageManager.copySharedMonitorContext();
					Set vmIndex = sharedContext.getVMIndex();
					vmIndex.add((Integer) args[0]);
					alertStorageManager.updateSharedMonitorContext(sharedContext);
					return null;
				}
			});
		}
		catch (Exception e) {
			// the only checked exception expected here is NotShareableException
			throw (NotShareableException) e;
		}

		//now: get the context of this very VM.
		SharedContext sharedContext = alertStorageManager.mapSharedMonitorContext();
		// The only place that assigns alertRequestContext.
		alertRequestContext = sharedContext.getRequestContextVM(myIndex);
	
		return true;
	}

	/**
	 * Failures to map the shared context are only traced, so start carries on.
	 */
	private void activateAlertMonitorContext() {
		try {
			SharedContext sharedContext = alertStorageManager.mapSharedMonitorContext();
			sharedContext.setRFCContainerRunning(true);
		}
		catch (NotShareableException e) {
			LOC.traceThrowableT(500, "Activation of Alert Monitor Context failed.", e);
		}
	}
	
	/**
	 * Failures to map the shared context are only traced, so stop carries on.
	 */
	private void deactivateAlertMonitorContext() {
		try {
			SharedContext sharedContext = alertStorageManager.mapSharedMonitorContext();
			sharedContext.setRFCContainerRunning(false);
		}
		catch (NotShareableException e) {
			LOC.traceThrowableT(500, "Deactivation of Alert Monitor Context failed.", e);
		}
	}
	
    private static final String   RFC_TRACE_LOCATION   = "com.sap.vmc.rfc";
	private static StorageManager alertStorageManager;
	/**
	 * Static, so all dispatchers in the class loader count into the same per-VM context.
	 */
	private static RequestContext alertRequestContext;   
      
  	/**
  	 * Does nothing unless handleRequest2 marked a debug session. The flag is cleared before the
  	 * backend is stopped, so a second call returns at once.
  	 */
  	public static void checkStopDebug() {
  		if (debugSession == false) return;
  		debugSession = false;
  		CVM.consolePrintf("CVM: RFCDispatcher: stopping debug session");
  		CVM.stopDebugBackend();
  	}
  	
  	/**
  	 * Set only by handleRequest2 after a handler ran with the debugger backend started.
  	 */
  	private static boolean debugSession = false;
  	

  }
