/*
 * Serves an RFC administration call that changes SAT tracing. After a privilege check, it runs
 * each requested action in a fixed order: reset the SAT configuration, update the database, reset
 * the database, reset local trace data, and last switch tracing on or off for a user, handler and
 * session at the mapped level. Each flag action runs only when its import is active and holds 'X'.
 * Failures never abort the call; each sets its own error flag plus ERROR_MSG in the exports, so a
 * later failure replaces an earlier message.
 */
package com.sap.vmc.monitoring.sat;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Location;
import com.sap.vmc.sat.SatConfigValue;
import com.sap.vmc.sat.SatConstants;
import com.sap.vmc.sat.SatException;
import com.sap.vmc.sat.SatManager;
import com.sap.vmc.sat.SatManagerFactory;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

/**
 *
 * Handler implementation for the SAT manager administration function module.
 * <br/> The function module is used for activating/deactivating sat
 * monitoring for a particular user/handler/session, resetting the entire
 * sat configuration at once, and updating or resetting the trace data.
 */
public class SatManagerHandler implements Handler, SatConstants {

  /**
   * Function module name taken in init, used only for the log lines in init and destroy.
   */
  private String fctModuleName;

  private static final Location LOG = Location.getLocation(SatManagerHandler.class);

  /**
   * Import names; the four flag imports RESET_CFG, UPDATE_DB, RESET_DB and RESET_FS act only when
   * active and set to 'X'.
   */
  private static final String IM_USER      = "USER";
  private static final String IM_HANDLER   = "HANDLER";
  private static final String IM_SESSION   = "SESSION_ID";
  private static final String IM_LEVEL     = "LEVEL";
  private static final String IM_RESET     = "RESET_CFG";
  private static final String IM_UPDATE_DB = "UPDATE_DB";
  private static final String IM_RESET_DB  = "RESET_DB";
  private static final String IM_RESET_FS  = "RESET_FS";


  /**
   * Export names: each *_ERROR flag is set to 'X' by the step it names, and ERROR_MSG carries the
   * message of the failure.
   */
  private static final String EX_CFG_ENTRY_ERROR  = "CFG_ENTRY_ERROR";
  private static final String EX_RESET_CFG_ERROR  = "RESET_CFG_ERROR";
  private static final String EX_UPDATE_DB_ERROR  = "UPDATE_DB_ERROR";
  private static final String EX_RESET_DB_ERROR   = "RESET_DB_ERROR";
  private static final String EX_RESET_FS_ERROR   = "RESET_FS_ERROR";
  private static final String EX_ERROR_MSG        = "ERROR_MSG";

  public void handleRequest(Call functionCall) throws AbapException, HandlerAbortException {
    
    // Without run privilege the call returns at once, with no action taken and no export set, so
    // the caller sees no error flag.
    if (!AdminABAPSecurity.
    		hasRunPrivilege(this.getClass().getName())) 
    {
    	return ;
    }

    JCoFunction function            = functionCall.getCallDescription();
    JCoParameterList imports       = function.getImportParameterList();
    JCoParameterList exports       = function.getExportParameterList();
    SatManager manager             =
      SatManagerFactory.getInstance();

    if (imports.isActive(IM_RESET) && imports.getChar(IM_RESET) == 'X') {

      try {
        SatManagerFactory.getInstance().resetSatConfiguration();
      }
      catch (SatException e) {
        exports.setValue(EX_RESET_CFG_ERROR, 'X');
        exports.setValue(EX_ERROR_MSG, e.getMessage());
      }
    }

    if (imports.isActive(IM_UPDATE_DB) && imports.getChar(IM_UPDATE_DB) == 'X') {
      try {
        SatManagerFactory.getInstance().updateDatabase();
      }
      catch (SatException e) {
        exports.setValue(EX_UPDATE_DB_ERROR, 'X');
        exports.setValue(EX_ERROR_MSG, e.getMessage());
      }
    }

    if (imports.isActive(IM_RESET_DB) && imports.getChar(IM_RESET_DB) == 'X') {
      try {
        SatManagerFactory.getInstance().resetDatabase();
      }
      catch (SatException e) {
        exports.setValue(EX_RESET_DB_ERROR, 'X');
        exports.setValue(EX_ERROR_MSG, e.getMessage());
      }
    }

    if (imports.isActive(IM_RESET_FS) && imports.getChar(IM_RESET_FS) == 'X') {
      try {
        SatManagerFactory.getInstance().resetLocalTraceData();
      }
      catch (SatException e) {
        exports.setValue(EX_RESET_FS_ERROR, 'X');
        exports.setValue(EX_ERROR_MSG, e.getMessage());
      }
    }


    // One level applies to every active one of USER, HANDLER and SESSION, and this runs after the
    // reset steps, so a call that also sets RESET_CFG applies its entries after the reset.
    if (imports.isActive(IM_LEVEL)) {
      // go through USER, HANDLER, SESSION and
      // activate or deactivate traces for them
      int level;
      if ((level = getTraceLevel(imports.getInt(IM_LEVEL))) != -1) {
        if (imports.isActive(IM_USER)) {
          // Internal level 1 comes from RFC level 0 and switches tracing off for the name; levels
          // 2, 4 and 8 store a config value carrying that level.
          if (level == 1) {
            manager.deactivateSatForUserRequests(imports.getString(IM_USER));
          }
          else
          manager.activateSatForUserRequests(SatConfigValue.createValue(imports.getString(IM_USER), level));
        }
        if (imports.isActive(IM_HANDLER)) {
          if (level == 1) {
            manager.deactivateSatForHandlerRequests(imports.getString(IM_HANDLER));
          }
          else
            manager.activateSatForHandlerRequests(SatConfigValue.createValue(imports.getString(IM_HANDLER), level));
        }
        if (imports.isActive(IM_SESSION)) {
          if (level == 1) {
            manager.deactivateSatForSessionRequests(imports.getString(IM_SESSION));
          }
          else
            manager.activateSatForSessionRequests(SatConfigValue.createValue(imports.getString(IM_SESSION), level));
        }
      }
      else {
        // For example, LEVEL 5 maps to -1, so no target is touched and the message reads "Invalid
        // trace level <5> !".
        exports.setValue(EX_CFG_ENTRY_ERROR, 'X');
        exports.setValue(EX_ERROR_MSG, "Invalid trace level <" + imports.getInt(IM_LEVEL) + "> !");
      }
    }
  }

  // maps the RFC trace level to the internal one; 1 means "off"
  private int getTraceLevel(int givenLevel) {
    // RFC levels 0 to 3 map to 1, 2, 4 and 8, doubling each step; any other value, negatives
    // included, gives -1, which handleRequest reports as an invalid level.
    switch (givenLevel) {
      case 0: return 1;
      case 1: return 2;
      case 2: return 4;
      case 3: return 8;
      default: return -1;
    }
  }

  public void init(HandlerContext context) throws HandlerAbortException {
    fctModuleName = context.getFunctionModuleName();
    if (LOG.beLogged(300)) {
      LOG.infoT("Initialized FM <" + fctModuleName + '>');
    }
  }

  public void destroy() {
    if (LOG.beLogged(300)) {
      LOG.infoT("Handler for FM <" + fctModuleName + "> destroyed!");
    }

  }
}
