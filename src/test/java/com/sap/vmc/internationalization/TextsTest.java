package com.sap.vmc.internationalization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.rt.JTSRepository;
import com.sap.conn.jco.rt.RfcConnection;
import com.sap.conn.jco.rt.VMCServer;
import com.sap.vmc.internationalization.impl.AbapConnector;
import com.sap.vmc.internationalization.unified.UnifiedResourceManagerFactory;
import com.sap.vmc.localization.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * Texts in a requested language: message classes and document texts of the ABAP system over the RFC
 * connector while an RFC call of it is served (a message class also downloaded as a local bundle),
 * local resource bundles otherwise.
 */
public class TextsTest {

    /** The program side: its handler takes a message and downloads the message class. */
    private static class Server extends VMCServer {
        final File download;

        Server(File download) {
            super(new Properties(), new JTSRepository());
            this.download = download;
        }

        public void handleRequest(JCoFunction function) throws Exception {
            ResourceManagerFactory factory = ResourceManagerFactory.getInstance();
            // With false, a missing message comes back as a "???class/number???" text, not null.
            MessageResource messages = factory.getMessageResourceManager("ZCLTEXT").getMessageResource(Locale.GERMAN, false);
            function.getExportParameterList().setValue("TEXT", messages.getMessage(1, new Object[] {"X"}));
            // The ABAP side answers only message 001, so message 2 yields the placeholder checked
            // below.
            function.getExportParameterList().setValue("MISSING", messages.getMessage(2));
            function.getExportParameterList().setValue("DOC",
                    factory.getTextResourceManager().getTextResource().getText("ZCLDOC"));
            AbapConnector.connect().downloadAllMessages(download, "ZCLTEXT", Locale.GERMAN,
                    AbapConnector.DOWNLOADTYPE_SHORT_MESSAGES);
        }
    }

    /** What the ABAP side answers to the calls back of the program. */
    private static List answer(RfcConnection.Message call) {
        // Callback headers have the form "CALL <function>".
        String function = call.header.substring("CALL ".length());
        if (function.equals("SVMCRT_INT_ISOTOSAP")) return Arrays.asList("SAP=D");
        if (function.equals("SVMCRT_INT_SAPTOISO")) return Arrays.asList("ISO=de");
        if (function.equals("SVMCRT_INT_GETMSG_SHORTTEXT") && "001".equals(call.get("MSG_NR"))) return Arrays.asList("TEXT=Modul &1 fehlt");
        if (function.equals("SVMCRT_INT_GETTXT_TEXT") && "TX".equals(call.get("DOC_CLASS"))) return Arrays.asList("TEXT=Dokument");
        if (function.equals("SVMCRT_INT_MSG_DOWNLOAD")) return Arrays.asList("MESSAGES[0].MSGNR=001", "MESSAGES[0].TEXT=Modul &1 fehlt");
        // Null makes the caller answer with the ABAP exception NOT_FOUND.
        return null;
    }

    @Test
    public void messageClassOverTheConnectorInTheCallersLanguage() throws Exception {
        File download = File.createTempFile("MSG_ZCLTEXT_de", ".properties");
        Server server = new Server(download);
        String port = System.getProperty(RfcConnection.PORT_PROPERTY);
        // Binding port 0 finds a free port, which is closed again so the server can bind it.
        ServerSocket free = new ServerSocket(0);
        int serverPort = free.getLocalPort();
        // The port property is needed only while start runs; it is restored right after so other
        // tests keep their own port.
        System.setProperty(RfcConnection.PORT_PROPERTY, Integer.toString(serverPort));
        free.close();
        try {
            server.start();
        } finally {
            if (port == null) System.clearProperty(RfcConnection.PORT_PROPERTY);
            else System.setProperty(RfcConnection.PORT_PROPERTY, port);
        }
        // The server runs on its own thread while this thread plays the ABAP side of the
        // connection.
        new Thread(server::run).start();
        Map exports = new HashMap();
        try (RfcConnection abap = new RfcConnection(new Socket("127.0.0.1", serverPort))) {
            abap.send("CALL ZCL_TEXTS", Arrays.asList("TEXT", "MISSING", "DOC", "@user=TESTER", "@language=D"));
            // Every callback of the program is answered until the reply to ZCL_TEXTS arrives; a
            // null message ends the loop.
            for (RfcConnection.Message m = abap.receive(); m != null; m = abap.receive()) {
                if (m.header.startsWith("CALL ")) {
                    List answer = answer(m);
                    if (answer == null) abap.send("ABAP", Arrays.asList("KEY=NOT_FOUND", "MESSAGE=not found"));
                    else abap.send("RETURN", answer);
                    continue;
                }
                // A reply other than RETURN fails with the reply's MESSAGE as the assertion text.
                assertEquals(m.get("MESSAGE"), "RETURN", m.header);
                for (String name : new String[] {"TEXT", "MISSING", "DOC"}) exports.put(name, m.get(name));
                break;
            }
        } finally {
            // The server is stopped even when the exchange fails.
            server.stop();
        }
        assertEquals("Modul X fehlt", exports.get("TEXT"));
        assertEquals("???ZCLTEXT/2???", exports.get("MISSING"));
        assertEquals("Dokument", exports.get("DOC"));
        Properties downloaded = new Properties();
        downloaded.load(new FileInputStream(download));
        assertEquals("Modul &1 fehlt", downloaded.getProperty("001"));
    }

    @Test
    public void localBundlesFallBackToTheLanguage() throws Exception {
        ResourceManager manager = com.sap.vmc.localization.ResourceManagerFactory.getManager("ZCLTEXTS");
        // de_CH has no bundle of its own here, so the German one answers.
        assertEquals("Modul X fehlt", manager.getMessageResource(new Locale("de", "CH")).getMessage("missing", new Object[] {"X"}));
        // The plain form gives null for an unknown key, while the form with false gives
        // "???key???".
        assertNull(manager.getMessageResource(Locale.GERMAN).getMessage("none"));
        assertEquals("???none???", manager.getMessageResource(Locale.GERMAN, false).getMessage("none"));

        TextResource texts = ResourceManagerFactory.getInstance().getResourceBundleManager("ZCLTEXTS")
                .getTextResource(new Locale("de", "AT"), false);
        assertEquals("Modul Y fehlt", texts.getText("missing", new Object[] {"Y"}));
        assertEquals("Modul Z fehlt", UnifiedResourceManagerFactory.get("ZCLTEXTS", true)
                .getMessageResource(Locale.GERMAN, false).getMessage("missing", new HashMap(), new Object[] {"Z"}));
    }
}
