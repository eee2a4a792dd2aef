package com.sap.vmc.core.monitor.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Location;
import com.sap.vmc.session.SessionData;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

/**
 * RFC for displaying the path to a certain shared closure reference node.
 * Expects a node ID and a shared closures refererence tree to be present in the
 * session. Returns the path to the indicated node ID as the sequence of its
 * parent node IDs in a JCO table, starting with the shared closure root node 0.
 */
public class SharedClosureRefPathProvider implements Handler, SharedClosureRefConstants
{
	private static final String EXP_PATH = "PATH";	
	private static final String PAR_DOMAIN_NAME = "DOMAIN_NAME";
	private static final String PAR_CLOSURE_NAME = "CLOSURE_NAME";
	private static final String PAR_NODE_ID = "NODE_ID";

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
		location = LogManager.getLocation("SharedClosureRefPathProvider");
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
	 * Search a path in the nodes table/navigator tree from the shared closure root node
	 * to the indicated ID. Since every node has at most one parent node, this
	 * leads to a unique path. <br/><br/>
	 * @see com.sap.vmc.RFCContainer.Handler#handleRequest(com.sap.vmc.RFCContainer.Call)
	 */
	public void handleRequest(Call functionCall) throws AbapException, HandlerAbortException
	{
		location.entering("handleRequest");
		// This handler checks the run privilege, not the display privilege used by the detail
		// provider.
		if (!AdminABAPSecurity.hasRunPrivilege(this.getClass().getName()))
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

		int[][] nodesTable = SharedClosureRefPreproc.getNodesTable(domainName,
																   closureName,
																   session,
																   location);

		if (nodesTable != null)
		{
			if (nodeID >= nodesTable.length)
			{
				location.errorT("Node " + nodeID + " requested, but shared closure "
					+ domainName + "/" + closureName + " has only " + nodesTable.length +
					" nodes!");
			}
			else
			{
				// A primitive node gets no path, and the PATH table is not cleared in that case.
				int[] node = nodesTable[nodeID];
				if (node == null)
				{
					// Yields an empty path
					location.errorT("Requested node " + nodeID + " is a primitive node.");
				}
				else
				{	
					JCoTable pathTableRFC = exports.getTable(EXP_PATH);
					// getPath inserts at row 0, so clearing is needed to keep rows from an earlier
					// call from staying behind the new path.
					pathTableRFC.clear();
					getPath(nodeID, nodesTable, pathTableRFC);
				}
			}
		}
		location.exiting("handleRequest");
	}

	/**
	 * Get the path from the root node up the navigator tree to this node.
	 * @param nodeID the ID of the (previously selected) node from which to display the path
	 *        of parent nodes
	 * @param nodesTable the (navigator tree like) nodes table containing the parent,
	 *        object id and first child node information
	 * @param result the JCO table to store the path in
	 */
	private void getPath(int nodeID, int[][] nodesTable, JCoTable result)
	{
		boolean path = location.bePath();
		StringBuffer resultOut = null;
		if (path)
		{
			location.entering("getPath(" + nodeID + ")");
			resultOut = new StringBuffer();
		}

		int parent;
		int node;
		// The root has no parents, so the result table stays empty.
		if (nodeID == 0)
		{
			//shared closure root
			location.warningT("Path to root node requested.");
			return;
		}
		else
		{
			parent = nodeID;
			node = nodeID;
		}
		// Walks up the parent links until the root is reached. For node 9 with parent 4 and 4 with
		// parent 0, the rows are 0, 4, so the node itself is not included. If a parent chain never
		// reaches 0, this loop never ends.
		while (parent != 0)
		{
			parent = nodesTable[node][PARENT_NODE];
			result.insertRow(0); //prepend every parent node so that the path starts at the root
			result.setValue(0, parent);
			if (path)
			{
				resultOut.append("->" + parent);
			}
			node = parent;
		}

		if (path)
		{
			location.exiting("getPath", resultOut.toString());
		}
	}

}
