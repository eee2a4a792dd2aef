/*
 * Loads one configuration from the SVMCRT_CONF_* tables as a ConfigNode tree in three passes, each
 * opening and closing its own connection: readTree builds the node hierarchy, readValues fills in
 * node values, and readProperties attaches properties. The passes must run in that order, because
 * the later two walk the tree and bind each node's key into their queries. getNewestVersion
 * separately finds the highest stored version for an application, logical name and base flag.
 */
package com.sap.vmc.config.persistence.db;

import com.sap.sql.connect.JTSDataSource;
import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.impl.ConfigNodeImpl;
import com.sap.vmc.config.persistence.ConfigReader;
import com.sap.vmc.config.persistence.ConfigStorageException;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;
import com.sap.vmc.util.collection.NodeList;

import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

public class OpenSQLConfigReader extends ConfigReaderBase implements ConfigReader {

    /**
     * This is the same location name that ConfigReaderBase uses, so both classes log under one
     * location.
     */
    private final static Location location = Location.getLocation("com.sap.vmc.config.persistence.db.Reader");
    private final static LocalizableCategory category = LocalizableCategory.getCategory("/System/Server", "ConfigManagement");

    /**
     * Takes only the first five of the parameters that setKeyIntoStatement binds, because it
     * selects all nodes of a configuration rather than one node; readTree therefore binds them
     * itself.
     */
    public static final String SQL_SELECT_CONFIG_NODES = "SELECT * FROM SVMCRT_CONF_NODE WHERE application=? AND logical=? AND base=? AND (version=? OR version=?)";
    /**
     * This and the next three queries take six parameters in the order setKeyIntoStatement binds
     * them, and they match the version in either its plain or its right-justified form.
     */
    public static final String SQL_SELECT_CONFIG_VALUES_S = "SELECT nodevalue FROM SVMCRT_CONF_NVLS WHERE application=? AND logical=? AND base=? AND (version=? OR version=?) AND node_id=?";
    public static final String SQL_SELECT_CONFIG_VALUES_I = "SELECT nodevalue FROM SVMCRT_CONF_NVLI WHERE application=? AND logical=? AND base=? AND (version=? OR version=?) AND node_id=?";
    public static final String SQL_SELECT_CONFIG_VALUES_B = "SELECT nodevalue FROM SVMCRT_CONF_NVLB WHERE application=? AND logical=? AND base=? AND (version=? OR version=?) AND node_id=?";
    public static final String SQL_SELECT_CONFIG_PROPERTIES = "SELECT propname, propvalue FROM SVMCRT_CONF_NPRP WHERE application=? AND logical=? AND base=? AND (version=? OR version=?) AND node_id=?";
    public static final String SQL_SELECT_VERSIONS = "SELECT version FROM SVMCRT_CONF WHERE application=? AND logical=? AND base=?";

    public ConfigNode readConfig(URI uri) throws ConfigStorageException {
        return readConfig(uri, new Properties());
    }

    public ConfigNode readConfig(URI uri, Properties props) throws ConfigStorageException {
        // parseURI throws IllegalArgumentException for an incomplete URI; it is not caught here
        // and is not wrapped in ConfigStorageException.
        ConfigKey key = ConfigKey.parseURI(uri);
        return readConfig(key, props);
    }

    public ConfigNode readConfig(ConfigKey pk, Properties props) throws ConfigStorageException {
        try {
            ConfigNode tree = readTree(pk);

            // null means that no node with parent id 0 was found for the key, which includes the
            // case where the key has no node rows at all.
            if (tree == null) {
                return null;
            }

            readValues(tree);

            final Connection cn = getConnection();
            try {
                readProperties(cn, SQL_SELECT_CONFIG_PROPERTIES, tree);
            } finally {
                cn.close();
            }
			
            return tree;
        } catch (SQLException ex) {
            ConfigStorageException newEx = new ConfigStorageException(ex.getMessage());
            location.throwing("readConfig", newEx); 
            throw newEx;
        }
    }

    /**
     * Only the application, logical name and base flag of the key are used; its version and
     * primary key are ignored.
     */
    public int getNewestVersion(ConfigKey key) throws ConfigStorageException {
        try {
            final Connection cn = getConnection();
            try {
            PreparedStatement stm = cn.prepareStatement(SQL_SELECT_VERSIONS);
            try {
                stm.setString(1, key.getApplication());
                stm.setString(2, key.getLogical());
                stm.setString(3, key.isBase() ? "1" : "0");

                ResultSet res = stm.executeQuery();
				
				try {
					// Stays -1 when there are no rows or when no stored version parses, so callers
					// get -1 for an unknown configuration.
					int maxVersion = -1;
					
					while(res.next()) {
						String versionStr = res.getString(1);
						
						try {
							// Stored versions may carry leading padding, hence the trim; an
							// unparsable entry is logged and skipped rather than failing the whole
							// lookup.
							int version = Integer.parseInt(versionStr.trim());
							
							if (version > maxVersion) {
								maxVersion = version;
							}
						} catch (Exception exc) {
							location.errorT("getNewestVersion", "Invalid version <{0}> found.", Args.set(versionStr));
						}
					}
	
					return maxVersion;
				}
				finally {
					res.close();
				}
            }
			finally {
				stm.close();
			}
            } finally {
                cn.close();
            }
        } catch (SQLException exc) {
            throw new ConfigStorageException(exc.getMessage());
        }
    }

    /**
     * All three statements are prepared on one connection and shared across the recursive walk,
     * and both the statements and the connection are closed in finally blocks.
     */
    private void readValues(ConfigNode tree) throws SQLException {
        final Connection cn = getConnection();
        PreparedStatement pstmS = null;
        PreparedStatement pstmI = null;
        PreparedStatement pstmB = null;
        try {
            pstmS = cn.prepareStatement(SQL_SELECT_CONFIG_VALUES_S);
            pstmI = cn.prepareStatement(SQL_SELECT_CONFIG_VALUES_I);
            pstmB = cn.prepareStatement(SQL_SELECT_CONFIG_VALUES_B);
            readValues(tree, pstmS, pstmI, pstmB);
        } finally {
            try {
                if (pstmS != null) pstmS.close();
                if (pstmI != null) pstmI.close();
                if (pstmB != null) pstmB.close();
            } finally {
                cn.close();
            }
        }
    }

    /**
     * Rows may arrive in any order, so nodes are kept in a map keyed by ConfigKey; because every
     * key shares application, logical, version and base, lookups effectively go by node id alone.
     */
    private ConfigNode readTree(ConfigKey pk) throws SQLException {
        final Connection cn = getConnection();
        try {
        NodeList nodeList = new NodeList();
        PreparedStatement pstm = cn.prepareStatement(SQL_SELECT_CONFIG_NODES);
        try {

        if (location.beDebug()) {
            location.debugT("readTree", "Called for configuration <{0}>", Args.set(pk));
        }

        final String application = pk.getApplication();
        final String logical = pk.getLogical();
        final boolean base = pk.isBase();
        final String baseStr = (base ? "1" : "0");
        final int version = pk.getVersion();
        final String versionStrL = String.valueOf(version);
        final String versionStrR = getRightJustifiedVersionStr(versionStrL);

        pstm.setString(1, application);
        pstm.setString(2, logical);
        pstm.setString(3, baseStr);
        pstm.setString(4, versionStrL);
        pstm.setString(5, versionStrR);

        ResultSet rs = pstm.executeQuery();
        try {

        Map nodeMap = new HashMap();
        while (rs.next()) {
            final int id = rs.getInt("node_id");
            final int type = rs.getInt("nodetype");
            final int parent = rs.getInt("parent_id");
            final String name = rs.getString("name").trim();
            final ConfigKey parentKey = new ConfigKey(parent, application, logical, version, base);
            final ConfigKey nodeKey = new ConfigKey(id, application, logical, version, base);

            if (location.beDebug()) {
                location.debugT("readTree", "Found node [name=<{0}>, id=<{1}>, parent=<{2}>, type=<{3}>]",
                                Args.set(name, nodeKey, parentKey, new Integer(type)));
            }

            // A parent id of 0 marks a root: it gets no parent node and is collected in nodeList
            // instead.
            ConfigNodeImpl parentNode = (ConfigNodeImpl)nodeMap.get(parentKey);

            // parent not read yet: create a placeholder that is filled in when its row arrives
            if (parentNode == null && parent != 0) {
                parentNode = new ConfigNodeImpl();
                nodeMap.put(parentKey, parentNode);
            }
			
            ConfigNodeImpl node = (ConfigNodeImpl)nodeMap.get(nodeKey);

            if (node == null) {
                node = new ConfigNodeImpl(nodeKey, name, type);
                nodeMap.put(nodeKey, node);
            } else {
                // A placeholder created earlier for this id is filled in place, so children
                // already attached to it stay attached. For rows (id 2, parent 1) and then (id 1,
                // parent 0), the first row creates placeholder 1 and hangs node 2 under it, and
                // the second row fills placeholder 1 and lists it as a root.
                node.setKey(nodeKey);
                node.setName(name);
                node.setType(type);
                node.setState(0);
            }

            if (parentNode != null) {
                parentNode.addChild(node);
            } else {
                nodeList.add(node);
            }
        }

        } finally {
            rs.close();
        }
        } finally {
            pstm.close();
        }
        // If there are several roots, only the first one read is returned.
        if (nodeList.size() > 0) {
            return ((ConfigNodeImpl)nodeList.get(0));
        } else {
            return null;
        }
        } finally {
            cn.close();
        }
    }

    /**
     * Each call asks the jdbc/DEFAULT data source for a connection, and every caller in this class
     * closes the connection it gets.
     */
    protected Connection getConnection() throws SQLException {
        final DataSource dataSource = JTSDataSource.getDataSource("jdbc/DEFAULT");
        return dataSource.getConnection();
    }
}
