/*
 * Reads the CPT table files on disk and returns their column names or their rows as plain object
 * arrays, choosing the layout by the file's name. Each table name maps to a getter that sets the
 * shared static column definition and then wraps the file in a TableDataHandler with a matching
 * RowReader. The handler's getColumns returns that shared definition, so a getter must set it
 * before constructing the handler. Each RowReader turns one stored row into an array of boxed
 * values in column order, while the ID_ALLOC file goes through IDAllocator instead of a handler.
 */
package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTIOException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FileCPTReader {
  /**
   * Column layout for the next TableDataHandler. Each getter sets it just before construction, and
   * the handler reads it in its constructor and in getColumns.
   */
  private static FileColumn currentColumnsDef[];

  /**
   * Accepts a file only by its exact name: one of the ten table names or ID_ALLOC. Neither the
   * path nor the contents are checked.
   */
  public static boolean validTableFile(File file) {
// files that are OK to be read
    String name = file.getName();
    if (name.equals("BC_CPT_RECORD")
    || name.equals("BC_CPT_METRIC_DEF")
    || name.equals("BC_CPT_METRIC")
    || name.equals("BC_CPT_ACTION")
    || name.equals("BC_CPT_MODULE")
    || name.equals("BC_CPT_CORR_DEF")
    || name.equals("BC_CPT_CORRELATOR")
    || name.equals("BC_CPT_PROVIDER")
    || name.equals("BC_CPT_THREAD")
    || name.equals("BC_CPT_RECORD_CORR")
    || name.equals("ID_ALLOC")) {
      return true;
    }

    return false;
  }

  /**
   * Builds a handler for the named table only to read its column names. Any exception is printed
   * and null is returned, as it is for a name not listed.
   */
  public static String[] readColumnNames(File cptDataFile) {
    try {
      String name = cptDataFile.getName();
      if (name.equals("BC_CPT_METRIC_DEF")) return ((TableDataHandler)getMetricDefs(cptDataFile)).getColumnNames();
      if (name.equals("BC_CPT_METRIC")) return ((TableDataHandler)getMetrics(cptDataFile)).getColumnNames();
      if (name.equals("BC_CPT_RECORD")) return ((TableDataHandler)getRecords(cptDataFile)).getColumnNames();
      if (name.equals("BC_CPT_ACTION")) return ((TableDataHandler)getActons(cptDataFile)).getColumnNames();
      if (name.equals("BC_CPT_CORRELATOR")) return ((TableDataHandler)getCorrelators(cptDataFile)).getColumnNames();
      if (name.equals("BC_CPT_CORR_DEF")) return ((TableDataHandler)getCorrelatorDefs(cptDataFile)).getColumnNames();
      if (name.equals("BC_CPT_MODULE")) return ((TableDataHandler)getModules(cptDataFile)).getColumnNames();
      if (name.equals("BC_CPT_PROVIDER")) return ((TableDataHandler)getProviders(cptDataFile)).getColumnNames();
      if (name.equals("BC_CPT_RECORD_CORR")) return ((TableDataHandler)getRecCorrs(cptDataFile)).getColumnNames();
      if (name.equals("BC_CPT_THREAD")) return ((TableDataHandler)getThreads(cptDataFile)).getColumnNames();
      if (name.equals("ID_ALLOC")) return getAllocColNames(cptDataFile);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return (String[])null;
  }


  /**
   * Same dispatch as readColumnNames, but reads every row. A failure prints the stack trace and
   * returns null, so callers cannot tell an error from an unknown name.
   */
  public static Object[][] readCPTData(File cptDataFile) {
    try {
      String name = cptDataFile.getName();
      if (name.equals("BC_CPT_METRIC_DEF")) return ((TableDataHandler)getMetricDefs(cptDataFile)).getData();
      if (name.equals("BC_CPT_METRIC")) return ((TableDataHandler)getMetrics(cptDataFile)).getData();
      if (name.equals("BC_CPT_RECORD")) return ((TableDataHandler)getRecords(cptDataFile)).getData();
      if (name.equals("BC_CPT_ACTION")) return ((TableDataHandler)getActons(cptDataFile)).getData();
      if (name.equals("BC_CPT_CORRELATOR")) return ((TableDataHandler)getCorrelators(cptDataFile)).getData();
      if (name.equals("BC_CPT_CORR_DEF")) return ((TableDataHandler)getCorrelatorDefs(cptDataFile)).getData();
      if (name.equals("BC_CPT_MODULE")) return ((TableDataHandler)getModules(cptDataFile)).getData();
      if (name.equals("BC_CPT_PROVIDER")) return ((TableDataHandler)getProviders(cptDataFile)).getData();
      if (name.equals("BC_CPT_RECORD_CORR")) return ((TableDataHandler)getRecCorrs(cptDataFile)).getData();
      if (name.equals("BC_CPT_THREAD")) return ((TableDataHandler)getThreads(cptDataFile)).getData();
      if (name.equals("ID_ALLOC")) return getAllocData(cptDataFile);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return (Object[][])null;
  }

  private static String getColumnName(FileColumn col) {
    return col.name;
  }

  /**
   * Converts the current row of a ColumnReader, whose columns are numbered from 1, into an array
   * of values.
   */
  private static interface RowReader {
    public Object readRow(ColumnReader in) throws IOException;
  }

  private static final RowReader ACTION_READER = new RowReader() {
    public Object readRow(ColumnReader in) throws IOException {
      return new Object[] { new Integer(in.getInt(1)), new Integer(in.getInt(2)), in.getString(3), in.getString(4)} ;
    }
  };

  private static final RowReader CORRELATOR_READER = new RowReader() {
    public Object readRow(ColumnReader in) throws IOException {
      // Column 4 is decoded from raw bytes with the platform default charset.
      return new Object[] {new Integer(in.getInt(1)), new Integer(in.getInt(2)), new Integer(in.getInt(3)), new String(in.getBytes(4))};
    }
  };

  private static final RowReader CORRELATOR_DEF_READER = new RowReader() {
    public Object readRow(ColumnReader in) throws IOException {
      return new Object[] {new Integer(in.getInt(1)), in.getString(2), in.getString(3)};
    }
  };

  /**
   * Reads metric rows, whose last column depends on the type of the metric's definition. That type
   * comes from a map of definition id to type.
   */
  private static class MetricReader implements RowReader {
    private HashMap def_types;

    private MetricReader(HashMap def_types) {
      this.def_types = def_types;
    }

    public Object readRow(ColumnReader in) throws IOException {
      Object row[] = new Object[6];
      row[0] = new Integer(in.getInt(1));
      row[1] = new Integer(in.getInt(2));
      row[2] = new Integer(in.getInt(3));
      row[3] = new Long(in.getLong(4));
      row[4] = new Double(in.getDouble(5));
      // Every row gets six values; a metric that is not string-typed shows the text "null" in the
      // last slot.
      row[5] = "null";

      // only string-typed metrics carry a value in column 6
      switch (((Integer) def_types.get(row[1])).intValue()) {
        case 2: {
          row[5] = in.getString(6);
          break;
        }
      }

      return row;
    }
  }
  
  private static final RowReader METRICS_DEF_READER = new RowReader() {
    public Object readRow(ColumnReader in) throws IOException {
      return new Object[] {new Integer(in.getInt(1)), new Integer(in.getInt(2)), new Integer(in.getInt(3)),
          new Integer(in.getInt(4)), in.getString(5), in.getString(6)};
    }
  };

  private static final RowReader MODULE_READER = new RowReader() {
    public Object readRow(ColumnReader in) throws IOException {
      return new Object[] { new Integer(in.getInt(1)), in.getString(2), in.getString(3)};
    }
  };

  private static final RowReader PROVIDER_READER = new RowReader() {
    public Object readRow(ColumnReader in) throws IOException {
      return new Object[] {new Integer(in.getInt(1)), in.getString(2), in.getString(3)};
    }
  };

  private static final RowReader RECORD_READER = new RowReader() {
    public Object readRow(ColumnReader in) throws IOException {
      return new Object[] {new Integer(in.getInt(1)), new Integer(in.getInt(2)), new Integer(in.getInt(3)),
          new Integer(in.getInt(4)), new Long(in.getLong(5)), new Long(in.getLong(6)), new Integer(in.getInt(7))};
    }
  };

  private static final RowReader REC_CORR_READER = new RowReader() {
    public Object readRow(ColumnReader in) throws IOException {
      return new Object[] {new Integer(in.getInt(1)), new Integer(in.getInt(2))};
    }
  };

  private static final RowReader THREAD_READER = new RowReader() {
    public Object readRow(ColumnReader in) throws IOException {
      return new Object[] {new Integer(in.getInt(1)), in.getString(2), in.getString(3)};
    }
  };

  private static TableDataHandler getActons(File cptFileTable) throws CPTIOException, IOException {
    currentColumnsDef = FileActionEntity.COLUMNS;
    return new TableDataHandler(ACTION_READER, cptFileTable);
  }

  private static TableDataHandler getCorrelators(File cptFileTable) throws CPTIOException, IOException {
    currentColumnsDef = FileCorrelatorEntity.COLUMNS;
    return new TableDataHandler(CORRELATOR_READER, cptFileTable);
  }

  private static TableDataHandler getCorrelatorDefs(File cptFileTable) throws CPTIOException, IOException {
    currentColumnsDef = FileCorrelatorDefEntity.COLUMNS;
    return new TableDataHandler(CORRELATOR_DEF_READER, cptFileTable);
  }

  private static TableDataHandler getMetrics(File cptFileTable) throws CPTIOException, IOException {
              //get the metric defs into a map id->type
    Object defs[][] = getMetricDefs(new File(cptFileTable.getParentFile(), "BC_CPT_METRIC_DEF")).getData();
    HashMap map = new HashMap();
    // Keys are the Integer values built by METRICS_DEF_READER, which compare equal to the Integer
    // row[1] that MetricReader looks up.
    for (int i = 0; i < defs.length; i++)
      map.put(defs[i][0], defs[i][2]);

    MetricReader reader = new MetricReader(map);
    currentColumnsDef = FileMetricEntity.COLUMNS;
    return new TableDataHandler(reader, cptFileTable);
  }

  private static TableDataHandler getMetricDefs(File cptFileTable) throws CPTIOException, IOException {
    currentColumnsDef = FileMetricDefEntity.COLUMNS;
    return new TableDataHandler(METRICS_DEF_READER, cptFileTable);
  }

  private static TableDataHandler getModules(File cptFileTable) throws CPTIOException, IOException {
    currentColumnsDef = FileModuleEntity.COLUMNS;
    return new TableDataHandler(MODULE_READER, cptFileTable);
  }

  private static TableDataHandler getProviders(File cptFileTable) throws CPTIOException, IOException {
    currentColumnsDef = FileProviderEntity.COLUMNS;
    return new TableDataHandler(PROVIDER_READER, cptFileTable);
  }

  private static TableDataHandler getRecords(File cptFileTable) throws CPTIOException, IOException {
    currentColumnsDef = FileRecordEntity.COLUMNS;
    return new TableDataHandler(RECORD_READER, cptFileTable);
  }

  private static TableDataHandler getRecCorrs(File cptFileTable) throws CPTIOException, IOException {
    currentColumnsDef = FileRecordCorrelatorEntity.COLUMNS;
    return new TableDataHandler(REC_CORR_READER, cptFileTable);
  }

  private static TableDataHandler getThreads(File cptFileTable) throws CPTIOException, IOException {
    currentColumnsDef = FileThreadEntity.COLUMNS;
    return new TableDataHandler(THREAD_READER, cptFileTable);
  }

  /**
   * Column names for ID_ALLOC come from IDAllocator's column definitions, not from a handler.
   */
  private static String[] getAllocColNames(File cptFileTable) throws CPTIOException, IOException {
    FileColumn cols[] = IDAllocator.COLUMNS;
    String col_names[] = new String[cols.length];
    for (int i = 0; i < cols.length; i++) col_names[i] = getColumnName(cols[i]);
    return col_names;
  }

  /**
   * Opens the allocator on the file's directory with origin 1. The first three strings of each
   * selected definition are copied into rows five slots wide, and the other slots stay null.
   */
  private static Object[][] getAllocData(File cptFileTable) throws CPTIOException, IOException {
    ArrayList allTables = new ArrayList();

    IDAllocator.initialize(cptFileTable.getParentFile().getAbsolutePath(), 1);
    IDAllocator alloc = IDAllocator.instance();
    alloc.selectAll(allTables);
    Object data[][] = new Object[allTables.size()][5];
    Iterator i = allTables.iterator();
    int currentLine = 0;
    while (i.hasNext()) {
      String def[] = (String[])i.next();
      data[currentLine][0] = def[0];
      data[currentLine][1] = def[1];
      data[currentLine][2] = def[2];
      currentLine++;
    }
    return data;
  }

  /**
   * Read-only FileEntity over one table file; rows pass through the given RowReader and are
   * collected by getData.
   */
  private static class TableDataHandler extends FileEntity {

    private String col_names[];
    private RowReader reader;

    private TableDataHandler(RowReader reader, File cptDataFile) throws CPTIOException, IOException {
      // The file is located by its parent directory and name. Column names are computed once here
      // from currentColumnsDef, so later changes to that field do not alter them.
      super(CPTFile.getFile(cptDataFile.getParentFile().getAbsolutePath(), cptDataFile.getName(), false, false), 1, false);
      this.reader = reader;
      FileColumn cols[] = getColumns();
      col_names = new String[cols.length];
      for (int i = 0; i < cols.length; i++) col_names[i] = getColumnName(cols[i]);
    }

    protected Object fromBuffer (ColumnReader in) throws IOException, CPTIOException {
      return reader.readRow(in);
    }

    /**
     * Empty: this handler only reads, so writing a row stores nothing.
     */
    protected void toBuffer (Object obj, ColumnWriter out) throws IOException, CPTIOException {
    }

    protected FileColumn[] getColumns() {
      return currentColumnsDef;
    }

    public String[] getColumnNames() {
      return col_names;
    }

    /**
     * selectAll fills the list with one array per row through fromBuffer. Each array is copied
     * into a matrix as wide as the column list, so a reader must return no more values than there
     * are columns; fewer leaves nulls.
     */
    public Object[][] getData() throws CPTIOException, IOException {
      ArrayList all = new ArrayList();
      selectAll(all);
      Object data[][] = new Object[all.size()][col_names.length];
      for (int row = 0; row < all.size(); row++) {
        Object row_data[] = (Object[])all.get(row);
        for (int i = 0; i < row_data.length; i++) {
          data[row][i] = row_data[i];
        }
      }
      return data;
    }

  }

}
