/*
 * Stores a configuration tree in SQL tables keyed by application, logical name, base flag and
 * version, replacing whatever was stored under that key. The two shorter writeConfig forms build
 * or pass on a URI and end in the four-argument form. That form checks for a header row in
 * SVMCRT_CONF, deletes the old node, property and value rows if one exists or inserts a header
 * otherwise, then numbers the nodes from the highest stored node id. It then walks the tree three
 * times: nodes, then properties, then values. Everything runs on one connection that is committed
 * at the end or rolled back on SQLException.
 */
package com.sap.vmc.config.persistence.db;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.impl.ConfigNodeImpl;
import com.sap.vmc.config.persistence.ConfigStorageException;
import com.sap.vmc.config.persistence.ConfigWriter;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;
import com.sap.vmc.runtime.RuntimeInformation;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The class <code>OpenSQLConfigWriter</code> implements a configuration writer
 * for the open sql dialect.
 */
public class OpenSQLConfigWriter extends OpenSQLBase implements ConfigWriter {

	/**
	 * Debug tracing target shared by every method here; each debug message is built only when
	 * beDebug() is true.
	 */
	private final static Location location =
		Location.getLocation("com.sap.vmc.config.persistence.db.Writer");

	private final static LocalizableCategory category =
		LocalizableCategory.getCategory(
			"/System/Server",
			"ConfigManagement");

	/**
	 * Used only to test whether a header row exists for the key; the selected columns are never
	 * read.
	 */
	private final static String SQL_SELECT_CONFIG =
		"SELECT * "
			+ "FROM SVMCRT_CONF "
			+ "WHERE application=? AND logical=? AND base=? AND version=?";

	/**
	 * parent_id and node_id link the flat rows back into a tree; a root node gets parent_id 0.
	 */
	private final static String SQL_INSERT_NODE =
		"INSERT INTO SVMCRT_CONF_NODE "
			+ "(application, logical, base, version, parent_id, node_id, "
			+ " name, nodetype) "
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

	private final static String SQL_INSERT_PROPERTIES =
		"INSERT INTO SVMCRT_CONF_NPRP "
			+ "(application, logical, base, version, node_id, "
			+ "  propname, propvalue) "
			+ "VALUES (?, ?, ?, ?, ?, ?, ?)";

	private final static String SQL_INSERT_VALUE_S =
		"INSERT INTO SVMCRT_CONF_NVLS "
			+ "(application, logical, base, version, node_id, nodevalue) "
			+ "VALUES (?, ?, ?, ?, ?, ?)";

	private final static String SQL_INSERT_VALUE_B =
		"INSERT INTO SVMCRT_CONF_NVLB "
			+ "(application, logical, base, version, node_id, nodevalue) "
			+ "VALUES (?, ?, ?, ?, ?, ?)";

	private final static String SQL_INSERT_VALUE_I =
		"INSERT INTO SVMCRT_CONF_NVLI "
			+ "(application, logical, base, version, node_id, nodevalue) "
			+ "VALUES (?, ?, ?, ?, ?, ?)";

	/**
	 * Header without change data, chosen when compName is null.
	 */
	private final static String SQL_INSERT_CONFIG1 =
		"INSERT INTO SVMCRT_CONF (application, logical, base, version) "
			+ "VALUES (?, ?, ?, ?)";

	/**
	 * Header with component, change date, change time and change user, chosen when compName is not
	 * null.
	 */
	private final static String SQL_INSERT_CONFIG2 =
		"INSERT INTO SVMCRT_CONF "
			+ "(application, logical, base, version, "
			+ "component, change_date, change_time, change_user) "
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * The five deletes match every row under the key, but the header row in SVMCRT_CONF is never
	 * deleted, so a replaced configuration keeps its original header.
	 */
	private final static String SQL_DELETE_PROPERTIES =
	    "DELETE FROM SVMCRT_CONF_NPRP "
	    	+ "WHERE application=? AND logical=? AND base=? AND version=?";

	private final static String SQL_DELETE_VALUE_S =
		"DELETE FROM SVMCRT_CONF_NVLS "
			+ "WHERE application=? AND logical=? AND base=? AND version=?";

	private final static String SQL_DELETE_VALUE_B =
		"DELETE FROM SVMCRT_CONF_NVLB "
			+ "WHERE application=? AND logical=? AND base=? AND version=?";

	private final static String SQL_DELETE_VALUE_I =
		"DELETE FROM SVMCRT_CONF_NVLI "
			+ "WHERE application=? AND logical=? AND base=? AND version=?";

	private final static String SQL_DELETE_NODE =
		"DELETE FROM SVMCRT_CONF_NODE "
			+ "WHERE application=? AND logical=? AND base=? AND version=?";

	/**
	 * Maximum over the whole table, not per key, so new node ids do not repeat those of any stored
	 * configuration.
	 */
	private final static String SQL_FIND_NODEID =
		"SELECT max(node_id) FROM SVMCRT_CONF_NODE";

	/**
	 * Fills in the values for application, logical, base and version,
	 * which make up the primary key, as parameters 1 to 4 of the given
	 * prepared statement.
	 */
	private void providePrimaryKey(ConfigKey key, PreparedStatement pstm)
		throws SQLException
	{
		// Application and logical are upper-cased and every column is bound as a string. Example:
		// application "crm", logical "main", base true, version 3 bind "CRM", "MAIN", "1", "3".
		String application = key.getApplication().toUpperCase();
		String logical = key.getLogical().toUpperCase();
		String base = key.isBase() ? "1" : "0";
		int version = key.getVersion();

		pstm.setString(1, application);
		pstm.setString(2, logical);
		pstm.setString(3, base);
		pstm.setString(4, String.valueOf(version));
	}


	public void writeConfig(
		String application,
		String logical,
		int version,
		boolean base,
		ConfigNode config,
		String compName)
		throws ConfigStorageException
	{
		try {
			// The URI is built with "opensql" and the header table name, then parsed again by the
			// URI overload; a URISyntaxException is passed on as a ConfigStorageException carrying
			// only its message.
			URI uri = ConfigKey.toURI(application, logical, base, version, "opensql", "SVMCRT_CONF");
			writeConfig(uri, config, compName);
		}
		catch (URISyntaxException ex) {
			throw new ConfigStorageException(ex.getMessage());
		}
	}

	public void writeConfig(URI uri, ConfigNode config, String compName)
		throws ConfigStorageException
	{
		// The props argument is ignored by the full overload, so an empty Properties is enough.
		writeConfig(uri, config, new Properties(), compName);
	}

	/**
	 * Deletes all entries for the config key from the database
	 * @param cn the connection with which the data should be deleted
	 * @param key the key defining the data to be deleted
	 */
	private void deleteConfig(Connection cn, ConfigKey key)
		throws SQLException
	{
		// Each call prepares its own five statements on the caller's connection, so the deletes
		// belong to the caller's transaction and are undone by its rollback.
		PreparedStatement pstmDeleteValueS = cn.prepareStatement(SQL_DELETE_VALUE_S);
		PreparedStatement pstmDeleteValueB = cn.prepareStatement(SQL_DELETE_VALUE_B);
		PreparedStatement pstmDeleteValueI = cn.prepareStatement(SQL_DELETE_VALUE_I);
		PreparedStatement pstmDeleteProps = cn.prepareStatement(SQL_DELETE_PROPERTIES);
		PreparedStatement pstmDeleteNode = cn.prepareStatement(SQL_DELETE_NODE);

		providePrimaryKey(key, pstmDeleteValueS);
		providePrimaryKey(key, pstmDeleteValueB);
		providePrimaryKey(key, pstmDeleteValueI);
		providePrimaryKey(key, pstmDeleteProps);
		providePrimaryKey(key, pstmDeleteNode);

		// Value and property rows are removed before the node rows whose node_id they carry.
		int rowsValueS = pstmDeleteValueS.executeUpdate();
		int rowsValueB = pstmDeleteValueB.executeUpdate();
		int rowsValueI = pstmDeleteValueI.executeUpdate();
		int rowsProps = pstmDeleteProps.executeUpdate();
		int rowsNode = pstmDeleteNode.executeUpdate();

		if (location.beDebug()) {
			location.debugT("deleteConfig",
				"Deleted <{0}> rows from valueS, "
					+ "<{1}> rows from valueB, "
					+ "<{2}> rows from valueI, "
					+ "<{3}> rows from properties and "
					+ "<{4}> rows from nodes",
				Args.set(
					new Integer(rowsValueS),
					new Integer(rowsValueB),
					new Integer(rowsValueI),
					new Integer(rowsProps),
					new Integer(rowsNode)));
		}

		pstmDeleteValueS.close();
		pstmDeleteValueB.close();
		pstmDeleteValueI.close();
		pstmDeleteProps.close();
		pstmDeleteNode.close();
	}


    /**
     * Write configuration. An existing configuration with the same key
     * is replaced.
     *
     * @param uri identifier for the configuration to be stored
     * @param config root node of configuration tree to be stored. Might be null.
     * @param props not used by this implementation
     * @param compName component name; if not null, it is stored together
     *        with the change date, time and user
     * @throws ConfigStorageException if writing fails.
     *
     */
    public void writeConfig(URI uri, ConfigNode config, Properties props, String compName)
    	throws ConfigStorageException
    {
		String subloc = "writeConfig()";

		// Read once so the same decision holds for all debug output of this call.
		boolean debug = location.beDebug();
		if (debug) {
			location.debugT(subloc, "Writing configuration for uri=<{0}>", Args.set(uri));
		}

		Connection cn = null;

		try {
			// Nothing is committed until cn.commit() below, so every insert and delete of this
			// call takes effect together.
			cn = getConnection();
			ConfigKey key = ConfigKey.parseURI(uri);

			// Check whether configuration exists

			boolean found = false;

			// The result decides the branch below: an existing key keeps its header and only has
			// its child rows replaced, while a new key gets a header row.
			PreparedStatement pstmFindConfig = cn.prepareStatement(SQL_SELECT_CONFIG);
			providePrimaryKey(key, pstmFindConfig);
			ResultSet rs = pstmFindConfig.executeQuery();
			found = rs.next();
			rs.close();
			pstmFindConfig.close();

			if (debug) {
				location.debugT(
					subloc,
					found
					? "Found existing config for key=<{0}>"
					: "No configuration found for key=<{0}>",
					Args.set(key));
			}

			// Create statements

			PreparedStatement pstmInsertConfig = cn.prepareStatement(
				compName == null ? SQL_INSERT_CONFIG1 : SQL_INSERT_CONFIG2);

			// All insert statements are prepared up front and reused for every node, with
			// parameters rebound per row.
			PreparedStatement pstmInsertNode = cn.prepareStatement(SQL_INSERT_NODE);

			PreparedStatement pstmInsertProp = cn.prepareStatement(SQL_INSERT_PROPERTIES);

			PreparedStatement pstmInsertValueS = cn.prepareStatement(SQL_INSERT_VALUE_S);
			PreparedStatement pstmInsertValueB = cn.prepareStatement(SQL_INSERT_VALUE_B);
			PreparedStatement pstmInsertValueI = cn.prepareStatement(SQL_INSERT_VALUE_I);

			//-- Generate new data

			if (found) {
				// Replacing leaves the header untouched, so compName and the change data are not
				// refreshed.
				deleteConfig(cn, key);
			}
			else {
				providePrimaryKey(key, pstmInsertConfig);
				if (compName != null) {
					// The 14-character timestamp is split below: the first 8 characters (yyyyMMdd)
					// become change_date and the last 6 (HHmmss) change_time.
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
					String changeTime = format.format(new Date(System.currentTimeMillis()));
					// Trimmed before storing, so surrounding blanks from the runtime user name are
					// not stored.
					String changeUser =
						RuntimeInformation.getInstance().getUserInfo().getUsername().trim();
					pstmInsertConfig.setString(5, compName);
					pstmInsertConfig.setString(6, changeTime.substring(0, 8));
					pstmInsertConfig.setString(7, changeTime.substring(8));
					pstmInsertConfig.setString(8, changeUser);
				}
				// Runs only for a new key; after deleteConfig the old header stays in place.
				pstmInsertConfig.executeUpdate();
			}

			// Create id generator

			OpenSQLIdGenerator idg = null;
			// An aggregate query returns one row even on an empty table; its SQL NULL reads as 0
			// through getInt, so an empty table gives nextId 0 and the generator is built with 1.
			// Example: highest stored id 41 builds it with 42.
			int nextId;
			PreparedStatement pstmFindNextId = cn.prepareStatement(SQL_FIND_NODEID);
			ResultSet rsId = pstmFindNextId.executeQuery();
			if (rsId.next()) {
				nextId = rsId.getInt(1);
			}
			else {
				nextId = 1;
			}

			idg = new OpenSQLIdGenerator(nextId + 1);
			rsId.close();
			pstmFindNextId.close();

			if (debug) {
				location.debugT(
					subloc,
					"Calculated next free node id to be <{0}>",
					Args.set(new Integer(nextId)));
			}

			// Write the data

			if (config != null) {
				// writeTree has to run first: it replaces each node's key with its new database
				// id, which writeProperties and writeValues then cast to Integer and store as
				// node_id.
				writeTree(key, config, pstmInsertNode, idg);
				writeProperties(key, config, pstmInsertProp);
				writeValues(key, config, pstmInsertValueS, pstmInsertValueI, pstmInsertValueB);
			}

			// Close statements

			pstmInsertConfig.close();

			pstmInsertNode.close();

			pstmInsertProp.close();

			pstmInsertValueS.close();
			pstmInsertValueB.close();
			pstmInsertValueI.close();

			//-- Commit changes
			if (debug) {
				location.debugT(subloc, "Committing transaction");
			}
			// Statements are closed before the commit; an SQLException anywhere above skips to the
			// rollback.
			cn.commit();
			if (debug) {
				location.debugT(subloc, "Transaction committed");
			}
		}
		catch (SQLException ex) {

			// A failing rollback is only logged, so the caller sees a ConfigStorageException
			// carrying the message of the original error.
			location.catching(subloc, ex);

			try {
				// Rollback
				if (cn != null)
					cn.rollback();
			}
			catch (SQLException ex2) {
				location.catching(subloc, ex2);
			}
			catch (Exception ex3) {
				location.catching(subloc, ex3);
			}

			// Only the message of the SQLException is kept in the new exception.
			ConfigStorageException newEx = new ConfigStorageException(ex.getMessage());
			location.throwing(subloc, newEx);

			throw newEx;
		}
    }


	/**
	 * Writes valueS, valueB and valueI entries
	 */
	private void writeValues(
		ConfigKey key,
		ConfigNode config,
		PreparedStatement pstmInsertValueS,
		PreparedStatement pstmInsertValueI,
		PreparedStatement pstmInsertValueB)
		throws SQLException
	{
		long  []longValues   = null;
		int   []intValues    = null;
		String[]stringValues = null;
		byte  []byteValues   = null;

		// Holds the id given by writeTree earlier in this write.
		int nodeKey = ((Integer)config.getKey()).intValue();

		// Node types: 1 string, 2 string array, 3 binary, 5 int,
		// 6 int array, 7 boolean, 8 long, 9 long array
		switch (config.getType()) {
			// Type 4 (properties) and any other type leave all arrays null, so the node gets no
			// value row.
			case 3 :
				byteValues = config.getBinary();
				break;
			case 7 :
				// A boolean is stored in the numeric table as 1 for true and 0 for false.
				longValues = new long[] { config.booleanValue() ? 1 : 0 };
				break;
			case 5 :
				intValues = new int[] { config.intValue()};
				break;
			case 6 :
				intValues = config.getIntegerArray();
				break;
			case 8 :
				longValues = new long[] { config.longValue()};
				break;
			case 9 :
				longValues = config.getLongArray();
				break;
			case 1 :
				stringValues = new String[] { config.getString()};
				break;
			case 2 :
				stringValues = config.getStringArray();
				break;
			default :
				break;
		}

		// At most one array is set by the switch, so each node writes into one value table only.
		if (longValues != null) {
			// Each array element becomes its own row under the same node_id; there is no position
			// column, and an empty array writes no row.
			for (int i = 0; i < longValues.length; i++) {
				providePrimaryKey(key, pstmInsertValueI);
				pstmInsertValueI.setInt(5, nodeKey);
				pstmInsertValueI.setLong(6, longValues[i]);
				pstmInsertValueI.executeUpdate();
			}
		}

		else if (intValues != null) {
			for (int i = 0; i < intValues.length; i++) {
				providePrimaryKey(key, pstmInsertValueI);
				pstmInsertValueI.setInt(5, nodeKey);
				pstmInsertValueI.setInt(6, intValues[i]);
				pstmInsertValueI.executeUpdate();
			}
		}

		else if (stringValues != null) {
			for (int i = 0; i < stringValues.length; i++) {
				providePrimaryKey(key, pstmInsertValueS);
				pstmInsertValueS.setInt(5, nodeKey);
				pstmInsertValueS.setString(6, stringValues[i]);
				pstmInsertValueS.executeUpdate();
			}
		}

		else if (byteValues != null) {
			// Binary data is always one row, regardless of length.
			providePrimaryKey(key, pstmInsertValueB);
			pstmInsertValueB.setInt(5, nodeKey);
			pstmInsertValueB.setBytes(6, byteValues);
			pstmInsertValueB.executeUpdate();
		}

		// Depth-first over the whole tree, so every descendant's value is written with the same
		// statements.
		ConfigNode[] children = config.getChildNodes();
		for (int i = 0; i < children.length; i++) {
			writeValues(
				key,
				children[i],
				pstmInsertValueS,
				pstmInsertValueI,
				pstmInsertValueB);
		}
	}

	/**
	 * Writes all properties from the given data tree to the database
	 *
	 * @param key the key under which the data will be stored
	 * @param config the data root. Only nodes of the properties type
	 *        (type 4) are written; empty property values are skipped.
	 *        Child nodes are processed recursively
	 * @param pstmInsertProp the insert statement to be used for writing
	 *        the data into the database
	 */
	private void writeProperties(
		ConfigKey key,
		ConfigNode config,
		PreparedStatement pstmInsertProp)
	    throws SQLException
	{
		boolean debug = location.beDebug();
		// Only type 4 nodes carry properties, but the recursion below still visits the children of
		// every node.
		if (config.getType() == 4) {
			Properties props = config.getProperties();
			if (props != null) {
				if (debug) {
					location.debugT(
					 	"writeProperties",
					 	"Writing properties for node name=<{0}>, id=<{1}>, "
					 		+ "properties=<{2}>",
					 	Args.set(config.getName(), config.getKey(), props));
				}
				int id = ((Integer)config.getKey()).intValue();
				Enumeration e = props.keys();
				while (e.hasMoreElements()) {
					String name = (String)e.nextElement();
					String value = props.getProperty(name);
					// Empty values are skipped, so a property with value "" is not stored at all.
					if (value.length() > 0) {
						providePrimaryKey(key, pstmInsertProp);
						pstmInsertProp.setInt(5, id);
						pstmInsertProp.setString(6, name);
						pstmInsertProp.setString(7, value);
						int rows = pstmInsertProp.executeUpdate();
						if (debug) {
							location.debugT(
								"writeProperties",
								"Written property [name=<{0}>, value=<{1}>]. <{2}> rows affected",
								Args.set(name, value, new Integer(rows)));
						}
					}
				}
			}
		}
		else {
			if (debug) {
				location.debugT(
					"writeProperties",
					"Node does not contain properties, name=<{0}>, id=<{1}>",
					Args.set(config.getName(), config.getKey()));
			}
		}

		// Recursion reaches properties nested under nodes of any type.
		ConfigNode[] children = config.getChildNodes();
		for (int i = 0; i < children.length; i++) {
			writeProperties(key, children[i], pstmInsertProp);
		}
	}

	/**
	 * Writes a data tree to the database
	 */
	private void writeTree(
		ConfigKey key,
		ConfigNode config,
		PreparedStatement pstm,
		OpenSQLIdGenerator idg)
	    throws SQLException
	{
		boolean debug = location.beDebug();

	    ConfigNode parent = config.getParentNode();
	    String name = config.getName();
	    int type = config.getType();
	    // The id is taken before the children are visited, so in this pre-order walk a parent
	    // always gets a smaller id than its descendants.
	    int nodeId = idg.nextId();

		providePrimaryKey(key, pstm);

	    // A node without a parent is treated as root and stored with parent_id 0.
	    if (parent == null) {
	    	pstm.setInt(5, 0);
	    }
	    else {
	    	// The parent's key already holds its new database id, because the parent was inserted
	    	// and re-keyed before this recursive call.
	    	pstm.setInt(5, ((Integer)parent.getKey()).intValue());
	    }
	    pstm.setInt(6, nodeId);
	    pstm.setString(7, name);
	    pstm.setInt(8, type);

	    ((ConfigNodeImpl)config).setKey(new Integer(nodeId));

	    // By now the in-memory node's key has been replaced with nodeId; the cast requires every
	    // node in the tree to be a ConfigNodeImpl.
	    int rows = pstm.executeUpdate();

		if (debug) {
			location.debugT(
				"writeTree",
				"Written node [name=<{0}>, id=<{1}>] to database. "
				+ "<{2}> rows affected.",
				Args.set(config.getName(), config.getKey(), new Integer(rows)));
		}

		// Every child gets the same statement and generator, so ids keep increasing across the
		// whole tree.
		ConfigNode[] children = config.getChildNodes();
		for (int i = 0; i < children.length; i++) {
			writeTree(key, children[i], pstm, idg);
		}

	}
}
