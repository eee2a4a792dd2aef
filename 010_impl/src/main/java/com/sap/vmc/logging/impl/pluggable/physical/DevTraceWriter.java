package com.sap.vmc.logging.impl.pluggable.physical;

import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.logging.impl.config.PhysicalLogWriterConfiguration;
import com.sap.vmc.logging.impl.logical.LogMessage;
import com.sap.vmc.logging.impl.physical.PhysicalLogException;
import com.sap.vmc.logging.impl.physical.PhysicalLogWriter;
import com.sap.vmc.logging.impl.physical.text.CharConversionBuffer;
import com.sap.vmc.logging.impl.physical.text.Formatter;
import com.sap.vmc.logging.impl.service.LoggingService;
import com.sap.vmc.tracing.Tracer;
import com.sap.vmc.tracing.TracerFactory;

/**
 * This class implements the {@link PhysicalLogWriter} interface for the devtrace
 * files.
 * 
 */

public class DevTraceWriter
    implements
      PhysicalLogWriter,
      ResourceKeys
{

    /** The tracer shared by all instances to write to the kernel trace. */
    private static Tracer devTracer = null;

    /**
     * The formatter used to transform the 
     * {@link com.sap.vmc.logging.impl.logical.LogMessage LogMessages} 
     * into <code>String</code>s.
     */
    private Formatter formatter;

    /**
     * A reuseable {@link com.sap.vmc.logging.impl.physical.text.CharConversionBuffer CharConversionBuffer}
     * for performance reasons.
     */
    private CharConversionBuffer convBuffer;

    /**
     * Empty constructor.
     * 
     */
    public DevTraceWriter()
    {
    }
    
    /**
     * Configure the writer with the settings stored in the specified
     * <code>PhysicalLogWriterConfiguration</code>. The method is typically
     * called be the respective <code>PhysicalLogWriterConfiguration</code>
     * when the writer configuration is about to be added, so this parameter
     * will never be <code>null</code>. This method configures the writer
     * to write to the Kernel trace.
     * 
     * @param config the PhysicalLogWriterConfiguration containing the
     *               configuration data common for all instances writing to
     *               Kernel Trace files.
     * @throws WrongConfigException   if the configuration wrongly configures the
     *                                PhysicalLog.
     */
    public void configure(
        PhysicalLogWriterConfiguration config)
        throws
          WrongConfigException
    {
        // The tracer is static and created lazily by the first configure(); the check is not
        // synchronized.
        if (DevTraceWriter.devTracer == null)
        {
            DevTraceWriter.devTracer = TracerFactory.getTracer("J");
        }
        this.formatter = config.getFormatter();
        if (this.formatter == null)
        {
            // no Formatter specified for Log Writer
            // form the exception text
            String txt = LoggingService.getInstance().getServiceResource(
                "EX11");
            // A writer without a formatter is rejected, so writeMessage() can assume formatter is
            // set.
            throw new WrongConfigException(txt);
        }
        this.convBuffer = new CharConversionBuffer();
    }

    /**
     * Writes a single <code>LogMessage</code>. This method is heavily
     * performance-critical, because it is called for every single
     * log message to be written.
     * 
     * @param msg  the log message to be written
     * @throws PhysicalLogException   if an error occured during the message
     *                                write.
     */
    public void writeMessage(LogMessage msg)
        throws
          PhysicalLogException
    {
        // The shared buffer is reset for each message, so calls on one instance must not overlap.
        this.convBuffer.reset();
        this.formatter.format(msg, this.convBuffer);
        // Every message goes to the kernel trace with a fixed level of 2, whatever the message's
        // own severity.
        DevTraceWriter.devTracer.primitiveTrace(
            2, this.convBuffer.toString());
    }

    /**
     * Flushes the log writer's buffers.
     */
    public void flush()
    	throws PhysicalLogException
    {
        // no buffering implemented in DevTraceWriter...
    }
    
    /**
     * Returns a String representation of the writer's destination (for error
     * messages) and associated 
     * {@link PhysicalLogWriterConfiguration PhysicalLogWriterConfiguration(s)}.
     * 
     * @return a String representation of the writer's destination.
     */
    public String getDestinationDescription()
    {
        return "kernel trace file";
    }
}
