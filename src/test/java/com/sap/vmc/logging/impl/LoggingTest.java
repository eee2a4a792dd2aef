/*
 * Tests the logging library: trace and log entries are written through Location and
 * LocalizableCategory, flushed and read back through LoggingService readers. Other tests check
 * severities set at run time through LogController, a serialized copy of the
 * SharedRuntimeConfiguration, an empty IndexRecordsSet, and a LogFormatter format and reconstruct
 * round trip of message arguments. The find helper scans a reader from index 0 for a record whose
 * field 0 contains a text, and fails the test if none does.
 */
package com.sap.vmc.logging.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;
import com.sap.vmc.logging.LogController;
import com.sap.vmc.logging.LogReader;
import com.sap.vmc.logging.LogRecord;
import com.sap.vmc.logging.LoggingService;
import com.sap.vmc.logging.LoggingServiceFactory;
import com.sap.vmc.logging.impl.config.SharedRuntimeConfiguration;
import com.sap.vmc.logging.impl.logical.IndexRecord;
import com.sap.vmc.logging.impl.logical.LogMessage;
import com.sap.vmc.logging.impl.logical.LogNameString;
import com.sap.vmc.logging.impl.logical.LogRecordImpl;
import com.sap.vmc.logging.impl.physical.text.CharConversionBuffer;
import com.sap.vmc.logging.impl.pluggable.physical.IndexRecordsSet;
import com.sap.vmc.logging.impl.pluggable.physical.LogFormatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Traces and logs written through the logging API and the pipeline of the shipped logging
 * configuration, and read back through the logging service.
 */
public class LoggingTest {

    @Test
    public void traceAndLogAreReadBackThroughTheLoggingService() {
        LoggingService service = LoggingServiceFactory.getInstance();
        // The nanoTime suffix makes the text unique, so find cannot match records left in the logs
        // by earlier runs.
        String text = "trace read back " + System.nanoTime();
        Location loc = Location.getLocation("com.sap.vmc.test.Logging");
        loc.errorT("readBack", text);
        LocalizableCategory.getCategory("/System", "Test").error(loc, "ZVMC_TEST", 1, "Log entry &1", text);
        // The records have to be flushed to the logs before the readers below can find them.
        Location.getRoot().flushAll();

        // The log name "" is the trace, which is read next.
        assertTrue(Arrays.asList(service.getReadableLogNames()).contains(""));
        // Field 6 of a trace record holds the location name.
        assertEquals("com.sap.vmc.test.Logging", find(service.getLogReader(new String[] { "" }), text).getField(6));
        // The "&1" in the message takes the first argument, so the entry reads back as "Log entry
        // " followed by the text, from the log "/".
        LogRecord logged = find(service.getLogReader(new String[] { "/" }), "Log entry " + text);
        // An error entry carries severity 500, the same level that below keeps errors on and turns
        // warnings off.
        assertEquals(new Integer(500), logged.getField(2));
        assertTrue(service.getUsedLogNames().length > 0);
    }

    @Test
    public void aSeveritySetAtRunTimeTakesEffect() {
        Location loc = Location.getLocation("com.sap.vmc.test.Severity");
        LogController controller = loc;
        controller.setEffectiveSeverity(500);
        assertFalse(loc.beWarning());
        assertTrue(loc.beError());
        // below the location the setting holds as well
        assertFalse(Location.getLocation("com.sap.vmc.test.Severity.sub").beWarning());
        // With 100, debug output is on as well.
        controller.setEffectiveSeverity(100);
        assertTrue(loc.beDebug());
        // Resets the severities set here so they do not carry into later tests.
        controller.resetAll();
    }

    @Test
    public void aCopyOfTheSharedRuntimeConfigurationKeepsTheSeverities() throws Exception {
        // other instances read the shared runtime configuration as a deserialized copy
        SharedRuntimeConfiguration config = com.sap.vmc.logging.impl.service.LoggingService.getInstance()
            .getServiceConfiguration().getSharedRuntimeConfiguration();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(config);
        out.close();
        SharedRuntimeConfiguration copy = (SharedRuntimeConfiguration)
            new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        LogNameString name = new LogNameString("/System");
        assertEquals(config.getEffectiveSeverity(name), copy.getEffectiveSeverity(name));
    }

    @Test
    public void aRecordIsNotFoundInAnEmptyIndexRecordsSet() {
        // A record absent from the set is reported at position -1.
        assertEquals(-1, new IndexRecordsSet().getPosition(new IndexRecord()));
    }

    @Test
    public void emptyArgumentsAreReadBackInTheirPlaces() {
        LogMessage msg = new LogMessage(null);
        msg.setLogController(Location.getLocation("com.sap.vmc.test.Formatter"));
        msg.setThreadName("main");
        // The pattern has four placeholders, while five arguments are set.
        msg.setMsgID("KEY", "com.sap.vmc.test.Bundle", "{0} {1} {2} {3}");
        // The arguments cover null, empty, and leading and trailing colons, the cases where the
        // text form could lose or shift an argument.
        msg.setArguments(new Object[] { "a", null, "", ":b", "c:" });
        msg.setArgumentsMap(Collections.singletonMap("k", ""));
        CharConversionBuffer cb = new CharConversionBuffer();
        // An instance initializer of an anonymous subclass fixes the line separator used by
        // format.
        LogFormatter formatter = new LogFormatter() { { lineSeparator = "\n"; } };
        formatter.format(msg, cb);
        LogRecordImpl record = new LogRecordImpl();
        // Reconstruct parses the formatted text back into record fields.
        formatter.reconstruct(record, cb.getStringBuffer().toString().getBytes());
        // All five arguments come back in place, with the null read back as an empty string, in
        // field 13, and the argument map in field 14.
        assertArrayEquals(new Object[] { "a", "", "", ":b", "c:" }, (Object[]) record.getField(13));
        assertEquals(Collections.singletonMap("k", ""), record.getField(14));
    }

    private static LogRecord find(LogReader reader, String text) {
        assertNotNull(reader);
        // The reader is refreshed and rewound, so records written since it was obtained are
        // included and the scan starts at the first one.
        reader.update();
        reader.setIndex(0);
        while (reader.hasNext()) {
            LogRecord record = reader.next();
            if (String.valueOf(record.getField(0)).contains(text)) {
                return record;
            }
        }
        fail("not read back: " + text);
        // The return is never reached after fail, but the method still needs it to compile.
        return null;
    }
}
