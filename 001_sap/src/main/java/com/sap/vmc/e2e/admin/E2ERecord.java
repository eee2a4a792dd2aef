package com.sap.vmc.e2e.admin;

import com.sap.vmc.logging.Location;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The storage for an E2E record.
 * 
 */
public class E2ERecord {
  
  private static final Location LOG = Location.getLocation(E2ERecord.class);

  /**
   * Plain separator for the string forms; splitting on it needs the escaped form below, because a
   * bare "|" in a regular expression matches the empty string.
   */
  public static final String E2E_TOKEN_SEPARATOR = "|";
  
  public static final String E2E_TOKEN_SEPARATOR_REG_EXP = "\\|";
  
  /**
   * Placeholder written for a null string field, because writeUTF cannot take null; the read
   * methods turn it back into null, so a real value equal to this placeholder also comes back as
   * null.
   */
  public static final String NULL_STRING = "<null>";
  
  /**
   * E2E record data fields
   */
  private int type;
  private int version;
  private String module;
  private String action;
  private int processingLayer = 0;
  private String guid;
  private String connectionId;
  private long connectionCounter = 0;
  private String requestName;
  private String userName;
  private String systemId; // provider and container
  private String clientId; 
  private long startTimestamp;
  private long startTimestampPerf;
  private long endTimestamp;  
  private long elapsedTimePerf;
  // component administration fields for JARM
  private String jarmRequestName;
  private String jarmUserName;
  private String jarmComponentName;
  private int level = 0;
  private long grossTime;
  private long netTime;
  private long grossCpuTime;
  private long grossAllocMem;
    
  // control 
  private boolean isValid = false;
  /**
   * Stays false until setElapsedTime is called; writeRecord uses it to decide whether to fill in
   * the end time stamp.
   */
  private boolean isComplete;

  /**
   * Default constructor, used when reading records from a stream.
   */
  private E2ERecord(){}

  /**
   * Create an incomplete logging record from basic information.
   */
  public E2ERecord(String module, String action){
    this.module = module;
    this.action = action;
    this.isComplete = false;
  }

  /**
   * Set type of record.
   */  
  public void setType(int type){
    this.type = type;
  }
  
  public int getType() {
    return type;
  }

  /**
   * Set version of record.
   */  
  public void setVersion(int version){
    this.version = version;
  }
  
  public int getVersion() {
    return version;
  }
  
  /**
   * Set start time stamp date/time, measured as comparable long value.
   */  
  public void setStartTimestamp(long startTimestamp) {
    this.startTimestamp = startTimestamp;
  }

  /**
   * Set start time stamp, measured in internal perf counts.
   */  
  public void setStartTimestampPerf(long startTimestampPerf) {
    this.startTimestampPerf = startTimestampPerf;
    // without elapsed time the record is incomplete
  }

  /**
   * Get start time stamp.
   */  
  public long getStartTimestamp() {
    return startTimestamp;
  }

  public long getStartTimestampPerf() {
    return startTimestampPerf;
  }  
  
  /**
   * Set the end time stamp.
   */  
  public void setEndTimestamp(long endTimestamp) {
    this.endTimestamp = endTimestamp;
  }

  /**
   * Only this setter marks the record complete; setting start or end stamps alone does not.
   */
  public void setElapsedTime(long elapsedTimePerf){
    this.elapsedTimePerf = elapsedTimePerf;
    // with the setting of the elapsed time we know
    // the record is complete 
    isComplete = true;
  }
  
  public long getEndTimestamp() {
    return endTimestamp;
  }  
  
  /**
   * Get the module name.
   */  
  public String getModule() {
    return module;
  }

  /**
   * Get the action name.
   */  
  public String getAction() {
    return action;
  }  

  /**
   * Get the E2E client id.
   */  
  public String getClientId() {
    return clientId;
  }
  
  /**
   * Set the client id.
   */  
  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  /**
   * Get the JARM request name.
   */  
  public String getJARMRequestName() {
    return jarmRequestName;
  }

  /**
   * Set the JARM request name
   */
  public void setJARMRequestName(String name) {
    this.jarmRequestName = name;
  }

  /**
   * Get the JARM user name.
   */
  public String getJARMUserName() {
    return jarmUserName;
  }

  /**
   * Set the JARM user name
   */
  public void setJARMUserName(String name) {
    this.jarmUserName = name;
  }

  /**
   * Get the JARM component name.
   */
  public String getJARMComponentName() {
    return jarmComponentName;
  }

  /**
   * Set the JARM component name
   */
  public void setJARMComponentName(String name) {
    this.jarmComponentName = name;
  }

  /**
   * Get the counter for TCP/IP messages within the connection.
   */  
  public long getConnectionCounter() {
    return connectionCounter;
  }
  
  /**
   * Set the counter.
   */  
  public void setConnectionCounter(long connectionCounter) {
    this.connectionCounter = connectionCounter;
  }

  /**
   * Get the TCP/IP connection id.
   */  
  public String getConnectionId() {
    return connectionId;
  }
  
  /**
   * Set the connection id.
   */  
  public void setConnectionId(String connectionId) {
    this.connectionId = connectionId;
  }

  /**
   * Get the elapsed time.
   */  
  public long getElapsedTime() {
    return elapsedTimePerf;
  }  
  
  /**
   * Get the gross allocated memory bytes.
   */  
  public long getGrossAllocMem() {
    return grossAllocMem;
  }

  /**
   * Set the gross allocated memory bytes.
   */  
  public void setGrossAllocMem(long grossAllocMem) {
    this.grossAllocMem = grossAllocMem;
  }

  /**
   * Get the gross cpu time.
   */  
  public long getGrossCpuTime() {
    return grossCpuTime;
  }

  /**
   * Set the gross cpu time.
   */  
  public void setGrossCpuTime(long grossCpuTime) {
    this.grossCpuTime = grossCpuTime;
  }

  /**
   * Get the gross elapsed time.
   */  
  public long getGrossTime() {
    return grossTime;
  }

  /**
   * Set the gross elapsed time.
   */  
  public void setGrossTime(long grossTime) {
    this.grossTime = grossTime;
  }

  /**
   * Get the net execution time.
   */  
  public long getNetTime() {
    return netTime;
  }

  /**
   * Set the net execution time.
   */  
  public void setNetTime(long netTime) {
    this.netTime = netTime;
  }

  /**
   * Get the GUID of the request.
   */  
  public String getGUID() {
    return guid;
  }
  
  /**
   * Set the GUID field.
   */  
  public void setGUID(String guid) {
    this.guid = guid;
  }

  /**
   * Get the level in the end-to-end call hierarchy.
   */  
  public int getLevel() {
    return level;
  }
  
  /**
   * Set the E2E call level.
   */  
  public void setLevel(int level) {
    this.level = level;
  }

  /**
   * Get the layer of the processing system.
   */  
  public int getProcessingLayer() {
    return processingLayer;
  }

  /**
   * Set the layer of the processing system.
   */  
  public void setProcessingLayer(int processingLayer) {
    this.processingLayer = processingLayer;
  }
    
  /**
   * Get the name of the request.
   */  
  public String getRequestName() {
    return requestName;
  }

  /**
   * Set the name of the request.
   */  
  public void setRequestName(String requestName) {
    this.requestName = requestName;
  }
  
  /**
   * Get the system id of the provider which wrote the record.
   */  
  public String getSystemId() {
    return systemId;
  }

  /**
   * Set the system Id field.
   */  
  public void setSystemId(String systemId) {
    this.systemId = systemId;
  }
  
  /**
   * Get the user name from request.
   */  
   public String getUserName() {
    return userName;
  }
  
  /**
   * Set the user name.
   */  
  public void setUserName(String userName) {
    this.userName = userName;
  }  

  /**
   * Set the action name.
   */  
  public void setAction(String action) {
    this.action = action;
  }

  /**
   * Set the module name.
   */  
  public void setModule(String module) {
    this.module = module;
  }  
  
  /**
   * Return the valid flag of the record.
   */
  public boolean isValid(){
    return isValid;
  }

  /**
   * Sets the valid flag of a record to a transferred value.
   */
  public void setValid(boolean isValid) {
    this.isValid = isValid;
  }
  
  /**
   * Finish the filling of the record and write this to the E2E controller.
   */
  public void writeRecord(){
    // for incomplete records, set end as current timestamp
    if (!this.isComplete){
      // The end stamp becomes the current time in milliseconds times 1000, so 1,500 ms gives
      // 1,500,000; keep other end stamps in the same unit so they compare.
      this.setEndTimestamp(System.currentTimeMillis()*1000L);
    }
            
    // May load the controller library on first use; the record is handed over by reference, so
    // changing it after this call also changes what the controller holds.
    E2EController controller = E2EControllerFactory.getInstance();
    controller.appendRecord(this);
  }
  
  /**
   * Write the request record for the JARM protocol.
   */
  public void writeJARMRequest(DataOutputStream dos ) {
    // The field order here is the wire format and must match readFromJARMRequest exactly; an
    // IOException is only logged, so the stream may end up with a partly written record.
    try {
      dos.writeInt( type );
      dos.writeInt( version );
      // Null strings are replaced with the placeholder because writeUTF cannot take null.
      dos.writeUTF(guid == null ? NULL_STRING : guid);
      dos.writeUTF(connectionId == null ? NULL_STRING : connectionId);
      dos.writeLong( connectionCounter );
      dos.writeUTF(clientId == null ? NULL_STRING : clientId);
      dos.writeUTF(requestName == null ? NULL_STRING : requestName);
      dos.writeUTF(userName == null ? NULL_STRING : userName);
      dos.writeLong( startTimestamp );
      dos.writeLong( endTimestamp );
      dos.writeLong( elapsedTimePerf );
      dos.writeUTF(jarmRequestName == null ? NULL_STRING : jarmRequestName);
      dos.writeUTF(jarmUserName == null ? NULL_STRING : jarmUserName);
    } catch ( IOException ex ) {
      LOG.catching("writeJARMRequest()", ex);
    }
  }
  
  /**
   * Convert the request record for the JARM protocol
   * to string.
   */
  public String toJARMRequest() {
    // The field order matches writeJARMRequest, but null fields print as "null", not as the
    // placeholder, and a field that contains "|" would shift the tokens.
    StringBuffer buf = new StringBuffer();
    buf.append(type).append(E2E_TOKEN_SEPARATOR);
    buf.append(version).append(E2E_TOKEN_SEPARATOR);
    buf.append(guid).append(E2E_TOKEN_SEPARATOR);
    buf.append(connectionId).append(E2E_TOKEN_SEPARATOR);
    buf.append(connectionCounter).append(E2E_TOKEN_SEPARATOR);
    buf.append(clientId).append(E2E_TOKEN_SEPARATOR);
    buf.append(requestName).append(E2E_TOKEN_SEPARATOR);
    buf.append(userName).append(E2E_TOKEN_SEPARATOR);
    buf.append(startTimestamp).append(E2E_TOKEN_SEPARATOR);
    buf.append(endTimestamp).append(E2E_TOKEN_SEPARATOR);
    buf.append(elapsedTimePerf).append(E2E_TOKEN_SEPARATOR);
    buf.append(jarmRequestName).append(E2E_TOKEN_SEPARATOR);
    buf.append(jarmUserName);
    return buf.toString();
  }

  /**
   * Read the E2E request record for the JARM protocol from the stream.
   */
  public static E2ERecord readFromJARMRequest( DataInputStream dis ) {
    // A null stream gives a null record instead of an exception.
    if(dis == null){
      return null;
    }
    E2ERecord record = new E2ERecord();
    // On an IOException partway through, the partly filled record is dropped and null is
    // returned, as for a null stream.
    try {
      record.type = dis.readInt();
      record.version = dis.readInt();
      record.guid = dis.readUTF();
      // Converts the placeholder written by the writer back into null.
      if(record.guid.equals(NULL_STRING)){
        record.guid = null;
      }
      record.connectionId = dis.readUTF();
      if(record.connectionId.equals(NULL_STRING)){
        record.connectionId = null;
      }
      record.connectionCounter = dis.readLong();
      record.clientId = dis.readUTF();
      if(record.clientId.equals(NULL_STRING)){
        record.clientId = null;
      }
      record.requestName = dis.readUTF();
      if(record.requestName.equals(NULL_STRING)){
        record.requestName = null;
      }
      record.userName = dis.readUTF();
      if(record.userName.equals(NULL_STRING)){
        record.userName = null;
      }
      // The three longs come in the same order as the writer sends them: start, end, elapsed.
      record.startTimestamp = dis.readLong();
      record.endTimestamp = dis.readLong();
      record.elapsedTimePerf = dis.readLong();
      record.jarmRequestName = dis.readUTF();
      if(record.jarmRequestName.equals(NULL_STRING)){
        record.jarmRequestName = null;
      }
      record.jarmUserName = dis.readUTF();
      if(record.jarmUserName.equals(NULL_STRING)){
        record.jarmUserName = null;
      }
    } catch ( IOException ex ) {
      LOG.catching("readFromJARMRequest()", ex);
      return null;
    }
    return record;
  }
  
  /**
   * Write the second level component records for the JARM protocol.
   */
  public void writeJARMComponent(DataOutputStream dos ) {
    // The field order is the component wire format and must match readFromJARMComponent; it shares
    // its first eleven fields with the request format, then adds net time, component name, level,
    // CPU time and memory.
    try{
      dos.writeInt( type );
      dos.writeInt( version );
      dos.writeUTF(guid == null ? NULL_STRING : guid);
      dos.writeUTF(connectionId == null ? NULL_STRING : connectionId);
      dos.writeLong( connectionCounter );
      dos.writeUTF(clientId == null ? NULL_STRING : clientId);
      dos.writeUTF(requestName == null ? NULL_STRING : requestName);
      dos.writeUTF(userName == null ? NULL_STRING : userName);
      dos.writeLong( startTimestamp );
      dos.writeLong( endTimestamp );
      dos.writeLong( elapsedTimePerf );
      // Net time comes before the component name here, unlike the string form's reading order of
      // name first; both forms have to stay in step with their own reader.
      dos.writeLong( netTime );
      dos.writeUTF(jarmComponentName == null ? NULL_STRING : jarmComponentName);
      dos.writeInt( level );
      dos.writeLong( grossCpuTime );
      dos.writeLong( grossAllocMem );
    } catch ( IOException ex ) {
      LOG.catching("writeJARMComponent()", ex);
    }
  }
  
  /**
   * Convert the second level component records for the JARM protocol
   * to string.
   */
  public String toJARMComponent() {
    // Same order as writeJARMComponent; nulls print as "null", not as the placeholder.
    StringBuffer buf = new StringBuffer();
    buf.append(type).append(E2E_TOKEN_SEPARATOR);
    buf.append(version).append(E2E_TOKEN_SEPARATOR);
    buf.append(guid).append(E2E_TOKEN_SEPARATOR);
    buf.append(connectionId).append(E2E_TOKEN_SEPARATOR);
    buf.append(connectionCounter).append(E2E_TOKEN_SEPARATOR);
    buf.append(clientId).append(E2E_TOKEN_SEPARATOR);
    buf.append(requestName).append(E2E_TOKEN_SEPARATOR);
    buf.append(userName).append(E2E_TOKEN_SEPARATOR);
    buf.append(startTimestamp).append(E2E_TOKEN_SEPARATOR);
    buf.append(endTimestamp).append(E2E_TOKEN_SEPARATOR);
    buf.append(elapsedTimePerf).append(E2E_TOKEN_SEPARATOR);
    buf.append(netTime).append(E2E_TOKEN_SEPARATOR);
    buf.append(jarmComponentName).append(E2E_TOKEN_SEPARATOR);
    buf.append(level).append(E2E_TOKEN_SEPARATOR);
    buf.append(grossCpuTime).append(E2E_TOKEN_SEPARATOR);
    buf.append(grossAllocMem);
    return buf.toString();
  }

  /**
   * Read the E2E component record for the JARM protocol from the stream.
   */
  public static E2ERecord readFromJARMComponent( DataInputStream dis ) {
    // A null stream gives null; an IOException further on also gives null, as in
    // readFromJARMRequest.
    if(dis == null){
      return null;
    }
    E2ERecord record = new E2ERecord();
    try {
      record.type = dis.readInt();
      record.version = dis.readInt();
      record.guid = dis.readUTF();
      if(record.guid.equals(NULL_STRING)){
        record.guid = null;
      }
      record.connectionId = dis.readUTF();
      if(record.connectionId.equals(NULL_STRING)){
        record.connectionId = null;
      }
      record.connectionCounter = dis.readLong();
      record.clientId = dis.readUTF();
      if(record.clientId.equals(NULL_STRING)){
        record.clientId = null;
      }
      record.requestName = dis.readUTF();
      if(record.requestName.equals(NULL_STRING)){
        record.requestName = null;
      }
      record.userName = dis.readUTF();
      if(record.userName.equals(NULL_STRING)){
        record.userName = null;
      }
      record.startTimestamp = dis.readLong();
      record.endTimestamp = dis.readLong();
      record.elapsedTimePerf = dis.readLong();
      // Net time is read right after the elapsed time, matching the position it is written in.
      record.netTime = dis.readLong();
      record.jarmComponentName = dis.readUTF();
      if(record.jarmComponentName.equals(NULL_STRING)){
        record.jarmComponentName = null;
      }
      record.level = dis.readInt();
      record.grossCpuTime = dis.readLong();
      record.grossAllocMem = dis.readLong();
    } catch ( IOException ex ) {
      LOG.catching("readFromJARMComponent()", ex);
      return null;
    }
    return record;
  }
  
}
