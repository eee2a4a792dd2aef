package com.sap.vmc.core.monitor.rfc;

import static com.sap.vmc.util.rfc.AdminRfc.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.conn.jco.rt.RfcConnection;
import com.sap.vmc.core.CvmVariantTest;
import com.sap.vmc.util.rfc.AdminRfc;
import com.sun.management.HotSpotDiagnosticMXBean;

import java.lang.management.ManagementFactory;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The JIT monitors through the RFC server, on the VM stand-ins: what the running JVM tells. */
public class JitMonitorHandlersTest {

    @Test
    public void theMonitorsAnswerFromTheJvm() throws Exception {
        CvmVariantTest.runOnCvm(Monitors.class);
    }

    public static class Monitors implements Callable<Object> {
        public Object call() throws Exception {
            RfcConnection.Message config = AdminRfc.call("ConfigurationMonitorHandler", "RETURN_CODE", "RESULT_TABLE");
            assertEquals("0", config.get("RETURN_CODE"));
            // The flag is whichever one the handler lists first, so the check holds for any listed
            // flag.
            String flag = config.get("RESULT_TABLE[0].PARAMETER_NAME");
            assertEquals(ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).getVMOption(flag).getValue(),
                config.get("RESULT_TABLE[0].CHANGED_VAL"));

            RfcConnection.Message cache = AdminRfc.call("CodeCacheMonitorHandler", "LOCAL=X", "RETURN_CODE", "RESULT_TABLE");
            assertEquals("0", cache.get("RETURN_CODE"));
            String method = null;
            for (String item : cache.items) {
                // Keeps the last compiled java.lang.String method. Any of them serves, since
                // String always comes from the bootstrap loader.
                if (item.matches("RESULT_TABLE\\[\\d+\\]\\.METHOD_NAME=java\\.lang\\.String\\.\\w+\\(.*")) {
                    method = item.substring(item.indexOf('=') + 1);
                }
            }
            // Fails with the whole item list when no String method has been compiled yet.
            assertTrue(cache.items.toString(), method != null);
            assertEquals("<bootstrap>", row(cache, "RESULT_TABLE", "METHOD_NAME", method, "CLASS_LOADER"));
            assertTrue(Integer.parseInt(row(cache, "RESULT_TABLE", "METHOD_NAME", method, "CODE_SIZE")) > 0);

            RfcConnection.Message stats = AdminRfc.call("StatisticsMonitorHandler", "RETURN_CODE", "RESULT_TABLE");
            assertEquals("0", stats.get("RETURN_CODE"));
            // The record name is the JIT compiler's name with ".compilations" appended, as the
            // compilation MXBean reports it.
            String compilations = ManagementFactory.getCompilationMXBean().getName() + ".compilations";
            assertTrue(stats.items.toString(),
                Long.parseLong(row(stats, "RESULT_TABLE", "RECORD_NAME", compilations, "TOTAL_VALUE")) > 0);

            RfcConnection.Message bad = AdminRfc.call("BadMethodMonitorHandler", "LOCAL=X", "RETURN_CODE", "RESULT_TABLE");
            assertEquals("0", bad.get("RETURN_CODE"));
            // The first row's METHOD_NAME reads as empty.
            assertEquals("", bad.get("RESULT_TABLE[0].METHOD_NAME"));
            return null;
        }
    }
}
