package com.sap.vmc.application.rfc;

import static com.sap.vmc.util.rfc.AdminRfc.call;
import static com.sap.vmc.util.rfc.AdminRfc.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.conn.jco.rt.RfcConnection;
import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.classload.admin.DBFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

/** The component database and the configuration store through the RFC server. */
public class ComponentDbHandlersTest {

    @Test
    public void layerListsADeployedComponentUntilItIsDeleted() throws Exception {
        String comp = "ZADM" + Long.toString(System.currentTimeMillis(), 36).toUpperCase();
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        Manifest mf = new Manifest();
        mf.getMainAttributes().putValue("Manifest-Version", "1.0");
        new JarOutputStream(jar, mf).close();
        DB db = DBFactory.getDB(null);
        DB.Deployment deployment = db.startDeployment("TESTER");
        deployment.deploy(comp).insert(comp + "_M", new ByteArrayInputStream(jar.toByteArray()));
        deployment.commit();
        DB.Integration integration = db.startIntegration();
        integration.integrate(comp, comp + "_M");
        integration.commit();

        RfcConnection.Message layer = call("SVMCRT_ADMIN_DB_LAYER_INFO", "IS_CURRENT", "COMPONENTS");
        assertEquals("1", layer.get("IS_CURRENT"));
        assertTrue(layer.items.toString(), layer.items.toString().contains(".0=/0CUST/" + comp + ","));

        call("SVMCRT_ADMIN_DB_COMPONENT_DEL", "COMPONENTS[0].0=/0CUST/" + comp);
        layer = call("SVMCRT_ADMIN_DB_LAYER_INFO", "COMPONENTS");
        assertFalse(layer.items.toString().contains(".0=/0CUST/" + comp + ","));
    }

    @Test
    public void storedCustomConfigurationsTakeTheNextVersion() throws Exception {
        String[] nodes = {"A_NAME=ZADM", "L_NAME=VERSIONS", "VERSION=-1", "NEW_VERSION",
            "NODES[0].0=1", "NODES[0].1=0", "NODES[0].2=root", "NODES[0].3=1", "NODES[0].4=0", "NODES[0].5=", "NODES[0].6=0", "NODES[0].7=",
            "NODES[1].0=2", "NODES[1].1=1", "NODES[1].2=size", "NODES[1].3=0", "NODES[1].4=0", "NODES[1].5=", "NODES[1].6=1", "NODES[1].7=42"};
        int first = Integer.parseInt(call("SVMCRT_ADMIN_CFG_STORE", nodes).get("NEW_VERSION"));
        assertEquals(String.valueOf(first + 1), call("SVMCRT_ADMIN_CFG_STORE", nodes).get("NEW_VERSION"));

        RfcConnection.Message m = send("SVMCRT_ADMIN_CFG_ACTIVATE", "A_NAME=ZADM", "L_NAME=VERSIONS", "VERSION=0");
        assertEquals("ABAP", m.header);
        assertEquals("DBExc", m.get("KEY"));
    }
}
