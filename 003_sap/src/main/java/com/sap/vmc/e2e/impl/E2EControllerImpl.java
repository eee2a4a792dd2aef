package com.sap.vmc.e2e.impl;

import com.sap.vmc.core.internal.time.PerfTimes;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.e2e.admin.E2EController;
import com.sap.vmc.e2e.admin.E2EControllerFactory;
import com.sap.vmc.e2e.admin.E2ERecord;
import com.sap.vmc.krn.param.SapParam;
import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.sat.SatConstants;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Controller instance for E2E tracing.
 * THREAD SAFETY NOTE:
 * An E2EController contains context data stored in methods beginRequest(...)  and endRequest() 
 * which are called for and from the same thread. This data belongs to the one request the
 * controller is responsible for. But two or more controllers may use the same file storage. So  
 * JVM wide locks are needed before reading and writing request records.
 */
public class E2EControllerImpl 
implements SatConstants, E2EController {
    public static final int E2E_VERSION = 1;

	private static final Location LOG;
	static {
		LOG = Location.getLocation(E2EControllerImpl.class);
	}

    private static final String WILDCARD_ARG = "*";
    
    private static final String E2E_PROPERTY_ENABLE = "vmc.e2e.enable";
    /**
     * Read once while the class initialises; when true, beTraced(int) returns true for any flags,
     * so every request is traced regardless of its passport.
     */
    private static boolean e2eIsEnabled = false; 

    /**
     * Initialises the E2EController factory
     */
	static {
	    // Registers this class as the factory's controller the first time the class is loaded, so
	    // the factory's instance only exists after that.
	    new E2EControllerFactory() {
	        void init() {
	            controller = new E2EControllerImpl();
	        }
	    }.init();
	    // Check SysProp for E2E Configuration
	    String propString = System.getProperty(E2E_PROPERTY_ENABLE);
	    if (propString != null) {
	        // accept various affirmative values
	        e2eIsEnabled = (propString.equalsIgnoreCase("true") 
	                || propString.equalsIgnoreCase("on")
                    || propString.equalsIgnoreCase("yes")
                    || propString.equals("1") );
	        if ( e2eIsEnabled ) {
	            LOG.infoT("<init>", "VMC E2E tracing was turned on via System property {0} = {1}",
                        Args.set(E2E_PROPERTY_ENABLE, propString));
	        }
	    }
	}

	/**
	 * 17 is 0x11, so both the local level (low nibble) and the external level (bits 4 and up)
	 * start at 1.
	 */
	private static final int LOCAL_TRACE_LEVEL_NONE = 17;
    
	/**
	 * Local trace level - 
	 * low nibble: local trace level
	 * high nibble: external trace level
	 */
	private int traceMask = LOCAL_TRACE_LEVEL_NONE;

	/**
	 * Bit 7 of the passport flags; a second trace request is read from bit 15 in beTraced(int).
	 */
	private static final int PASSPORT_FLAGS_E2E = 128;
	
	/**
	 * SAP Passport information, with the E2E flag indicating if E2E tracing
	 * should be performed.
	 */
    private int sapPassportFlags = 0;
    
    /**
     * Current processing layer, initially the system layer
     */
	private int currentProcessingLayer = 1;	
		
	/**
	 * end-to-end tracing data, common for the one current request
	 */
	private E2ERequestData currentRequestData = null;
	
	/**
	 * Set only when a request is traced and cleared in endRequest(), so outside a traced request
	 * the getters return null or 0.
	 */
	private String guid, connectionId, clientId, requestName, userName, sessionId;
	private int connectionCounter;


    /*
     *  METHODS FOR CONTROLLING A REQUEST PROCESSING
     */
	/**
	 * begin of processing - the E2E flags are evaluated and, if the request
	 * is traced, the request data is initialized
	 */
	public void beginRequest(String userName,
			String sessionId,
			String requestName, int traceFlags,
			String guid, byte[] connectionIdBytes, int connectionCounter,
			String clientId) 
	{
		// save the current relevant request processing data and modified to contain the flags
		// based on instrumentation configuration and potentially received SAP passport
        this.sapPassportFlags = traceFlags;
        
        // check for profile parameter if remote tracing is allowed
        if ( beTraced() )
        {            
            // An absent parameter means remote tracing is accepted; only "true" (any case) or "1"
            // accept it, so any other set value refuses.
            String acceptString = SapParam.getValue("rstr/accept_remote_trace");
            boolean accept = (acceptString == null) ? true /* default */
                    : acceptString.equalsIgnoreCase("true") || acceptString.equals("1");
            if ( ! accept )
            {
                // don't perform E2E records when profile parameter rstr/accept_remote_trace
                // has been set to "false" = do not accept any remote tracing.
                // set the flags permanently
                this.sapPassportFlags = resetE2EFlag(this.sapPassportFlags);
                // Logged once per refused request, and only when the passport or the system
                // property asked for tracing.
                LOG.infoT("beginRequest()", 
                        "No E2E tracing allowed because profile parameter " +
                        "rstr/accept_remote_trace={0}", 
                        Args.set(acceptString));
            }
        }
		// tell the controller about the external tracing level
        traceMask = (traceMask & 0x0F) | (sapPassportFlags << 4);
       
        // save passport information and perform and other local tracing
		if (beTraced()) 
		{
            // preserve request data across calls
	        this.guid = guid;
	        // Uses the platform default charset; trim() removes padding, so a blank id becomes an
	        // empty string, not null.
	        this.connectionId = (connectionIdBytes == null)? null : new String(connectionIdBytes).trim();
	        this.connectionCounter = connectionCounter;
	        this.userName = userName;
	        this.sessionId = sessionId;
	        this.clientId = clientId; 
	        this.requestName = requestName;

			// Per-controller field: appended records go to the request this controller began.
			currentRequestData = initRequestData(this.guid, this.connectionId, 
												 this.connectionCounter, this.clientId, 
								                 this.requestName, this.userName, 
                                                 this.sessionId);
        }
        else {
        	// With no data, appendRecord() logs an error and drops records, and endRequest()
        	// stores nothing.
        	currentRequestData = null;
        }                                                       
	}

	/**
	 * end processing
	 */
	public void endRequest() {
        // Checked again at the end because the flags may have changed since beginRequest(), for
        // example through resetData(). If tracing is now off, the data built at begin is neither
        // finalised nor stored.
        if (beTraced()) {
        	// finalize and store request data in permanent container
        	finalizeRequestData();	
	        // write permanently
	        storeRequestData();
        }
        
        // clean up trace-related variables that are set in beginRequest()
        connectionId = null;
        guid = null;
        connectionCounter = 0;
        requestName = null;
        clientId = null;
        sessionId = null;
        userName = null;
	}

    /**
     * Resets all Statistics data and other E2E-relevant information to its
     * initial state 
     */
    public void resetData() {
        // Sets the local and external levels back to 1, as at construction.
        traceMask = LOCAL_TRACE_LEVEL_NONE;
        // Clears only the E2E bits, so other passport bits are kept; see resetE2EFlag().
        sapPassportFlags = resetE2EFlag(sapPassportFlags);
        connectionId = null;
        guid = null;
        connectionCounter = 0;
        requestName = null;
        clientId = null;
        sessionId = null;
        userName = null;
        currentRequestData = null;
	}
	
	/* 
	 * ACCESS TO GENERAL REQUEST DATA
	 */
	public String getUserName() {
		return userName;
	}

	public String getRequestName() {
		return requestName;
	}

    /**
     * Falls back to the session key of the current thread when no traced request has set an id.
     */
    public String getSessionId() {
        if (sessionId == null)
            return SapSession.readSessionKey();
        else
            return sessionId;
	}

	public String getGUID() {
		return guid;
	}

	public String getConnectionId() {
        return connectionId;
	}

    public int getConnectionCounter() {
        return connectionCounter;
	}

    public String getClientId() {
        return clientId;
    }
    
    public int getClientNumber() {
        // Throws NumberFormatException when clientId is null or not numeric, for example outside a
        // traced request.
        return Integer.valueOf(clientId).intValue();
	}

	/** 
	 * local SAT level of the current worker
	 * */
	public int getLocalSATLevel() {
		return this.traceMask & 0x0F;
	}

	/** 
	 * external SAT level of another SAP system form the passport information
	 * */
	public int getExternalSATLevel() {
		// Arithmetic shift, so a negative mask gives a negative external level.
		return this.traceMask >> 4;
	}

	/**
	 * Checks the current SAP passport flags.
	 * 
	 * @return true if E2E tracing is on
	 */
	public boolean beTraced() {
		return beTraced(this.sapPassportFlags);
	}

	/**
	 * Returns true if the specified flags request SAT trace.
	 * <p>
	 * @param flags The flags to test
	 * @return true if trace is requested, false otherwise
	 */
	public boolean beTraced(int flags) {
	    // E2E tracing is turned on via the system property
	    if ( e2eIsEnabled ) {
	        return true;
	    }
	    // E2E flag
	    if ( (flags & PASSPORT_FLAGS_E2E) != 0) { 
			// Otherwise bit 15 decides: for flags 0x8000 the byte is 0x80, which masked with ~0x7F
			// is non-zero, so the request is traced.
			return true;
		}
		else {			
            // otherwise the high bit of the second byte requests tracing
			return ((byte) ((flags >> 8) & 0xFF) & ~0x7F) != 0;
		}
	}
	
	/**
	 * Resets all E2E-specific flags in the specified flags.
	 * 
	 * @param flags The flags to clear e2e bits from
	 * @return The cleared flags
	 */
	private int resetE2EFlag(int flags) {
	    // reset the E2E flag if set, otherwise keep only the low 15 bits
	    if ((flags & PASSPORT_FLAGS_E2E) != 0) {
            // Bit 7 is cleared together with bit 15 and everything above it.
            flags = flags & ~(PASSPORT_FLAGS_E2E) & 0x7FFF;
	    }
	    else {
	        // Clears bit 15 and everything above it; for example 0x18005 becomes 0x0005.
	        flags = flags & 0x7FFF;
	    }
		return flags;
	}


	/*
	 * METHODS FOR RECORD CONTROL
	 */
	/**
	 * Sets the processing layer. It specifies the layer on which the request is being processed now.
	 * Modules/components and actions called on different layers.  
	 *
	 * @param layer			The processing layer (1 = system, 2 = application, 3 = database or undefined)
	 * 
	 */
	public void setProcessingLayer(int layer) {
		currentProcessingLayer = layer;
	}
	
	public int getProcessingLayer() {
	    return currentProcessingLayer;
	}
	
	/**
	 * Appends a record to the current request data.
	 * 
	 * @param record        E2ERecord containing all information items 
	 */
	public void appendRecord(E2ERecord record) {
		String subloc = "appendRecord()";
		
		if (currentRequestData == null) {
			LOG.errorT(subloc, "No currentRequestData");
			return;
		}
		if (record == null) {
			LOG.errorT(subloc, "No record");
			return;
		}
		// Records are only collected here; their times count toward the totals only when
		// finalizeRequestData() runs at endRequest().
		currentRequestData.records.add(record);
	}
	
	
	
	/*
	 * INTERNAL LOGIC
	 */	
	private E2ERequestData initRequestData(String guid, String connectionId, int connectionCounter,
									       String clientId, String requestName,
									       String userName, String sessionId) 
	{								   
		// Opened at the start of each traced request; storeRequestData() closes it after writing,
		// inside the storage lock.
		FileLockManager.openVmDOS();
		
        E2ERequestData requestData = new E2ERequestData();
        
		requestData.guid = guid;
		requestData.connectionId = connectionId;
		requestData.connectionCounter = connectionCounter;
		requestData.clientId = clientId;
		requestData.requestName = requestName;
		requestData.userName = userName;
		// convert start timestamp to microseconds (msec is multiplied by 1000)
		requestData.startTimestamp = System.currentTimeMillis() * 1000;
		requestData.startTimestampPerf = PerfTimes.getTimeMicros();
		
		return requestData;
	}

   /**
     * Aggregates the times and resource usage of the records into the
     * current request data and sets the end timestamp of the request.
     */
	private void finalizeRequestData() {
		String subloc = "finalizeRequestData()";
		
		E2ERecord record;
		String action;
		
		if (currentRequestData == null) {
			LOG.warningT(subloc, "No currentRequestData");
			return; 
		}
		if (currentRequestData.records == null) {
			LOG.warningT(subloc, "No currentRequestData records");
			return; 
		}
		
		for (int i = 0; i < currentRequestData.records.size(); i++) {
			record = (E2ERecord) currentRequestData.records.get(i);
			action = record.getAction();
			
			switch (record.getProcessingLayer()) {
			
				case 1: // system layer
					LOG.debugT(subloc, "SysLayer module {0}, action {1}", 
								Args.set(record.getModule(), action));
					long dur = record.getElapsedTime();
					// Prepare, execute and cleanup add to totalTime; RFCSend is counted only in
					// usxtTime and stays out of the total.
					if (action.equals("RFCPrepare")) {
						currentRequestData.totalTime += dur;
						currentRequestData.prepTime += dur;
					}
					else if (action.equals("RFCExecute")) {
						currentRequestData.totalTime += dur;
						currentRequestData.procTime += dur;
					}
					else if (action.equals("RFCCleanup")) {
						currentRequestData.totalTime += dur;
						currentRequestData.postTime += dur;
					}
					else if (action.equals("RFCSend")) {
						currentRequestData.usxtTime += dur;
					}
					else {
						LOG.warningT(subloc, "Unknown action {0}", Args.set(action));
					}
					break;
					
				case 2: // application layer
					LOG.debugT(subloc, "AppLayer module {0}, action {1}", 
								Args.set(record.getModule(), action));
					// Only application-layer records get a version and a type; system-layer
					// records are added to the totals without being changed.
					record.setVersion(E2E_VERSION);
					if (action.equals("ReqInfo")) {
						record.setType(2);
					}
					else if (action.equals("CmpInfo")) {
						record.setType(3);
						
						currentRequestData.totalNetTime += record.getNetTime();
						currentRequestData.totalCpu += record.getGrossCpuTime();
						currentRequestData.totalMem += record.getGrossAllocMem();
						// recCount counts only CmpInfo records, so it can be smaller than
						// records.size().
						currentRequestData.recCount++;
					}
					else {
						LOG.warningT(subloc, "Unknown action {0}", Args.set(action));
					}
					break;

				case 3: // database layer
					LOG.debugT(subloc, "DBLayer module {0}, action {1}", 
								Args.set(record.getModule(), action));
					LOG.warningT(subloc, "Unexpected processing layer {0}", 
								Args.set(record.getProcessingLayer()));
					break;
					
				default:
					LOG.warningT(subloc, "Unknown processing layer {0}", 
								Args.set(record.getProcessingLayer()));
					break;
				}
			}
			
		// finally compute timestamp for end of request
		currentRequestData.endTimestamp = currentRequestData.startTimestamp +
				(PerfTimes.getTimeMicros() - currentRequestData.startTimestampPerf);
	}
	
	private void storeRequestData() {
		final String subloc = "storeRequestData()";
		
		if (currentRequestData == null) {
			LOG.warningT(subloc, "No currentRequestData");
			return; 
		}

		try 
		{
			// The JVM-wide storage lock keeps controllers that share the file from interleaving
			// their writes.
			FileLockManager.getVmStorageLock().executeLockedWithException(
				new SharedLock.RunnableWithException() {
					public Object run(Object arguments[]) throws IOException {
						currentRequestData.write();
						// Skipped when write() throws, which leaves the stream open.
						FileLockManager.closeVmDOS();
						return null;
					}
				});
		} catch (Exception e) {
			// Failures are logged and not rethrown, so a failed write never ends the request with
			// an error.
			e.printStackTrace();
			LOG.errorT(subloc, "Could not write E2E RequestData to file {0}",
						Args.set(FileLockManager.getVmStorage().getAbsolutePath()));
			LOG.catching(subloc, e);
		}
	}

	/**
	 * Returns list of E2ERequestData objects from input file
	 * The elements in list can be specified by several parameters categories;
	 * "*" matches any value.
	 * 
	 * @param vmStorage
	 * @param guid
	 * @param connId
	 * @param connCounter
	 * @param requestName
	 * 
	 * @return list of all matching E2ERequestData objects
	 */
	public static ArrayList readRequestData (File vmStorage,
										   String guid, String connId, 
										   Long connCounter, String requestName) 
	{
		final String subloc = "readRequestData()";
		
		if (vmStorage == null) {
			LOG.warningT(subloc, "No vmStorage");
			// Returns null, not an empty list, also when reading fails; callers must handle null.
			return null;
		}
												  	
    	ArrayList requestDataList = null;
    	
		try 
		{
			requestDataList = 
					(ArrayList)FileLockManager.getStorageLock(
											vmStorage).executeLockedWithException(
				new SharedLock.RunnableWithException(
						new Object[] { vmStorage, guid, connId, connCounter, requestName }) {
					public Object run(Object arguments[]) throws IOException 
					{
						ArrayList rdList = new ArrayList();
						
						File vmStorage = (File)arguments[0];						
						DataInputStream vmDIS = new DataInputStream(
								new BufferedInputStream(new FileInputStream(vmStorage)));
						// read() marks the end of the data by leaving guid null; a record whose
						// guid is null is never matched.
						while (true) 
						{
							E2ERequestData rd = new E2ERequestData();
							rd.read(vmDIS);
							if (rd.guid == null) break;
												
							// guid must match or be "*"; a null guid filter throws
							// NullPointerException. For connection id and request name, a null
							// filter or a null stored value always matches. A null counter filter
							// matches any counter; otherwise the counters must be equal.
							if (((rd.guid.equals((String)arguments[1]) || WILDCARD_ARG.equals((String)arguments[1])))
								&& (((arguments[2] == null) || (rd.connectionId == null))
									|| (rd.connectionId.equals((String)arguments[2]) || WILDCARD_ARG.equals((String)arguments[2])))
								&& (((arguments[3] == null)
									|| (rd.connectionCounter == ((Long)arguments[3]).longValue()))
								&& (((arguments[4] == null) || (rd.requestName == null))
								|| (rd.requestName.equals((String)arguments[4]) || WILDCARD_ARG.equals((String)arguments[4])))))
							{
								rdList.add(rd);
							}		
						}
						
						// Not reached when read() throws, so the stream stays open and the error
						// is handled by the outer catch.
						vmDIS.close();
						
						if (rdList.isEmpty()) {
							LOG.debugT(subloc, "Request data list is empty");
						}
						return rdList;
					}		
				});
		} catch (Exception e) {
			e.printStackTrace();
			LOG.errorT(subloc, "Could not read E2E data from file {0}",
						Args.set(vmStorage.getAbsolutePath()));
			LOG.catching(subloc, e);
		}

		return requestDataList;
	}
}
