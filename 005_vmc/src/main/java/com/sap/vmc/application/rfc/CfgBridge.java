/*
 * Exposes three RFC handlers that let an ABAP caller load, store and activate configurations held
 * through the OpenSQL config reader and writer and the DB integration API. Every handler goes
 * through HandlerBase, which checks the run privilege and turns config and DB exceptions into ABAP
 * exceptions. Load reads a configuration tree and flattens it through XNode into a NODES table,
 * one row per node in preorder. For a custom configuration it first builds the tree from the
 * newest base version and merges the custom values over it. Store goes the other way:
 * XNode.readCustom rebuilds nodes from the table's custom columns and the writer saves them as a
 * custom version, while Activate integrates a chosen version inside a DB transaction.
 */
package com.sap.vmc.application.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.classload.admin.DBException;
import com.sap.vmc.classload.admin.DBFactory;
import com.sap.vmc.classload.exception.UnsupportedProtocolException;
import com.sap.vmc.config.ConfigException;
import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.impl.ConfigNodeImpl;
import com.sap.vmc.config.persistence.db.ConfigKey;
import com.sap.vmc.config.persistence.db.OpenSQLConfigReader;
import com.sap.vmc.config.persistence.db.OpenSQLConfigWriter;
import com.sap.vmc.logging.Location;
import com.sap.vmc.util.rfc.AbstractHandler;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class CfgBridge {

    private static final Location msLoc = Location.getLocation(DbBridge.class);

    /**
     * Hex digit table used by toString(byte[]); each nibble value from 0 to 15 indexes its digit.
     */
    private static final String msHexaChars = "0123456789ABCDEF";

    private abstract static class HandlerBase extends AbstractHandler {

        @Override
        protected void handleRequest(JCoParameterList imports, JCoParameterList exports)
                throws AbapException {
            // The privilege is checked against the concrete handler class name; without it the
            // method returns quietly, so exports stay unset and the caller sees no error.
            if (!AdminABAPSecurity.hasRunPrivilege(this.getClass().getName())) {
                return;
            }

            // Only ConfigException and DBException are traced at severity 500 and rethrown as
            // AbapException with key CfgExc or DBExc and the original message; runtime exceptions
            // from call pass through unchanged.
            try {
                call(imports, exports);
            }
            catch (ConfigException exc) {
                msLoc.traceThrowableT(500, "", exc);
                throw new AbapException("CfgExc", exc.getMessage());
            }
            catch (DBException exc) {
                msLoc.traceThrowableT(500, "", exc);
                throw new AbapException("DBExc", exc.getMessage());
            }
        }

        /**
         * Subclasses do their work here, reached only after the privilege check has passed.
         */
        protected abstract void call(JCoParameterList imports, JCoParameterList exports)
                throws ConfigException, DBException;
    }

    /**
     * Configuration node. This class represents a configuration node and
     * exports a method to write the nodes as a table. A node has both a base
     * and a custom value. The base value is the original configuration value.
     * It is kept untouched. The custom value is merged in from the custom
     * config.
     */
    private static class XNode {

        /**
         * Index identifying the node. Node keys start at 1. The identifier 0
         * represents an invalid key.
         */
        final int mKey;

        /**
         * Parent node. This value is NULL if the node represents the root
         * node.
         */
        final XNode mParent;

        /**
         * Name of the node. This value is not set for attribute nodes.
         */
        final String mName;

        /**
         * The kind of the node. See the KIND_ constants.
         */
        final byte mKind;

        /**
         * Type code of the node base value.
         */
        final int mType;

        /**
         * String representation of the node base value or NULL.
         */
        final String mValue;

        /**
         * Type code of the node custom value.
         */
        int mCustomType;

        /**
         * String representation of the node custom value or NULL.
         */
        String mCustomValue;

        /**
         * Children of the node keyed by name. The value of the map entry is
         * either an instance of XNode in case of a single child or an instance
         * of ArrayList<XNode> in case of multiple children.
         */
        final Map mChildren;

        /**
         * Leaf node kind. The node doesn't have any child nodes.
         */
        final static byte KIND_LEAF = 0;

        /**
         * Non-leaf node kind. The node has child nodes.
         */
        final static byte KIND_NON_LEAF = 1;

        /**
         * Attributes node kind. The node contains the attributes of a
         * node of attributes type. The node has child nodes but no name,
         * type and value.
         */
        final static byte KIND_ATTRIBUTES = 2;

        /**
         * Links itself into the parent's children map as a side effect: the first child of a name
         * is stored directly, a second one turns the entry into an ArrayList holding both, and
         * later ones are appended; adding children a, a, b gives {a=[n1, n2], b=n3}. The custom
         * type starts equal to the base type and the custom value as null until mergeCustom runs.
         */
        private XNode(int key, XNode parent, String name, byte kind, int type,
                String value) {
            mKey = key;
            mParent = parent;
            mName = name;
            mKind = kind;
            mType = type;
            mValue = value;
            mCustomType = type;
            mCustomValue = null;
            // The LinkedHashMap keeps names in first-insertion order, which fixes the row order
            // used by write, and accepts the null name under which an attributes node is stored.
            mChildren = kind == KIND_LEAF ? null : new LinkedHashMap();
            if (parent != null) {
                Object child = parent.mChildren.get(name);
                if (child == null) {
                    parent.mChildren.put(name, this);
                }
                else {
                    ArrayList list;
                    if (child instanceof ArrayList) {
                        list = (ArrayList)child;
                    }
                    else {
                        list = new ArrayList();
                        list.add(child);
                        parent.mChildren.put(name, list);
                    }
                    list.add(this);
                }
            }
        }

        /**
         * Creates a new XNode. Initially only the base values are set.
         *
         * @param node a configuration node
         *
         * @return an XNode object reflecting the given node or NULL
         */
        static XNode create(ConfigNode node) {
            // A null node gives a null hierarchy instead of an exception.
            if (node == null) {
                return null;
            }

            // Keys come from this shared counter in preorder, so the root gets 1 and 0 stays free
            // to mean "no parent" in the table.
            return create(null, node, new int[]{0});
        }

        /**
         * Merges the custom values of the given node hierarchy into this
         * hierarchy. This hierarchy was created from the base version of the
         * custom config of the given node hierarchy. The child node to merge
         * from is identified using the node name and - if there are multiple
         * children of the same name - the number of merges already performed
         * on children of that name.
         *
         * @param node a configuration node
         */
        void mergeCustom(ConfigNode node) {
            // Custom type and value are overwritten on every node reached, so a matched custom
            // node without a value leaves a null custom value.
            mCustomType = node.getType();
            mCustomValue = getValue(node);

            if (mKind == KIND_LEAF) {
                return;
            }

            // A type 4 node carries Properties; each custom property whose name matches an
            // existing attribute leaf sets that leaf's custom value as a string (type 1), and
            // custom properties with no base attribute of that name are dropped.
            if (node.getType() == 4) {
                Properties attrs = node.getProperties();
                if (attrs != null) {
                    XNode myAttrs = (XNode)mChildren.get(null);
                    if (myAttrs != null) {
                        Iterator it = attrs.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry attr = (Map.Entry)it.next();
                            String name = (String)attr.getKey();
                            XNode myAttr = (XNode)myAttrs.mChildren.get(name);
                            if (myAttr != null) {
                                myAttr.mCustomType = 1;
                                myAttr.mCustomValue = (String)attr.getValue();
                            }
                        }
                    }
                }
            }

            /*
             * Map: node name (String) --> # merges with node of that name
             *     (Integer)
             */
            Map nameToPos = null;

            /*
             * Merge children.
             */
            int s = node.getNumChildren();
            // Custom children with no base child of the same name are skipped, so merging never
            // adds nodes to the base hierarchy.
            for (int i = 0; i < s; ++i) {
                ConfigNode childNode = node.getChildNode(i);
                String name = childNode.getName();
                Object myChild = mChildren.get(name);
                if (myChild == null) {
                    continue;
                }
                if (myChild instanceof XNode) {
                    ((XNode)myChild).mergeCustom(childNode);
                    continue;
                }

                ArrayList list = (ArrayList)myChild;

                // Same-name children are paired by position: with two base children x and three
                // custom ones, the first custom x merges into list[0], the second into list[1],
                // and the third finds pos 2 equal to the list size and is ignored.
                int pos = 0;
                if (nameToPos != null) {
                    Integer posObj = (Integer)nameToPos.get(name);
                    if (posObj != null) {
                        pos = posObj.intValue();
                    }
                }

                if (pos < list.size()) {
                    XNode xnode = (XNode)list.get(pos);
                    if (xnode != null) {
                        xnode.mergeCustom(childNode);

                        if (nameToPos == null) {
                            nameToPos = new HashMap();
                        }
                        // The count for a name advances only after a merge actually took place.
                        nameToPos.put(name, new Integer(pos + 1));
                    }
                }
            }
        }

        /**
         * Reads the rows of the given table into configuration nodes.
         *
         * @param table a table
         *
         * @return the root node of the node hierarchy created from the table
         *     data or NULL
         */
        static ConfigNode readCustom(JCoTable table) {
            // An empty table gives null, as does a table with no row whose parent key is 0.
            if (table.getNumRows() <= 0) {
                return null;
            }

            ConfigNode root = null;

            /*
             * Map: node key (Integer) -->
             *     { node (ConfigNodeImpl), parent key (Integer),
             *     parent node once attached (ConfigNodeImpl) }
             */
            Map map = new LinkedHashMap();

            // Rows must come in the order write produces, each parent before its children and an
            // attributes row with its leaves right after their type 4 node, because
            // readNodeProperties reads ahead by row position.
            table.firstRow();
            do {
                int key = table.getInt(0);
                int parentKey = table.getInt(1);
                String name = table.getString(2);
                table.getByte(3);
                // Only the custom columns are read for type and value, so the rebuilt nodes hold
                // custom data only.
                int customType = table.getInt(6);
                String customValue = table.getString(7);

                Integer keyObj = new Integer(key);
                Integer parentKeyObj = new Integer(parentKey);
                ConfigNodeImpl node = new ConfigNodeImpl(keyObj, name,
                    customType);
                Object[] info = new Object[]{
                    /* 0 */ node,
                    /* 1 */ parentKeyObj,
                    /* 2 */ null
                };
                // Every row is registered, including those skipped below, so a descendant with a
                // custom value can still attach its ancestors.
                map.put(keyObj, info);

                if (parentKey == 0) {
                    root = node;
                }

                // A node with custom type 0 is not attached here; it enters the tree only when a
                // descendant attaches its chain of ancestors, so branches without any custom value
                // are left out.
                if (customType == 0) {
                    continue;
                }

                // Type 4 consumes the attributes rows that follow; every other type goes through
                // readNodeValue and is stored as a string.
                switch(customType) {
                case 4:
                    readNodeProperties(node, table);
                    break;
                default:
                    readNodeValue(node, customValue);
                }

                /*
                 * Attach the node and all not yet attached ancestors.
                 */
                do {
                    // Walks upward, attaching the current node to its parent and marking it
                    // attached, until it reaches an already attached ancestor or a parent key
                    // absent from the map, such as 0. Example: root 1, group 2 with type 0 and
                    // leaf 3 with a value; row 3 attaches 3 to 2, then 2 to 1, then stops at key
                    // 0.
                    Object[] parentInfo = (Object[])map.get(info[1]);
                    if (parentInfo == null) {
                        break;
                    }

                    ConfigNodeImpl parent = (ConfigNodeImpl)parentInfo[0];
                    parent.addChild((ConfigNodeImpl)info[0]);
                    info[2] = parent;

                    info = parentInfo;
                }
                while (info[2] == null);
            }
            while(table.nextRow());

            return root;
        }

        /**
         * Writes this node hierarchy into the given table.
         *
         * @param table a table
         */
        void write(JCoTable table) {
            // One row per node in preorder, so each parent row precedes its children; the columns
            // are key, parent key (0 for the root), name, kind, base type, base value, custom type
            // and custom value.
            table.appendRow();
            table.setValue(0, mKey);
            table.setValue(1, mParent == null ? 0 : mParent.mKey);
            table.setValue(2, mName);
            table.setValue(3, mKind);
            table.setValue(4, mType);
            table.setValue(5, mValue);
            table.setValue(6, mCustomType);
            table.setValue(7, mCustomValue);

            if (mChildren == null) {
                return;
            }

            // Siblings are written grouped by name in first-seen order, so children named a, b, a
            // come out as a, a, b.
            Iterator it = mChildren.values().iterator();
            while (it.hasNext()) {
                Object child = it.next();
                if (child instanceof XNode) {
                    ((XNode)child).write(table);
                    continue;
                }

                ArrayList list = (ArrayList)child;
                for (int i = 0; i < list.size(); ++i) {
                    ((XNode)list.get(i)).write(table);
                }
            }
        }

        private static XNode create(XNode parent, ConfigNode node,
                int[] keyHolder) {
            int type = node.getType();
            int s = node.getNumChildren();
            // A type 4 node counts as non-leaf even without children, because it may need to hold
            // an attributes node.
            byte kind = s > 0 || type == 4 ?
                KIND_NON_LEAF : KIND_LEAF;
            XNode xnode =
                new XNode(
                    ++keyHolder[0],
                    parent,
                    node.getName(),
                    kind,
                    type,
                    getValue(node)
                );

            // Properties become a nameless KIND_ATTRIBUTES child keyed right after its owner, with
            // one type 1 leaf per property; a root with two properties gets key 1, its attributes
            // node 2, the leaves 3 and 4, and its first regular child 5.
            if (type == 4) {
                Properties attrs = node.getProperties();
                if (attrs != null) {
                    XNode attrsXNode =
                        new XNode(
                            ++keyHolder[0],
                            xnode,
                            null,
                            KIND_ATTRIBUTES,
                            0,
                            null
                        );
                    Iterator it = attrs.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry attr = (Map.Entry)it.next();
                        new XNode(
                            ++keyHolder[0],
                            attrsXNode,
                            (String)attr.getKey(),
                            KIND_LEAF,
                            1,
                            (String)attr.getValue()
                        );
                    }
                }
            }

            for (int i = 0; i < s; ++i) {
                ConfigNode childNode = node.getChildNode(i);
                create(xnode, childNode, keyHolder);
            }

            return xnode;
        }

        /**
         * Renders the value as text by type code: null for 0, 4 and unknown codes, the string as
         * is for 1, arrays joined by "; ", binary as hex, numbers in decimal and booleans as 1 or
         * 0.
         */
        private static String getValue(ConfigNode node) {
            switch (node.getType()) {
            case 0:
            case 4:
                return null;
            case 1:
                return node.getString();
            case 2:
                return toString(node.getStringArray());
            case 3:
                return toString(node.getBinary());
            case 5:
                return Integer.toString(node.intValue());
            case 6:
                return toString(node.getIntegerArray());
            case 7:
                return node.booleanValue() ? "1" : "0";
            case 8:
                return Long.toString(node.longValue());
            case 9:
                return toString(node.getLongArray());
            default:
                return null;
            }
        }

        /**
         * Each byte becomes two uppercase hex digits, high nibble first; masking with 0xF keeps
         * negative bytes in range, so -1 gives FF and 26 gives 1A.
         */
        private static String toString(byte[] values) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < values.length; ++i) {
                byte b = values[i];
                buf.append(msHexaChars.charAt((b >> 4) & 0xF));
                buf.append(msHexaChars.charAt(b & 0xF));
            }
            return buf.toString();
        }

        /**
         * Elements are joined by "; ", so {1, 2} gives "1; 2" and an empty array gives an empty
         * string.
         */
        private static String toString(int[] values) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < values.length; ++i) {
                if (i != 0) {
                    buf.append("; ");
                }
                buf.append(Integer.toString(values[i]));
            }
            return buf.toString();
        }

        private static String toString(long[] values) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < values.length; ++i) {
                if (i != 0) {
                    buf.append("; ");
                }
                buf.append(Long.toString(values[i]));
            }
            return buf.toString();
        }

        private static String toString(String[] values) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < values.length; ++i) {
                if (i != 0) {
                    buf.append("; ");
                }
                buf.append(values[i]);
            }
            return buf.toString();
        }

        /**
         * A null or blank value sets type 0; anything else is trimmed and stored as type 1, so a
         * custom value always comes back as a string whatever its base type.
         */
        private static void readNodeValue(ConfigNodeImpl node, String value) {
            if (value == null) {
                node.setType(0);
                return;
            }

            value = value.trim();
            if (value.length() <= 0) {
                node.setType(0);
                return;
            }

            node.setType(1);
            node.setString(value);
        }

        /**
         * Called with the table on the type 4 node's row; if no next row exists or it is not an
         * attributes row, the node gets type 0 with no properties.
         */
        private static void readNodeProperties(ConfigNodeImpl node,
                JCoTable table) {
            if (!table.nextRow()) {
                node.setType(0);
                return;
            }

            byte kind = table.getByte(3);
            if (kind != KIND_ATTRIBUTES) {
                // Steps back so the outer loop's nextRow reads this row as an ordinary node.
                table.previousRow();
                node.setType(0);
                return;
            }

            Properties attrs = new Properties();

            int key = table.getInt(0);

            // Collects the leaves whose parent key is the attributes row's key, skipping leaves
            // whose custom value is null or blank.
            while (true) {
                if (!table.nextRow()) {
                    break;
                }

                int parentKey = table.getInt(1);
                if (parentKey != key) {
                    break;
                }

                String name = table.getString(2);

                String customValue = table.getString(7);
                if (customValue == null) {
                    continue;
                }
                customValue = customValue.trim();
                if (customValue.length() <= 0) {
                    continue;
                }

                attrs.setProperty(name, customValue);
            }

            // Steps back from the row that ended the scan, so the outer loop's nextRow lands on it
            // again.
            table.previousRow();

            node.setType(4);
            node.setProperties(attrs);
        }
    }

    /**
     * Returns a configuration as the NODES table; BASE '1' selects a base configuration, and
     * VERSION must parse as an int or a NumberFormatException escapes the handler base.
     */
    public static class Load extends HandlerBase {

        public static final String NAME = "SVMCRT_ADMIN_CFG_LOAD";

        public static final String[] IMPORTS = {
            /*0*/ "COMPONENT",
            /*1*/ "BASE",
            /*2*/ "A_NAME",
            /*3*/ "L_NAME",
            /*4*/ "VERSION"
        };

        public static final String[] EXPORTS = {
            /*0*/ "NODES"
        };

        @Override
        protected void call(JCoParameterList imports, JCoParameterList exports)
                throws ConfigException {
            if (exports == null || !isActive(exports, EXPORTS[0])) {
                return;
            }

            // A missing table also ends the call with no rows written.
            JCoTable table = exports.getTable(EXPORTS[0]);
            if (table == null) {
                return;
            }

            imports.getString(IMPORTS[0]);
            char baseChar = imports.getChar(IMPORTS[1]);
            boolean base = baseChar == '1';
            String a_name = imports.getString(IMPORTS[2]);
            String l_name = imports.getString(IMPORTS[3]);
            String versionStr = imports.getString(IMPORTS[4]);
            int version = Integer.parseInt(versionStr);

            OpenSQLConfigReader reader = new OpenSQLConfigReader();

            ConfigKey key = new ConfigKey(a_name, l_name, base, version);
            // If the requested configuration is not found, NODES stays empty.
            ConfigNode nodes = reader.readConfig(key, null);
            if (nodes == null) {
                return;
            }

            XNode xnodes;
            // A base configuration is flattened as is, so its custom columns repeat the base type
            // with null custom values.
            if (base) {
                xnodes = XNode.create(nodes);
            }
            else {
                // For a custom configuration, the newest base version is looked up with version -1
                // in the key, its tree is built, and the custom nodes are merged over it, so each
                // row shows base and custom values side by side.
                key = new ConfigKey(a_name, l_name, true, -1);
                int maxVersion = reader.getNewestVersion(key);
                if (version < 0) {
                    return;
                }

                key = new ConfigKey(a_name, l_name, true, maxVersion);
                ConfigNode baseNodes = reader.readConfig(key, null);
                if (baseNodes == null) {
                    return;
                }

                xnodes = XNode.create(baseNodes);
                xnodes.mergeCustom(nodes);
            }

            xnodes.write(table);
        }
    }

    /**
     * Rebuilds a custom configuration from the NODES table and saves it as a non-base version; an
     * empty COMPONENT is passed on as null.
     */
    public static class Store extends HandlerBase {

        public static final String NAME = "SVMCRT_ADMIN_CFG_STORE";

        public static final String[] IMPORTS = {
            /*0*/ "COMPONENT",
            /*1*/ "A_NAME",
            /*2*/ "L_NAME",
            /*3*/ "VERSION",
            /*4*/ "NODES"
        };

        public static final String[] EXPORTS = {
            /*0*/ "NEW_VERSION"
        };

        @Override
        protected void call(JCoParameterList imports, JCoParameterList exports)
                throws ConfigException {
            String component = imports.getString(IMPORTS[0]);
            if (component != null && component.length() <= 0) {
                component = null;
            }
            String a_name = imports.getString(IMPORTS[1]);
            String l_name = imports.getString(IMPORTS[2]);
            String versionStr = imports.getString(IMPORTS[3]);
            int version = Integer.parseInt(versionStr);
            JCoTable nodes = imports.getTable(IMPORTS[4]);

            // A negative VERSION picks the next custom version: if the newest stored is 3, version
            // 4 is written.
            if (version < 0) {
                OpenSQLConfigReader reader = new OpenSQLConfigReader();
                ConfigKey key = new ConfigKey(a_name, l_name, false, version);
                version = reader.getNewestVersion(key) + 1;
            }

            ConfigNode config = XNode.readCustom(nodes);

            OpenSQLConfigWriter writer = new OpenSQLConfigWriter();
            writer.writeConfig(a_name, l_name, version, false, config,
                component);

            // The save has already happened whatever the export state; NEW_VERSION only reports
            // the number used, when requested.
            if (exports == null || !isActive(exports, EXPORTS[0])) {
                return;
            }
            exports.setValue(EXPORTS[0], version);
        }
    }

    /**
     * Integrates the given base or custom version through a DB integration transaction; commit
     * runs only after integrateConfiguration returns without exception.
     */
    public static class Activate extends HandlerBase {

        public static final String NAME = "SVMCRT_ADMIN_CFG_ACTIVATE";

        public static final String[] IMPORTS = {
            /*0*/ "COMPONENT",
            /*1*/ "BASE",
            /*2*/ "A_NAME",
            /*3*/ "L_NAME",
            /*4*/ "VERSION"
        };

        @Override
        protected void call(JCoParameterList imports, JCoParameterList exports)
                throws ConfigException, DBException {
            String component = imports.getString(IMPORTS[0]);
            if (component != null && component.length() <= 0) {
                component = null;
            }
            char baseChar = imports.getChar(IMPORTS[1]);
            boolean base = baseChar == '1';
            String a_name = imports.getString(IMPORTS[2]);
            String l_name = imports.getString(IMPORTS[3]);
            String versionStr = imports.getString(IMPORTS[4]);
            int version = Integer.parseInt(versionStr);

            try {
                DB db = DBFactory.getDB(null);

                DB.Integration transaction = db.startIntegration();
                transaction.integrateConfiguration(component, a_name, l_name,
                    base, version, false);
                transaction.commit();
            }
            catch (UnsupportedProtocolException exc) {
                msLoc.traceThrowableT(500, "", exc);
                throw new IllegalStateException();
            }
        }
    }
}
