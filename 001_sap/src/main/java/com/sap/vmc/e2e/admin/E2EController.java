package com.sap.vmc.e2e.admin;

/**
 * The controller for writing and reading E2E records in the current
 * thread context.
 * <br>
 * <br>This interface provides methods like beginning or ending of a request processing
 * and getting infos about the current request.
 * <p>
 * <p>The controller data must be released by <em>resetData()</em>
 * after the end of a request.
 */
public interface E2EController {
    
    /**
     * Begin a new provision of a service call in a new thread.
     */
  public void beginRequest(String id, String clientID, String guid,  
    int level, String rq_name, 
    byte[] binaryArray, int offset, String connection_id);

    /**
     * End the processing of the current request.
     */
  public void endRequest();
  
    /**
     * Reset controller data after finishing the request.
     */
  public void resetData();
  
    /**
     * Get the name of end user of the current request.
     */
  public String getUserName();
  
    /**
     * Get the name of the operation of the current request.
     */
   public String getRequestName();
  
    /**
     * Get the ID of end user session for the current request.
     */
   public String getSessionId();
  
    /**
     * Get the GUID of the current request.
     */
  public String getGUID();
  
    /**
     * Get the Id of the used TCP/IP connection between client and server.
     */
  public String getConnectionId();
  
    /**
     * Get the TCP/IP connection counter for the associated connection.
     */
  public int getConnectionCounter();
  
    /**
     * Get the ClientID assigned to the current different user session.
     */
  public String getClientId();

    /**
     * Get the SAP client number of the connected SAP system.
     */
  public int getClientNumber();

    /**
     * Get the local sat level for a performance measurement.
     */
    public int getLocalSATLevel();

    /**
     * Get the external sat level for a performance measurement.
     */
    public int getExternalSATLevel();

    /**
     * Check whether E2E measurement is turned on in the controller.
     */
    public boolean beTraced();

    /**
     * Check whether E2E measurement is turned on in the factory of the
     * controller.
     */
    public boolean beTraced(int esatLevel);

    /** 
     * Use this method to set the layer of the processing system.
     */
    public void setProcessingLayer(int layer);
    
    /**
     * Returns the layer number of the application layer the request is
     * running on.
     */
    public int getProcessingLayer();
    
    
    /**
     * Append a record to the controller data for usage at end2end monitor
     * post processing. 
     */
    public void appendRecord(E2ERecord record);
    
}
