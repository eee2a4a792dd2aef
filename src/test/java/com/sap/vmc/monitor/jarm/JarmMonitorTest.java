package com.sap.vmc.monitor.jarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.vmc.service.core.ServiceManager;

import java.util.Properties;

import org.junit.Test;

/**
 * The request monitor as the services install it (the JARM service sets the
 * delegates through ConfMonitor.setDelegates) and as the monitoring handlers
 * read it: a monitored request shows in the overviews of both flavours.
 */
public class JarmMonitorTest {

    @Test
    public void monitoredRequestShowsInTheOverviews() throws Exception {
        ServiceManager.getLocator();
        Properties config = new Properties();
        config.setProperty("jarm/switch", "on");
        ConfMonitor.setProperties(config);
        assertTrue(ConfMonitor.getMonitorSwitch());

        IMonitor monitor = TaskMonitor.getRequestMonitor("JARMUSER", "JarmTestRequest");
        monitor.startComponent("JarmTestComponent");
        monitor.endComponent("JarmTestComponent");
        monitor.endRequest("JarmTestRequest");
        OverviewMonitor.triggerCondesing();

        assertTrue(OverviewMonitor.getSummaryOfRequests(0).reqAccNr >= 1);
        assertEquals("JARMUSER", OverviewMonitor.getUsers("JARMUSER", 10)[0].userName);
        assertEquals("JarmTestComponent", OverviewMonitor.getComponents(0, "JarmTestComponent", 10)[0].compName);
        assertTrue(com.sap.util.monitor.jarm.OverviewMonitor.getSummaryOfRequests().reqAccNr >= 1);
    }
}
