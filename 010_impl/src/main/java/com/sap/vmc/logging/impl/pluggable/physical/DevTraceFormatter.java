package com.sap.vmc.logging.impl.pluggable.physical;

import com.sap.vmc.logging.LogRecord;
import com.sap.vmc.logging.Severity;
import com.sap.vmc.logging.impl.logical.LogMessage;
import com.sap.vmc.logging.impl.physical.text.CharConversionBuffer;

/**
 * Formats semantic LogMessages into strings for developer trace file output.
 */
public class DevTraceFormatter
    extends
      AbstractFormatter
{

    /** width of the log controller name column */
    protected static final int LC_SLOTLEN = 50;

    /** width of the severity column */
    protected static final int SEV_SLOTLEN = 8;

    /** bytes written in a line with a hex dump of a byte array */
    protected static final int BYTES_PER_LINE = 32;

    /**
     * Performs log string assembly for the <code>DevTraceWriter</code>. A line
     * consists of the severity, the log controller name, the VM ID, the thread
     * name, the optional sublocation and the message, followed by the optional
     * exception stack trace and byte array dump.
     */
    public void format(LogMessage msg, CharConversionBuffer cb)
    {
        StringBuffer sb = cb.getStringBuffer();
        // 1 severity
        appendPaddedText(sb, Severity.toString(msg.getSeverity()), SEV_SLOTLEN);

        // 2 Log controller name
        String name = msg.getLogController().getName();
        int nameLength = name.length();
        // check if spaces have to be appended. If logController name is too
        // long, the first characters will be cut to leave placeholder:
        int padLength = LC_SLOTLEN - nameLength;
        // A name exactly LC_SLOTLEN long fits and receives no padding.
        if (padLength >= 0)
        {
            // complete name fits into column.
            sb.append(name);
        }
        else
        {
            // name is too long, avoid padding:
            padLength -= 3;
            sb.append("...");
            // if name is actually longer than placeholder length...
            if (-padLength < nameLength)
            {
                appendSubstring(sb, name, -padLength);
            }
        }
        // Do not supply information. In case log controller name is too long,
        // human user will have the "..." placeholders anyway.

        // and now append padding spaces:
        if (padLength > 0)
        {
            pad(sb, padLength);
        }

        // 3 VMID
        sb.append(" VM").append(msg.getVmID()).append(' ');

        //  4 append thread name:
        sb.append(" [").append(msg.getThreadName()).append(']').append(' ');

        // 5 append sublocation name:
        String subloc = msg.getSublocation();
        if (subloc != null && subloc.length() > 0)
        {
            sb.append(subloc).append(": ");
        }

        // 6 append message:
        cb.formatAndAppendMessage(msg.getMsgClear(), msg.getArguments());

        // 7 append message's throwable:
        Throwable ex = msg.getMsgException();
        if (ex != null)
        {
            // The stack trace starts on its own line, and printStackTrace writes through the
            // buffer's PrintWriter.
            sb.append(this.lineSeparator); //start with new line!
            String sstring = msg.getExceptionStartString();
            if (sstring != null)
            {
                sb.append(sstring);
            }
            ex.printStackTrace(cb.getPrintWriter());
        }

        // 8 append message's byte array:
        byte[] ba = msg.getByteArray();
        // only append byte array if the length is positive:
        if (ba != null && ba.length > 0)
        {
            sb.append(this.lineSeparator);
            appendByteArray(sb, ba, BYTES_PER_LINE, this.lineSeparator);
        }

        // 9 apply line wrapping:
        applyLineWrapping(sb);
    }

    /**
     * Reconstructs the fields of a log record from the given formatted log
     * message. This method is the reverse operation of 'format'.
     * 
     * @param record
     *          event record for which fields are retrieved from the message.
     * @param readMsg
     *          formatted log message.
     * @see Formatter#reconstruct
     */
    public void reconstruct(LogRecord record, byte[] readMsg)
    {
        StringBuffer buffer = new StringBuffer(new String(readMsg));
        int pos = 0;

        // Wrap separators are removed before parsing so that the fixed column offsets of the
        // format line up again.
        if (this.lineWrapLength > 0)
        {
            // remove any line break inserted into message string
            // due to line wrapping:
            for (pos = buffer.indexOf(this.lineWrapSeparator); pos >= 0; pos = buffer
                    .indexOf(this.lineWrapSeparator, pos))
            {
                // The search continues at the same position, because the following text has
                // shifted left into it.
                buffer.delete(pos, pos + this.wrapSepLength);
            }
        }

        // Fields are read in the same order and widths as format() writes them.
        pos = 0;

        // 1 Reconstruct severity from formatted message
        pos = reconstructSeverity(record, buffer, pos);

        // 2 Reconstruct Log Controller Name from formatted message
        pos = reconstructLCName(record, buffer, pos);

        // 3 VM ID is not reconstructed

        // 4 Reconstruct thread name
        pos = reconstructThreadName(record, buffer, pos);

        // 5 the sublocation name is not reconstructed, it stays part of the
        // message string.

        // 6 set the rest of the string as message
        record.setField(0, buffer.substring(pos));
    }

    /**
     * Helper method reconstructing severity from formatted log message. It is
     * only set if the record has no severity yet.
     * 
     * @param record
     *          log record being reconstructed.
     * @param buffer
     *          the formatted log message.
     * @param pos
     *          starting position to retrieve severity field from.
     * @return position for next action.
     */
    private int reconstructSeverity(LogRecord record, StringBuffer buffer,
            int pos)
    {
        boolean skip = true;

        // Severity is parsed only when field 2 is null or holds the integer 0.
        Object fieldObj = record.getField(2);
        if (fieldObj == null)
        {
            skip = false;
        }
        else if (fieldObj instanceof Integer && ((Integer) fieldObj).intValue() == 0)
        {
            skip = false;
        }

        if (!skip)
        {
            // Throws StringIndexOutOfBoundsException if the message is shorter than SEV_SLOTLEN
            // after pos.
            String severityT = buffer.substring(pos, pos + SEV_SLOTLEN).trim();
            int severity = Severity.parse(severityT);
            record.setField(2, new Integer(severity));
        }
        return pos + SEV_SLOTLEN;
    }

    /**
     * Helper method reconstructing log controller name from formatted log
     * message.
     * 
     * @param record
     *          log record being reconstructed.
     * @param buffer
     *          the formatted log message.
     * @param pos
     *          starting position to retrieve field and make a string from.
     * @return position for next action.
     */
    private int reconstructLCName(LogRecord record, StringBuffer buffer, int pos)
    {
        Object fieldObj = record.getField(6);
        if (fieldObj == null)
        {
            String locContrName = buffer.substring(pos, pos + LC_SLOTLEN)
                    .trim();
            record.setField(6, locContrName);
        }
        // Assumes a fixed-width column, so a name cut with "..." by format() is read back in its
        // shortened form.
        return pos + LC_SLOTLEN;
    }

    /**
     * Helper method reconstructing thread name from formatted log message.
     * 
     * @param record
     *          log record being reconstructed.
     * @param buffer
     *          the formatted log message.
     * @param pos
     *          starting position to retrieve field and make a string from.
     * @return position for next action.
     */
    private int reconstructThreadName(LogRecord record, StringBuffer buffer,
            int pos)
    {
        int openPos;
        int closePos = pos;

        // The thread name is found by the first bracket pair after pos; a bracket inside the VM ID
        // text would mislead it.
        openPos = buffer.indexOf("[", pos);
        if (openPos >= 0)
        {
            closePos = buffer.indexOf("]", openPos);
            if (closePos >= 0)
            {
                Object fieldObj = record.getField(5);
                if (fieldObj == null)
                {
                    String threadName = buffer.substring(openPos + 1, closePos)
                            .trim();
                    record.setField(5, threadName);
                }
            }
            else
            {
                // return start position if closePos is no valid index at all
                return pos;
            }
        }
        else
        {
            // return start position if openPos is no valid index at all
            return pos;
        }

        // When either bracket is missing, pos is returned unchanged and the rest of the text
        // becomes the message.
        return closePos + 1;
    }

}
