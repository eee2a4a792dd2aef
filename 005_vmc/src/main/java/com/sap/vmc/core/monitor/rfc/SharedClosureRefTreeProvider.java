package com.sap.vmc.core.monitor.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.session.SessionData;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * The results of the referential analysis are presented in tree structure (tree nodes are identified by int numbers).<br>
 * Returns children of a tree node decoded to a string representation that shall be presented to the user.<br>
 * 
 */
public class SharedClosureRefTreeProvider extends AdminDataHandler implements SharedClosureRefConstants {
  /** Maximal printed length of a String object (the string value will be cut after this number of characters). */
  private static final int STRING_CUT_LENGTH = 70;
  
  // Names of table fields in exports
  /** Table with children for a given node: each children will be printed in a single line. */
  private static final String EXP_NODE_INFO = "NODE_INFO";
  /** The following define names of fields in the table "NODE_INFO" */
  private static final String EXP_FIELD_NODE_ID = "NODE_ID";
  private static final String EXP_FIELD_MODIFIERS = "MODIFIERS";
  private static final String EXP_FIELD_NAME = "NAME";
  private static final String EXP_FIELD_DESCRIPTION = "DESCRIPTION";
  /** -1 if node has no cycle, otherwise id of the node to which the cycle is pointing. */
  private static final String EXP_FIELD_CYCLE_NODE = "CYCLE_NODE";
  private static final String EXP_FIELD_HAS_CHILDREN = "HAS_CHILDREN";
  
  // Names of parameters for the import
  private static final String PAR_DOMAIN_NAME = "DOMAIN_NAME";
  private static final String PAR_CLOSURE_NAME = "CLOSURE_NAME";
  private static final String PAR_NODE_ID = "NODE_ID";

  
  // Local fields
  /** Tree nodes of the analysed shared closure. */
  private int[][] nodesTable = null;
  /** Objects referenced by the tree nodes. */
  private Object[] objectsTable = null;
  
  /**
   * Creates the handler and its log location.
   */
  public SharedClosureRefTreeProvider() {
    this.location = LogManager.getLocation("SharedClosureRefTreeProvider");
  }
  
  // ----------------------------------- implementation of handleRequest --------------------------------

  public void handleRequest(final Call functionCall) throws AbapException, HandlerAbortException {
    this.atStartRequest(functionCall);
    
    // if user has no privilege to get data -> return
    if (!AdminABAPSecurity.hasDisplaySavedDataPrivilege(this.getClass().getName())) {return;}

   SessionData session = functionCall.getGlobalSessionData();
    // Obtain parameters from the import
    String domainName = this.imports.getString(PAR_DOMAIN_NAME);
    String closureName = this.imports.getString(PAR_CLOSURE_NAME);
    int nodeID = this.imports.getInt(PAR_NODE_ID);
    // Node ids are indexes into nodesTable, so negative ids are rejected before any lookup.
    if (nodeID < 0) {throw new IllegalArgumentException("Illegal node ID " + nodeID);}
    
    // get nodesTable and objectsTable
    this.nodesTable = SharedClosureRefPreproc.getNodesTable(domainName, closureName, session, this.location);
    this.objectsTable = SharedClosureRefPreproc.getObjectsTable(domainName, closureName, session, this.location);
    
    // If nodeID >= nodesTable.length -> it's a user error.
    if (nodeID >= this.nodesTable.length) {
      this.location.errorT("Node " + nodeID + " requested, but shared closure "
          + domainName + "/" + closureName + " has only " + this.nodesTable.length + " nodes!");
      this.setRC(2);
    }
    else {
      // Prepare the export table
      final JCoTable infoTableRFC = this.exports.getTable(EXP_NODE_INFO);
      // The export table is cleared so that it contains only the children of the requested node.
      infoTableRFC.clear();
      
      // get children for the node with given id and send them back to the user
      this.getChildren(nodeID, infoTableRFC);
      
      this.setRC(0);
    }
    this.atEndRequest(functionCall); 
  }

  // ------------------------------------------- private methods ------------------------------------------

  /**
   * Get children of a node from nodesTable[] and prepare them for a display.<br>
   * @param nodeID - the node whose children shall be returned.
   * @param result - the RFC table to which the answer shall be written.
   */
  private void getChildren(final int nodeID, final JCoTable result) {
    int[] node = this.nodesTable[nodeID];
    // If node is a primitive type -> result remains empty.
    if (node == null) {return;}
    int objectID = node[1];
    int firstChild = node[2];
    // If node has no child nodes -> result remains empty.
    if (firstChild == -1) {return;}
    // A cycle node points to another node and has no children of its own
    if (firstChild == 0) {
      throw new IllegalArgumentException("Cannot get children for cycle nodes!");
    }
    // This is array hierarchy node or first child of array hierarchy node
    if ((objectID == -3) || (this.nodesTable[firstChild] != null)
      && (this.nodesTable[firstChild][1] == -3)) {
      this.getArrayHierarchyChildren(nodeID, result);
      return;
    }

    Object root = this.objectsTable[objectID];
    if (root == null) {return;} // If null -> result is empty
    Class c = root.getClass();
    // If this is an array -> one row per element, otherwise obj is class instance
    if (c.isArray()) {
      this.addArrayNodes(result, firstChild, 0, root);
    }
    else {
      TreeSet fields = SharedClosureRefPreproc.getNonStaticFields(root);
      int childNode = firstChild;
      // Child node ids follow the iteration order of the fields set, one consecutive id per field
      // starting at firstChild. Primitive fields also consume an id, even though their node entry
      // is null.
      for (Iterator fieldsIt = fields.iterator(); fieldsIt.hasNext(); childNode++) {
        Field field = (Field) fieldsIt.next();
        field.setAccessible(true);
        int modifiers = field.getModifiers();
        Class fieldType = field.getType();
        String name = field.getName();
        String description = null;
        // If the field holds primitive type -> use its value as description
        boolean isPrimitive = fieldType.isPrimitive();
        if (isPrimitive) {
          try {
            description = field.get(root).toString();
            // char values are shown quoted, matching the quoting used for char array elements.
            if (fieldType.getName().equals("char")) {description = '\'' + description + '\'';}
          }
          catch (IllegalArgumentException e) {this.location.catching(e);}
          catch (IllegalAccessException e) {this.location.catching(e);}
        }
        else { // if the filed holds object -> use summary (class name, array size, etc.) as description
          description = this.getNodeDescription(childNode);
        }
        // Primitive fields have no node entry, so nodesTable is only read for reference fields.
        boolean isCycle = (!isPrimitive) && (this.nodesTable[childNode][2] == 0);
        int cycleNode = isCycle ? this.nodesTable[childNode][1] : -1;
        boolean hasChildren = (!isPrimitive) && (this.nodesTable[childNode][2] > 0);
        String modText = java.lang.reflect.Modifier.toString(modifiers);
        if (modText.length() > 0) {modText += " ";} // separator after non-empty modifiers
        this.addRow(result, childNode, modifiers, name, description, cycleNode, hasChildren);
      } // for fields
    } // else -> this is not an array
  }

  /**
   * Add one row for each array element (but no more than 100), starting at offset.<br>
   * Each element is shown as a child node so that the array can be visualized as a tree.<br> 
   * @param result - return the result
   * @param base - node id such that base + element index gives the node id of the element
   * @param offset - the first element to be visualized in this array node (will be
   * 0, if no array hierarchy nodes have been already generated)
   * @param root - array whose elements shall be visualized as children
   */
  private void addArrayNodes(final JCoTable result, final int base, final int offset, final Object root) {
    // The value -1 is exported as MODIFIERS for array elements, which have no field modifiers.
    int modifiers = -1;
    // At most 100 elements are listed per call, starting at offset. A larger array is split into
    // hierarchy nodes of at most 100 children each.
    int length = Math.min(Array.getLength(root) - offset, 100);
    Object[] array;
    try {
      // The cast succeeds for every reference array, including arrays of arrays. Only primitive
      // arrays fail the cast and fall through to the element-value branch.
      array = (Object[]) root;
      for (int i = offset; i < offset + length; i++) {
        int childNode = base + i;
        String name = "[" + i + "]";
        String description = this.getNodeDescription(childNode);
        boolean isCycle = this.nodesTable[childNode][2] == 0;
        int cycleNode = isCycle ? this.nodesTable[childNode][1] : -1;
        boolean hasChildren = this.nodesTable[childNode][2] > 0;
        this.addRow(result, childNode, modifiers, name, description, cycleNode, hasChildren);
      }
    }
    // If a ClassCastException is thrown -> this is primitive array
    catch (ClassCastException e) {
      // this is primitive array
      String[] values = this.getPrimitiveArrayValues(root, offset, length);
      for (int i = 0; i < length; i++) {
        // Element i + offset keeps the same node id, base + offset + i, that the reference-array
        // branch would give it.
        int childNode = base + offset + i;
        String name = "[" + (i + offset) + "]";
        this.addRow(result, childNode, modifiers, name, values[i], -1, false);
      }
    }
  }

  /**
   * Get children for an array hierarchy node in a similar manner to other nodes, but in the returned result
   * the actual children will be replaced with array hierarchy children. When expanded, currently expanded  node
   * (passed as parameter to this method) will produce additional array hierarchy children.<br>
   * Note: array hierarchy nodes are virtual, they do have no object IDs.
   * @param nodeID - the node whose children shall be returned.
   * @param result - the RFC table to which the answer shall be written.
   */
  private void getArrayHierarchyChildren(final int nodeID, final JCoTable result) {
    int[] node = this.nodesTable[nodeID];
    int childNodeID = node[2];
    
    // Get array root node and objectID
    int level = 0;
    int[] arrayRootNode = node;
    // A real array node has a normal object id. Only virtual hierarchy nodes carry -3.
    boolean atRootNode = node[1] != -3;
    if (!atRootNode) {
      int parentNodeID = nodeID;
      // Hierarchy nodes carry -3 instead of an object id, so the walk goes up through node[0]
      // until it reaches the real array node. It counts the levels on the way.
      while (arrayRootNode[1] == -3) {
        parentNodeID = arrayRootNode[0];
        arrayRootNode = this.nodesTable[parentNodeID];
        level++;
      }
    }
    Object arrayRoot = this.objectsTable[arrayRootNode[1]];
    int arrayLength = Array.getLength(arrayRoot);

    // Calculate number of this node among its siblings; hierarchy level.
    // First, walk down the hierarchy to the level of current node.
    // After this land on node above the first sibling as soon as this traverse node is array hierarchy; get child
    int levelFirstChild = nodeID;
    int[] tmpNode = arrayRootNode;
    if (!atRootNode) {
      // This descends level - 1 times through first children from the array root, so tmpNode lands
      // on the first node of the parent's level. Its node[2] is then the first sibling on the
      // level of nodeID.
      for (int lev = level; lev > 1; lev--) {
        tmpNode = this.nodesTable[tmpNode[2]];
      }
      levelFirstChild = tmpNode[2];
    }
    // This relies on sibling hierarchy nodes having consecutive ids, so the difference from the
    // first sibling is the position of this node among its siblings.
    int childNum = nodeID - levelFirstChild; // e.g. 0, 1, ..., 99
    
    // Calculate lower and upper element boundaries that correspond to this array hierarchy node
    int range = 1;
    tmpNode = node;
    boolean isHierarchy = false;
    // Each hierarchy level below this node multiplies the span by 100, and the last step reaches
    // the real elements. For example, one hierarchy level of children gives range = 10000, and
    // direct element children give range = 100.
    do {
      range *= 100;
      tmpNode = this.nodesTable[tmpNode[2]];
      isHierarchy = tmpNode != null && tmpNode[1] == -3;
    }
    while (isHierarchy);
    // The element range covered by this node is [r1, r2], clamped to the array end. For example,
    // with childNum = 3 and range = 100 on a 350-element array, r1 = 300 and r2 = min(350, 400) -
    // 1 = 349.
    int r1 = childNum * range;
    int r2 = Math.min(arrayLength, r1 + range) - 1;
    
    // Generate children for this array hierarchy node depending on whether these children are array hierarchy
    // nodes or the real array elements. In the first case, more child hierarchy nodes need to be generated. 
    // In the second case, the actual elements need to be generated
    int[] firstChild = this.nodesTable[childNodeID];
    isHierarchy = (firstChild != null) && (firstChild[1] == -3);
    if (isHierarchy) {
      int subRange = range / 100;
      // Each generated child covers subRange elements and takes consecutive node ids starting at
      // node[2]. The last child's upper bound is clamped to arrayLength - 1.
      for (int i = r1; i <= r2; i += subRange) {
        String name = "[" + i + "..." + (Math.min(arrayLength, i + subRange) - 1) + "]";
        this.addRow(result, childNodeID, -1, name, "", -1, true);
        childNodeID++;
      }
    }
    else { // array hierarchy node has already been generated, no more hierarchy is needed -> generate elements
      // Passing node[2] - r1 as base with r1 as offset makes element r1 land on node[2]. For
      // example, with node[2] = 500 and r1 = 200, element 200 maps to node 300 + 200 = 500 and
      // element 201 maps to node 501.
      this.addArrayNodes(result, node[2] - r1, r1, arrayRoot);
    }
  }

  /**
   * Add one row to the result table.<br>
   * @param result - table in which the result will be inserted.
   * @param nodeID - id of the node corresponding to current row.
   * @param modifiers - field modifiers (only for instance fields).
   * @param name - field name, element number, etc.
   * @param description - field value/ class name / array size ...
   * @param cycleNode - -1, if no cycle pointer was detected, or node id of the point where the cycle is pointing.
   * @param hasChildren - true, if this node has children.
   */
  private void addRow(final JCoTable result, final int nodeID, final int modifiers, final String name,
    final String description, final int cycleNode, final boolean hasChildren) {
    
    String modStr = java.lang.reflect.Modifier.toString(modifiers);
    result.appendRow();
    result.setValue(EXP_FIELD_NODE_ID, nodeID);
    result.setValue(EXP_FIELD_MODIFIERS, modifiers);
    result.setValue(EXP_FIELD_NAME, name);
    result.setValue(EXP_FIELD_DESCRIPTION, description);
    result.setValue(EXP_FIELD_CYCLE_NODE, cycleNode);
    // HAS_CHILDREN is a one-character flag: 'X' when the node can be expanded, and a blank
    // otherwise.
    if (hasChildren) {
      result.setValue(EXP_FIELD_HAS_CHILDREN, 'X');
    }
    else {
      result.setValue(EXP_FIELD_HAS_CHILDREN, ' ');
    }
  } // addRow()

  /**
   * Obtain descriptive information for the node with id=nodeID.<br>
   * The information contains the class name for objects or the size for arrays.
   * @param nodeID - id of the node from nodesTable.
   * @return object decription.
   */
  private String getNodeDescription(final int nodeID) {
    int[] node = this.nodesTable[nodeID];
    // If the node is a primitive type -> it is described as "primitive".
    if (node == null) {return "primitive";}

    StringBuffer result = new StringBuffer(); // the string to be returned
    
    int objectID = node[1];
    int firstChild = node[2];
    
    // If children count is zero -> this is a cycle pointer. Set objectID to the object id of the node it points to.
    boolean isCycle = firstChild == 0;
    int cycleNode = objectID;
    // For a cycle node, node[1] holds a node id rather than an object id, so the description is
    // taken from the object of the node it points to. The "id=" shown is the target's object id.
    if (isCycle) {objectID = this.nodesTable[cycleNode][1];}
    
    // - null -> return "null".
    if (objectID == -2) {
      result.append("null");
    }
    else if (objectID == -3) { // this is array hierarchy node -> simple description
      return "Array Hierarchy";
    }
    else {
      // Get the referenced object and create its description depending on its type.
      Object ref = this.objectsTable[objectID];
      // - If this is a String -> returned the string value.
      if (ref instanceof String) {
        String val = (String) ref;
        result.append('\"');
        // Strings longer than STRING_CUT_LENGTH are cut to 70 characters and followed by "...".
        if (val.length() > STRING_CUT_LENGTH) {
          result.append(val.subSequence(0, STRING_CUT_LENGTH));
          result.append("...");
        }
        else {result.append(val); result.append('\"');}
        // - Append object id at the end.
        result.append(" (id=" + objectID).append(')');
      }
      // - if this is an array -> return its type and size.
      else if (ref.getClass().isArray()) {
        String type = ref.getClass().getName();
        int dimension = 0;
        // The dimension count equals the number of leading '[' characters in the class name. For
        // example, "[[I" gives 2 dimensions and type code 'I'.
        for (;type.charAt(dimension) == '['; dimension++) {
        }
        char typeCode = type.charAt(dimension);
        switch (typeCode) {
          case 'L':
            // For object arrays the name has the form "[Lpkg.Cls;", so the class name lies between
            // 'L' and ';'.
            result.append(type.subSequence(dimension + 1, type.indexOf(';')));
            break;
          case 'I':
            result.append("int");
            break;
          case 'Z':
            result.append("boolean");
            break;
          case 'B':
            result.append("byte");
            break;
          case 'C':
            result.append("char");
            break;
          case 'S':
            result.append("short");
            break;
          case 'J':
            result.append("long");
            break;
          case 'F':
            result.append("float");
            break;
          case 'D':
            result.append("double");
            break;
          default:
            throw new IllegalStateException("Illegal array type " + type);
        }
        int length = Array.getLength(ref);
        // Only the outermost length is known here. Each further dimension is printed as "[]", so
        // int[3][] shows as "int[3][]".
        result.append("[" + length).append(']');
        for (; dimension > 1; dimension--) {
          result.append("[]");
        }
        result.append(" (id=" + objectID).append(')');
      }  // - (not String and not array) -> return the class name.
      else {
        result.append(ref.getClass().getName()).append(" (id=" + objectID).append(')');
      }
    }
    return result.toString();
  } // getNodeDesciption()
  
  /**
   * Get string representations of this array element values.
   * @param array - the primitive array from which values should be taken.
   * @param start - first element to be visualized.
   * @param length - number of elements to be visualized.
   * @return String[] methodResult with element values.
   */
  private String[] getPrimitiveArrayValues(final Object array, final int start, final int length) {
    int aLength = Array.getLength(array);
    // These checks keep start + length within the array before any element is read. Either
    // violation is logged and then thrown.
    if (start > aLength) {
      this.location.errorT("Argument start=" + start + " > array length=" + aLength);
      throw new IllegalArgumentException("start > array length");
    }
    if (start + length > aLength) {
      this.location.errorT("Argument start=" + start + " + length=" + length + " = "
          + (start + length) + " > array length=" + aLength);
      throw new IllegalArgumentException("end > array length");
    }
    String[] result = new String[length];
    Class arrClass = array.getClass();
    if (arrClass == int[].class) {
      for (int k = 0; k < length; k++) {result[k] = String.valueOf(((int[]) array)[k + start]);}
    }
    else if (arrClass == boolean[].class) {
      for (int k = 0; k < length; k++) {result[k] = String.valueOf(((boolean[]) array)[k + start]);}
    }
    else if (arrClass == byte[].class) {
      for (int k = 0; k < length; k++) {result[k] = String.valueOf(((byte[]) array)[k + start]);}
    }
    else if (arrClass == short[].class) {
      for (int k = 0; k < length; k++) {result[k] = String.valueOf(((short[]) array)[k + start]);}
    }
    else if (arrClass == long[].class) {
      for (int k = 0; k < length; k++) {result[k] = String.valueOf(((long[]) array)[k + start]);}
    }
    else if (arrClass == float[].class) {
      for (int k = 0; k < length; k++) {result[k] = String.valueOf(((float[]) array)[k + start]);}
    }
    else if (arrClass == double[].class) {
      for (int k = 0; k < length; k++) {result[k] = String.valueOf(((double[]) array)[k + start]);}
    }
    else if (arrClass == char[].class) {
      for (int k = 0; k < length; k++) {
        result[k] = '\'' + String.valueOf(((char[]) array)[k + start]) + '\'';
      }
    }
    else {
      for (int k = 0; k < length; k++) {result[k] = "?";} // never to be reached
    }
    return result;		
  }
}
