package com.sap.vmc.application.rfc;

import static com.sap.vmc.util.rfc.AdminRfc.call;
import static com.sap.vmc.util.rfc.AdminRfc.row;
import static com.sap.vmc.util.rfc.AdminRfc.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.conn.jco.rt.RfcConnection;
import com.sap.vmc.application.admin.Activation;
import com.sap.vmc.application.admin.AppManager;
import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.classload.Binding;
import com.sap.vmc.classload.TypedName;
import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.classload.admin.DBFactory;
import com.sap.vmc.classload.admin.RfcHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

/** Applications, the component database and the configuration store through the RFC server. */
public class ComponentDbHandlersTest {

    /** Deploys (and integrates) a new component COMP whose module binds the function module Z_COMP. */
    private static String deploy(boolean integrate) throws Exception {
        // nanoTime in base 36 makes the name unique for each call, so every test works on a
        // component of its own.
        String comp = "ZADM" + Long.toString(System.nanoTime(), 36).toUpperCase();
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        Manifest mf = new Manifest();
        mf.getMainAttributes().putValue("Manifest-Version", "1.0");
        // An empty jar with only a manifest. These tests only look at the binding and never load
        // class a.B.
        new JarOutputStream(jar, mf).close();
        DB db = DBFactory.getDB(null);
        DB.Deployment deployment = db.startDeployment("TESTER");
        DB.Deployment.Module module = deployment.deploy(comp).insert(comp + "_M", new ByteArrayInputStream(jar.toByteArray()));
        // Binds function module Z_<comp> to class a.B; the BINDINGS row checked below shows this.
        module.setBindings(RfcHelper.getBindings(new ByteArrayInputStream(("Z_" + comp + "=a.B").getBytes())), null);
        deployment.commit();
        // Only the layer test integrates the component, putting module <comp>_M into the current
        // layer.
        if (integrate) {
            DB.Integration integration = db.startIntegration();
            integration.integrate(comp, comp + "_M");
            integration.commit();
        }
        return comp;
    }

    @Test
    public void activationOfAComponentIsShownWithItsBindings() throws Exception {
        String comp = deploy(false);
        AppManager manager = AppManagerFactory.getInstance();
        Binding binding = manager.findBinding(new TypedName("RFM", "Z_" + comp));
        Activation activation = manager.activateGroup("admin-test-session", true).createActivation(binding.component);

        RfcConnection.Message m = call("SVMCRT_ADMIN_APP_MANAGER_INFO", "ACTIVATIONS");
        // Finds the ACTIVATIONS row whose column 0 is the activation ID; its column 1 is the
        // component name with the /0CUST/ prefix.
        assertEquals("/0CUST/" + comp, row(m, "ACTIVATIONS", "0", activation.getId(), "1"));
        m = call("SVMCRT_ADMIN_APP_ACTIVATN_INFO", "ID=" + activation.getId(), "ACTIVATION", "IS_OBSOLETE", "BINDINGS");
        assertEquals("/0CUST/" + comp, m.get("ACTIVATION.1"));
        // "0" stands for false: an activation that was just created is not obsolete.
        assertEquals("0", m.get("IS_OBSOLETE"));
        assertEquals("a.B", row(m, "BINDINGS", "0", "RFM/Z_" + comp, "1"));
    }

    @Test
    public void layerListsADeployedComponentUntilItIsDeleted() throws Exception {
        String comp = deploy(true);

        RfcConnection.Message layer = call("SVMCRT_ADMIN_DB_LAYER_INFO", "IS_CURRENT", "COMPONENTS");
        assertEquals("1", layer.get("IS_CURRENT"));
        // Each component shows in the items as ".0=/0CUST/<comp>,". The trailing comma keeps a
        // longer name with the same start from matching.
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
        // The same node table is stored twice, and each store takes the version after the last
        // one, so the second gets first + 1.
        assertEquals(String.valueOf(first + 1), call("SVMCRT_ADMIN_CFG_STORE", nodes).get("NEW_VERSION"));

        // send rather than call, so the error reply can be read: activating version 0 is answered
        // with an exception message whose KEY is DBExc.
        RfcConnection.Message m = send("SVMCRT_ADMIN_CFG_ACTIVATE", "A_NAME=ZADM", "L_NAME=VERSIONS", "VERSION=0");
        assertEquals("ABAP", m.header);
        assertEquals("DBExc", m.get("KEY"));
    }
}
