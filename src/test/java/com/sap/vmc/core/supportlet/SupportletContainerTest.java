package com.sap.vmc.core.supportlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SupportletContainerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SupportletContainer container;

    @Before
    public void jarTheEchoSupportlet() throws Exception {
        File dir = tmp.newFolder("supportlets");
        // The jar holds the class under its package path and the usage text as echo.txt at its
        // root; the container is built only after the jar is closed.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "echo.jar")));
             InputStream clazz = getClass().getResourceAsStream("/supportlet/echo.class")) {
            jar.putNextEntry(new JarEntry("supportlet/echo.class"));
            clazz.transferTo(jar);
            jar.putNextEntry(new JarEntry("echo.txt"));
            // The usage is written with \r\n line ends, and the test expects it back with \n.
            jar.write("usage: echo WORD...\r\n".getBytes("UTF-8"));
        }
        // A file that is no jar sits in the same folder, yet only "echo" is expected in the list
        // of names.
        new File(dir, "notes.txt").createNewFile();
        container = new SupportletContainer(dir.getPath(), SupportletContainer.class.getClassLoader());
    }

    @After
    public void removeTheOutput() {
        // The output is kept as a file in java.io.tmpdir and outlives the test unless it is
        // deleted here.
        new File(System.getProperty("java.io.tmpdir"), "output_vm_0").delete();
    }

    @Test
    public void listsRunsAndRestoresTheOutputOfASupportletJar() throws Exception {
        assertArrayEquals(new String[] {"echo"}, container.getSupportletNames());
        assertEquals("usage: echo WORD...\n", container.getSupportletUsage("echo"));

        // the output id of the VM (index 0 on a stock Java VM)
        String output = container.executeSupportletRequest("echo", new String[] {"a", "b"});

        // Line separators are turned into \n so the expected text matches on any platform.
        assertEquals("console: 2 parameters\na b\n", output.replace(System.lineSeparator(), "\n"));
        assertEquals("output_vm_0", SupportletContainer.getLastSupportletOutputId());
        assertEquals(output, SupportletContainer.restoreSupportletOutput("output_vm_0"));
    }

    @Test
    public void unknownSupportletsNamesLeadingOutsideAndUnknownOutputsAreRefused() throws Exception {
        expectRefusal(() -> container.executeSupportletRequest("missing", new String[0], "x"), "supportlet not found");
        expectRefusal(() -> container.getSupportletUsage("../echo"), "leads outside");
        // The nano time makes an id that no earlier run can have written.
        expectRefusal(() -> SupportletContainer.restoreSupportletOutput("no such output " + System.nanoTime()),
            "no output available");
        try {
            new SupportletContainer(tmp.newFile("plain").getPath(), getClass().getClassLoader());
            fail("a file is no supportlet folder");
        } catch (IllegalArgumentException expected) {
        }
    }

    private interface Call {
        Object run() throws SupportletException;
    }

    private static void expectRefusal(Call call, String message) {
        try {
            call.run();
            fail("expected: " + message);
        } catch (SupportletException e) {
            // String.valueOf lets a null message fail as an assertion rather than with a
            // NullPointerException.
            if (!String.valueOf(e.getMessage()).contains(message)) {
                throw new AssertionError(e.getMessage(), e);
            }
        }
    }
}
