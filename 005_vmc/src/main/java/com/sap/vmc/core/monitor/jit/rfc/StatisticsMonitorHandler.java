package com.sap.vmc.core.monitor.jit.rfc;

import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.core.monitor.jit.JitStatisticsInfo;
import com.sap.vmc.core.monitor.jit.JitStatisticsLongValueEntryInfo;
import com.sap.vmc.core.monitor.jit.JitStatisticsStringValueEntryInfo;
import com.sap.vmc.logging.Location;

import java.io.IOException;
import java.util.List;

/**
 * <p>The JIT statistics RFC interface service provider returns all records
 * of each JIT statistical analysis that are provided by the VM.</p>
 *
 * <p>This service is available only if the JIT statistics info classes
 * can be loaded.</p>
 */
public class StatisticsMonitorHandler extends AbstractJitMonitor
{
    /**
     * The name of JIT statistical analysis record to be populated to the
     * "RECORD_NAME" output column of JIT statistics.
     */
    public final static String FIELD_RECORD_NAME = "RECORD_NAME";

    /**
     * The type of JIT statistical analysis record to be populated to the
     * "RECORD_TYPE" output column of JIT statistics.
     */
    public final static String FIELD_RECORD_TYPE = "RECORD_TYPE";

    /**
     * Cumulative value of the JIT statistics record identified by
     * RECORD_NAME.
     */
    public final static String FIELD_TOTAL_VALUE = "TOTAL_VALUE";

    /**
     * Last value of the JIT statistics record identified by RECORD_NAME.
     */
    public final static String FIELD_LAST_VALUE = "LAST_VALUE";

    /**
     * Current value of the JIT statistics record identified by RECORD_NAME.
     */
    public final static String FIELD_CURRENT_VALUE = "CURRENT_VALUE";

    /**
     * An 'isFeatureAvailable' flag, being set to <tt>true</tt> if the JIT
     * statistics info classes were found, thus enabling the service function
     * to run. Note that the flag is set after <tt>init</tt> was called with
     * handler context.
     */
    boolean statisticsInfoAvailable = false;


    /**
     * Reports whether the service function may run.
     * @param imports a <tt>JCoParameterList</tt> object containing input
     * parameter values of an RFC call
     * @return <tt>true</tt> if the JIT statistics info classes were found,
     * thus enabling the service function to run, <tt>false</tt> otherwise
     */
    @Override
    public boolean isFeatureAvailable(JCoParameterList imports)
    {
        // The flag stays false until init has run, so a call that arrives before init reports the
        // feature as unavailable.
        return statisticsInfoAvailable;
    }


    /**
     * The handler's init method, overridden to get the <tt>StatisticsMonitorHandler</tt>
     * class location and verify if the JIT statistics info classes do exist (otherwise,
     * set the statisticsInfoAvailable flag to <tt>false</tt> and thus disable the
     * service function from running).
     *
     * @param context the <tt>HandlerContext</tt> object for the VMC service that
     * allows access to RFC-Container framework.
     * @exception HandlerAbortException if Handler initialization is not succeeded
     */
    @Override
    public void init(HandlerContext context) throws HandlerAbortException
    {
        loc = Location.getLocation(StatisticsMonitorHandler.class);

        try {

            // Each class is loaded by name rather than only referenced, so a missing class shows
            // up here as a Throwable instead of failing later inside doMonitoring.
            Class.forName("com.sap.vmc.core.monitor.jit.JitStatisticsInfo");
            Class.forName("com.sap.vmc.core.monitor.jit.JitStatisticsLongValueEntryInfo");
            Class.forName("com.sap.vmc.core.monitor.jit.JitStatisticsStringValueEntryInfo");
            // This is reached only when all three classes have loaded; if any one is missing, the
            // whole service is disabled.
            statisticsInfoAvailable = true;

        } catch(Throwable thr) {

            // Throwable is caught, not just ClassNotFoundException, because linkage errors such as
            // NoClassDefFoundError are Errors and would otherwise escape init.
            loc.catching(thr);
            statisticsInfoAvailable = false;

        }
    }


    /**
     * Fills the result table with the JIT statistics entries.
     * @param imports a <tt>JCoParameterList</tt> object containing input
     * parameter values of an RFC call
     * @param exports a <tt>JCoParameterList</tt> object to fill in output
     * parameter values of the RFC call, i.e. the RESULT_TABLE containing
     * information on each JIT_Statistics entry
     * @return 1 in case of error, 0 if no error occurred.
     */
    @Override
    int doMonitoring(JCoParameterList imports, JCoParameterList exports)
    {
        loc.entering("doMonitoring");

        // retrieve the result table handler
        JCoTable resultTable = exports.getTable("RESULT_TABLE");

        JitStatisticsInfo stats;

        try {

            // Both a failed read and an invalid result leave through the same IOException path, so
            // the caller sees return code 1 and an empty result table in either case.
            stats = JitStatisticsInfo.get(diagProvider);

            if ( ! stats.isValid() ) {
                throw new IOException("statistics info is not valid.");
            }

        } catch(IOException ioe) {

            loc.catching(ioe);
            loc.exiting("doMonitoring", "Error retrieving JIT statistics info.");
            return 1;
        }

        // The raw List may hold entry types other than the two handled below; those entries are
        // counted, not written.
        List entries = stats.getEntries();
        int unknownEntries = 0;

        for(int i=0; i<entries.size(); i++) {

            Object entry = entries.get(i);

            if (entry instanceof JitStatisticsLongValueEntryInfo) {

            JitStatisticsLongValueEntryInfo lventry = (JitStatisticsLongValueEntryInfo)entry;

            // A row is appended only for a recognised entry type, so unknown entries leave no
            // blank rows in the table.
            resultTable.appendRow();
            resultTable.setValue(FIELD_RECORD_NAME, lventry.getName());
            resultTable.setValue(FIELD_RECORD_TYPE, lventry.getType());
            // Concatenating with an empty string turns the value into text for the column; a null
            // value becomes the text "null".
            resultTable.setValue(FIELD_TOTAL_VALUE, ""+lventry.getTotalValue());
            resultTable.setValue(FIELD_LAST_VALUE, ""+lventry.getLastValue());
            resultTable.setValue(FIELD_CURRENT_VALUE, ""+lventry.getCurrentValue());

            } else if (entry instanceof JitStatisticsStringValueEntryInfo) {

            JitStatisticsStringValueEntryInfo sventry = (JitStatisticsStringValueEntryInfo)entry;

            resultTable.appendRow();
            resultTable.setValue(FIELD_RECORD_NAME, sventry.getName());
            resultTable.setValue(FIELD_RECORD_TYPE, sventry.getType());
            resultTable.setValue(FIELD_TOTAL_VALUE, ""+sventry.getTotalValue());
            resultTable.setValue(FIELD_LAST_VALUE, ""+sventry.getLastValue());
            resultTable.setValue(FIELD_CURRENT_VALUE, ""+sventry.getCurrentValue());

            } else {
                loc.errorT("Unknown JIT statistics information entry.");
                unknownEntries++;
            }
        }

        // exit method with the appropriate exit code

            String resultMsg = entries.size()+" entries found";

            // The reported count is every entry, unknown ones included, so a message such as "5
            // entries found, 2 unknown entries!" means three rows were written. Any unknown entry
            // makes the call return 1, even though the known rows are already filled in.
            if(unknownEntries > 0) {

                resultMsg += ", "+unknownEntries+" unknown entries!";
                loc.exiting("doMonitoring", resultMsg);
                return 1;

            } else {

                loc.exiting("doMonitoring", resultMsg);
                return 0;
            }
        }
    }
