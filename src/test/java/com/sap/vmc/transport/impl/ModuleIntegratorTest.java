package com.sap.vmc.transport.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.sql.connect.JTSDataSource;
import com.sap.vmc.autojava.Job;
import com.sap.vmc.autojava.JobManager;
import com.sap.vmc.autojava.JobManagerFactory;
import com.sap.vmc.autojava.impl.internal.AutoJavaStarter;
import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.classload.admin.DBFactory;
import com.sap.vmc.classload.admin.DBView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

/**
 * The module integration as an AutoJava job step: a module that the transport queued in
 * SVMCRT_MOD_CAT (state N) is integrated into a newer layer of the deployment database.
 */
public class ModuleIntegratorTest {

    /** Names not deployed before, as the database keeps its rows between runs. */
    private static final String COMP = "ZMI" + Long.toString(System.currentTimeMillis(), 36).toUpperCase();

    @Test
    public void jobStepIntegratesTheQueuedModule() throws Exception {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        Manifest mf = new Manifest();
        mf.getMainAttributes().putValue("Manifest-Version", "1.0");
        // The manifest is given to the constructor so that JarOutputStream writes it as the
        // archive's first entry.
        JarOutputStream jos = new JarOutputStream(jar, mf);
        jos.putNextEntry(new JarEntry("x/a.txt"));
        jos.write("content".getBytes());
        jos.close();
        DB db = DBFactory.getDB("jdbc:opensql:");
        DB.Deployment deployment = db.startDeployment("TESTER");
        deployment.deploy(COMP).insert(COMP + "_M", new ByteArrayInputStream(jar.toByteArray()));
        // The commit makes the deployment a layer; its bound time stamp is taken before
        // integration for the comparison below.
        deployment.commit();
        DBView view = DBFactory.getDBView("jdbc:opensql:");
        long deployed = view.getLayer().getBoundTimeStamp();

        String module = COMP + "_M";
        Connection c = JTSDataSource.getDataSource("jdbc/DEFAULT").getConnection();
        try {
            // Queues the module as the transport does, in state N.
            PreparedStatement queue = c.prepareStatement("INSERT INTO SVMCRT_MOD_CAT (MODULE_NAME, STATE) VALUES (?, 'N')");
            queue.setString(1, module);
            queue.executeUpdate();
            // The job reads the row over its own connection, so the row must be committed first.
            if (!c.getAutoCommit())
                c.commit();

            JobManager jobs = JobManagerFactory.getInstance();
            Job job = jobs.createJob("ModuleIntegration" + COMP);
            job.addJobStep(ModuleIntegrator.class);
            jobs.submitJob(job);
            // The state is read right after this, so the start must have run the submitted job to
            // its end.
            AutoJavaStarter.start(new String[0]);

            PreparedStatement state = c.prepareStatement("SELECT STATE FROM SVMCRT_MOD_CAT WHERE MODULE_NAME = ?");
            state.setString(1, module);
            ResultSet rs = state.executeQuery();
            assertTrue(rs.next());
            // The step moves the queued row from N to I.
            assertEquals("I", rs.getString(1));
        } finally {
            // Closed in finally so a failed assertion does not leave the connection open.
            c.close();
        }
        DBView.Component comp = (DBView.Component) view.getLayer().getComponents().get("/0CUST/" + COMP);
        // A later time stamp shows the module went into a newer layer than the deployment's.
        assertTrue(comp.getTimeStamp() > deployed);
    }
}
