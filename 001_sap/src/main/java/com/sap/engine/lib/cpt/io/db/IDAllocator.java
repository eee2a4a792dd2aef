/*
 * Hands out blocks of numeric ids per table from the CPT_ALLOC_ID table, keyed by an origin number
 * (or -1 for global blocks) and the table name. createRange first looks in a per-table cache. On a
 * miss it either reserves a fresh block through the range or resumes the stored block at one past
 * the highest id already used in the target table. allocate moves the stored block forward,
 * commits, rereads the start and deletes older rows. One shared instance is kept through
 * initialize and instance, and both range methods synchronize on it.
 */
package com.sap.engine.lib.cpt.io.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class IDAllocator {

  private long id_origin; 
  private Connection conn;
  private static boolean initialized = false;
  private PreparedStatement stmtCurrentRange;
  /**
   * Cache of ranges keyed by table name. The weak keys let an entry disappear once nothing else
   * references the key, after which createRange rebuilds the range from the database.
   */
  private Map ranges = Collections.synchronizedMap(new WeakHashMap());
  public static final String TABLE_NAME = "CPT_ALLOC_ID";
  private static final String SQL_GET_CURRENT = "SELECT START_VALUE, COUNT_VALUES FROM CPT_ALLOC_ID WHERE ID_ORIGIN = ? AND ID_OBJECT = ? ORDER BY START_VALUE DESC";
  private static final String SQL_ALLOCATE = "INSERT INTO CPT_ALLOC_ID(ID_ORIGIN, ID_OBJECT, START_VALUE, COUNT_VALUES) VALUES(?, ?, ?, ?)";
  private static final String SQL_SELECT_ALLOCATE_NEXT = "SELECT START_VALUE, COUNT_VALUES FROM CPT_ALLOC_ID WHERE ID_ORIGIN = ? AND ID_OBJECT = ?";
  private static final String SQL_ALLOCATE_NEXT = "UPDATE CPT_ALLOC_ID SET START_VALUE = ?, COUNT_VALUES = ? WHERE ID_ORIGIN = ? AND ID_OBJECT = ?";
  private static MessageFormat sqlAllocateNextForm = new MessageFormat("INSERT INTO CPT_ALLOC_ID(ID_ORIGIN, ID_OBJECT, START_VALUE, COUNT_VALUES) SELECT {0}, ''{1}'', MAX(START_VALUE+COUNT_VALUES), {2} FROM CPT_ALLOC_ID WHERE ID_OBJECT = ''{3}''");
  private static final String SQL_DELETE_OLD = "DELETE FROM CPT_ALLOC_ID WHERE ID_ORIGIN = ? AND ID_OBJECT = ? AND START_VALUE < ?";
  private static final String SQL_FIND_USED = "SELECT MAX({0}) FROM {1} WHERE {0} BETWEEN ? AND ?";
  private static final MessageFormat FORMAT_FIND_USED = new MessageFormat(SQL_FIND_USED);

  public IDAllocator(Connection conn, int id_origin) throws SQLException {
    this.conn = conn;
    this.id_origin = id_origin;
    this.stmtCurrentRange = conn.prepareStatement(SQL_GET_CURRENT);
  }

  synchronized public IDRange createRange(String table, String id_column, int max_count, boolean global) throws SQLException {
    
    IDRange range = (IDRange) ranges.get(table);

    if (range != null) {

      return range;
    
    }

    range = new IDRange(this, table, max_count, global);
    int start = 0;
    int count = 0;
    int current = 0;
    PreparedStatement ps = conn.prepareStatement(SQL_GET_CURRENT);
    // Global blocks are stored under origin -1, so every origin reads and moves the same row.
    ps.setInt(1, (int) (global ? -1L : id_origin));
    ps.setString(2, table);
    try {

      ResultSet rs = ps.executeQuery();
      try {
        
        // A START_VALUE of -1 marks a placeholder row that has never received a real block.
        boolean allocate = true;

        // Rows come highest START_VALUE first, so only the newest block is read.
        if (rs.next()) {

          start = rs.getInt(1);
          count = rs.getInt(2);
          allocate = (start == -1);
        
        } else {

          // No row yet: insert the placeholder (start -1, count 1) so that a later update has a
          // row to move, and leave allocate true.
          PreparedStatement ps1 = conn.prepareStatement(SQL_ALLOCATE);
          try {

            ps1.setInt(1, (int) (global ? -1L : id_origin));
            ps1.setString(2, table);
            ps1.setInt(3, -1);
            ps1.setInt(4, 1);
            ps1.executeUpdate();
          
          } finally {

            ps1.close();
          }
        }

        if (allocate) {

          range.allocate();
          ranges.put(table, range);
          return range;

        }            
      
      } finally {
      
        rs.close();

      }
    
    } finally {

      ps.close();
    
    } 

    // Table and column names are formatted into the SQL text rather than bound, so they must be
    // plain identifiers. {0} fills both the MAX and the BETWEEN column.
    String stmtSQL = FORMAT_FIND_USED.format(new Object[] {id_column, table});
    ps = conn.prepareStatement(stmtSQL);

    ps.setInt(1, start);
    ps.setInt(2, start+count-1);

    try {

      ResultSet rs = ps.executeQuery();

      try {

        if (rs.next()) {

          // MAX over no matching rows is SQL NULL, which getInt reads as 0, so current becomes 1
          // and is then raised to start. For example, block 1000..1099 with largest used id 1041
          // resumes at 1042; with none used it resumes at 1000.
          current = rs.getInt(1) + 1;
          if (current < start) {

            current = start;

          }
        
        } else {

          current = start;

        }
      
      } finally {

        rs.close();
      
      }
    
    } finally {

      ps.close();

    }

    // Bounds are inclusive: start 1000 and count 100 give 1000..1099.
    range.init(start, start+count-1, current);
    ranges.put(table, range);

    return range;
  }

  /**
   * Moves the stored block to begin right after itself. Start 1000, count 100 and a request for 50
   * become start 1100, count 50, giving 1100..1149. A placeholder (-1, 1) makes the first block
   * start at 0.
   */
  synchronized public void allocate(IDRange range, String table, int count, boolean global) throws SQLException {

    int start = 0;     
    PreparedStatement ps = conn.prepareStatement(SQL_SELECT_ALLOCATE_NEXT);

    try {

      ps.setInt(1, (int) (global ? -1L : id_origin));
      ps.setString(2, table);
      ResultSet rs = ps.executeQuery();

      if (!rs.next()) {

        // Fails when no row exists for this origin and table.
        throw new SQLException("Database id allocation row is missing! [Table: " + table + "]");
      
      }

      int startVal = rs.getInt(1);
      int countVal = rs.getInt(2);

      rs.close();
      ps.close();
      ps = conn.prepareStatement(SQL_ALLOCATE_NEXT);
      ps.setInt(1, startVal+countVal);
      ps.setInt(2, count);
      ps.setInt(3, (int) (global ? -1L : id_origin));
      ps.setString(4, table);
      ps.executeUpdate();
      // The moved block is committed before it is reread and handed to the range.
      conn.commit();
    
    } finally {

      ps.close();
    
    }

    // Reread through the descending query, so the start comes from the row with the highest
    // START_VALUE, the one just written.
    ps = conn.prepareStatement(SQL_GET_CURRENT);
    ps.setInt(1, (int) (global ? -1L : id_origin));
    ps.setString(2, table);

    try {
        
      ResultSet rs = ps.executeQuery();

      try {
      
        if (rs.next()) {

          start = rs.getInt(1);
        
        } else {

          throw new SQLException("Cannot read the data, which have previously been written.");

        }
      
      } finally {

        rs.close();
      
      }
    
    } finally {

      ps.close();

    }

    range.init(start, start + count - 1, start);
    // Removes rows of this origin and table whose start lies below the new one, such as the -1
    // placeholder.
    ps = conn.prepareStatement(SQL_DELETE_OLD);
    ps.setInt(1, (int) (global ? -1L : id_origin));
    ps.setString(2, table);
    ps.setInt(3, start);

    try {

      ps.executeUpdate();
    
    } finally {

      ps.close();
    
    }
  }
  /**
   * Returns null until initialize has run.
   */
  public static IDAllocator instance() {
    return instance;
  }

  /**
   * Creates the shared instance on the first call, or again when its connection has closed.
   * Otherwise a different connection passed in is closed and the existing instance is kept, so the
   * caller must not use conn afterwards in that case.
   */
  public static void initialize(Connection conn, int origin) throws SQLException {

    if (!initialized || instance.conn.isClosed()) {

      instance = new IDAllocator(conn, origin);

    } else if (instance.conn != conn) {  
      conn.close();
    
    }

    initialized = true;
  
  }

  private static IDAllocator instance;
}
