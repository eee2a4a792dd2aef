package com.sap.vmc.monitoring.shared;

import com.sap.vmc.core.internal.sharing.mutable.MutableInteger;
import com.sap.vmc.core.internal.sharing.mutable.MutableLong;
import com.sap.vmc.core.monitor.vm.InvalidVmException;
import com.sap.vmc.core.monitor.vm.Vm;
import com.sap.vmc.core.monitor.vm.VmFactory;
import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.core.monitor.vm.VmSnapshot;
import com.sap.vmc.core.monitor.vm.VmTimeInfo;
import com.sap.vmc.monitoring.LogManager;

import java.io.Serializable;

/**
 * The SharedContextVm class stores information about a specific vm.
 * This information consists of the vm's identifying handle, a flag to
 * mark the vm as a template vm, and a vm specific set of monitor values.
 */
public class SharedContextVm implements Serializable {
  
  /**
   * The serialVersionUID is used by the Java serialization mechanism
   */
  private static final long serialVersionUID = -1954170659727136463L;

  /**
   * Handle, which identifies the vm (as long as the vm exists in the VM-Container)
   */
  private final String vmHandle;
  
  /**
   * TRUE if current vm is a template vm
   */
  private final boolean isTemplate;

  /**
   * Count the number of full GCs
   */
  private DeltaCounter fullGC;
  
  /**
   * Count the number of all GCs (full GC + garbage collector runs)
   */
  private DeltaCounter allGC;
  
  /**
   * Counts the events where the oldGen was 50% filled after GC
   */
  private DeltaCounter oldGenFilled50;

  /**
   * Counts the events where the oldGen was 75% filled after GC
   */
  private DeltaCounter oldGenFilled75;

  /**
   * Counts the events where the oldGen was 90% filled after GC
   */
  private DeltaCounter oldGenFilled90;
  
  /**
   * Counts the page faults caused by GCs
   */
  private MutableLong pageFaultsGC;

  /**
   * CPU time in [microseconds]
   */
  private DeltaCounter cpuTime;
  
  /**
   * CPU time for GC activities in [microseconds]
   */
  private DeltaCounter cpuTimeGC;

  /**
   * CPU system time [microseconds]
   */
  private DeltaCounter systemTime;

  /**
   * CPU user time [microseconds]
   */
  private DeltaCounter userTime;

  /**
   * CPU processing time [microseconds]
   */
  private DeltaCounter processingTime;

  /**
   * Wall clock time   [microseconds]
   */
  private DeltaCounter upTime;
  
  /**
   * The last calculated GC water level: 0, 50, 75 or 90
   */
  private MutableInteger lastGCWaterLevel = new MutableInteger(0);
  
  /**
   * Calculates the current Full GC rate
   */
  private FrequencyCalculator fullGCRateMonitor;
  
  /**
   * Calculates the current GC rate
   */
  private FrequencyCalculator gcRateMonitor;
  
  /**
   * Calculates the current Page Fault GC rate
   */
  private FrequencyCalculator pageFaultRateGCMonitor;

  /**
   * The additional memory consumption of all Java heaps in bytes
   */
  private MutableLong memoryConsumption;
  
  /**
   * The additional memory consumption within the Java heap in bytes
   */
  private MutableLong javaHeapMemoryConsumption;
  
  /**
   * The additional memory consumption within the class section in bytes
   */
  private MutableLong classesMemoryConsumption;
  
  /**
   * The additional memory consumption within the code section in bytes
   */
  private MutableLong codeMemoryConsumption;
  
  /**
   * The additional memory consumption within the miscellaneous section in bytes
   */
  private MutableLong miscMemoryConsumption;

  /**
   * Create vm data with an initialized set of monitor values.
   * @param encodedVmHandle The handle of the vm to add
   * @param timeStamp The initial time stamp [microseconds]
   * @throws InvalidVmException if the vm handle does not describe
   * a valid vm, who currently exists within the vm container.
   */
  public SharedContextVm(String encodedVmHandle, long timeStamp) throws InvalidVmException {
    // The handle must be set first, because getVmSnapshot() looks the vm up by this handle and
    // throws InvalidVmException if no valid vm exists for it.
    vmHandle = encodedVmHandle; // set handle of new vm
    VmSnapshot snapshot = getVmSnapshot();
    // The template flag is read once from the first snapshot and is final, so a later reset()
    // never changes it.
    if (snapshot.getStateInfo().getType() == 4) { // 4 = template vm
      isTemplate = true;
    } else {
      isTemplate = false;
    }
    // All monitor fields are created in reset, so the getters can only be used once construction
    // has finished.
    reset(timeStamp, snapshot); // reset the monitor values
  }

  /**
   * Get the vm handle, which identifies this vm instance
   * @return The vm handle, which can be used to get the
   * vm via the vm container
   * @see VmFactory#decode
   */
  public String getVmHandle() {
    return this.vmHandle;
  }
  
  /**
   * Check, if vm is currently available in vm container
   * @return TRUE, if the vm is available, else FALSE
   */
  public boolean isValid() {
    // The handle is decoded again on every call, so the result reflects the container's current
    // state and not the state at construction time.
    return (getVm()!=null);
  }
  
  /**
   * Check, if vm is a template vm
   * @return TRUE, if its a template vm, else FALSE
   */
  public boolean isTemplate() {
    return isTemplate;
  }
  
  /**
   * Resets all monitors 
   * @param timeStampMicros The time stamp [microseconds] of reset
   * @throws InvalidVmException if the vm handle does not describe
   * a valid vm, who currently exists within the vm container.
   */
  public void reset(long timeStampMicros) throws InvalidVmException {
    // This throws InvalidVmException when the vm is gone. Only a null snapshot from a valid vm is
    // skipped silently, and then the old monitor values are kept.
    VmSnapshot snapshot = getVmSnapshot(); // get the vms snapshot
    if (snapshot != null) {
      reset(timeStampMicros, snapshot); // reset the monitor at time timeStampMicros
    }
  }

  /**
   * Returns the number of FULL GCs since add (reset) monitor
   */
  public long getNumberFullGCs() {
    return fullGC.getCounter();
  }

  /**
   * Returns the double fullGCRate for performance check reasons; gets the last value only
   */
  public double getFullGCRate() {
    return fullGCRateMonitor.getLastValue();
  }

  /**
   * Returns the number of GCs since add (reset) monitor
   */
  public long getNumberGCs() {
    return allGC.getCounter();
  }

  /**
   * Returns the double gcRate for performance check reasons; gets the last value only
   */
  public double getGCRate() {
    return gcRateMonitor.getLastValue();
  }

  /**
   * Takes a snapshot of the vm data
   * @return TRUE, if snapshot was successful
   * @see #takeSnapshot(long)
   */
  public boolean takeSnapshot() {
    // The clock is in milliseconds and the monitors expect microseconds, so for example 1,700,000
    // ms becomes 1,700,000,000 µs.
    return takeSnapshot(System.currentTimeMillis() * 1000L); // 1000 = 1 ms -> microseconds
  }
  
  /**
   * Takes a snapshot of the vm data
   * @param timeStamp The current time stamp [microseconds]
   * @return TRUE, if snapshot was successful
   * @see #takeSnapshot()
   */
  public boolean takeSnapshot(long timeStamp) {

    // A missing or invalid vm is reported as false instead of an exception, so the monitoring loop
    // can just skip a vm that has vanished.
    Vm myVm = getVm();
    if (myVm == null) {
      return false;
    }
    VmSnapshot snapshot = null;

    try {
      snapshot = myVm.getVmSnapshot();
    } catch (InvalidVmException e) {
      return false;
    }

    if (snapshot != null) {
      takeSnapshot(snapshot, timeStamp); // update all monitor values from the snapshot
      return true;
    }
    return false;
  }
  
  /**
   * Gets the difference of CPU time since last value update [microseconds]
   */
  public long getCPUTime() {
    // CPU time is capped at the wall clock time of the same interval, so a ratio of the two never
    // exceeds 100%. For example, a CPU delta of 70 s against an uptime delta of 60 s is returned
    // as 60 s.
    long cpuTimeDelta = cpuTime.getDelta();
    long upTimeDelta = upTime.getDelta();
    if (cpuTimeDelta > upTimeDelta) {
      cpuTimeDelta = upTimeDelta;
    }
    return cpuTimeDelta;
  }

  /**
   * Gets the difference of CPU time for GC activities since last value update [microseconds]
   */
  public long getCPUTimeGC() {

    // This uses the same cap as getCPUTime: GC CPU time in an interval is limited to the uptime
    // delta of that interval.
    long cpuTimeGCDelta = cpuTimeGC.getDelta();
    long upTimeDelta = upTime.getDelta();
    if (cpuTimeGCDelta > upTimeDelta) {
      cpuTimeGCDelta = upTimeDelta;
    }
    return cpuTimeGCDelta;
  }

  /**
   * Gets the difference of CPU system time since last value update [microseconds]
   */
  public long getSystemTime() {
    // System time is capped at the uptime delta, in the same way as getCPUTime.
    long systemTimeDelta = systemTime.getDelta();
    long upTimeDelta = upTime.getDelta();
    if (systemTimeDelta > upTimeDelta) {
      systemTimeDelta = upTimeDelta;
    }
    return systemTimeDelta;
  }

  /**
   * Gets the difference of CPU user time since last value update [microseconds]
   */
  public long getUserTime() {
    // User time is capped at the uptime delta, in the same way as getCPUTime.
    long userTimeDelta = userTime.getDelta();
    long upTimeDelta = upTime.getDelta();
    if (userTimeDelta > upTimeDelta) {
      userTimeDelta = upTimeDelta;
    }
    return userTimeDelta;
  }

  /**
   * Gets the difference of CPU processing time since last value update [microseconds]
   */
  public long getProcessingTime() {
    // Unlike the other CPU getters, processing time is returned without the cap at the uptime
    // delta.
    return processingTime.getDelta();
  }

  /**
   * Gets the difference of wall clock time since last value update [microseconds]
   */
  public long getUpTime() {
    return upTime.getDelta();
  }

  /**
   * Gets the old gen filled 50 counter 
   */
  public long getOldGenFilled50() {
    // This returns the delta since the last update, not the absolute counter;
    // calculateGCWaterLevel relies on that.
    return oldGenFilled50.getDelta();
  }
  
  /**
   * Gets the old gen filled 75 counter 
   */
  public long getOldGenFilled75() {
    return oldGenFilled75.getDelta();
  }
  
  /**
   * Gets the old gen filled 90 counter 
   */
  public long getOldGenFilled90() {
    return oldGenFilled90.getDelta();
  }

  /**
   * Gets the page faults caused by garbagecollection 
   */
  public long getPageFaultsGC() {
    return pageFaultsGC.get();
  }

  /**
   * Returns the double pageFaultsGC for performance check reasons; gets the last value only
   */
  public double getPageFaultsGCRate() {
    return pageFaultRateGCMonitor.getLastValue();
  }

  /**
   * Returns the memory consumption of all Java heaps in bytes
   */
  public long getMemoryConsumption() {
    return memoryConsumption.get();
  }

  /**
   * Returns the memory consumption within the Java heap in bytes
   */
  public long getJavaHeapMemoryConsumption() {
    return javaHeapMemoryConsumption.get();
  }

  /**
   * Returns the memory consumption within the class section in bytes
   */
  public long getClassesMemoryConsumption() {
    return classesMemoryConsumption.get();
  }

  /**
   * Returns the memory consumption within the code section in bytes
   */
  public long getCodeMemoryConsumption() {
    return codeMemoryConsumption.get();
  }

  /**
   * Returns the memory consumption within the misc section in bytes
   */
  public long getMiscMemoryConsumption() {
    return miscMemoryConsumption.get();
  }

  /**
   * Returns the GC water level for health state calculation
   */
  public int getGCWaterLevel() {
    return lastGCWaterLevel.get();
  }
  
  /**
   * Resets all monitors 
   * @param timeStampMicros The time stamp [microseconds] of reset
   * @param snapshot The Vm snapshot 
   */
  private void reset(long timeStampMicros, VmSnapshot snapshot) {
    // A time stamp of zero or less means "now", so that the rate calculators never start at time
    // 0.
    long resetTime = timeStampMicros;
    if (resetTime <= 0){
      resetTime = System.currentTimeMillis() * 1000L;
    }
    // Every counter and calculator is created from scratch. Anything accumulated before the reset
    // is dropped, and the getters then report only values that follow the reset.
    fullGC = new DeltaCounter(true);
    allGC = new DeltaCounter(true);
    oldGenFilled50 = new DeltaCounter(false);
    oldGenFilled75 = new DeltaCounter(false);
    oldGenFilled90 = new DeltaCounter(false);
    pageFaultsGC = new MutableLong(0);
    cpuTime = new DeltaCounter(true);
    cpuTimeGC = new DeltaCounter(true);
    systemTime = new DeltaCounter(false);
    userTime = new DeltaCounter(false);
    processingTime = new DeltaCounter(true);
    upTime = new DeltaCounter(false);
    // Set interval of 1 minute
    fullGCRateMonitor = new FrequencyCalculator(60000000);
    // Start with current monitor values
    fullGCRateMonitor.startMicros(fullGC.getCounter(), resetTime);
    // Set interval of 1 minute
    gcRateMonitor = new FrequencyCalculator(60000000);
    // Start with current monitor values
    gcRateMonitor.startMicros(allGC.getCounter(), resetTime);
    // Set interval of 1 minute
    pageFaultRateGCMonitor = new FrequencyCalculator(60000000);
    // Start with current monitor values
    pageFaultRateGCMonitor.startMicros(pageFaultsGC.get(), resetTime);
    // The memory values start at 0 here, and the takeSnapshot call below fills them from the
    // snapshot.
    memoryConsumption = new MutableLong(0);
    javaHeapMemoryConsumption = new MutableLong(0);
    classesMemoryConsumption = new MutableLong(0);
    codeMemoryConsumption = new MutableLong(0);
    miscMemoryConsumption = new MutableLong(0);
    // This runs after all fields exist, because takeSnapshot reads every counter and every rate
    // calculator. The rate calculators were started with the fresh counters, so they must be
    // created before this call.
    takeSnapshot(snapshot, resetTime); // update all monitor values from the snapshot
  }
  
  /**
   * Gets the current vm snapshot 
   * @throws InvalidVmException if the vm handle does not describe
   * a valid vm, who currently exists within the vm container.
   * @return Current vm snapshot
   */
  private VmSnapshot getVmSnapshot() throws InvalidVmException {
    Vm myVm = getVm();
    
    if (myVm == null) {
      // myVm is always null at this point; the message carries the handle so the missing vm can be
      // identified.
      throw new InvalidVmException(myVm, "No Vm with handle " + this.vmHandle + " is available. Vm handle is invalid.");
    }

    return myVm.getVmSnapshot();
  }
  
  /**
   * Calculates the GC water level from the old gen filled counters.
   * A level (90, 75, 50) is reached, if its counter has increased with
   * every full GC or at least twice since the last update; the highest
   * reached level wins, otherwise the level is 0.
   * If no full GC happened, the last water level is kept.
   * 
   * @return the calculated GC water level
   */
  private int calculateGCWaterLevel() {

    int waterLevel = 0;
    // This reads the full GC delta stored by the most recent update. It is only meaningful after
    // fullGC has been fed the new snapshot value.
    long deltaFullGC = fullGC.getDelta();
    
    if (deltaFullGC == 0) {
      // With no new full GC the old-gen counters carry no new information, so the previous level
      // is kept instead of dropping to 0.
      return lastGCWaterLevel.get();		
    }
    
    long delta50 = getOldGenFilled50();
    long delta75 = getOldGenFilled75();
    long delta90 = getOldGenFilled90();
    
    // The check runs from the highest level down and the first match wins. For example, with 3
    // full GCs, delta90 = 1 and delta75 = 3, the result is 75. With 1 full GC and delta90 = 1, the
    // result is 90.
    if ((delta90 == deltaFullGC) || (delta90 >= 2)) {
      waterLevel = 90;
    } else if ((delta75 == deltaFullGC) || (delta75 >= 2)) {
      waterLevel = 75;
    } else if ((delta50 == deltaFullGC) || (delta50 >= 2)) {
      waterLevel = 50;
    } else {
      waterLevel = 0;
    }
    
    return waterLevel;
  }

  /**
   * Gets the Vm that belongs to this container object.
   * If no such Vm exists, null is returned.
   * @return The vm that belongs to this container object, 
   * or null if no such vm exists.
   */
  private Vm getVm() {
    
    // A handle that decodes to a vm which is no longer valid is treated the same as an unknown
    // handle.
    Vm vm = VmFactory.decode(this.vmHandle);
    if (vm != null) {
      if (vm.isValid()) {
        return vm;  
      }
    }
    return null;
  }
  
  /**
   * Updates the monitor values from the given vm snapshot
   * @param snapshot The VM snapshot 
   * @param timeStamp The current time stamp [microseconds]
   */
  private void takeSnapshot(VmSnapshot snapshot, long timeStamp) {
    
    boolean debug = LogManager.beDebug();
    long oldVal = 0;
    long val = 0;
    int oldGcWaterlevel = 0;

    VmTimeInfo timeInfo = snapshot.getTimeInfo();
    VmMemoryInfo memoryInfo = snapshot.getMemoryInfo();

    // The old values are logged before the update below overwrites them, so this block must stay
    // ahead of the getDelta calls.
    if (debug) {

      oldGcWaterlevel = lastGCWaterLevel.get();
      oldVal = fullGC.getCounter();
      val = memoryInfo.getFullGcNr();

      LogManager.debug("");
      LogManager.debug("Counter values for VM " + snapshot.getStateInfo().getVmIndex());
      LogManager.debug("========================");
      // A decreasing counter is flagged with " !!!" in the debug output.
      LogManager.debug("fullGC          (old, new) = " + oldVal + ", " + val + getCompareMark(oldVal, val));

      oldVal = allGC.getCounter();
      val = memoryInfo.getGcNr();
      LogManager.debug("allGC           (old, new) = " + oldVal + ", " + val + getCompareMark(oldVal, val));

      oldVal = oldGenFilled50.getCounter();
      val = memoryInfo.getOldGenFilled50Counter();
      LogManager.debug("oldGenFilled50  (old, new) = " + oldVal + ", " + val + getCompareMark(oldVal, val));

      oldVal = oldGenFilled75.getCounter();
      val = memoryInfo.getOldGenFilled75Counter();
      LogManager.debug("oldGenFilled75  (old, new) = " + oldVal + ", " + val + getCompareMark(oldVal, val));

      oldVal = oldGenFilled90.getCounter();
      val = memoryInfo.getOldGenFilled90Counter();
      LogManager.debug("oldGenFilled90  (old, new) = " + oldVal + ", " + val + getCompareMark(oldVal, val));

      oldVal = pageFaultsGC.get();
      val = memoryInfo.getGcPageFaults();
      LogManager.debug("pageFaultsGC    (old, new) = " + oldVal + ", " + val + getCompareMark(oldVal, val));

      oldVal = cpuTime.getCounter();
      val = timeInfo.getCpuTime();
      LogManager.debug("cpuTime         (old, new) = " + oldVal + ", " + val + getCompareMark(oldVal, val));

      oldVal = cpuTimeGC.getCounter();
      val = memoryInfo.getGcCpuTime();
      LogManager.debug("cpuTimeGC       (old, new) = " + oldVal + ", " + val + getCompareMark(oldVal, val));

      oldVal = systemTime.getCounter();
      val = timeInfo.getSystemTime();
      LogManager.debug("systemTime      (old, new) = " + oldVal + ", " + val + getCompareMark(oldVal, val));

      oldVal = userTime.getCounter();
      val = timeInfo.getUserTime();
      LogManager.debug("userTime        (old, new) = " + oldVal + ", " + val + getCompareMark(oldVal, val));

      oldVal = processingTime.getCounter();
      val = timeInfo.getProcessingTime();
      LogManager.debug("processingTime  (old, new) = " + oldVal + ", " + val + getCompareMark(oldVal, val));

      oldVal = upTime.getCounter();
      val = timeStamp;
      LogManager.debug("Wall Clock Time (old, new) = " + oldVal + ", " + val + getCompareMark(oldVal, val));

    }
    // Get snapshot of all monitor values:
    fullGC.getDelta(memoryInfo.getFullGcNr());
    allGC.getDelta(memoryInfo.getGcNr());
    oldGenFilled50.getDelta(memoryInfo.getOldGenFilled50Counter());
    oldGenFilled75.getDelta(memoryInfo.getOldGenFilled75Counter());
    oldGenFilled90.getDelta(memoryInfo.getOldGenFilled90Counter());
    pageFaultsGC.set(memoryInfo.getGcPageFaults());
    // The water level must be computed after the fullGC and old-gen counters have received this
    // snapshot's values, because it reads their deltas.
    lastGCWaterLevel.set(calculateGCWaterLevel());
    cpuTime.getDelta(timeInfo.getCpuTime());
    cpuTimeGC.getDelta(memoryInfo.getGcCpuTime());
    systemTime.getDelta(timeInfo.getSystemTime());
    userTime.getDelta(timeInfo.getUserTime());
    processingTime.getDelta(timeInfo.getProcessingTime());
    // Wall clock time comes from the given time stamp, not from the snapshot. The CPU getters
    // clamp against this delta.
    upTime.getDelta(timeStamp);

    if (debug) {
      LogManager.debug("lastGCWaterLevel(old, new) = " + oldGcWaterlevel + ", " + lastGCWaterLevel.get());
    }

    // Each rate calculator is lapped only after its counter has been updated above, so that the
    // rate covers the current snapshot.
    double oldValD = fullGCRateMonitor.getLastValue();
    // Get a new monitor value:
    fullGCRateMonitor.lapMicros(fullGC.getCounter(), timeStamp);
    if (debug) {
      LogManager.debug("FullGC rate [1/min] (old, new) = " + oldValD + ", " + fullGCRateMonitor.getLastValue());
    }

    oldValD = gcRateMonitor.getLastValue();
    // Get a new monitor value:
    gcRateMonitor.lapMicros(allGC.getCounter(), timeStamp);
    if (debug) {
      LogManager.debug("GC rate [1/min] (old, new) = " + oldValD + ", " + gcRateMonitor.getLastValue());
    }

    oldValD = pageFaultRateGCMonitor.getLastValue();
    // Get a new monitor value:
    pageFaultRateGCMonitor.lapMicros(pageFaultsGC.get(), timeStamp);
    if (debug) {
      LogManager.debug("Page faults GC rate [1/min] (old, new) = " + oldValD + ", " + pageFaultRateGCMonitor.getLastValue());
    }

    memoryConsumption.set(memoryInfo.getMemoryConsumption());
    javaHeapMemoryConsumption.set(memoryInfo.getJavaHeapMemoryConsumption());
    classesMemoryConsumption.set(memoryInfo.getClassesMemoryConsumption());
    codeMemoryConsumption.set(memoryInfo.getCodeMemoryConsumption());
    miscMemoryConsumption.set(memoryInfo.getMiscMemoryConsumption());

    if (debug) {
      // Bytes are divided by 1024.0 for kB output only; the stored values stay in bytes.
      LogManager.debug("Java memory usage    [kB]  = " + memoryConsumption.get() / 1024.0);
      LogManager.debug("Java heap mem. usage [kB]  = " + javaHeapMemoryConsumption.get() / 1024.0);
      LogManager.debug("Java mem. usg. class.[kB]  = " + classesMemoryConsumption.get() / 1024.0);
      LogManager.debug("Java mem. usage code [kB]  = " + codeMemoryConsumption.get() / 1024.0);
      LogManager.debug("Java mem. usage misc [kB]  = " + miscMemoryConsumption.get() / 1024.0);
    }
  }
  
  /**
   * If a counter has decreased, this function returns " !!!". 
   * This is used as extra marker within trace output for decreasing performance counter values 
   * @param oldVal The old value of a counter 
   * @param val The new value of a counter
   * @return The extra string or an empty string 
   */
  private String getCompareMark(long oldVal, long val) {
    
    // An equal or increasing value returns the empty string.
    String result = "";

    if (oldVal > val) {
      result = " !!!";
    }
    
    return result;
  }
}
