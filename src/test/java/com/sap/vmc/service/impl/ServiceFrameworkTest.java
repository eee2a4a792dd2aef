package com.sap.vmc.service.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.vmc.config.ConfigManager;
import com.sap.vmc.config.persistence.file.XMLConfigReader;
import com.sap.vmc.guid.GuidGenerator;
import com.sap.vmc.logging.LoggingService;
import com.sap.vmc.service.core.ServiceException;
import com.sap.vmc.service.core.ServiceManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The service framework as the program runs it: from the shipped framework configuration.
 */
public class ServiceFrameworkTest {

    @Test
    public void startsTheConfiguredServicesAndHandsOutTheirObjects() {
        // The services come from the shipped framework configuration, as in the running program.
        assertTrue(ServiceManager.getServiceObject("LoggingService") instanceof LoggingService);
        ConfigManager configManager = (ConfigManager) ServiceManager.getServiceObject("ConfigManagement");
        assertTrue(configManager.isAvailable());
        try {
            // A name that is not configured throws instead of giving null.
            ServiceManager.getServiceObject("NoSuchService");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aLoadedLibraryRegistersItsImplementation() {
        // GuidGenerator loads the library "GUID" on first use
        String guid = GuidGenerator.getGuid();
        // 32 upper-case hex digits, that is 128 bits; the second call must give another value.
        assertTrue(guid, guid.matches("[0-9A-F]{32}"));
        assertNotEquals(guid, GuidGenerator.getGuid());
    }

    @Test
    public void startOrderFollowsDependenciesAndRunsTheFullStartLast() throws Exception {
        // B depends on C, so B comes after C; A is named twice because its start has two stages.
        ServiceConfigurationList list = services(
            service("A", "<final-to-start>C</final-to-start>") + service("B", "<depending>C</depending>")
            + service("C", ""));
        // A starts first, its second stage after C
        assertArrayEquals(new String[] { "A", "C", "A", "B" }, list.getStartOrder());

        try {
            services(service("A", "<depending>B</depending>") + service("B", "<depending>A</depending>")
                     + service("C", "")).getStartOrder();
            fail();
        } catch (CyclicDependencyException expected) {
        }
        try {
            // A dependency on a service that is not configured fails while the list is filled,
            // before any getStartOrder.
            services(service("A", "<depending>X</depending>"));
            fail();
        } catch (MissingServiceConfigurationException expected) {
        }
    }

    @Test
    public void aFailingCoreServiceFailsTheLayerAndOtherFailuresAreSkipped() throws Exception {
        // A service that fails to start and is not core is left out: start succeeds and the lookup
        // gives null.
        ServiceLayer layer = new ServiceLayer(services(service("Missing", "")), null, "test");
        layer.start();
        assertNull(layer.lookup("Missing"));

        // The same failure in a core service fails the whole layer; "test" is the layer name in
        // the message.
        layer = new ServiceLayer(services(service("Missing", "<core>true</core>")), null, "test");
        try {
            layer.start();
            fail();
        } catch (ServiceException expected) {
            assertEquals("Problems setting up layer test", expected.getMessage());
        }
    }

    /**
     * All services share one implementator class; these tests check only order and failure
     * handling.
     */
    private static String service(String name, String more) {
        return "<service><name>" + name + "</name><implementator>com.sap.vmc.test.NoSuchService</implementator>"
               + more + "</service>";
    }

    private static ServiceConfigurationList services(String services) throws Exception {
        String xml = "<framework-config><services>" + services + "</services></framework-config>";
        return ServiceConfigurationList.fillFromConfig(
            XMLConfigReader.readConfig(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null));
    }
}
