package com.sap.vmc.monitor.cms.impl;

import com.sap.vmc.cms.impl.CMSControllerImpl;
import com.sap.vmc.logging.Location;
import com.sap.vmc.monitor.cms.CMSResult;
import com.sap.vmc.monitor.cms.ICMSResultMonitorDelegate;

import java.util.List;

/**
 * CMS monitor engine implementation class.
 * Implements ICMSResultMonitorDelegate.
 * The service returns a filtered list of CMS records according to the value
 * specification passed. Returns null if no data can be found.
 */
public class CMSResultMonitorDelegate implements ICMSResultMonitorDelegate {
  private static final Location LOC = Location.getLocation(CMSResultMonitorDelegate.class);

  /**
   * Top methods trace report.
   * Uses the CMS internal numeric value specification.
   * See <code>CMSResult</code> for information on the sort order of the resultset.
   * @return a filtered list in descending order
   *         or <code>null</code> if no data is available.
   */
  public CMSResult[] getTopMethods(int valueSpec) {
    final String subloc = "getTopMethods";
    // Records come back unsorted and may be null or empty.
    List rdList = CMSControllerImpl.readRequestData(valueSpec); 
    if (rdList == null || rdList.isEmpty()) {
      LOC.warningT(subloc,"No or empty CMS data"); 
      // Callers must handle null for both a missing and an empty list; an empty array is never
      // returned.
      return null;
    }
    // The list elements must be CMSResult, or the copy throws ArrayStoreException.
    Object[] array = rdList.toArray();
    CMSResult[] results = new CMSResult[array.length];
    System.arraycopy(array,0,results,0,array.length);
    CMSResult.sortDescending(results);
    return results;
  }
}
