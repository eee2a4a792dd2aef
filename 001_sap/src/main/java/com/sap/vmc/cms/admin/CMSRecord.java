package com.sap.vmc.cms.admin;

import com.sap.vmc.logging.Location;

/**
 * A single CMSRecord. What is recorded is processing time on different layers
 */
public class CMSRecord {

	/**
	 * Held for logging but not used by the methods of this class.
	 */
	private static final Location LOG = Location.getLocation(CMSRecord.class);

	private int type;

	private int version;

	private String module;

	private String action;

	/**
	 * Starts at 0 until setProcessingLayer is called.
	 */
	private int processingLayer = 0;

	private String requestName;

	private String userName;

	private String systemId;

	private String clientId;

	/**
	 * writeRecord fills endTimestamp as 1000 times the milliseconds clock, so timestamps here are
	 * microseconds; startTimestamp must use the same unit for the two to be compared.
	 */
	private long startTimestamp; // timestamp for begin

	private long startTimestampPerf; // performance counter for begin

	private long endTimestamp; // timestamp for end

	/**
	 * Taken from a performance counter, so it need not equal endTimestamp minus startTimestamp.
	 */
	private long elapsedTimePerf; // elapsed time from performance counter

	private String jarmRequestName;

	private String jarmUserName;

	private String jarmComponentName;

	private int level = 0;

	private long grossTime;

	private long netTime;

	private long grossCpuTime;

	private long grossAllocMem;

	/**
	 * False until setValid(true); nothing in this class sets it otherwise.
	 */
	private boolean isValid = false;

	/**
	 * Becomes true only through setElapsedTime and decides whether writeRecord overwrites the end
	 * timestamp.
	 */
	private boolean isComplete;

	/**
	 * Private so that every record is created with a module and an action.
	 */
	private CMSRecord() {
		// avoid to use default constructor
	}

	/**
	 * Constructor for a CMS record instance.
	 * 
	 * @param module
	 *            the module name
	 * @param action
	 *            the action name
	 */
	public CMSRecord(String module, String action) {
		this.module = module;
		this.action = action;
		// A new record is incomplete until an elapsed time is set.
		isComplete = false;
	}

	/**
	 * Sets the type of CMS record.
	 * 
	 * @param type
	 *            the type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Gets the type of CMS record.
	 * 
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Sets the version of CMS record.
	 * 
	 * @param version
	 *            the version
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Gets the version of CMS record.
	 * 
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Sets the start timestamp of CMS record.
	 * 
	 * @param startTimestamp
	 *            the start timestamp
	 */
	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	/**
	 * Sets the start timestamp perf of CMS record.
	 * 
	 * @param startTimestampPerf
	 *            the start timestamp perf
	 */
	public void setStartTimestampPerf(long startTimestampPerf) {
		this.startTimestampPerf = startTimestampPerf;
	}

	/**
	 * Gets the start timestamp of CMS record.
	 * 
	 * @return the start timestamp
	 */
	public long getStartTimestamp() {
		return startTimestamp;
	}

	/**
	 * Gets the start timestamp perf of CMS record.
	 * 
	 * @return the start timestamp perf
	 */
	public long getStartTimestampPerf() {
		return startTimestampPerf;
	}

	/**
	 * Sets the end timestamp of CMS record.
	 * 
	 * @param endTimestamp
	 *            the end timestamp
	 */
	public void setEndTimestamp(long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	/**
	 * Sets the elapsed time of CMS record and marks it complete.
	 * 
	 * @param elapsedTimePerf
	 *            the elapsed time
	 */
	public void setElapsedTime(long elapsedTimePerf) {
		// Setting the elapsed time also marks the record complete, so a later writeRecord keeps
		// any end timestamp set before.
		this.elapsedTimePerf = elapsedTimePerf;
		isComplete = true;
	}

	/**
	 * Gets the end timestamp of CMS record.
	 * 
	 * @return the end timestamp
	 */
	public long getEndTimestamp() {
		return endTimestamp;
	}

	/**
	 * Gets the module of CMS record.
	 * 
	 * @return the module
	 */
	public String getModule() {
		return module;
	}

	/**
	 * Gets the action of CMS record.
	 * 
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * Gets the client id of CMS record.
	 * 
	 * @return the client id
	 */
	public String getClientId() {
		return clientId;
	}

	/**
	 * Sets the client id of CMS record.
	 * 
	 * @param clientId
	 *            the client id
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * Gets the jarm request name of CMS record.
	 * 
	 * @return the jarm request name
	 */
	public String getJARMRequestName() {
		return jarmRequestName;
	}

	/**
	 * Sets the jarm request name of CMS record.
	 * 
	 * @param jarmRequestName
	 *            the jarm request name
	 */
	public void setJARMRequestName(String jarmRequestName) {
		this.jarmRequestName = jarmRequestName;
	}

	/**
	 * Gets the jarm user name of CMS record.
	 * 
	 * @return the jarm user name
	 */
	public String getJARMUserName() {
		return jarmUserName;
	}

	/**
	 * Sets the jarm user name of CMS record.
	 * 
	 * @param jarmUserName
	 *            the jarm user name
	 */
	public void setJARMUserName(String jarmUserName) {
		this.jarmUserName = jarmUserName;
	}

	/**
	 * Gets the jarm component name of CMS record.
	 * 
	 * @return the jarm component name
	 */
	public String getJARMComponentName() {
		return jarmComponentName;
	}

	/**
	 * Sets the jarm component name of CMS record.
	 * 
	 * @param jarmComponentName
	 *            the jarm component name
	 */
	public void setJARMComponentName(String jarmComponentName) {
		this.jarmComponentName = jarmComponentName;
	}

	/**
	 * Gets the elapsed time.
	 * 
	 * @return the elapsed time
	 */
	public long getElapsedTime() {
		return elapsedTimePerf;
	}

	/**
	 * Gets the gross alloc mem.
	 * 
	 * @return the gross alloc mem
	 */
	public long getGrossAllocMem() {
		return grossAllocMem;
	}

	/**
	 * Sets the gross alloc mem.
	 * 
	 * @param grossAllocMem
	 *            the new gross alloc mem
	 */
	public void setGrossAllocMem(long grossAllocMem) {
		this.grossAllocMem = grossAllocMem;
	}

	/**
	 * Gets the gross cpu time.
	 * 
	 * @return the gross cpu time
	 */
	public long getGrossCpuTime() {
		return grossCpuTime;
	}

	/**
	 * Sets the gross cpu time.
	 * 
	 * @param grossCpuTime
	 *            the new gross cpu time
	 */
	public void setGrossCpuTime(long grossCpuTime) {
		this.grossCpuTime = grossCpuTime;
	}

	/**
	 * Gets the gross time.
	 * 
	 * @return the gross time
	 */
	public long getGrossTime() {
		return grossTime;
	}

	/**
	 * Sets the gross time.
	 * 
	 * @param grossTime
	 *            the new gross time
	 */
	public void setGrossTime(long grossTime) {
		this.grossTime = grossTime;
	}

	/**
	 * Gets the net time.
	 * 
	 * @return the net time
	 */
	public long getNetTime() {
		return netTime;
	}

	/**
	 * Sets the net time.
	 * 
	 * @param netTime
	 *            the new net time
	 */
	public void setNetTime(long netTime) {
		this.netTime = netTime;
	}

	/**
	 * Gets the level.
	 * 
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Sets the level.
	 * 
	 * @param level
	 *            the new level
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Gets the processing layer.
	 * 
	 * @return the processing layer
	 */
	public int getProcessingLayer() {
		return processingLayer;
	}

	/**
	 * Sets the processing layer.
	 * 
	 * @param processingLayer
	 *            the new processing layer
	 */
	public void setProcessingLayer(int processingLayer) {
		this.processingLayer = processingLayer;
	}

	/**
	 * Gets the request name.
	 * 
	 * @return the request name
	 */
	public String getRequestName() {
		return requestName;
	}

	/**
	 * Sets the request name.
	 * 
	 * @param requestName
	 *            the new request name
	 */
	public void setRequestName(String requestName) {
		this.requestName = requestName;
	}

	/**
	 * Gets the system id.
	 * 
	 * @return the system id
	 */
	public String getSystemId() {
		return systemId;
	}

	/**
	 * Sets the system id.
	 * 
	 * @param systemId
	 *            the new system id
	 */
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	/**
	 * Gets the user name.
	 * 
	 * @return the user name
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Sets the user name.
	 * 
	 * @param userName
	 *            the new user name
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Sets the action.
	 * 
	 * @param action
	 *            the new action
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Sets the module.
	 * 
	 * @param module
	 *            the new module
	 */
	public void setModule(String module) {
		this.module = module;
	}

	/**
	 * Checks if is valid.
	 * 
	 * @return true, if is valid
	 */
	public boolean isValid() {
		return isValid;
	}

	/**
	 * Sets the valid.
	 * 
	 * @param isValid
	 *            the new valid
	 */
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	/**
	 * Appends this record to the CMS controller, setting the end timestamp
	 * first if the record is not complete.
	 */
	public void writeRecord() {

		// Only incomplete records get a fresh end timestamp; e.g. a clock of 1700 ms gives
		// 1700000.
		if (!isComplete) {
			setEndTimestamp(1000 * System.currentTimeMillis());
		}

		// Fails with NullPointerException if no CMS controller has been registered.
		CMSControllerFactory.getInstance().appendRecord(this);
	}

}
