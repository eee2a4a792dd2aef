/*
 * Answers two remote function requests that list the class dictionary: one flattens the whole
 * package tree into a table, and the other lists the classes of one named package. Each handler
 * fills its export table only when the caller asked for it, clears it first, and builds a new
 * ClassDictionary for every call.
 */
package com.sap.vmc.profiling.rfc;

import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.core.monitor.profiling.ClassDictionary;

import java.util.Iterator;
import java.util.List;

public class Dictionary {
  
  public static class EnumPackages extends AbstractHandler {
    public static final String[] EXPORTS = { "PACKAGES" };
  
    protected void handleRequest(JCoParameterList imports, JCoParameterList exports) {
      JCoTable table = exports.getTable(EXPORTS[0]);
      // A null table means the caller did not request this export, so nothing is computed.
      if (table != null) {
        table.clear();
        ClassDictionary dict = new ClassDictionary();
        ClassDictionary.Node root = dict.getPackages();
        appendNode(root, table);
      }
    }
  
    /**
     * Walks the tree depth first, writing a parent before its children, so the caller can rebuild
     * the tree from the child count in column 1. For example, a root with children a (which has
     * child a.b) and c gives rows root 2, a 1, a.b 0, c 0.
     */
    private static void appendNode(ClassDictionary.Node node, JCoTable table) {
      List<ClassDictionary.Node> children = node.children;
      table.appendRow();
      table.setValue(0, node.name);
      table.setValue(1, children.size());
      // Column 2 holds 'X' for a real package and a blank for a virtual one.
      table.setValue(2, (node.virtual ? ' ' : 'X'));
      Iterator<ClassDictionary.Node> iter = children.iterator();
      while (iter.hasNext()) {
        ClassDictionary.Node child = iter.next();
        appendNode(child, table);
      }
    }
  }
  
  public static class EnumClasses extends AbstractHandler {
    public static final String[] IMPORTS = { "PACKAGE" };
    public static final String[] EXPORTS = { "CLASSES" };
    
    protected void handleRequest(JCoParameterList imports, JCoParameterList exports) {
      String packageName = imports.getString(IMPORTS[0]);
      JCoTable table = exports.getTable(EXPORTS[0]);
      if (table != null) {
        table.clear();
        ClassDictionary dict = new ClassDictionary();
        String[] classes = dict.getClasses(packageName);
        // One row per class name, written to column 0; an empty array leaves the cleared table
        // empty.
        for (int i=0; i < classes.length; i++) {
          table.appendRow();
          table.setValue(0, classes[i]);
        }
      }
    }
  }
  
}
