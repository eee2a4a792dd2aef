package com.sap.vmc.remserver;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoTraceListener;
import com.sap.conn.jco.rt.JTSRepository;
import com.sap.conn.jco.rt.VMCServer;
import com.sap.vmc.core.SystemInfo;
import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.krn.sysinfo.SapSys;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;
import com.sap.vmc.service.requestnotification.RequestNotificationDispatcher;
import com.sap.vmc.service.requestnotification.RequestNotificationFactory;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionManagerFactory;

import java.util.Properties;

/**
 * Runs the RFC server
 * 
 * @see com.sap.conn.jco.rt.VMCServer
 *
 */
public abstract class RfcServer extends Thread implements DefinedSystemProperties, ResourceKeys, VMCServer.ServerThread {
	
	static {
		// Applied when the class is loaded, so the JCo trace settings take effect before the
		// repository and any dispatcher are created.
		String jcoTraceLevel = System.getProperty("vmc.jco.trace");
		String jrfcTraceLevel = System.getProperty("vmc.jrfc.trace");
		if (jrfcTraceLevel != null) {
			JCo.setMiddlewareProperty("jrfc.trace", jrfcTraceLevel);
		}		
		if (jcoTraceLevel != null) {
			JCo.setProperty(
					"jco.trace_level",
					jcoTraceLevel);
		}		
	}
	
	public static final String LOGGING_SUBCATEGORY = "RemoteFunctionCall";

	/**
	 * Declared before repository because createRepository logs through LOC during static
	 * initialisation. Moving it below would make that logging run while LOC is still null.
	 */
	private static final Location          LOC      = 
		Location.getLocation("com.sap.vmc.remserver.RfcServer");
	private static final LocalizableCategory  CAT      = 
		LocalizableCategory.getCategory("/System/Server", LOGGING_SUBCATEGORY);
	private static SessionManager          sessionManager = SessionManagerFactory.getInstance();
	private static JCoRepository           repository       = 
		createRepository();
	private static ClassLoader             rfmServerClassLoader;
	private static RequestNotificationDispatcher 
								           reqNotificationDispatcher = RequestNotificationFactory.getInstance();
	/**
	 * Allocated in advance so exitRfcServer can build its message without needing much new memory.
	 * This matters after an error such as OutOfMemoryError.
	 */
	private static StringBuffer            emergencyBuffer  = new StringBuffer(512);
	
    /**
     * RFC Server running out-of-process means in another java VM then the ABAP VM.
     */
    public static class OutOfProcessServer extends RfcServer {
    	public OutOfProcessServer() {
    		super("RFC Server (out-of-process)");
    		SapSys.startService(1);
    	}
    	
    	/**
    	 * Called from the RfcServer constructor before this subclass's instance fields are set, so
    	 * it uses only static fields.
    	 */
    	protected VMCServer createDispatcher() {
    		return new RFCDispatcher(repository, sessionManager, this, reqNotificationDispatcher, false);
    	}
		
    }		

    /**
     * RFC Server running in-process means in the same java VM as the ABAP VM.
     */
    public static class InProcessServer extends RfcServer {
    	public InProcessServer() {
    		super("RFC Server (in-process)");
    		SapSys.startService(2);
    	}
    	
    	/**
    	 * Identical to the out-of-process variant except for the final true flag.
    	 */
    	protected VMCServer createDispatcher() {
    		return new RFCDispatcher(repository, sessionManager, this, reqNotificationDispatcher, true);
    	}
		
    }		

	/**
	 * Listener for JCO errors.
	 */
	private static class JCOListener implements VMCServer.ErrorListener, VMCServer.ExceptionListener, 
		VMCServer.StateChangedListener, JCoTraceListener {
		private VMCServer server;
		
		/**
		 * The listener methods are registered statically with VMCServer, so they receive events
		 * from every server. The stored server filters them to this one.
		 */
		JCOListener(VMCServer server) {this.server = server;}
		
		public void serverErrorOccurred(VMCServer srv, Error error) {
			if (server == srv) {
				// if java virtual machine is broken, we can do a real shutdown only
				if (error instanceof VirtualMachineError)
					exitRfcServer(srv.getThread(), error, 1);
				CAT.logThrowable(500, LOC, RESOURCE_BUNDLE_NAME, 
					RK_JCO_PROBABLY_NOT_OPERATIONAL, "RFC Container is not operational", error);
			}
		}

		public void serverExceptionOccurred(VMCServer srv, Exception exc) {
			if (server == srv)
				CAT.logThrowable(400, LOC, RESOURCE_BUNDLE_NAME, 
					RK_JCO_PROBABLY_NOT_OPERATIONAL, "RFC Container is not operational", exc);
		}

		public void serverStateChangeOccurred(VMCServer srv, int oldState, int newState) {
			if (LOC.bePath())
				LOC.pathT("JCO: Server state changed from [{0}] to [{1}]", 
					Args.set(getStateString(oldState), getStateString(newState)));
		}

		public void trace(int traceLevel, String message) {
			// Maps JCo trace levels to severities: 3 and above go to 100, 2 goes to 200, and 1
			// goes to 300. Level 0 and below are dropped.
			if (traceLevel > 0) {
				int severity;
				if (traceLevel > 2)
					severity = 100;
				else if (traceLevel > 1)
					severity = 200;
				else
					severity = 300;
				LOC.logT(severity, "JCO: Trace (level {0}): {1}", Args.set(traceLevel, message));
			}
		}
		
		/**
		 * Lists only the STARTED (2), LISTENING (8) and TRANSACTION (0x10) bits. A state with none
		 * of these bits set yields an empty string.
		 */
		private String getStateString(int state) {
			StringBuffer result = new StringBuffer();
			if ((state & 2) != 0) {
				if (result.length() > 0)result.append(", ");
				result.append("STARTED");
			}
			if ((state & 8) != 0) {
				if (result.length() > 0)result.append(", ");
				result.append("LISTENING");
			}
			if ((state & 0x10) != 0) {
				if (result.length() > 0)result.append(", ");
				result.append("TRANSACTION");
			}
			return result.toString();
		}
	}

	private VMCServer dispatcher;
    private JCOListener jcoListener;

	/**
	 * Setup the server.
	 */
    public RfcServer(String name) {
		super(name);
		final String subloc = "RfcServer()";
		boolean debug = LOC.beDebug();
		boolean path  = LOC.bePath();
		if (path)
			LOC.entering(subloc, Args.set(name));

    	// Done before the listener is built, because the listener filters events by this
    	// dispatcher.
    	dispatcher = createDispatcher();
		if (debug)
			LOC.debugT(subloc, "Using session manager <{0}>, repository <{1}>, dispatcher <{2}>, " +
				"classloader <{3}>request notification dispatcher <{4}>", 
				new Object[] {sessionManager, repository, dispatcher, 
				rfmServerClassLoader, reqNotificationDispatcher});
		
		jcoListener = new JCOListener(dispatcher);
		VMCServer.addServerErrorListener(jcoListener);
		VMCServer.addServerExceptionListener(jcoListener);
		VMCServer.addServerStateChangedListener(jcoListener); 
		
    	if (path) {
			 if (debug)
			 	LOC.debugT(subloc, "Added JCO listener <{0}>", Args.set(jcoListener)); 
			 LOC.exiting(subloc);
    	}
    }
	
	
	
	/**
	 * Run the server
	 */
	public void run() {
		// repository is null when createRepository failed. In that case the server goes straight
		// to exit code 4.
		if (repository != null		    
		    && dispatcher != null && sessionManager != null) {
			try {
				dispatcher.start();
				CAT.info(LOC, RESOURCE_BUNDLE_NAME, RK_JCO_STARTED_INFO, "&1 started", getName());
				// Blocks until the dispatcher stops. Every path out of run then ends the VM
				// through exitRfcServer, which does not return.
				dispatcher.run();
			} catch (Throwable t) {
				// internal dispatcher error occured
				// we can do a real shutdown here
				exitRfcServer(this, t, 2);
			}
			
			// dispatcher has returned, let VM do it's shutdown
			exitRfcServer(this, null, 3);
		}
		
		// the creation of components goes wrong, so we say that java layer is not operational
		exitRfcServer(this, null, 4);
	}


	/**
	 * Stop the server properly (e.g. after dispatcher shutdown).
	 */
	public synchronized void stopServer() {
		// Unsynchronised callers would race with this only through getServer(). dispatcher is set
		// in the constructor and is never reset.
		dispatcher.stop();
	}

	
	/**
	 * 
	 * @return the dispatcher instance
	 */
	public VMCServer getServer()
	{
		return dispatcher;
	}
	
    // factory
    protected abstract VMCServer createDispatcher();


    /**
     * Ensure that the JCO listener is removed
     */
    protected void finalize() {
    	if (jcoListener != null) {
    		VMCServer.removeServerErrorListener(jcoListener);
    		VMCServer.removeServerExceptionListener(jcoListener);
    		VMCServer.removeServerStateChangedListener(jcoListener);
    		JCo.removeTraceListener(jcoListener);
    		jcoListener = null;
    	}
    }

	/**
	 * Records the reason for the termination and exits the java VM.
	 * 
	 * @param thread the thread for which the shutdown is initiated
	 * @param t the Throwable which forces fatal VM shutdown or null
	 * @param rc the return code
	 */
	static void exitRfcServer(Thread thread, Throwable t, int rc) {
		// The finally block makes the VM exit with rc even if building or recording the message
		// throws.
		try {
			if (thread != null) {
				// The static buffer is appended to, not cleared, so any text from an earlier call
				// stays in front.
				emergencyBuffer.append(thread.getName()).append(" stopped, ");
			}
			if (t != null) {
				emergencyBuffer.append(t.getClass().getName());
				String msg = t.getMessage();
				if (msg != null && msg.length() > 0) {
					emergencyBuffer.append(":").append(msg);
				}
				emergencyBuffer.append(", ");
			}
			emergencyBuffer.append("terminate VM");
			String errorText = emergencyBuffer.toString();
			// Records the text as the VM error text before exiting.
			VmcEventContainer.setVmErrTxt(errorText, true, t);
			System.out.println(errorText);
		} finally {
			System.exit(rc);
		}
	}
	
	/**
	 * Returns the properties required for local ABAP connections.
	 * @return ABAP connection properties
	 */
	protected static Properties getLocalABAPConnectionProperties() {
	  	Properties props = new Properties();
		props.setProperty("jco.server.type", 
			"V");
		props.setProperty("jco.client.type", 
			"V");
		props.setProperty("jco.client.client", 
			"000");
		props.setProperty("jco.client.user", 
			"dummy");
		props.setProperty("jco.client.passwd", 
			"dummy");
		props.setProperty("jco.client.lang", 
			"D");	
		props.setProperty("jco.client.ashost",
			"localhost");
		props.setProperty("jco.client.sysnr",
			"00");
			
		return props;
  	}

	/**
	 * Creates the JCO repository for the current engine type.
	 * 
	 * @return JCO repository for RFM server
	 */
	private static JCoRepository createRepository() {
		final String subloc = "getRepository()";

		Object o = null;
		// Engine type 1 uses a JTSRepository. All other engine types load the repository from the
		// JCo destination named by the property, which defaults to VMC_REPOSITORY.
		if (SystemInfo.getEngineType() == 1) {
			o = new JTSRepository();
		}
		else {
			try {
				
				o = JCoDestinationManager.getDestination(
					System.getProperty(
						"vmc.rfccontainer.jcoRepositoryDestination", 
						"VMC_REPOSITORY")
				).getRepository();
			}
	  		catch (JCoException jex) {
	  			// The failure is only logged. The null repository that results makes run exit with
	  			// code 4.
	  			LOC.catching(subloc, jex);
	  		}
		}
	  	return (JCoRepository)o;
	}
}
