/*
 * Serves a function module call that reports the trace configuration held by SatManager and the
 * names that could be chosen for tracing. A caller without show privilege gets no data. The first
 * three blocks copy the activated users, sessions and handlers together with a console trace
 * level. The last three blocks collect resource names from the application activations, the ids of
 * the sessions, and the users of those sessions. Each block runs only when its export parameter is
 * active, so a caller gets only the tables it asks for.
 */
package com.sap.vmc.monitoring.sat;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.application.admin.Activation;
import com.sap.vmc.application.admin.AppManager;
import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.application.admin.Resources;
import com.sap.vmc.logging.Location;
import com.sap.vmc.sat.SatConfigValue;
import com.sap.vmc.sat.SatConstants;
import com.sap.vmc.sat.SatManager;
import com.sap.vmc.sat.SatManagerFactory;
import com.sap.vmc.session.CurrentSession;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionManagerFactory;
import com.sap.vmc.session.admin.SessionMetaData;
import com.sap.vmc.session.persistence.SessionStorageException;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

public class SatConfigHandler implements Handler, SatConstants {
	
	private String fctModuleName;
	
	private static final Location LOG = Location.getLocation(SatConfigHandler.class);
	
	/**
	 * Export tables with the currently activated trace entries; each row holds ENTITY and
	 * CPT_LEVEL.
	 */
	private static final String EX_USERS 			= "SAT_USERS";
	private static final String EX_SESSIONS			= "SAT_SESSIONS";
	private static final String EX_HANDLERS		= "SAT_HANDLERS";
	
	/**
	 * Export tables of names found in the system, each row filled through its first column.
	 */
	private static final String EX_SYS_USERS		= "SYS_USERS";
	private static final String EX_SYS_SESSIONS		= "SYS_SESSIONS";
	private static final String EX_SYS_HANDLERS		= "SYS_HANDLERS";

	/* (non-Javadoc)
	 * @see com.sap.vmc.RFCContainer.Handler#handleRequest(com.sap.vmc.RFCContainer.Call)
	 */
	public void handleRequest(Call functionCall) throws AbapException,
			HandlerAbortException {
		
		// Returns before any export is touched, so an unprivileged caller receives empty tables
		// rather than an exception.
		if(!AdminABAPSecurity.hasShowPrivilege(getClass().getName())) {
			return;
		}
		
		JCoFunction function = functionCall.getCallDescription();
		JCoParameterList exports = function.getExportParameterList();
		SatManager manager = SatManagerFactory.getInstance();
		
		/* Get SAT configuration */
		
		if(exports.isActive(EX_USERS) ) {
			JCoTable tab_users = exports.getTable(EX_USERS);
			SatConfigValue[] users = manager.getActivatedUsers();
			for (int i = 0; i < users.length; i++) {
				tab_users.appendRow();
				tab_users.setValue("ENTITY", users[i].getName());
				// Converted with getTraceLevel, so an internal level of 4 is stored as 2.
				tab_users.setValue("CPT_LEVEL", getTraceLevel(users[i].getTraceLevel()));
			}
		}
		if(exports.isActive(EX_SESSIONS)) {
			JCoTable tab_sessions = exports.getTable(EX_SESSIONS);
			SatConfigValue[] sessions = manager.getActivatedSessions();
			for (int i = 0; i < sessions.length; i++) {
				tab_sessions.appendRow();
				tab_sessions.setValue("ENTITY", sessions[i].getName());
				tab_sessions.setValue("CPT_LEVEL", getTraceLevel(sessions[i].getTraceLevel()));
			}
		}
		if(exports.isActive(EX_HANDLERS)) {
			JCoTable tab_handlers = exports.getTable(EX_HANDLERS);
			SatConfigValue[] handlers = manager.getActivatedHandlers();
			for (int i = 0; i < handlers.length; i++) {
				tab_handlers.appendRow();
				tab_handlers.setValue("ENTITY", handlers[i].getName());
				tab_handlers.setValue("CPT_LEVEL", getTraceLevel(handlers[i].getTraceLevel()));
			}
		}
		
		/* Get entity names */
		
		if(exports.isActive(EX_SYS_HANDLERS)) {
			// A set, so a resource name that appears under several activations is listed only
			// once; the order of the set's rows is not defined.
			HashSet all_system_handlers = new HashSet();
			AppManager appManager = AppManagerFactory.getInstance();
			for (Enumeration e = appManager.enumActivations(false); e.hasMoreElements();) {
				Activation act = (Activation) e.nextElement();
				for (Enumeration e2 = act.getResources().enumResourceEntries(); e2.hasMoreElements();) {
					Resources.Entry entry = (Resources.Entry) e2.nextElement();
					// Only the name of each resource key is kept.
					all_system_handlers.add(entry.getKey().name);
				}
			}
			
			JCoTable tab_sys_handlers = exports.getTable(EX_SYS_HANDLERS);
			for(Iterator i = all_system_handlers.iterator(); i.hasNext();) {
				tab_sys_handlers.appendRow();
				// Written by column position 0 rather than by field name.
				tab_sys_handlers.setValue(0, (String) i.next());
			}
		}
		
		if(exports.isActive(EX_SYS_SESSIONS)) {
			/* System sessions */
			String current_id = CurrentSession.getSessionId();
			SessionManager sessManager = SessionManagerFactory.getInstance();
			try {
				// If reading the session metadata fails, a warning is logged and the table gets no
				// rows.
				SessionMetaData[] ids = sessManager.getAllSessionMetaData();
				JCoTable tab_sys_sessions = exports.getTable(EX_SYS_SESSIONS);
				for(int i = 0; i < ids.length; i++) {
					// The caller's own session is left out of the list.
					if(!ids[i].getSessionId().equals(current_id)) {
						tab_sys_sessions.appendRow();
						tab_sys_sessions.setValue(0, ids[i].getSessionId());
					}
				}
			} catch (SessionStorageException exp) {
				LOG.warningT("Could not read the meta data of sessions.");
			}
		}
		
		if(exports.isActive(EX_SYS_USERS)) {
			/* Users */
			String current_id = CurrentSession.getSessionId();
			SessionManager sessManager = SessionManagerFactory.getInstance();
			try {
				SessionMetaData[] metas = sessManager.getAllSessionMetaData();
				// Collected in a set so that a user with several sessions is listed once. The
				// caller's own session is skipped, but its user still appears if that user has
				// another session.
				HashSet users = new HashSet();
				for(int i = 0; i < metas.length; i++) {
					if(!metas[i].getSessionId().equals(current_id)) {
						users.add(metas[i].getUserName());
					}
				}
				JCoTable tab_sys_users = exports.getTable(EX_SYS_USERS);
				for(Iterator i = users.iterator(); i.hasNext();) {
					tab_sys_users.appendRow();
					tab_sys_users.setValue(0, (String)i.next());
				}
			} catch (SessionStorageException e) {
				e.printStackTrace(System.out);
			}
		}
	}
	
	// Maps the internal trace level to the level shown in the console
	private int getTraceLevel(int level) {
		// 2, 4 and 8 map to 1, 2 and 3; any other value, 0 included, gives 0.
		switch(level) {
			case 2:
				return 1;
			case 4:
				return 2;
			case 8:
				return 3;
			default:
				return 0;
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.RFCContainer.Handler#init(com.sap.vmc.RFCContainer.HandlerContext)
	 */
	public void init(HandlerContext context) throws HandlerAbortException {
		// Stored for the log message in destroy.
		fctModuleName = context.getFunctionModuleName();
		if(LOG.beLogged(300)) {
			LOG.infoT("Initialized FM <" + fctModuleName + '>');
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.RFCContainer.Handler#destroy()
	 */
	public void destroy() {
		if(LOG.beLogged(300)) {
			LOG.infoT("Handler for FM <" + fctModuleName + "> destroyed!");
		}
	}
}
