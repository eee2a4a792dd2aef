package com.sap.vmc.monitoring.jarm;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.internationalization.impl.AbapConnector;
import com.sap.vmc.logging.Location;
import com.sap.vmc.monitor.jarm.ActionOverview;
import com.sap.vmc.monitor.jarm.CompSingleOverview;
import com.sap.vmc.monitor.jarm.OverviewMonitor;
import com.sap.vmc.monitor.jarm.RequestOverview;
import com.sap.vmc.monitor.jarm.TaskOverview;
import com.sap.vmc.runtime.RuntimeInformation;
import com.sap.vmc.runtime.info.LocaleSettings;
import com.sap.vmc.util.rfc.Formatter;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * Handles input, output and processing of the RFM for the task overview of a
 * request.
 */
public class TopTaskOverview implements Handler {

  /**
   * The name of the function module to be serviced.
   */
  private String fctModuleName;

  /** Trace and logging location. */
  private static final Location LOC = Location
      .getLocation(SummaryOfRequests.class);

  /**
   * Handles one request for the specific function module. Extracts request
   * parameters and calls the appropriate method in the monitoring interface.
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

    String requestGuidString = fimport.getString("REQ_GUID");

    // Structure and table to optain the information from the monitor

    JCoTable fTable = fexport.getTable("TASK");

    // The two numeric arguments are passed to the monitor unchanged; if it returns null,
    // fillTasksTable leaves the TASK table as it was.
    RequestOverview request = OverviewMonitor.getRequestData(requestGuidString,
      1,0);

    fillTasksTable(fTable, request);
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

  /**
   * Fills the task table from a request overview. The table is cleared
   * before filling, unless the request is null.
   *
   * @param abapTable
   *          the ABAP table to be filled.
   * @param request
   *          the request with the tasks to be entered.
   */
  private void fillTasksTable(JCoTable abapTable, RequestOverview request) {
    // A null request returns before clear(), so TASK keeps whatever rows it already held instead
    // of being emptied.
    if (request == null) { return; }
    abapTable.clear();
    TaskOverview[] tasks = request.taskOverview;
    for (int i = 0; i < tasks.length; i++) {
      abapTable.appendRow();
      // Task Name:
      abapTable.setValue("NAME", tasks[i].taskName);
      // Summary
      JCoTable overview = abapTable.getTable("OVERVIEW");
      // getTable returns the nested OVERVIEW table of the row just appended; it is filled there
      // and then written back into the same row.
      fillTaskOverview(overview, tasks[i]);
      abapTable.setValue("OVERVIEW", overview);
      // Fill components
      JCoTable comps = abapTable.getTable("COMPS");
      // If the task has no component array, fillTaskComps returns without clearing, so COMPS stays
      // as it was for this row.
      fillTaskComps(comps, tasks[i].compOverview);
      abapTable.setValue("COMPS", comps);
    }
  }

  /**
   * Fills a named table with a task overview.
   *
   * @param table
   *          the named ABAP table to be filled
   * @param task
   *          the task whose values should be entered.
   */
  private void fillTaskOverview(JCoTable table, TaskOverview task) {
    // The nested table is cleared first so that rows from an earlier fill do not stay behind.
    table.clear();
    // Status
    table.appendRow();
    table.setValue("DESCR", 701);
    // A status other than 0 to 3 still gets the 701 row, but VALUE and ICON are left unset.
    switch (task.taskStatus) {
    case 0:
      table.setValue("VALUE", "OK");
      table.setValue("ICON", "@01@");
      break;
    case 1:
      table.setValue("VALUE", "Not all components were closed");
      table.setValue("ICON", "@02@");
      break;
    case 2:
      table.setValue("VALUE", "Request closed because of (lower limit)");
      table.setValue("ICON", "@8R@");
      break;
    case 3:
      table.setValue("VALUE", "Request closed because of (upper limit)");
      table.setValue("ICON", "@8R@");
      break;
    }
    // TimeStamp
    table.appendRow();
    table.setValue("DESCR", 702);
    table.setValue("VALUE", Formatter.formatTS(task.taskTS));
    table.setValue("ICON", "@GM@");
    // Time Gross
    table.appendRow();
    table.setValue("DESCR", 703);
    table.setValue("VALUE", Formatter.formatTime(task.taskTime));
    table.setValue("ICON", "@1T@");
    // CPU Time
    table.appendRow();
    table.setValue("DESCR", 704);
    table.setValue("VALUE", Formatter.formatTime(task.taskCpuTime));
    table.setValue("ICON", "@1T@");
    // Allocated memory
    table.appendRow();
    table.setValue("DESCR", 706);
    table.setValue("VALUE", Formatter.formatMem(task.taskAllocMem));
    table.setValue("ICON", "@GV@");
    // Transfered Bytes
    table.appendRow();
    table.setValue("DESCR", 707);
    table.setValue("VALUE", Formatter.formatMem(task.taskTransferBytes));
    table.setValue("ICON", "@GV@");
    // Out data
    if (task.taskOutData >= 0) {
      table.appendRow();
      table.setValue("DESCR", 705);
      table.setValue("VALUE", Formatter.formatMem(task.taskOutData));
      table.setValue("ICON", "@GV@");
    }
  }

  /**
   * Builds one COMPS row per component with its name, level, actions, overview and special
   * properties. A null array leaves the table untouched.
   */
  private void fillTaskComps(JCoTable abapTable, CompSingleOverview comps[]) {
    if (comps == null) { return; }
    abapTable.clear();
    for (int i = 0; i < comps.length; i++) {
      abapTable.appendRow();

      // Compname

      abapTable.setValue("NAME", comps[i].compName);

      // Executed at level

      abapTable.setValue("EXEC_LEVEL", comps[i].level + 1);

      // Actions table

      JCoTable actionsTable = abapTable.getTable("ACTIONS");
      // Every action adds three rows (612 component, 613 text, 614 time stamp), so two actions
      // give six rows. The table is cleared even when the component has no actions.
      actionsTable.clear();
      if (comps[i].actionOverview != null) {
        for (int j = 0; j < comps[i].actionOverview.length; j++) {
          actionsTable.appendRow();
          actionsTable.setValue("DESCR", 612);
          actionsTable.setValue("VALUE", comps[i].actionOverview[j].actionCompName);
          actionsTable.appendRow();
          actionsTable.setValue("DESCR", 613);
          actionsTable.setValue("VALUE", comps[i].actionOverview[j].actionText);
          actionsTable.appendRow();
          actionsTable.setValue("DESCR", 614);
          actionsTable.setValue("VALUE", Formatter
            .formatTS(comps[i].actionOverview[j].actionTS));
        }
      }
      abapTable.setValue("ACTIONS", actionsTable);

      // Overview table

      JCoTable overviewTable = abapTable.getTable("OVERVIEW");
      fillSingleCompOverview(overviewTable, comps[i]);
      abapTable.setValue("OVERVIEW", overviewTable);

      // Special properties table
      JCoTable specialPropTable = abapTable.getTable("SPEC_PROPS");
      // This is the Properties overload, which returns before clear() when props are null or
      // empty, so SPEC_PROPS is then not cleared.
      fillSingleCompOverview(specialPropTable, comps[i].compProps);
      abapTable.setValue("SPEC_PROPS", specialPropTable);

    }
  }

  private void fillSingleCompOverview(JCoTable table, CompSingleOverview comp) {
    table.clear();
    // A description is listed only when it holds more than white space.
    if (comp.compDescr != null) {
      if (comp.compDescr.trim().length() > 0) {
        table.appendRow();
        table.setValue("DESCR", 601);
        table.setValue("VALUE", comp.compDescr);
        table.setValue("ICON", "@6Y@");
      }
    }
    // Start, gross time and net time are always listed. The rows after them appear only for values
    // above zero, so zero values are not shown.
    table.appendRow();
    table.setValue("DESCR", 602);
    table.setValue("VALUE", Formatter.formatTS(comp.compStartTS));
    table.setValue("ICON", "@GM@");
    table.appendRow();
    table.setValue("DESCR", 603);
    table.setValue("VALUE", Formatter.formatTime(comp.compGrossTime));
    table.setValue("ICON", "@1T@");
    table.appendRow();
    table.setValue("DESCR", 604);
    table.setValue("VALUE", Formatter.formatTime(comp.compNetTime));
    table.setValue("ICON", "@1T@");
    if (comp.compGrossCpuTime > 0) {
      table.appendRow();
      table.setValue("DESCR", 605);
      table.setValue("VALUE", Formatter.formatTime(comp.compGrossCpuTime));
      table.setValue("ICON", "@1T@");
    }
    if (comp.compNetCpuTime > 0) {
      table.appendRow();
      table.setValue("DESCR", 606);
      table.setValue("VALUE", Formatter.formatTime(comp.compNetCpuTime));
      table.setValue("ICON", "@1T@");
    }
    if (comp.compGrossAllocMem > 0) {
      table.appendRow();
      table.setValue("DESCR", 608);
      table.setValue("VALUE", Formatter.formatMem(comp.compGrossAllocMem));
      table.setValue("ICON", "@GV@");
    }
    if (comp.compNetAllocMem > 0) {
      table.appendRow();
      table.setValue("DESCR", 609);
      table.setValue("VALUE", Formatter.formatMem(comp.compNetAllocMem));
      table.setValue("ICON", "@GV@");
    }
    if (comp.compGrossTransferBytes > 0) {
      table.appendRow();
      table.setValue("DESCR", 610);
      table.setValue("VALUE", Formatter.formatMem(comp.compGrossTransferBytes));
      table.setValue("ICON", "@GV@");
    }
    if (comp.compNetTransferBytes > 0) {
      table.appendRow();
      table.setValue("DESCR", 611);
      table.setValue("VALUE", Formatter.formatMem(comp.compNetTransferBytes));
      table.setValue("ICON", "@GV@");
    }
    if (comp.compOutData > 0) {
      table.appendRow();
      table.setValue("DESCR", 607);
      table.setValue("VALUE", Formatter.formatMem(comp.compOutData));
      table.setValue("ICON", "@GV@");
    }
  }

  private void fillSingleCompOverview(JCoTable table, Properties props) {
    // An empty property set returns before clear(), the same as null.
    if (props == null || props.size() == 0) { return; }
    table.clear();
    Enumeration keys = props.keys();
    while (keys.hasMoreElements()) {
      // Keys are cast to String, so a property with a key that is not a String makes this cast
      // throw.
      String key = (String) keys.nextElement();
      table.appendRow();
      table.setValue("DESCR", key);
      table.setValue("VALUE", props.getProperty(key));
      table.setValue("ICON", "@NK@");
    }
  }

  /**
   * Gets the column headers for the component, action and property data of a
   * task:
   * 
   * <pre>
   *  &lt;ul&gt;
   *  &lt;li&gt;Name of the component&lt;/li&gt;
   *  &lt;li&gt;Description of component&lt;/li&gt;
   *  &lt;li&gt;Formated time stamp of start&lt;/li&gt;
   *  &lt;li&gt;Time stamp of start&lt;/li&gt;
   *  &lt;li&gt;Gross execution time&lt;/li&gt;
   *  &lt;li&gt;Net execution time&lt;/li&gt;
   *  &lt;li&gt;Gross CPU time&lt;/li&gt;
   *  &lt;li&gt;Net CPU time&lt;/li&gt;
   *  &lt;li&gt;Gross allocated memory&lt;/li&gt;
   *  &lt;li&gt;Net allocated memory&lt;/li&gt;
   *  &lt;li&gt;Gross transferred bytes&lt;/li&gt;
   *  &lt;li&gt;Net transferred bytes&lt;/li&gt;
   *  &lt;li&gt;Exported request data&lt;/li&gt;
   *  &lt;li&gt;Text of the action in the component&lt;/li&gt;
   *  &lt;li&gt;Name of the component with the action&lt;/li&gt;
   *  &lt;li&gt;Formated time stamp of the action&lt;/li&gt;
   *  &lt;li&gt;Time stamp of the action&lt;/li&gt;
   *  &lt;li&gt;Key of a special property&lt;/li&gt;
   *  &lt;li&gt;Value of a special property&lt;/li&gt;
   *  &lt;/ul&gt;
   * </pre>
   * 
   * The texts are created according to the language of the current user.
   * 
   * @return the local texts of the headers, separated by tabs.
   */
  protected static String getCompHierarchyHeaders() {

    // get all language dependent texts
    AbapConnector abapConn = AbapConnector.connect();
    // A failed connection leaves texts null, so getFieldHeader falls back to "default(key)" for
    // every column, e.g. "CompName(600)".
    HashMap texts = null;
    if (abapConn != null) {
      RuntimeInformation ri = RuntimeInformation.getInstance();
      LocaleSettings ls = ri.getUserInfo().getLocaleSettings();
      String lang = ls.getLanguage();
      texts = abapConn.getAllNumberedTexts("CL_VMC_JARM_OVERVIEW", lang);
    }
    // create the headline
    String tab = "\t";
    // The column order here has to match getComponentData, getActionData and the property columns
    // in writeCompHierarchyToFile, or the exported rows no longer line up with their headers.
    StringBuffer headerLine = new StringBuffer(456);
    // component data
    headerLine.append(getFieldHeader(texts, "600", "CompName"));
    headerLine.append(tab).append(getFieldHeader(texts, "601", "Description"));
    headerLine.append(tab).append(getFieldHeader(texts, "602", "Begin"));
    // Key 298 has no matching overview row; it heads the raw start time stamp that follows the
    // formatted one.
    headerLine.append(tab).append(getFieldHeader(texts, "298", "BeginTS"));
    headerLine.append(tab).append(getFieldHeader(texts, "603", "TimeGross"));
    headerLine.append(tab).append(getFieldHeader(texts, "604", "TimeNet"));
    headerLine.append(tab).append(getFieldHeader(texts, "605", "CPUTimeGross"));
    headerLine.append(tab).append(getFieldHeader(texts, "606", "CPUTimeNet"));
    headerLine.append(tab).append(getFieldHeader(texts, "608", "AllocMemGross"));
    headerLine.append(tab).append(getFieldHeader(texts, "609", "AllocMemNet"));
    headerLine.append(tab).append(
      getFieldHeader(texts, "610", "TransBytesGross"));
    headerLine.append(tab)
      .append(getFieldHeader(texts, "611", "TransBytesNet"));
    headerLine.append(tab).append(getFieldHeader(texts, "607", "OutData"));
    // action data
    headerLine.append(tab).append(getFieldHeader(texts, "613", "Action"));
    headerLine.append(tab).append(getFieldHeader(texts, "612", "ActionComp"));
    headerLine.append(tab).append(getFieldHeader(texts, "614", "ActionBegin"));
    headerLine.append(tab).append(getFieldHeader(texts, "617", "ActionBeginTS"));
    // property data
    headerLine.append(tab).append(getFieldHeader(texts, "615", "SpecPropKey"));
    headerLine
      .append(tab).append(getFieldHeader(texts, "616", "SpecPropValue"));
    return headerLine.toString();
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
  private static String getFieldHeader(HashMap texts, String key,
                                       String defaultValue) {
    // A null map and a missing key give the same fallback text.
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

  /**
   * Gets a single line with fields, which contain component data (except for
   * special properties).
   * 
   * @param comp
   *          the component whose data is extracted.
   * @return a single line with fields, which contain component data.
   */
  protected static String getComponentData(CompSingleOverview comp) {
    // The 13 tabs stand for the 13 component columns. The caller appends this string directly
    // after the level with no tab of its own, which gives the 13 separators needed before the next
    // column.
    if (comp == null) {
      // return a string with the appropriate number of tabs
      return "\t\t\t\t\t\t\t\t\t\t\t\t\t";
    }
    String tab = "\t";
    StringBuffer compLine = new StringBuffer(130);
    // component data
    compLine.append(comp.compName);
    compLine.append(tab).append(comp.compDescr == null ? "" : comp.compDescr);
    compLine.append(tab).append(Formatter.formatTS(comp.compStartTS));
    compLine.append(tab).append(comp.compStartTS);
    compLine.append(tab).append(comp.compGrossTime);
    compLine.append(tab).append(comp.compNetTime);
    compLine.append(tab).append(comp.compGrossCpuTime);
    compLine.append(tab).append(comp.compNetCpuTime);
    compLine.append(tab).append(comp.compGrossAllocMem);
    compLine.append(tab).append(comp.compNetAllocMem);
    compLine.append(tab).append(comp.compGrossTransferBytes);
    compLine.append(tab).append(comp.compNetTransferBytes);
    compLine.append(tab).append(comp.compOutData);
    return compLine.toString();
  }

  /**
   * Returns a string, which contains all action data (except component data)
   * aligned with tabs
   * 
   * @param action
   *          the action whose data is collected
   * @return a string with all action data aligned.
   */
  protected static String getActionData(ActionOverview action) {
    // The 4 tabs stand for the 4 action columns and are appended without a leading tab. The count
    // must change together with the action columns in the header.
    if (action == null) {
      // return a string with the appropriate number of tabs
      return "\t\t\t\t";
    }
    String tab = "\t";
    StringBuffer actionLine = new StringBuffer(40);
    actionLine.append(action.actionText);
    actionLine.append(tab).append(action.actionCompName);
    actionLine.append(tab).append(Formatter.formatTS(action.actionTS));
    actionLine.append(tab).append(action.actionTS);
    return actionLine.toString();
  }

  /**
   * Writes the component hierarchy of the first task of one request to a
   * print stream.
   * 
   * @param request
   *          the request whose data should be written
   * @param out
   *          the print stream to write to.
   */
  protected static void writeCompHierarchyToFile(RequestOverview request,
                                                 PrintStream out) {
    // With no request, no tasks or no stream, nothing is written.
    if (request == null) { return; }
    if (request.taskOverview == null) { return; }
    if (request.taskOverview.length == 0) { return; }
    if (out == null) { return; }

    // only the first task (index 0) is written
    TaskOverview task = request.taskOverview[0];
    // A task without a component array writes nothing.
    CompSingleOverview compStructure[] = task.compOverview;
    if (compStructure == null) { return; }
    String tab = "\t";

    // The components are written to the file as follows:
    //
    // loop for all components
    // write component data
    // loop for all actions
    // write empty component data
    // write the action data
    // loop for all properties
    // write empty component and action data
    // write the property data

    String reqHead = TopRequestsOverview.getRequestData(null)
      + request.reqGUID;
    StringBuffer compLine = null;
    for (int i = 0; i < compStructure.length; i++) {
      String level = Integer.toString(compStructure[i].level + 1);
      // complete data of the components
      compLine = new StringBuffer(reqHead);
      compLine.append(tab).append(level);
      compLine.append(tab).append(getComponentData(compStructure[i]));
      out.println(compLine);
      // write data of assigned actions
      if (compStructure[i].actionOverview != null) {
        for (int j = 0; j < compStructure[i].actionOverview.length; j++) {
          compLine = new StringBuffer(reqHead);
          compLine.append(tab).append(level);
          // get empty component data
          compLine.append(getComponentData(null));
          compLine.append(tab).append(
            getActionData(compStructure[i].actionOverview[j]));
          out.println(compLine);
        }
      }
      // write data of assigned properties
      if (compStructure[i].compProps != null) {
        // Properties enumerate keys in hash order, so the property lines have no fixed order.
        Enumeration allKeys = compStructure[i].compProps.keys();
        while (allKeys.hasMoreElements()) {
          String key = (String) allKeys.nextElement();
          // complete data of the components
          compLine = new StringBuffer(reqHead);
          compLine.append(tab).append(level);
          // get empty component data
          compLine.append(getComponentData(null));
          // get empty action data
          compLine.append(getActionData(null));
          // finally get property data
          compLine.append(tab).append(key);
          compLine.append(tab).append(compStructure[i].compProps
                                                            .getProperty(key));
          out.println(compLine);
        }
      }
    }

  }
}
