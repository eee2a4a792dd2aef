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
import com.sap.vmc.monitor.jarm.UserOverview;
import com.sap.vmc.runtime.RuntimeInformation;
import com.sap.vmc.runtime.info.LocaleSettings;
import com.sap.vmc.util.rfc.Formatter;

import java.io.PrintStream;
import java.util.HashMap;

/**
 * Handles input, output and processing of the RFM for the top user overview.
 */
public class TopUserOverview implements Handler {

  /**
   * The name of the function module to be serviced.
   */
  private String fctModuleName;

  /** Trace and logging location. */
  private static final Location LOC = Location
      .getLocation(SummaryOfRequests.class);

  /**
   * Handles one request for the specific function module. Extracts request
   * parameters, some of which are not mandatory, and calls the appropriate
   * method in the monitoring interface.
   * 
   * @param functionCall
   *          the reference of the RFC interface
   * @exception AbapException
   *              if the method gets called remotely
   * @exception HandlerAbortException
   *              call exit
   */
  public void handleRequest(Call functionCall) throws AbapException,
                                              HandlerAbortException {

    JCoFunction fctcall = functionCall.getCallDescription();
    JCoParameterList fexport = fctcall.getExportParameterList();
    JCoParameterList fimport = fctcall.getImportParameterList();

    // Mandatory parameters

    int maxResults = fimport.getInt("MAX_RESULTS");
    String pattern = fimport.getString("PATTERN");

    // Only when TOPUSERS is active does the handler fill that table. Otherwise it writes all
    // matching users to a file, and CRITERION is then never read.
    if (fexport.isActive("TOPUSERS")) {
      int criterion = fimport.getInt("CRITERION");

      JCoTable fTable = fexport.getTable("TOPUSERS");

      fillTopUserTable(fTable, criterion, pattern, maxResults);
    } else {

      String fullFileName = writeUsersToFile(pattern, maxResults);
      if (fullFileName != null) {
        // set the file name if the parameter is active
        try {
          if (fexport.isActive("FILENAME")) {
            fexport.setValue("FILENAME", fullFileName);
          }
          // ignore if the parameter doesn't exist
        } catch (JCoRuntimeException ex) {
          // ignore
        }
      }

    }
  }

  public void init(HandlerContext hc) throws HandlerAbortException {

    fctModuleName = hc.getFunctionModuleName();
    if (LOC.beLogged(300)) {
      LOC.infoT("Initialized FM <" + fctModuleName + '>');
    }

  }

  public void destroy() {

    if (LOC.beLogged(300)) {
      LOC.infoT("Handler for FM <" + fctModuleName + "> destroyed!");
    }

  }

  private void fillTopUserTable(JCoTable abapTable, int criterion,
                                String pattern, int max_result) {

    // Clear table

    abapTable.clear();

    // Get the information from the monitor.

    UserOverview[] users = OverviewMonitor
      .getTopUsers(criterion, pattern, max_result);

    // The table was cleared before the query, so a null result leaves it empty.
    if (users == null) { return; }

    // Fill the table

    for (int i = 0;i < users.length;i++) {
      abapTable.appendRow();
      abapTable.setValue("NAME", users[i].userName);
      // overview
      JCoTable overview = abapTable.getTable("OVERVIEW");
      overview.clear();
      // Account Number
      overview.appendRow();
      overview.setValue("DESCR", 305);
      overview.setValue("VALUE", users[i].userAccNr);
      overview.setValue("ICON", "@GV@");

      overview.appendRow();
      overview.setValue("DESCR", 301);
      overview.setValue("VALUE", Formatter.formatTS(users[i].userFirstTS));
      overview.setValue("ICON", "@GM@");
      overview.appendRow();
      overview.setValue("DESCR", 302);
      overview.setValue("VALUE", Formatter.formatTS(users[i].userLastTS));
      overview.setValue("ICON", "@GM@");
      overview.appendRow();
      overview.setValue("DESCR", 304);
      overview.setValue("VALUE", Formatter.formatTime(users[i].userAvgTime));
      overview.setValue("ICON", "@1T@");
      overview.appendRow();
      overview.setValue("DESCR", 303);
      overview.setValue("VALUE", Formatter.formatTime(users[i].userAccTime));
      overview.setValue("ICON", "@1T@");
      abapTable.setValue("OVERVIEW", overview);

      // sort value
      switch (criterion) {
      case 0:
        abapTable
          .setValue("SORT_VALUE", Formatter.formatTime(users[i].userAvgTime));
        break;
      case 3:
        abapTable.setValue("SORT_VALUE", users[i].userAccNr);
        break;
      case 4:
        abapTable
          .setValue("SORT_VALUE", Formatter.formatTime(users[i].userAccTime));
        break;
      }
    }
  }

  private String writeUsersToFile(String pattern, int max_results) {
    // Get the information from the monitor
    if (max_results < 0) {
      max_results = Integer.MAX_VALUE;
    }
    UserOverview[] users = OverviewMonitor.getUsers(pattern, max_results);
    if (users == null) { return null; }
    ExportPrintStream out = new ExportPrintStream("JARMUsers");
    // A null stream yields null, so the caller does not set FILENAME.
    PrintStream ps = out == null ? null : out.getPrintStream();
    if (ps == null) { return null; }
    String header = getUsersHeadline();
    ps.println(header);
    String tab = "\t";

    // Fill the file
    // Note that no formatting is applied to the numbers

    StringBuffer buff = null;
    for (int i = 0;i < users.length;i++) {
      // Time stamps are written both formatted and raw. The column order must match
      // getUsersHeadline.
      buff = new StringBuffer(80);
      buff.append(users[i].userName);
      buff.append(tab).append(users[i].userAccNr);
      buff.append(tab).append(Formatter.formatTS(users[i].userFirstTS));
      buff.append(tab).append(users[i].userFirstTS);
      buff.append(tab).append(Formatter.formatTS(users[i].userLastTS));
      buff.append(tab).append(users[i].userLastTS);
      buff.append(tab).append(users[i].userAvgTime);
      buff.append(tab).append(users[i].userAccTime);
      ps.println(buff);
    }
    // The stream is closed before the name is returned, so the file is complete when the caller
    // reports it.
    ps.close();
    return out.getFullFileName();
  }

  private String getUsersHeadline() {
    // get all language dependent texts
    AbapConnector abapConn = AbapConnector.connect();
    HashMap texts = null;
    if (abapConn != null) {
      RuntimeInformation ri = RuntimeInformation.getInstance();
      LocaleSettings ls = ri.getUserInfo().getLocaleSettings();
      String lang = ls.getLanguage();
      texts = abapConn.getAllNumberedTexts("CL_VMC_JARM_OVERVIEW", lang);
    }
    // create the headline
    String tab = "\t";
    StringBuffer headline = new StringBuffer(192);
    headline.append(getFieldHeader(texts, "500", "Name"));
    headline.append(tab).append(getFieldHeader(texts, "305", "NrRequests"));
    headline.append(tab).append(getFieldHeader(texts, "301", "FirstReq"));
    headline.append(tab).append(getFieldHeader(texts, "306", "FirstReqTS"));
    headline.append(tab).append(getFieldHeader(texts, "302", "LastReq"));
    headline.append(tab).append(getFieldHeader(texts, "307", "LastReqTS"));
    headline.append(tab).append(getFieldHeader(texts, "304", "AvgTime"));
    headline.append(tab).append(getFieldHeader(texts, "303", "TotalTime"));
    return headline.toString();
  }

  /**
   * Returns a string with the text associated with the given key from the
   * repository or a replacement string, if the text couldn't be found.
   * 
   * @param texts
   *          the repository of strings or null if the access failed.
   * @param key
   *          the key used for the access.
   * @param defaultValue
   *          the value, which should be returned, if the access failed.
   * @return the found text or the defaultValue followed by the key in
   *         parentheses.
   */
  private String getFieldHeader(HashMap texts, String key, String defaultValue) {
    // This falls back to "default(key)" when the map or the key is missing, e.g. "Name(500)".
    String text = null;
    if (texts == null) {
      text = defaultValue + "(" + key + ")";
    } else {
      text = (String) texts.get(key);
    }
    if (text == null) {
      text = defaultValue + "(" + key + ")";
    }
    return text;
  }

}
