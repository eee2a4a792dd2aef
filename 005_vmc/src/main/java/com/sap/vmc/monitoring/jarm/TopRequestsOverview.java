/*
 * Serves a remote function call that reports the top monitored requests, either as a nested RFC
 * table or as a tab-separated export file. handleRequest picks the path by whether the REQUESTS
 * export is active. The table path fetches ranked requests and builds, for each one, a row with a
 * nested OVERVIEW table of label, value and icon entries. The file path writes a localized
 * headline and one line per request, followed by that request's component hierarchy written
 * through TopTaskOverview. SRFC holds the icon codes and the table and column names used by this
 * handler and by SummaryOfRequests.
 */
package com.sap.vmc.monitoring.jarm;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRuntimeException;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.internationalization.impl.AbapConnector;
import com.sap.vmc.logging.Location;
import com.sap.vmc.monitor.jarm.OverviewMonitor;
import com.sap.vmc.monitor.jarm.RequestOverview;
import com.sap.vmc.runtime.RuntimeInformation;
import com.sap.vmc.runtime.info.LocaleSettings;
import com.sap.vmc.util.rfc.Formatter;

import java.io.PrintStream;
import java.util.HashMap;

//
// common synonyms for better readability
//
class SRFC {

  /**
   * These constants are the values written into ICON columns. Handlers in this package refer to
   * the names, so changing a value here changes every row that uses that name.
   */
  public static final String CUSTOMER = "@GM@";

  public static final String ORGANIZATION = "@ID@";

  public static final String GREEN_LED = "@GV@";

  public static final String TIME = "@1T@";

  public static final String PROPERTIES = "@6Y@";

  public static final String REDO = "@U5@";

  public static final String PARTNER = "@BI@";

  public static final String INFO = "@0Q@";

  public static final String INSPECTION = "@AT@";

  public static final String HARDWARE = "@TV@";

  public static final String CHART = "@8T@";

  public static final String STATUS_GREEN = "@01@";

  public static final String STATUS_YELLOW = "@02@";

  public static final String STATUS_RED = "@8R@";


  /**
   * Column names shared by the DESCR, VALUE and ICON tables built in this package.
   */
  public static final String VALUE = "VALUE";

  public static final String DESCR = "DESCR";

  public static final String ICON = "ICON";

  /**
   * Names of export tables read by the handlers.
   */
  public static final String SUMMARY = "SUMMARY";

  public static final String REQUESTS = "REQUESTS";

  public static final String TASKS = "TASKS";

  public static final String COMPONENTS = "COMPONENTS";

  public static final String MEMORY = "MEMORY";

  public static final String OUTDATA = "OUTDATA";

}

public class TopRequestsOverview implements Handler {

  private String fctModuleName;

  public void handleRequest(Call functionCall)
    throws AbapException, HandlerAbortException
  {
    JCoFunction function = functionCall.getCallDescription();
    JCoParameterList exports = function.getExportParameterList();
    JCoParameterList imports = function.getImportParameterList();

    // MAX_RESULTS and PATTERN are read for both paths, while RET_OVERVIEW and CRITERION are read
    // only on the table path.
    int max = imports.getInt("MAX_RESULTS");
    String pattern = imports.getString("PATTERN");

    // An active REQUESTS export selects the table path. Otherwise the results are written to a
    // file and only its name is returned.
    if ( exports.isActive(SRFC.REQUESTS) ) {
      //
      // return table
      //
      int retOverview = imports.getInt("RET_OVERVIEW");
      int criterion = imports.getInt("CRITERION");

      JCoTable table = exports.getTable(SRFC.REQUESTS);
      fillRequestsTable(table, retOverview, criterion, pattern, max);
    } else {
      //
      // write to file
      //
      String fullFileName = writeRequestsToFile(pattern, max);

      // A null name means no print stream was obtained, so FILENAME is left untouched.
      if ( fullFileName != null ) {
        // Any JCoRuntimeException while checking or setting FILENAME is swallowed, so a file that
        // was written never turns into a failed call.
        try {
          if (exports.isActive("FILENAME")) {
            exports.setValue("FILENAME", fullFileName);
          }
        } catch (JCoRuntimeException ex) {
          // ignore
        }
      }
    }
  }


  public void init(HandlerContext context) throws HandlerAbortException {
    fctModuleName = context.getFunctionModuleName();
    if (LOC.beLogged(300)) {
      LOC.infoT("Initialized FM <" + fctModuleName + '>');
    }
  }


  public void destroy() {
    if (LOC.beLogged(300)) {
      LOC.infoT("Handler for FM <" + fctModuleName + "> destroyed!");
    }
  }


  private static final Location LOC = Location.getLocation(TopRequestsOverview.class);

  //
  // helpers for filling REQUESTS table
  //


  private void fillRequestsTable(JCoTable table, int retOverview, int criterion,
                                 String pattern, int maxRes) {
    // Clearing first means a null result below leaves an empty table rather than rows from an
    // earlier call.
    table.clear();

    // Ranking and limiting happen in the monitor, driven by retOverview, criterion, pattern and
    // maxRes; this method only formats what comes back.
    RequestOverview[] requests = OverviewMonitor.getTopRequests(retOverview, criterion,
                                                                1, pattern, maxRes );

    if (requests == null) {
      return;
    }
    for (int i = 0; i < requests.length; i++) {
      // appendRow makes the new row current, so NAME, REQ_KEY, OVERVIEW and SORT_VALUE all land on
      // that row.
      table.appendRow();
      table.setValue("NAME", requests[i].reqName);
      table.setValue("REQ_KEY", requests[i].reqGUID);

      // The nested OVERVIEW table belongs to the current row. It is filled in place and then set
      // back on the same row.
      JCoTable overview = table.getTable("OVERVIEW");
      fillRequOverview(overview, requests[i]);
      table.setValue("OVERVIEW", overview);

      String sort_value = "";

      // format the value of the sort criterion
      switch (criterion) {
        // Only criteria 0, 2, 5, 7 and 9 produce a formatted SORT_VALUE, and any other criterion
        // leaves it as an empty string. For example, criterion 5 shows the request's CPU time
        // through formatTime, while criterion 2 shows its output data through formatMem.
        case 0:
          sort_value = Formatter.formatTime(requests[i].reqTime);
          break;
        case 2:
          sort_value = Formatter.formatMem(requests[i].reqOutData);
          break;
        case 5:
          sort_value = Formatter.formatTime(requests[i].reqCpuTime);
          break;
        case 7:
          sort_value = Formatter.formatMem(requests[i].reqAllocMem);
          break;
        case 9:
          sort_value = Formatter.formatMem(requests[i].reqTransferBytes);
          break;
      }
      table.setValue("SORT_VALUE", sort_value);
    }
  }


  private void fillRequOverview(JCoTable table, RequestOverview req) {
    // The nested table is cleared before use, and rows are then added as DESCR, VALUE and ICON
    // triples.
    table.clear();

    //
    // description
    //
    if (req.reqDescr != null && req.reqDescr.trim().length() > 0) {
      // The description row appears only when the text is non-null and not blank after trimming.
      table.appendRow();
      table.setValue(SRFC.DESCR, 201);
      table.setValue(SRFC.VALUE, req.reqDescr);
      table.setValue(SRFC.ICON, SRFC.PROPERTIES);
    }
    //
    // status, username, begin time stamp and request time
    //
    table.appendRow();
    table.setValue(SRFC.DESCR, 202);

    // Statuses 0 to 3 map to a text and an icon. Any other status leaves VALUE and ICON of this
    // row unset.
    switch (req.reqStatus) {
      case 0:
        table.setValue(SRFC.VALUE, "OK");
        table.setValue(SRFC.ICON, SRFC.STATUS_GREEN);
        break;
      case 1:
        table.setValue(SRFC.VALUE, "Not all components closed");
        table.setValue(SRFC.ICON, SRFC.STATUS_YELLOW);
        break;
      case 2:
        table.setValue(SRFC.VALUE, "Closed because of (lower limit)");
        table.setValue(SRFC.ICON, SRFC.STATUS_RED);
        break;
      case 3:
        table.setValue(SRFC.VALUE, "Closed because of (upper limit)");
        table.setValue(SRFC.ICON, SRFC.STATUS_RED);
        break;
    }

    table.appendRow();
    table.setValue(SRFC.DESCR, 203);
    table.setValue(SRFC.VALUE, req.userName);
    table.setValue(SRFC.ICON, SRFC.PARTNER);

    table.appendRow();
    table.setValue(SRFC.DESCR, 204);
    table.setValue(SRFC.VALUE, Formatter.formatTS(req.reqTS));
    table.setValue(SRFC.ICON, SRFC.CUSTOMER);

    table.appendRow();
    table.setValue(SRFC.DESCR, 205);
    table.setValue(SRFC.VALUE, Formatter.formatTime(req.reqTime));
    table.setValue(SRFC.ICON, SRFC.TIME);

    // These four amount rows appear only when the value is above zero. The component count, level,
    // net time and CPU time rows below are always added.
    if (req.reqCpuTime > 0) {
      table.appendRow();
      table.setValue(SRFC.DESCR, 206);
      table.setValue(SRFC.VALUE, Formatter.formatTime(req.reqCpuTime));
      table.setValue(SRFC.ICON, SRFC.TIME);
    }

    if (req.reqAllocMem > 0) {
      table.appendRow();
      table.setValue(SRFC.DESCR, 208);
      table.setValue(SRFC.VALUE, Formatter.formatMem(req.reqAllocMem));
      table.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }

    if (req.reqTransferBytes > 0) {
      table.appendRow();
      table.setValue(SRFC.DESCR, 209);
      table.setValue(SRFC.VALUE, Formatter.formatMem(req.reqTransferBytes));
      table.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }

    if (req.reqOutData > 0) {
      table.appendRow();
      table.setValue(SRFC.DESCR, 207);
      table.setValue(SRFC.VALUE, Formatter.formatMem(req.reqOutData));
      table.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }

    //
    // # components, component level
    //
    table.appendRow();
    table.setValue(SRFC.DESCR, 210);
    table.setValue(SRFC.VALUE, req.reqComp);
    table.setValue(SRFC.ICON, SRFC.GREEN_LED);

    table.appendRow();
    table.setValue(SRFC.DESCR, 211);
    // Levels 0, 1 and 2 get a name. For any other level VALUE stays unset while ICON is still set.
    switch (req.reqCompLevel) {
      case 0:
        table.setValue(SRFC.VALUE, "BASIC");
        break;
      case 1:
        table.setValue(SRFC.VALUE, "MEDIUM");
        break;
      case 2:
        table.setValue(SRFC.VALUE, "DETAIL");
        break;
    }
    table.setValue(SRFC.ICON, SRFC.GREEN_LED);

    //
    // net time component
    //
    table.appendRow();
    // The net time and CPU time component pairs are added without checking their names, unlike the
    // three pairs after them.
    table.setValue(SRFC.DESCR, 212);
    table.setValue(SRFC.VALUE, req.compNetTimeName);
    table.setValue(SRFC.ICON, SRFC.HARDWARE);

    table.appendRow();
    table.setValue(SRFC.DESCR, 213);
    table.setValue(SRFC.VALUE, Formatter.formatTime(req.compNetTime));
    table.setValue(SRFC.ICON, SRFC.TIME);

    //
    // cpu time component
    //
    table.appendRow();
    table.setValue(SRFC.DESCR, 214);
    table.setValue(SRFC.VALUE, req.compNetCpuTimeName);
    table.setValue(SRFC.ICON, SRFC.HARDWARE);

    table.appendRow();
    table.setValue(SRFC.DESCR, 215);
    table.setValue(SRFC.VALUE, Formatter.formatTime(req.compNetCpuTime));
    table.setValue(SRFC.ICON, SRFC.TIME);

    //
    // alloc mem component
    //
    if (req.compNetAllocMemName != null && req.compNetAllocMemName.trim().length() > 0) {
      // Each remaining component pair is a name row plus an amount row. It is added only when the
      // component name is non-blank, and the amount itself is not checked.
      table.appendRow();
      table.setValue(SRFC.DESCR, 218);
      table.setValue(SRFC.VALUE, req.compNetAllocMemName);
      table.setValue(SRFC.ICON, SRFC.HARDWARE);

      table.appendRow();
      table.setValue(SRFC.DESCR, 219);
      table.setValue(SRFC.VALUE, Formatter.formatMem(req.compNetAllocMem));
      table.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }

    //
    // transfer bytes component
    //
    if (req.compNetTransferBytesName != null &&
        req.compNetTransferBytesName.trim().length() > 0) {
      table.appendRow();
      table.setValue(SRFC.DESCR, 220);
      table.setValue(SRFC.VALUE, req.compNetTransferBytesName);
      table.setValue(SRFC.ICON, SRFC.HARDWARE);

      table.appendRow();
      table.setValue(SRFC.DESCR, 221);
      table.setValue(SRFC.VALUE, Formatter.formatMem(req.compNetTransferBytes));
      table.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }

    //
    // output data component
    //
    if (req.compOutDataName != null && req.compOutDataName.trim().length() > 0) {
      table.appendRow();
      table.setValue(SRFC.DESCR, 216);
      table.setValue(SRFC.VALUE, req.compOutDataName);
      table.setValue(SRFC.ICON, SRFC.HARDWARE);

      table.appendRow();
      table.setValue(SRFC.DESCR, 217);
      table.setValue(SRFC.VALUE, Formatter.formatMem(req.compOutData));
      table.setValue(SRFC.ICON, SRFC.GREEN_LED);
    }
  }

  //
  // helpers for writing requests and tasks to file
  //


  private String writeRequestsToFile(String pattern, int maxResults) {
    //
    // a negative # means no limit
    //
    if (maxResults < 0) {
      maxResults = Integer.MAX_VALUE;
    }

    // A limit of zero is not treated as unlimited and is passed to the monitor as given.
    RequestOverview[] requests = OverviewMonitor.getRequests(1,
                                     1,
                                     pattern, maxResults);
    // The export stream supplies the print stream and, after writing, the full file name returned
    // to the caller.
    ExportPrintStream eps = new ExportPrintStream("JARMRequests");

    PrintStream ps = (eps == null) ? null : eps.getPrintStream();

    // Without a print stream nothing is written and null is returned, which makes handleRequest
    // skip FILENAME.
    if (ps == null) {
      return null;
    }

    final String tabString = "\t";
    StringBuffer buff = new StringBuffer();

    //
    // write request headline and comp headlines
    //
    buff.append(getRequestsHeadline());

    // The request headline ends with HierLevel, and the component hierarchy headers follow after
    // one more tab.
    buff.append(tabString).append(TopTaskOverview.getCompHierarchyHeaders());

    ps.println(buff);

    //
    // write request data
    //
    for (int i = 0; i < requests.length; i++) {
      // Each request line holds the 14 fields from getRequestData plus a hierarchy level of 0.
      // That gives the 15 columns of the request headline, from Name to HierLevel.
      buff = new StringBuffer(getRequestData(requests[i]));

      buff.append(tabString).append(0); // hierarchy level for request level

      ps.println(buff);

      // The component lines of a request are written right after its own line, so the file is
      // grouped request by request.
      TopTaskOverview.writeCompHierarchyToFile(requests[i], ps);
    }

    // Closing the stream flushes it before its file name is handed back.
    ps.close();

    return eps.getFullFileName();
  }


  /**
   * The field order here must match getRequestsHeadline column for column, including AllocMem,
   * TransBytes and OutData in that order.
   */
  protected static String getRequestData(RequestOverview req) {
    // A null request yields 13 tabs, that is 14 empty fields, which keeps the same column count as
    // a normal line.
    if (req == null) {
      return "\t\t\t\t\t\t\t\t\t\t\t\t\t";
    }

    final String tabString = "\t";
    String value = null;
    StringBuffer buff = new StringBuffer(150);

    buff.append(req.reqName);

    buff.append(tabString).append(req.reqDescr == null ? "" : req.reqDescr);

    // The status wording here differs from the table rows. A status outside 0 to 3 leaves value
    // null, which StringBuffer writes as the text null.
    switch (req.reqStatus) {
      case 0:
        value = "OK";
        break;
      case 1:
        value = "Not all components closed";
        break;
      case 2:
        value = "Closed (> lower limit)";
        break;
      case 3:
        value = "Closed (> upper limit)";
        break;
    }
    buff.append(tabString).append(value);

    buff.append(tabString).append(req.userName);

    // The begin time is written twice: formatted here, and as the raw number in the next field,
    // matching the Begin and BeginTS headers.
    buff.append(tabString).append(Formatter.formatTS(req.reqTS));

    buff.append(tabString).append(req.reqTS); // value of time stamp

    // Times, memory and byte amounts are written as raw numbers, unlike the formatted rows built
    // by fillRequOverview.
    buff.append(tabString).append(req.reqTime);

    buff.append(tabString).append(req.reqCpuTime);

    buff.append(tabString).append(req.reqAllocMem);

    buff.append(tabString).append(req.reqTransferBytes);

    buff.append(tabString).append(req.reqOutData);

    buff.append(tabString).append(req.reqComp);

    switch (req.reqCompLevel) {
      case 0:
        value = "BASIC";
        break;
      case 1:
        value = "MEDIUM";
        break;
      case 2:
        value = "DETAIL";
        break;
    }
    buff.append(tabString).append(value);

    buff.append(tabString).append(req.reqGUID);

    return buff.toString();
  }


  private String getRequestsHeadline() {
    //
    // get headers from jco server
    //
    AbapConnector connector = AbapConnector.connect();

    HashMap map = null;
    if (connector != null) {
      RuntimeInformation ri = RuntimeInformation.getInstance();
      LocaleSettings ls = ri.getUserInfo().getLocaleSettings();
      String language = ls.getLanguage();

      map = connector.getAllNumberedTexts("CL_VMC_JARM_OVERVIEW", language);
    }
    String tab = "\t";
    StringBuffer buff = new StringBuffer(360);

    // Keys 201 to 211 are the same codes fillRequOverview writes as DESCR. Keys 500, 298, 299 and
    // 300 label columns that have no table row.
    buff.append(getFieldHeader(map, "500", "Name"));

    buff.append(tab).append(getFieldHeader(map, "201", "Description"));
    buff.append(tab).append(getFieldHeader(map, "202", "Status"));
    buff.append(tab).append(getFieldHeader(map, "203", "UserName"));
    buff.append(tab).append(getFieldHeader(map, "204", "Begin"));
    buff.append(tab).append(getFieldHeader(map, "298", "BeginTS"));
    buff.append(tab).append(getFieldHeader(map, "205", "Time"));

    buff.append(tab).append(getFieldHeader(map, "206", "CPUTime"));
    buff.append(tab).append(getFieldHeader(map, "208", "AllocMem"));
    buff.append(tab).append(getFieldHeader(map, "209", "TransBytes"));
    buff.append(tab).append(getFieldHeader(map, "207", "OutData"));

    buff.append(tab).append(getFieldHeader(map, "210", "NrComps"));
    buff.append(tab).append(getFieldHeader(map, "211", "CompLevel"));

    buff.append(tab).append(getFieldHeader(map, "299", "ReqGUID"));

    buff.append(tab).append(getFieldHeader(map, "300", "HierLevel"));

    return buff.toString();
  }


  /**
   * Returns the text stored under key, or the fallback followed by the key in parentheses when the
   * map is null or lacks the key. For example, a missing 206 gives CPUTime(206). Map values must
   * be Strings for the cast to succeed.
   */
  private String getFieldHeader(HashMap map, String key, String fallback) {
    String value = null;

    if (map == null) {
      value = fallback + '(' + key + ')';
    } else {
      value = (String) map.get(key);
    }

    if (value == null) {
      value = fallback + '(' + key + ')';
    }

    return value;
  }
}
