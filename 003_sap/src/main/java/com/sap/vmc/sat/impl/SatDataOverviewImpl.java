/*
 * Reads traced request data from the CPT tables through the JTS data source and turns it into
 * request, thread and record descriptors. Rows of CPT_REQ_META become read-only anonymous
 * SatRequestMetaData objects, and updateReqMetaDataTable updates or inserts those rows using
 * correlators with definition id 300 that own at least one record. For one request,
 * getRequestDescriptor loads its record ids and builds a RecordDescriptor for each record that
 * passes the layer filter. It groups those records by thread id into ThreadDescriptors, nests each
 * thread's records into a tree by time interval, and sums per-layer net times into a
 * RequestDescriptor. RecordDescriptor keeps its prepared statements and metric definition ids in
 * static fields, so initConnection must run before createRecord and closeConnection after it, and
 * every caller shares that state.
 */
package com.sap.vmc.sat.impl;

import com.sap.sql.connect.JTSDataSource;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.sat.admin.SatController;
import com.sap.vmc.sat.admin.SatControllerFactory;
import com.sap.vmc.sat.cpt.admin.CPTConstants;
import com.sap.vmc.sat.cpt.correlators.impl.RequestCorrelatorProvider;
import com.sap.vmc.sat.overview.SatDataOverview;
import com.sap.vmc.sat.overview.SatRecordDescriptor;
import com.sap.vmc.sat.overview.SatRequestDescriptor;
import com.sap.vmc.sat.overview.SatRequestMetaData;
import com.sap.vmc.sat.overview.SatThreadDescriptor;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Creates overview of SAT data, fetched from CPT lib tables.
 */
public class SatDataOverviewImpl implements SatDataOverview, CPTConstants {
	
	private static final Location LOC = Location.getLocation(SatDataOverviewImpl.class);
	/**
	 * Layer filter value that keeps every record whatever its layer; getRequestOverview(reqMeta,
	 * filter) also computes net times from the records only when the filter equals this value.
	 */
	private static final int ALL_RECORD_FILTER = 4;
	
	
	public SatDataOverviewImpl() {
	}

	
	/**
	 * Any SQLException from close is logged and not rethrown, so a call in a finally block does
	 * not hide an earlier result or exception. Null is ignored, which covers the case where
	 * getConnection itself failed.
	 */
	private static void release(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				LOC.catching("release(Connection)", e);
			}
		}
	}

	
	/**
	 * Returns null both when no row matches and when a SQL error occurs, because the error is only
	 * logged.
	 */
	public SatRequestMetaData getTracedRequestMetaData(int corrId) {
		String subloc = "getTracedRequestMetaData(int)";
		LOC.entering(subloc, new Object[]{new Integer(corrId)});
		
		SatRequestMetaData res = null;
		Connection connection = null;
		try {
			connection = JTSDataSource.getDataSource().getConnection();	
			// With ORDER BY REQ_START_TS and a single next(), the earliest row wins if several
			// rows share the CORR_ID.
			ResultSet result = connection.createStatement().executeQuery("SELECT * FROM CPT_REQ_META WHERE CORR_ID = " + corrId + " ORDER BY REQ_START_TS");
			if (result.next()) {
				res = createMetaDataStructure(result);
			}
		} catch(SQLException e) {
			LOC.catching(subloc, e);
		} finally {
			release(connection);
		}
		
		LOC.exiting(subloc, res);
		return res;
	}
	
	
	/**
	 * Reads every row and filters in Java on the normalized transaction id from getTransId, so the
	 * argument must match that form. For example, a stored value "T1  " matches "T1", and a null
	 * argument matches nothing.
	 */
	public SatRequestMetaData[] getTracedRequestsMetaData(String transId) {
		String subloc = "getTracedRequestMetaData(String)";
		LOC.entering(subloc, new Object[]{transId});
		
		SatRequestMetaData[] res = null;
		Connection connection = null;
		try {
			connection = JTSDataSource.getDataSource().getConnection();	
			ResultSet result = connection.createStatement().executeQuery("SELECT * FROM CPT_REQ_META ORDER BY REQ_START_TS");
			
			ArrayList list = new ArrayList();
			SatRequestMetaData meta;
			while (result.next()) {
				meta = createMetaDataStructure(result);
				if (meta.getTransId().equals(transId)) {
					list.add(meta);
				}
			}
			
			// Returns null rather than an empty array when nothing matches, unlike
			// getAllTracedRequestsMetaData; both methods return null after a SQL error.
			if (list.size() > 0) {
				res = new SatRequestMetaData[list.size()];
				for (int i=0; i<res.length; i++) {
					res[i] = (SatRequestMetaData) list.get(i);
				}
			}
		} catch(SQLException e) {
			LOC.catching(subloc, e);
		} finally {
			release(connection);
		}
		
		LOC.exiting(subloc, res);
		return res;
	}
	
	
	/**
	 * Returns every row in start-time order, an empty array for an empty table, and null after a
	 * SQL error.
	 */
	public SatRequestMetaData[] getAllTracedRequestsMetaData() {
		String subloc = "getAllTracedRequestsMetaData()";
		LOC.entering(subloc);
		
		SatRequestMetaData[] res = null;
		Connection connection = null;
		try {
			connection = JTSDataSource.getDataSource().getConnection();	
			ResultSet result = connection.createStatement().executeQuery("SELECT * FROM CPT_REQ_META ORDER BY REQ_START_TS");
			ArrayList list = new ArrayList();
			while (result.next()) {
				list.add(createMetaDataStructure(result));
			}
			
			res = new SatRequestMetaData[list.size()];
			for (int i=0; i<res.length; i++) {
				res[i] = (SatRequestMetaData) list.get(i);
			}
		} catch(SQLException e) {
			LOC.catching(subloc, e);
		} finally {
			release(connection);
		}

		LOC.exiting(subloc, res);
		return res;
	}

	
	/**
	 * Creates SatRequestMetaData values that exactly match current request metadata table definition.
	 * 
	 * @param result to create structur from
	 * 
	 * @return created (anonimous) SatRequestMetaData object
	 */
	private SatRequestMetaData createMetaDataStructure(final ResultSet result) throws SQLException {
		
		// fetch data for anonimous structure
		final int[] ints = new int[] {result.getInt("TRACE_LEVEL"), result.getInt("VM_INDEX"),
									result.getInt("CORR_ID")};
		// Values are copied eagerly into final arrays because the returned object outlives the
		// cursor position, which moves on the next call to next(). longValue drops any fraction,
		// and the timing columns must be non-NULL because longValue is called directly on the
		// result of getBigDecimal.
		final long[] longs = new long[] {result.getBigDecimal("REQ_START_TS").longValue(), 
										result.getBigDecimal("REQ_GROSS_TIME").longValue(), 
										result.getBigDecimal("REQ_SYS_NET_TIME").longValue(), 
										result.getBigDecimal("REQ_APP_NET_TIME").longValue(), 
										result.getBigDecimal("REQ_DB_NET_TIME").longValue()};
		final String[] strings = new String[] {result.getString("USER_NAME"), result.getString("HANDLER_NAME"),
										result.getString("SESSION_ID"), result.getString("REQUEST_GUID"),
										result.getString("REQ_TRANS_ID")};
		// return anonimous metadata structure
		return new SatRequestMetaData() {
		
				// Indexes follow the order in which the ints array was filled above: trace level,
				// VM index, correlator id.
				public int getTraceLevel() { return ints[0]; }
				public int getVMIndex() { return ints[1]; }
				public int getCorrelatorIndex() { return ints[2]; }

				public long getReqStartTS() { return longs[0]; }
				public long getReqGrossTime() { return longs[1]; }
				public long getReqSysNetTime() { return longs[2]; }
				public long getReqAppNetTime() { return longs[3]; }
				public long getReqDbNetTime() { return longs[4]; }
				
				// Normalization shared by all five string getters: null or "" becomes a single
				// space, an exact " " is kept, and anything else is trimmed. For example, "ab  "
				// becomes "ab", but "   " (three spaces) trims to "" because it matched neither
				// earlier case.
				public String getUser() { return strings[0]==null || strings[0].compareTo("")==0? " ": 
											strings[0].compareTo(" ") == 0? strings[0]: strings[0].trim(); }
				public String getHandler() { return strings[1]==null || strings[1].compareTo("")==0? " ": 
											strings[1].compareTo(" ") == 0? strings[1]: strings[1].trim(); }
				public String getSessionId() { return strings[2]==null || strings[2].compareTo("")==0? " ": 
											strings[2].compareTo(" ") == 0? strings[2]: strings[2].trim(); }
				public String getSATRequestGUD() { return strings[3]==null || strings[3].compareTo("")==0? " ": 
											strings[3].compareTo(" ") == 0? strings[3]: strings[3].trim(); }
				public String getTransId() { return strings[4]==null || strings[4].compareTo("")==0? " ": 
											strings[4].compareTo(" ") == 0? strings[4]: strings[4].trim(); }
		};
	}
	
	
	/**
	 * Updates correlator index, processing layers and time records in table CPT_REQ_META.
	 * 
	 * @exception SQLException 
	 */
	public static void updateReqMetaDataTable() throws SQLException {
		// For each request correlator that has records, rebuilds its layer times from the traced
		// data. It updates the existing CPT_REQ_META row when the gross time changed, or inserts a
		// full row when none exists, and all writes are committed together at the end.
		String subloc = "updateReqMetaDataTable()";
		LOC.entering(subloc);
		
		SatController satController = SatControllerFactory.getInstance();
		// The connection is obtained before the try, so a failure here propagates directly without
		// reaching rollback or release.
		Connection connection = JTSDataSource.getDataSource().getConnection();	
		try {
			// getReqMetaDataFromDb reads through its own separate connection and releases it
			// before the writes below begin.
			SatRequestMetaData[] reqMeta = getReqMetaDataFromDb();
			PreparedStatement check = connection.prepareStatement("SELECT * FROM CPT_REQ_META WHERE CORR_ID = ?");
			PreparedStatement update = connection.prepareStatement("UPDATE CPT_REQ_META SET REQ_GROSS_TIME = ?, REQ_SYS_NET_TIME = ?," +
															" REQ_APP_NET_TIME = ?, REQ_DB_NET_TIME = ? WHERE CORR_ID = ?");
			PreparedStatement insert = connection.prepareStatement("INSERT INTO CPT_REQ_META (CORR_ID, TRACE_LEVEL, VM_INDEX, USER_NAME, HANDLER_NAME, SESSION_ID," +
															" REQUEST_GUID, REQ_TRANS_ID, REQ_START_TS, REQ_GROSS_TIME, REQ_SYS_NET_TIME, REQ_APP_NET_TIME, REQ_DB_NET_TIME" +
															" ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			LOC.debugT(subloc, "{0} SatRequestMetaData found in DB table {1}", Args.set(reqMeta.length, "CPT_REQ_META"));
			SatRequestDescriptor descr;
			ResultSet res;
			int corrIndex;
			long foundGrossTime;
			long foundSystemTime;
			long foundAppTime;
			long foundDBTime;
			long systemLayerNetTime;
			long applicationLayerNetTime;
			long databaseLayerNetTime;
			long newGrossTime;
			for (int i=0; i<reqMeta.length; i++) {
				// The descriptor supplies the freshly computed layer net times that are compared
				// with, and written over, the stored values.
				descr = satController.getTracedDataOverview().getRequestOverview(reqMeta[i]);
				corrIndex = reqMeta[i].getCorrelatorIndex();
				check.setInt(1, corrIndex);
				res = check.executeQuery();
				
				if (res.next()) {
					foundGrossTime = res.getBigDecimal("REQ_GROSS_TIME").longValue();
					foundSystemTime = res.getBigDecimal("REQ_SYS_NET_TIME").longValue();
					foundAppTime = res.getBigDecimal("REQ_APP_NET_TIME").longValue();
					foundDBTime = res.getBigDecimal("REQ_DB_NET_TIME").longValue();
					systemLayerNetTime = descr.getSystemLayerNetTime();
					applicationLayerNetTime = descr.getApplicationLayerNetTime();
					databaseLayerNetTime = descr.getDatabaseLayerNetTime();
					// The new gross time is the sum of the three layer net times, and the row is
					// rewritten only when that sum differs from the stored gross. For example,
					// stored 500 against 100+250+100=450 writes 450, 100, 250, 100. A shift
					// between layers that keeps the same sum leaves the row unchanged.
					newGrossTime = systemLayerNetTime + applicationLayerNetTime + databaseLayerNetTime;
					if (foundGrossTime != newGrossTime) {
						update.setBigDecimal(1, new BigDecimal(newGrossTime));
						update.setBigDecimal(2, new BigDecimal(systemLayerNetTime));
						update.setBigDecimal(3, new BigDecimal(applicationLayerNetTime));
						update.setBigDecimal(4, new BigDecimal(databaseLayerNetTime));
						update.setInt(5, corrIndex);
						update.executeUpdate();
						// Placeholder {10} carries the start timestamp even though it appears in
						// the first part of the message; {0} is the loop index, not the correlator
						// id.
						LOC.infoT(subloc, "Updated existing SatRequestMetaData[{0}] for handler {1} started at {10}." +
								"\nGross time (old/new): {2} / {3}\nSys" +
								"   time (old/new): {4} / {5}\nApp   time (old/new): {6} / {7}\nDB    time (old/new):" +
								" {8} / {9}", new Object[]{new Integer(i), reqMeta[i].getHandler(), new Long(foundGrossTime), new Long(newGrossTime),
							 new Long(foundSystemTime), new Long(systemLayerNetTime),  new Long(foundAppTime), new Long(applicationLayerNetTime), 
							  new Long(foundDBTime), new Long(databaseLayerNetTime), new Long(reqMeta[i].getReqStartTS())});
					}
				} else {
					// Insert path for a correlator with no row yet. Here the gross time comes from
					// descr.getRequestGrossTime instead of the local sum used in the update path.
					insert.setInt(1, corrIndex);
					insert.setInt(2, reqMeta[i].getTraceLevel());
					insert.setInt(3, reqMeta[i].getVMIndex());
					insert.setString(4, reqMeta[i].getUser());
					insert.setString(5, reqMeta[i].getHandler());
					insert.setString(6, reqMeta[i].getSessionId());
					insert.setString(7, reqMeta[i].getSATRequestGUD());
					insert.setString(8, reqMeta[i].getTransId());
					insert.setBigDecimal(9, new BigDecimal(reqMeta[i].getReqStartTS()));
					insert.setBigDecimal(10, new BigDecimal(descr.getRequestGrossTime()));
					insert.setBigDecimal(11, new BigDecimal(descr.getSystemLayerNetTime()));
					insert.setBigDecimal(12, new BigDecimal(descr.getApplicationLayerNetTime()));
					insert.setBigDecimal(13, new BigDecimal(descr.getDatabaseLayerNetTime()));
					insert.executeUpdate();
					LOC.debugT(subloc, "Inserted new SatRequestMetaData[{0}] for handler {1}", Args.set(i, reqMeta[i].getHandler()));
				}
			}
			// A single commit after the loop makes the updates and inserts of this run take effect
			// together.
			connection.commit();
		} catch(SQLException exp) {
			LOC.catching(subloc, exp);
			// The writes of this run are rolled back, then the original SQLException is rethrown;
			// the finally block still closes the connection.
			connection.rollback();
			LOC.throwing(subloc, exp);
			throw exp;
		} finally {
			release(connection);
		}
		LOC.exiting(subloc);
	}
	
	
	/**
	 * Gets SatRequestMetaData structures for all correlators in table CPT_CORRELATOR with correlator
	 * definition id 300 that have at least one record in table CPT_RECORD_CORR.
	 * 
	 * @return all found request metadata structures
	 */
	private static SatRequestMetaData[] getReqMetaDataFromDb() {
		// Reads correlators with definition id 300 in id order and decodes each BYTES blob with
		// its id into metadata. Only correlators that have at least one CPT_RECORD_CORR row are
		// kept. Returns an empty array when none qualify and null after a SQL error.
		String subloc = "getReqMetaDataFromDb()";
		LOC.entering(subloc);
		
		SatRequestMetaData[] res = null;
		Connection connection = null;
		try {
			connection = JTSDataSource.getDataSource().getConnection();
			ResultSet result = connection.createStatement().executeQuery("SELECT * FROM CPT_CORRELATOR WHERE " +
													"ID_CORR_DEF = 300 ORDER BY ID");
			ResultSet count;
			ArrayList list = new ArrayList();
			SatRequestMetaData reqMetaData;
			int corrID;
			// A second Statement runs the count queries, because executing another query on the
			// statement that produced result would close that ResultSet while it is still being
			// iterated.
			Statement statement = connection.createStatement();
			while (result.next()) {
				corrID = result.getInt("ID");
				reqMetaData = RequestCorrelatorProvider.getRequestMetadata(result.getBytes("BYTES"), corrID);
				count = statement.executeQuery("SELECT COUNT(*) FROM CPT_RECORD_CORR WHERE " +
						"ID_CORRELATOR = " + corrID);
				// A correlator with a count of zero is left out, so every returned entry has at
				// least one linked record.
				if (count.next()) {
					if (count.getInt(1) > 0) {
						list.add(reqMetaData);
					}
				}
			}
			
			res = new SatRequestMetaData[list.size()];
			for (int i=0; i<res.length; i++) {
				res[i] = (SatRequestMetaData) list.get(i);
			}
		} catch(SQLException e) {
			LOC.catching(subloc, e);
		} finally {
			release(connection);
		}
		
		LOC.exiting(subloc, res);
		return res;
	}


	/**
	 * Full overview: every layer is kept and net times are computed from the record trees.
	 */
	public SatRequestDescriptor getRequestOverview(SatRequestMetaData reqMeta) {
		return getRequestDescriptor(reqMeta, ALL_RECORD_FILTER, true);
	}

	
	public SatRequestDescriptor getRequestOverview(SatRequestMetaData reqMeta, int filter) {
		// For any filter other than ALL_RECORD_FILTER, the trees hold only that layer's records,
		// and the request totals are taken from the stored values in reqMeta instead of being
		// summed.
		return getRequestDescriptor(reqMeta, filter, filter==ALL_RECORD_FILTER);
	}

	
	/**
	 * Builds a descriptor for requested request.
	 * 
	 * @param reqMeta metadata of request one wants to get details for
	 * @param procLayerFilter one will get only records for this processing layer
	 * @param createAllLayerTreeNodes true computes net times from the records,
	 * 								  false takes the times from reqMeta
	 * @return descriptor for requested request with data filtered and processed according to parameter values
	 */
	private SatRequestDescriptor getRequestDescriptor(SatRequestMetaData reqMeta, int procLayerFilter, 
								boolean createAllLayerTreeNodes) {
		// Returns null when no thread descriptors result. That happens with null metadata, an
		// unknown correlator, a definition other than 300, or no records surviving the filter. SQL
		// errors are turned into IllegalStateException.
		String subloc = "getRequestDescriptor(SatRequestMetaData, int, boolean)";
		LOC.entering(subloc, new Object[] {reqMeta, new Integer(procLayerFilter), new Boolean(createAllLayerTreeNodes)});
		
		SatRequestDescriptor res = null;
		Connection connection = null;
		try {
			connection = JTSDataSource.getDataSource().getConnection();	
			ThreadDescriptor[] threads = getThreadRecordList(connection, reqMeta, procLayerFilter, createAllLayerTreeNodes);
			if (threads != null && threads.length != 0) {
				// Passing null makes RequestDescriptor sum the thread totals; passing reqMeta
				// makes it copy the stored times, because thread totals stay zero when net times
				// are not computed.
				res = new RequestDescriptor(threads, createAllLayerTreeNodes? null: reqMeta);
			} 
		} catch (SQLException e) {
			LOC.catching(subloc, e);
			IllegalStateException ex = new IllegalStateException("Could not create Request descriptor due to SQL error " + e.getMessage());
			LOC.throwing(subloc, ex);
			throw ex;
		} finally {
			release(connection);
		}
		LOC.exiting(subloc, res);
		return res;
	}
	
	
	/**
	 * Builds ArrayList of trace records for one request and groups them by thread id
	 * into one thread descriptor per thread.
	 * 
	 * @param connection to database
	 * @param reqMeta metadata of request one wants to get details for
	 * @param procLayerFilter one will get only records for this processing layer
	 * @param createAllLayerTreeNodes true computes net times of the records
	 * @return thread descriptors list for requested request 
	 */
	private ThreadDescriptor[] getThreadRecordList(Connection connection, SatRequestMetaData reqMeta, 
								int procLayerFilter, boolean createAllLayerTreeNodes) {
		// Checks that the correlator exists and has definition id 300, loads its record ids,
		// builds the records that pass the filter, then groups them by thread id and builds one
		// ThreadDescriptor per group.
		String subloc = "getThreadRecordList(Connection, SatRequestMetaData, int, boolean)";
		LOC.entering(subloc, new Object[]{connection, reqMeta, new Integer(procLayerFilter), new Boolean(createAllLayerTreeNodes)});
		
		try {
			if (reqMeta == null || connection == null) {
				
				// exit requested
				LOC.pathT(subloc, "Exiting with null due to null arg(s): ", new Object[] {reqMeta, connection});
				return null;
			}
			
			// singleSt is reused for the second query, which closes this first ResultSet; that is
			// fine because only ID_CORR_DEF was needed from it.
			Statement singleSt = connection.createStatement();
			ResultSet result = singleSt.executeQuery("SELECT ID_CORR_DEF FROM " +
						"CPT_CORRELATOR WHERE ID=" + reqMeta.getCorrelatorIndex());
			if (!result.next()) {
				
				// exit requested
				LOC.pathT(subloc, "Exiting with null because no result for correlator index {0}", 
						Args.set(reqMeta.getCorrelatorIndex()));
				return null;
			}
			
			// 300 is the request correlator definition
			if (result.getInt("ID_CORR_DEF") != 300) {
				
				// exit requested
				LOC.pathT(subloc, "Exiting with null because ID_CORR_DEF {0} != {1}", 
						Args.set(result.getInt("ID_CORR_DEF"), 300));
				return null;
			}
			LOC.debugT(subloc, "Getting records for correlatorId {0}", Args.set(reqMeta.getCorrelatorIndex()));
			
			result = singleSt.executeQuery("SELECT ID_RECORD FROM " +
							"CPT_RECORD_CORR WHERE ID_CORRELATOR" +
							"=" + reqMeta.getCorrelatorIndex());
			
			RecordDescriptor record;
			ArrayList records = new ArrayList();
			// Prepares the shared static statements and resolves the metric definition ids that
			// createRecord and the RecordDescriptor constructor depend on; closeConnection below
			// releases those statements.
			RecordDescriptor.initConnection(connection);
			while (result.next()) {
				// createRecord returns null for a record whose layer does not pass the filter, so
				// that record is simply left out.
				record = RecordDescriptor.createRecord(result.getInt("ID_RECORD"), procLayerFilter);
				if (record != null) {
					records.add(record);
				}
			}
			RecordDescriptor.closeConnection();
			singleSt.close();
			
			LOC.debugT(subloc, "Sorting {0} records by threadId", Args.set(records.size()));
			// Sorting by thread id makes each thread's records adjacent, which the single-pass
			// grouping loop below requires.
			RecordDescriptor.sortRecordsByThreadId(records);
			
			LOC.debugT(subloc, "Creating thread related record lists");
			ArrayList threads = new ArrayList();
			ArrayList last_thread = null;
			// Starting at -1 makes the first record open a new group unless its thread id is
			// itself -1; in that case last_thread stays null and the record is skipped with an
			// error log. For example, ids [5, 5, 7] give the groups [[5, 5], [7]].
			int last_thread_id = -1;
			RecordDescriptor rec;
			Iterator i = records.iterator();
			while (i.hasNext()) {
				rec = (RecordDescriptor) i.next();
				if (last_thread_id != rec.thread_id) {
					last_thread_id = rec.thread_id;
					last_thread = new ArrayList();
					threads.add(last_thread);
				}
				if (last_thread != null) {
					last_thread.add(rec); 
					continue;
				}
				
				// should never occure
				LOC.errorT(subloc, "Skipped leading record because of thread id -1");
			}

			LOC.debugT(subloc, "Creating {0} thread descriptions", Args.set(threads.size()));
			// Every group holds at least one record, so get(0) always yields the thread id for its
			// descriptor.
			ThreadDescriptor[] descrThreads = new ThreadDescriptor[threads.size()];
			for (int j=0; j<descrThreads.length; j++) {
				ArrayList thread_rec_list = (ArrayList) threads.get(j);
				// The same connection is passed on for the thread-name lookup, which happens
				// before the caller releases it.
				descrThreads[j] = new ThreadDescriptor(connection, 
						((RecordDescriptor)thread_rec_list.get(0)).thread_id, thread_rec_list, createAllLayerTreeNodes);	
			}
			LOC.exiting(subloc, descrThreads);
			return descrThreads;
			
		} catch (SQLException e) {
			LOC.catching(subloc, e);
			IllegalStateException ex = new IllegalStateException("Could not create record list due to SQL error " + e.getMessage());
			LOC.throwing(subloc, ex);
			throw ex;
		} 
	}
	
	
	/**
	 * Holds a request's threads, sorted by the start of their first record, plus the request's
	 * system, application and database net times, either copied from stored metadata or summed
	 * over the threads.
	 */
	static private class RequestDescriptor implements SatRequestDescriptor {
		
		long sys = 0; 
		long app = 0;
		long db = 0;
		SatThreadDescriptor[] threads;
		
		public RequestDescriptor(ThreadDescriptor[] threads, SatRequestMetaData reqMeta) {
			this.threads = threads;
			// Sorts the given array in place, and that is the same array kept in this.threads.
			ThreadDescriptor.sortThreads(threads);
			
			if (reqMeta != null) {
				this.sys = reqMeta.getReqSysNetTime();
				this.app = reqMeta.getReqAppNetTime();
				this.db = reqMeta.getReqDbNetTime();
				
			} else {
				// Thread totals are nonzero only when their net times were computed; this branch
				// is taken only in that case, because getRequestDescriptor passes null here only
				// then.
				for (int i=0; i<threads.length; i++) {
					this.sys += threads[i].getSystemLayerNetTime(); 
					this.app += threads[i].getApplicationLayerNetTime();
					this.db += threads[i].getDatabaseLayerNetTime();
				}
			}
		}
		
		/**
		 * Gross time is the sum of the three layer times, for example 100+250+100=450; records
		 * whose layer is outside 1 to 3 add nothing.
		 */
		public long getRequestGrossTime() {
			return this.sys + this.app + this.db;
		}

		public long getSystemLayerNetTime() {
			return this.sys;
		}

		public long getApplicationLayerNetTime() {
			return this.app;
		}
		
		public long getDatabaseLayerNetTime() {
			return this.db;
		}
		
		public SatThreadDescriptor[] getRequestThreads() {
			return this.threads;
		}
	}
	
	
	/**
	 * One trace record with its layer, thread, start, elapsed time and end (start plus elapsed).
	 * ThreadDescriptor later fills in its children and its net time.
	 */
	static private class RecordDescriptor implements SatRecordDescriptor {
	
		private static final String METRIC_VALUE = "METRIC_VALUE";
		private static final String THREAD_VALUE = "ID_THREAD";
		private static final String SQL_METRIC_VALUE = "SELECT METRIC_VALUE FROM CPT_METRIC WHERE ID_METRIC_DEF=? AND ID_RECORD=?";
		private static final String SQL_THREAD_VALUE = "SELECT ID_THREAD FROM CPT_RECORD WHERE ID=?"; 
		/**
		 * Static statements tied to the connection passed to initConnection; they are valid only
		 * between initConnection and closeConnection.
		 */
		private static PreparedStatement preStMetric = null; 
		private static PreparedStatement preStThread = null;
		/**
		 * Metric definition ids resolved by name in initConnection and used as the first parameter
		 * of preStMetric.
		 */
		private static int start_def_id;
		private static int time_def_id;
		private static int layer_def_id;
		private int recId;
		private int thread_id;
		private int layer;
		private long start_ts;
		private long end_ts;
		private long el_time;
		private long net_time;
		RecordDescriptor[] subRecords;
		
		/**
		 * Resolves three metric definition ids by name with one statement, resetting its parameter
		 * for each lookup. If any name is missing, or a SQL error occurs, an IllegalStateException
		 * is thrown.
		 */
		public static void initConnection(Connection con) {
			String subloc = "RecordDescriptor.initConnection(Connection)";
			LOC.entering(subloc, new Object[]{con});
			
			try {
				preStMetric = con.prepareStatement(SQL_METRIC_VALUE);
				preStThread = con.prepareStatement(SQL_THREAD_VALUE);
				PreparedStatement preStDefs = con.prepareStatement("SELECT ID FROM " + 
												"CPT_METRIC_DEF WHERE NAME=?");
				ResultSet result;
				
				// get metric definition ID
				preStDefs.setString(1, "jts-elapsed-time-us");
				result = preStDefs.executeQuery();
				if (result.next()) {
					time_def_id = result.getInt("ID");
				} else {
					IllegalStateException ex = new IllegalStateException("No elapsed time definition in metric definitions");
					LOC.throwing(subloc, ex);
					throw ex;
				}
				
				// get metric definition ID
				preStDefs.setString(1, "jts-time-stamp-us");
				result = preStDefs.executeQuery();
				if (result.next()) {
					start_def_id = result.getInt("ID");
				} else {
					IllegalStateException ex = new IllegalStateException("No start timestamp definition in metric definitions");
					LOC.throwing(subloc, ex);
					throw ex;
				}
				
				// get metric definition ID
				preStDefs.setString(1, "jts-record-layer");
				result = preStDefs.executeQuery();
				if (result.next()) {
					layer_def_id = result.getInt("ID");
				} else {
					IllegalStateException ex = new IllegalStateException("No record layer in metric definitions");
					LOC.throwing(subloc, ex);
					throw ex;
				}
				preStDefs.close();
			} catch (SQLException e) {
				LOC.catching(subloc, e);
				IllegalStateException ex = new IllegalStateException("Could not init connection for SAT records due to SQL error " + e.getMessage());
				LOC.throwing(subloc, ex);
				throw ex;
			}
			
			LOC.exiting(subloc);
		}
		
		
		/**
		 * Closes only the two static statements; the connection itself belongs to the caller,
		 * which releases it.
		 */
		public static void closeConnection() {
			String subloc = "RecordDescriptor.closeConnection()";
			LOC.entering(subloc);
			
			try {
				preStMetric.close();
				preStThread.close();
			} catch (SQLException e) {
				LOC.catching(subloc, e);
				IllegalStateException ex = new IllegalStateException("Could not close connection for SAT records due to SQL error " + e.getMessage());
				LOC.throwing(subloc, ex);
				throw ex;
			}
			LOC.exiting(subloc);
		}
		
		
		/**
		 * Reads the layer metric of a record, parsed from its string value, so a non-numeric value
		 * throws NumberFormatException. A record is built only when the filter is
		 * ALL_RECORD_FILTER or equals that layer; otherwise null is returned. A missing layer
		 * metric throws IllegalStateException.
		 */
		public static RecordDescriptor createRecord(int recId, int procLayerFilter) {
			String subloc = "RecordDescriptor.createRecord(int, int)";
			LOC.entering(subloc, new Object[]{new Integer(recId), new Integer(procLayerFilter)});
			
			RecordDescriptor res = null;
			try {
				// Parameter 2 keeps recId after this call, and the constructor reuses it by
				// changing only parameter 1.
				preStMetric.setInt(1, layer_def_id);
				preStMetric.setInt(2, recId);
				ResultSet result = preStMetric.executeQuery();
				if (!result.next()) {
					IllegalStateException ex = new IllegalStateException("No layer metric for recId " + recId);
					LOC.throwing(subloc, ex);
					throw ex;
				}
				
				int layer = Integer.parseInt(result.getString(METRIC_VALUE));
				if (procLayerFilter==ALL_RECORD_FILTER || procLayerFilter==layer) {
					res = new RecordDescriptor(recId, layer);
				}
			} catch (SQLException e) {
				LOC.catching(subloc, e);
				IllegalStateException ex = new IllegalStateException("Could not create record due to SQL error " + e.getMessage());
				LOC.throwing(subloc, ex);
				throw ex;
			} 
			LOC.exiting(subloc, res);
			return res;
		}
		
		
		public static void sortRecordsByThreadId(ArrayList list) {
			// Orders records by thread id; Collections.sort is stable, so records of one thread
			// keep their read order.
			Collections.sort(list, new Comparator() {
										public int compare(Object o1, Object o2) {
											RecordDescriptor rec1 = (RecordDescriptor) o1;
											RecordDescriptor rec2 = (RecordDescriptor) o2;
											return rec1.thread_id - rec2.thread_id; } });
		}
	
		
		public static void sortRecordsByStartTs(ArrayList list) {
			// Orders by start timestamp, which createTree needs to decide which records fall
			// inside an earlier record's interval.
			Collections.sort(list, new Comparator() {
				public int compare(Object o1, Object o2) {
					RecordDescriptor rec1 = (RecordDescriptor) o1;
					RecordDescriptor rec2 = (RecordDescriptor) o2;
					return (int) (rec1.start_ts - rec2.start_ts); } });
		}
		
		
		// expects preStMetric to still hold recId as second parameter from createRecord
		private RecordDescriptor(int recId, int layer) throws SQLException {
			// Looks up the thread id, then the start timestamp, then the elapsed time, switching
			// only the metric definition id in preStMetric. Each missing value throws
			// IllegalStateException.
			String subloc = "RecordDescriptor(int, int)";
			LOC.entering(subloc, new Object[]{new Integer(recId), new Integer(layer)});
			
			this.recId = recId;
			this.layer = layer;
			
			preStThread.setInt(1, recId);
			ResultSet result = preStThread.executeQuery();
			if (result.next()) {
				this.thread_id = result.getInt(THREAD_VALUE);
				preStMetric.setInt(1, start_def_id);
				result = preStMetric.executeQuery();
				if (result.next()) {
					this.start_ts = Long.parseLong(result.getString(METRIC_VALUE));
					preStMetric.setInt(1, time_def_id);
					result = preStMetric.executeQuery();
					if (result.next()) {
						this.el_time = Long.parseLong(result.getString(METRIC_VALUE));
						// The end is derived from the start, for example 1000 + 250 = 1250;
						// createTree compares it with later start times to nest records.
						this.end_ts = start_ts + el_time;
						LOC.exiting(subloc, this);
						return;
					}
					IllegalStateException ex = new IllegalStateException("No elapsed time metric for recId " + recId);
					LOC.throwing(subloc, ex);
					throw ex;
				}
				IllegalStateException ex = new IllegalStateException("No timestamp metric for recId " + recId);
				LOC.throwing(subloc, ex);
				throw ex;
			}
			IllegalStateException ex = new IllegalStateException("No thread ID for recId " + recId);
			LOC.throwing(subloc, ex);
			throw ex;
		}
		
		public int getRecordId() { 
			return this.recId; 
		}
			
		public long getStartTimeStamp() { 
			return this.start_ts; 
		}
			
		public long getEndTimeStamp() { 
			return this.end_ts; 
		}
			
		public long getElapsedTime() { 
			return this.el_time; 
		}

		/**
		 * Stays 0 unless ThreadDescriptor.updateRecordNetTime was run for this record.
		 */
		public long getNetTime() { 
			return this.net_time; 
		}
		
		public int getProcessingLayer() {
			return this.layer;
		}
		
		/**
		 * Null for a leaf record, because toArray returns null for an empty list.
		 */
		public SatRecordDescriptor[] getSubRecords() { 
			return this.subRecords; 
		}
	}
	
	
	/**
	 * Describes one thread: its name from CPT_THREAD, its records nested by time, its per-layer
	 * net times and its gross time.
	 */
	static private class ThreadDescriptor implements SatThreadDescriptor {
		private static final String SQL_THREAD_NAME = "SELECT NAME FROM CPT_THREAD WHERE ID=";
		private static final String THREAD_NAME = "NAME";
		private String threadName;
		private RecordDescriptor[] records;
		private long sys = 0; 
		private long app = 0;
		private long db = 0;
		private long gross = 0;

		
		ThreadDescriptor(Connection con, int threadId, ArrayList recs, boolean createAllLayerTreeNodes) {
			String subloc = "ThreadDescriptor(Connection, int, ArrayList, boolean)";
			LOC.entering(subloc, new Object[]{con, new Integer(threadId) ,recs, new Boolean(createAllLayerTreeNodes)});
			
			try {
				LOC.debugT(subloc, "Getting thread name");
				Statement sqlStatment = con.createStatement();
				// A thread id with no CPT_THREAD row makes the constructor throw instead of
				// leaving the name null.
				ResultSet result = sqlStatment.executeQuery(SQL_THREAD_NAME + threadId);
				if (result.next()) {
					this.threadName = result.getString(THREAD_NAME);
				} else {
					IllegalStateException ex = new IllegalStateException("No thread name in DB for threadId " + threadId);
					LOC.throwing(subloc, ex);
					throw ex;
				}
				sqlStatment.close();
				
				LOC.debugT(subloc, "Sorting {0} records by start timestamp", Args.set(recs.size()));
				// createTree assumes start order, so this sort must come before it.
				RecordDescriptor.sortRecordsByStartTs(recs);
				LOC.debugT(subloc, "Creating trace record tree");
				// recs is never empty here, so this.records is non-null for the loops below.
				this.records = createTree(toArray(recs));
				
				// Net times and layer sums are computed only on request; otherwise sys, app and db
				// stay 0.
				if (createAllLayerTreeNodes) {
					LOC.debugT(subloc, "Updating net times for {0} records", Args.set(this.records.length));
	
					for (int i=0; i<this.records.length; i++) {
						updateRecordNetTime(this.records[i]);
					}
				}

				LOC.debugT(subloc, "Calculating gross time");
				// Only top-level records are added, because children lie inside their parents'
				// intervals and would otherwise be counted twice. For example, roots of 300 and
				// 200 give 500.
				for (int i=0; i<this.records.length; i++) {
					this.gross += this.records[i].getElapsedTime();
				}
			} catch (SQLException e) {
				LOC.catching(subloc, e);
				IllegalStateException ex = new IllegalStateException("Could not create thread descriptor due to SQL error " + e.getMessage());
				LOC.throwing(subloc, ex);
				throw ex;
			}
			LOC.exiting(subloc); 
		}

		
		public String getThreadName() { 
			return this.threadName; 
		}	
		
		public long getThreadGrossTime() { 
			return this.gross; 
		}

		public long getSystemLayerNetTime() { 
			return this.sys; 
		}

		public long getApplicationLayerNetTime() { 
			return this.app; 
		}
		
		public long getDatabaseLayerNetTime() { 
			return this.db; 
		}
		
		public SatRecordDescriptor[] getTraceRecordTree() { 
			return this.records; 
		}

		
		/**
		 * Takes the next record as a parent, absorbs every following record that starts before the
		 * parent's end, and builds a subtree from those. For example, A[0,100) B[10,40) C[50,70)
		 * D[120,150) gives A with children B and C, and D as a second root. A record is absorbed
		 * based only on its start, even if it ends after its parent. Returns null for an empty or
		 * null list.
		 */
		private RecordDescriptor[] createTree(RecordDescriptor[] list) {
			if (list != null && list.length > 0) {
				
				// create tree recursively
				ArrayList recList = new ArrayList(); //result list
				RecordDescriptor record;
				ArrayList subRecList;
				int counter = 0;
				while (counter<list.length) {
					record = list[counter++];
					subRecList = new ArrayList();
					
					// put sorted subrecords to subRecList (records which are started in parent's interval)
					while (counter<list.length && record.end_ts>list[counter].start_ts) {
						subRecList.add(list[counter++]);
					}
					record.subRecords = createTree(toArray(subRecList));
					recList.add(record);
				}
				return toArray(recList);
			}
			return null;
		}

		
		// create array of record descriptors
		private RecordDescriptor[] toArray(ArrayList list) {
			// Null rather than an empty array for a null or empty list; leaf subRecords and an
			// empty tree rely on this.
			if (list != null && list.size() != 0) {
				RecordDescriptor[] result = new RecordDescriptor[list.size()];
				for (int i=0; i<result.length; i++) {
					result[i] = (RecordDescriptor) list.get(i);
				}
				return result;
			}
			
			return null;
		}

		
        /**
         * Walks through record tree recursively and marks net times for each record.
         * 
         * @param rec to walk through
         */
		private void updateRecordNetTime(RecordDescriptor rec) {
			
			// record without subrecords
			if (rec.subRecords == null) {
				// A leaf spends all of its elapsed time in itself.
				rec.net_time = rec.el_time;
			}
			
			// record with subrecords
			else {
				// Net time is the parent's elapsed time minus the elapsed times of its direct
				// children only. For example, A=100 with children B=30 and C=20 gives A a net time
				// of 50. Each child is then handled recursively.
				long summ = 0;
				for (int i=0; i<rec.subRecords.length; i++) {
					summ += rec.subRecords[i].el_time;
					updateRecordNetTime(rec.subRecords[i]);
				}
				rec.net_time = rec.el_time - summ;
			}
			
			// update layer summ: 1 system, 2 application, 3 database
			switch (rec.layer) {
				// Layer 1 adds to system, 2 to application and 3 to database time; any other layer
				// value is counted in no total.
				case 1:
					this.sys += rec.net_time;
					break;
				case 2:
					this.app += rec.net_time;
					break;
				case 3:
					this.db += rec.net_time;
					break;
			}
		}
		
			
		/**
		 * Sorts in place by the start of each thread's first root record, which is its earliest
		 * record because records were sorted by start before the tree was built.
		 */
		public static void sortThreads(ThreadDescriptor[] threads) {
			
			// sort threads by start time of first record
			Arrays.sort(threads, new Comparator() {
								public int compare(Object o1, Object o2) {
									ThreadDescriptor th1 = (ThreadDescriptor) o1;
									ThreadDescriptor th2 = (ThreadDescriptor) o2;
									return (int) (th1.getTraceRecordTree()[0].getStartTimeStamp() 
											- th2.getTraceRecordTree()[0].getStartTimeStamp()); }
			});
		}
	}
}
