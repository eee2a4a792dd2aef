package com.sap.vmc.monitor.e2e.impl;

import com.sap.vmc.e2e.admin.E2ERecord;
import com.sap.vmc.e2e.impl.E2EControllerImpl;
import com.sap.vmc.e2e.impl.E2EDataDumper;
import com.sap.vmc.e2e.impl.E2ERequestData;
import com.sap.vmc.e2e.impl.FileLockManager;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.monitor.e2e.E2EResult;
import com.sap.vmc.monitor.e2e.E2ETraceResult;
import com.sap.vmc.monitor.e2e.IE2EResultMonitorDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * E2E monitor engine implementation class.
 * Implements IE2EResultMonitorDelegate.
 * The services aggregate <code>E2ERequestData</code> according to the
 * search criteria passed. Returns <code>null</code> if an error occurs or
 * no data can be found.
 */
public class E2EResultMonitorDelegate implements IE2EResultMonitorDelegate {
  private static final Location LOC = Location.getLocation(E2EResultMonitorDelegate.class);

  /**
   * implements IE2EResultMonitorDelegate.getTopRequests.
   * Service is used by the E2E monitor engine.
   * Returns results aggregated per request name according to the
   * search criteria passed (top requests trace).
   * Returns null if an error occurs or no data can be found.
   * See <code>E2EResult</code> for information on the sort order of the resultset.
   */
  public E2EResult[] getTopRequests(String guid, String connId, Long connCounter) {
    final String subloc = "getTopRequests";
    // A null guid means a full data dump instead of a query; the caller always gets null.
    if (guid == null) {
      // dump everything is requested
      E2EDataDumper.dump();
      return null;
    }
    File[] vmStorages = FileLockManager.getAllVmStorages();
    if (vmStorages == null || vmStorages.length == 0) {
      LOC.debugT(subloc,"No VM storage files");
      return null;
    } 
    ArrayList requestDataList = new ArrayList();
    for (int i=0; i<vmStorages.length; i++) {
      // The last argument, a null request name, reads all requests in each storage file.
      ArrayList rdList = E2EControllerImpl.readRequestData(vmStorages[i],
                                                           guid,connId,connCounter,null);
      if (rdList != null) {
        requestDataList.addAll(rdList);
      }
    }
    if (requestDataList.isEmpty()) {
      LOC.debugT(subloc,"No request data"); 
      return null;
    }
    // Fill the result table
    Hashtable resultTable = new Hashtable();
    for (Iterator iter=requestDataList.iterator(); iter.hasNext(); ) {
      E2ERequestData rd = (E2ERequestData) iter.next();
      // Entries are merged by request name across all VMs; count tracks entries, number sums their
      // record counts.
      E2EResult result = (E2EResult) resultTable.get(rd.requestName);
      if (result == null) {
        result = new E2EResult();
        result.name = rd.requestName;
      }
      result.prepTime += rd.prepTime;
      result.procTime += rd.procTime;
      result.usxtTime += rd.usxtTime;
      result.postTime += rd.postTime;
      result.totalTime += rd.totalTime;
      result.totalNetTime += rd.totalNetTime;
      result.totalCpu += rd.totalCpu;
      result.totalMem += rd.totalMem;
      result.number += rd.recCount;
      result.count++;
      // Put again only matters for a new entry; an existing entry was changed in place.
      resultTable.put(rd.requestName,result);
    }
    // Cannot happen once the data list is non-empty, since each entry adds a key; kept as a
    // consistency check.
    if (resultTable.isEmpty()) {
      LOC.warningT(subloc,"Empty result table despite non-empty request data???"); 
      return null;
    }
    // Convert list into result objects and sort in the way required
    Object[] resArray = resultTable.values().toArray();
    E2EResult[] results = new E2EResult[resArray.length];
    System.arraycopy(resArray,0,results,0,resArray.length);
    results = E2EResult.sortByTotalTime(results);
    return results;
  }
  /**
   * implements IE2EResultMonitorDelegate.getTopMethods.
   * Service is used by the E2E monitor engine.
   * Returns results aggregated per JARM component according to the
   * search criteria passed (top methods trace).
   * Returns null if an error occurs or no data can be found.
   * See <code>E2EResult</code> for information on the sort order of the resultset.
   */
  public E2EResult[] getTopMethods(String requestName, String guid,
                                   String connId,Long connCounter,int sortKey) {
    final String subloc = "getTopMethods";
    // Both requestName and guid are required here, unlike getTopRequests, where a null guid
    // triggers a dump.
    if (requestName == null) {
      LOC.errorT(subloc,"No requestName argument"); 
      return null;
    }
    if (guid == null) {
      LOC.errorT(subloc,"No guid argument"); 
      return null;
    }
    File[] vmJarmStorages = FileLockManager.getAllVmJarmStorages();
    if (vmJarmStorages == null || vmJarmStorages.length == 0) {
      LOC.debugT(subloc,"No VM JARM storage files");
      return null;
    } 
    ArrayList requestDataList = new ArrayList();
    for (int i=0; i<vmJarmStorages.length; i++) {
      ArrayList rdList = E2EControllerImpl.readRequestData(vmJarmStorages[i],
                                                           guid,connId,connCounter,requestName);
      if (rdList != null) {
        requestDataList.addAll(rdList);
      }
    }
    if (requestDataList.isEmpty()) {
      LOC.debugT(subloc,"No methods data"); 
      return null;
    }
    // Fill the result table
    Hashtable resultTable = new Hashtable();
    for (Iterator rdIter=requestDataList.iterator(); rdIter.hasNext(); ) {
      E2ERequestData rd = (E2ERequestData) rdIter.next();
      if (rd.records == null) {
        continue;
      }
      for (Iterator recIter=rd.records.iterator(); recIter.hasNext(); ) {
        E2ERecord record = (E2ERecord) recIter.next();
        switch (record.getType()) {
        // Type 2 records are skipped; only type 3 records are added to the totals.
        case 2 :
          continue;
        case 3 :
          String name = record.getJARMComponentName();
          E2EResult result = (E2EResult) resultTable.get(name);
          if (result == null) {
            result = new E2EResult();
            result.name = name;
            // The level of the first record with a given component name is kept; later records
            // with that name do not change it.
            result.number = record.getLevel();
          }
          result.totalTime += record.getElapsedTime();
          result.totalNetTime += record.getNetTime();
          result.totalCpu += record.getGrossCpuTime();
          result.totalMem += record.getGrossAllocMem();
          result.count++;
          resultTable.put(name,result);
          break;
        default :
          LOC.errorT(subloc,"Unknown record type {0}",Args.set(record.getType()));
          continue; 
        }
      }
    }
    // Reached when every record was skipped or of unknown type, even though request data existed.
    if (resultTable.isEmpty()) {
      LOC.warningT(subloc,"Empty result table despite non-empty request data???"); 
      return null;
    }
    // Convert list into result objects and sort in the way required
    Object[] resArray = resultTable.values().toArray();
    E2EResult[] results = new E2EResult[resArray.length];
    System.arraycopy(resArray,0,results,0,resArray.length);
    // Any sortKey other than 1 or 2 leaves the results in Hashtable order, which is not specified.
    switch (sortKey) {
    case 1 :
      results = E2EResult.sortByTotalTime(results);
      break;
    case 2 :
      results = E2EResult.sortByNetTime(results);
      break;
    }
    return results;
  }
  /**
   * implements IE2EResultMonitorDelegate.getMethodTrace.
   * Service is used by the E2E monitor engine.
   * Returns a trace of <code>E2ETraceResult</code> according to the
   * search criteria passed (method trace).
   * Returns <code>null</code> if an error occurs or no data can be found.
   * Requests are sorted by start time, each followed by its method records.
   */
  public E2ETraceResult[] getMethodTrace(String guid, String connId, Long connCounter) {
    final String subloc = "getMethodTrace";
    if (guid == null) {
      LOC.errorT(subloc,"No guid argument"); 
      return null;
    }
    File[] vmStorages = FileLockManager.getAllVmStorages();
    if (vmStorages == null || vmStorages.length == 0) {
      LOC.debugT(subloc,"No VM storage files");
      return null;
    } 
    // Create and fill the result list
    ArrayList resultList = new ArrayList();
    for (int i=0; i<vmStorages.length; i++) {
      ArrayList rdList = E2EControllerImpl.readRequestData(vmStorages[i],guid,connId,connCounter,null);
      if (rdList != null) {
        for (Iterator iter=rdList.iterator(); iter.hasNext(); ) {
          E2ERequestData rd = (E2ERequestData) iter.next();
          E2ETraceResult result = new E2ETraceResult();
          result.requestName    = rd.requestName;
          // A request-level entry has methodName null and level 0; method entries follow it after
          // sorting.
          result.methodName     = null;  // null indicates request level
          result.guid           = rd.guid;
          result.connId         = rd.connectionId;
          result.connCounter    = rd.connectionCounter;
          result.level          = 0;
          result.startTime      = rd.startTimestamp;
          result.totalTime      = rd.totalTime;
          // The VM index is stored so that the matching JARM storage can be found after sorting.
          result.vmIndex        = FileLockManager.getVmIndex(vmStorages[i]);
          resultList.add(result);
        }
      }
    }
    if (resultList.isEmpty()) {
      LOC.debugT(subloc,"No request data"); 
      return null;
    }
    // Sort the list
    Object[] resArray = resultList.toArray();
    E2ETraceResult[] results = new E2ETraceResult[resArray.length];
    System.arraycopy(resArray,0,results,0,resArray.length);
    // Only request-level entries are sorted; method entries are inserted after each request in
    // record order.
    results = E2ETraceResult.sortByStartTime(results);
    // Add the method trace data to the list
    resultList.clear();
    for (int idx=0; idx<results.length; idx++) {
      E2ETraceResult result = results[idx];
      resultList.add(result);
      String requestName = result.requestName;
      int vmIndex = result.vmIndex;
      File vmJarmStorage = FileLockManager.getVmJarmStorage(vmIndex);
      // The request entry has already been added, so it stays in the output without method
      // entries.
      if (vmJarmStorage == null || vmJarmStorage.length() == 0) {
        LOC.warningT(subloc,"No or empty VM JARM storage file for VM {0}",Args.set(vmIndex));
        continue;
      }
      // JARM data is filtered by this request's name, so requests with the same name in the same
      // VM get the same method entries.
      ArrayList rdList = E2EControllerImpl.readRequestData(vmJarmStorage,guid,connId,connCounter,requestName);
      if (rdList == null) {
        continue;
      }
      // Only the first request data entry is used
      for (Iterator rdIter=rdList.iterator(); rdIter.hasNext(); ) {
        E2ERequestData rd = (E2ERequestData) rdIter.next();
        if (rd.records == null) {
          // A first entry with no records ends the search; later entries are not checked.
          break;
        }
        for (Iterator recIter=rd.records.iterator(); recIter.hasNext(); ) {
          E2ERecord record = (E2ERecord) recIter.next();
          switch (record.getType()) {
          case 2 :
            continue;
          case 3 :
            result = new E2ETraceResult();
            result.requestName  = requestName;
            result.methodName   = record.getJARMComponentName();
            result.guid         = record.getGUID();
            result.connId       = record.getConnectionId();
            result. connCounter = record.getConnectionCounter();
            result.level        = record.getLevel();
            result.startTime    = record.getStartTimestamp();
            result.totalTime    = record.getElapsedTime();
            result.vmIndex      = vmIndex;
            resultList.add(result);
            break;
          default :
            LOC.errorT(subloc,"Unknown record type {0}",Args.set(record.getType()));
            continue; 
          }
        }
        // Ends the loop after the first request data entry.
        break;
      }
    }
    resArray = resultList.toArray();
    results = new E2ETraceResult[resArray.length];
    System.arraycopy(resArray,0,results,0,resArray.length);
    return results;
  }
}
