package com.sap.vmc.monitoring.tree;

import com.sap.mona.api.AlertValue;
import com.sap.mona.api.ExceedThresholds;
import com.sap.mona.api.FallbelowThresholds;
import com.sap.mona.api.MonitoringNode;
import com.sap.mona.api.MonitoringNodeProperties;
import com.sap.mona.api.PerfOccupAttribute;
import com.sap.mona.api.PerfValueAttribute;
import com.sap.mona.api.PerformanceProperties;
import com.sap.mona.api.StatusLineAttribute;
import com.sap.mona.api.StatusProperties;
import com.sap.mona.api.T100Message;
import com.sap.vmc.core.SystemInfo;
import com.sap.vmc.core.monitor.jit.JitConfigurationEntryInfo;
import com.sap.vmc.core.monitor.jit.JitConfigurationInfo;
import com.sap.vmc.core.monitor.sharing.SharedGarbageCollectorInfo;
import com.sap.vmc.core.monitor.vm.InvalidVmException;
import com.sap.vmc.core.monitor.vm.Vm;
import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.core.monitor.vm.VmSnapshot;
import com.sap.vmc.krn.sysinfo.SapSys;
import com.sap.vmc.monitoring.LogManager;
import com.sap.vmc.monitoring.MonitorTreeFactory;
import com.sap.vmc.monitoring.MonitorValueException;
import com.sap.vmc.monitoring.VMCMonitorException;

/**
 * This monitor shows general and aggregated information of all VMs and
 * the shared memory pool.
 * 
 */
public class GeneralMonitor extends AbstractMonitor
{
  /** Name of the monitoring node of this monitor */
  private static final String CONTAINER_MONITOR                   = "VMC General";
  /** MTE class of the monitoring node of this monitor */
  private static final String CONTAINER_MONITOR_MTECLASS          = "vmcGeneral";
  /** T100 description of the monitor */
  private static final T100Message MONITOR_DESCRIPTION            = new T100Message("CSM_VMC", 10);
  /** Name of the shared memory pool attribute */
  private static final String SHARED_POOL_SIZE                    = "Shared Pool Size";
  /** MTE class of the shared memory pool attribute */
  private static final String SHARED_POOL_SIZE_MTECLASS           = "vmcMemory";
  /** T100 description of the shared memory pool attribute */
  private static final T100Message SHARED_POOL_SIZE_DESCRIPTION   = new T100Message("CSM_VMC", 45); 
  /** Name of the shared memory usage attribute */
  private static final String SHARED_MEMORY_USAGE                 = "Shared Memory Usage";
  /** MTE class of the shared memory usage attribute */
  private static final String SHARED_MEMORY_USAGE_MTECLASS        = "vmcSharedMemUsage";
  /** T100 description of the shared memory usage attribute */
  private static final T100Message SHARED_MEMORY_USAGE_DESCRIPTION= new T100Message("CSM_VMC", 46); 
  /** Name of the shared classes attribute */
  private static final String SHARED_MEMORY_CLASSES               = "Shared Memory Classes";
  /** MTE class of the shared classes attribute */
  private static final String SHARED_MEMORY_CLASSES_MTECLASS      = "vmcMemForSharedClasses";
  /** T100 description of the shared classes attribute */
  private static final T100Message SHARED_MEMORY_CLASSES_DESCRIPTION = new T100Message("CSM_VMC", 42); 
  /** Name of the shared closures attribute */
  private static final String SHARED_MEMORY_CLOSURES              = "Shared Memory Closures";
  /** MTE class of the shared closures attribute */
  private static final String SHARED_MEMORY_CLOSURES_MTECLASS     = "vmcMemForSharedClosures";
  /** T100 description of the shared closures attribute */
  private static final T100Message SHARED_MEMORY_CLOSURES_DESCRIPTION = new T100Message("CSM_VMC", 44); 
  /** Name of the shared code cache attribute */
  private static final String SHARED_CODE_CACHE_SIZE              = "Shared Code Cache";
  /** MTE class of the shared code cache attribute */
  private static final String SHARED_CODE_CACHE_MTECLASS          = "vmcSharedCodeCache";
  /** T100 description of the shared code cache attribute */
  private static final T100Message SHARED_CODE_CACHE_DESCRIPTION  = new T100Message("CSM_VMC", 47); 
  /** Name of the shared code cache usage attribute */
  private static final String SHARED_CODE_CACHE_USAGE             = "Shared Code Cache Usage";
  /** MTE class of the shared code cache usage attribute */
  private static final String SHARED_CODE_CACHE_USAGE_MTECLASS    = "vmcMemForSharedCodeCache";
  /** T100 description of the shared code cache usage attribute */
  private static final T100Message SHARED_CODE_CACHE_USAGE_DESCRIPTION = new T100Message("CSM_VMC", 48); 
  /** Name of the free vms attribute */
  private static final String NUMBER_OF_FREE_VMS                  = "No. Free VMs";
  /** MTE class of the free vms attribute */
  private static final String NUMBER_OF_FREE_VMS_MTECLASS         = "vmcAvailableVms";
  /** T100 description of the free vms attribute */
  private static final T100Message NUMBER_OF_FREE_VMS_DESCRIPTION = new T100Message("CSM_VMC", 56); 
  /** Name of the pooled vms attribute */
  private static final String NUMBER_OF_POOLED_VMS                = "No. Pooled VMs";
  /** MTE class of the pooled vms attribute */
  private static final String NUMBER_OF_POOLED_VMS_MTECLASS       = "vmcNoOfPooledVms";
  /** T100 description of the pooled vms attribute */
  private static final T100Message NUMBER_OF_POOLED_VMS_DESCRIPTION= new T100Message("CSM_VMC", 52);
  /** Name of the sticky vms attribute */
  private static final String NUMBER_OF_STICKY_VMS                = "Sticky VMs";
  /** MTE class of the sticky vms attribute */
  private static final String NUMBER_OF_STICKY_VMS_MTECLASS       = "vmcPartStickyVms";
  /** T100 description of the sticky vms attribute */
  private static final T100Message NUMBER_OF_STICKY_VMS_DESCRIPTION  = new T100Message("CSM_VMC", 25);
  /** Name of the vm errors attribute */
  private static final String NUMBER_OF_VM_ERRORS                 = "No. VM Errors";
  /** MTE class of the vm errors attribute */
  private static final String NUMBER_OF_VM_ERRORS_MTECLASS        = "vmcErrors";
  /** T100 description of the vm errors attribute */
  private static final T100Message NUMBER_OF_VM_ERRORS_DESCRIPTION= new T100Message("CSM_VMC", 58); 
  
  /** Cache for the system´s shared memory pool size */
  private static double totalSharedMemory                         = -1.0;
  /** Cache for the system´s shared code cache size */
  private static long   sharedCodeCacheMemorySize                 = -1;
  
  /** Monitor attribute for the shared memory pool size */
  private StatusLineAttribute sharedPoolSize;
  /** Monitor attribute for the shared memory usage */
  private PerfOccupAttribute sharedMemoryUsage;
  /** Monitor attribute for the shared memory utilization for classes */
  private PerfOccupAttribute sharedMemoryClasses;
  /** Monitor attribute for the shared memory utilization for closures */
  private PerfOccupAttribute sharedMemoryClosures;
  /** Monitor attribute for the shared code cache size */
  private StatusLineAttribute sharedCodeCacheSize;
  /** Monitor attribute for the shared code cache utilization for code */
  private PerfOccupAttribute sharedCodeCacheUsage;
  /** Monitor attribute for the free vms */
  private PerfValueAttribute numberOfFreeVMs;
  /** Monitor attribute for the pooled vms */
  private PerfValueAttribute numberOfPooledVMs;
  /** Monitor attribute for the sticky vms */
  private PerfOccupAttribute numberOfStickyVMs;
  /** Monitor attribute for the vm errors */
  private PerfValueAttribute numberOfVMErrors;
  
  /**
   * Constructor for the GeneralMonitor instance.
   * 
   * @param parent monitoring node of the parent instance
   * @throws VMCMonitorException if this node cannot be created properly
   */
  public GeneralMonitor(MonitoringNode parent, int inactivityTime) throws VMCMonitorException
  {
    // Creates the monitoring node through the superclass before any attribute is built, because
    // every attribute below is attached to getMTENode().
    super(parent, inactivityTime);
    StatusProperties sharedPoolSizeProps =
      createStatusProperties(SHARED_POOL_SIZE_MTECLASS);
    // Alert mode 4 is set on the size attributes only; they are reported always GREEN with a text
    // value, so they carry information rather than alerts.
    sharedPoolSizeProps.setAlertMode((byte) 4);
    sharedPoolSize = MonitorTreeFactory.createStatusLineAttribute(getMTENode(),
                                          SHARED_POOL_SIZE,
                                          SHARED_POOL_SIZE_DESCRIPTION,
                                          sharedPoolSizeProps);
    // One threshold set is shared by the shared memory usage, classes, closures and code cache
    // usage attributes, so changing it changes all four.
    ExceedThresholds sharedMemoryUsageThresholds = new ExceedThresholds(85, 95, 80, 90);
    PerformanceProperties sharedMemoryUsageProps =
      createPerformanceProperties(SHARED_MEMORY_USAGE_MTECLASS,
          (byte) 2,
          10, sharedMemoryUsageThresholds, "%");
    sharedMemoryUsage = MonitorTreeFactory.createPerfOccupAttribute(getMTENode(),
                                           SHARED_MEMORY_USAGE,
                                           SHARED_MEMORY_USAGE_DESCRIPTION,
                                           sharedMemoryUsageProps);
    PerformanceProperties sharedMemoryUsageClassesProps =
      createPerformanceProperties(SHARED_MEMORY_CLASSES_MTECLASS,
          (byte) 2,
          10,
          sharedMemoryUsageThresholds, "%");
    sharedMemoryClasses = MonitorTreeFactory.createPerfOccupAttribute(getMTENode(),
                                           SHARED_MEMORY_CLASSES,
                                           SHARED_MEMORY_CLASSES_DESCRIPTION,
                                           sharedMemoryUsageClassesProps);
    PerformanceProperties sharedMemoryUsageClosuresProps =
      createPerformanceProperties(SHARED_MEMORY_CLOSURES_MTECLASS,
          (byte) 2,
          10,
          sharedMemoryUsageThresholds, "%");
    sharedMemoryClosures = MonitorTreeFactory.createPerfOccupAttribute(getMTENode(),
                                           SHARED_MEMORY_CLOSURES,
                                           SHARED_MEMORY_CLOSURES_DESCRIPTION,
                                           sharedMemoryUsageClosuresProps);
    StatusProperties sharedCodeCacheSizeProps =
      createStatusProperties(SHARED_CODE_CACHE_MTECLASS);
    sharedCodeCacheSizeProps.setAlertMode((byte) 4);
    sharedCodeCacheSize = MonitorTreeFactory.createStatusLineAttribute(getMTENode(),
                                          SHARED_CODE_CACHE_SIZE,
                                          SHARED_CODE_CACHE_DESCRIPTION,
                                          sharedCodeCacheSizeProps);
    PerformanceProperties sharedCodeCacheUsageProps =
      createPerformanceProperties(SHARED_CODE_CACHE_USAGE_MTECLASS,
          (byte) 2,
          10,
          sharedMemoryUsageThresholds, "%");
    sharedCodeCacheUsage = MonitorTreeFactory.createPerfOccupAttribute(getMTENode(),
                                           SHARED_CODE_CACHE_USAGE,
                                           SHARED_CODE_CACHE_USAGE_DESCRIPTION,
                                           sharedCodeCacheUsageProps);
    // Fall-below thresholds, so the free and pooled VM counts alert when they drop low rather than
    // when they rise.
    FallbelowThresholds availableVMThresholds = new FallbelowThresholds(2, 1, 3, 2);
    PerformanceProperties availableVMProps =
      createPerformanceProperties(NUMBER_OF_FREE_VMS_MTECLASS,
                                  (byte) 2,
                                  10, availableVMThresholds, "");
    numberOfFreeVMs = MonitorTreeFactory.createPerfValueAttribute(getMTENode(),
                                         NUMBER_OF_FREE_VMS,
                                         NUMBER_OF_FREE_VMS_DESCRIPTION,
                                         availableVMProps);
    PerformanceProperties numberOfPooledVMProps =
      createPerformanceProperties(NUMBER_OF_POOLED_VMS_MTECLASS,
                                  (byte) 2,
                                  10, availableVMThresholds, "");
    numberOfPooledVMs = MonitorTreeFactory.createPerfValueAttribute(getMTENode(),
                                         NUMBER_OF_POOLED_VMS,
                                         NUMBER_OF_POOLED_VMS_DESCRIPTION,
                                         numberOfPooledVMProps);
    // Sticky VMs are reported as a percentage of the effective maximum VM count, so these
    // thresholds are in percent, not a VM count.
    ExceedThresholds stickyVMThresholds = new ExceedThresholds(75, 90, 74, 89);
    PerformanceProperties stickyVMProps =
      createPerformanceProperties(NUMBER_OF_STICKY_VMS_MTECLASS,
                                  (byte) 2,
                                  10, stickyVMThresholds, "%");
    numberOfStickyVMs = MonitorTreeFactory.createPerfOccupAttribute(getMTENode(),
                                         NUMBER_OF_STICKY_VMS,
                                         NUMBER_OF_STICKY_VMS_DESCRIPTION,
                                         stickyVMProps);
    // VM errors are an absolute count, so unlike the other thresholds these are not percentages.
    ExceedThresholds vmErrorThresholds = new ExceedThresholds(10, 20);
    PerformanceProperties vmErrorsProps =
      createPerformanceProperties(NUMBER_OF_VM_ERRORS_MTECLASS,
                                  (byte) 2,
                                  10, vmErrorThresholds, "");
    numberOfVMErrors = MonitorTreeFactory.createPerfValueAttribute(getMTENode(),
                                          NUMBER_OF_VM_ERRORS,
                                          NUMBER_OF_VM_ERRORS_DESCRIPTION,
                                          vmErrorsProps);
    
  }
  
  /**
   * Reports the values retrieved from the VM
   * 
   * @throws MonitorValueException if the values cannot be reported
   */
  public void reportValues() throws VMCMonitorException
  {       
    boolean debug = LogManager.beDebug();
    double shMemAlloc;
    double shMemClassAlloc;
    double shMemClosureAlloc;
    double rCOS;
    double rSC;
    VmSnapshot vmSnapshot = null;
    
    SharedGarbageCollectorInfo sharedMemSnapshot = SharedGarbageCollectorInfo.get();
    
    // The effective maximum is the dynamic plus the configured maximum VM count; with 10
    // configured and 4 dynamic, 14 VMs are possible, and with 9 active 5 are reported as free.
    int maxVMs = SapSys.getDynVmCount() + SapSys.getMaxVmCount();
    int freeVMs = maxVMs - SapSys.getActVmCount();
    numberOfFreeVMs.report(freeVMs);
    Vm vm[] = this.getVms();
    int pooled = 0;
    
    // Walks all VMs to count the pooled ones; the first VM that returns a snapshot supplies the
    // memory figures used below for the whole system.
    for (int i = 0; i < vm.length; i++) 
    {
      try 
      {
        // Only one snapshot is taken, since the memory info read from it is shared pool data and
        // not per VM.
        if (vmSnapshot == null) 
        {
          vmSnapshot = vm[i].getVmSnapshot();
        }
        
        // state 6 marks a pooled VM
        if (vm[i].getStateInfo().getState() == 6)
        {
          pooled++;
        }
      } 
      catch (InvalidVmException e) 
      {
        // The VM index is passed as the message parameter that fills the &1 placeholder, so the
        // log names which handle failed.
        MonitorValueException vEx = new MonitorValueException(
            null, 
            1, 
            new String[] { new Integer(i).toString().trim() },
            "The vm handle &1 is invalid",
            e);
        LogManager.logMonitorException(vEx);        
        // The exception is rethrown after logging, so no value after the free VM count is reported
        // in this cycle.
        throw vEx;
      }
    }
    
    int errCount = SapSys.getErrorCount();

    if (debug) {
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: min.No. VMs = ").append(SapSys.getMinVmCount()).substring(0));
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: max.No. VMs = ").append(SapSys.getMaxVmCount()).substring(0));
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: dyn.No. VMs = ").append(SapSys.getDynVmCount()).substring(0));
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: eff.max.VMs = ").append(maxVMs).substring(0));
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: free    VMs = ").append(freeVMs).substring(0));
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: sticky  VMs = ").append(SapSys.getPrivateVmCount()).substring(0));
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: active  VMs = ").append(SapSys.getActVmCount()).substring(0));
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: pooled  VMs = ").append(pooled).substring(0));
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: No. VM Err. = ").append(errCount).substring(0));
    }

    numberOfPooledVMs.report(pooled);
    // The sticky count is scaled against the effective maximum; with 3 sticky of 14 possible this
    // reports about 21 percent.
    numberOfStickyVMs.report(percentage((double)SapSys.getPrivateVmCount(),(double)maxVMs));
    numberOfVMErrors.report(errCount);
    
    // The memory figures come from the loop's snapshot; with an empty VM array there is none, so
    // the shared memory and code cache values are skipped in this cycle.
    if (vmSnapshot == null)
    {
      return;
    }
    VmMemoryInfo memoryInfo = vmSnapshot.getMemoryInfo();
    
    shMemAlloc = memoryInfo.getSharedMemoryAllocation();
    shMemClassAlloc = memoryInfo.getSharedClassesMemoryAllocation();
    shMemClosureAlloc = memoryInfo.getSharedDataMemoryAllocation();
    rCOS = sharedMemSnapshot.getPercentageCopyOnlySharedClosures();
    rSC = sharedMemSnapshot.getPercentageSharedClasses();
    // The pool size is reread each cycle and overwrites the static cache, so the -1.0 initial
    // value is never used as a divisor here.
    totalSharedMemory = memoryInfo.getSharedPoolSize();
    
    

    // The byte count is converted to kilobytes for display; 8388608 bytes reads as "8192.0 KB".
    String sharedPoolSizeK = String.valueOf(totalSharedMemory / 1024.0) + " KB";
    sharedPoolSize.report(AlertValue.GREEN, sharedPoolSizeK);

    // All three shared memory percentages are taken against the same total pool size, so classes
    // and closures each show their share of the whole pool.
    int sharedMemoryConsumptionP = percentage(memoryInfo.getSharedMemoryConsumption(), totalSharedMemory);
    sharedMemoryUsage.report(sharedMemoryConsumptionP);

    int sharedMemoryClassesP = percentage(memoryInfo.getSharedClassesMemoryConsumption(), totalSharedMemory);
    sharedMemoryClasses.report(sharedMemoryClassesP);
    
    int sharedMemoryClosuresP = percentage(memoryInfo.getSharedDataMemoryConsumption(), totalSharedMemory);
    sharedMemoryClosures.report(sharedMemoryClosuresP);
    if (debug) {
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: Shared Pool Size     [K]                 = ").append(sharedPoolSizeK).substring(0));
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: Shared Mem. Usage    [%]                 = ").append(sharedMemoryConsumptionP).substring(0));
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: Shared Mem. Classes  [%]                 = ").append(sharedMemoryClassesP).substring(0));
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: Shared Mem. Closures [%]                 = ").append(sharedMemoryClosuresP).substring(0));
      // These ratios are fractions between 0 and 1, not percentages, unlike the values reported
      // above.
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: Shared Mem. Alloc.                       = ").append(shMemAlloc / totalSharedMemory).substring(0));
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: Shared Mem. Classes Alloc.               = ").append(shMemClassAlloc / totalSharedMemory).substring(0));
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: Shared Mem. Closures Alloc               = ").append(shMemClosureAlloc / totalSharedMemory).substring(0));
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: Reserved Mem. for Shared Classes         = ").append(rSC).substring(0));
      LogManager.debug(
          this.getMessageBuffer().append("GeneralMonitor: Reserved Mem. for CopyOnlySharedClosures = ").append(rCOS).substring(0));
    }
    
    boolean hasJIT = SystemInfo.getEngineHasJITCompiler() == 1;
    // The code cache size is read once and kept in a static field for all instances; a negative
    // value means it has not been looked up yet.
    if (sharedCodeCacheMemorySize <0) {
      // Shared Code Cache Size is not yet cached initialize it
      if (hasJIT) {
        // Scans the JIT configuration for the sharedCodeCacheSize entry; if no entry matches, the
        // cache stays at -1 and the lookup is retried next cycle.
        JitConfigurationEntryInfo jitConfig[] = JitConfigurationInfo.get().getEntries();
        for (int i = 0; i < jitConfig.length; i++) {
          if (jitConfig[i].getName().equals("sharedCodeCacheSize")) {
            // The entry value is parsed as a plain long; a value that is not a number throws
            // NumberFormatException out of reportValues.
            sharedCodeCacheMemorySize = Long.parseLong(jitConfig[i].getValue());
            break;
          }
        }
      }
      else 
      {
        // Without a JIT there is no shared code cache, so zero is cached to avoid repeating the
        // lookup.
        sharedCodeCacheMemorySize = 0;
      }
    }
     
    // Reported always GREEN as text; a size still at -1 shows as "-9.765625E-4 KB".
    sharedCodeCacheSize.report(AlertValue.GREEN, new Double(sharedCodeCacheMemorySize / 1024.0).toString() + " KB");
    
    // Consumption stays zero without a JIT, so usage is computed from 0 against a size that is
    // also 0 in that case.
    long shCodeMemConsumption = 0;
    if (hasJIT) {
      shCodeMemConsumption = memoryInfo.getSharedCodeMemoryConsumption();
    }
    // The percentage divides by the cached code cache size, which is 0 without a JIT and -1 when
    // the configuration entry was missing.
    sharedCodeCacheUsage.report(percentage(shCodeMemConsumption, sharedCodeCacheMemorySize));
  }


  
  /**
   * Creates the monitoring node for this node
   *
   * @param parent  monitor node of the parent instance
   * @return the monitor node
   */
  @Override
  protected MonitoringNode createMonitoringNode(MonitoringNode parent) throws VMCMonitorException
  {
    return MonitorTreeFactory.createObjectNode(parent, 
                                               CONTAINER_MONITOR,
                                               MONITOR_DESCRIPTION,
                                               new MonitoringNodeProperties(CONTAINER_MONITOR_MTECLASS));
  }
}
