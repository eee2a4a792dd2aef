/*
 * Exposes the life cycle of VmcProfiling runs as remote functions that create, start, stop,
 * destroy, list and describe a run. Create returns the run ID, and the other handlers take that ID
 * and look the run up with VmcProfiling.getProfiling. Start and Stop reject an unknown ID with an
 * AbapException, while Destroy ignores it and Info returns an empty record. Enum and Info share
 * exportRun, so a table row and a single structure get the same field layout.
 */
package com.sap.vmc.profiling.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.core.monitor.profiling.VmcProfiling;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Management {

  /**
   * Shared by every handler; it turns the creation time in milliseconds into a 14-digit string,
   * year first, so the values sort by time when compared as text.
   */
  private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

  public static class Create extends AbstractHandler {
    public static final String NAME = "SVMCRT_PROF_CREATE";
    public static final String[] IMPORTS = { "DIRECTORY", "NAME", "FILTER" };
    public static final String[] EXPORTS = { "ID" };

    protected void handleRequest(JCoParameterList imports, JCoParameterList exports) {
      String directory = imports.getString(IMPORTS[0]);
      String name = imports.getString(IMPORTS[1]);
      JCoStructure filterStruct = imports.getStructure(IMPORTS[2]);
      // The filter is built before the run exists, and blank filter fields have already become
      // null here.
      VmcProfiling.Filter filter = convertFilter(filterStruct);
      VmcProfiling run = VmcProfiling.createProfiling(directory, name);
      run.setFilter(filter);
      // The exported ID is the key that the Start, Stop, Destroy and Info requests expect later.
      exports.setValue(EXPORTS[0], run.getId());
    }    
  }
  
  public static class Destroy extends AbstractHandler {
    public static final String NAME = "SVMCRT_PROF_DESTROY";
    public static final String[] IMPORTS = { "ID" };

    protected void handleRequest(JCoParameterList imports, JCoParameterList exports) {
      int id = imports.getInt(IMPORTS[0]);
      VmcProfiling run = VmcProfiling.getProfiling(id);
      // An unknown ID is ignored without error, so destroying the same run twice succeeds.
      if (run != null) {
        run.destroy();
      }    
    }    
  }
  
  public static class Start extends AbstractHandler {
    public static final String NAME = "SVMCRT_PROF_START";
    public static final String[] IMPORTS = { "ID" };

    protected void handleRequest(JCoParameterList imports, JCoParameterList exports) throws AbapException {
      int id = imports.getInt(IMPORTS[0]);
      VmcProfiling run = VmcProfiling.getProfiling(id);
      // Unlike Destroy, an unknown ID is reported to the ABAP caller as an exception, not ignored.
      if (run == null) {
        throw new AbapException("invalid VMC profiling ID");
      }
      run.start();
    }    
  }
  
  public static class Stop extends AbstractHandler {
    public static final String NAME = "SVMCRT_PROF_STOP";
    public static final String[] IMPORTS = { "ID" };

    protected void handleRequest(JCoParameterList imports, JCoParameterList exports) throws AbapException {
      int id = imports.getInt(IMPORTS[0]);
      VmcProfiling run = VmcProfiling.getProfiling(id);
      if (run == null) {
        throw new AbapException("invalid VMC profiling ID");
      }
      run.stop();
    }    
  }
  
  public static class Enum extends AbstractHandler {
    public static final String NAME = "SVMCRT_PROF_ENUM";
    public static final String[] EXPORTS = { "INFOS" };

    protected void handleRequest(JCoParameterList imports, JCoParameterList exports) {
      JCoTable table = exports.getTable(EXPORTS[0]);
      if (table != null) {
        table.clear();
        VmcProfiling[] runs = VmcProfiling.enumProfiling();
        // A null result is handled like an empty list and leaves the cleared table with no rows.
        if (runs != null) {
          for (int i=0; i < runs.length; i++) {
            VmcProfiling run = runs[i];
            // The row must be appended first because exportRun writes by field index into the
            // table's current row.
            table.appendRow();
            exportRun(run, table);
          }
        }
      }    
    }
  }
  
  public static class Info extends AbstractHandler {
    public static final String NAME = "SVMCRT_PROF_INFO";
    public static final String[] IMPORTS = { "ID" };
    public static final String[] EXPORTS = { "INFO" };

    protected void handleRequest(JCoParameterList imports, JCoParameterList exports) {
      int id = imports.getInt(IMPORTS[0]);
      VmcProfiling run = VmcProfiling.getProfiling(id);
      JCoStructure struct = exports.getStructure(EXPORTS[0]);
      // For an unknown ID the structure is cleared and field 0, which exportRun fills with the ID,
      // is set to 0, so the caller can test for ID 0.
      if (run == null) {
        struct.clear();
        struct.setValue(0, 0);
      } else {
        exportRun(run, struct);
      }
    }    
  }  
  
  // this method exports the run object via passed record
  private static void exportRun(VmcProfiling run, JCoRecord record) {
    // The fields are written by position as ID, directory, name, the first two creator elements
    // and the formatted creation time, so the ABAP record must declare them in that order.
    record.setValue(0, run.getId());
    record.setValue(1, run.getDirectory());
    record.setValue(2, run.getName());
    record.setValue(3, run.getCreator()[0]);
    record.setValue(4, run.getCreator()[1]);
    record.setValue(5, TIME_FORMAT.format(new Date(run.getCreationTime())));
  }
  
  // this method converts the passed filter structure to a filter
  private static VmcProfiling.Filter convertFilter(JCoStructure s) {
    // The fields are read by name, and each one passes through convertString so that blank input
    // becomes null.
    String client = convertString(s.getString("CLIENT"));
    String user = convertString(s.getString("USER"));
    String modus = convertString(s.getString("MODUS"));
    String request = convertString(s.getString("FUNCTION_MODULE"));
    return new VmcProfiling.Filter(client, user, modus, request);
  }
  
  // this method converts an ABAP string parameter to a string usable for filtering
  private static String convertString(String s) {
    // ABAP character fields arrive padded with blanks, so the value is trimmed first. For example,
    // "  DEV  " becomes "DEV", while null, "" or "   " all become null.
    if (s == null) return null;
    s = s.trim();
    if (s.length() == 0) return null;
    return s;
  }  

}
