package com.sap.vmc.core.monitor.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Location;
import com.sap.vmc.session.SessionData;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

/**
 * RFC for displaying detail information for a certain shared closure reference node.
 * Expects a node ID and a shared closures refererence tree to be present in the
 * session. Returns the object detail information as flat string.
 */
public class SharedClosureRefDetailProvider implements Handler, SharedClosureRefConstants
{
	private static final String EXP_DETAILS = "DETAILS";
	
	private static final String PAR_DOMAIN_NAME = "DOMAIN_NAME";
	private static final String PAR_CLOSURE_NAME = "CLOSURE_NAME";
	private static final String PAR_NODE_ID = "NODE_ID";
	private static final String PAR_REFRESH = "REFRESH";

	/**
	 * The log location for this class.
	 */
	private Location location;
	
	

	/**
	 * Init the handler with the specified context. Must be called exactly once before
	 * any call of {@link #handleRequest(Call) handleRequest()} is accepted.  
	 * @see com.sap.vmc.RFCContainer.Handler#init(com.sap.vmc.RFCContainer.HandlerContext)
	 */
	public void init(HandlerContext context) throws HandlerAbortException
	{
		location = LogManager.getLocation("SharedClosureRefDetailProvider");
	}

	/**
	 * Shutdown the handler.
	 * @see com.sap.vmc.RFCContainer.Handler#destroy()
	 */
	public void destroy()
	{
		// nothing to do here
	}

	/**
	 * Export the details (the <code>toString()</code> result) of the object belonging to the
	 * requested node. If a refresh is requested, the preprocessed tree data in the session
	 * is reset first.
	 * @see com.sap.vmc.RFCContainer.Handler#handleRequest(com.sap.vmc.RFCContainer.Call)
	 */
	public void handleRequest(Call functionCall) throws AbapException, HandlerAbortException
	{
		location.entering("handleRequest");
		// Without the display-saved-data privilege the method returns before location.exiting is
		// logged.
		if (!AdminABAPSecurity.hasDisplaySavedDataPrivilege(this.getClass().getName()))
			return;

		SessionData session = functionCall.getGlobalSessionData();
		JCoParameterList imports = functionCall.getCallDescription().getImportParameterList();
		JCoParameterList exports = functionCall.getCallDescription().getExportParameterList();

		String domainName = imports.getString(PAR_DOMAIN_NAME);
		String closureName = imports.getString(PAR_CLOSURE_NAME);
		int nodeID = imports.getInt(PAR_NODE_ID);
		if (nodeID < 0)
		{
			throw new java.lang.IllegalArgumentException("Illegal node ID " + nodeID);
		}
		// Only 'X' counts as a refresh request; any other character reuses the preprocessed tables
		// in the session.
		boolean refresh = imports.getChar(PAR_REFRESH) == 'X';
		if (refresh)
		{
			//refresh requested - this could be an update due to changes in the table
			SharedClosureRefPreproc.reset(session);
		}

		String details = null;
		int[][] nodesTable = SharedClosureRefPreproc.getNodesTable(domainName,
																   closureName,
																   session,
																   location);

		if (nodesTable != null)
		{
			// An ID beyond the table is only logged; DETAILS is not set, so the caller gets
			// whatever the export already holds.
			if (nodeID >= nodesTable.length)
			{
				location.errorT("Node " + nodeID + " requested, but shared closure "
					+ domainName + "/" + closureName + " has only " + nodesTable.length +
					" nodes!");
			}
			else
			{
				Object[] objectsTable = SharedClosureRefPreproc.getObjectsTable(domainName,
																				closureName,
																				session,
																				location);
				int[] node = nodesTable[nodeID];
				// A null row marks a primitive node, which has no entry in the objects table.
				if (node == null)
				{
					details = "primitive";
				}
				else
				{
					// Remember: nodesTable contains entries for all nodes (parent, first child, or objectID)
					// while the objectsTable contains only "source" objects! Hence iterate from current
					// node over the first child in order to get to the correct parent from where
					// to get the correct source object from the objects table.
					int objectID = node[OBJECT_ID];
					int firstChild = node[FIRST_CHILD];
					if (firstChild == CYCLE)
					{
						// A cycle node points to the node that owns the object; its OBJECT_ID
						// replaces the one read above. For example, node 7 with OBJECT_ID 3 and
						// FIRST_CHILD 0 takes objectsTable[nodesTable[3][OBJECT_ID]].
						objectID = nodesTable[objectID][OBJECT_ID];
					}
					// result part: if-statement relies on the fact that the object ID is set AFTER
					// a potential internal jump!
					if (objectID == NULL)
					{
						details = "null";
					}
					else if (objectID == ARRAY_HIERARCHY)
					{
						details = "";
					}
					else
					{
						Object obj = objectsTable[objectID];
						try
						{
							// Object code may throw in toString(); the error is logged and an
							// empty string is exported instead.
							details = obj.toString();
						}
						catch(Exception e)
						{
							location.catching(e);
							// toString() could not be invoked
							details = "";
						}
					}// end kinds of object details
				} // end not null node
				exports.setValue(EXP_DETAILS, details);
			} // end valid node ID
		} //end valid node table
		location.exiting("handleRequest");
	}

}
