/*
 * Presents the element configuration (time to live, absolute eviction time and eviction period) of
 * one region, or of one group, held in a mapped shared closure, and forwards every call to the
 * ElementConfiguration found there. Before each access, updateElementConfiguration checks whether
 * the closure is still current. If it is not, or if nothing is cached yet, it maps the closure
 * again and resolves elmConf: through the region metadata of an SCConfiguration for group
 * "Default", otherwise through an SCGroupConfiguration. Setters run the refresh and the write
 * together inside the shared lock's executeLocked; getters, equals and hashCode hold only this
 * object's monitor.
 */
package com.sap.vmc.cache.impl.config;

import com.sap.vmc.cache.core.ElementConfiguration;
import com.sap.vmc.cache.core.EvictionPeriod;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

public class WrapperElementConfigurationImpl implements ElementConfiguration 
{
// tracing
static private final Location location = 
   Location.getLocation(WrapperElementConfigurationImpl.class);

//members for SharedClosure
String region;
/**
 * Selects the lookup path. The region-only constructor sets "Default", and passing "Default" to
 * the second constructor also routes to the region path.
 */
String group;
SharedLock lock;
MappableSharedClosure configSc;

/**
 * Cached reference into the mapped closure. It is null until resolved and is reset whenever the
 * closure is no longer current.
 */
ElementConfiguration elmConf;

public WrapperElementConfigurationImpl(String region, SharedLock confLock, 
                                       MappableSharedClosure configSc)
{
  this.region = region;
  this.group = "Default";
  this.lock  = confLock;
  this.configSc = configSc;
  // Resolves elmConf right away. A failed lookup is only traced, so construction succeeds even
  // when elmConf stays null.
  this.updateElementConfiguration();
}

public WrapperElementConfigurationImpl(String region, String group, 
                                       SharedLock confLock,
                                       MappableSharedClosure configSc)
{
  this.region = region;
  this.group = group;
  this.lock  = confLock;
  this.configSc = configSc;
  this.updateElementConfiguration();
}

public synchronized void setTimeToLive(final long interval)
{
  lock.executeLocked(new Runnable() {
    public void run() 
    {
      updateElementConfiguration();
      // Refreshing inside the locked block means the value is set on the configuration mapped at
      // this moment, not on a reference cached before the closure changed.
      elmConf.setTimeToLive(interval);
    }
  });
}
    
public synchronized void setAbsEvictionTime(final long time)
{
  lock.executeLocked(new Runnable() {
     public void run()
     {
        updateElementConfiguration();
        elmConf.setAbsEvictionTime(time);
     }
  });
}

public synchronized void setEvictionPeriod(final EvictionPeriod period)
{
  lock.executeLocked(new Runnable() {
     public void run()
     {
        updateElementConfiguration();
        elmConf.setEvictionPeriod(period);
     }
  });  
}

public synchronized void setAbsEvictionTime(final long time,
                                            final EvictionPeriod period)
{
  lock.executeLocked(new Runnable() {
     public void run()
     {
        updateElementConfiguration();
        elmConf.setAbsEvictionTime(time, period);
     }
  });  
}

public synchronized void setAbsEvictionTime(final long time, final int day,
                                            final int hour, final int min)
{
  lock.executeLocked(new Runnable() {
     public void run()
     {
        updateElementConfiguration();
        elmConf.setAbsEvictionTime(time, day, hour, min);
     }
  });  
}

public synchronized long getTimeToLive() 
{
  updateElementConfiguration();
  return elmConf.getTimeToLive();
}

public synchronized long getAbsEvictionTime() 
{
  updateElementConfiguration();
  return elmConf.getAbsEvictionTime();
}

/**
 * Like the other accessors this one is synchronized, so it does not race with a concurrent
 * refresh of elmConf.
 */
public synchronized EvictionPeriod getEvictionPeriod()
{
  updateElementConfiguration();
  return elmConf.getEvictionPeriod();
}



/**
 * Equality and hash code are those of the wrapped configuration, so a wrapper compares by its
 * currently mapped element configuration, not by region or group. anObject is passed on as is,
 * without unwrapping.
 */
public synchronized boolean equals(Object anObject)
{
  updateElementConfiguration();
  return elmConf.equals(anObject);
}

public synchronized int hashCode()
{
  updateElementConfiguration();
  return elmConf.hashCode();
}

// re-maps the shared configuration if it is outdated or not yet loaded
private void updateElementConfiguration()
{
  if (!configSc.isCurrent())
  { 
     // Drops the outdated mapping and clears the cache so the block below maps the closure again.
     configSc.delete();
     elmConf = null;
  }

  if (elmConf == null)
  {
     // Example: region "r" with group "Default" reads elmConf from the RegionMetaData of "r",
     // while group "g" reads configuration.getElementConfiguration("g"). The closure must hold the
     // type this branch casts to.
     if (group.equals("Default")) {
       SCConfiguration configuration = (SCConfiguration)configSc.map();
       if (configuration == null) {
          // Each failed step traces a fresh Throwable only for its stack trace and returns with
          // elmConf still null, so the next accessor call retries the whole resolution.
          Throwable ex = new Throwable();
          location.traceThrowableT(500,
            "The element configuration of region {0} could not be mapped.",
            Args.set(region), ex);
          return;
       }

       SCRegionConfiguration regConf = configuration.regConfData;
       if (regConf == null) {
          Throwable ex = new Throwable();
          location.traceThrowableT(500,
             "The element configuration of region {0} has no regConfData.",
             Args.set(region), ex);
          return;
       }
       ConfigurationStore.RegionMetaData regMetaData = regConf.getRegionMetaData(region);
       if (regMetaData == null) {
          Throwable ex = new Throwable();
          location.traceThrowableT(500,
             "The element configuration of region {0} has no regMetaData.",
             Args.set(region), ex);
          return;
       }
       elmConf = regMetaData.elmConf;
       if (elmConf == null) {
          Throwable ex = new Throwable();
          location.traceThrowableT(500,
              "The regMetaData of region {0} has no elmConf data.",
              Args.set(region), ex);
       }
     }
     else {
       SCGroupConfiguration configuration = (SCGroupConfiguration)configSc.map();
       if (configuration == null) {
          Throwable ex = new Throwable();
          location.traceThrowableT(500,
            "For group {0}, the group configuration of region {1} could not be mapped.",
            Args.set(group, region), ex);
          return;
       }

       // A null result is stored as is and only traced, so the next call again enters the
       // resolution block.
       elmConf = configuration.getElementConfiguration(group);
       if (elmConf == null) {
          Throwable ex = new Throwable();
          location.traceThrowableT(500,
              "In group {0}, region {1} has no elmConf data.",
              Args.set(group, region), ex);
       }
     }
  }
}

}
