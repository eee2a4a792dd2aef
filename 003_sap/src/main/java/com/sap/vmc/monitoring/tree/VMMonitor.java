/*
 * Builds a "VM Operation" monitoring node with CPU, heap, garbage collection and memory
 * availability attributes, then fills them with figures merged across the VMs returned by
 * getVms(). The constructor reads the maximum Java heap once per class, obtains two shared request
 * rate calculators, primes one shared context per VM and creates each attribute. Each reportValues
 * call stamps a microsecond time and asks MergedVmSnapshot to map or rebuild the per-VM shared
 * contexts and snapshot them. MergedMemoryInfo and MergedTimeInfo then average, sum or take maxima
 * over those contexts before rounded values are reported. reset deletes the shared per-VM contexts
 * and restarts the rate calculators.
 */
package com.sap.vmc.monitoring.tree;

import com.sap.mona.api.AlertValue;
import com.sap.mona.api.ExceedThresholds;
import com.sap.mona.api.MonitoringNode;
import com.sap.mona.api.MonitoringNodeProperties;
import com.sap.mona.api.PerfOccupAttribute;
import com.sap.mona.api.PerfValueAttribute;
import com.sap.mona.api.PerformanceProperties;
import com.sap.mona.api.StatusLineAttribute;
import com.sap.mona.api.StatusProperties;
import com.sap.mona.api.T100Message;
import com.sap.vmc.core.monitor.vm.InvalidVmException;
import com.sap.vmc.core.monitor.vm.Vm;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.krn.param.SapParam;
import com.sap.vmc.monitoring.LogManager;
import com.sap.vmc.monitoring.MonitorNodeCreateException;
import com.sap.vmc.monitoring.MonitorTreeFactory;
import com.sap.vmc.monitoring.MonitorValueException;
import com.sap.vmc.monitoring.VMCMonitorException;
import com.sap.vmc.monitoring.shared.FrequencyCalculator;
import com.sap.vmc.monitoring.shared.SharedContext;
import com.sap.vmc.monitoring.shared.SharedContextVm;
import com.sap.vmc.monitoring.shared.StorageManager;

import java.util.LinkedList;

public class VMMonitor extends AbstractMonitor {
    
    /**
     * Message used for every MonitorValueException raised by reportValues, whether the snapshot
     * yields no data or shared storage cannot be mapped.
     */
    private final static String MESSAGE_VM_DATA_ERROR = "Internal error occurred when trying to collect VM specific monitor data.";

    /**
     * Texts paired with alert colours by getMemoryAvailabilityMessage; the unknown text is used
     * for any water level letter other than G, Y or R.
     */
    private static final String MEMORY_IS_ON_GREEN = "Enough free memory available";
    private static final String MEMORY_IS_ON_YELLOW = "Attention! Free memory < 25 %";
    private static final String MEMORY_IS_ON_RED = "Attention! Free memory < 10 %";
    private static final String MEMORY_STATE_UNKNOWN = "Memory state is unknown";

    /**
     * Name of the node built in createMonitoringNode. It is also the context key for the shared
     * rate calculators and the per-VM shared storage slots, and the name passed to
     * MonitorNodeCreateException.
     */
    private static final String VM_OPERATION = "VM Operation";
    private static final String VM_OPERATION_MTECLASS = "vmcVMOperation";
    private static final T100Message VM_OPERATION_DESCRIPTION = new T100Message("CSM_VMC",2);

    private static final String TOTAL_CPU_USAGE = "CPU Usage";
    private static final String TOTAL_CPU_USAGE_MTECLASS = "vmcCPUUsageVM";
    private static final T100Message TOTAL_CPU_USAGE_DESCRIPTION = new T100Message("CSM_VMC",70);

    private static final String CPU_USAGE_GC = "CPU Usage GC";
    private static final String CPU_USAGE_GC_MTECLASS = "vmcCPUUsageGCVM";
    private static final T100Message CPU_USAGE_GC_DESCRIPTION = new T100Message("CSM_VMC",71);

    private static final String JAVA_HEAP_SIZE = "Java Heap Size";
    private static final String JAVA_HEAP_MTECLASS = "vmcJavaHeap";
    private static final T100Message JAVA_HEAP_SIZE_DESCRIPTION = new T100Message("CSM_VMC",34);

    private static final String AVG_MEMORY_USAGE = "Memory Usage";
    private static final String MEMORY_USAGE_MTECLASS = "vmcMemoryUsageVM";
    private static final T100Message AVG_MEMORY_USAGE_DESCRIPTION = new T100Message("CSM_VMC",35);

    private static final String MAX_MEMORY_USAGE = "Max. Memory Usage";
    private static final String MAX_MEMORY_USAGE_MTECLASS = "vmcMaxMemoryUsageVM";
    private static final T100Message MAX_MEMORY_USAGE_DESCRIPTION = new T100Message("CSM_VMC",36);

    private static final String AVG_GC_RATE = "Avg. GC Rate";
    private static final String AVG_GC_RATE_MTECLASS = "vmcAvgGCRateVM";
    private static final T100Message AVG_GC_RATE_DESCRIPTION = new T100Message("CSM_VMC",65);

    private static final String MAX_GC_RATE = "Max. GC Rate";
    private static final String MAX_GC_RATE_MTECLASS = "vmcMaxGCRateVM";
    private static final T100Message MAX_GC_RATE_DESCRIPTION = new T100Message("CSM_VMC",64);

    private static final String AVG_FULL_GC_RATE = "Avg. Full GC Rate";
    private static final String AVG_FULL_GC_RATE_MTECLASS = "vmcAvgFullGCRateVM";
    private static final T100Message AVG_FULL_GC_RATE_DESCRIPTION = new T100Message("CSM_VMC",63);

    private static final String MAX_FULL_GC_RATE = "Max. Full GC Rate";
    private static final String MAX_FULL_GC_RATE_MTECLASS = "vmcMaxFullGCRateVM";
    private static final T100Message MAX_FULL_GC_RATE_DESCRIPTION = new T100Message("CSM_VMC",37);

    private static final String PAGE_FAULT_RATE_GC  = "No. GC Page Faults";
    private static final String PAGE_FAULT_RATE_GC_MTECLASS = "vmcPageFaultRateGC";
    private static final T100Message PAGE_FAULT_RATE_GC_DESCRIPTION = new T100Message("CSM_VMC",38);

    private static final String MAX_GC_WATER_LEVEL = "Mem. Availability (single VM)";
    private static final String MAX_GC_WATER_LEVEL_MTECLASS = "vmcMaxGCWaterLevelVM";
    private static final T100Message MAX_GC_WATER_LEVEL_DESCRIPTION = new T100Message("CSM_VMC",39);

    private static final String AVG_GC_WATER_LEVEL = "Average Memory Availability";
    private static final String AVG_GC_WATER_LEVEL_MTECLASS = "vmcAvgGCWaterLevel";
    private static final T100Message AVG_GC_WATER_LEVEL_DESCRIPTION = new T100Message("CSM_VMC",62);


    /**
     * Request rate calculators over the RFC and HTTP request counters of the shared monitor
     * context. getEffCPUUsageGcP laps both on every report, and reset replaces them with freshly
     * reset ones.
     */
    private FrequencyCalculator rfcRateMonitor;
    private FrequencyCalculator httpRateMonitor;
    
    /**
     * Percentage attributes; their values are rounded to whole percent before report.
     */
    private PerfOccupAttribute totalCPUUsage;
    private PerfOccupAttribute effectiveCPUUsageGC;

    /**
     * Status lines carry an alert colour and a text instead of a number; javaHeapSize always
     * reports green with maxJavaHeapKB as its text.
     */
    private StatusLineAttribute javaHeapSize;

    private PerfOccupAttribute avgMemUsage;
    private PerfOccupAttribute maxMemUsage;

    private PerfValueAttribute avgFullGCRate;
    private PerfValueAttribute maxFullGCRate;
    private PerfValueAttribute avgGCRate;
    private PerfValueAttribute maxGCRate;

    private PerfValueAttribute pageFaultRateGC;

    private StatusLineAttribute maxGCWaterLevel;
    private StatusLineAttribute avgGCWaterLevel;

    /**
     * Static, so shared by every VMMonitor instance. Long.MIN_VALUE marks the value as not yet
     * read; the first constructor replaces it with the configured heap size in bytes and fills
     * maxJavaHeapKB with its text form.
     */
    private static long maxJavaHeap = Long.MIN_VALUE;
    private static String maxJavaHeapKB = "";

    
    /**
     * Creates the node through the base class, then sets up the heap size, the rate calculators
     * and the per-VM contexts before adding the attributes; any NotShareableException becomes a
     * MonitorNodeCreateException and aborts construction.
     */
    public VMMonitor(final MonitoringNode parent, final int inactivityTime) throws VMCMonitorException {
        super(parent, inactivityTime);
        
        // Only the first constructor call reads the profile; later instances reuse the static
        // value. For "2G" maxJavaHeap becomes 2 × 1073741824 = 2147483648 bytes and the text
        // becomes 2147483648 / 1024 = "2097152 KB".
        if (maxJavaHeap < 0) {
            maxJavaHeap = getJavaHeapSize();
            maxJavaHeapKB = Long.valueOf(Math.round(((double)maxJavaHeap)/1024.)).toString() + " KB";
        }
        
        // Calculators are fetched without reset, so an existing shared calculator keeps its
        // history across monitor instances.
        try {
            SharedContext sharedContext = storageManager.mapSharedMonitorContext();
            rfcRateMonitor = getSharedRateCalculator(
                "rfcRequestRate",
                sharedContext.getRFCRequests(),
                false
            );
            httpRateMonitor = getSharedRateCalculator(
                "httpRequestRate",
                sharedContext.getHTTPRequests(),
                false
            );
        } catch (NotShareableException e) {
            throw new MonitorNodeCreateException(VM_OPERATION, e);
        }
        
        // Primes the per-VM shared contexts with time stamp 0 and no reset, so each live VM has a
        // mapped context before the first report. The returned array is not kept.
        try {
            getMonitorContext(0, false);
        } catch (NotShareableException e) {
            throw new MonitorNodeCreateException(VM_OPERATION, e);
        }
        
        // Heap size is a fixed text line, reported green on every call with the KB figure.
        StatusProperties javaHeapSizeProps = createStatusProperties(JAVA_HEAP_MTECLASS);
        javaHeapSizeProps.setAlertMode((byte) 4);

        javaHeapSize = MonitorTreeFactory.createStatusLineAttribute(
            getMTENode(), 
            JAVA_HEAP_SIZE, 
            JAVA_HEAP_SIZE_DESCRIPTION,
            javaHeapSizeProps
        );

        // Both CPU percentages use identical properties. The four-value ExceedThresholds form is
        // used for the percentage attributes and the two-value form for the per-minute rates
        // further down.
        PerformanceProperties totalCpuTimeProps = createPerformanceProperties(
            TOTAL_CPU_USAGE_MTECLASS,
            (byte) 2,
            10,
            new ExceedThresholds(80, 90, 78, 88),
            "%"
        );
        totalCPUUsage = MonitorTreeFactory.createPerfOccupAttribute(
            getMTENode(), 
            TOTAL_CPU_USAGE, 
            TOTAL_CPU_USAGE_DESCRIPTION,
            totalCpuTimeProps
        );

        PerformanceProperties effCpuTimeProps = createPerformanceProperties(
            CPU_USAGE_GC_MTECLASS,
            (byte) 2,
            10,
            new ExceedThresholds(80, 90, 78, 88),
            "%"
        );
        effectiveCPUUsageGC = MonitorTreeFactory.createPerfOccupAttribute(
                getMTENode(),
                CPU_USAGE_GC, 
                CPU_USAGE_GC_DESCRIPTION,
                effCpuTimeProps
        );
        
        PerformanceProperties avgMemUsageProps = createPerformanceProperties(
            MEMORY_USAGE_MTECLASS,
            (byte) 2,
            10,
            new ExceedThresholds(85, 95, 80, 90),
            "%"
        );
        avgMemUsage = MonitorTreeFactory.createPerfOccupAttribute(
                getMTENode(), 
                AVG_MEMORY_USAGE, 
                AVG_MEMORY_USAGE_DESCRIPTION,
                avgMemUsageProps
        );
        
        PerformanceProperties maxMemUsageProps = createPerformanceProperties(
            MAX_MEMORY_USAGE_MTECLASS,
            (byte) 2,
            10,
            new ExceedThresholds(85, 95, 80, 90),
            "%"
        );
        maxMemUsage = MonitorTreeFactory.createPerfOccupAttribute(
                getMTENode(), 
                MAX_MEMORY_USAGE, 
                MAX_MEMORY_USAGE_DESCRIPTION,
                maxMemUsageProps
        );
        
        // Rate attributes report counts per minute. Full GC and GC rates each come in an averaged
        // and a peak form, each with its own MTE class.
        PerformanceProperties avgFullGCRateProps = createPerformanceProperties(
            AVG_FULL_GC_RATE_MTECLASS,
            (byte) 2,
            10,
            new ExceedThresholds(10, 20),
            "/min"
        );
        avgFullGCRate = MonitorTreeFactory.createPerfValueAttribute(
            getMTENode(),
            AVG_FULL_GC_RATE, 
            AVG_FULL_GC_RATE_DESCRIPTION,
            avgFullGCRateProps
        );
        
        PerformanceProperties maxFullGCRateProps = createPerformanceProperties(
            MAX_FULL_GC_RATE_MTECLASS,
            (byte) 2,
            10,
            new ExceedThresholds(10, 20),
            "/min"
        );
        maxFullGCRate = MonitorTreeFactory.createPerfValueAttribute(
            getMTENode(), 
            MAX_FULL_GC_RATE, 
            MAX_FULL_GC_RATE_DESCRIPTION,
            maxFullGCRateProps
        );

        PerformanceProperties avgGcRateProps = createPerformanceProperties(
            AVG_GC_RATE_MTECLASS,
            (byte) 2,
            10,
            new ExceedThresholds(100, 200),
            "/min"
        );
        avgGCRate = MonitorTreeFactory.createPerfValueAttribute(
            getMTENode(),
            AVG_GC_RATE, 
            AVG_GC_RATE_DESCRIPTION, 
            avgGcRateProps
        );
        
        PerformanceProperties maxGcRateProps = createPerformanceProperties(
            MAX_GC_RATE_MTECLASS,
            (byte) 2,
            10,
            new ExceedThresholds(100, 200),
            "/min"
        );
        maxGCRate = MonitorTreeFactory.createPerfValueAttribute(
            getMTENode(), 
            MAX_GC_RATE, 
            MAX_GC_RATE_DESCRIPTION,
            maxGcRateProps
        );

        // The page fault value is a sum over all VMs rather than an average; see
        // getTotalPageFaultsGCRate.
        PerformanceProperties pageFaultRateGCProps = createPerformanceProperties(
            PAGE_FAULT_RATE_GC_MTECLASS,
            (byte) 2,
            10,
            new ExceedThresholds(1000, 1700),
            "/min"
        );
        pageFaultRateGC = MonitorTreeFactory.createPerfValueAttribute(
            getMTENode(),
            PAGE_FAULT_RATE_GC,
            PAGE_FAULT_RATE_GC_DESCRIPTION, 
            pageFaultRateGCProps
        );

        // Two memory availability lines: one built from the average water level of non-template
        // VMs, the other from the highest level of any VM.
        StatusProperties maxGcWaterLevelProps = createStatusProperties(MAX_GC_WATER_LEVEL_MTECLASS);
        maxGCWaterLevel = MonitorTreeFactory.createStatusLineAttribute(
            getMTENode(),
            MAX_GC_WATER_LEVEL, 
            MAX_GC_WATER_LEVEL_DESCRIPTION,
            maxGcWaterLevelProps
        );

        StatusProperties avgGcWaterLevelProps = createStatusProperties(AVG_GC_WATER_LEVEL_MTECLASS);
        avgGCWaterLevel = MonitorTreeFactory.createStatusLineAttribute(
            getMTENode(),
            AVG_GC_WATER_LEVEL, 
            AVG_GC_WATER_LEVEL_DESCRIPTION,
            avgGcWaterLevelProps
        );
    }
    
    /**
     * Takes one merged snapshot and reports every attribute created in the constructor. Missing
     * data or a shared storage failure ends the call with a MonitorValueException before any
     * attribute is reported.
     */
    public void reportValues() throws VMCMonitorException {
        // Milliseconds times 1000 gives microseconds. The same stamp goes to the per-VM snapshots
        // and to the rate calculator laps, so both refer to one moment.
        long lapTimeStamp = System.currentTimeMillis()*1000;
        
        boolean debug = LogManager.beDebug();
        
        MergedVmSnapshot vmSnapshot = null;
        MergedMemoryInfo memoryInfo = null;
        MergedTimeInfo timeInfo = null;
        
        try {
            vmSnapshot = new MergedVmSnapshot();
            vmSnapshot.takeSnapshot(lapTimeStamp);
            memoryInfo = vmSnapshot.getMemoryInfo();
            timeInfo = vmSnapshot.getTimeInfo();
            // A snapshot without memory or time info is handled like a mapping failure and
            // reported with the same message, but without a cause.
            if (memoryInfo == null || timeInfo == null) {
                throw new MonitorValueException(
                    null,
                    6,
                    null,
                    MESSAGE_VM_DATA_ERROR,
                    null
                );
            }
        } catch (NotShareableException e) {
            throw new MonitorValueException(
                null,
                6,
                null,
                MESSAGE_VM_DATA_ERROR,
                e
            );
        }
        
        // Heap consumption percentages are relative to the configured maximum heap. For example,
        // an average consumption of 536870912 bytes with a 2147483648 byte maximum gives 25 %. The
        // average is taken over all contexts; the max is the largest single VM.
        double maxMemory = maxJavaHeap;
        double javaHeapConsumptionP = memoryInfo.getJavaHeapMemoryConsumption()/maxMemory*100.0d;
        double maxJavaHeapConsumptionP = memoryInfo.getMaxJavaHeapConsumption()/maxMemory*100.0d;

        // Summed CPU time divided by cpuCount, over the average VM up time. For example, CPU times
        // of 3 s and 1 s with cpuCount 2 give 2 s; with both up times at 10 s that is 2 / 10 × 100
        // = 20 %.
        double cpuUsageP = timeInfo.getCPUTimeDouble()/timeInfo.getWallClockTimeDouble()*100.0d;
        double effCPUUsageGcP;
        // This call also laps the shared request rate calculators, so each report advances them
        // once.
        try {
            effCPUUsageGcP = getEffCPUUsageGcP(timeInfo, memoryInfo, lapTimeStamp);
        } catch (NotShareableException e) {
            throw new MonitorValueException(
                null,
                6,
                null,
                MESSAGE_VM_DATA_ERROR,
                e
            );
        }
        
        // Average rates are means over the contexts; max rates are the highest single-VM rate.
        double avgFullGCRateD = memoryInfo.getFullGCRate();
        double maxFullGCRateD = memoryInfo.getMaxFullGCRate();
        
        double avgGCRateD = memoryInfo.getGCRate();
        double maxGCRateD = memoryInfo.getMaxGCRate();
        
        double totalPageFaultsGCRateD = memoryInfo.getTotalPageFaultsGCRate();
        
        // Each array holds an AlertValue at index 0 and its text at index 1. Both the debug lines
        // and the two status line reports below read these slots.
        Object[] avgMemoryState = getMemoryAvailabilityMessage(memoryInfo.getGCWaterLevel());
        Object[] maxMemoryState = getMemoryAvailabilityMessage(memoryInfo.getMaxGCWaterLevel());
    
        if (debug) {
            LogManager.debug("VM Monitor: " + "JavaHeapSize [KB]                     = " + (maxMemory/1024.0d));
            LogManager.debug("VM Monitor: " + "avg. java Heap Memory Consumption [%] = " + javaHeapConsumptionP);
            LogManager.debug("VM Monitor: " + "max. java Heap Memory Consumption [%] = " + maxJavaHeapConsumptionP);
            LogManager.debug("VM Monitor: " + "CPU usage                         [%] = " + cpuUsageP);
            LogManager.debug("VM Monitor: " + "CPU usage GC                      [%] = " + effCPUUsageGcP);
            LogManager.debug("VM Monitor: " + "avg. full GC rate  [1/min]            = " + avgFullGCRateD);
            LogManager.debug("VM Monitor: " + "max. full GC rate  [1/min]            = " + maxFullGCRateD);
            LogManager.debug("VM Monitor: " + "avg. GC rate       [1/min]            = " + avgGCRateD);
            LogManager.debug("VM Monitor: " + "max. GC rate       [1/min]            = " + maxGCRateD);
            LogManager.debug("VM Monitor: " + "page fault rate GC [1/min]            = " + totalPageFaultsGCRateD);
            LogManager.debug("VM Monitor: " + "avg. memory state                     = " + avgMemoryState[1]);
            LogManager.debug("VM Monitor: " + "peak memory state                     = " + maxMemoryState[1]);
        }

        // Values are rounded to the nearest whole number before the int cast, so 19.5 is reported
        // as 20 and 19.4 as 19.
        totalCPUUsage.report((int)Math.round(cpuUsageP));
        effectiveCPUUsageGC.report((int)Math.round(effCPUUsageGcP));
        javaHeapSize.report(
            AlertValue.GREEN,
            maxJavaHeapKB 
        );
        avgMemUsage.report((int)Math.round(javaHeapConsumptionP));
        maxMemUsage.report((int)Math.round(maxJavaHeapConsumptionP));

        avgFullGCRate.report((int)Math.round(avgFullGCRateD));
        maxFullGCRate.report((int)Math.round(maxFullGCRateD));

        avgGCRate.report((int)Math.round(avgGCRateD));
        maxGCRate.report((int)Math.round(maxGCRateD));

        pageFaultRateGC.report((int)Math.round(totalPageFaultsGCRateD));

        // The casts match what getMemoryAvailabilityMessage stores in each slot.
        avgGCWaterLevel.report(
            (AlertValue)avgMemoryState[0],
            (String)avgMemoryState[1]
        );
        maxGCWaterLevel.report(
            (AlertValue)maxMemoryState[0],
            (String)maxMemoryState[1]
        );
    }
    
    /**
     * Resets the base monitor first. It then rebuilds the per-VM shared contexts with reset set,
     * deleting existing ones, and fetches both rate calculators with reset set. A
     * NotShareableException from the snapshot or the shared monitor context is reported as a
     * MonitorValueException naming this node.
     */
    @Override
    public void reset() throws VMCMonitorException {
        super.reset();

        // A new snapshot object is used only for the side effect of its reset on shared storage.
        MergedVmSnapshot vmSnapshot = new MergedVmSnapshot();
        try {
            vmSnapshot.reset();
            SharedContext sharedContext = storageManager.mapSharedMonitorContext();
            rfcRateMonitor = getSharedRateCalculator(
                "rfcRequestRate",
                sharedContext.getRFCRequests(),
                true
            );
            httpRateMonitor = getSharedRateCalculator(
                "httpRequestRate",
                sharedContext.getHTTPRequests(),
                true
            );
        } catch (NotShareableException e) {
            throw new MonitorValueException(
                "CSM_VMC_MESSAGES",
                7,
                new String[] {getMTENode().getName()},
                getMTENode().getName() + " could not reset its inner state.",
                e
            );
        }
    }
    
    /**
     * Creates the object node named VM_OPERATION, with its MTE class and description, under the
     * given parent.
     */
    @Override
    protected MonitoringNode createMonitoringNode(MonitoringNode parent) throws VMCMonitorException {
        return MonitorTreeFactory.createObjectNode(
            parent, 
            VM_OPERATION,
            VM_OPERATION_DESCRIPTION,
            new MonitoringNodeProperties(VM_OPERATION_MTECLASS)
        );
    }

    /**
     * Looks up a shared FrequencyCalculator under VM_OPERATION and subContext. It passes
     * 60000000L, which is one minute in microseconds, together with the current counter value and
     * the reset flag. It uses StorageManager.getInstance() directly, and any NotShareableException
     * is turned into a MonitorNodeCreateException here.
     */
    private FrequencyCalculator getSharedRateCalculator(final String subContext, long count, boolean reset) throws VMCMonitorException {
        StorageManager storageManager = StorageManager.getInstance();
        
        try {
            return storageManager.getSharedRateCalculator(
                VM_OPERATION,
                subContext,
                60000000L,
                count,
                reset
            );
        } catch (NotShareableException e) {
            throw new MonitorNodeCreateException(VM_OPERATION, e);
        }
    }
    
    /**
     * Overload that works on the current VM list from getVms().
     */
    private SharedContextVm[] getMonitorContext(long timeStamp, boolean reset) throws NotShareableException {
        return getMonitorContext(getVms(), timeStamp, reset);
    }
    
    /**
     * Returns one mapped shared context per live VM. For index i it maps the storage keyed by
     * VM_OPERATION, "monitor" and i; with reset set, an existing context is deleted first. A slot
     * that is empty, invalid or holds another VM's handle gets a new SharedContextVm built from
     * the VM's encoded handle and timeStamp. VMs that have become invalid are dropped, so the
     * result can be shorter than vm, and its indexes then no longer line up with vm.
     */
    private SharedContextVm[] getMonitorContext(Vm[] vm, long timeStamp, boolean reset) throws NotShareableException {
        StorageManager storageManager = StorageManager.getInstance();
        boolean debug = LogManager.beDebug();
        
        // cleanContext collects the surviving contexts in order; it replaces vmContext only when
        // some slot was dropped.
        SharedContextVm[] vmContext = new SharedContextVm[vm.length];
        LinkedList cleanContext = new LinkedList();
        for (int i = 0; i < vm.length; i++) {
            MappableSharedClosure sharedStorage = storageManager.getMappableSharedStorage(
                VM_OPERATION,
                "monitor",
                i
            );
            
            vmContext[i] = (SharedContextVm)sharedStorage.map();
            // After the delete vmContext[i] is null, so the check below always recreates the slot.
            // The storage handle is fetched again after the delete.
            if (reset && (vmContext[i] != null)) {
                vmContext[i] = null;
                sharedStorage.delete();
                sharedStorage = storageManager.getMappableSharedStorage(
                    VM_OPERATION,
                    "monitor",
                    i
                );
            }
            
            // Comparing encoded handles catches a slot that still holds the context of a different
            // VM, for example after the VM list order has changed.
            if (
                vmContext[i] == null ||
                !vmContext[i].isValid() ||
                !vm[i].encode().equals(vmContext[i].getVmHandle())
            ) {
                if (debug) {
                    if (vmContext[i] == null) {
                        LogManager.debug(getMessageBuffer().append("vmContext[")
                                                           .append(i)
                                                           .append("] is null.")
                                                           .substring(0)
                                        );
                    } else if (!vmContext[i].isValid()) {
                        LogManager.debug(getMessageBuffer().append("vmContext[")
                                                           .append(i)
                                                           .append("] is invalid. Corresponding vm has died.")
                                                           .substring(0)
                                        );
                    } else {
                        LogManager.debug(getMessageBuffer().append("vmContext[")
                                                           .append(i)
                                                           .append("] does not correspond to vm[")
                                                           .append(i)
                                                           .append("]. Order mishmash.")
                                                           .substring(0)
                                        );
                    }
                }
                
                try {
                    if (debug) {
                        LogManager.debug(getMessageBuffer().append("Creating new SharedContextVm[")
                                                           .append(i)
                                                           .append("].")
                                                           .substring(0)
                                        );
                    }
                    // encode or the constructor may throw InvalidVmException when the VM has
                    // become invalid in the meantime.
                    vmContext[i] = new SharedContextVm(vm[i].encode(), timeStamp);
                } catch (InvalidVmException e) {
                    if (debug) {
                        LogManager.debug(getMessageBuffer().append("Creation of new SharedContextVm[")
                                                           .append(i)
                                                           .append("] not possible, since vm[")
                                                           .append(i)
                                                           .append("] has become invalid.")
                                                           .substring(0)
                                        );
                    }
                    // The slot is deleted and the VM is skipped, so nothing is added to
                    // cleanContext for this index.
                    vmContext[i] = null;
                    sharedStorage.delete();
                    continue;
                }
                // The new context is stored and then mapped back, so the array holds what map
                // returns rather than the local object.
                sharedStorage.create(vmContext[i]);
                vmContext[i] = (SharedContextVm) sharedStorage.map();
            }
            cleanContext.add(vmContext[i]);
        }
        
        // For example, three VMs where vm[1] died leave two entries in cleanContext, and the
        // returned array has length 2, holding the contexts of vm[0] and vm[2].
        if (cleanContext.size() < vmContext.length) {
            LogManager.debug("VMMonitor: Some VMs died during shared cntext creation. Rebuilding shared context...");
            vmContext = new SharedContextVm[cleanContext.size()];
            cleanContext.toArray(vmContext);
        }
        
        // The consistency check runs only with debug logging and only writes log lines.
        if (debug) {
            checkContextVm(vm, vmContext);
        }
        return vmContext;
    }
    
    /**
     * Logs whether vmContext lines up with vm by index, without changing anything. A length
     * difference ends the check at once. Otherwise it logs each null slot and each slot holding
     * another VM's handle, plus where that VM's context sits, if anywhere.
     */
    private void checkContextVm(Vm[] vm, SharedContextVm[] vmContext) {
        LogManager.debug("VMContext check: starting...");
        if (vm.length != vmContext.length) {
            LogManager.debug("VMContext check: Vm array length is different from the context array length!");
            return;
        }
            
        for (int i = 0; i < vm.length; i++) {
            String handle = vm[i].encode();
            if (vmContext[i] == null) {
                LogManager.debug(getMessageBuffer().append("VMContext check: vmContext[")
                                                   .append(i)
                                                   .append("] is null.")
                                                   .substring(0)
                                );
            } else if (!handle.equals(vmContext[i].getVmHandle())) {
                // Linear search for another index holding this VM's handle; j keeps the found
                // index for the message.
                boolean found = false;
                int j;
                for (j = 0; j < vmContext.length; j++) {
                    if (j != i && vmContext[j] != null && handle.equals(vmContext[j].getVmHandle())) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    LogManager.debug(getMessageBuffer().append("VMContext check: Order mishmash! vm[")
                                                       .append(i)
                                                       .append("] corresponds to vmContext[")
                                                       .append(j)
                                                       .append("].")
                                                       .substring(0)
                                    );
                } else {
                    LogManager.debug(getMessageBuffer().append("VMContext check: Order mishmash! vm[")
                                                       .append(i)
                                                       .append("] does not correspond to any vmContext.")
                                                       .substring(0)
                                    );
                }
            }
        }
        LogManager.debug("VMContext check: completed.");
    }
    
    /**
     * Reads vmcj/option/maxJavaHeap and converts it to bytes. Units are checked in the order G, M,
     * K, and the trimmed text before the first such letter is parsed, so "512 M" gives 512 ×
     * 1048576 = 536870912. Only upper-case unit letters are recognised. Any other text goes
     * straight to Long.parseLong as a byte count and throws NumberFormatException if it is not a
     * plain number.
     */
    private long getJavaHeapSize() {
        String memSizeS = SapParam.getValue("vmcj/option/maxJavaHeap");
        long memSize;
        if (memSizeS != null) {
            if (memSizeS.contains("G")) {
                memSizeS = memSizeS.substring(0, memSizeS.indexOf('G')).trim();
                memSize = Long.parseLong(memSizeS) * 1073741824L;
            } else if (memSizeS.contains("M")) {
                memSizeS = memSizeS.substring(0, memSizeS.indexOf('M')).trim();
                memSize = Long.parseLong(memSizeS) * 1048576L;
            } else if (memSizeS.contains("K")) {
                memSizeS = memSizeS.substring(0, memSizeS.indexOf('K')).trim();
                memSize = Long.parseLong(memSizeS) * 1024L;
            } else {
                memSize = Long.parseLong(memSizeS);
            }
        } else {
            if (LogManager.beDebug()) {
                LogManager.debug(
                        "Could not obtain max. Java Heap size from the instance profile! " +
                        "Using Runtime.totalMemory() instead which is somewhat smaller."
                );
            }
            // Without a profile value, the current heap size from Runtime.totalMemory is used. It
            // can be below the configured maximum, which makes the consumption percentages higher.
            memSize = Runtime.getRuntime().totalMemory();
        }
     
        return memSize;
    }
    
    /**
     * Maps a water level letter from calculateGCWaterLevel to an alert and a text: G gives green,
     * Y yellow and R red. Any other letter, such as the '?' that getMaxGCWaterLevel yields for an
     * empty VM list, gives yellow with the unknown-state text.
     */
    private Object[] getMemoryAvailabilityMessage(char waterLevel) {
        Object[] result = new Object[2];
        if (waterLevel == 'G') {
            result[0] = AlertValue.GREEN;
            result[1] = MEMORY_IS_ON_GREEN;
        }
        else if (waterLevel == 'Y') {
            result[0] = AlertValue.YELLOW;
            result[1] = MEMORY_IS_ON_YELLOW;
        }
        else if (waterLevel == 'R') {
            result[0] = AlertValue.RED;
            result[1] = MEMORY_IS_ON_RED;
        }
        else {
            result[0] = AlertValue.YELLOW;
            result[1] = MEMORY_STATE_UNKNOWN;
        }
        return result;
    }
    
    /**
     * Share of CPU time spent in GC, weighted by the request share of activity. For example, a GC
     * rate of 30 and a request rate of 90 give corr = 90 / 120 = 0.75. When both rates are 0, corr
     * is 1 so no division by zero occurs. The result is a percentage, multiplied by 100.
     */
    private double getEffCPUUsageGcP(MergedTimeInfo timeInfo, MergedMemoryInfo memoryInfo, long lapTimeMicros) throws NotShareableException {
        double corr;
        double gcRate = memoryInfo.getGCRate();
        
        // The shared context supplies the current RFC and HTTP request counters. Each calculator
        // laps with the same microsecond stamp, and the two results are added into one request
        // rate.
        SharedContext sharedContext = storageManager.mapSharedMonitorContext();
        double requestRate = 
            rfcRateMonitor.lapMicros(
                sharedContext.getRFCRequests(),
                lapTimeMicros
            ) +
            httpRateMonitor.lapMicros(
                sharedContext.getHTTPRequests(),
                lapTimeMicros
            );
        
        double effRate = gcRate + requestRate;
        
        // With neither GCs nor requests, corr stays 1, so the whole GC CPU share is reported.
        if (effRate == 0) {
            corr = 1.0d;
        } else {
            corr = requestRate/effRate;
        }

        // GC CPU time, already divided by cpuCount, is divided by the average up time as in
        // cpuUsageP. For example, 0.5 s of GC CPU over 10 s with corr 0.75 gives 0.05 × 0.75 × 100
        // = 3.75 %.
        return (timeInfo.getCPUTimeGCDouble()/timeInfo.getWallClockTimeDouble())*corr*100.0d;
    }
    
    /**
     * Holds the merged memory and time views over the latest per-VM context array. Both views are
     * created on the first takeSnapshot or reset and afterwards only receive the new array, so the
     * same view objects persist across snapshots.
     */
    private class MergedVmSnapshot {
        
        private MergedMemoryInfo memoryInfo;
        private MergedTimeInfo timeInfo;
        
        MergedVmSnapshot() {
            memoryInfo = null;
            timeInfo = null;
        }
        
        MergedMemoryInfo getMemoryInfo() throws NotShareableException {
            return memoryInfo;
        }
        
        MergedTimeInfo getTimeInfo() throws NotShareableException {
            return timeInfo;
        }
        
        /**
         * Uses the current time in microseconds as the snapshot stamp.
         */
        SharedContextVm[] takeSnapshot() throws NotShareableException {
            return takeSnapshot(System.currentTimeMillis()*1000);
        }
        
        /**
         * Fetches the contexts without reset, has each one record its snapshot at timeStamp, then
         * hands the array to both merged views.
         */
        SharedContextVm[] takeSnapshot(long timeStamp) throws NotShareableException {
            SharedContextVm[] vmContexts = getMonitorContext(timeStamp, false);
            for (int i = 0; i < vmContexts.length; i++) {
                vmContexts[i].takeSnapshot(timeStamp);
            }
            setVmContexts(vmContexts);
            return vmContexts;
        }
        
        /**
         * Deletes and recreates every VM's shared context with time stamp 0; no snapshot is taken,
         * but the views are rebound to the new contexts.
         */
        void reset() throws NotShareableException {
            boolean debug = LogManager.beDebug();
            if (debug) {
                LogManager.debug("VMMonitor: " + "resetting VM shared contexts");
            }
            SharedContextVm[] vmContexts = getMonitorContext(0, true);
            setVmContexts(vmContexts);
        }
        
        /**
         * Rebinds existing views instead of replacing them when they already exist.
         */
        private void setVmContexts(SharedContextVm[] vmContexts) {
            if (memoryInfo == null) {
                memoryInfo = new MergedMemoryInfo(vmContexts);
            } else {
                memoryInfo.setVmArray(vmContexts);
            }
            if (timeInfo == null) {
                timeInfo = new MergedTimeInfo(vmContexts);
            } else {
                timeInfo.setVmArray(vmContexts);
            }
        }
        
    }
    
    /**
     * Aggregates memory and GC figures over the current context array. Depending on the method, it
     * averages the contexts by dividing their sum by the count, sums them, or keeps the largest
     * single value. Integer figures are accumulated in a long.
     */
    private class MergedMemoryInfo {
        
        private SharedContextVm[] vm;
        
        MergedMemoryInfo(SharedContextVm[] vmContexts) {
            setVmArray(vmContexts);
        }
        
        /**
         * A null array becomes an empty one, so the loops below run zero times.
         */
        void setVmArray(SharedContextVm[] vmContexts) {
            if (vmContexts == null) {
                vm = new SharedContextVm[0];
            } else {
                vm = vmContexts;
            }
        }
        
        /**
         * Rounded mean over the contexts. For example, 100 and 201 give 150.5, which rounds to
         * 151. For an empty array 0 / 0.0 is NaN, and Math.round of NaN is 0.
         */
        long getMemoryConsumption() {
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                result += vm[i].getMemoryConsumption();
            }
            return Math.round((double)result/((double)vm.length));
        }
        
        /**
         * The maximum starts at 0, so negative values never win and an empty array gives 0.
         */
        long getMaxMemoryConsumption() {
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                long mem = vm[i].getMemoryConsumption();
                if (mem > result) {
                    result = mem;
                }
            }
            return result;
        }
        
        /**
         * The mean of this value feeds the average heap consumption percentage in reportValues.
         */
        long getJavaHeapMemoryConsumption() {
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                result += vm[i].getJavaHeapMemoryConsumption();
            }
            return Math.round((double)result/((double)vm.length));
        }
        
        /**
         * The largest single-VM heap consumption, used for the max heap consumption percentage.
         */
        long getMaxJavaHeapConsumption() {
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                long mem = vm[i].getJavaHeapMemoryConsumption();
                if (mem > result) {
                    result = mem;
                }
            }
            return result;
        }
        
        long getClassesMemoryConsumption() {
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                result += vm[i].getClassesMemoryConsumption();
            }
            return Math.round((double)result/((double)vm.length));
        }
        
        long getCodeMemoryConsumption() {
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                result += vm[i].getCodeMemoryConsumption();
            }
            return Math.round((double)result/((double)vm.length));
        }
        
        long getMiscMemoryConsumption() {
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                result += vm[i].getMiscMemoryConsumption();
            }
            return Math.round((double)result/((double)vm.length));
        }
        
        /**
         * Total GC count over all contexts, not an average.
         */
        long getNumberGC() {
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                result += vm[i].getNumberGCs();
            }
            return result;
        }
        
        /**
         * Mean of the per-VM GC rates; also the gcRate that getEffCPUUsageGcP weighs against the
         * request rate.
         */
        double getGCRate() {
            double result = 0;
            for (int i = 0; i < vm.length; i++) {
                result += vm[i].getGCRate();
            }
            return result/((double)vm.length);
        }
        
        long getMaxNumberGC() {
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                long num = vm[i].getNumberGCs();
                if (num > result) {
                    result = num;
                }
            }
            return result;
        }
        
        /**
         * Highest single-VM rate; 0 for an empty array.
         */
        double getMaxGCRate() {
            double result = 0;
            for (int i = 0; i < vm.length; i++) {
                double rate = vm[i].getGCRate();
                if (rate > result) {
                    result = rate;
                }
            }
            return result;
        }
        
        long getNumberFullGC() {
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                result += vm[i].getNumberFullGCs();
            }
            return result;
        }
        
        double getFullGCRate() {
            double result = 0;
            for (int i = 0; i < vm.length; i++) {
                result += vm[i].getFullGCRate();
            }
            return result/((double)vm.length);
        }
        
        long getMaxNumberFullGC() {
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                long num = vm[i].getNumberFullGCs();
                if (num > result) {
                    result = num;
                }
            }
            return result;
        }
        
         double getMaxFullGCRate() {
             double result = 0;
             for (int i = 0; i < vm.length; i++) {
                 double rate = vm[i].getFullGCRate();
                 if (rate > result) {
                     result = rate;
                 }
             }
             return result;
        }
         
        /**
         * Only valid contexts are counted here, whereas the rate below sums every context.
         */
        long getTotalPageFaultsGC() {
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                if (vm[i].isValid()) {
                    result += vm[i].getPageFaultsGC();
                }
            }
            return result;
        }
        
        /**
         * A sum of the per-VM rates, so the reported page fault rate grows with the number of VMs.
         */
        double getTotalPageFaultsGCRate() {
            double result = 0;
            for (int i = 0; i < vm.length; i++) {
                result += vm[i].getPageFaultsGCRate();
            }
            return result;
        }
        
        /**
         * Averages the water level over contexts that are not templates. For example, non-template
         * levels 70 and 85 give 77.5, which maps to 'Y'. With no such context avg stays 0, and the
         * result is 'G'.
         */
        char getGCWaterLevel() {
            int levelSum = 0;
            double avg = 0;
            int n = 0;
            
            for (int i = 0; i < vm.length; i++) {
                if (!vm[i].isTemplate()) {
                    levelSum += vm[i].getGCWaterLevel();
                    n++;
                }
            }
            
            if (n > 0) {
                avg = ((double) levelSum)/n;
            }
            
            return calculateGCWaterLevel(avg);
        }
        
        /**
         * Highest level over all contexts, templates included. maxLevel starts at -1, so an empty
         * array maps to '?'.
         */
        char getMaxGCWaterLevel() {
            int maxLevel = -1;
            for (int i = 0; i < vm.length; i++) {
                int level = vm[i].getGCWaterLevel();
                if (level > maxLevel) {
                    maxLevel = level;
                }
            }
            
            return calculateGCWaterLevel(maxLevel);
        }
        
        /**
         * Bands: 90 and above gives 'R', 75 up to below 90 gives 'Y', 0 up to below 75 gives 'G',
         * and a negative value gives '?'. These letters are the ones getMemoryAvailabilityMessage
         * checks for.
         */
        private char calculateGCWaterLevel(double waterLevelD) {
            char waterLevel;
            
            if (waterLevelD >= 90.0d) {
                waterLevel = 'R';
            }
            else if (waterLevelD >= 75.0d) {
                waterLevel = 'Y';
            }
            else if (waterLevelD >= 0.0d) {
                waterLevel = 'G';
            } else {
                waterLevel = '?';
            }
            
            return waterLevel;
        }
    }
    
    /**
     * Aggregates CPU and wall clock times over the same context array. CPU, user and system times
     * are summed and divided by cpuCount; processing and wall clock times are averaged over the
     * number of contexts. Each long variant rounds its double variant.
     */
    private class MergedTimeInfo {
        
        private SharedContextVm[] vm;
        
        MergedTimeInfo(SharedContextVm[] vmContexts) {
            setVmArray(vmContexts);
        }
        
        void setVmArray(SharedContextVm[] vmContexts) {
            if (vmContexts == null) {
                vm = new SharedContextVm[0];
            } else {
                vm = vmContexts;
            }
        }
        
        long getCPUTime() {
            return Math.round(getCPUTimeDouble());
        }
        
        long getCPUTimeGC() {
            return Math.round(getCPUTimeGCDouble());
        }
        
        long getWallClockTime() {
            return Math.round(getWallClockTimeDouble());
        }
        
        long getSystemTime() {
            return Math.round(getSystemTimeDouble());
        }
        
        long getUserTime() {
            return Math.round(getUserTimeDouble());
        }
        
        long getProcessingTime() {
            return Math.round(getProcessingTimeDouble());
        }
        
        /**
         * Summed system time normalised by cpuCount, like the CPU time below.
         */
        double getSystemTimeDouble() {
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                result += vm[i].getSystemTime();
            }
            return ((double)result)/cpuCount;
        }
        
        double getUserTimeDouble() {
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                result += vm[i].getUserTime();
            }
            return ((double)result)/cpuCount;
        }
        
        /**
         * Averaged per context, not per CPU.
         */
        double getProcessingTimeDouble() {
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                result += vm[i].getProcessingTime();
            }
            return ((double)result)/vm.length;
        }
        
        double getCPUTimeDouble() {
            boolean debug = LogManager.beDebug();
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                // Each value is read as double but added to a long sum, so the compound assignment
                // drops its fraction at each step. The debug output divides by 1000 and labels the
                // result ms.
                double cpuTime = vm[i].getCPUTime();
                
                if (debug) {
                    LogManager.debug(getMessageBuffer().append("CPU time: vm[")
                                                       .append(i)
                                                       .append("] = ")
                                                       .append(Math.round(cpuTime/1000.d))
                                                       .append(" ms")
                                                       .substring(0)
                                    );
                }
                
                result += cpuTime;
            }
            if (debug) {
                LogManager.debug(getMessageBuffer().append("CPU time: normalized value (")
                                                   .append(cpuCount)
                                                   .append(((cpuCount > 1)?" CPUs) = ":" CPU) = "))
                                                   .append(Math.round(((double)result/(double)cpuCount/1000.d)))
                                                   .append(" ms")
                                                   .substring(0)
                                );
            }
            // For example, a sum of 6000000 with cpuCount 4 gives 1500000.
            return ((double)result/(double)cpuCount);
        }
        
        /**
         * Same summing and cpuCount normalisation as getCPUTimeDouble, applied to the per-VM GC
         * CPU time.
         */
        double getCPUTimeGCDouble() {
            boolean debug = LogManager.beDebug();
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                double cpuTimeGC = vm[i].getCPUTimeGC();
                if (debug) {
                    LogManager.debug(getMessageBuffer().append("CPU time GC: vm[")
                                                       .append(i)
                                                       .append("] = ")
                                                       .append(Math.round(cpuTimeGC/1000.d))
                                                       .append(" ms")
                                                       .substring(0)
                                     );
                }
                result += cpuTimeGC;
            }
            if (debug) {
                LogManager.debug(getMessageBuffer().append("CPU time: normalized value (")
                                                   .append(cpuCount)
                                                   .append(((cpuCount > 1)?" CPUs) = ":" CPU) = "))
                                                   .append(Math.round(((double)result/(double)cpuCount/1000.d)))
                                                   .append(" ms")
                                                   .substring(0)
                                 );
            }
            return ((double)result/(double)cpuCount);
        }
        
        /**
         * Average up time across contexts; it is the denominator of both CPU percentages in
         * reportValues.
         */
        double getWallClockTimeDouble() {
            boolean debug = LogManager.beDebug();
            long result = 0;
            for (int i = 0; i < vm.length; i++) {
                if (debug) {
                    LogManager.debug(getMessageBuffer().append("Wall clock time: vm[")
                                                       .append(i)
                                                       .append("] = ")
                                                       .append(Math.round(vm[i].getUpTime()/1000.d))
                                                       .append(" ms")
                                                       .substring(0)
                                    );
                }
                result += vm[i].getUpTime();
            }
            if (debug) {
                LogManager.debug(getMessageBuffer().append("Wall clock time: avg. value = ")
                                                   .append(Math.round(((double)result/((double)vm.length)/1000.d)))
                                                   .append(" ms")
                                                   .substring(0)
                                );
            }
            // For example, up times of 10000000 and 12000000 give 11000000.
            return ((double)result/((double)vm.length));
        }
    }

}
