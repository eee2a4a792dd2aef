package com.sap.vmc.logviewer.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.internationalization.MessageResource;
import com.sap.vmc.internationalization.MessageResourceManager;
import com.sap.vmc.internationalization.ResourceBundleManager;
import com.sap.vmc.internationalization.ResourceException;
import com.sap.vmc.internationalization.ResourceManagerFactory;
import com.sap.vmc.internationalization.TextResource;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Category;
import com.sap.vmc.logging.Location;
import com.sap.vmc.logging.LogReader;
import com.sap.vmc.logging.LogReaderFilter;
import com.sap.vmc.logging.LogRecord;
import com.sap.vmc.logging.LoggingService;
import com.sap.vmc.logging.LoggingServiceFactory;
import com.sap.vmc.logviewer.filter.LogSelectionFilter;
import com.sap.vmc.runtime.RuntimeInformation;
import com.sap.vmc.session.SessionData;
import com.sap.vmc.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * Filter and return messages, set attributes of the list object.
 * First message to be returned is the one with table row
 * index offset. Number of returned messages is limited by MAX_COUNT.
 * 
 * 
 */
public class LogReaderHandler implements Handler {

    /** Maximum length of the log messages. */
    public static final int WRAP_LENGTH = 120;
    /**        Switch for line wrapping. */
    public static final boolean WRAPPING = false;

    // JAL-ABAP interface
    private static final int LOCALISATION_TYPE   = 10;
    private static final int RESOURCE_NAME       = 11;
    private static final int MESSAGE_KEY         = 12;
    private static final int ARGUMENTS_ARRAY     = 13;
    private static final int ARGUMENTS_MAP       = 14;
    private static final int TAIL_START          = 15;
    private static final int TAIL_END            = 16;

    private static final Integer LOC_NO_LOCALIZATION    = new Integer(0);
    private static final Integer LOC_RESOURCE_BUNDLE    = new Integer(1);
    private static final Integer LOC_MESSAGE_CLASS      = new Integer(2);

    /** Color code for message with error severity "fatal". */
    public static final String COL_FATAL   = "C610";
    /** Color code for message with error severity "error". */
    public static final String COL_ERROR   = "C600";
    /** Color code for message with error severity "critical". */
    public static final String COL_WARNING = "C710";
    /** Color code for message with error severity "info". */
    public static final String COL_INFO    = "C500";
    /** Color code for message with error severity "path". */
    public static final String COL_PATH    = "C200";
    /** Color code for message with error severity "debug". */
    public static final String COL_DEBUG   = "C000";

    // session data:
    private static final String ATTR_SELECTED_LOGS   = "selectedLogs";
    private static final String ATTR_DESELECTED_LOGS = "deselectedLogs";
    private static final String ATTR_SESSION_ID      = "sessionID";
    private static final String ATTR_USER_NAME       = "userName";
    private static final String ATTR_CLIENT_ID       = "clientID";
    private static final String ATTR_THREAD_NAME     = "threadName";
    private static final String ATTR_LOGCONTR_NAME   = "logcontrName";
    private static final String ATTR_MIN_SEVERITY    = "minSeverity";
    private static final String ATTR_FROM            = "from";
    private static final String ATTR_UNTIL           = "until";
    private static final String ATTR_SORT_FIELD      = "sortField";

    // field names in ABAP internal table
    private static final String FN_MESSAGE        = "MESSAGE";
    private static final String FN_LINECOLOR      = "LINECOLOR";
    private static final String FN_SEVERITY       = "SEVERITY";
    private static final String FN_TIMESTAMP      = "TIMESTAMP";
    private static final String FN_USER_NAME      = "USER_NAME";
    private static final String FN_CLIENT_ID      = "CLIENT_ID";
    private static final String FN_SESSION_ID     = "SESSION_ID";
    private static final String FN_THREAD_NAME    = "THREAD_NAME";
    private static final String FN_WP_ID          = "WP_ID";
    private static final String FN_VM_ID          = "VM_ID";
    private static final String FN_LOGCONTR_NAME  = "LOGCONTR_NAME";
    private static final String FN_MESSAGE_CLASS  = "MSG_CLASS";
    private static final String FN_MESSAGE_CODE   = "MSG_CODE";
    private static final String FN_ARG1           = "ARG1";
    private static final String FN_ARG2           = "ARG2";
    private static final String FN_ARG3           = "ARG3";
    private static final String FN_ARG4           = "ARG4";
    private static final String FN_TAIL           = "TAIL";

    // helper values for determining if field is "known" to ABAP
    /** JAL-ABAP interface has field "MESSAGE". */
    private boolean hasMessage;
    /** JAL-ABAP interface has field "LINECOLOR". */
    private boolean hasLineColor;
    /** JAL-ABAP interface has field "SEVERITY". */
    private boolean hasSeverity;
    /** JAL-ABAP interface has field "TIMESTAMP". */
    private boolean hasTimestamp;
    /** JAL-ABAP interface has field "USER_NAME". */
    private boolean hasUserName;
    /** JAL-ABAP interface has field "CLIENT_ID". */
    private boolean hasClientId;
    /** JAL-ABAP interface has field "SESSION_ID". */
    private boolean hasSessionId;
    /** JAL-ABAP interface has field "THREAD_NAME". */
    private boolean hasThreadName;
    /** JAL-ABAP interface has field "VM_ID". */
    private boolean hasVmId;
    /** JAL-ABAP interface has field "WP_ID". */
    private boolean hasWpId;
    /** JAL-ABAP interface has field "LOGCONTR_NAME". */
    private boolean hasLogContrName;
    /** JAL-ABAP interface has field "MSG_CLASS". */
    private boolean hasMessageClass;
    /** JAL-ABAP interface has field "MSG_CODE". */
    private boolean hasMessageCode;
    /** JAL-ABAP interface has field "ARG1". */
    private boolean hasArgument1;
    /** JAL-ABAP interface has field "ARG2". */
    private boolean hasArgument2;
    /** JAL-ABAP interface has field "ARG3". */
    private boolean hasArgument3;
    /** JAL-ABAP interface has field "ARG4". */
    private boolean hasArgument4;
    /** JAL-ABAP interface has field "TAIL". */
    private boolean hasTail;
    /** JAL-ABAP interface has fields needed for message localization. */
    private boolean hasLocalization;

    private Location loc;
    /**
     * This calendar is reused by every from/until calculation, and each calculation overwrites its
     * fields.
     */
    private Calendar cal = Calendar.getInstance();

    /**
     * Initialize this LogReaderHandler.
     */
    public void init(HandlerContext context) {
        loc = Location.getLocation(this.getClass().getName());
    }

    /**
     * Clean up this LogReaderHandler.
     */
    public void destroy() {
        // just do nothing
    }

    /**
     * Read log messages and return them to ABAP.
     * Log selection criteria are expected as import parameters.
     * 
     * @param functionCall Information about called ABAP function module.
     */
    public void handleRequest(Call functionCall) throws AbapException {

        boolean path = loc.bePath();
        if (path) {
            loc.entering("handleRequest()");
        }

        // access local session data
        SessionData sessionData = functionCall.getLocalSessionData();
        if (sessionData == null) {
            if (path) {
                loc.pathT("local session data is NULL!");
            }
        }

        JCoFunction currentCall = functionCall.getCallDescription();
        if (path) {
            if (currentCall != null) {
                loc.pathT("called by ABAP function " + currentCall.getName());
            } else {
                loc.pathT("calling JCoFunction is NULL!");
            }
        }

        JCoParameterList exports = currentCall.getExportParameterList();
        JCoParameterList imports = currentCall.getImportParameterList();

        if (imports == null && path) {
            loc.pathT("JCoParameterList imports is NULL!");
        } else {
            boolean justScroll = false;

            int offset = imports.getInt("OFFSET");
            // Negative OFFSET and MAX_COUNT values are logged and treated as 0. With MAX_COUNT 0,
            // no messages are returned.
            if (offset < 0) {
                loc.errorT("Import parameter OFFSET = {0} < 0",
                        Args.set(offset));
                offset = 0;
            }
            int maxCount = imports.getInt("MAX_COUNT");
            if (maxCount < 0) {
                loc.errorT("Import parameter MAX_COUNT = {0} < 0",
                        Args.set(maxCount));
                maxCount = 0;
            }

            justScroll = getParameters(imports, sessionData);

            if (exports == null) {
                loc.errorT("JCoParameterList exports is NULL!");
            } else {
                loc.pathT("Got exports parameter list.");

                LogReader logReader = updateSelection(sessionData);
                readLogs(offset, maxCount, exports, logReader);
                logReader = null;
            }
        }

        loc.exiting("handleRequest()");
    }

    /**
     * Read parameters from import parameters and store them in session data.
     *
     * @param imports JCoParameterList to get import parameters from.
     * @param sessionData SessionData memory with local object.
     * @return true, when the selection is not to be updated.
     */
    private boolean getParameters(JCoParameterList imports,
            SessionData sessionData) {

        boolean path = loc.bePath();
        if (path) {
            loc.entering("getParameters");
        }

        char update = imports.getChar("UPDATE_SELECTION");
        // A blank UPDATE_SELECTION returns at once and leaves the session data untouched, so the
        // previously stored selection is reused for scrolling.
        boolean noParametes = (update == ' ');

        if (noParametes) {
            if (path) {
                loc.exiting("getParameters", "noParameters==true");
            }
            return noParametes;
        } else {

            boolean debug = path && loc.beDebug();

            JCoMetaData metaData = imports.getMetaData();

            // get log names from parameter LOG_NAMES
            JCoTable logNamesTable = imports.getTable("LOG_NAMES");
            if (logNamesTable != null) {

                logNamesTable.firstRow();
                int rows = logNamesTable.getNumRows();
                if (debug) {
                    loc.debugT("getting log names from parameter LOG_NAMES"
                            + " with " + rows + " rows.");
                }

                String[] logNames = new String[rows];
                for (int i = 0; i < rows; i++) {
                    logNames[i] = logNamesTable.getString(0);
                    if (logNames[i] == null) {
                        logNames[i] = "";
                    }
                    logNamesTable.nextRow();
                }
                sessionData.setAttribute(ATTR_SELECTED_LOGS, logNames);
                noParametes = false;
            }

            // get log names from parameter EXCLUDE_NAMES
            if (metaData.hasField("EXCLUDE_NAMES")) {
                JCoTable exclNamesTable = imports.getTable("EXCLUDE_NAMES");
                if (exclNamesTable != null) {

                    exclNamesTable.firstRow();
                    int rows = exclNamesTable.getNumRows();
                    if (debug) {
                        loc.debugT("getting exclude log names from parameter"
                                + " EXCLUDE_NAMES with " + rows + " rows.");
                    }

                    String[] exclNames = new String[rows];
                    for (int i = 0; i < rows; i++) {
                        exclNames[i] = exclNamesTable.getString(0);
                        if (exclNames[i] == null) {
                            exclNames[i] = "";
                        }
                        exclNamesTable.nextRow();
                    }
                    sessionData.setAttribute(ATTR_DESELECTED_LOGS, exclNames);
                    noParametes = false;
                }
            }

            // A negative MIN_SEVERITY leaves any earlier stored value in place.
            int minSeverity = imports.getInt("MIN_SEVERITY");
            if (minSeverity >= 0) {
                if (debug) {
                    loc.debugT("Selection param. MIN_SEVERITY: "
                            + minSeverity);
                }
                sessionData.setAttribute(ATTR_MIN_SEVERITY,
                        new Integer(minSeverity));
                noParametes = false;
            }

            // A null value keeps the stored criterion, while a blank value removes it. The same
            // rule applies to the fields below.
            String sessionID = imports.getString("SESSION_ID");
            if (sessionID != null) {
                if (sessionID.trim().length() > 0) {
                    if (debug) {
                        loc.debugT("Selection param. SESSION_ID: "
                                + sessionID);
                    }
                    sessionData.setAttribute(ATTR_SESSION_ID, sessionID);
                } else {
                    sessionData.removeAttribute(ATTR_SESSION_ID);
                }
                noParametes = false;
            }

            String userName = imports.getString("USER_NAME");
            if (userName != null) {
                if (userName.trim().length() > 0) {
                    if (debug) {
                        loc.debugT("Selection param. USER_NAME: "
                                + userName);
                    }
                    sessionData.setAttribute(ATTR_USER_NAME, userName);
                } else {
                    sessionData.removeAttribute(ATTR_USER_NAME);
                }
                noParametes = false;
            }

            if (metaData.hasField("CLIENT_ID")) {
                String clientID = imports.getString("CLIENT_ID");
                if (clientID != null) {
                    if (clientID.trim().length() > 0) {
                        if (debug) {
                            loc.debugT("Selection param. CLIENT_ID: "
                                    + clientID);
                        }
                        sessionData.setAttribute(ATTR_CLIENT_ID, clientID);
                    } else {
                        sessionData.removeAttribute(ATTR_CLIENT_ID);
                    }
                    noParametes = false;
                }
            }

            String threadName = imports.getString("THREAD_NAME");
            if (threadName != null) {
                if (threadName.trim().length() > 0) {
                    if (debug) {
                        loc.debugT("Selection param. THREAD_NAME: "
                                + threadName);
                    }
                    sessionData.setAttribute(ATTR_THREAD_NAME, threadName);
                } else {
                    sessionData.removeAttribute(ATTR_THREAD_NAME);
                }
                noParametes = false;
            }

            String logcontrName = imports.getString("LOGCONTR_NAME");
            if (logcontrName != null) {
                if (logcontrName.trim().length() > 0) {
                    if (debug) {
                        loc.debugT("Selection param. LOGCONTR_NAME: "
                                + logcontrName);
                    }
                    sessionData.setAttribute(ATTR_LOGCONTR_NAME,
                            logcontrName);
                } else {
                    sessionData.removeAttribute(ATTR_LOGCONTR_NAME);
                }
                noParametes = false;
            }

            // from
            Date fromDate = imports.getDate("FROM_DATE");
            boolean fromDateGiven = fromDate != null;
            Date fromTime = imports.getTime("FROM_TIME");
            if (fromTime == null && !fromDateGiven) {
                sessionData.removeAttribute(ATTR_FROM);
            } else {
                // If only a time is given, it applies to today.
                if (!fromDateGiven) {
                    fromDate = new Date();
                }
                // set calendar to fromDate
                cal.setTime(fromDate);
                int year  = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day   = cal.get(Calendar.DAY_OF_MONTH);

                if (fromTime == null) {
                    // set time to 0:00
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                } else {
                    // set calendar to time:
                    cal.setTime(fromTime);
                    // Note that the date of fromTime is 1.1.1970 !
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DAY_OF_MONTH, day);
                }

                if (debug) {
                    loc.debugT("Selection param. FROM: " + cal.getTime());
                }
                sessionData.setAttribute(ATTR_FROM,
                        new Long(cal.getTimeInMillis()));
                noParametes = false;
            }

            // until
            Date untilTime = imports.getTime("UNTIL_TIME");
            Date untilDate = imports.getDate("UNTIL_DATE");
            if (untilTime == null && untilDate == null) {
                sessionData.removeAttribute(ATTR_UNTIL);
            } else {
                // If only an until time is given, it applies to the from date when one was given,
                // otherwise to today.
                if (untilDate == null) {
                    if (fromDateGiven) {
                        untilDate = fromDate;
                    } else {
                        untilDate = new Date();
                    }
                }
                // set calendar to untilDate
                cal.setTime(untilDate);
                int year  = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day   = cal.get(Calendar.DAY_OF_MONTH);

                if (untilTime == null) {
                    // set time to 23:59
                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    cal.set(Calendar.MINUTE, 59);
                    cal.set(Calendar.SECOND, 59);
                } else {
                    // set calendar to time:
                    cal.setTime(untilTime);
                    // Note that the date of untilTime is 1.1.1970 !
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DAY_OF_MONTH, day);
                }

                if (debug) {
                    loc.debugT("Selection param. UNTIL: " + cal.getTime());
                }
                sessionData.setAttribute(ATTR_UNTIL,
                        new Long(cal.getTimeInMillis()));
                noParametes = false;
            }

        }

        if (path) {
            loc.exiting("getParameters");
        }

        return noParametes;
    }

    /**
     * Read messages from selected logs and return them as result table to
     * the ABAP system.
     * @param offset number of selected messages to be skipped (scrolling)
     * @param maxLines limit of log messages to be returned to ABAP
     * @param exports Export parameters for result message contents.
     * @param logReader reader selected logs.
     */
    private void readLogs(int offset, int maxLines, JCoParameterList exports,
            LogReader logReader) {

        boolean path = loc.bePath();
        boolean debug = path && loc.beDebug();

        if (path) {
            loc.entering("readLogs(" + offset + ", " + maxLines + ")");
        }

        // get Locale of current user
        String isoLang = RuntimeInformation.getInstance()
                                 .getUserInfo()
                                  .getLocaleSettings()
                                   .getISOLanguage();
        Locale locale = new Locale(isoLang);
        if (debug) {
            loc.debugT("Locale = " + locale + " (IsoLang: " + isoLang + ")");
        }

        // get a table where message details for ABAP will be put
        JCoTable resultTable = exports.getTable("IF_RESULT");
        // Rows from an earlier call must not remain in the export table.
        resultTable.clear();


        // process log files

        if (logReader != null) {

            // ABAP flags: which fields are given in resultTable
            JCoMetaData metaData = resultTable.getMetaData();
            hasMessage        = metaData.hasField(FN_MESSAGE);
            hasLineColor      = metaData.hasField(FN_LINECOLOR);
            hasSeverity       = metaData.hasField(FN_SEVERITY);
            hasTimestamp      = metaData.hasField(FN_TIMESTAMP);
            hasUserName       = metaData.hasField(FN_USER_NAME);
            hasClientId       = metaData.hasField(FN_CLIENT_ID);
            hasSessionId      = metaData.hasField(FN_SESSION_ID);
            hasThreadName     = metaData.hasField(FN_THREAD_NAME);
            hasVmId           = metaData.hasField(FN_VM_ID);
            hasWpId           = metaData.hasField(FN_WP_ID);
            hasLogContrName   = metaData.hasField(FN_LOGCONTR_NAME);
            hasMessageClass   = metaData.hasField(FN_MESSAGE_CLASS);
            hasMessageCode    = metaData.hasField(FN_MESSAGE_CODE);
            hasArgument1      = metaData.hasField(FN_ARG1);
            hasArgument2      = metaData.hasField(FN_ARG2);
            hasArgument3      = metaData.hasField(FN_ARG3);
            hasArgument4      = metaData.hasField(FN_ARG4);
            hasTail           = metaData.hasField(FN_TAIL);

            // ABAP-side localization is used only if all seven message-class fields exist in
            // IF_RESULT. If any one is missing, localization falls back to Java.
            hasLocalization = hasMessageClass && hasMessageCode &&
                hasArgument1 && hasArgument2 && hasArgument3 && hasArgument4
                    && hasTail;

            if (debug) {
                if (hasLocalization) {
                    loc.debugT("ABAP Logviewer has localization support.");
                }
            }


            int size = logReader.size();

            int msgCount = 0;
            int linesCount = 0;
            LogRecord msg;

            // offset is index of the first selected message to be returned
            // (scrolling)
            int lastIndex = offset;

            // starting with first selected message ...
            if (size > offset) {
                // Rows are read only when the offset lies inside the selection. Otherwise
                // lastIndex stays at offset.
                logReader.setIndex(offset);
                // put message at this index into result table for JAL:

                msg = logReader.current();
                while (linesCount < maxLines) {

                    int lines = appendMessage(msg, resultTable, locale);
                    linesCount += lines;

                    // If the last message would exceed maxLines, its rows are removed again and it
                    // is not counted. That keeps lastIndex pointing at the first message not
                    // returned.
                    if (linesCount > maxLines) {
                        // message too long: break up and dont return
                        // delete printed lines
                        for (int i = 0; i < lines; i++) {
                            resultTable.lastRow();
                            resultTable.deleteRow();
                        }
                        break;
                    }

                    msgCount++;

                    if (logReader.hasNext()) {
                        msg = logReader.next();
                    } else {
                        break;
                    }
                }

                // For example, offset 40 with 25 messages returned gives lastIndex 65, which is
                // where the next scroll request starts.
                lastIndex = offset + msgCount;

                if (debug) {
                    loc.debugT("Read " + msgCount + " messages from index "
                            + offset + " to " + lastIndex + ", using "
                            + linesCount + " lines.");
                }
            }

            /*
             * Set result information: number of selected messages in logs,
             * and last index, received by ABAP from last function call.
             * Size is never reported smaller than lastIndex.
             */
            size = logReader.size();
            // The size is re-read after reading, and is never reported below lastIndex.
            size = Math.max(size, lastIndex);
            exports.setValue("SIZE", size);
            exports.setValue("LAST_INDEX", lastIndex);
        } else {
            loc.warningT("Log reader is not available!");
            exports.setValue("SIZE", 0);
            // Without a reader, SIZE is 0 and LAST_INDEX echoes the requested offset.
            exports.setValue("LAST_INDEX", offset);
        }


        if (path) {
            loc.exiting("readLogs()");
        }
    }

    /**
     * Append the given message to the resultTable, using the fields
     * which are supported by ABAP. Prepare message details, if
     * supported by ABAP.
     */
    private int appendMessage(LogRecord msg, JCoTable resultTable,
            Locale locale) {

        resultTable.appendRow();

        // These field indexes match the ones used by the filters in filterLogs(): 1 timestamp, 2
        // severity, 3 session, 4 user, 5 thread, 6 log controller, 9 client.
        String  message   = (String) msg.getField(0);
        String  session   = (String) msg.getField(3);
        String  user      = (String) msg.getField(4);
        String  client    = (String) msg.getField(9);
        String  thread    = (String) msg.getField(5);
        String  logname   = (String) msg.getField(6);
        Integer severity  = (Integer) msg.getField(2);
        Integer wpID      = (Integer) msg.getField(7);
        Integer vmID      = (Integer) msg.getField(8);

        Date    timeDate  = (Date) msg.getField(1);
        String  timeStamp = Utility.formatDate(timeDate);

        String  colorCode = getColorCode(severity);

        // localize the message depending on its localization type
        Object locType = msg.getField(LOCALISATION_TYPE);
        // Only the resource bundle and message class types are localized. Any other value,
        // including null, keeps the raw message text.
        if (LOC_MESSAGE_CLASS.equals(locType)) {
            message = locMessageClass(msg, resultTable, locale, message);

        } else if (LOC_RESOURCE_BUNDLE.equals(locType)) {
            message = locResourceBundle(msg, locale, message);
        }

        // write line of the current message into result table
        int lineCount = 0;

        if (hasMessage) {
            resultTable.setValue(FN_MESSAGE, message);
        }
        if (hasLineColor) {
            resultTable.setValue(FN_LINECOLOR, colorCode);
        }
        if (hasSeverity) {
            resultTable.setValue(FN_SEVERITY, severity);
        }
        if (hasTimestamp) {
            resultTable.setValue(FN_TIMESTAMP, timeStamp);
        }
        if (hasUserName) {
            resultTable.setValue(FN_USER_NAME, user);
        }
        if (hasClientId) {
            resultTable.setValue(FN_CLIENT_ID, client);
        }
        if (hasSessionId) {
            resultTable.setValue(FN_SESSION_ID, session);
        }
        if (hasThreadName) {
            resultTable.setValue(FN_THREAD_NAME, thread);
        }
        if (hasWpId) {
            resultTable.setValue(FN_WP_ID, wpID);
        }
        if (hasVmId) {
            resultTable.setValue(FN_VM_ID, vmID);
        }
        if (hasLogContrName) {
            resultTable.setValue(FN_LOGCONTR_NAME, logname);
        }
        // Every message always occupies exactly one result row.
        lineCount = 1;

        return lineCount;
    }


    /**
     * Get localized message text using a resource bundle
     * and the data from the given message record.
     */
    private String locResourceBundle(LogRecord msg, Locale locale,
            String message) {

        String resourceBundle = 
            (String) msg.getField(RESOURCE_NAME);
        Object[] args =
            (Object[]) msg.getField(ARGUMENTS_ARRAY);
        Map argsMap =
            (Map) msg.getField(ARGUMENTS_MAP);
        String msgKey =
            (String) msg.getField(MESSAGE_KEY);

        Integer tail_start = (Integer) msg.getField(TAIL_START);
        Integer tail_end   = (Integer) msg.getField(TAIL_END);

        String tail = "";
        if (tail_start != null && tail_end != null) {
            int start = tail_start.intValue();
            // The tail is cut from the unlocalized message, with its end clamped to the message
            // length. For example, with start 10, end 50 and a 30-character message, substring(10,
            // 30) is used. A negative start or an empty range leaves the tail empty.
            int end = Math.min(tail_end.intValue(), message.length());
            if (start >= 0 && end > start) {
                tail = message.substring(start, end);
            }
        }

        // Without both a bundle name and a key, or when localization returns null or throws, the
        // original message is returned unchanged.
        if (resourceBundle != null && msgKey != null) {
            ResourceBundleManager rbm =
                ResourceManagerFactory.getInstance()
                        .getResourceBundleManager(resourceBundle);

            try {
                TextResource tr = rbm.getTextResource(locale);
                String localized = null;
                if (args != null && argsMap != null) {
                    localized = tr.getText(msgKey, argsMap, args);
                } else if (args != null) {
                    localized = tr.getText(msgKey, args);
                } else if (argsMap != null) {
                    localized = tr.getText(msgKey, argsMap);
                } else {
                    localized = tr.getText(msgKey);
                }

                if (localized != null) {
                    if (tail.length() > 0) {
                        message = localized + tail;
                    } else {
                        message = localized;
                    }
                }

            } catch (ResourceException e) {
                loc.catching("locResourceBundle", e);
            }
        }

        return message;
    }


    /**
     * Get localized message text using a message resource
     * and the data from the given message record.
     * Fill message fields of JAL if a message does not use
     * a resource bundle and is supported by the ABAP user exit.
     */
    private String locMessageClass(LogRecord msg, JCoTable resultTable,
            Locale locale, String message) {

        String  msgClass = (String) msg.getField(RESOURCE_NAME);
        Object[] args = (Object[]) msg.getField(ARGUMENTS_ARRAY);
        Map     argsMap = (Map) msg.getField(ARGUMENTS_MAP);
        Integer msgKey = (Integer) msg.getField(MESSAGE_KEY);

        Integer tail_start = (Integer) msg.getField(TAIL_START);
        Integer tail_end   = (Integer) msg.getField(TAIL_END);

        String tail = "";
        if (tail_start != null && tail_end != null) {
            int start = tail_start.intValue();
            // Same tail rule as in locResourceBundle: the end is clamped to the message length,
            // and the tail comes from the unlocalized text.
            int end = Math.min(tail_end.intValue(), message.length());
            if (start >= 0 && end > start) {
                tail = message.substring(start, end);
            }
        }

        int argsCount = 0;
        if (args != null) {
            argsCount = args.length;
        }
        boolean mapArgs = false;
        if (argsMap != null && argsMap.size() > 0) {
            mapArgs = true;
        }

        if (msgClass != null && msgKey != null) {

            int num = msgKey.intValue();

            // use JAL-ABAP interface for message localization
            // if we have Localization support by ABAP
            // and the predefined maximum of 4 arguments is not exceeded
            // and there is no argument map

            boolean abapLoc = hasLocalization && argsCount < 5 && !mapArgs;
            if (abapLoc) {
                resultTable.setValue(FN_MESSAGE_CLASS, msgClass);
                resultTable.setValue(FN_MESSAGE_CODE, msgKey.intValue());

                if (argsCount > 0) {
                    resultTable.setValue(FN_ARG1, args[0]);
                }
                if (argsCount > 1) {
                    resultTable.setValue(FN_ARG2, args[1]);
                }
                if (argsCount > 2) {
                    resultTable.setValue(FN_ARG3, args[2]);
                }
                if (argsCount > 3) {
                    resultTable.setValue(FN_ARG4, args[3]);
                }
                if (tail.length() > 0) {
                    resultTable.setValue(FN_TAIL, tail);
                }

            } else {

                // use message resource localization
                String localized = null;
                ResourceManagerFactory factory =
                    ResourceManagerFactory.getInstance();
                MessageResourceManager manager =
                    factory.getMessageResourceManager(msgClass);
                try {
                    MessageResource resource =
                        manager.getMessageResource(locale);

                    if (argsCount > 0 && mapArgs) {
                        localized = resource.getMessage(num, argsMap, args);
                    } else if (argsCount > 0) {
                        localized = resource.getMessage(num, args);
                    } else if (mapArgs) {
                        localized = resource.getMessage(num, argsMap);
                    } else {
                        localized = resource.getMessage(num);
                    }
                } catch (ResourceException e) {
                    loc.catching("locMessageClass", e);
                }

                // On a ResourceException, or a null result, the original message text is kept.
                if (localized != null) {
                    if (tail.length() > 0) {
                        message = localized + tail;
                    } else {
                        message = localized;
                    }
                }
            }
        }
        return message;
    }


    /**
     * Get the color code corresponding to a severity level value.
     */
    private String getColorCode(Integer severity) {

        if (severity == null) {
            return COL_DEBUG;
        }
        // A severity not listed below gets an empty color code; a null severity gets the debug
        // color.
        String result = "";

        switch (severity) {
        case 100:
            result = COL_DEBUG;
            break;
        case 200:
            result = COL_PATH;
            break;
        case 300:
            result = COL_INFO;
            break;
        case 400:
            result = COL_WARNING;
            break;
        case 500:
            result = COL_ERROR;
            break;
        case 600:
            result = COL_FATAL;
            break;
        }

        return result;
    }

    /**
     * Select and filter logs according to given session data.
     * @param data SessionData memory with local object.
     * @return a new LogReader with selected and filtered logs.
     */
    private LogReader updateSelection(SessionData data) {

        boolean path = loc.bePath();
        if (path) {
            loc.entering("updateSelection");
        }

        String[] selectedLogs =
            (String[]) data.getAttribute(ATTR_SELECTED_LOGS);
        String[] deselectedLogs =
            (String[]) data.getAttribute(ATTR_DESELECTED_LOGS);

        // get logical log names for selection
        // from selected+deselected physical log names
        String[] logicalLogs = getLogicalLogs(selectedLogs, deselectedLogs);

        // flush selected logs to ensure selecting
        // the newest messages in the logs
        flushLogs(logicalLogs);

        LogReader logReader = null;
        if (selectedLogs != null) {

            LoggingService logging = LoggingServiceFactory.getInstance();

            // get a log reader for the selected logs
            logReader = logging.getLogReader(logicalLogs);

            // return message selection using session data
            if (logReader != null) {
                filterLogs(logReader, data);

                // update() runs after all filters are added, so the selection reflects the current
                // session criteria.
                logReader.update();
            } else if (path) {
                loc.pathT("No log reader found for selected logs: "
                        + arrayToString(selectedLogs));
            }
        } else {
            loc.errorT("No selected logs found in session data.");
        }

        if (path) {
            loc.exiting("updateSelection");
        }

        return logReader;
    }


    /**
     * Flush logical logs.
     */
    private void flushLogs(String[] logicalLogs) {
        for (int i = 0; i < logicalLogs.length; i++) {
            String name = logicalLogs[i];
            // Names starting with "/" are flushed as categories; all others are flushed as
            // locations.
            if (name.startsWith("/")) {
                // category name
                Category cat = Category.getCategory(name);
                cat.flushAll();
            } else {
                // location name
                Location loc = Location.getLocation(name);
                loc.flushAll();
            }
        }
    }


    /**
     * Convert a list of physical log names into
     * a list of the corresponding logical names.
     *
     * @param selected log names
     * @param deselected log names to be excluded
     */
    private String[] getLogicalLogs(String[] selected, String[] deselected) {

        /*
         * The readableLogs array must be processed so that
         * child logs are contained AFTER their parent logs.
         * That means, we need a sorted readableLogs array
         * to ensure that the logical log names result is a
         * stack in the correct order:
         *     all previous logical logs (from selected)
         *     + the parent readable log
         *     + all child readable logs (from selected)
         * If we would read the readable logs in unsorted order,
         * such an order of the logical logs could be mixed up.
         */

        ArrayList result = new ArrayList();
        // A null selection yields an empty array, so flushLogs() then does nothing.
        if (selected == null) {
            return new String[0];
        }
        LoggingService logging = LoggingServiceFactory.getInstance();

        // if there is getReadableLogNames(), use it,
        // else use the logical log names
        boolean hasReadableLogNamesMethod = false;
        try {
            // Reflection decides whether getReadableLogNames() exists on this logging service. If
            // it does not, the logical log names are used instead, and the exception is only
            // logged.
            logging.getClass().getMethod("getReadableLogNames", (Class[]) null);
            hasReadableLogNamesMethod = true;
        } catch (SecurityException e) {
            loc.catching(e);
        } catch (NoSuchMethodException e) {
            loc.catching(e);
        }

        String[] readableLogs;
        if (hasReadableLogNamesMethod) {
            readableLogs = logging.getReadableLogNames();
        } else {
            readableLogs = logging.getLogicalLogNames();
        }

        // sort array so that parent names come before their children
        Arrays.sort(readableLogs);

        for (int i = 0; i < selected.length; i++) {
            String name = selected[i];
            // Empty selected names are kept as a single "" entry, without looking up a readable
            // log.
            if (name.length() == 0) {
                if (!result.contains("")) {
                    result.add("");
                }
            } else {
                boolean found = false;

                // If log contained in selected array is a child of a previous
                // log, we have to take the innermost log that applies,
                // else we don't find the best referenced parent.
                // Possible order ambiguities can be removed by sorting.

                for (int j = readableLogs.length-1; !found && j >= 0; j--) {

                    // readableLogs is sorted, so longer names sharing a prefix come later.
                    // Scanning backwards takes the innermost match first. For example, with "/A"
                    // and "/A/B", the name "/A/B/C" maps to "/A/B". Each logical name is added
                    // only once.
                    if (name.startsWith(readableLogs[j])) {
                        found = true;
                        if (!result.contains(readableLogs[j])) {
                            result.add(readableLogs[j]);
                        }
                    }
                }
            }
        }

        return (String[]) result.toArray(new String[result.size()]);
    }

    private String arrayToString(String[] strings) {
        StringBuffer result = new StringBuffer("[");
        for (int i = 0; i < strings.length; i++) {
            result.append(strings[i]);
            if (i < strings.length-1) {
                result.append(",");
            }
        }
        result.append("]");
        return result.toString();
    }


    /**
     * Filter log messages according to given session data.
     */
    private void filterLogs(LogReader logReader, SessionData data) {

        boolean path = loc.bePath();
        if (path) {
            loc.entering("filterLogs()");
        }

        int filtersCount = 0;

        // filter for selected and deselected logs (logical names)
        String[] selected =
            (String[]) data.getAttribute(ATTR_SELECTED_LOGS);
        String[] deselected =
            (String[]) data.getAttribute(ATTR_DESELECTED_LOGS);

        LogSelectionFilter selectionFilter =
            new LogSelectionFilter(selected, deselected);
        // The selection filter is always added, even when the selected or deselected arrays are
        // null.
        logReader.addFilter(selectionFilter);
        filtersCount++;

        // filters for select-options
        // (ABAP regular expressions are transformed into java regular
        //  expressions, if necessary)

        // filter for Sessions-ID
        String sessionID = (String) data.getAttribute(ATTR_SESSION_ID);
        // A value that is blank after trimming adds no filter.
        if (sessionID != null) {
            sessionID = sessionID.trim();
            if (!sessionID.equals("")) {
                // java performance: addRegexpFilter will use regex only if
                //      necessary, or it will use equals(sessionID)
                addRegexpFilter(sessionID, 3,
                        logReader, false);
                filtersCount++;
            }
        }

        // filter for user name
        String userName = (String) data.getAttribute(ATTR_USER_NAME);
        if (userName != null) {
            userName = userName.trim();
            if (!userName.equals("")) {
                // ABAP regexp: upper case, ignore trailing spaces
                addRegexpFilter(userName.toUpperCase(), 4,
                        logReader, true);
                filtersCount++;
            }
        }

        // filter for Client ID
        String clientID = (String) data.getAttribute(ATTR_CLIENT_ID);
        if (clientID != null) {
            clientID = clientID.trim();
            if (!clientID.equals("")) {
                // extend with zeros
                while (clientID.length() < 3) {
                    clientID = "0" + clientID;
                }
                // ABAP regexp: ignore trailing spaces
                addRegexpFilter(clientID, 9,
                        logReader, true);
                filtersCount++;
            }
        }

        // filter for thread name
        String threadName = (String) data.getAttribute(ATTR_THREAD_NAME);
        if (threadName != null) {
            threadName = threadName.trim();
            if (!threadName.equals("")) {
                // ABAP regexp: nothing to be done
                addRegexpFilter(threadName, 5,
                        logReader, false);
                filtersCount++;
            }
        }

        // filter for log controller name
        String logcontrName = (String) data.getAttribute(ATTR_LOGCONTR_NAME);
        if (logcontrName != null) {
            logcontrName = logcontrName.trim();
            if (!logcontrName.equals("")) {
                // ABAP regexp: nothing to be done
                addRegexpFilter(logcontrName, 6,
                        logReader, false);
                filtersCount++;
            }
        }


        // filter for minimum severity
        Integer minSeverityI =
            (Integer) data.getAttribute(ATTR_MIN_SEVERITY);
        int minSeverity = 0;
        if (minSeverityI != null) {
            minSeverity = minSeverityI.intValue();
        }

        // Zero or a missing value adds no severity filter.
        if (minSeverity > 0) {
            LogReaderFilter severityFilter = logReader.getNewFilter();
            severityFilter.setField(2);
            severityFilter.setSelectionOperation(
                    4, new Integer(minSeverity));
            logReader.addFilter(severityFilter);
            filtersCount++;
        }


        // filter for time stamp after "from"
        Long fromTime = (Long) data.getAttribute(ATTR_FROM);
        if (fromTime != null) {
            LogReaderFilter fromFilter = logReader.getNewFilter();
            fromFilter.setField(1);
            fromFilter.setSelectionOperation(
                    4, fromTime);
            logReader.addFilter(fromFilter);
            filtersCount++;
        }

        // filter for time stamp before "until"
        Long untilTime = (Long) data.getAttribute(ATTR_UNTIL);
        if (untilTime != null) {
            LogReaderFilter untilFilter = logReader.getNewFilter();
            untilFilter.setField(1);
            untilFilter.setSelectionOperation(
                    2, untilTime);
            logReader.addFilter(untilFilter);
            filtersCount++;
        }


        // filter for sort field number (and direction)
        String sortFieldT = (String) data.getAttribute(ATTR_SORT_FIELD);
        int sortField = 0;
        if (sortFieldT != null) {
            try {
                sortField = Integer.parseInt(sortFieldT);
            } catch (NumberFormatException e) {
                loc.catching("filterLogs()", e);
                loc.errorT("Illegal number format for parameter sortField: "
                        + sortFieldT);
            }
        }

        // The sign of sortField gives the direction. For example, -3 sorts field 3 descending, and
        // 3 sorts it ascending. A value that fails to parse stays 0, and no sort filter is added.
        if (sortField != 0) {
            boolean ascending = sortField > 0;
            if (sortField < 0) {
                sortField = -sortField;
            }
            LogReaderFilter sortFilter = logReader.getNewFilter();
            sortFilter.setField(sortField);
            sortFilter.setSortOperation(ascending);
            logReader.addFilter(sortFilter);
            filtersCount++;
        }



        if (path) {
            loc.exiting("filterLogs()", filtersCount + " filters added.");
        }
    }


    /**
     * Add a regexp filter on the given message field.
     * @param pattern to filter on.
     * @param field to retrieve and check pattern from.
     * @param logReader LogReader to get a new filter from.
     */
    private void addRegexpFilter(String pattern, int field,
            LogReader logReader, boolean allowTrailingSpaces) {

        LogReaderFilter filter = logReader.getNewFilter();
        filter.setField(field);

        // use fast compare operation, if no regular expression is needed
        if (!allowTrailingSpaces && pattern.indexOf('?') < 0
                                 && pattern.indexOf('*') < 0) {
            filter.setSelectionOperation(
                    3, pattern);
        } else {
            // regular expression needed in some way:
            // prepare pattern for java regular expressions,
            // don't use group brackets, because we don't want back references

            String regexp = convertRegexp(pattern, allowTrailingSpaces);

            filter.setSelectionOperation(
                    6, regexp);
        }
        logReader.addFilter(filter);
    }

    /**
     * Convert a regular expression pattern
     * from the ABAP syntax to java syntax.
     * 
     * @param abapRegexp pattern in ABAP syntax
     * @return equivalent regular expression in java syntax
     */
    private String convertRegexp(String abapRegexp,
            boolean allowTrailingSpaces) {
        int i;
        StringBuffer result = new StringBuffer(abapRegexp);

        // conversion steps:
        // replace ABAP join char ? by java "arbitrary character" .
        // replace ABAP char * by java group . followed by java 
        //      "zero-or-more" character *
        // replace all other java special characters
        //      with characters protected by \
        for (i = 0; i < result.length(); i++) {
            char c = result.charAt(i);

            // Index handling matters here. '*' grows into two characters, and i++ skips the
            // inserted '*' so it is not converted again. An escape inserts '\' before the
            // character, and i++ moves past the character it protects. For example, "A*.B" becomes
            // "A.*\.B".
            if (c == '?') {
                result.replace(i, i+1, ".");
            } else if (c == '*') {
                result.replace(i, i+1, ".*");
                i++;
            } else if (c == '.' || c == '{' || c == '}' || c == '['
                       || c == ']' || c == '(' || c == ')' || c == '\\'
                       || c == '+' || c == '^' || c == '$' || c == '|') {
                result.insert(i, '\\');
                i++;
            }
        }

        // A pattern that ended in '*' now ends in ".*", which already matches trailing blanks, so
        // "[ ]*" is only appended otherwise. For example, "SMITH" becomes "SMITH[ ]*". Callers
        // only pass non-empty trimmed patterns, so charAt(length-1) always has a character to
        // read.
        if (allowTrailingSpaces && result.charAt(result.length()-1) != '*') {
            result.append("[ ]*");
        }

        return result.toString();
    }
}
