package com.sap.vmc.classload.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.vmc.classload.TypedName;
import com.sap.vmc.classload.exception.UnsupportedProtocolException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

/**
 * The deployment database on the Open SQL database: modules deployed as the transport commands
 * deploy them (DBFactory.getDB("jdbc:opensql:")), read back through the view by layer.
 */
public class DeploymentDbTest {

    /** Names not deployed before, as the database keeps its rows between runs. */
    private static final String COMP = "ZDB" + Long.toString(System.currentTimeMillis(), 36).toUpperCase();

    /**
     * Packs names[i] with contents[i] after the manifest; both arrays must be equally long.
     * Closing before toByteArray completes the archive.
     */
    static byte[] jar(String[] names, byte[][] contents) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Manifest mf = new Manifest();
        mf.getMainAttributes().putValue("Manifest-Version", "1.0");
        JarOutputStream jos = new JarOutputStream(baos, mf);
        for (int i = 0; i < names.length; i++) {
            jos.putNextEntry(new JarEntry(names[i]));
            jos.write(contents[i]);
        }
        jos.close();
        return baos.toByteArray();
    }

    @Test
    public void deployedModulesAreReadBackByLayer() throws Exception {
        // The blanks around "=" must not end up in the key or the value.
        byte[] rfm = "SVMCRT_DB_TEST = com.example.DbTestHandler\n".getBytes("UTF-8");
        byte[] jar = jar(new String[] {"x/a.txt", "rfm_definition.properties"}, new byte[][] {"first".getBytes(), rfm});
        // Bindings are keyed by TypedName, made of the type RFM and the function name.
        Map bindings = RfcHelper.getBindings(new ByteArrayInputStream(rfm));
        assertEquals("com.example.DbTestHandler", bindings.get(new TypedName("RFM", "SVMCRT_DB_TEST")));

        DB db = DBFactory.getDB("jdbc:opensql:");
        DB.Deployment deployment = db.startDeployment("TESTER");
        // The module is stored under its component; both names read back with "/0CUST/" in front.
        DB.Deployment.Module module = deployment.deploy(COMP).insert(COMP + "_M", new ByteArrayInputStream(jar));
        module.setBindings(bindings, null);
        deployment.commit();
        // After commit, the deployment takes no more components and throws DBException.
        try {
            deployment.deploy(COMP);
            fail("a committed deployment is closed");
        } catch (DBException expected) {
        }

        DBView view = DBFactory.getDBView("jdbc:opensql:");
        // Without a time stamp, the current layer is returned.
        DBView.Layer first = view.getLayer();
        assertTrue(first.isCurrent());
        DBView.Component comp = (DBView.Component) first.getComponents().get("/0CUST/" + COMP);
        DBView.Module mod = (DBView.Module) comp.getModules().get("/0CUST/" + COMP + "_M");
        assertEquals("first", new String(((DBView.Resource) mod.getResources().get("x/a.txt")).getBytes()));
        assertNotNull(mod.getManifestBytes());
        // The bindings are also kept in the module as the resource bindings.properties.
        assertTrue(mod.getResources().containsKey("bindings.properties"));
        // Binding keys in the view join type and name with a slash.
        assertEquals("com.example.DbTestHandler",
                ((DBView.Binding) comp.getBindings().get("RFM/SVMCRT_DB_TEST")).getValueAsString());

        // integration copies the module from the transport tables into a newer layer, bindings too
        DB.Integration integration = db.startIntegration();
        integration.integrate(COMP, COMP + "_M");
        integration.commit();
        comp = (DBView.Component) view.getLayer().getComponents().get("/0CUST/" + COMP);
        // The integrated component carries a time stamp later than the one the first layer is
        // bound to.
        assertTrue(comp.getTimeStamp() > first.getBoundTimeStamp());
        assertEquals("com.example.DbTestHandler",
                ((DBView.Binding) comp.getBindings().get("RFM/SVMCRT_DB_TEST")).getValueAsString());

        // a patch replaces the module's content in a newer layer; the older layer keeps the old one
        deployment = db.startDeployment("TESTER");
        deployment.patch(COMP).insert(COMP + "_M", new ByteArrayInputStream(
                jar(new String[] {"x/a.txt"}, new byte[][] {"second".getBytes()})));
        deployment.commit();
        DBView.Layer second = view.getLayer();
        // The committed patch starts a newer layer, so the first one is no longer current.
        assertFalse(first.isCurrent());
        assertEquals("second", new String(((DBView.Resource) ((DBView.Component) second.getComponents()
                .get("/0CUST/" + COMP)).getResources().get("x/a.txt")).getBytes()));
        // A layer asked for by the older time stamp still shows the content of that time.
        DBView.Layer old = view.getLayer(first.getBoundTimeStamp());
        assertEquals("first", new String(((DBView.Resource) ((DBView.Component) old.getComponents()
                .get("/0CUST/" + COMP)).getResources().get("x/a.txt")).getBytes()));

        // deleting the module hides the component from then on
        db.delete(Collections.singleton(COMP + "_M"));
        assertNull(view.getLayer().getComponents().get("/0CUST/" + COMP));
    }

    @Test
    public void deletingAModuleLeavesModulesItsNameMatchesAsPattern() throws Exception {
        // The suffix keeps this component apart from the other test's component in the same run.
        String comp = COMP + "L";
        byte[] jar = jar(new String[] {"x/a.txt"}, new byte[][] {"a".getBytes()});
        DB db = DBFactory.getDB("jdbc:opensql:");
        DB.Deployment deployment = db.startDeployment("TESTER");
        DB.Deployment.Component component = deployment.deploy(comp);
        component.insert(comp + "_X", new ByteArrayInputStream(jar));
        // In an SQL LIKE pattern, "_" stands for any one character, so comp + "_X" taken as a
        // pattern would also match comp + "AX"; the delete must match the name literally.
        component.insert(comp + "AX", new ByteArrayInputStream(jar));
        deployment.commit();

        db.delete(Collections.singleton(comp + "_X"));
        Map modules = ((DBView.Component) DBFactory.getDBView("jdbc:opensql:").getLayer().getComponents()
                .get("/0CUST/" + comp)).getModules();
        assertFalse(modules.containsKey("/0CUST/" + comp + "_X"));
        assertTrue(modules.containsKey("/0CUST/" + comp + "AX"));
    }

    @Test
    public void aRevertedDeleteFreesTheModuleName() throws Exception {
        DB.Deployment deployment = DBFactory.getDB(null).startDeployment("TESTER");
        DB.Deployment.Component comp = deployment.deploy("ZA");
        // Reverting the delete frees the name again, so another component of the same deployment
        // can insert it.
        comp.delete("ZMOD");
        comp.revert("ZMOD");
        assertNotNull(deployment.deploy("ZB").insert("ZMOD"));
    }

    @Test
    public void refusesBadNamesAndUrls() throws Exception {
        DB.Deployment deployment = DBFactory.getDB(null).startDeployment("TESTER");
        // Refused: a wildcard, a nine-letter namespace, a non-ASCII letter, a name of 31
        // characters, and two levels below the namespace.
        String[] bad = {"Z*", "/TOOLONGNS/X", "ZÄ", "Z" + "123456789012345678901234567890", "/NS/A/B"};
        for (int i = 0; i < bad.length; i++) {
            try {
                deployment.deploy(bad[i]);
                fail(bad[i]);
            } catch (DBException expected) {
            }
        }
        DB.Deployment.Component comp = deployment.deploy("ZA");
        comp.insert("ZMOD");
        try {
            // ZMOD already belongs to ZA within this deployment.
            deployment.deploy("ZB").insert("ZMOD");
            fail("a module belongs to one component of a deployment");
        } catch (DBException expected) {
        }
        // Deploying ZA again replaces the earlier handle, which then refuses inserts.
        deployment.deploy("ZA");
        try {
            comp.insert("ZOTHER");
            fail("a replaced component is closed");
        } catch (DBException expected) {
        }
        try {
            // Only known database URL schemes are taken, and ftp: is not one.
            DBFactory.getDB("ftp://host/db");
            fail();
        } catch (UnsupportedProtocolException expected) {
        }
    }
}
