package com.sap.vmc.logging.impl.pluggable.physical;

import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.LogRecord;
import com.sap.vmc.logging.impl.config.FormatterConfiguration;
import com.sap.vmc.logging.impl.logical.LogMessage;
import com.sap.vmc.logging.impl.physical.text.CharConversionBuffer;
import com.sap.vmc.logging.impl.physical.text.Formatter;

/**
 * Converts a <code>LogMessage</code> into its plain formatted message text
 * followed by the configured line separator char(s).
 * Ignores attached byte arrays if existent.
 *
 */
public class PlainTextFormatter implements Formatter {

    /**
     * Set only by configure; format appends null as "null" if it is called before configure.
     */
    protected String lineSeparator;
    protected FormatterConfiguration formatterConfiguration;

    public void configure(FormatterConfiguration configuration) throws WrongConfigException {
        lineSeparator = configuration.getLineSeparator();
        formatterConfiguration = configuration;
    }


    /**
     * Formats the <code>LogMessage</code> (argument 1) into the char
     * buffer (argument 2), appending only the formatted message and the line separator.
     */
    public void format(LogMessage msg, CharConversionBuffer cb) {
        StringBuffer sb = cb.getStringBuffer();

        // convert and append the formatted localizable message
        cb.formatAndAppendMessage(msg.getMsgClear(), msg.getArguments());

        // mark the end of record by appending the new line separator(s)
        sb.append(lineSeparator);
    }

    public String getLineSeparator() {
        return lineSeparator;
    }


    public FormatterConfiguration getConfiguration() {
        return formatterConfiguration;
    }


    /**
     * Initializes the message field of the <code>LogRecord</code> provided with the
     * text of the <code>readMsg</code> byte array.
     */
    public void reconstruct(LogRecord record, byte[] readMsg) {
        // initialize the first field of the read record
        record.setField(0, new String(readMsg));
    }

}
