package com.sap.engine.lib.cpt.io.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.engine.lib.cpt.CPTAction;
import com.sap.engine.lib.cpt.CPTCorrelator;
import com.sap.engine.lib.cpt.CPTException;
import com.sap.engine.lib.cpt.CPTFactory;
import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTProvider;
import com.sap.engine.lib.cpt.CPTRecord;
import com.sap.engine.lib.cpt.config.CPTConfig;
import com.sap.engine.lib.cpt.config.CPTCorrelatorDefinitionConfig;
import com.sap.engine.lib.cpt.config.CPTProviderConfig;
import com.sap.engine.lib.cpt.config.CPTStorageConfig;
import com.sap.engine.lib.cpt.config.CPTXMLConfigParser;
import com.sap.engine.lib.cpt.impl.CPTCorrelatorProvider;
import com.sap.engine.lib.cpt.importdb.CPTImportManager;
import com.sap.engine.lib.cpt.importdb.FileOperations;
import com.sap.sql.connect.JTSDataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CPT library writing records into its file store as a provider does,
 * and FileCPTReader reading the tables back.
 */
public class FileStoreTest {

    /**
     * Two metrics, correlator type 301, and a module with two actions. The provider is given only
     * "execute", so "other" is refused.
     */
    private static final String XML = "<cpt-configuration>"
        + "<metric-definition name='elapsed-time' type='long' description='ms'/>"
        + "<metric-definition name='user' type='string'/>"
        + "<correlator-definition type='301' name='request'/>"
        + "<module name='RFC' description='RFC calls'><action name='execute'/><action name='other'/></module>"
        + "</cpt-configuration>";

    private static File dir;

    private static CPTProvider provider;

    private static CPTProvider provider(String name) throws Exception {
        CPTConfig parsed = new CPTXMLConfigParser().parse(new ByteArrayInputStream(XML.getBytes("UTF-8")));
        // the static configuration adds the measurement correlator and registers its provider
        CPTConfig stat = new CPTXMLConfigParser().parse(
            CPTFactory.class.getClassLoader().getResourceAsStream("com/sap/engine/lib/cpt/config/static-cpt-configuration.xml"));
        // The correlator from the XML comes first, and the measurement correlator from the static
        // configuration second.
        CPTCorrelatorDefinitionConfig[] corrs = new CPTCorrelatorDefinitionConfig[] {
            parsed.getCorrelatorDefinitionConfigs()[0], stat.getCorrelatorDefinitionConfigs()[0] };
        Properties props = new Properties();
        props.setProperty("storage", dir.getAbsolutePath());
        // The reopen test relies on this 5: it expects the first store's record IDs to have been 1
        // to 5.
        CPTStorageConfig storage = new CPTStorageConfig("files", FileStorageHandler.class.getName(), 5, props);
        CPTProviderConfig pc = new CPTProviderConfig(name, "test provider", true, "application", "files",
            new String[] { "elapsed-time", "user" }, new String[] { "execute" });
        return CPTFactory.getProvider(new CPTConfig(parsed.getLayerConfigs(), parsed.getMetricDefinitionConfigs(),
            new CPTStorageConfig[] { storage }, corrs, parsed.getModuleConfigs(), pc));
    }

    @BeforeClass
    public static void createStore() throws Exception {
        // A new temporary directory for each run, so tables from an earlier run do not add to the
        // counts.
        dir = Files.createTempDirectory("cpt").toFile();
        provider = provider("FileStoreTest");
        // Always returns the same "req-1" correlator, so both records share it and it is stored
        // once.
        CPTProvider.addCorrelatorProvider(new CPTCorrelatorProvider(301) {
            final CPTCorrelator c = new CPTCorrelator(getCorrelatorDefinition(), 255, "req-1".getBytes());

            public CPTCorrelator currentCorrelator() {
                return c;
            }
        });
    }

    @Test
    public void recordsWithMetricsAndCorrelatorsAreReadBack() throws Exception {
        CPTAction execute = provider.getMetadata().getAction("RFC", "execute");
        CPTRecord outer = new CPTRecord(provider, execute) { };
        CPTRecord inner = new CPTRecord(provider, execute) { };
        inner.addMetric(provider.getMetadata().getMetricDefinition("user"), "JOE");
        // outer is created before inner and written after it, which makes outer the parent of
        // inner, as asserted below.
        inner.write();
        outer.addMetric(provider.getMetadata().getMetricDefinition("elapsed-time"), 42L);
        outer.write();

        // In the record table, column 0 holds the record ID, column 1 the action ID, and column 6
        // the parent ID (-1 for none).
        Object[][] records = rows("BC_CPT_RECORD", 0, inner, outer);
        assertEquals(2, records.length);
        assertEquals(new Integer(execute.getID()), records[0][1]);
        assertEquals("the inner record names the outer as parent", new Integer(outer.getID()), records[0][6]);
        assertEquals(new Integer(-1), records[1][6]);

        // In the metric table, column 2 holds the record ID. A string value sits in column 5 and a
        // long value in column 3.
        Object[][] metrics = rows("BC_CPT_METRIC", 2, inner, outer);
        assertEquals(2, metrics.length);
        assertEquals("JOE", metrics[0][5]);
        assertEquals(new Long(42), metrics[1][3]);

        // Read whole, since correlators are not tied to a record ID. The first one has type 0xB0
        // in column 1; its value starts with "[".
        Object[][] correlators = FileCPTReader.readCPTData(new File(dir, "BC_CPT_CORRELATOR"));
        assertEquals("each correlator is stored once", 2, correlators.length);
        assertEquals("the measurement correlator of DefaultCorrelatorProvider", new Integer(0xB0), correlators[0][1]);
        assertTrue(((String) correlators[0][3]).startsWith("["));
        assertEquals("req-1", correlators[1][3]);
        Object[][] links = rows("BC_CPT_RECORD_CORR", 0, inner, outer);
        // Two correlators for each of the two records. The last link names the "req-1" correlator
        // by its ID from column 0.
        assertEquals(4, links.length);
        assertEquals(correlators[1][0], links[3][1]);

        Object[][] actions = FileCPTReader.readCPTData(new File(dir, "BC_CPT_ACTION"));
        assertEquals("only the provider's actions are written", 1, actions.length);
        assertEquals("execute", actions[0][2]);
    }

    /** the rows of the table whose column col holds the ID of one of the records, in their order */
    private static Object[][] rows(String table, int col, CPTRecord first, CPTRecord second) {
        Object[][] all = FileCPTReader.readCPTData(new File(dir, table));
        java.util.List result = new java.util.ArrayList();
        // The first record's rows come first and the second's after them, whatever their order in
        // the file.
        for (int r = 0; r < 2; r++) {
            int id = (r == 0 ? first : second).getID();
            for (int i = 0; i < all.length; i++) {
                // The comparison is with an Integer, so a column holding another number type would
                // match nothing.
                if (all[i][col].equals(new Integer(id))) {
                    result.add(all[i]);
                }
            }
        }
        return (Object[][]) result.toArray(new Object[result.size()][]);
    }

    @Test
    public void importMovesTheRecordsIntoTheDatabase() throws Exception {
        CPTAction execute = provider.getMetadata().getAction("RFC", "execute");
        CPTRecord outer = new CPTRecord(provider, execute) { };
        CPTRecord inner = new CPTRecord(provider, execute) { };
        inner.addMetric(provider.getMetadata().getMetricDefinition("user"), "ANN");
        inner.write();
        outer.write();
        File importDir = new File(dir, "import");
        // The table files move into the import directory, and the store starts new files
        // afterwards.
        new FileOperations(dir, importDir).prepareFilesForImport();
        assertTrue("the store starts its records anew", !new File(dir, "BC_CPT_RECORD").exists());

        // An in-memory H2 database. DB_CLOSE_DELAY=-1 keeps it across connections, so the imported
        // rows are still there for the queries below.
        System.setProperty("vmc.sql.url", "jdbc:h2:mem:cpt;DB_CLOSE_DELAY=-1");
        // "VM_1" becomes the origin name of the imported records, as checked below.
        CPTImportManager.instance().executeImport("VM_1", JTSDataSource.getDataSource(), importDir.getPath());

        Connection c = JTSDataSource.getDataSource().getConnection();
        try {
            ResultSet rs = c.createStatement().executeQuery("SELECT r.ID, r.ID_PARENT, m.METRIC_VALUE, o.NAME, a.NAME"
                + " FROM CPT_RECORD r JOIN CPT_METRIC m ON m.ID_RECORD = r.ID JOIN CPT_ORIGIN o ON o.ID = r.ID_ORIGIN"
                + " JOIN CPT_ACTION a ON a.ID = r.ID_ACTION WHERE m.METRIC_VALUE = 'ANN'");
            assertTrue(rs.next());
            // The parent ID is the outer record's database ID, not its file ID; the next query
            // checks this.
            int parent = rs.getInt(2);
            assertEquals("VM_1", rs.getString(4));
            assertEquals("execute", rs.getString(5));
            PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM CPT_RECORD WHERE ID = ? AND ID_PARENT = -1");
            ps.setInt(1, parent);
            rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("the parent is the outer record, by its database ID", 1, rs.getInt(1));
            ps = c.prepareStatement("SELECT COUNT(*) FROM CPT_RECORD_CORR rc JOIN CPT_CORRELATOR k"
                + " ON k.ID = rc.ID_CORRELATOR WHERE rc.ID_RECORD = ?");
            ps.setInt(1, parent);
            rs = ps.executeQuery();
            assertTrue(rs.next());
            // The outer record keeps both of its correlator links after the import.
            assertEquals(2, rs.getInt(1));
        } finally {
            c.close();
        }
        // A record written after the import goes into the new, empty file, so that file holds
        // exactly one row.
        CPTRecord later = new CPTRecord(provider, execute) { };
        later.write();
        assertEquals(1, FileCPTReader.readCPTData(new File(dir, "BC_CPT_RECORD")).length);
    }

    @Test
    public void unknownActionIsRefused() throws Exception {
        try {
            // "other" is in the module but was not given to the provider. An unknown metric gives
            // null rather than an exception.
            provider.getMetadata().getAction("RFC", "other");
            fail();
        } catch (CPTException expected) {
        }
        assertNull(provider.getMetadata().getMetricDefinition("nope"));
    }

    @Test
    public void reopenedStoreKeepsMetadataIdsAndDoesNotReuseRecordIds() throws Exception {
        Properties props = new Properties();
        props.setProperty("storage", dir.getAbsolutePath());
        // A second handler on the same directory, as a restart would create.
        FileStorageHandler again = new FileStorageHandler();
        again.init(new CPTStorageConfig("again", FileStorageHandler.class.getName(), 5, props));
        // ID 0 before storing. Storing it under the same name gives it the existing provider ID.
        CPTProvider same = new CPTProvider(0, "FileStoreTest", "reopened");
        again.getMetadataWriter().storeProvider(same);
        assertEquals(provider.getID(), same.getID());
        // A reopened store starts after the first block of record IDs, even if not all of that
        // block was used.
        assertTrue("the first block was 1..5", again.nextRecordID() > 5);
    }

    @Test
    public void tableWithOtherColumnsIsRefused() throws Exception {
        try {
            // The ID allocator's table has columns of its own, so opening it with the metric
            // columns must fail.
            new CPTFile(new File(dir, IDAllocator.TABLE).getPath()).initHeader(FileMetricEntity.COLUMNS);
            fail();
        } catch (CPTIOException expected) {
        }
    }
}
