package com.sap.vmc.logging.impl.pluggable.physical;

import com.sap.vmc.logging.LogRecord;
import com.sap.vmc.logging.Severity;
import com.sap.vmc.logging.impl.logical.LogMessage;
import com.sap.vmc.logging.impl.logical.LogRecordImpl;
import com.sap.vmc.logging.impl.physical.text.CharConversionBuffer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Converts a <code>LogMessage</code> into text consisting of the padded severity,
 * the padded logging controller name, the thread name and the formatted message,
 * followed by an attached exception stack trace and an attached byte array (if any).
 * The byte content of the message is written out immediately after the
 * formatted text of the message. It starts always on a fresh line and is itself
 * split into lines of <code>BYTES_PER_LINE</code> bytes.
 * Optionally appends additional localization info for <code>LogRecords</code> (if available) at
 * the end of each record (see constant <code>localizationSeparator</code>), so that
 * <code>reconstruct()</code> can later restore it when reading files produced by instances
 * of this class.
 */
public class LogFormatter extends AbstractFormatter {
    /**
     * The length of the logging controller field padded / truncated to.
     */
    protected final static int LC_SLOTLEN = 50;
    /**
     * The length of the severity field padded / truncated to.
     */
    protected final static int SEV_SLOTLEN = 8;
    /**
     * The number of bytes to write in one line for an attached byte array.
     */
    protected final static int BYTES_PER_LINE = 32;

    /**
     * The tag letters written after the localization separator; reconstructLocalization reads the
     * same letters back, so a change here must be made on both sides.
     */
    protected final static char LOC_TYPE_MSGCLASS = 'M';
    protected final static char LOC_TYPE_RESBUNDLE = 'R';

    /**
     * Searched with lastIndexOf when reading, so the localization block must come last in a
     * record; a message text containing this sequence would be taken for the start of the block.
     */
    protected final static String localizationSeparator = "\t#LOC#";


    /**
     * Formats the <code>LogMessage</code> (argument 1) into the char
     * buffer (argument 2), wrapping long lines if enabled and appending
     * localization info if the record carries any.
     */
    public void format(LogMessage msg, CharConversionBuffer cb) {
        LogRecordImpl record = msg.getLogRecord();
        StringBuffer sb = cb.getStringBuffer();

        // mark the begin of record by padding the severity field
        // to a fixed length
        appendPaddedText(sb, Severity.toString(msg.getSeverity()), SEV_SLOTLEN);

        // do the same for the logging controller name (remember possible truncation)
        String controllerName = msg.getLogController().getName();
        // Names longer than LC_SLOTLEN are cut from the left and prefixed with "...", so the field
        // stays exactly 50 chars wide: a 60-char name gives padLength -10, then -13, and the last
        // 47 chars follow the dots.
        int nameLength = controllerName.length();
        int padLength = LC_SLOTLEN - nameLength;
        if (padLength >= 0) {
            sb.append(controllerName);
        } else {
            // Reserving room for the three dots makes padLength more negative, which also keeps
            // the later pad call from running in this branch.
            padLength -= 3;
            sb.append("...");
            // Only false for names of 48 or 49 chars, where the dots plus the skipped part would
            // leave nothing to append.
            if (-padLength < nameLength) {
                appendSubstring(sb, controllerName, -padLength);
            }
        }
        // Zero padding is needed when the name is exactly LC_SLOTLEN long.
        if (padLength > 0) {
            pad(sb, padLength);
        }

        // append the thread name in brackets
        sb.append(" [").append(msg.getThreadName()).append(']').append(' ');

        // convert and append the formatted localizable message
        cb.formatAndAppendMessage(msg.getMsgClear(), msg.getArguments());

        // remember where the message ends to later mark begin and end of tail
        int tail_start = sb.length();

        // append the stack backtrace if an exception is attached
        Throwable ex = msg.getMsgException();
        // The stack trace goes through the buffer's PrintWriter, which is assumed to write into
        // the same StringBuffer, so it ends up between tail_start and tail_end.
        if (ex != null) {
            sb.append(lineSeparator);
            String sstring = msg.getExceptionStartString();
            if (sstring != null) {
                sb.append(sstring);
            }
            ex.printStackTrace(cb.getPrintWriter());
        }

        // append the attached byte array if present;
        // it starts again on a fresh line and is wrapped after BYTES_PER_LINE bytes
        byte[] bytes = msg.getByteArray();
        // An empty array adds nothing, not even the line separator.
        if (bytes != null && bytes.length > 0) {
            sb.append(lineSeparator);
            appendByteArray(sb, bytes, BYTES_PER_LINE, lineSeparator);
        }

        // get the last char of the tail (if there is a tail at all)
        int tail_end = sb.length() - 1;

        // if enabled, break up lines longer than 'lineWrapLength' chars
        // by inserting 'lineWrapSeparator'
        if (lineWrapLength > 0 && wrapSepLength > 0 && lineSeparator.length() > 0 && sb.length() > lineWrapLength) {
            // Only the first line starts at 0; later lines start right after the previous
            // separator plus any inserted wrap separators.
            int lineStart = 0;                      // start of the current line
            int lineBreakPos = sb.indexOf(lineSeparator);
            if (lineBreakPos < 0) {                 // no separator char(s) found
                lineBreakPos = sb.length();
            }
            int lineLength = lineBreakPos; // length of the line without the separator char(s)

            // Every insert shifts the rest of the buffer by wrapSepLength, so the next search
            // start is taken from the position after the last inserted wrap separator.
            while (lineStart < sb.length()) {   // break it up at lineWrapLength position
                while (lineLength > lineWrapLength) {
                    lineStart += lineWrapLength;
                    sb.insert(lineStart, lineWrapSeparator);
                    lineStart += wrapSepLength;
                    lineLength -= lineWrapLength;
                } // break it at lineWrapLength positions as long as
                // the rest of the line is too long

                lineStart += lineLength + lineSeparator.length();
                // Wrapping runs before tail_start and tail_end are written and inserts chars
                // without updating them; reconstruct removes the wrap separators first, which
                // restores the offsets they refer to.
                lineBreakPos = sb.indexOf(lineSeparator, lineStart);
                if (lineBreakPos < 0) {                   // no separator char(s) found
                    lineBreakPos = sb.length();
                }
                lineLength = lineBreakPos - lineStart;    // length without the separator char(s)
            }
        }

        // append the additional localization info if available at the very
        // end before the final line separator(s),
        // if the <code>LogRecord</code> contains a <code>MessageClass</code>
        // class name and message code or a <code>ResourceBundle</code> name and message key
        boolean isMsgClass = record.isMessageClass();
        boolean isResBundle = record.isResourceBundle();
        // Fields written here are read back by reconstructLocalization in the same order: tag,
        // name, code or key, argument count and args, map size and entries, then optionally tail
        // start and end.
        if (isMsgClass || isResBundle) {
            // Control chars are TAB '#' 'L' 'O' 'C' '#'

            // append the leading special separator chars
            // for easy recognition when reading from end
            sb.append(localizationSeparator);

            // only one type of localization info is to be given -
            // append the relevant fields
            if (isMsgClass) {
                // Colons inside the class name are not doubled, unlike the arguments, so a name
                // containing ':' would split into extra tokens when read back.
                sb.append(LOC_TYPE_MSGCLASS).append(':'); // set tag
                sb.append(record.getMessageClassName()).append(':');
                sb.append(record.getMsgCode()).append(':');
            } else {
                sb.append(LOC_TYPE_RESBUNDLE).append(':'); // set tag
                sb.append(record.getResourceBundleName()).append(':');
                sb.append(record.getMsgKey()).append(':');
            }
            // prepare message arguments for later reuse
            appendArgsLocInfo(sb, msg.getArguments());
            // prepare message arguments map for later reuse
            appendArgsMapLocInfo(sb, msg.getArgumentsMap());

            // add tail (i.e. stack trace and / or byte arrays) only if it contains text,
            // as starting position ('tail_start') and ending position ('tail_end'), being 0-based
            if (tail_start >= 0 && tail_end > tail_start) {
                // Offsets are absolute within the record, counted from the severity field;
                // reconstruct subtracts the head length so they become relative to the message
                // field.
                sb.append(tail_start).append(':');
                sb.append(tail_end).append(':');
            }
        }

        // finally append the line separator(s)
        sb.append(lineSeparator);
    }




    /**
     * Appends a field containing the number of arguments encountered and then all
     * the arguments themselves to the buffer passed in. The string representation
     * of each argument is used. A colon is used as field delimiter. Trailing null
     * arguments are not counted, other nulls are written as empty arguments. A colon
     * within the string representation of an object is doubled, and an argument that is
     * empty or starts with a colon or a backslash gets a leading backslash.
     */
    private void appendArgsLocInfo(StringBuffer sb, Object[] args) {
        // Writing "0:" keeps the field count fixed, so the reader can always parse an argument
        // count.
        if (args == null) {
            sb.append("0:");
            return;
        }

        // get the number of relevant args and store it in the first field
        // (there may be unassigned array elements at the end)
        int length = args.length;
        // Trailing nulls are dropped: {"a", null, null} is written as "1:a:".
        while (length > 0) {
            if (args[length - 1] != null) {
                break;
            }
            length--;
        }

        sb.append(length).append(':');

        // store the string values of each of these args in consecutive subfields,
        // separated by colons
        for (int i = 0; i < length; i++) {
            String arg = "";
            // An inner null becomes an empty argument and is read back as the empty string, not null.
            if (args[i] != null) {
                arg = args[i].toString();
            }
            // The colon of an empty field, or a leading doubled colon, would join the colon before
            // it into an escaped colon: "a", "", "b" would be written as "a::b:" and read back as
            // "a:b". A leading backslash keeps them apart ("a:\:b:"); reconstructLocalization
            // takes it off again.
            if (arg.length() == 0 || arg.charAt(0) == ':' || arg.charAt(0) == '\\') {
                sb.append('\\');
            }
            for (int j = 0; j < arg.length(); j++) {
                char c = arg.charAt(j);
                sb.append(c);
                // Doubling the colon lets nextToken tell it apart from a field separator: "a:b" is
                // written as "a::b:".
                if (c == ':') {
                    sb.append(':');
                }
            }
            sb.append(':');
        }

    }


    /**
     * Appends a field containing the number of map entries and then key and value
     * of each entry to the buffer passed in. The string representation
     * of each key and value is used. Colon is used as separator.
     * A colon within the string representation of an object is doubled, and a leading
     * backslash is added as for the arguments (see <code>appendArgsLocInfo</code>).
     */
    private void appendArgsMapLocInfo(StringBuffer sb, Map argsMap) {
        // A null map is written the same as an empty one, so the reader cannot tell the two apart.
        if (argsMap == null) {
            sb.append("0:");
            return;
        }

        // get the number of args and store it in the first field
        sb.append(argsMap.size()).append(':');

        // store the string values of key and value of each of these args in consecutive subfields
        String key = null;
        String val = null;
        for (Iterator entries = argsMap.entrySet().iterator(); entries.hasNext();) {
            Map.Entry entry = (Map.Entry) entries.next();
            // Null keys or values would throw here.
            key = entry.getKey().toString();
            if (key.length() == 0 || key.charAt(0) == ':' || key.charAt(0) == '\\') {
                sb.append('\\');
            }
            for (int j = 0; j < key.length(); j++) {
                char c = key.charAt(j);
                sb.append(c);
                if (c == ':') {
                    sb.append(':');
                }
            }
            sb.append(':');
            val = entry.getValue().toString();
            if (val.length() == 0 || val.charAt(0) == ':' || val.charAt(0) == '\\') {
                sb.append('\\');
            }
            for (int j = 0; j < val.length(); j++) {
                char c = val.charAt(j);
                sb.append(c);
                if (c == ':') {
                    sb.append(':');
                }
            }
            sb.append(':');
        }
    }


    /**
     * Initializes all fields of the <code>LogRecord</code> provided with the respective
     * information extracted from the <code>readMsg</code> byte array and tries to extract
     * additional localization info written to the file.
     */
    public void reconstruct(LogRecord record, byte[] readMsg) {
        //build a string buffer out of the byte array argument
        StringBuffer buffer = new StringBuffer(new String(readMsg));

        // Wrap separators must be removed before any fixed-width field is parsed, otherwise the 8-
        // and 50-char slots would be shifted.
        int pos = 0;

        //remove the line wrap separators (if any)
        if (lineWrapLength > 0) {
            pos = buffer.indexOf(lineWrapSeparator);
            while (pos >= 0) {
                buffer.delete(pos, pos + wrapSepLength);
                pos = buffer.indexOf(lineWrapSeparator, pos);
            }
        }

        // The order matters: each step returns the position where the next field starts, and the
        // message text starts after the thread name.
        pos = reconstructSeverity(record, buffer, 0);
        pos = reconstructLCName(record, buffer, pos);
        pos = reconstructThreadName(record, buffer, pos);

        // remove additional localization info (if any)
        reconstructLocalization(record, buffer, pos);

        // initialize the message field of the read record
        record.setField(0, buffer.substring(pos));
    }


    /**
     * Tries to extract a <code>Severity</code> from the <code>LogRecord</code> field
     * within the string buffer starting after position <code>pos</code>.
     * If successful, stores it into the record and returns the position
     * of the next character following the field.
     * If unsuccessful, returns <code>pos</code> and does not write anything to the record.
     *
     * @see com.sap.vmc.logging.Severity
     * @see com.sap.vmc.logging.impl.logical.LogRecordImpl
     * @see com.sap.vmc.logging.LogRecord
     */
    private int reconstructSeverity(LogRecord record, StringBuffer buffer, int pos) {
        int pos2 = pos + SEV_SLOTLEN;
        boolean skip = true;
        // Field 2 is overwritten only if it is unset or holds 0, so a severity already set on the
        // record wins over the text.
        Object fieldObj = record.getField(2);
        if (fieldObj == null) {
            skip = false;
        } else {
            if (fieldObj instanceof Integer) {
                if (((Integer) fieldObj).intValue() == 0) {
                    skip = false;
                }
            }
        }

        if (!skip) {
            if (pos2 <= buffer.length()) {
                String severityT = buffer.substring(pos, pos2).trim();
                try {
                    int severity = Severity.parse(severityT);
                    record.setField(2, new Integer(severity));
                } catch (IllegalArgumentException e) {
                    // A failed parse returns the start position, leaving the severity chars in
                    // front of the later fields.
                    pos2 = pos;
                }
            } else {
                pos2 = pos;
            }
        }
        return pos2;
    }


    /**
     * Tries to extract a <code>LoggingController</code> name from the <code>LogRecord</code>
     * field within the string buffer starting after position <code>pos</code>.
     * If successful, stores the name into the record and returns the position
     * of the next character following the field.
     * If unsuccessful, returns <code>pos</code> and does not write anything to the record.
     *
     * @see com.sap.vmc.logging.impl.logical.LogRecordImpl
     * @see com.sap.vmc.logging.LogRecord
     */
    private int reconstructLCName(LogRecord record, StringBuffer buffer, int pos) {
        // Position advances by LC_SLOTLEN only when field 6 was empty; if it was already set, the
        // controller name chars remain at the start of the message.
        int pos2 = pos + LC_SLOTLEN;
        Object fieldObj = record.getField(6);
        if (fieldObj == null) {
            if (pos2 <= buffer.length()) {
                String locContrName = buffer.substring(pos, pos2).trim();
                record.setField(6, locContrName);
            } else {
                pos2 = pos;
            }
        }

        return pos2;
    }


    /**
     * Tries to extract a thread name from the <code>LogRecord</code>
     * field within the string buffer starting after position <code>pos</code>.
     * If successful, stores the name into the record and returns the position
     * of the next character following the field.
     * If unsuccessful, returns <code>pos</code> and does not write anything to the record.
     *
     * @see com.sap.vmc.logging.impl.logical.LogRecordImpl
     * @see com.sap.vmc.logging.LogRecord
     */
    private int reconstructThreadName(LogRecord record, StringBuffer buffer, int pos) {
        // Searches the first '[' after the head, so a thread name containing ']' ends early.
        int pos1 = buffer.indexOf("[", pos);
        if (pos1 >= 0) {
            int pos2 = buffer.indexOf("]", pos1);
            if (pos2 >= 0) {
                Object fieldObj = record.getField(5);
                if (fieldObj == null) {
                    String threadName = buffer.substring(pos1 + 1, pos2).trim();
                    record.setField(5, threadName);
                }
                // The blank after ']' is not skipped and stays as the first char of the message.
                return pos2 + 1;
            }
        }

        return pos;
    }


    /**
     * Tries to extract additional localization info from the end of the string buffer.
     * If successful, stores the fields into the <code>LogRecord</code>
     * and removes the localization info from the buffer.
     * If unsuccessful, does not write anything to the record.
     *
     * @see com.sap.vmc.logging.impl.logical.LogRecordImpl
     * @see com.sap.vmc.logging.LogRecord
     */
    private void reconstructLocalization(LogRecord record, StringBuffer buffer, int headPos) {
        // lastIndexOf is used because the block sits at the end and the message text before it may
        // contain anything.
        int startPos = buffer.lastIndexOf(localizationSeparator);
        if (startPos >= 0) { // otherwise: no localization info

            int ii;
            ii = startPos + localizationSeparator.length();

            // parsing starts here
            StringBuffer tmp = null;
            boolean isMsgClass = false;
            boolean isResBundle = false;
            String resourceName = null;
            String msgID = null;
            int msgCode = -1;
            Object[] args = null;
            HashMap argsMap = null;
            int tail_start = -1; // not available
            int tail_end = -1;

            // proceed first part of this mark field
            boolean valid = buffer.length() >= (ii + 9);
            if (valid) {
                // An unknown tag leaves both flags false; parsing goes on, and later numeric
                // checks reject or accept the block.
                if (buffer.charAt(ii + 1) == ':') {
                    if (buffer.charAt(ii + 0) == LOC_TYPE_MSGCLASS) {
                        isMsgClass = true;
                    } else if (buffer.charAt(ii + 0) == LOC_TYPE_RESBUNDLE) {
                        isResBundle = true;
                    }
                }
            }

            // get the first string token: resourceName
            if (valid) {
                valid = false;
                tmp = new StringBuffer();
                ii += 2;
                ii = nextToken(buffer, tmp, ii, ':');
                if (tmp.length() > 0) {
                    resourceName = tmp.toString();
                    valid = true;
                }
            }

            // get the second string token: msgID or msgCode
            if (valid) {
                valid = false;
                tmp.setLength(0);
                ii = nextToken(buffer, tmp, ii, ':');
                if (tmp.length() > 0) {
                    if (isResBundle) {
                        msgID = tmp.toString();
                        valid = true;
                    } else {
                        try {
                            // A tag other than 'R' is parsed as a message class, so its second
                            // token must be numeric.
                            msgCode = Integer.parseInt(tmp.toString());
                            valid = true;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            valid = false;
                        }
                    }
                }
            }

            // get the third token - the number of relevant args
            if (valid) {
                valid = false;
                tmp.setLength(0);
                ii = nextToken(buffer, tmp, ii, ':');
                int argsCount = -1;
                if (tmp.length() > 0) {
                    try {
                        argsCount = Integer.parseInt(tmp.toString());
                        if (argsCount > 0) {
                            // Zero arguments leave args null, which is stored as field 13.
                            args = new Object[argsCount];
                        }
                        valid = true;
                    } catch (NumberFormatException e) {
                        valid = false;
                    }
                }

                // get the subsequent few token: String representation of each arg as string token
                if (valid) {
                    for (int i = 0; i < argsCount; i++) {
                        tmp.setLength(0);
                        // If the buffer runs out, the remaining args become empty strings, not
                        // null.
                        ii = nextToken(buffer, tmp, ii, ':');
                        // the leading backslash that appendArgsLocInfo adds is taken off
                        args[i] = tmp.length() > 0 && tmp.charAt(0) == '\\' ? tmp.substring(1) : tmp.toString();
                    }
                }
            }

            // get the fourth token - the number of argsMap args
            if (valid) {
                valid = false;
                tmp.setLength(0);
                ii = nextToken(buffer, tmp, ii, ':');
                int argsCount = -1;
                if (tmp.length() > 0) {
                    try {
                        argsCount = Integer.parseInt(tmp.toString());
                        if (argsCount > 0) {
                            argsMap = new HashMap(argsCount);
                        }
                        valid = true;
                    } catch (NumberFormatException e) {
                        valid = false;
                    }
                }

                // get the subsequent few token: String representation of each key and value as string token
                if (valid) {
                    String key = null;
                    String val = null;
                    for (int i = 0; i < argsCount; i++) {
                        tmp.setLength(0);
                        ii = nextToken(buffer, tmp, ii, ':');
                        key = tmp.length() > 0 && tmp.charAt(0) == '\\' ? tmp.substring(1) : tmp.toString();
                        tmp.setLength(0);
                        ii = nextToken(buffer, tmp, ii, ':');
                        val = tmp.length() > 0 && tmp.charAt(0) == '\\' ? tmp.substring(1) : tmp.toString();
                        argsMap.put(key, val);
                    }
                }
            }

            // get the next token: tail_start
            if (valid) {
                tmp.setLength(0);
                // iiTail is used so that ii moves past the tail offsets only when both parse.
                int iiTail = nextToken(buffer, tmp, ii, ':');
                if (tmp.length() > 0) {
                    try {
                        tail_start = Integer.parseInt(tmp.toString());
                        tmp.setLength(0);
                    } catch (NumberFormatException e) {
                        // An unparseable tail start leaves tail_start at -1 and the block still
                        // counts as valid.
                        valid = true;
                    }
                    if (tail_start >= 0) { // tail may be valid
                        // get the next token: tail_end
                        try {
                            iiTail = nextToken(buffer, tmp, iiTail, ':');
                            tail_end = Integer.parseInt(tmp.toString());
                            ii = iiTail;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            valid = false;
                        }
                    }
                    // If tail_start parsed but tail_end failed, tail_end stays -1, which makes the
                    // block invalid.
                    if (tail_end < tail_start) {
                        valid = false; // the tail seems corrupted, ignore
                    }
                }
            }

            if (valid) {
                // the localization info mark appears complete and correct:
                // write it into the <code>LogRecord</code>
                if (isMsgClass) {
                    record.setMessageClassLoc(resourceName, msgCode);
                } else if (isResBundle) {
                    record.setResourceBundleLoc(resourceName, msgID);
                }
                record.setField(13, args);
                record.setField(14, argsMap);
                // Offsets inside the head cannot point into the message and are dropped.
                if (tail_start >= headPos && tail_end > tail_start) {
                    record.setField(15, new Integer(tail_start - headPos));
                    record.setField(16, new Integer(tail_end - headPos));
                }

                // truncate at the beginning of the localization info
                // iff the localization info are correct
                buffer.delete(startPos, ii);
            }
        }
    }


    /**
     * Copies characters from the StringBuffer 'source' beginning at the position
     * 'start' one at a time to the StringBuffer 'dest' until a single separator 'sep'
     * is found or the last char of the source is reached (the last char itself is not read).
     * Returns the position of the next char following the separator char found.
     * A doubled separator is copied to the target buffer as a single one (e.g. '::' --> ':').
     */
    private int nextToken(StringBuffer source, StringBuffer dest, int start, char sep) {
        int pos = start;
        // The last char is never read, which keeps the record's line separator out of the last
        // token when it is one char long.
        int length = source.length() - 1; // remember potential last char
        char c = ' '; // not sep
        while (c != sep && pos < length) {
            c = source.charAt(pos++);
            if (c != sep) {
                dest.append(c);
            } else if (pos < length) {
                if (source.charAt(pos) == sep) {
                    dest.append(sep);
                    c = ' ';
                    pos++;
                }
            }
        }
        return pos;
    }
}
