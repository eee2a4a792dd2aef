package com.sap.vmc.classload.impl.protocol.vmcdb.jdbc;

import com.sap.sql.DatabaseServices;
import com.sap.vmc.classload.impl.protocol.vmcdb.URLSpec;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Utility extends com.sap.vmc.classload.impl.Utility
{
  private static final Tracer TRACER = TracerFactory.getTracer(Utility.class);
  
  /** The version of the info field:
   *  0 - not yet determined, 1 - old table layout, 2 - table layout with INFO column.
   */
  private static int infoFieldVersion = 0;
  
  /**
   * the sharing domain used for vmcdb class loading
   */
  public static com.sap.vmc.core.sharing.SharingDomain DOMAIN;
  
  static {
    // On a CVM the shared domain is used; otherwise a non-sharing domain with the same full name
    // stands in.
    if(com.sap.vmc.core.SystemInfo.isCVM()) {
      DOMAIN = com.sap.vmc.core.sharing.SharingDomain.getSharingDomainByFullName("/vmc/clsmgmt/vmcdb");
    } else {
      DOMAIN = com.sap.vmc.core.internal.sharing.misc.NotSharingDomain.getSharingDomainByFullName("/vmc/clsmgmt/vmcdb");
    };
    
  }
  
  //################################################################################################
  //--- vmcdb handling ------------------------------------------------------------------------
  public static String getClosurePrefix(String component)
  {
    // Null and empty components both give an empty prefix; otherwise slashes become '!' and '|'
    // ends the prefix, e.g. "a/b" gives "a!b|".
    if (component == null || component.length() == 0)
      return "";
    else
      return component.replace('/', '!') + "|";
  }
  
  /** Compose a unique name of a component closure.
   */
  public static String getComponentClosureName(String prefix, String component, int boundStamp)
  {
    // For example prefix "x|", component "c/d" and a stamp yield "x|c!d?" followed by the query
    // form of the stamp.
    return prefix
            + component.replace('/', '!')
            + "?" + URLSpec.Query.toString(boundStamp);
  }
  
  /** Prepares the statement that matches the layout of the modules table:
   *  <code>oldInfo</code> for tables without an INFO column,
   *  <code>newInfo</code> otherwise. The layout is determined once, from the
   *  dictionary if possible, or else by trying to prepare <code>newInfo</code>.
   * 
   *  @return the prepared statement together with the detected version
   *          (1 for old version, 2 for new version).
   *  @exception SQLException if SQL error occurs.
   */
  
  public static SelectedStatement selectStatement(com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.Connection conn, String oldInfo, String newInfo)
  throws SQLException
  {
    // The dictionary is consulted only while the layout is unknown; if it is unreadable or lacks
    // the table, probing below decides instead.
    if (infoFieldVersion == 0) {
      // check dictionary
       try {
         com.sap.sql.catalog.DictionaryReader dictReader = DatabaseServices.getDictionaryReader(conn.get());
         if (dictReader == null) {
           TRACER.trace("No DictionaryReader for connection "+conn.toString());
         } else {
           com.sap.sql.catalog.Table modulesTable = dictReader.getTable(SQLUtil.TBL_MODULES);
           if (modulesTable == null) {
             TRACER.trace("Table "+SQLUtil.TBL_MODULES+" not found in dictionary");
           } else {
             if (modulesTable.getColumn("INFO") == null)
               infoFieldVersion = 1;
             else
               infoFieldVersion = 2;
             TRACER.trace(1, "infoFieldVersion "+infoFieldVersion+" determined from dictionary");
           }
         }
       } catch (SQLException e) {
         // A dictionary error is not fatal, because preparing the statement below can still
         // determine the layout.
         TRACER.trace("SQL error accessing table "+SQLUtil.TBL_MODULES+": "+e.getMessage());
         // and ignore
       }
    }
    if (infoFieldVersion > 0) {
      String s = (infoFieldVersion == 1) ? oldInfo : newInfo; // choose
      com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.PreparedStatement stmWrapper = conn.prepare(s);
      PreparedStatement stm = stmWrapper.get();
      return new SelectedStatement(infoFieldVersion, stm, stmWrapper);
    
    } else {
      // try the new version first:
      try {
        com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.PreparedStatement stmWrapper = conn.prepare(newInfo);
        PreparedStatement stm = stmWrapper.get();
        infoFieldVersion = 2;
        return new SelectedStatement(infoFieldVersion, stm, stmWrapper);

      } catch(Exception exc) {
        TRACER.trace("Please ignore the previous exception from OpenSQL.");
      }
      // and try alternative version
      com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.PreparedStatement stmWrapper = conn.prepare(oldInfo);
      PreparedStatement stm = stmWrapper.get();
      infoFieldVersion = 1;
      return new SelectedStatement(infoFieldVersion, stm, stmWrapper);
    }
  }
  
  
  /**
   * Holds the chosen layout version with both the raw statement and its wrapper, so callers can
   * read columns by version and release the statement through the wrapper.
   */
  static public class SelectedStatement {
    public final int mVersion;

    public final PreparedStatement mStatement;
    public final com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.PreparedStatement mStatementWrapper;

    SelectedStatement(int version, PreparedStatement statement,
        com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.PreparedStatement statementWrapper) {
      this.mVersion = version;
      this.mStatement = statement;
      this.mStatementWrapper = statementWrapper;
    }
  }
}
