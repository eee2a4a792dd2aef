package com.sap.vmc.logviewer.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Location;
import com.sap.vmc.logging.LoggingService;
import com.sap.vmc.logging.LoggingServiceFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * RFC handler to get hierarchical names of configured log controllers.
 * <p>
 * With log controller names returned by the VMC logging service, a name
 * hierarchy is built: every parent name (split off at "/" for categories
 * and at "." for locations) becomes a node of its own, up to the root.
 * </p>
 */
public class LogNameTree implements Handler {

	// Flag indicating a configured log controller readable by RFC calls,
	// added to the central logging service or explicitely configured
	public static final String READABLE_CONFIGURED_LOG = "X";

	// Flag indicating a configured log controller not readable by RFC calls,
	// added to the central logging service or explicitely configured
	public static final String NON_READABLE_CONFIGURED_LOG = "";

	// Flag indicating a virtual (not configured) log controller readable by RFC calls,
	// not added to the central logging service
	public static final String READABLE_CHILD_LOG = "C";

	// Flag indicating a virtual (not configured) log controller not readable by RFC calls,
	// not added to the central logging service
	public static final String NON_READABLE_CHILD_LOG = "";

	// trace location of this handler
	private Location loc;

	public void init(HandlerContext context) {

		// trace file location for logging info
		loc = Location.getLocation(this.getClass().getName());
	}

	public void destroy() {
	}

	/**
	 * Handle an RFC call to get the logs, determine parent/child relations
	 * and READ/NO_READ access and return the result back to the RFC caller.
	 */
	public void handleRequest(Call functionCall) throws AbapException {

		loc.entering("handleRequest()");

		// which function actually used the handler
		JCoFunction currentCall = functionCall.getCallDescription();

		if (currentCall != null) {
			loc.pathT("called by ABAP function " +
							currentCall.getName());
		} else {
			loc.pathT("calling JCoFunction is NULL!");
		}

		// get the parameter lists
		JCoParameterList exports = currentCall.getExportParameterList();

		if (exports == null) {
			loc.pathT("JCoParameterList exports is NULL!");
		} else {
			loc.pathT("Got exports parameter list.");

			// Access the table IF_RESULT that will contain the
			// configured sub logs (log hierarchy)
			JCoTable resultTable = exports.getTable("IF_RESULT");

			// The table is cleared so that rows from an earlier fill are not returned along with
			// the new ones.
			resultTable.clear();
			getLogNames(resultTable);
		}

		loc.exiting("handleRequest()");
	}

	/**
	 * Get the log names with associated hierarchy and read access levels
	 * from the centrally configured logging service and fill a table
	 * with hierarchic structures and attributes for export to an RFC partner.
	 */
	private void getLogNames(JCoTable resultTable) {

		loc.entering("getLogNames()");

		/*
		 * get the readable log names from the central logging service
		 * in a more or less opportunistic manner. Newer methods in the logging
		 * service allow for a better distinction between printable and
		 * non-printable locations/categories and for a complete log list
		 * with parent relations that includes used but not configured logs.
		 * To be able to be portable with implementations of the logging
		 * service lacking them, the new methods are only called when they
		 * are present.
		 */
		LoggingService logging = LoggingServiceFactory.getInstance();
		boolean hasReadableLogNamesMethod = false;
		boolean hasUsedLogNamesMethod = false;

		try {
			// The lookup is made on the runtime class of the service. If it fails, the configured
			// names are used instead.
			logging.getClass().getMethod("getReadableLogNames");
			hasReadableLogNamesMethod = true;
		} catch (SecurityException e) {
			loc.catching(e);
		} catch (NoSuchMethodException e) {
			loc.catching(e);
		}

		try {
			logging.getClass().getMethod("getUsedLogNames");
			hasUsedLogNamesMethod = true;
		} catch (SecurityException e) {
			loc.catching(e);
		} catch (NoSuchMethodException e) {
			loc.catching(e);
		}

		// Configured names are the fallback for both the readable and the used list.
		String[] configuredLogs = logging.getLogicalLogNames();

		// logs with print rights (by default all configured logs)
		String[] readableLogs = configuredLogs;

		// all logs (configured, used indirectly, used explicitely)
		String[] usedLogs = configuredLogs;

		if (hasReadableLogNamesMethod) {
			readableLogs = logging.getReadableLogNames();
		}

		if (hasUsedLogNamesMethod) {
			usedLogs = logging.getUsedLogNames();
		}

		// two helper data structures to be able to distinguish explicitely
		// configured logs (readable and not readable) from used logs
		// set of readable configured logs
		HashSet readableLookup = new HashSet();

		// Any name in the readable list gets the flag "X", whether or not it is also configured.
		for (int i = 0; i < readableLogs.length; i++) {
			readableLookup.add(readableLogs[i]);
		}

		// set of non-readable configured logs
		HashSet nonReadableLookup = new HashSet();

		// Non-readable configured logs are the configured names minus the readable ones.
		for (int i = 0; i < configuredLogs.length; i++) {
			if (!readableLookup.contains(configuredLogs[i])) {
				nonReadableLookup.add(configuredLogs[i]);
			}
		}

		// transform into tree node structure
		Arrays.sort(usedLogs);
		HashMap tuplesMap = new HashMap(); // full names mapped to name tuples

		// When no parent has to be added, the sort above already gives the final row order.
		for (int i = 0; i < usedLogs.length; i++) {
			addLogNames(tuplesMap, usedLogs[i], readableLookup,
						nonReadableLookup);
		}

		// The map also holds every generated parent, so a larger size means parents were added.
		// The row list is then rebuilt from the map keys and sorted again. Otherwise rows come
		// from usedLogs as sorted above.
		if (tuplesMap.size() > usedLogs.length) {

			// added parent logs that had not been listed
			usedLogs = new String[tuplesMap.size()];

			Iterator names = tuplesMap.keySet().iterator();
			int i = 0;

			while (names.hasNext()) {
				usedLogs[i] = (String) names.next();
				i++;
			}

			Arrays.sort(usedLogs);
		}

		// helper data structure to associate a new node key with every
		// log and to determine node keys from with the structure
		HashMap logToNodeMap = new HashMap(); // full names mapped to node keys
		// Node keys run Log0, Log1, ... in sorted name order.
		int nodeKeyID = -1;

		// build output table with all logs and their hierarchy
		for (int i = 0; i < usedLogs.length; i++) {

			String[] tuple = (String[]) tuplesMap.get(usedLogs[i]);
			String nodeKey = "Log" + (++nodeKeyID);
			String fullParent = tuple[0];
			String fullName = tuple[2];
			logToNodeMap.put(fullName, nodeKey);

			String parentKey = "";

			if (fullParent != null) {
				// A parent name is always a prefix of the child name (its leading part or the
				// root). It therefore sorts earlier, and its key is already in the map when the
				// child row is written.
				parentKey = (String) logToNodeMap.get(fullParent);
			}

			resultTable.appendRow();
			resultTable.setValue("NODE_KEY", nodeKey);  // unique tree key
			resultTable.setValue("RELATKEY", parentKey); // parent tree key
			resultTable.setValue("ITEM_TEXT", tuple[1]);   // display name
			resultTable.setValue("FULL_NAME", fullName); // full category or location name
			// Both non-readable flags are "", so the caller sees only "X", "C" or "".
			resultTable.setValue("IS_LOG", tuple[3]); // read flag
		}

		loc.exiting("getLogNames()");
	}

	/**
	 * Generate the hierarchy of logical names from a configured log controller
	 * hierarchy. This includes the automatic generation of intermediate nodes
	 * with no configured log controller.
	 * @param tuplesMap Map storing each full name (key) together with a tuple of
	 * parent name, display name, full name and read flag (value).
	 * @param name The logical name of the (new) child
	 * @param readableLookup A set of readable configured logs
	 * @param nonReadableLookup A set of non-readable configured logs.
	 */
	private void addLogNames(HashMap tuplesMap, String name, Set readableLookup,
							 Set nonReadableLookup) {

		// Skips a parent already reached through another child, and any name listed twice.
		if (tuplesMap.containsKey(name)) {

			// name completely processed
			return;
		}

		String[] tuple = new String[4];
		tuple[2] = name;

		// split the child's name for virtual intermediate parent nodes
		LogRFCUtils.splitParentAndChildName(name, tuple);

		// Recursion runs up to the root. For example, "/A/B" recurses to "/A" and then to "/",
		// whose parent is null.
		if (tuple[0] != null) {

			// process the parents first, so that their read flags are known
			addLogNames(tuplesMap, tuple[0], readableLookup, nonReadableLookup);
		}

		// read access to this log
		if (readableLookup.contains(name)) {
			tuple[3] = READABLE_CONFIGURED_LOG;
		} else if (nonReadableLookup.contains(name)) {
			tuple[3] = NON_READABLE_CONFIGURED_LOG;
		} else if (tuple[0] == null) {
			// Only a root name that is in neither lookup set gets here.
			loc.errorT("Log \"" + name + "\" does not have a parent, but is" +
					" neither found in readable nor in non-readable" +
					" configured logs!");

			// non-configured root log treated as non-readable
			tuple[3] = NON_READABLE_CONFIGURED_LOG;
		} else {

			// process non-configured node as part of parent hierarchy;
			// - if the parent is readable (configured or as a child),
			//   this log is readable as a child;
			// - otherwise, this log is not readable
			String parentMode = ((String[]) tuplesMap.get(tuple[0]))[3];

			// Reference comparison holds because tuple[3] is only ever assigned one of the flag
			// constants. Example: with "/A" readable and "/A/B" unlisted, "/A/B" gets "C".
			if ((parentMode != READABLE_CONFIGURED_LOG) &&
				(parentMode != READABLE_CHILD_LOG)) {
				tuple[3] = NON_READABLE_CHILD_LOG;
			} else {
				tuple[3] = READABLE_CHILD_LOG;
			}
		}

		// readable state is set correctly in tuple
		tuplesMap.put(name, tuple);
	}
}
