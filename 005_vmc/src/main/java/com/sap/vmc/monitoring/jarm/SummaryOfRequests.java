/*
 * Serves a remote function call by filling its SUMMARY export table with request statistics taken
 * from the monitor's summary. handleRequest finds the table and passes it to fillSummaryTable.
 * That method clears the table and appends rows in a fixed order. Each row holds a numeric DESCR
 * code, a VALUE that is either a raw count or text from Formatter, and an ICON code from SRFC.
 * init records the function module name, which destroy uses only in log messages, and both log
 * only when the location is enabled at level 300.
 */
package com.sap.vmc.monitoring.jarm;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Location;
import com.sap.vmc.monitor.jarm.OverviewMonitor;
import com.sap.vmc.monitor.jarm.RequestSummary;
import com.sap.vmc.util.rfc.Formatter;

public class SummaryOfRequests implements Handler {

  /**
   * Set in init from the handler context and used only in log messages.
   */
  private String fctModuleName;

  public void handleRequest(Call functionCall)
    throws AbapException, HandlerAbortException
  {
    JCoFunction function = functionCall.getCallDescription();
    JCoParameterList exports = function.getExportParameterList();
    //
    // get result into table
    //
    JCoTable table = exports.getTable(SRFC.SUMMARY);
    fillSummaryTable(table);
  }


  public void init(HandlerContext context) throws HandlerAbortException {
    fctModuleName = context.getFunctionModuleName();
    // The level check keeps the message string from being built when the location would not log
    // it.
    if (LOC.beLogged(300)) {
      LOC.infoT("Initialized FM <" + fctModuleName + '>');
    }
  }


  public void destroy() {
    if (LOC.beLogged(300)) {
      LOC.infoT("Handler for FM <" + fctModuleName + "> destroyed!");
    }
  }


  private static final Location LOC = Location.getLocation(SummaryOfRequests.class);

  private void fillSummaryTable(JCoTable summary) {
    // Clearing first means a reused table never keeps rows from an earlier call.
    summary.clear();

    // Every row below reads fields of this one RequestSummary object.
    RequestSummary overview = OverviewMonitor.getSummaryOfRequests(1);
    //
    // request count
    //
    summary.appendRow();
    // appendRow makes the new row the current one, so each group of three setValue calls must
    // follow its own appendRow. The total request count row is always present, even when the count
    // is zero.
    summary.setValue(SRFC.DESCR, 101);
    summary.setValue(SRFC.VALUE, overview.reqAccNr);
    summary.setValue(SRFC.ICON, SRFC.GREEN_LED);

    // Optional rows are added only for strictly positive values. A zero or negative value leaves
    // the row out instead of showing 0, so the number of rows varies between calls.
    if ( overview.reqPerSec > 0L ) {
      summary.appendRow();
      summary.setValue(SRFC.DESCR, 105);
      summary.setValue(SRFC.VALUE, overview.reqPerSec);
      summary.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }

    summary.appendRow();
    summary.setValue(SRFC.DESCR, 107);
    summary.setValue(SRFC.VALUE, overview.reqAccStatusOk);
    summary.setValue(SRFC.ICON, SRFC.GREEN_LED);

    if ( overview.reqAccStatusCompNotClosed > 0L ) {
      summary.appendRow();
      summary.setValue(SRFC.DESCR, 108);
      summary.setValue(SRFC.VALUE, overview.reqAccStatusCompNotClosed);
      summary.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }

    if ( overview.reqAccStatusEndForced > 0L ) {
      summary.appendRow();
      summary.setValue(SRFC.DESCR, 109);
      summary.setValue(SRFC.VALUE, overview.reqAccStatusEndForced);
      summary.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }
    //
    // timestamps
    //
    summary.appendRow();
    // Timestamps and durations are sent as text formatted by Formatter, not as raw numbers.
    summary.setValue(SRFC.DESCR, 102);
    summary.setValue(SRFC.VALUE, Formatter.formatTS(overview.reqFirstTS));
    summary.setValue(SRFC.ICON, SRFC.CUSTOMER);

    //
    // request times
    //
    summary.appendRow();
    // For elapsed and CPU time the average row comes before the accumulated one (104 before 103,
    // 117 before 116). Both rows of each pair are always added.
    summary.setValue(SRFC.DESCR, 104);
    summary.setValue(SRFC.VALUE, Formatter.formatTime(overview.reqAvgTime));
    summary.setValue(SRFC.ICON, SRFC.TIME);

    summary.appendRow();
    summary.setValue(SRFC.DESCR, 103);
    summary.setValue(SRFC.VALUE, Formatter.formatTime(overview.reqAccTime));
    summary.setValue(SRFC.ICON, SRFC.TIME);

    summary.appendRow();
    summary.setValue(SRFC.DESCR, 117);
    summary.setValue(SRFC.VALUE, Formatter.formatTime(overview.reqAvgCpuTime));
    summary.setValue(SRFC.ICON, SRFC.TIME);

    summary.appendRow();
    summary.setValue(SRFC.DESCR, 116);
    summary.setValue(SRFC.VALUE, Formatter.formatTime(overview.reqAccCpuTime));
    summary.setValue(SRFC.ICON, SRFC.TIME);

    //
    // alloc mem and transfer bytes
    //
    if ( overview.reqAvgAllocMem > 0L ) {
      // Memory and byte amounts go through formatMem. Each of these four rows appears only when
      // its value is above zero.
      summary.appendRow();
      summary.setValue(SRFC.DESCR, 124);
      summary.setValue(SRFC.VALUE, Formatter.formatMem(overview.reqAvgAllocMem));
      summary.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }

    if ( overview.reqAccAllocMem > 0L ) {
      summary.appendRow();
      summary.setValue(SRFC.DESCR, 123);
      summary.setValue(SRFC.VALUE, Formatter.formatMem(overview.reqAccAllocMem));
      summary.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }

    if ( overview.reqAvgTransferBytes > 0L ) {
      summary.appendRow();
      summary.setValue(SRFC.DESCR, 126);
      summary.setValue(SRFC.VALUE, Formatter.formatMem(overview.reqAvgTransferBytes));
      summary.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }

    if ( overview.reqAccTransferBytes > 0L ) {
      summary.appendRow();
      summary.setValue(SRFC.DESCR, 125);
      summary.setValue(SRFC.VALUE, Formatter.formatMem(overview.reqAccTransferBytes));
      summary.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }

    //
    // output data
    //
    if ( overview.reqAccOutDataFilled > 0L ) {
      // The count of requests with filled output data stays a raw number, unlike the two byte rows
      // after it, which are formatted.
      summary.appendRow();
      summary.setValue(SRFC.DESCR, 106);
      summary.setValue(SRFC.VALUE, overview.reqAccOutDataFilled);
      summary.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }

    if ( overview.reqAvgOutData > 0L ) {
      summary.appendRow();
      summary.setValue(SRFC.DESCR, 119);
      summary.setValue(SRFC.VALUE, Formatter.formatMem(overview.reqAvgOutData));
      summary.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }

    if ( overview.reqAccOutData > 0L ) {
      summary.appendRow();
      summary.setValue(SRFC.DESCR, 118);
      summary.setValue(SRFC.VALUE, Formatter.formatMem(overview.reqAccOutData));
      summary.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }

    //
    // component levels
    //
    if ( overview.reqCompLevelBasic > 0L ) {
      // There is one row per component level that has a positive count; levels at zero are left
      // out.
      summary.appendRow();
      summary.setValue(SRFC.DESCR, 110);
      summary.setValue(SRFC.VALUE, overview.reqCompLevelBasic);
      summary.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }

    if ( overview.reqCompLevelMedium > 0L ) {
      summary.appendRow();
      summary.setValue(SRFC.DESCR, 111);
      summary.setValue(SRFC.VALUE, overview.reqCompLevelMedium);
      summary.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }

    if ( overview.reqCompLevelDetail > 0L ) {
      summary.appendRow();
      summary.setValue(SRFC.DESCR, 112);
      summary.setValue(SRFC.VALUE, overview.reqCompLevelDetail);
      summary.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }

    //
    // nr of components
    //
    summary.appendRow();
    // Both component-count rows are always appended, average first and accumulated second.
    summary.setValue(SRFC.DESCR, 114);
    summary.setValue(SRFC.VALUE, overview.reqAvgComp);
    summary.setValue(SRFC.ICON, SRFC.GREEN_LED);

    summary.appendRow();
    summary.setValue(SRFC.DESCR, 113);
    summary.setValue(SRFC.VALUE, overview.reqAccComp);
    summary.setValue(SRFC.ICON, SRFC.GREEN_LED);

    //
    // users
    //
    summary.appendRow();
    // The user count row is always present and carries a raw number.
    summary.setValue(SRFC.DESCR, 115);
    summary.setValue(SRFC.VALUE, overview.reqAccUserNr);
    summary.setValue(SRFC.ICON, SRFC.ORGANIZATION);

    //
    // reset / statistics reset time stamps
    //
    if (overview.resetReqTS > 0L) {
      // Reset timestamps appear only when greater than zero, so a value of 0 leaves the matching
      // row out.
      summary.appendRow();
      summary.setValue(SRFC.DESCR, 120);
      summary.setValue(SRFC.VALUE, Formatter.formatTS(overview.resetReqTS));
      summary.setValue(SRFC.ICON, SRFC.CUSTOMER);
    }

    if (overview.resetUserTS > 0L) {
      summary.appendRow();
      summary.setValue(SRFC.DESCR, 122);
      summary.setValue(SRFC.VALUE, Formatter.formatTS(overview.resetUserTS));
      summary.setValue(SRFC.ICON, SRFC.CUSTOMER);
    }

    if (overview.resetCompTS > 0L) {
      summary.appendRow();
      summary.setValue(SRFC.DESCR, 121);
      summary.setValue(SRFC.VALUE, Formatter.formatTS(overview.resetCompTS));
      summary.setValue(SRFC.ICON, SRFC.CUSTOMER);
    }
  }

}
