package com.sap.vmc.classload.impl.protocol.vmcdb;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.sql.SQLException;

/**
 * Wraps JDBC access so that a connection is made through the subclass's create() only when needed
 * and is dropped once it reports closed. Statements are prepared against that wrapper. The class
 * also turns '*'/'?' path masks into SQL LIKE patterns. Failures while checking or closing are
 * logged through the shared tracer instead of thrown.
 */
public class SQLUtil {

	/**
	 * Lazily (re)creates the underlying JDBC connection when it is closed.
	 */
	public static abstract class Connection {
		private java.sql.Connection mConn;
		
		/**
		 * A connection whose isClosed check throws is logged and treated as closed. The reference
		 * is cleared so the next get() calls create().
		 */
		public boolean isClosed() {
			if (mConn != null) {
				try {
					if (mConn.isClosed() == false) {
						return false;
					}
				} catch (Exception exc) {
					msTracer.catching(exc);
				}
				mConn = null;
			}
			return true;
		}
		
		/**
		 * Close errors are logged, not thrown, and the reference is cleared either way.
		 */
		public void close() {
			if (mConn != null) {
				try {
					mConn.close();
				} catch (Exception exc) {
					msTracer.catching(exc);
				}
				mConn = null;
			}
		}
		
		public java.sql.Connection get() throws SQLException {
			if (!isClosed()) {
				return mConn;
			}
			mConn = create();
			return mConn;
		}
		
		public PreparedStatement prepare(final String sql) {
			return new PreparedStatement(this, sql);
		}
		
		/**
		 * Without an open connection, commit and rollback do nothing, so no connection is created
		 * just to end a transaction.
		 */
		public void commit() throws SQLException {
			if (!isClosed()) {
				mConn.commit();
			}
		}
		
		public void rollback() throws SQLException {
			if (!isClosed()) {
				mConn.rollback();
			}
		}
		
		protected abstract java.sql.Connection create() throws SQLException;
		
		/**
		 * Returns the current connection, possibly null, without creating one.
		 */
		public java.sql.Connection getConn() {
			return mConn;
		}
	}
	
	public static class PreparedStatement {
		private final Connection mConnection;
		private final String mSql;
		private java.sql.PreparedStatement mStm;
		private java.sql.Connection mConn;
		
		/**
		 * Created only through Connection.prepare, which passes itself as the wrapper that
		 * supplies the JDBC connection.
		 */
		private PreparedStatement(final Connection connection, final String sql) {
			mConnection = connection;
			mSql = sql;
		}
		
		public boolean isClosed() {
			if (mStm != null) {
				close();
			}
			return true;
		}
		
		public void close() {
			if (mStm != null) {
				try {
					mStm.close();
				} catch (Exception exc) {
					msTracer.catching(exc);
				}
				mConn = null;
				mStm = null;
			}
		}
		
		public java.sql.PreparedStatement get() throws SQLException {
			if (!isClosed()) {
				return mStm;
			}
			mConn = mConnection.get();
			mStm = mConn.prepareStatement(mSql);
			return mStm;
		}
		
		public Connection getConnection() {
			return mConnection;
		}
	}

	/**
	 * Gets SQL pattern string for 'like' operator from path regular expression string.
	 * 
	 * @param mask Input mask string, can contain the following wildcards:
	 *            <ul>
	 *            <li>'?' - to match against any one character (mapped to SQL semantics for
	 *            '_')
	 *            <li>'*' - to match against any character sequence(mapped to SQL semantics for
	 *            '%')
	 *            </ul>
	 */
	public static String getLikePatternFromRegex(final String mask, char escapeChar) {
		// Example with escapeChar '^': "a_b*?^" becomes "a^_b%_^^". Literal '%', '_' and the
		// escape char itself are escaped, so only '*' and '?' act as wildcards. The '^' pairs with
		// the ESCAPE '^' in Stamp.MAX_STAMP_WILD.
		int len = mask.length();
		StringBuffer buf = new StringBuffer(len);

		for (int i = 0; i < len; ++i) {
			char c = mask.charAt(i);
			switch (c) {
				case '*':
					buf.append('%');
					break;
				case '?':
					buf.append('_');
					break;
				case '%':
					buf.append(escapeChar).append('%');
					break;
				case '_':
					buf.append(escapeChar).append('_');
					break;
				default:
					if (c == escapeChar) {
						buf.append(escapeChar);
					}
					buf.append(c);
			}
		}
		return buf.toString();
	}
	
	private static final Tracer msTracer = TracerFactory.getTracer(SQLUtil.class);
}
