/*
 * Serves an RFC call that administers sessions. After a privilege check, it works through optional
 * parameters in a fixed order: handle timeouts and reclaim resources, delete one session, set and
 * then report the maximum session size, list every session with the current one first, and fill a
 * detail structure for one session including each application's attributes. A parameter is used
 * only if the function metadata declares it and it is active, so interfaces that lack some
 * parameters still work. appendSessionEntry and fillSessionStructure compute the same values and
 * both write through helpers that skip fields the target lacks. A SessionStorageException is
 * logged and the rest of the call goes on.
 */
package com.sap.vmc.session.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.logging.Location;
import com.sap.vmc.session.CurrentSession;
import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionAccess;
import com.sap.vmc.session.admin.SessionData;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionManagerFactory;
import com.sap.vmc.session.admin.SessionMetaData;
import com.sap.vmc.session.persistence.SessionStorageException;
import com.sap.vmc.util.rfc.AdminABAPSecurity;
import com.sap.vmc.util.rfc.Formatter;

import java.util.Iterator;

/**
 * RFC based administration of sessions
 * <br/> The function module is used for listing, inspecting and deleting sessions.
 */
public class SessionsAdmin implements Handler{

  private static final Location LOC = Location.getLocation(SessionsAdmin.class);

	private String fctModuleName;
	/**
	 * Obtained once in the constructor and shared by every request this handler instance serves.
	 */
	private SessionManager sessionManager;
  
  public SessionsAdmin() {
    super();
    sessionManager = SessionManagerFactory.getInstance();
  }

  public void handleRequest(Call functionCall) throws
                                                AbapException,
                                                HandlerAbortException {
    // Lacking run privilege, the call returns with nothing done and no exports set.
    if (!AdminABAPSecurity.hasRunPrivilege(this.getClass().getName())) {
      return ;
    }

    char timeout_flag;
    String del_session_id;
    String passedID;
    int maxSessionSize;
    JCoFunction function                   = functionCall.getCallDescription();
    JCoParameterList imports               = function.getImportParameterList();
    JCoParameterList exports               = function.getExportParameterList();

    // checkParameter comes first, so isActive is only asked about names the import list declares.
    if (checkParameter(imports,"HANDLE_TIMEOUTS") &&
         imports.isActive("HANDLE_TIMEOUTS")) {
     timeout_flag = imports.getChar("HANDLE_TIMEOUTS");

     if (timeout_flag == 'X') {
       // Resources are reclaimed right after timeout handling and only when the flag is 'X'; any
       // other character does nothing.
       sessionManager.handleTimeouts();
       // also, clean up the resources
       AppManagerFactory.getInstance().reclaimResources();
     }
    }

    if (checkParameter(imports,"DEL_SESSION_ID") &&
        imports.isActive("DEL_SESSION_ID")) {
    	del_session_id = imports.getString("DEL_SESSION_ID");
      if (del_session_id != null) {
            try {
                // A storage failure in lookup or delete is logged, and the steps after it still
                // run.
                SessionMetaData metaData = sessionManager.getSessionMetaData(del_session_id);
                sessionManager.delete(metaData);
            } catch (SessionStorageException e) {
                LOC.throwing(e);
            }
        }
    }

    if (checkParameter(imports,"NEW_MAX_SESSION_SIZE") &&
         imports.isActive("NEW_MAX_SESSION_SIZE")) {
     maxSessionSize = imports.getInt("NEW_MAX_SESSION_SIZE");
     // Set before MAX_SESSION_SIZE is exported below, so the export shows a size changed in this
     // same call.
     sessionManager.setMaxSessionSize(maxSessionSize);
    }

    if (checkParameter(exports,"MAX_SESSION_SIZE") &&
        exports.isActive("MAX_SESSION_SIZE")) {
      exports.setValue("MAX_SESSION_SIZE", sessionManager.getMaxSessionSize());
    }

    if (checkParameter(exports,"SESSIONS") &&
        exports.isActive("SESSIONS")) {
      try {
           // When the manager returns null, the SESSIONS table is left untouched; an empty array
           // adds no rows.
           SessionMetaData[] sessionMetaData = sessionManager.getAllSessionMetaData();
           if (sessionMetaData != null) {
               JCoTable sessions = exports.getTable("SESSIONS");
               SessionMetaData data;
               // If a current session exists, it is written first with CURRENT_SESSION 'X', and
               // the loop skips the entry with the same ID so it is not listed twice; otherwise
               // all entries go in array order, none marked current.
               if ((data = sessionManager.getCurrentSessionMetaData()) != null) {
                   // add the current session as first entry
                   String curr_session_id = data.getSessionId();
                   appendSessionEntry(true, sessions, data);

                   // add the rest of sessions
                   for (int i = 0; i < sessionMetaData.length; i++) {
                       data = sessionMetaData[i];
                       if (!curr_session_id.equals(data.getSessionId())) {
                          appendSessionEntry(false, sessions, data);
                       }
                   }
               } else {
                  for (int i = 0; i < sessionMetaData.length; i++) {
                      data = sessionMetaData[i];
                      appendSessionEntry(false, sessions, data);
                  }
               }
           }
      } catch (SessionStorageException e) {
          LOC.throwing(e);
      }
    }

    if (checkParameter(imports,"SESSION_ID") &&
        imports.isActive("SESSION_ID") &&
        checkParameter(exports,"SESSION_DETAILS") &&
        exports.isActive("SESSION_DETAILS")) {

        try {
            boolean current_session = false;
            passedID = imports.getString("SESSION_ID");
            SessionMetaData data;
            // first check if "current session" is requested
            if (passedID.equals(CurrentSession.getSessionId())) {
                data = sessionManager.getCurrentSessionMetaData();
                current_session = true;
            } else {
                data = sessionManager.getSessionMetaData(passedID);
            }

            if (data != null) {
                JCoStructure sess_details  = exports.getStructure("SESSION_DETAILS");
                fillSessionStructure(current_session, sess_details, data);
            }
        } catch (SessionStorageException e) {
            LOC.throwing(e);
        }
    }
  }

  public void init(HandlerContext handlerContext) throws HandlerAbortException {
	  fctModuleName = handlerContext.getFunctionModuleName();
      if (LOC.beLogged(300))
            LOC.infoT("Initialized FM <" + fctModuleName + '>');
  }

  public void destroy() {
      if (LOC.beLogged(300))
            LOC.infoT("Handler for FM <" + fctModuleName + "> destroyed!");
  }

  /*
    Appends new row to output table: exports.getTable("SESSIONS");
   */
   private void appendSessionEntry(boolean current, JCoTable table, SessionMetaData data) {

    long el_timeout;
    long currTS = System.currentTimeMillis();

    // Milliseconds left before the maximum timeout: last access 10,000, max timeout 30,000 and now
    // 25,000 give 15,000. A result of zero or less is shown as "0 ms".
    el_timeout = data.getLastAccessedTime() + data.getMaxTimeout() - currTS;

    // copy data to the output table
    table.appendRow();
    // appendRow above leaves the cursor on the new row, so this and every later write fill that
    // row; timestamps use the ABAP format here, unlike the detail structure.
    checkFieldAndSet(table, "CREATION",            Formatter.formatAbapTS(data.getCreationTime()));
    checkFieldAndSet(table, "LAST_ACCESS",         Formatter.formatAbapTS(data.getLastAccessedTime()));
    checkFieldAndSet(table, "SESSION_ID",          data.getSessionId());
    checkFieldAndSet(table, "MAX_TIMEOUT",         Formatter.formatTimeMs(data.getMaxTimeout()));
    checkFieldAndSet(table, "MIN_TIMEOUT",         Formatter.formatTimeMs(data.getMinTimeout()));
    checkFieldAndSet(table, "DEF_TIMEOUT",         Formatter.formatTimeMs(data.getDefaultTimeout()));
    checkFieldAndSet(table, "VERSION",             String.valueOf(data.getVersionNumber()));
    checkFieldAndSet(table, "IS_NEW",              data.getNewSession()     ? "YES" : "NO");
    checkFieldAndSet(table, "IN_USE",              data.isInUse()           ? "X" : " ");
    checkFieldAndSet(table, "BIG_SESSION",         data.isBigSession()      ? "X" : " ");
    checkFieldAndSet(table, "PERSISTENCE_INFO",    data.getPersistenceInfo());
    /* Make sure size is not printed as negative value */
    long size = sessionManager.getSize(data);
    // Only -1 is turned into 0; any other size is written as it is.
    checkFieldAndSet(table, "SESSION_SIZE",        String.valueOf((size==-1) ? 0 : size));
    checkFieldAndSet(table, "TYPE",                data.getType());
    checkFieldAndSet(table, "USER_NAME",           data.getUserName());
    checkFieldAndSet(table, "ELAPSED_TIMEOUT",     el_timeout > 0 ?
                                                                                 Formatter.formatTimeMs(el_timeout)
                                                                               : "0 ms");

    if (current) {
      checkFieldAndSet(table, "CURRENT_SESSION", "X");
    } else {
      // delete eventually set value
      checkFieldAndSet(table, "CURRENT_SESSION", " ");
    }
    // Only non-RFC sessions are marked removable and checked for timeout; RFC rows never have
    // TIMEOUTED set. A session without a type is no RFC session.
    if (!"RFC".equals(data.getType())) {
        checkFieldAndSet(table, "REMOVABLE", "X");

        // The test is strict: with last access 10,000 and max timeout 30,000, now 40,001 marks the
        // row timed out, while now 40,000 does not and shows "0 ms" left.
        if (data.getLastAccessedTime() + data.getMaxTimeout() < currTS) {
            checkFieldAndSet(table, "TIMEOUTED", "X");
        } else {
            checkFieldAndSet(table, "TIMEOUTED", " ");
        }
    } else {
        checkFieldAndSet(table, "REMOVABLE", " ");
    }


  }

  /**
   * Fills SESSION_DETAILS with the same values as a SESSIONS row, but formats timestamps with
   * formatTS, adds IS_SERIALIZED, and then lists the session's applications and their attributes
   * in the nested SESSION_DATA table.
   */
  private void fillSessionStructure(boolean current, JCoStructure strc, SessionMetaData data) {
    Session session;
    long el_timeout;
    long currTS    = System.currentTimeMillis();

    el_timeout = data.getLastAccessedTime() + data.getMaxTimeout() - currTS;

    checkFieldAndSet(strc, "CREATION",         Formatter.formatTS(data.getCreationTime()));
    checkFieldAndSet(strc, "LAST_ACCESS",      Formatter.formatTS(data.getLastAccessedTime()));
    checkFieldAndSet(strc, "SESSION_ID",       data.getSessionId());
    checkFieldAndSet(strc, "MAX_TIMEOUT",      Formatter.formatTimeMs(data.getMaxTimeout()));
    checkFieldAndSet(strc, "MIN_TIMEOUT",      Formatter.formatTimeMs(data.getMinTimeout()));
    checkFieldAndSet(strc, "DEF_TIMEOUT",      Formatter.formatTimeMs(data.getDefaultTimeout()));
    checkFieldAndSet(strc, "VERSION",          String.valueOf(data.getVersionNumber()));
    checkFieldAndSet(strc, "IS_NEW",           data.getNewSession()     ? "YES" : "NO");
    checkFieldAndSet(strc, "IN_USE",           data.isInUse()           ? "X" : " ");
    checkFieldAndSet(strc, "BIG_SESSION",      data.isBigSession()      ? "X" : " ");
    checkFieldAndSet(strc, "IS_SERIALIZED",    data.isSerialized()      ? "X" : " ");
    checkFieldAndSet(strc, "PERSISTENCE_INFO", data.getPersistenceInfo());
    /* Make sure size is not printed as negative value */
    long size = sessionManager.getSize(data);
    checkFieldAndSet(strc, "SESSION_SIZE",     String.valueOf((size==-1) ? 0:size));
    checkFieldAndSet(strc, "TYPE",             data.getType());
    checkFieldAndSet(strc, "USER_NAME",        data.getUserName());
    checkFieldAndSet(strc, "ELAPSED_TIMEOUT",  el_timeout > 0 ?
                                                                                 Formatter.formatTimeMs(el_timeout)
                                                                               : "0 ms");

    if (current) {
      checkFieldAndSet(strc, "CURRENT_SESSION", "X");
    } else {
      checkFieldAndSet(strc, "CURRENT_SESSION", " ");
    }
    if (!"RFC".equals(data.getType())) {
        checkFieldAndSet(strc, "REMOVABLE", "X");

        if (data.getLastAccessedTime() + data.getMaxTimeout() < currTS) {
            checkFieldAndSet(strc, "TIMEOUTED", "X");
        } else {
            checkFieldAndSet(strc, "TIMEOUTED", " ");
        }
    } else {
        checkFieldAndSet(strc, "REMOVABLE", " ");
    }
    try {
        // loadSilently may return null, which leaves SESSION_DATA as it was; a storage failure
        // here is logged after the scalar fields are already set.
        session = sessionManager.loadSilently(data);
        if (session != null) {
           String appNames[] = null;
           JCoTable apps     = null;

           apps = strc.getTable("SESSION_DATA");
           // Cleared before filling, so only this session's applications are listed.
           apps.clear();

           appNames = session.getAppNames();
           for(int i = 0; i < appNames.length; i++) {
               // Each application gets one row; the ATTRIBUTES table fetched below belongs to this
               // current row and is cleared before use.
               apps.appendRow();
               String appName = appNames[i];
               SessionData tmp_data = session.getSessionData(appName);
               Iterator it = tmp_data.getAttributeNames();
               JCoTable attrs = apps.getTable("ATTRIBUTES");
               attrs.clear();
               String name;
               Object value;
               while (it.hasNext()) {
                  name = (String)it.next();
                  value = tmp_data.getAttribute(name);

                  // nested session attributes are listed one level deeper
                  if (value instanceof SessionAccess) {
                      SessionAccess sa = (SessionAccess) value;
                      Iterator it2 = sa.getAttributeNames();
                      while (it2.hasNext()) {
                          name = (String)it2.next();

                          attrs.appendRow();
                          attrs.setValue("NAME", ">>>>>>   " + name);
                          attrs.setValue("VALUE", sa.getAttribute(name).toString());
                      }
                      continue;
                  }

                  attrs.appendRow();
                  attrs.setValue("NAME", ">>>   " + name);
                  attrs.setValue("VALUE", value.toString());
               }
               // Set after the attribute loop, still on the row appended at the start of this
               // iteration.
               apps.setValue("APP_NAME", "[APP]  " + appName);
           }
        }
    } catch (SessionStorageException e) {
        LOC.throwing(e);
    }
  }

  /*
    Helpers
   */
  private boolean checkParameter (JCoParameterList container, String fieldName) {
    // True only when the list's metadata declares the name; whether the parameter is active is not
    // checked here.
    JCoMetaData meta = container.getMetaData();
    if (meta.hasField(fieldName))
      return true;
    return false;
  }

  /**
   * Writes to the table's current row only if the column exists; a missing column is skipped
   * silently.
   */
  private void checkFieldAndSet(JCoTable tab, String fieldName, String value) {
    if (tab.getMetaData().hasField(fieldName))
      tab.setValue(fieldName, value);
  }

  /**
   * Structure counterpart of the table helper: it skips fields the structure does not declare.
   */
  private void checkFieldAndSet(JCoStructure stc, String fieldName, String value) {
       if (stc.getMetaData().hasField(fieldName))
          stc.setValue(fieldName, value);
     }
}
