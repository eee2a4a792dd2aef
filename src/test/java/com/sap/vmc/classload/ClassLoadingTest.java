/*
 * Builds one module jar in writeModule, holding a text resource, the Probe class bytes and an
 * rfm_definition.properties binding. That jar is placed in a temp directory both as a vmcfs
 * component and unpacked into a plain classes folder, and it is also deployed to the vmcdb
 * database. The tests then open repositories through RepositoryBuilder for each URL form and check
 * the resource, the class defined from it, component names and RFC bindings. The static dir and
 * the deployed component are shared state that only the @BeforeClass method sets up, so it has to
 * run before any test.
 */
package com.sap.vmc.classload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.sap.sql.connect.JTSDataSource;
import com.sap.vmc.classload.admin.DB;
import com.sap.vmc.classload.admin.DBFactory;
import com.sap.vmc.classload.admin.RfcHelper;
import com.sap.vmc.classload.exception.UnsupportedProtocolException;
import com.sap.vmc.classload.impl.URLSearchPath;
import com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.ComponentRepositoryImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Repositories of the protocols file, jar, vmcdb and vmcfs made by RepositoryBuilder (library
 * ClassLoading), each giving a resource and a class; the component repositories giving RFC
 * bindings.
 */
public class ClassLoadingTest {

    /** The class loaded from the repositories. */
    public static class Probe {
        /**
         * The fixed text lets a test confirm that an instance of the class defined from repository
         * bytes was built.
         */
        public String toString() {
            return "probe";
        }
    }

    /**
     * Class.getName of a nested class uses '$', giving
     * com.sap.vmc.classload.ClassLoadingTest$Probe, so replacing dots yields the entry
     * com/sap/vmc/classload/ClassLoadingTest$Probe.class.
     */
    private static final String PROBE = Probe.class.getName();
    /**
     * The name is "ZCL" plus the current millis in upper-case base 36, for example 1000 ms gives
     * "ZCLRS", so each run deploys a component name not used by an earlier run.
     */
    private static final String COMP = "ZCL" + Long.toString(System.currentTimeMillis(), 36).toUpperCase();
    private static File dir;

    @BeforeClass
    public static void writeModule() throws Exception {
        // The name is relative, so the class file is looked up in this test's own package folder
        // on the classpath.
        InputStream is = ClassLoadingTest.class.getResourceAsStream("ClassLoadingTest$Probe.class");
        ByteArrayOutputStream cls = new ByteArrayOutputStream();
        is.transferTo(cls);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Manifest mf = new Manifest();
        mf.getMainAttributes().putValue("Manifest-Version", "1.0");
        JarOutputStream jos = new JarOutputStream(baos, mf);
        // The two arrays are parallel: the entry names[i] holds the bytes contents[i], and the
        // third entry maps the RFM name to a handler class name.
        String[] names = {"x/hello.txt", PROBE.replace('.', '/') + ".class", "rfm_definition.properties"};
        byte[][] contents = {"hello".getBytes(), cls.toByteArray(), "SVMCRT_CL_TEST=com.example.ClHandler".getBytes()};
        for (int i = 0; i < names.length; i++) {
            jos.putNextEntry(new JarEntry(names[i]));
            jos.write(contents[i]);
        }
        // Closing the jar stream writes the zip central directory, so the bytes are taken only
        // after this call.
        jos.close();
        byte[] jar = baos.toByteArray();
        dir = Files.createTempDirectory("classload").toFile();
        // a component directory of vmcfs with the module jar; the same files unpacked for file:
        File comp = new File(dir, "vmcfs/" + COMP);
        comp.mkdirs();
        // This jar serves both the vmcfs component and the jar: URL test.
        write(new File(comp, "mod.jar"), jar);
        for (int i = 0; i < names.length; i++) {
            // Unpacked copies of the same entries back the file: repository.
            write(new File(dir, "classes/" + names[i]), contents[i]);
        }
        // vmcdb: the module deployed as the transport deploys it; this loads the library, which
        // registers the URL handlers of vmcdb and vmcfs
        DB.Deployment deployment = DBFactory.getDB("jdbc:opensql:").startDeployment("TESTER");
        // The jar is inserted as module "MOD" of the component named by COMP.
        DB.Deployment.Module module = deployment.deploy(COMP).insert("MOD", new ByteArrayInputStream(jar));
        module.setBindings(RfcHelper.getBindings(new ByteArrayInputStream(contents[2])), null);
        // Later tests read the module through vmcdb URLs, so they depend on this commit.
        deployment.commit();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bytes);
        fos.close();
    }

    /** Defines the probe class from the repository's resource. */
    private static Class load(final ResourceRepository repository) throws Exception {
        // With a null parent, delegation reaches only the bootstrap loader, which cannot find the
        // test class, so loadClass falls through to findClass and defines Probe from the
        // repository's bytes instead of the application loader's copy.
        return new ClassLoader(null) {
            protected Class findClass(String name) throws ClassNotFoundException {
                try {
                    // A missing resource makes getResource return null, so getBytes throws, and
                    // the catch turns that into a ClassNotFoundException.
                    byte[] b = repository.getResource(name.replace('.', '/') + ".class", true).getBytes();
                    return defineClass(name, b, 0, b.length);
                } catch (Exception exc) {
                    throw new ClassNotFoundException(name, exc);
                }
            }
        }.loadClass(PROBE);
    }

    @Test
    public void loadsThroughEachProtocol() throws Exception {
        // These are four forms for the same module: an unpacked directory, a jar: URL into the
        // vmcfs jar, a vmcdb component and a vmcfs component.
        URL[] urls = {
            new File(dir, "classes").toURI().toURL(),
            new URL("jar:" + new File(dir, "vmcfs/" + COMP + "/mod.jar").toURI() + "!/"),
            new URL("vmcdb:|/0CUST/" + COMP),
            new URL("vmcfs:" + new File(dir, "vmcfs").getPath() + "|/" + COMP),
        };
        for (int i = 0; i < urls.length; i++) {
            ResourceRepository repository = RepositoryBuilder.createResourceRepository(urls[i]);
            Resource hello = repository.getResource("x/hello.txt", true);
            // The URL serves as the assertion message, so a failure names the protocol.
            assertEquals(urls[i].toString(), "hello", new String(hello.getBytes()));
            // A name that is absent from the repository yields null and no exception.
            assertNull(repository.getResource("x/none.txt", true));
            Class cls = load(repository);
            assertEquals("probe", cls.getDeclaredConstructor().newInstance().toString());
            // Each repository must give its resource a URL that can be opened again and returns
            // the same bytes.
            assertEquals(urls[i].toString(), "hello", new String(hello.getURL().openStream().readAllBytes()));
        }

        ComponentRepository[] components = {
            RepositoryBuilder.createComponentRepository(new URL("vmcdb:"), 0),
            RepositoryBuilder.createComponentRepository(new URL("vmcfs:" + new File(dir, "vmcfs").getPath()), 1),
        };
        // The typed name matches the key of the binding written into rfm_definition.properties.
        TypedName rfm = new TypedName("RFM", "SVMCRT_CL_TEST");
        for (int i = 0; i < components.length; i++) {
            Component component = components[i].getComponent(COMP);
            // Whichever repository is used, the component is named "/0CUST/" plus COMP, for
            // example "/0CUST/ZCLRS".
            assertEquals("/0CUST/" + COMP, component.getName());
            Binding binding = components[i].getBinding(rfm);
            assertEquals("com.example.ClHandler", binding.value);
            // The binding refers back to the component it was deployed with.
            assertEquals(component.getName(), binding.component.getName());
        }
    }

    @Test
    public void theModuleLookupOfADatabaseFindsTheModulesItsRepositoryRead() throws Exception {
        ComponentRepository repository = RepositoryBuilder.createComponentRepository(new URL("vmcdb:jdbc:opensql:"), 2);
        assertEquals("/0CUST/" + COMP, repository.getComponent(COMP).getName());
        try (Connection cnc = JTSDataSource.getDataSource().getConnection();
             PreparedStatement stm = cnc.prepareStatement("SELECT num, stamp FROM SVMCRT_MODULES WHERE comp_name = ?")) {
            stm.setString(1, "/0CUST/" + COMP);
            ResultSet res = stm.executeQuery();
            res.next();
            // The module is found under the database URL that the repository at the top of the
            // test used to read it.
            assertNotNull(ComponentRepositoryImpl.getModule("jdbc:opensql:", res.getInt(1), res.getInt(2)));
            // no repository of that database read it
            assertNull(ComponentRepositoryImpl.getModule("jdbc:other:", res.getInt(1), res.getInt(2)));
        }
    }

    @Test
    public void aDirectoryUrlWithoutSlashGivesUrlsInsideTheDirectory() throws Exception {
        // The URL has no trailing slash, yet it must still be treated as a directory whose
        // resource URLs lie inside it.
        URL url = new URL("file:" + new File(dir, "classes").getAbsolutePath());
        Resource hello = RepositoryBuilder.createResourceRepository(url).getResource("x/hello.txt", true);
        assertEquals("hello", new String(hello.getURL().openStream().readAllBytes()));
    }

    @Test
    public void searchPathAndRefusals() throws Exception {
        // the VM's search path: the first repository holding a name wins, unknown URLs drop out
        URLSearchPath path = new URLSearchPath(null, new URL[] {
            new File(dir, "none/").toURI().toURL(),
            new File(dir, "classes").toURI().toURL(),
            new URL("vmcfs:" + new File(dir, "vmcfs").getPath() + "|/" + COMP),
        });
        sun.misc.Resource res = path.getResource("x/hello.txt", false);
        // The "none/" directory holds nothing, so the first hit comes from the classes directory.
        assertEquals(new File(dir, "classes").toURI().toURL(), res.getCodeSourceURL());
        assertNotNull(path.findResource(PROBE.replace('.', '/') + ".class", false));
        // Both the classes directory and the vmcfs component hold x/hello.txt, so two URLs are
        // found.
        assertSame(2, java.util.Collections.list(path.findResources("x/hello.txt", false)).size());
        try {
            RepositoryBuilder.createResourceRepository(new URL("http://127.0.0.1/x/"));
            fail("no repository factory for http");
        } catch (UnsupportedProtocolException expected) {
        }
        try {
            // A file: URL can back resources but not components.
            RepositoryBuilder.createComponentRepository(new File(dir, "classes").toURI().toURL(), 2);
            fail("file: has no components");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
