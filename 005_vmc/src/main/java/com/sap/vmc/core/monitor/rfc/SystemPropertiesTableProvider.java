/*
 * Answers an RFC request by filling up to two export tables of key-value rows: the JVM system
 * properties and the JVM build options. Each table is filled only if the caller marked that export
 * active, so data that was not requested is not gathered. Build options come from a reflective
 * call. Its failures are caught and reported through return code 2 and message 18, and they do not
 * stop the request from completing through atEndRequest.
 */
package com.sap.vmc.core.monitor.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class SystemPropertiesTableProvider extends com.sap.vmc.core.monitor.rfc.AdminDataHandler {

  private final static String     SYSTEM_PROPERTY_TAB       = "SYSTEM_PROPERTIES";

  private final static String       VMC_BUILD_OPTIONS = "BUILD_OPTIONS";
  
  public void handleRequest (Call call) throws AbapException, HandlerAbortException {
    atStartRequest(call);

    if (!AdminABAPSecurity.hasRunPrivilege(getClass().getName())) {
      return;
    }
    
    if (exports.isActive(SYSTEM_PROPERTY_TAB)) {
      if (beDebug) {
        location.debugT("Export parameter \"" + SYSTEM_PROPERTY_TAB + "\" is active.");
      }
      fillSystemPropertiesRFC(exports.getTable(SYSTEM_PROPERTY_TAB));
    }
    
    if (exports.isActive(VMC_BUILD_OPTIONS)) {
      if (beDebug) {
        location.debugT("Export parameter \"" + VMC_BUILD_OPTIONS + "\" is active.");
      }
      try {
        fillBuildOptionsRFC(exports.getTable(VMC_BUILD_OPTIONS));
      } catch (Exception e) {
        // Return code 2 signals that the build options could not be read; the system properties
        // table, if requested, has already been filled.
        setRC(2);
        LogManager.appendMessage(messages, "E", 18, null);
        category.logThrowable(500, location, "VMC_ADMIN", 18, "The VMC Build Options could not be read.", e);
      }
    }
    
    atEndRequest(call);
  }


  private void fillSystemPropertiesRFC (JCoTable systemPropertiesRFC) {

    String method = "fillSystemPropertiesRFC()"; 
    if (bePath) location.entering(method);

    // Copying into a TreeMap sorts the rows by property name and gives a fixed snapshot to count
    // and iterate.
    TreeMap systemProperties = new TreeMap(System.getProperties());
    systemPropertiesRFC.clear();
    systemPropertiesRFC.appendRows(systemProperties.size());
    
    if (beDebug) {
      location.debugT(systemProperties.size() + " System Property entries found. Transfering to RFC exports...");
    }
    
    for(Iterator it = systemProperties.entrySet().iterator(); it.hasNext();) {
      Map.Entry propertyEntry = (Map.Entry) it.next();
      systemPropertiesRFC.setValue(0, propertyEntry.getKey().toString());
      systemPropertiesRFC.setValue(1, propertyEntry.getValue().toString());
      systemPropertiesRFC.nextRow();
    }
          
    if (bePath) location.exiting(method);
  }
  
  private void fillBuildOptionsRFC (JCoTable buildOptionsRFC) throws IOException, ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    String method = "fillBuildOptionsRFC()"; 
    if (bePath) location.entering(method);
    // Looked up by reflection, so on a JVM lacking sun.misc.Version or its getBuildOptionString
    // method this throws and the caller's catch handles it; invoke gets null because the method is
    // static.
    Class versionClass = Class.forName("sun.misc.Version");
    Method m = versionClass.getDeclaredMethod("getBuildOptionString");
    String buildOptionsString = (String) m.invoke(null);
    
    if (beDebug) {
      location.debugT("Build Options are: " + buildOptionsString);
    }

    // Parsed in properties-file format, so a line such as key=value becomes one row; these rows
    // follow the Properties iteration order and are not sorted.
    Properties buildOptions = new Properties();
    buildOptions.load(new ByteArrayInputStream(buildOptionsString.getBytes()));
    
    // Cleared only after parsing succeeds, so a failure above leaves the table as it was.
    buildOptionsRFC.clear();
    buildOptionsRFC.appendRows(buildOptions.size());
    for(Iterator it = buildOptions.entrySet().iterator(); it.hasNext();) {
      Map.Entry buildOptionEntry = (Map.Entry) it.next();
      buildOptionsRFC.setValue(0, buildOptionEntry.getKey().toString());
      buildOptionsRFC.setValue(1, buildOptionEntry.getValue().toString());
      buildOptionsRFC.nextRow();
    }

    if (bePath) location.exiting(method);
  }
  
}
