/*
 * Appends formatted log messages to one file and uses a shared lock so that writers sharing the
 * destination write whole messages one after another. configure must run first: it fetches the
 * lock, creates or checks the file, takes the formatter and builds the conversion buffer for the
 * configured encoding. writeMessage resets that buffer, lets the formatter fill it, converts it to
 * bytes and runs a reusable Runnable under the lock, which opens the file for append, writes the
 * bytes and closes it. Failures inside the Runnable reach the caller through a one-element array
 * field, because run() cannot throw checked exceptions.
 */
package com.sap.vmc.logging.impl.pluggable.physical;

import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.logging.impl.config.PhysicalLogWriterConfiguration;
import com.sap.vmc.logging.impl.config.ServiceConfiguration;
import com.sap.vmc.logging.impl.logical.LogMessage;
import com.sap.vmc.logging.impl.physical.PhysicalLogException;
import com.sap.vmc.logging.impl.physical.PhysicalLogWriter;
import com.sap.vmc.logging.impl.physical.text.CharConversionBuffer;
import com.sap.vmc.logging.impl.physical.text.ConversionException;
import com.sap.vmc.logging.impl.physical.text.Formatter;
import com.sap.vmc.logging.impl.service.LoggingService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

public class SingleFileWriter implements PhysicalLogWriter, ResourceKeys {


    /**
     * Locks come from this domain by name; configure asks for one using the raw destination
     * description, not the file's absolute path.
     */
    private static final SharingDomain SHARING_DOMAIN = ServiceConfiguration.SHARING_DOMAIN.getSharingDomain("SingleFileWriter");
    private File outFile;
    private Formatter formatter;
    private CharConversionBuffer convBuffer;

    private SharedLock sharedLock;
    /**
     * Built on the first write that yields bytes and reused afterwards; it reads outFile and
     * convBuffer when it runs, so each run writes whatever the buffer holds at that moment.
     */
    private Runnable lockedWriteRunnable;
    /**
     * Cleared at the start of each write and filled only by the Runnable; writeMessage is
     * synchronized, so one call's result cannot mix with another's.
     */
    private final PhysicalLogException[] writeException = new PhysicalLogException[1];


    // since more than one writer may use the same file,
    // a shared lock per destination helps to ensure that this file is always
    // a sequential, self-consistent succession of complete(!) messages
    // from different sources, preventing overlapping message bytes

    public void configure(PhysicalLogWriterConfiguration configuration) throws WrongConfigException {

        sharedLock = SHARING_DOMAIN.getSharedLock(configuration.getDestinationDescription());
        outFile = new File(configuration.getDestinationDescription());

        try {
            // An existing file is accepted here, because only writability is checked after this
            // call.
            outFile.createNewFile();
            if (!outFile.canWrite()) {
                outFile = null;
            }
        } catch (IOException iox) {
            outFile = null;
        }
        // Both failure paths above end here, with outFile set to null.
        if (outFile == null) {
            throw new WrongConfigException(getExcTextWithArg("EX09", configuration.getDestinationDescription())); // File creation failed
        }

        formatter = configuration.getFormatter();
        if (formatter == null) {
            throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX11")); // No formatter provided.
        }
        try {
            convBuffer = new CharConversionBuffer(configuration.getEncodingName());
        } catch (UnsupportedEncodingException ex) {
            throw new WrongConfigException(getExcTextWithArg("EX19", configuration.getEncodingName())); // Unsupported encoding encountered
        }
    }


    /**
     * Formats the message and appends it to the output file while holding the shared lock.
     * Wraps any conversion or output errors into <code>PhysicalLogException</code>.
     */
    public synchronized void writeMessage(LogMessage msg) throws PhysicalLogException {
        writeException[0] = null;
        try {
            convBuffer.reset();
            formatter.format(msg, convBuffer);
            // The file is only opened when the conversion reports a positive count; otherwise
            // nothing is written and no lock is taken.
            if (convBuffer.convert(formatter.getLineSeparator()) > 0) {
                if (lockedWriteRunnable == null) {
                    lockedWriteRunnable = new Runnable() {
                        public void run() {
                            OutputStream fos = null;
                            try {
                                // The file is opened in append mode for every message and closed
                                // again, so no handle is held between writes and flush has nothing
                                // to do.
                                fos = new FileOutputStream(outFile.getAbsolutePath(), true);
                                fos.write(convBuffer.getConversionResult(), 0, convBuffer.getConversionResultLength());
                                fos.close();
                            } catch (FileNotFoundException fex) {
                                writeException[0] = new PhysicalLogException("EX09", new Object[] {outFile.getName()}, fex); //File not found
                            } catch (IOException iox) {
                                writeException[0] = new PhysicalLogException("EX09", new Object[] {outFile.getName()}, iox); //File output failed
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException iox) {
                                        iox.printStackTrace();
                                    }
                                }
                            }
                        }
                    };
                }
                sharedLock.executeLocked(lockedWriteRunnable);
            }
        } catch (ConversionException cex) {
            // The unconverted text is passed along, so the exception shows which message could not
            // be converted.
            throw new PhysicalLogException("EX13", new Object[] {convBuffer.getStringBuffer()}, cex);
        }
        // Checked after executeLocked returns, so the lock is no longer held when the stored
        // exception is thrown.
        if (writeException[0] != null) {
            throw writeException[0];
        }
    }


    /**
     * This implementation does not buffer anything, thus does nothing.
     */
    public void flush() throws PhysicalLogException {
    }

    /**
     * Returns the absolute path of the output file, or "null" if there is none.
     */
    public String getDestinationDescription() {
        // Returns the string "null" rather than a null reference.
        return (outFile == null ? "null" : outFile.getAbsolutePath());
    }

    private static String getExcTextWithArg(Object resourceKey, Object argument) {
        return MessageFormat.format(LoggingService.getInstance().getServiceResource(resourceKey), argument);
    }

}
