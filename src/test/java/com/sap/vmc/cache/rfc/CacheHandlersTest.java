package com.sap.vmc.cache.rfc;

import static com.sap.vmc.util.rfc.AdminRfc.call;
import static org.junit.Assert.assertEquals;

import com.sap.conn.jco.rt.RfcConnection;
import com.sap.vmc.cache.admin.CacheAdmin;
import com.sap.vmc.cache.admin.CacheAdminFactory;

import org.junit.Test;

/** Cache administration and monitoring through the RFC server, on the cache service. */
public class CacheHandlersTest {

    @Test
    public void configurationShowsTheCleanupJobOfTheCache() throws Exception {
        RfcConnection.Message m = call("cache.rfc.Configuration", "CACHE_CONFIG_TABLE");
        // Cell names read "TABLE[row].column", with both counted from 0.
        assertEquals("015", m.get("CACHE_CONFIG_TABLE[5].2"));
        assertEquals("Cache.CleanUpJob", m.get("CACHE_CONFIG_TABLE[5].4"));
        // Trimmed, so blanks around the cell text do not matter.
        assertEquals("1 h", m.get("CACHE_CONFIG_TABLE[6].4").trim());
    }

    @Test
    public void testDataFillsTheRegionsOfTheShippedTestConfiguration() throws Exception {
        // The counts below come from the shipped test configuration; changing its data changes
        // them.
        call("CacheTestData");
        CacheAdmin admin = CacheAdminFactory.createFactory().get();
        assertEquals(23, admin.getRegion("/VMC/UME").getCount());
        assertEquals(342, admin.getRegion("/IPC/Pricing/Customizing").getCount());
        // the two groups filled in /IPC/TTE/Taxes are removed again
        assertEquals(89, admin.getRegion("/IPC/TTE/Taxes").getCount());
        // the statistics: the cache's size in MB (the test data's 551,483 bytes) and its row first
        RfcConnection.Message m = call("CacheStatistics", "COMMAND=INIT", "CACHE_SIZE", "MONITOR_TAB");
        // 551,483 bytes are about 0.53 MB (of 1,048,576 bytes), reported as "1".
        assertEquals("1", m.get("CACHE_SIZE"));
        assertEquals("&_GLOBAL", m.get("MONITOR_TAB[0].0"));
    }
}
