/*
 * Constants for the CPT API: integer correlator type codes for the three processing layers,
 * requests and bypass, and string names for modules, actions and metrics. As fields of an
 * interface they are implicitly public, static and final, so any implementing class can use them
 * without qualification.
 */
package com.sap.vmc.sat.cpt.admin;

/**
 * Constants for CPT API
 */
public interface CPTConstants {

  /**
   * The three layer codes are consecutive (200, 201, 202), while the request (300) and bypass
   * (400) codes each start their own hundred.
   */
  int SYSLAYER_CORRELATOR_TYPE = 200;
  int APPLAYER_CORRELATOR_TYPE = 201;
  int DBLAYER_CORRELATOR_TYPE = 202;

  int REQUEST_CORRELATOR_TYPE = 300;
  
  int BYPASS_CORRELATOR_TYPE = 400;

  public static final String S_METRIC_EL_TIME = "elapsed-time";
  public static final String S_METRIC_ALLOC_MEM = "allocated-memory";
  public static final String S_METRIC_CPU_USAGE = "cpu-usage";
  public static final String S_METRIC_TRANS_IO = "transfered-io";

  /**
   * Constant names ending in _US have string values ending in -us, and all of this group share the
   * jts- prefix.
   */
  public static final String S_METRIC_EL_TIME_US = "jts-elapsed-time-us";
  public static final String S_METRIC_TS_US = "jts-time-stamp-us";     
  public static final String S_METRIC_VALID_REC = "jts-valid-record";
  public static final String S_METRIC_REC_LAYER = "jts-record-layer";
  public static final String S_METRIC_RFC_USR = "jts-user";
  public static final String S_METRIC_RFC_SESSION = "jts-session-id";
  public static final String S_METRIC_RFC_HANDLER = "jts-rfc-handler";

  /**
   * The MODULE_ and ACTION_ values are strings of the kind taken as the module and action
   * arguments of CPTFactory's begin and end methods. The METRIC_ values are strings of the kind
   * taken as metric names by CPTRecord.addMetric.
   */
  public static final String MODULE_JARM_REQ = "JARMRequest";
  public static final String ACTION_REQ_INFO = "ReqInfo";
  public static final String ACTION_CMP_INFO = "CmpInfo";
  public static final String METRIC_REQ_NAME = "ReqName";
  public static final String METRIC_REQ_DESCR = "ReqDescr";
  public static final String METRIC_REQ_USR = "ReqUser";
  public static final String METRIC_REQ_TS = "ReqTS";
  public static final String METRIC_REQ_GUID = "ReqGUID";
  public static final String METRIC_CMP_NAME = "CmpName";
  public static final String METRIC_CMP_DESCR = "CmpDescr";
  public static final String METRIC_CMP_DATA = "CmpOutData";
  public static final String METRIC_CMP_GCPU = "CmpGrossCpuTime";
  public static final String METRIC_CMP_NCPU = "CmpNetCpuTime";
  public static final String METRIC_CMP_GMEM = "CmpGrossAllocMem";
  public static final String METRIC_CMP_NMEM = "CmpNetAllocMem";
  public static final String METRIC_CMP_GTRANS = "CmpGrossTransferBytes";
  public static final String METRIC_CMP_NTRANS = "CmpNetTransferBytes";
  public static final String METRIC_CMP_PRT = "CmpProperty";
  public static final String METRIC_CMP_ACTION = "CmpAction";
  public static final String METRIC_CMP_TS = "CmpStartTS";

  // RFC Request implementation
  public static final String MODULE_RFC_REQ = "RFCDispatcher";

  public static final String MODULE_SAP_PASS = "SAPPassport";

  // RFC request phases
  public static final String ACTION_RFC_PREPARE = "RFCPrepare";
  public static final String ACTION_RFC_EXECUTE = "RFCExecute";
  public static final String ACTION_RFC_CLEANUP = "RFCCleanup";

  public static final String ACTION_SAPPASS_SEND = "RFCSend";

  public static final String METRIC_SAPPASS_SYSTEM = "TargetSystem";
  public static final String METRIC_SAPPASS_CLIENT = "ClientId";

}
