package com.sap.vmc.cache.impl.prefs;

import com.sap.vmc.autojava.JobManager;
import com.sap.vmc.autojava.JobManagerFactory;
import com.sap.vmc.autojava.JobStep;
import com.sap.vmc.autojava.exception.AutoJavaException;
import com.sap.vmc.logging.Location;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

/**
 * Job step that synchronizes the root system <code>Preferences</code> when the
 * shared memory based <code>Preferences</code> implementation is in use.
 * If another implementation is in use, the synchronization job deletes itself.
 */
public class CacheSyncer implements JobStep {

  private static final String LOCATION_NAME                     = "java.util.prefs";
  private static final Location LOCATION                        = Location.getLocation(LOCATION_NAME);

  private Class prefsClass;
  private Method synchronizer;          // FileSystemPreferencesVMC.syncWorld
  private boolean activate;             // are we using shared memory or not ?

  /**
   * Creates a new instance of <code>CacheSyncer</code>.
   */
  public CacheSyncer() {

    try {
      // Looked up reflectively; if the class is absent, the step stays inactive and execute
      // deletes its job.
      prefsClass = Class.forName("java.util.prefs.FileSystemPreferencesVMC");

    } 
    catch (Throwable t) {
      LOCATION.catching(t);
      activate = false;
      return;
    }

    try {
      // syncWorld is taken with no parameters, so execute can invoke it with an empty argument
      // list.
      synchronizer = prefsClass.getDeclaredMethod("syncWorld");
      synchronizer.setAccessible(true);                             // allow calling a non-public method
    }
    catch (Exception ex) {
      LOCATION.catching(ex);
      activate = false;
      return;
    }

    // The flag is fixed once here; if the system root changes implementation later, this instance
    // does not notice.
    if (prefsClass.isInstance(Preferences.systemRoot())) {
      activate = true;
    }
    else {
      activate = false;
    }
  }
  
  /**
   * When inactive, removes the job named by the JobName property, or does nothing when that
   * property is missing; otherwise runs syncWorld and wraps any failure in an AutoJavaException.
   */
  public void execute(
      Map globalJobData, 
      Properties props)
      throws AutoJavaException
  {
    final String jobName = props.getProperty("JobName");

    if (!activate) {
      if (jobName != null) {
        LOCATION.warningT("java.util.prefs.Preferences implementation does not use shared memory. Deleting synchronization job " + jobName);

        JobManager jobManager = JobManagerFactory.getInstance();
        // Deletes the job this step belongs to, so later runs do not keep reaching this branch.
        jobManager.deleteJob(jobManager.getJob(jobName));
      }

      return;
    }

    try {
      // static method, hence no target object
      synchronizer.invoke(null);
    }
    catch (Exception ex) {
      throw new AutoJavaException(ex);
    }
  }
}
