package com.sap.vmc.core.monitor.rfc;

import static com.sap.vmc.util.rfc.AdminRfc.call;
import static com.sap.vmc.util.rfc.AdminRfc.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.conn.jco.rt.RfcConnection;
import com.sap.vmc.core.CvmVariantTest;
import com.sap.vmc.core.internal.sharing.mutable.MutableLong;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.util.rfc.AdminRfc;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Shared memory administration through the RFC server. */
public class SharedMemoryHandlersTest {

    @Test
    public void testClosuresAreCreatedAnalyzedAndDeleted() throws Exception {
        SharingDomain test = SharingDomain.getSharingDomainByFullName("/vmc/admin/test");
        // COMMAND=TEST fills /vmc/admin/test with closures of both kinds.
        assertEquals("0", call("SharedClosureAdmin", "COMMAND=TEST", "RC", "MESSAGES").get("RC"));
        assertTrue(test.copyOnlySharedClosures().size() > 0);
        assertTrue(test.mappableSharedClosures().size() > 0);
        // the reference analysis shows the fields of the closure's root, an empty list
        RfcConnection.Message tree = call("SharedClosureRefTreeProvider", "DOMAIN_NAME=/vmc/admin/test",
            "CLOSURE_NAME=/AdminTest 2", "NODE_ID=0", "NODE_INFO");
        // Rows 0 and 2 are checked by index, so these lines depend on the order in which the
        // fields are reported.
        assertEquals("elementData", tree.get("NODE_INFO[0].NAME"));
        assertEquals("X", tree.get("NODE_INFO[0].HAS_CHILDREN"));
        assertEquals("size", tree.get("NODE_INFO[2].NAME"));
        assertEquals("0", tree.get("NODE_INFO[2].DESCRIPTION"));
        // DELETE_TEST must remove every closure that TEST made, of both kinds.
        call("SharedClosureAdmin", "COMMAND=DELETE_TEST", "RC", "MESSAGES");
        assertEquals(0, test.copyOnlySharedClosures().size() + test.mappableSharedClosures().size());

        RfcConnection.Message gc = call("SharedClosureAdmin", "COMMAND=FORCE_GC", "RC", "MESSAGES");
        assertEquals("I", gc.get("MESSAGES[0].1"));
        assertEquals("8", gc.get("MESSAGES[0].2"));
    }

    @Test
    public void unknownCommandAndNegativeNodeAreRefused() throws Exception {
        RfcConnection.Message m = call("SharedClosureAdmin", "COMMAND=BOGUS", "RC", "MESSAGES");
        // An unknown command gives RC 1 and message 17, with the command itself in column 3.
        assertEquals("1", m.get("RC"));
        assertEquals("17", m.get("MESSAGES[0].2"));
        assertEquals("BOGUS", m.get("MESSAGES[0].3"));
        // send, because a negative node ID makes the handler answer with an ERROR reply instead of
        // the normal tables.
        m = send("SharedClosureRefDetailProvider", "DOMAIN_NAME=/vmc/admin/test", "CLOSURE_NAME=x", "NODE_ID=-1", "DETAILS");
        assertEquals("ERROR", m.header);
        assertTrue(m.get("MESSAGE"), m.get("MESSAGE").contains("Illegal node ID -1"));
    }

    @Test
    public void referenceAnalysisShowsTheFieldsOfAConcurrentMap() throws Exception {
        // as the program's logging configuration closure holds one
        SharingDomain test = SharingDomain.getSharingDomainByFullName("/vmc/admin/maps");
        // A plain ConcurrentHashMap; its first reported field is baseCount.
        test.getCopyOnlySharedClosure("ConcurrentMap").create(new java.util.concurrent.ConcurrentHashMap());
        RfcConnection.Message tree = call("SharedClosureRefTreeProvider", "DOMAIN_NAME=/vmc/admin/maps",
            "CLOSURE_NAME=ConcurrentMap", "NODE_ID=0", "NODE_INFO");
        assertTrue(tree.items.toString(), tree.items.contains("NODE_INFO[0].NAME=baseCount"));
        test.getCopyOnlySharedClosure("ConcurrentMap").delete();
    }

    @Test
    public void referenceAnalysisWalksALongLinkedList() throws Exception {
        SharingDomain test = SharingDomain.getSharingDomainByFullName("/vmc/admin/chain");
        java.util.LinkedList<Integer> list = new java.util.LinkedList<Integer>();
        // 100000 linked nodes, so the analysis has to cope with a very long chain of references.
        for (int i = 0; i < 100000; i++) {
            list.add(i);
        }
        test.getCopyOnlySharedClosure("List").create(list);
        RfcConnection.Message tree = call("SharedClosureRefTreeProvider", "DOMAIN_NAME=/vmc/admin/chain",
            "CLOSURE_NAME=List", "NODE_ID=0", "NODE_INFO");
        // Looked up by NAME=size, so this check holds whatever the field order.
        assertEquals("100000", AdminRfc.row(tree, "NODE_INFO", "NAME", "size", "DESCRIPTION"));
        test.getCopyOnlySharedClosure("List").delete();
    }

    @Test
    public void theInternalRootRefreshesOnTheFilteredPath() throws Exception {
        SharingDomain.getSharingDomainByFullName("/vmc/admin/internal").getCopyOnlySharedClosure("x").create("x");
        // PART=/ with IS_INTERNAL=X refreshes the internal root. The closure created just before
        // makes the count above zero.
        RfcConnection.Message m = call("SharedClosureTableProvider", "NODES_TO_REFRESH[0].PART=/",
            "NODES_TO_REFRESH[0].IS_INTERNAL=X", "SHARED_CLOSURE_INFO", "NUMBER_OF_CLOSURES");
        assertTrue(m.items.toString(), Integer.parseInt(m.get("NUMBER_OF_CLOSURES")) > 0);
    }

    @Test
    public void onTheVmStandInsTheTablesShowBlocksChangesInPlaceAndAnActivationsLoader() throws Exception {
        CvmVariantTest.runOnCvm(VmTables.class);
    }

    public static class VmTables implements Callable<Object> {
        public Object call() throws Exception {
            MappableSharedClosure closure = SharingDomain.getSharingDomainByFullName("/vmc/admin/vm")
                .getMappableSharedClosure("counter");
            // The mapped value is changed in place after create. The table must still report the
            // closure's own version and size, and the tree must read 2, not 1.
            closure.create(new MutableLong(1));
            ((MutableLong) closure.map()).set(2);
            RfcConnection.Message table = AdminRfc.call("SharedClosureTableProvider", "SHARED_CLOSURE_INFO");
            assertEquals(table.items.toString(), String.valueOf(closure.getVersion()),
                AdminRfc.row(table, "SHARED_CLOSURE_INFO", "NAME", "counter", "BLOCKS[0].VERSION"));
            assertEquals(String.valueOf(closure.getSize()),
                AdminRfc.row(table, "SHARED_CLOSURE_INFO", "NAME", "counter", "BLOCKS[0].BLOCK_SIZE"));
            // the reference analysis reads the value as changed in place
            RfcConnection.Message tree = AdminRfc.call("SharedClosureRefTreeProvider", "DOMAIN_NAME=/vmc/admin/vm",
                "CLOSURE_NAME=counter", "NODE_ID=0", "NODE_INFO");
            assertEquals("2", AdminRfc.row(tree, "NODE_INFO", "NAME", "value", "DESCRIPTION"));

            // The activations loader only exists once the JAC call has loaded its handler, so this
            // must come before the loader table is read.
            deployAndCallJac();
            RfcConnection.Message loaders = AdminRfc.call("SharedClassLoaderTableProvider", "SHARED_CLASSLOADERS_INFO");
            // columns by index: full name, domain, name, parents, counts
            assertEquals(loaders.items.toString(), "/vmc/appmgmt/activations", loaders.get("SHARED_CLASSLOADERS_INFO[0].1"));
            // Column 2 holds a name that starts with Act_1_ and contains the deployed component
            // name, which always starts with ZCVM.
            assertTrue(loaders.get("SHARED_CLASSLOADERS_INFO[0].2").matches("Act_1_.*ZCVM.*"));
            return null;
        }

        /** Deploys and integrates an application whose JAC handler the call then loads from its activation. */
        private static void deployAndCallJac() throws Exception {
            // Gives a fresh component name on every run. For example, a nanoTime of 1000000 is
            // "lfls" in base 36, so the name is ZCVMLFLS.
            String comp = "ZCVM" + Long.toString(System.nanoTime(), 36).toUpperCase();
            com.sap.vmc.classload.admin.DB db = com.sap.vmc.classload.admin.DBFactory.getDB("jdbc:opensql:");
            com.sap.vmc.classload.admin.DB.Deployment deployment = db.startDeployment("TESTER");
            java.io.ByteArrayOutputStream jar = new java.io.ByteArrayOutputStream();
            // The jar holds only a manifest; only the bindings matter for the call.
            new java.util.jar.JarOutputStream(jar, new java.util.jar.Manifest()).close();
            deployment.deploy(comp).insert(comp + "_M", new java.io.ByteArrayInputStream(jar.toByteArray()))
                .setBindings(com.sap.vmc.classload.admin.RfcHelper.getBindings(new java.io.ByteArrayInputStream(
                    (comp + "_JAC=" + Greet.class.getName() + "\nMETA/PRIVILEGED=X").getBytes())), null);
            // The deployment is committed before the integration, which takes the archive comp_M
            // of that component.
            deployment.commit();
            com.sap.vmc.classload.admin.DB.Integration integration = db.startIntegration();
            integration.integrate(comp, comp + "_M");
            integration.commit();
            // Loads Greet through the binding comp_JAC, from the activation.
            new com.sap.vmc.remserver.JacContext().jacCallJava(comp + "_JAC",
                new com.sap.vmc.krn.events.JacHandler(new String[0]), 0, false);
        }
    }

    /**
     * The handler does nothing; it exists only so its class gets loaded.
     */
    public static class Greet extends com.sap.vmc.RFCContainer.JacHandler {
        public void handleJacRequest() {
        }
    }
}
