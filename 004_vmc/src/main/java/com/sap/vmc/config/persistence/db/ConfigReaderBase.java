/*
 * Walks a tree of ConfigNode objects depth-first and fills each node with its stored values and
 * properties, using prepared statements that the subclass prepares and owns. For every node
 * visited, that node's ConfigKey is bound into the shared statement before it runs, so one
 * statement serves the whole tree. readValues picks the string, numeric or binary statement from
 * the node type, while readProperties runs its single statement only for type 4 nodes. Row counts
 * that do not fit the node type produce a logged warning rather than an exception; SQL errors
 * propagate to the caller.
 */
package com.sap.vmc.config.persistence.db;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.impl.LoggingConstants;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

abstract public class ConfigReaderBase implements LoggingConstants {

    private final static Location location = Location.getLocation("com.sap.vmc.config.persistence.db.Reader");
    private final static LocalizableCategory category = LocalizableCategory.getCategory("/System/Server", "ConfigManagement");

    /**
     * Recurses with the same statement for every descendant, and only the bound parameter values
     * change between executions. The key is bound even for nodes that are not type 4, although the
     * query runs only for type 4.
     */
    protected final void readProperties(ConfigNode tree, PreparedStatement pstm) throws SQLException {
        ConfigNode currentNode = tree;
        ConfigKey pk = (ConfigKey)currentNode.getKey();
        int nodeType = currentNode.getType();
        setKeyIntoStatement(pstm, pk);

        if (location.beDebug()) {
            location.debugT("readProperties", "Called for configuration node [name=<{0}>, id=<{1}>, type=<{2}>]", Args.set(tree.getName(), pk, new Integer(nodeType)));
        }
        
        // properties node
        if (nodeType == 4) {
            ResultSet rs = pstm.executeQuery();
            Properties props = null;
            while (rs.next()) {
                // The Properties object is created lazily, so a type 4 node with no property rows
                // gets no setProperties call at all rather than an empty set.
                if (props == null) {
                    props = new Properties();
                }
                String name = rs.getString("propname");
                String value = rs.getString("propvalue");
                props.setProperty(name, value);
            }
            if (location.beDebug()) {
                location.debugT("readProperties", "Properties found for node id=<{0}> are [{1}]", Args.set(pk, props));
            }
            if (props != null) {
                currentNode.setProperties(props);
            }
            rs.close();
        }
        final ConfigNode[] children = currentNode.getChildNodes();
        if (children != null) {
            for (int i=0; i < children.length; ++i) {
                readProperties(children[i], pstm);
            }
        }
    }
    
    /**
     * Prepares sql on the caller's connection, reads the whole tree with that one statement and
     * closes it; the connection stays open and remains the caller's to close. sql must take the
     * six parameters that setKeyIntoStatement binds.
     */
    protected final void readProperties(Connection cn, String sql, ConfigNode tree) throws SQLException {
        PreparedStatement pstm = cn.prepareStatement(sql);
        readProperties(tree, pstm);
        pstm.close();
    }

    /**
     * Node types not listed in the switch, including the properties type 4, get no value query,
     * but their children are still visited.
     */
    protected final void readValues(ConfigNode tree, PreparedStatement pstmS, PreparedStatement pstmI, PreparedStatement pstmB) throws SQLException {
        ConfigNode currentNode = tree;
        final int nodeType = currentNode.getType();

        switch (nodeType) {
            // string and string array nodes
            case 1:
            case 2: {
                readStringValues(pstmS, currentNode);
                break;
            }
            // binary nodes
            case 3: {
                readBinaryValues(pstmB, currentNode);
                break;
            }
            // nodes stored as numeric values
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                readLongValues(pstmI, currentNode);
                break;
            }
        }

        final ConfigNode[] children = currentNode.getChildNodes();
        if (children != null) {
            for (int i=0; i < children.length; ++i) {
                readValues(children[i], pstmS, pstmI, pstmB);
            }
        }
    }

    private void readBinaryValues(PreparedStatement pstm, ConfigNode currentNode) throws SQLException {
        final ConfigKey pk = (ConfigKey)currentNode.getKey();
        setKeyIntoStatement(pstm, pk);
        if (location.beDebug()) {
            location.debugT("readBinaryValues", "Called for configuration node [name=<{0}>, id=<{1}>]", Args.set(currentNode.getName(), pk));
        }
        ResultSet rs = pstm.executeQuery();
        // Only the first row is used; any further rows for the same key are ignored.
        if (rs.next()) {
            final byte[] data = rs.getBytes("nodevalue");
            currentNode.setBinary(data);
            if (location.beDebug()) {
                location.debugT("readBinaryValues", "Binary data found for node [name=<{0}>, id=<{1}>] has length of <{2}> bytes", Args.set(currentNode.getName(), pk, new Integer(data.length)));
            }
        } else {
            category.warning(location, "SVMCRT_CONF_MGM", 6,
                             "For node [<&1> id=<&2>] no data was found although it should be present.", currentNode.getName(), pk);
        }

    }
    
    private void readLongValues(PreparedStatement pstm, ConfigNode currentNode) throws SQLException {
        final ConfigKey pk = (ConfigKey)currentNode.getKey();
        final int nodeType = currentNode.getType();
        setKeyIntoStatement(pstm, pk);
        if (location.beDebug()) {
            location.debugT("readLongValues", "Called for configuration node [name=<{0}>, id=<{1}>, type=<{2}>]", Args.set(currentNode.getName(), pk, new Integer(nodeType)));
        }
        ResultSet rs = pstm.executeQuery();
        // The buffer grows by one slot per extra row and is then trimmed to the row count, so
        // three rows give a result of length 3 and zero rows give an empty result.
        long[] values = new long[1];
        int number = 0;
        while (rs.next()) {
            if (number >= values.length) {
                long[] newValues = new long[values.length + 1];
                System.arraycopy(values, 0, newValues, 0, values.length);
                values = newValues;
            }
            values[number] = rs.getLong("nodevalue");
            ++number;
        }
        if (location.beDebug()) {
            location.debugT("readLongValues", "For node [name=<{0}>, id=<{1}>] <{2}> rows where read", Args.set(currentNode.getName(), pk, new Integer(number)));
        }
        long[] result = new long[number];
        System.arraycopy(values, 0, result, 0, number);

        // Array types 6 and 9 accept any row count, including zero; the single-value types 5, 8
        // and 7 need exactly one row and otherwise fall through to the warning.
        if (nodeType == 6) {
            final int[] intArray = new int[result.length];
            for (int i=0; i < result.length; ++i) {
                // The narrowing cast keeps only the low 32 bits of each stored long.
                intArray[i] = (int)result[i];
            }
            currentNode.setIntArray(intArray);
        } else if (nodeType == 5 && number == 1) {
            currentNode.setInt((int)result[0]);
        } else if (nodeType == 9) {
            currentNode.setLongArray(result);
        } else if (nodeType == 8 && number == 1) {
            currentNode.setInt((int)result[0]);
        } else if (nodeType == 7 && number == 1) {
            // Any nonzero stored number reads as true.
            currentNode.setBoolean(result[0] == 0 ? false : true);
        } else {
            category.warning(location, "SVMCRT_CONF_MGM", 6,
                             "For node [<&1> id=<&2>] no data was found although it should be present.", currentNode.getName(), pk);
        }
    }

    private void readStringValues(PreparedStatement pstm, ConfigNode currentNode) throws SQLException {
        final ConfigKey pk = (ConfigKey)currentNode.getKey();
        final int nodeType = currentNode.getType();
        setKeyIntoStatement(pstm, pk);
        if (location.beDebug()) {
            location.debugT("readStringValues", "Called for configuration node [name=<{0}>, id=<{1}>]", Args.set(currentNode.getName(), pk));
        }
        ResultSet rs = pstm.executeQuery();
        List values = new ArrayList();
        while (rs.next()) {
            values.add(rs.getString("nodevalue"));
        }
        if (location.beDebug()) {
            location.debugT("readLongValues", "For node [name=<{0}>, id=<{1}>] <{2}> rows where read, values <{3}>", Args.set(currentNode.getName(), pk, new Integer(values.size()), values));
        }
			
        // A string array node takes all rows in result order, possibly none; any other type
        // handled here needs exactly one row.
        if (nodeType == 2) {
            currentNode.setStringArray((String[])values.toArray(new String[values.size()]));
        } else if (values.size() == 1) {
            currentNode.setString((String)values.get(0));
        } else {
            category.warning(location, "SVMCRT_CONF_MGM", 6,
                             "For node [<&1> id=<&2>] no data was found although it should be present.", currentNode.getName(), pk);
        }
			
        rs.close();
    }

    /**
     * Binds six parameters in the order the value and property queries expect: application,
     * logical, base as "1" or "0", the version in plain and in right-justified form, and the node
     * id. For version 3 the two version strings are "3" and "    3", so the query's (version=? OR
     * version=?) matches either stored form.
     */
    private void setKeyIntoStatement(PreparedStatement pstm, ConfigKey pk) throws SQLException {
        final String application = pk.getApplication();
        final String logical = pk.getLogical();
        final boolean base = pk.isBase();
        final String baseStr = (base ? "1" : "0");
        final int version = pk.getVersion();
        final String versionStrL = String.valueOf(version);
        final String versionStrR = getRightJustifiedVersionStr(versionStrL);
        final int nodeId = pk.getPrimaryKey();
        
        pstm.setString(1, application);
        pstm.setString(2, logical);
        pstm.setString(3, baseStr);
        pstm.setString(4, versionStrL);
        pstm.setString(5, versionStrR);
        pstm.setInt(6, nodeId);
    }

    // Pads the version on the left to a width of five characters.
    protected static String getRightJustifiedVersionStr(final String versionStr) {
        String versionStr_L = versionStr.trim();
        String versionStr_R = ("     ".substring(versionStr.length()) + versionStr_L);
        return versionStr_R;
    }

}
