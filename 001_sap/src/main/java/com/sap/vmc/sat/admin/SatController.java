package com.sap.vmc.sat.admin;

import com.sap.vmc.sat.SatManager;

/**
 * Administration interface of the SAT.
 */


public interface SatController extends SatManager{

  /**
   * Check if current request is to be written into separate tracer file
   */
  public boolean isSatLocallyActivated();

  /**
   * Declared alongside isSatLocallyActivated with a differently spelled name; implementers must
   * provide both.
   */
  public boolean isSatLocalyActivated();

  /**
   * Tells the SAT data object that a request begins.
   * @param module Module
   * @param action Action
   * @param transactionId Transaction ID
   * @param level Level
   * @param sessionId Session ID
   */
  public int beginRequest(String module, String action, String transactionId, int level, String sessionId);

  /**
   * Tells the SAT data object that a request ends.
   */
  public void endRequest();

  /**
   * Resets the current data.
   */
  public void resetData();

  /**
   * @return the user name
   */
  public String getUser();

  /**
   * Counterpart of the "jts-rfc-handler" metric in CPTConstants.
   */
  public String getRfcHandler();

  /**
   * Returns the SAT session ID.
   * @return string Contains the Session ID
   */
  public String getSessionId();

  /**
   * Get Transaction ID
   * @return String TransactionID
   */
  public String getTransId();

  /**
   * return traceLevel
   */
  public int getLocalLevel();

  /**
   * return ExternalLevel
   */
  public int getExternalLevel();

  
  /**
   * The three setters pick one processing layer; getProcessingLayer reports whichever was set
   * last.
   */
  public void setSystemProcessingLayer();

  public void setApplicationProcessingLayer();

  public void setDatabaseProcessingLayer();


  /**
   * Returns the layer chosen by the set...ProcessingLayer methods above.
   */
  public int getProcessingLayer();

  /**
   * Evaluates whether the current request must be traced
   * with low level.
   * @return boolean
   */
  public boolean beLowLevelTraced();

  /**
   * Evaluates whether the current request must be traced
   * with medium level.
   * @return boolean
   */
  public boolean beMediumLevelTraced();

  /**
   * Evaluates whether the current request must be traced
   * with high level.
   * @return boolean
   */
  public boolean beHighLevelTraced();


};
