package com.sap.vmc.core.monitor.rfc;

/**
 * Collection of constants required for handling shared closure references
 */
public interface SharedClosureRefConstants
{
	/**
	 * Maximum number of child nodes per array node in the node tree. Each node
	 * that represents an array is assumed to have at most
	 * {@link #MAX_ARRAY_CHILD_NODES #MAX_ARRAY_CHILD_NODES} child nodes. If there
	 * are more children, several nodes are put between the array node and the array
	 * elements.
	 */
	int MAX_ARRAY_CHILD_NODES = 100;	
	
	/**
	 * First child value marking a node whose object ID refers to another node
	 * in the node table instead of an entry in the objects table.
	 */
	int CYCLE = 0;

	/**
	 * The no child exit code that indicates that there are no particular link into the table
	 * for the particular object.
	 */
	int NO_CHILD = -1;

	/** Constant for primitive value node. **/
	int PRIMITIVE	 = -1;

	/** Constant for null value node. **/
	int NULL       = -2;
	
	/** Constant for artificial array node. **/
	int ARRAY_HIERARCHY = -3;

	/*
	 * Array positions for node table
	 */
	int PARENT_NODE = 0;
	/**
	 * Index into a node row: normally an index into the objects table; when FIRST_CHILD is CYCLE
	 * it holds another node's index, and it may also be NULL or ARRAY_HIERARCHY.
	 */
	int OBJECT_ID   = 1;
	/**
	 * Holding CYCLE (0) here cannot clash with a real first child, because node 0 is the root and
	 * has no parent.
	 */
	int FIRST_CHILD = 2;
	
	/**
	 * Attribute name prefix for session attributes belonging to the data of the
	 * shared closure reference RFCs. Use this to avoid name clashes with session
	 * attributes of other components.
	 */
	final String SESSION_ATTR_PREFIX = "SC_REF_TREE/";


	/**
	 * Attribute name in the session for the node table (2-dim int array) for the shared closure reference tree.
	 * The index is the node ID (which corresponds to an array position in the actual tree model),
	 * and the second index denotes a parent node (position 0), the object ID of the corresponding object
	 * (position 1, this corresponds to the index in the objects table (object array)),
	 * and the first child node (position 2). Child nodes are always sorted consecutively, i.e. all
	 * children of a node have smaller indices than all children of the next node. This makes it
	 * sufficient to store only the first child node.
	 * @see #OBJECT_ID
	 * @see #ATTR_OBJECTS_TABLE
	 */
	final String ATTR_NODES_TABLE   = SESSION_ATTR_PREFIX + "NODES_TAB";

	/**
	 * Attribute name in the session for the objects table (object array) for the shared closure reference tree.
	 * This structure is used for access to the object's toString() methods when displaying object details.
	 */

	final String ATTR_OBJECTS_TABLE = SESSION_ATTR_PREFIX + "OBJECTS_TAB";

	/**
	 * Attribute name in the session for the current root node of the tree to display.
	 */

	final String ATTR_CLOSURE_ROOT = SESSION_ATTR_PREFIX + "ROOT";

	/**
	 * Attribute name in the session for the name of the current shared closure the tree come from.
	 */

	final String ATTR_CLOSURE_NAME = SESSION_ATTR_PREFIX + "CL_NAME";
	
	/**
	 * Attribute name in the session for the name of the sharing domain of the current shared closure.
	 */

	final String ATTR_DOMAIN_NAME = SESSION_ATTR_PREFIX + "DOMAIN";

}
