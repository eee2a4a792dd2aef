package com.sap.engine.lib.cpt.importdb;

import com.sap.engine.lib.cpt.CPTAction;
import com.sap.engine.lib.cpt.CPTCorrelator;
import com.sap.engine.lib.cpt.CPTCorrelatorDefinition;
import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTMetric;
import com.sap.engine.lib.cpt.CPTMetricDefinition;
import com.sap.engine.lib.cpt.CPTModule;
import com.sap.engine.lib.cpt.CPTObject;
import com.sap.engine.lib.cpt.CPTOrigin;
import com.sap.engine.lib.cpt.CPTProvider;
import com.sap.engine.lib.cpt.CPTRecord;
import com.sap.engine.lib.cpt.CPTThread;
import com.sap.engine.lib.cpt.io.db.DBCorrelatorEntity;
import com.sap.engine.lib.cpt.io.db.DBEntity;
import com.sap.engine.lib.cpt.io.db.DBMetricDefEntity;
import com.sap.engine.lib.cpt.io.db.DBMetricEntity;
import com.sap.engine.lib.cpt.io.db.DBModuleEntity;
import com.sap.engine.lib.cpt.io.db.DBOriginEntity;
import com.sap.engine.lib.cpt.io.db.DBProviderEntity;
import com.sap.engine.lib.cpt.io.db.DBRecordCorrelatorEntity;
import com.sap.engine.lib.cpt.io.db.DBRecordEntity;
import com.sap.engine.lib.cpt.io.db.DBThreadEntity;
import com.sap.engine.lib.cpt.io.db.IDAllocator;
import com.sap.engine.lib.cpt.io.db.IDRange;
import com.sap.engine.lib.cpt.io.file.FileCPTReader;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Imports the tables that FileOperations prepared into the CPT tables of a
 * database: every object gets a database ID (metadata that the database
 * already holds under the same name keeps its ID there), and the rows refer
 * to each other by the new IDs. One import is one transaction.
 */
public class CPTImportManager {

    /**
     * executeImport is synchronized on this single instance, so imports in one JVM run one after
     * another.
     */
    private static final CPTImportManager INSTANCE = new CPTImportManager();

    /**
     * Each table reserves 100 IDs per block.
     */
    private static final int ALLOC_COUNT = 100;

    private static final String SELECT_ACTION = "SELECT ID FROM CPT_ACTION WHERE ID_MODULE = ? AND NAME = ?";

    private static final String INSERT_ACTION = "INSERT INTO CPT_ACTION(ID, ID_MODULE, NAME, DESCRIPTION) VALUES(?, ?, ?, ?)";

    private static final String SELECT_CORR_DEF = "SELECT TYPE FROM CPT_CORR_DEF WHERE TYPE = ?";

    private static final String INSERT_CORR_DEF = "INSERT INTO CPT_CORR_DEF(TYPE, NAME, DESCRIPTION) VALUES(?, ?, ?)";

    public static CPTImportManager instance() {
        return INSTANCE;
    }

    /**
     * @param storageName the name of the store, which becomes the origin of its records
     * @param importDir the directory FileOperations prepared
     */
    public synchronized void executeImport(String storageName, DataSource dataSource, String importDir)
            throws SQLException, CPTIOException {
        File dir = new File(importDir);
        Connection conn = dataSource.getConnection();
        try {
            // Nothing is committed until every table is written. An SQLException or CPTIOException
            // rolls everything back.
            conn.setAutoCommit(false);
            // The allocator is set up on this connection before any range below is taken from it.
            IDAllocator.initialize(conn, 1);
            IDAllocator alloc = IDAllocator.instance();

            DBOriginEntity origins = new DBOriginEntity(conn, range(alloc, DBOriginEntity.TABLE));
            // The origin is matched by the store name, so every import of one store gives its
            // records the same origin.
            CPTOrigin origin = (CPTOrigin) named(origins, storageName,
                new CPTOrigin(storageName, "CPT file store " + storageName));

            // These maps key the file store's IDs (column 0 of each table) to objects that carry
            // the database IDs. The later tables refer to rows through them.
            Map providers = new HashMap();
            DBProviderEntity providerEntity = new DBProviderEntity(conn, range(alloc, DBProviderEntity.TABLE));
            Object[][] rows = read(dir, "BC_CPT_PROVIDER");
            for (int i = 0; i < rows.length; i++) {
                providers.put(rows[i][0], named(providerEntity, (String) rows[i][1],
                    new CPTProvider(0, (String) rows[i][1], (String) rows[i][2])));
            }
            Map modules = new HashMap();
            DBModuleEntity moduleEntity = new DBModuleEntity(conn, range(alloc, DBModuleEntity.TABLE));
            rows = read(dir, "BC_CPT_MODULE");
            for (int i = 0; i < rows.length; i++) {
                modules.put(rows[i][0], named(moduleEntity, (String) rows[i][1],
                    new CPTModule(0, (String) rows[i][1], (String) rows[i][2])));
            }
            Map actions = new HashMap();
            IDRange actionRange = range(alloc, "CPT_ACTION");
            rows = read(dir, "BC_CPT_ACTION");
            for (int i = 0; i < rows.length; i++) {
                // Columns: 0 ID, 1 module ID, 2 name, 3 description. The module must be among the
                // imported modules.
                CPTAction action = new CPTAction(0, (CPTModule) modules.get(rows[i][1]), (String) rows[i][2],
                    (String) rows[i][3]);
                insertAction(conn, action, actionRange);
                actions.put(rows[i][0], action);
            }
            Map metricDefs = new HashMap();
            DBMetricDefEntity metricDefEntity = new DBMetricDefEntity(conn, range(alloc, DBMetricDefEntity.TABLE));
            rows = read(dir, "BC_CPT_METRIC_DEF");
            for (int i = 0; i < rows.length; i++) {
                // Columns: 1 collection flag (nonzero is true), 2 and 3 integers, 4 name, 5
                // description. Definitions are matched by the name in column 4.
                metricDefs.put(rows[i][0], named(metricDefEntity, (String) rows[i][4],
                    new CPTMetricDefinition(0, ((Integer) rows[i][1]).intValue() != 0, ((Integer) rows[i][2]).intValue(),
                        ((Integer) rows[i][3]).intValue(), (String) rows[i][4], (String) rows[i][5])));
            }
            Map threads = new HashMap();
            DBThreadEntity threadEntity = new DBThreadEntity(conn, range(alloc, DBThreadEntity.TABLE));
            rows = read(dir, "BC_CPT_THREAD");
            for (int i = 0; i < rows.length; i++) {
                threads.put(rows[i][0], named(threadEntity, (String) rows[i][1],
                    new CPTThread(0, (String) rows[i][1], (String) rows[i][2])));
            }
            // Definitions are keyed by their type and have no ID of their own. A type the database
            // holds already is left unchanged.
            rows = read(dir, "BC_CPT_CORR_DEF");
            for (int i = 0; i < rows.length; i++) {
                insertCorrelatorDefinition(conn, new CPTCorrelatorDefinition(((Integer) rows[i][0]).intValue(),
                    (String) rows[i][1], (String) rows[i][2]));
            }
            Map correlators = new HashMap();
            DBCorrelatorEntity correlatorEntity = new DBCorrelatorEntity(conn, range(alloc, DBCorrelatorEntity.TABLE));
            rows = read(dir, "BC_CPT_CORRELATOR");
            for (int i = 0; i < rows.length; i++) {
                // The definition carries only the type, and name and description stay null.
                // String.getBytes uses the platform's default charset.
                CPTCorrelator c = new CPTCorrelator(new CPTCorrelatorDefinition(((Integer) rows[i][1]).intValue(), null, null),
                    ((Integer) rows[i][2]).intValue(), ((String) rows[i][3]).getBytes());
                correlatorEntity.insert(c);
                correlators.put(rows[i][0], c);
            }

            // Records refer to their parents, so each gets its database ID before any is inserted.
            IDRange recordRange = range(alloc, DBRecordEntity.TABLE);
            rows = read(dir, "BC_CPT_RECORD");
            Map recordIds = new HashMap();
            // IDs follow the row order of the file. The second pass can then set each parent by
            // its database ID, wherever the parent's row stands.
            for (int i = 0; i < rows.length; i++) {
                recordIds.put(rows[i][0], new Integer(recordRange.next()));
            }
            Map records = new HashMap();
            DBRecordEntity recordEntity = new DBRecordEntity(conn, recordRange);
            for (int i = 0; i < rows.length; i++) {
                Integer parentId = (Integer) recordIds.get(rows[i][6]);
                // A parent ID that is not among the imported rows gives no parent. The parent
                // object holds only its database ID, and its other fields are null or 0.
                CPTRecord parent = parentId == null ? null : new ImportedRecord(parentId.intValue(), null, null, null, null, 0, 0, null);
                // A provider, action or thread ID that was not imported gives null.
                CPTRecord r = new ImportedRecord(((Integer) recordIds.get(rows[i][0])).intValue(), origin,
                    (CPTProvider) providers.get(rows[i][2]), (CPTAction) actions.get(rows[i][1]),
                    (CPTThread) threads.get(rows[i][3]), ((Long) rows[i][4]).longValue(), ((Long) rows[i][5]).longValue(), parent);
                recordEntity.insert(r);
                records.put(rows[i][0], r);
            }
            // Writes any batched records before the metrics and links that refer to them.
            recordEntity.flush();

            DBMetricEntity metricEntity = new DBMetricEntity(conn, range(alloc, DBMetricEntity.TABLE));
            rows = read(dir, "BC_CPT_METRIC");
            List metrics = new ArrayList();
            // Columns: 1 definition, 2 record, 3 long, 4 double, 5 string value. The definition's
            // data type selects the column. A metric with an unknown record or definition aborts
            // the whole import.
            for (int i = 0; i < rows.length; i++) {
                CPTRecord r = (CPTRecord) records.get(rows[i][2]);
                CPTMetricDefinition def = (CPTMetricDefinition) metricDefs.get(rows[i][1]);
                if (r == null || def == null) {
                    throw new CPTIOException("Metric " + rows[i][0] + " refers to an unknown record or definition");
                }
                if (def.getDataType() == CPTMetricDefinition.TYPE_LONG) {
                    r.addMetric(def, ((Long) rows[i][3]).longValue());
                } else if (def.getDataType() == CPTMetricDefinition.TYPE_DOUBLE) {
                    r.addMetric(def, ((Double) rows[i][4]).doubleValue());
                } else {
                    r.addMetric(def, (String) rows[i][5]);
                }
            }
            // Metrics are first collected on their records, then written record by record. The
            // HashMap gives no fixed order.
            for (Iterator it = records.values().iterator(); it.hasNext();) {
                CPTMetric[] m = ((CPTRecord) it.next()).getMetrics();
                for (int i = 0; i < m.length; i++) {
                    metricEntity.insert(m[i]);
                }
            }
            metricEntity.flush();

            DBRecordCorrelatorEntity linkEntity = new DBRecordCorrelatorEntity(conn);
            rows = read(dir, "BC_CPT_RECORD_CORR");
            for (int i = 0; i < rows.length; i++) {
                CPTRecord r = (CPTRecord) records.get(rows[i][0]);
                CPTCorrelator c = (CPTCorrelator) correlators.get(rows[i][1]);
                // Links to an unknown record or correlator are skipped, not treated as errors.
                if (r != null && c != null) {
                    linkEntity.insert(r, c);
                }
            }
            linkEntity.flush();
            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            throw e;
        } catch (CPTIOException e) {
            conn.rollback();
            throw e;
        } finally {
            // Closed on every path, after the commit or the rollback.
            conn.close();
        }
    }

    private static IDRange range(IDAllocator alloc, String table) throws SQLException {
        // Every table takes its IDs from column ID, ALLOC_COUNT at a time.
        return alloc.createRange(table, "ID", ALLOC_COUNT, true);
    }

    /**
     * @return the table's object of that name, or obj inserted under a new ID
     */
    private static CPTObject named(DBEntity entity, String name, CPTObject obj) throws SQLException, CPTIOException {
        // Reads the whole table for every name. The first object whose name equals the given one
        // exactly wins, and the name must not be null.
        List all = new ArrayList();
        entity.selectAll(all);
        for (Iterator it = all.iterator(); it.hasNext();) {
            CPTObject known = (CPTObject) it.next();
            if (name.equals(nameOf(known))) {
                return known;
            }
        }
        entity.insert(obj);
        return obj;
    }

    private static String nameOf(CPTObject obj) {
        if (obj instanceof CPTOrigin) {
            return ((CPTOrigin) obj).getName();
        } else if (obj instanceof CPTProvider) {
            return ((CPTProvider) obj).getName();
        } else if (obj instanceof CPTModule) {
            return ((CPTModule) obj).getName();
        } else if (obj instanceof CPTMetricDefinition) {
            return ((CPTMetricDefinition) obj).getName();
        }
        // Any type not listed above is taken for a CPTThread.
        return ((CPTThread) obj).getName();
    }

    /**
     * An action is identified by its module and its name. A found action keeps its ID and
     * description, and the range is drawn from only for a new row.
     */
    private static void insertAction(Connection conn, CPTAction action, IDRange range) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(SELECT_ACTION);
        try {
            ps.setInt(1, action.getModule().getID());
            ps.setString(2, action.getName());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                action.setID(rs.getInt(1));
                return;
            }
        } finally {
            ps.close();
        }
        action.setID(range.next());
        ps = conn.prepareStatement(INSERT_ACTION);
        try {
            ps.setInt(1, action.getID());
            ps.setInt(2, action.getModule().getID());
            ps.setString(3, action.getName());
            ps.setString(4, action.getDescription());
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Matched by type only. A known type keeps the name and description it has.
     */
    private static void insertCorrelatorDefinition(Connection conn, CPTCorrelatorDefinition def) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(SELECT_CORR_DEF);
        try {
            ps.setInt(1, def.getType());
            if (ps.executeQuery().next()) {
                return;
            }
        } finally {
            ps.close();
        }
        ps = conn.prepareStatement(INSERT_CORR_DEF);
        try {
            ps.setInt(1, def.getType());
            ps.setString(2, def.getName());
            ps.setString(3, def.getDescription());
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    private static Object[][] read(File dir, String table) {
        File f = new File(dir, table);
        // A missing table file, or null from the reader, gives no rows, so that table imports
        // nothing.
        Object[][] rows = f.isFile() ? FileCPTReader.readCPTData(f) : null;
        return rows == null ? new Object[0][] : rows;
    }

    /**
     * A record as the file store held it.
     */
    private static class ImportedRecord extends CPTRecord {

        ImportedRecord(int id, CPTOrigin origin, CPTProvider provider, CPTAction action, CPTThread thread,
                long start, long end, CPTRecord parent) {
            super(id, origin, provider, action, thread, start, end, parent);
        }
    }
}
