package com.sap.vmc.classload.admin.impl;

import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.classload.admin.DBException;
import com.sap.vmc.classload.admin.DBFactory;
import com.sap.vmc.classload.admin.DBView;
import com.sap.vmc.classload.exception.UnsupportedProtocolException;

/**
 * The deployment database of a JDBC URL: the system's database (Open SQL) for <code>null</code>,
 * an empty URL or "jdbc:opensql:", else the driver's. Loading this class (library "ClassLoading")
 * installs it as the delegate of {@link DBFactory}.
 */
public class DBFactoryImpl extends DBFactory {

	static {
		// Runs once, when the class is loaded, so loading it is enough to make DBFactory use these
		// implementations.
		setDelegate(new Delegate() {
			public DB getDB(String dbURL) throws UnsupportedProtocolException, DBException {
				// The URL is checked before anything is created, so a wrong protocol gives
				// UnsupportedProtocolException rather than a DBException.
				checkURL(dbURL);
				try {
					return new JdbcDBImpl(dbURL);
				} catch (Exception exc) {
					throw new DBException(exc, Utility.format(Res.ADM_DB_CREATE, dbURL));
				}
			}

			public DBView getDBView(String dbURL) throws UnsupportedProtocolException, DBException {
				checkURL(dbURL);
				try {
					return new JdbcDBViewImpl(dbURL);
				} catch (Exception exc) {
					throw new DBException(exc, Utility.format(Res.ADM_DB_VIEW_CREATE, dbURL));
				}
			}
		});
	}

	private static void checkURL(String dbURL) throws UnsupportedProtocolException {
		// Null and empty pass, and the prefix test is case-sensitive: "JDBC:..." is rejected.
		if (dbURL != null && dbURL.length() > 0 && !dbURL.startsWith("jdbc:"))
			throw new UnsupportedProtocolException(Utility.format("The protocol {0} is not supported.", dbURL));
	}
}
