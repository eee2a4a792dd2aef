package com.sap.vmc.monitoring;

import static com.sap.vmc.util.rfc.AdminRfc.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.mona.api.NodeFactory;
import com.sap.mona.api.PerfValueAttribute;
import com.sap.vmc.krn.VmProgram;
import com.sap.vmc.monitoring.shared.StorageManager;

import org.junit.Test;

/**
 * The AutoJava job "Monitoring.MonitorDataSupplier" of the shipped AutoJava configuration, run by
 * the kernel's AutoJava run: it builds the monitor tree under the node of the instance and reports
 * the request counts that the RFC dispatcher keeps in the shared monitor context.
 */
public class MonitorTreeTest {

    /**
     * The path has two spaces in "RFC  Container" and must match the node name exactly.
     */
    private static final String RFC_REQUEST_RATE =
        "\\###\\&INSTANCE_NAME\\VM Container\\Client Requests\\RFC  Container\\RFC Request Rate";

    @Test
    public void theAutoJavaRunBuildsTheRfcNodeAndReadsTheCountOfTheCalls() throws Throwable {
        // A first call precedes the baseline, so that the count read next already includes it.
        call("TH_TEST_J1", "INPUT=NORMAL", "OUTPUT");
        long before = StorageManager.getInstance().mapSharedMonitorContext().getRFCRequests();
        for (int i = 0; i < 3; i++) {
            call("TH_TEST_J1", "INPUT=NORMAL", "OUTPUT");
        }
        // Before the AutoJava run the node does not exist.
        assertNull(NodeFactory.getMonitoringNode(RFC_REQUEST_RATE));

        VmProgram.run("com.sap.vmc.autojava.impl.internal.AutoJavaStarter", new String[0]);

        assertTrue(NodeFactory.getMonitoringNode(RFC_REQUEST_RATE) instanceof PerfValueAttribute);
        // The count rises by exactly the three calls made after the baseline.
        assertEquals(before + 3, StorageManager.getInstance().mapSharedMonitorContext().getRFCRequests());
    }
}
