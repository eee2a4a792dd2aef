package com.sap.vmc.core.monitor.rfc;

import com.sap.vmc.core.monitor.sharing.SharedClosureInfo;
import com.sap.vmc.core.monitor.sharing.SharedClosureTableInfo;
import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Location;
import com.sap.vmc.session.SessionData;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * This class transforms a shared closure with all its reference tree into two tables:
 * The first table (nodes table) represents relationship between nodes in a object reference tree.
 * The second table (objects table) represents all reachable objects in the closure without duplicates (no aliases).
 * The tables are calculated each time a different closure has been asked.
 * The last closure processed is kept in the session.
 * The computation is made at the session level.
 */
public class SharedClosureRefPreproc implements SharedClosureRefConstants {

	/* Variables used for each new session */
	private static int[][] nodesTable = null;
	private static Object[] objectsTable = null;
	private static Object closureRoot = null;

	/* Each node contains [parentID, objectID, firstChild] - child ID = 0 means that ID equals to sibling one */

	/* Variables used in each processing cycle */
	private static ArrayList nodes = null;
	private static ArrayList objects = null;
	private static IdentityHashMap objectIDs = null;
	private static IdentityHashMap objectToNodeInfo = null; // Array with [nodeID, level]
	private static ArrayList pending = null; // Stack of [object, nodeID, level] still to be added

	/* Used to compare fields by their names */
	private static final Comparator FIELD_NAME_COMP = new Comparator() {

		public int compare(Object o1, Object o2) {
			Field f1 = (Field) o1;
			Field f2 = (Field) o2;
			return f1.getName().compareTo(f2.getName());
		}

	};

	/**
	 * Get nodes table for a particular sharing domain and closure name and session.
	 * If session is new or closure names are different, closure will processed.
	 * triggered for preprocessing if not yet available in a particular session.
	 * @param domainName Name of a sharing domain
	 * @param closureName Name of a shared closure
	 * @param session Session with stored shared closure
	 * @param loc SAP Logging location
	 * @return Nodes table
	 */
	public static int[][] getNodesTable(String domainName, String closureName, SessionData session, Location loc) {
		if(!isPrepared(domainName, closureName, session, loc)){
			prepareClosure(domainName, closureName, session, loc);
		}
		int[][] nodesTable = (int[][]) session.getAttribute("SC_REF_TREE/NODES_TAB");
		return nodesTable;
	}

	/**
	 * Get objects table for a particular sharing domain and closure name and session.
	 * If session is new or closure names are different, closure will processed.
	 * triggered for preprocessing if not yet available in a particular session.
	 * @param domainName Name of a sharing domain
	 * @param closureName Name of a shared closure
	 * @param session Session with stored shared closure
	 * @param loc SAP Logging location
	 * @return Objects table
	 */
	public static Object[] getObjectsTable(String domainName, String closureName, SessionData session, Location loc) {
		if(!isPrepared(domainName, closureName, session, loc)){
			prepareClosure(domainName, closureName, session, loc);
		}
		Object[] objectsTable = (Object[]) session.getAttribute("SC_REF_TREE/OBJECTS_TAB");
		return objectsTable;
	}

	/**
	 * Remove all parameters from the session
	 * @param session
	 */
	public static void reset(SessionData session){
		// These keys must match the ones written in prepareClosure and read in isPrepared.
		session.removeAttribute("SC_REF_TREE/CL_NAME");
		session.removeAttribute("SC_REF_TREE/ROOT");
		session.removeAttribute("SC_REF_TREE/DOMAIN");
		session.removeAttribute("SC_REF_TREE/NODES_TAB");
		session.removeAttribute("SC_REF_TREE/OBJECTS_TAB");
	}

	/**
	 * Get all non-static fields of an object
	 * @param obj Object, which fields are required
	 * @return list of non-static fields of an object
	 */
	public static TreeSet getNonStaticFields(Object obj){
		// Fields are sorted by name only, so a superclass field with the same name as a subclass
		// field is dropped as a duplicate.
		TreeSet fields = new TreeSet(FIELD_NAME_COMP);
		Class clazz = obj.getClass();
		while(clazz != null){ // Traverse all superclasses
			Field[] classFields = clazz.getDeclaredFields();
			for (int i = 0; i < classFields.length; i++) {
				if(!Modifier.isStatic(classFields[i].getModifiers())){ // Disregard static fields
					fields.add(classFields[i]);
				}
			}
			clazz = clazz.getSuperclass();
		}
		return fields;
	}

	/**
	 * Get all non-static fields of an object - old version
	 * @param obj Object, which fields are required
	 * @return collection of non-static fields of an object
	 */
	public static TreeSet getNonStaticFieldsOld(Object obj){
		// This collects the same field set as getNonStaticFields, in a list first and filtered
		// afterwards.
		Class clazz = obj.getClass();
		ArrayList fieldList = new ArrayList(Arrays.asList(clazz.getDeclaredFields()));
		// Traverse all superclasses
		while((clazz = clazz.getSuperclass()) != null)
			fieldList.addAll(Arrays.asList(clazz.getDeclaredFields()));
		TreeSet fields = new TreeSet(FIELD_NAME_COMP);
		Iterator fieldsIt = fieldList.iterator();
		while(fieldsIt.hasNext()){
			Field field = (Field) fieldsIt.next();
			if(!Modifier.isStatic(field.getModifiers())) // Disregard static fields
				fields.add(field);
		}
		return fields;
	}

	/**
	 * Checks, if closure with correspondent name and sharing domain has already been preprocessed
	 * @param domainName Sharing domain (e.g. ".../default/bar/")
	 * @param closureName Name of a shared closure
	 * @param session Session with closure data
	 * @param loc Logging location
	 * @return true if closure preprocessing is ready, false otherwise
	 */
	private static boolean isPrepared(String domainName, String closureName, SessionData session, Location loc){
		final String method = "isPrepared";
		loc.entering(method);

		String sessDomain = (String) session.getAttribute("SC_REF_TREE/DOMAIN");
		String sessClName = (String) session.getAttribute("SC_REF_TREE/CL_NAME");
		// Both domain and closure name must match the cached pair; any other request rebuilds the
		// tables and replaces the session entries.
		boolean knownClosure = closureName.equals(sessClName) && domainName.equals(sessDomain);

		if(!knownClosure){
			// This return skips loc.exiting, unlike the other paths.
			return false;
		}

		loc.pathT("Found closure " + domainName + "/" + closureName + " in session.");
		int[][] nodesTable = (int[][]) session.getAttribute("SC_REF_TREE/NODES_TAB");
		Object[] objectsTable = (Object[]) session.getAttribute("SC_REF_TREE/OBJECTS_TAB");
		Object closureRoot = session.getAttribute("SC_REF_TREE/ROOT");

		// A matching name pair with any table missing, for example after partial removal, counts
		// as not prepared.
		return nodesTable != null && objectsTable != null && closureRoot != null;
	}

	/**
	 * Get closure for a particular domain/closure name, build its reference tables and store them in the session
	 * @param domainName Full name of the domain
	 * @param closureName Closure name
	 * @param session Session with closure data
	 * @param loc Logging location
	 */
	private static synchronized void prepareClosure(String domainName, String closureName, SessionData session, Location loc){
		final String method = "prepareClosure";
		loc.entering(method);

		// If the closure is not found in the info table it is treated as copy-only.
		boolean copyOnly = true;

		if (SharedClosureTableProvider.isFilterAvailable()) {
			// Use new filtered API if available
			int[] numClosures = { 0 }; // Dummy parameter
			// Add a "/" as the name of the domain needs to end with one to be filtered correctly
			String filteredDomain = domainName;
			// This fails on an empty domain name with StringIndexOutOfBoundsException.
			if(filteredDomain.charAt(filteredDomain.length() - 1) != '/'){
				filteredDomain += '/';
			}
			SharedClosureTableInfo.NameInfo[] nameInfo = SharedClosureTableInfo.getNamesFiltered(filteredDomain, true, numClosures);
			for (int i = 0; i < nameInfo.length; i++) {
				if(domainName.equals(nameInfo[i].getDomainName()) && closureName.equals(nameInfo[i].getName())){
					copyOnly = nameInfo[i].isCopyOnly();
					break;
				}
			}
		}
		else{
			SharedClosureTableInfo infoTable = SharedClosureTableInfo.get();
			SharedClosureInfo[] scInfo = infoTable.getSharedClosureInfo();
			for (int i = 0; i < scInfo.length; i++) {
				if(domainName.equals(scInfo[i].getDomainName()) && closureName.equals(scInfo[i].getName())){
					copyOnly = scInfo[i].isCopyOnly();
					break;
				}
			}
		}

		if(copyOnly)
			loc.pathT("This is a CopyOnlySharedClosure");
		else
			loc.pathT("This is a MappableSharedClosure");

		SharingDomain domain = SharingDomain.getSharingDomainByFullName(domainName);
		if(copyOnly){
			CopyOnlySharedClosure cl = domain.getCopyOnlySharedClosure(closureName);
			// The tree is built on a copy of the closure, and the same copy is kept in the session
			// as the root, so the object table entries belong to that copy.
			closureRoot = cl.copy();
		}
		else{
			MappableSharedClosure cl = domain.getMappableSharedClosure(closureName);
			closureRoot = cl.copy();
		}
		// Write reference tree
		analyzeRefs(closureRoot, loc);

		session.setAttribute("SC_REF_TREE/DOMAIN", domainName);
		session.setAttribute("SC_REF_TREE/CL_NAME", closureName);
		session.setAttribute("SC_REF_TREE/ROOT", closureRoot);
		session.setAttribute("SC_REF_TREE/NODES_TAB", nodesTable);
		session.setAttribute("SC_REF_TREE/OBJECTS_TAB", objectsTable);

		// The tables are kept in static fields only until they are stored in the session; clearing
		// them keeps no static reference to the last closure.
		nodesTable = null;
		objectsTable = null;

		loc.exiting(method);
	}

	/**
	 * Traverse reference tree and calculate nodes and objects table
	 * @param obj Reference tree root object
	 * @param loc Logging log
	 */
	private static synchronized void analyzeRefs(Object obj, Location loc){
		final String method = "analyzeRefs";
		loc.entering(method);

		nodes = new ArrayList();
		objects = new ArrayList();
		objectIDs = new IdentityHashMap();
		objectToNodeInfo = new IdentityHashMap(); // Array with [nodeID, level]
		pending = new ArrayList();
		// Node 0 is a placeholder that addObjectNode fills with the root object, so the root
		// always has node ID 0 and object ID 0.
		int[] rootNode = new int[3];
		rootNode[0] = -1;
		rootNode[1] = -1;
		rootNode[2] = -1;
		nodes.add(rootNode);

		addObjectNode(obj, 0, 0, loc);
		while(!pending.isEmpty()){
			Object[] work = (Object[]) pending.remove(pending.size() - 1);
			addObjectNode(work[0], ((Integer) work[1]).intValue(), ((Integer) work[2]).intValue(), loc);
		}

		nodesTable = (int[][]) nodes.toArray(new int[nodes.size()][3]);
		objectsTable = objects.toArray();

		// Adjust intermediate nodes ids
		for(int i = 0; i < nodesTable.length; i++){
			int[] node = nodesTable[i];
			// Back-reference nodes still hold an object index here. It is replaced by the ID of
			// the node that owns the object, so these rows hold a node ID in slot 1.
			if(node[2] == 0){ // Has siblings
				int objectID = node[1];
				Object cycObj = objects.get(objectID);
				int[] objInfo = (int[]) objectToNodeInfo.get(cycObj);
				int cycNode = objInfo[0];
				node[1] = cycNode;
			}
			else if (node[1] == -1){ // No object referenced
				nodesTable[i] = null;
			}
		}
		nodes = null;
		objects = null;
		objectIDs = null;
		objectToNodeInfo = null;
		pending = null;

		loc.exiting(method, "Found " + nodesTable.length + " nodes and " + objectsTable.length + " objects.");
	}

	/**
	 * Adds an object node to the nodes list.
	 * @param obj Object
	 * @param nodeID ID of the node
	 * @param level Tree level
	 * @param loc Logging location
	 */
	private static void addObjectNode(Object obj, int nodeID, int level, Location loc) {
		int[] node = (int[]) nodes.get(nodeID);
		// Null references are marked with object ID -2 and no children, apart from untouched slots
		// (-1).
		if(obj == null){ // NULL is referenced
			node[2] = -1; // Child ID
			node[1] = -2; // Object ID - null
			return;
		}
		Integer id = (Integer) objectIDs.get(obj);
		if(id == null){ // The object has never been met yet
			id = new Integer(objects.size());
			objects.add(obj);
			objectIDs.put(obj, id);
			int[] objInfo = new int[]{nodeID, level};
			objectToNodeInfo.put(obj, objInfo);
			node[1] = id.intValue(); // Object Id
			addChildren(obj, nodeID, level + 1, loc);
		}
		else{ // The object has been met already
			int[] objInfo = (int[]) objectToNodeInfo.get(obj);
			// The object was met again closer to the root. Its subtree moves under the current
			// node: the children, stored contiguously from the old first child, get the new parent
			// ID, and the old node becomes a back-reference (child ID 0).
			if(level < objInfo[1]){ // This node is rather a parent than current one's one
				int oldObjNodeID = objInfo[0];
				int[] oldObjectNode = (int[]) nodes.get(oldObjNodeID);
				objInfo[0] = nodeID; // New node ID
				objInfo[1] = level; // New level
				int fc = oldObjectNode[2]; // First child
				node[2] = fc; // Set one as current's one
				// Children of one parent sit in a contiguous run, so the loop stops at the first
				// node with a different parent.
				for(int i = fc; i < nodes.size(); i++){
					int[] child = (int[]) nodes.get(i);
					if(child[0] != oldObjNodeID)
						break;
					child[0] = nodeID; // Replace old parent ID with new one
				}
				oldObjectNode[2] = 0; // Has siblings
			}
			else
				node[2] = 0; // Default - has siblings
			node[1] = id.intValue(); // Object index
		}
	}

	/**
	 * Add children to the object.
	 * @param root Object, which children are needed.
	 * @param nodeID Id of the current node (parent for children)
	 * @param level Current tree level
	 * @param loc SAP logging location
	 */
	private static void addChildren(Object root, int nodeID, int level, Location loc){
		if(root == null)
			return;

		int firstChildID = nodes.size();
		int[] parentNode = (int[]) nodes.get(nodeID);
		Class c = root.getClass();
		if(c.isArray()){
			parentNode[2] = firstChildID;
			int length = Array.getLength(root);
			int hierarchyLevels = 0;
			int nodesNum = length;
			// Number of hierarchical levels and hierarchical fields
			int n = length;
			// Arrays longer than 100 get intermediate grouping nodes, each holding at most 100
			// children. Example: 25000 elements give 250 nodes above them, then 3 above those, so
			// two hierarchy levels and 25253 nodes in all.
			while(n > 100){
				n = (int) Math.ceil(n / 100.0);
				nodesNum += n;
				hierarchyLevels++;
			}

			nodes.ensureCapacity(firstChildID + nodesNum + 1);
			int base = firstChildID; // Base for next tree level
			int parentBase = nodeID; // Base for current parent level
			// Add nodes for hierarchical structure
			for(int lev = hierarchyLevels; lev > 0; lev--){
				int parentOffset = 0; // Current offset
				// At hierarchy level lev each grouping node covers 100^lev elements, so the node
				// count here is length divided by that range, rounded up.
				int range = (int) Math.floor(Math.pow(100.0, lev)); // Distribute objects between nodes (100 objects max)
				int n_level = length / range;
				if(length % range > 0)
					n_level++; // Last node is not empty
				// Nodes for next tree level
				int childrenBase = base + n_level;
				for(int ii = 0; ii < n_level; ii++){
					// In order to spread elements equally
					if(ii > 0 && ii % 100 == 0)
						parentOffset++;
					// Add first children for each hierarchy field
					int fc = childrenBase + 100 * ii;
					// Grouping nodes carry object ID -3 and point at their first child, which is
					// 100 positions further on for each sibling in the next level block.
					int[] childNode = new int[] {parentBase + parentOffset, -3, fc};
					nodes.add(childNode);
				}
				// Base for next children
				parentBase = base;
				base = childrenBase;
			}

			// Deepest level
			int parentID = parentBase;
			for(int i = 0; i < length; i++){
				if(i > 0 && i % 100 == 0) // Add new parent for each 100 nodes
					parentID++;
				int[] childNode = new int[] {parentID, -1, -1}; // Terminal node
				nodes.add(childNode);
			}
			try{
				// The cast fails for primitive arrays; those keep their terminal nodes with object
				// ID -1, and analyzeRefs later sets those table rows to null.
				Object[] array = (Object[]) root;
				for(int i = length - 1; i >= 0; i--){ // Pushed in reverse so elements are taken in index order
					// Elements hang under the deepest level, so their tree level is raised by the
					// number of grouping levels; this level decides which node owns a shared
					// object.
					pending.add(new Object[] {array[i], new Integer(base + i), new Integer(level + hierarchyLevels)}); // After adding hierarchy levels
				}
			}
			catch(ClassCastException e){
				// Array of primitives - elements are not traversed
			}
		}
		else{
			// Traverse all superclasses
			TreeSet fields = getNonStaticFields(root);
			int length = fields.size();
			nodes.ensureCapacity(firstChildID + length);
			for(int i = 0; i < length; i++){
				// One node is made for every non-static field, primitive ones included, in field
				// name order, so child offsets match the sorted field order.
				int[] childNode = new int[] {nodeID, -1, -1}; // All children are empty
				nodes.add(childNode);
			}
			parentNode[2] = firstChildID; // First child points to a first nested element
			int childNode = firstChildID;
			int mark = pending.size(); // Inserting at mark keeps the first field on top of the stack
			Iterator fieldsIt = fields.iterator();
			while(fieldsIt.hasNext()){
				Field field = (Field) fieldsIt.next();
				field.setAccessible(true);
				Class fieldType = field.getType();
				if(!fieldType.isPrimitive()){ // Disregard primitive fields
					Object ref = null;
					try {
						ref = field.get(root);
					} catch (IllegalArgumentException e) {
						loc.catching(e);
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						loc.catching(e);
						e.printStackTrace();
					}
					// Fields stay at the parent's level, unlike array elements under grouping
					// nodes; level + 1 was already added by the caller.
					pending.add(mark, new Object[] {ref, new Integer(childNode), new Integer(level)});
				}
				childNode++;
			}
		}
	}
}
