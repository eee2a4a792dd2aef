/*
 * Job step that calls the native shared garbage collector's purgeVMList; both the job data map and
 * the params are ignored.
 */
package com.sap.vmc.sharing.sgc;

import com.sap.vmc.autojava.JobStep;
import com.sap.vmc.autojava.exception.AutoJavaException;
import com.sap.vmc.core.impl.cvm.sharing.NativeSharedGarbageCollectorImpl;

import java.util.Map;
import java.util.Properties;

public class SGCVMListCleanupJob implements JobStep {
  public void execute(Map globalJobData, Properties params) throws AutoJavaException {
    try {
      NativeSharedGarbageCollectorImpl.purgeVMList();
    } catch (Exception e) {
      // Any exception from the purge is rethrown as the one exception type this step declares.
      throw new AutoJavaException(e);
    }
  }
}
