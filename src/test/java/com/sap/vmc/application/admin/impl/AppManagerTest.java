package com.sap.vmc.application.admin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sap.vmc.application.admin.Activation;
import com.sap.vmc.application.admin.ActivationGroup;
import com.sap.vmc.application.admin.AppManager;
import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.classload.Binding;
import com.sap.vmc.classload.TypedName;
import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.classload.admin.DBFactory;
import com.sap.vmc.classload.admin.RfcHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The "ApplicationManagement" library as the RFC server's HandlerBuilder uses it: the binding of
 * an RFC function module deployed in a component of the system's database (APP.REPOSITORIES
 * vmcdb:) is found, and an activation of the component in the session's group loads its class.
 */
public class AppManagerTest {

    /** The class the component holds. */
    public static class Probe {
        public String toString() {
            return "probe";
        }
    }

    /**
     * A component name unique to each run (the millisecond clock in base 36), so it does not clash
     * with components deployed by earlier runs.
     */
    private static final String COMP = "ZAM" + Long.toString(System.currentTimeMillis(), 36).toUpperCase();

    private static final TypedName RFM = new TypedName("RFM", "SVMCRT_" + COMP);

    @BeforeClass
    public static void deployComponent() throws Exception {
        // The jar gets the Probe class's own bytes, so the component holds the same class under
        // the same name.
        String probe = Probe.class.getName().replace('.', '/') + ".class";
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        JarOutputStream jos = new JarOutputStream(jar);
        jos.putNextEntry(new JarEntry(probe));
        jos.write(AppManagerTest.class.getResourceAsStream("/" + probe).readAllBytes());
        jos.close();
        DB.Deployment deployment = DBFactory.getDB("jdbc:opensql:").startDeployment("TESTER");
        DB.Deployment.Module module = deployment.deploy(COMP).insert("MOD", new ByteArrayInputStream(jar.toByteArray()));
        // A binding line: the function module name, then the class it binds to.
        String rfm = RFM.name + "=" + Probe.class.getName();
        module.setBindings(RfcHelper.getBindings(new ByteArrayInputStream(rfm.getBytes())), null);
        deployment.commit();
    }

    @Test
    public void theActivationOfAFunctionModulesComponentLoadsItsClass() throws Exception {
        AppManager manager = AppManagerFactory.getInstance();
        Binding binding = manager.findBinding(RFM);
        assertEquals(Probe.class.getName(), binding.value);

        ActivationGroup group = manager.activateGroup("appmanager-test-session", true);
        Activation activation = group.createActivation(binding.component);
        // The group keeps the activation under the component's name.
        assertSame(activation, group.getActivation(binding.component.getName()));
        Class probe = activation.getClassLoader().loadClass(Probe.class.getName());
        // newInstance uses Probe's public no-argument constructor, which exists because Probe is a
        // public static nested class.
        assertEquals("probe", probe.getDeclaredConstructor().newInstance().toString());

        // A name with no binding gives null, not an exception.
        assertNull(manager.findBinding(new TypedName("RFM", "SVMCRT_NO_SUCH_" + COMP)));
    }
}
