package com.sap.vmc.transport.impl;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

/** The SCA lister: SCADeployer.main lists the deployables of an archive given on its command line. */
public class SCADeployerTest {

    /** One entry holding the given bytes, in a new archive. */
    private static byte[] archive(String entry, byte[] content, Manifest manifest) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Without a manifest the archive gets no manifest entry; only the innermost module jar has
        // one.
        JarOutputStream out = manifest == null ? new JarOutputStream(bytes) : new JarOutputStream(bytes, manifest);
        out.putNextEntry(new JarEntry(entry));
        out.write(content);
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void mainListsTheModulesOfTheArchive() throws Exception {
        Manifest m = new Manifest();
        Attributes a = m.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("Extension-Name", "demo.module");
        a.putValue("Extension-Component", "demo");
        a.putValue("Extension-Package", "ZDEMO");
        a.putValue("Extension-Type", "module");
        a.putValue("Specification-Version", "1.0");
        a.putValue("Specification-Vendor", "example");
        a.putValue("Implementation-Version", "1.0.3");
        a.putValue("Implementation-Vendor", "example");
        a.putValue("Implementation-Vendor-Id", "example.com");
        a.putValue("VMC-Patch-Version", "700.1");
        // The module jar carries the extension attributes and one handler line in
        // rfm_definition.properties.
        byte[] module = archive("rfm_definition.properties", "Z_DEMO_ECHO=demo.EchoHandler\n".getBytes(), m);
        // Nesting from outside in: the SCA holds dcia.zip, which holds default.ppa, which holds
        // demo.jar, the module.
        byte[] sca = archive("dcia.zip", archive("default.ppa", archive("demo.jar", module, null), null), null);
        File file = File.createTempFile("demo", ".sca");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(sca);
        out.close();

        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints to System.out, so the output is captured here and the old stream is put back
        // in finally for later tests.
        System.setOut(new PrintStream(printed, true));
        try {
            SCADeployer.main(new String[] {file.getPath()});
        } finally {
            System.setOut(stdout);
        }
        // Component and name come out upper-case and tab-separated: "demo" and "demo.module" of
        // type "module" give "DEMO: DEMO.MODULE,\tMODULE".
        assertTrue(printed.toString(), printed.toString().contains("DEMO: DEMO.MODULE,\tMODULE"));
    }
}
