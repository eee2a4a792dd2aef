/*
 * Turns the statistics of the shared garbage collector into monitoring-tree values. The
 * constructor reads the collector's water mark and derives alert thresholds from it for the two
 * water-level attributes. It also creates fixed-threshold attributes for memory availability, GC
 * rate, duration, CPU usage and reclaimed memory. createMonitoringNode opens a SharedContextGC
 * that keeps the number of the next GC to read across cycles. Each reportValues call fetches the
 * statistic records for that number and stores the updated number and timestamp back into the
 * context. It then folds the records into a maximum, averages, sums and a ratio, and reports one
 * value to each of the seven attributes.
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
import com.sap.vmc.core.monitor.sharing.SharedGarbageCollectorInfo;
import com.sap.vmc.core.monitor.sharing.SharedGarbageCollectorStatistic;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.monitoring.LogManager;
import com.sap.vmc.monitoring.MonitorNodeCreateException;
import com.sap.vmc.monitoring.MonitorTreeFactory;
import com.sap.vmc.monitoring.VMCMonitorException;
import com.sap.vmc.monitoring.shared.SharedContextGC;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Creates a shared garbage collector monitor for the tree.
 */
public class SharedGCMonitor extends AbstractMonitor {

    /** Text reported when enough shared memory is free */
    private static final String MEMORY_IS_ON_GREEN = "Enough free shared memory available";
    
    /** Text reported when free shared memory is getting low */
    private static final String MEMORY_IS_ON_YELLOW = "Attention! Free shared memory is getting low.";
    
    /** Text reported when free shared memory is critically low */
    private static final String MEMORY_IS_ON_RED = "Attention! Free shared memory is critically low.";
    /**
     * Name of the object node and of the SharedContextGC opened in createMonitoringNode, and the
     * name given when that context cannot be opened.
     */
    private static final String SHARED_GC = "Shared Garbage Collector";
    private static final String SHARED_GC_MTECLASS = "vmcSharedGC";
    private static final T100Message SHARED_GC_DESCRIPTION = new T100Message("CSM_VMC", 100);
	
    /** 
     * Max. Water Level 
     */
    private static final String MAX_WATER_LEVEL = "Max. Water Level";
    /** 
     * MTE Class for the max water level attribute 
     */
    private static final String MAX_WATER_LEVEL_MTECLASS = "vmcMaxSharedGCWaterLevel";
    /**
     * Messages from the CSM_VMC message class that describe each attribute. The numbers are passed
     * through to T100Message unchanged.
     */
    private static final T100Message MAX_WATER_LEVEL_DESCRIPTION = new T100Message("CSM_VMC", 101);
	
    /** 
     * Avg. Water Level 
     */
    private static final String AVG_WATER_LEVEL = "Avg. Water Level";
    /** 
     * MTE Class for the avg. water level attribute 
     */
    private static final String AVG_WATER_LEVEL_MTECLASS = "vmcAvgSharedGCWaterLevel";
    private static final T100Message AVG_WATER_LEVEL_DESCRIPTION = new T100Message("CSM_VMC", 102);
	
    /** 
     * Shared Memory Availability 
     */
    private static final String MEMORY_AVAILABLE = "Shared Memory Availability";
    /** 
     * MTE Class for the shared memory available attribute 
     */
    private static final String GC_MEMORY_AVAILABLE_MTECLASS = "vmcSharedMemoryAvailable";
    private static final T100Message MEMORY_AVAILABLE_DESCRIPTIION = new T100Message("CSM_VMC", 103);	
	
	
    /** 
     * Shared GC rate 
     */
    private static final String SHARED_GC_RATE = "Shared GC rate";
    /** 
     * MTE Class for the shared gc rate attribute 
     */
    private static final String GC_RATE_MTECLASS = "vmcSharedGCRate";
    private static final T100Message SHARED_GC_RATE_DESCRIPTION = new T100Message("CSM_VMC", 104);	

    /** 
     * Shared GC Duration 
     */
    private static final String SHARED_GC_DURATION = "Shared GC Duration";
    /** 
     * MTE Class for the shared gc duration attribute 
     */
    private static final String GC_DURATION_MTECLASS = "vmcSharedGCDuration";
    private static final T100Message SHARED_GC_DURATION_DESCRIPTION = new T100Message("CSM_VMC", 105);
	
    /** 
     * CPU Usage Shared GC 
     */
    private static final String CPU_USAGE = "CPU Usage Shared GC";
    /** 
     * MTE Class for the shared gc cpu usage attribute 
     */
    private static final String CPU_USAGE_MTECLASS = "vmcCPUUsage";
    private static final T100Message CPU_USAGE_DESCRIPTION = new T100Message("CSM_VMC", 106);
	
    /** 
     * Avg. Reclaimed Memory 
     */
    private static final String MEMORY_RECLAIMED = "Avg. Reclaimed Memory";
    /** 
     * MTE Class for the average reclaimed memory attribute 
     */
    private static final String GC_MEMORY_RECLAIMED_MTE_CLASS = "vmcShGCMemoryReclaimed";
    private static final T100Message MEMORY_RECLAIMED_DESCRIPTION = new T100Message("CSM_VMC", 107);
	
    /**
     * Connection to the reporting threads shared storage construct
     */
    private SharedContextGC sharedContextGC;
	
    /**
     * maxWaterLevel, avgWaterLevel and cpuUsage are occupation attributes fed with percentage(...)
     * results. The remaining attributes get plain int values.
     */
    private PerfOccupAttribute maxWaterLevel;
	
    private PerfOccupAttribute avgWaterLevel;
	
    private StatusLineAttribute memAvailable;
	
    private PerfValueAttribute gcRate;
	
    private PerfValueAttribute duration;
	
    private PerfOccupAttribute cpuUsage;
	
    private PerfValueAttribute avgMemoryReclaimed;

    /**
     * Creates the shared GC monitoring attributes below the given parent node.
     * 
     * @throws VMCMonitorException Error creating tree attributes.
     */
    public SharedGCMonitor(MonitoringNode parent, int inactivityTime) throws VMCMonitorException {
        // Thresholds are computed here before any attribute exists, because the water-level
        // attributes need them as arguments when they are created.
        super(parent,inactivityTime);
        boolean debug = LogManager.beDebug();
        LogManager.debug("Initializing SharedGC Monitor");
        
        // waterMark is treated as a fraction: the thresholds below multiply it by 100 to get
        // percent values, and reportValues passes water levels to percentage with a whole of 1.0.
        double waterMark = SharedGarbageCollectorInfo.get().getWaterMark();
        
        // Thresholds lie 10% and 30% of the way from the water mark up to 100%
        int maxWaterMarkYellow = (int) Math.round((0.9 * waterMark + 0.1) * 100);
        // With waterMark 0.5: yellow is round((0.45 + 0.1) * 100) = 55 and red is round((0.35 +
        // 0.3) * 100) = 65. With waterMark 1.0, both thresholds become 100.
        int maxWaterMarkRed    = (int) Math.round((0.7 * waterMark + 0.3) * 100);

        // The average level warns at the water mark itself, 50 for waterMark 0.5. It turns red at
        // the yellow threshold of the maximum, 55. The Math.round on an int adds nothing.
        int avgWaterMarkYellow = (int) Math.round((waterMark) * 100);
        int avgWaterMarkRed    = (int) Math.round((maxWaterMarkYellow));  // same threshold as max
        
        // Logging is gated on one beDebug check, so the strings are not built when debug output is
        // off.
        if (debug) {
            LogManager.debug("SharedGC Monitor: SharedGarbageCollectorInfo returned waterMark of " + waterMark);
            LogManager.debug("SharedGC Monitor: Calculated  maxWaterMarkYellow is " + maxWaterMarkYellow);
            LogManager.debug("SharedGC Monitor: Calculated  maxWaterMarkRed is    " + maxWaterMarkRed);
            LogManager.debug("SharedGC Monitor: Calculated  avgWaterMarkYellow is " + avgWaterMarkYellow);
            LogManager.debug("SharedGC Monitor: Calculated  avgWaterMarkRed is    " + avgWaterMarkRed);
        }

        // 1.Shared GC Monitor Group, Attribute: Max. Water Level
        PerformanceProperties prop = createPerformanceProperties(
                                                                 MAX_WATER_LEVEL_MTECLASS,
                                                                 (byte) 2,
                                                                 10,
                                                                 new ExceedThresholds(maxWaterMarkYellow, maxWaterMarkRed),
                                                                 "%");
        // The maximum water level is judged against the water-mark-derived thresholds, 55 and 65
        // in the example above, with the unit "%".
        this.maxWaterLevel = MonitorTreeFactory.createPerfOccupAttribute(getMTENode(),
                                                                         MAX_WATER_LEVEL,
                                                                         MAX_WATER_LEVEL_DESCRIPTION,
                                                                         prop);

        // Shared GC Monitor Group, Attribute: Avg. Water Level
        prop = createPerformanceProperties(AVG_WATER_LEVEL_MTECLASS,
                                           (byte) 2,
                                           10,
                                           new ExceedThresholds(avgWaterMarkYellow, avgWaterMarkRed),
                                           "%");
        this.avgWaterLevel = MonitorTreeFactory.createPerfOccupAttribute(getMTENode(),
                                                                         AVG_WATER_LEVEL,
                                                                         AVG_WATER_LEVEL_DESCRIPTION,
                                                                         prop);

        // Shared GC Monitor Group, Attribute: Shared Memory Availability
        StatusProperties memAvailableProp =
            createStatusProperties(GC_MEMORY_AVAILABLE_MTECLASS);
        // Memory availability is a status line and not a number. It is filled with the AlertValue
        // and text chosen by getMemoryAvailabilityMessage from the highest exceed counter.
        this.memAvailable =
            MonitorTreeFactory.createStatusLineAttribute(getMTENode(),
                                                         MEMORY_AVAILABLE,
                                                         MEMORY_AVAILABLE_DESCRIPTIION,
                                                         memAvailableProp);
        // Shared GC Monitor Group, Attribute: Shared GC rate

        prop = createPerformanceProperties(GC_RATE_MTECLASS,
                                           (byte) 2,
                                           1,
                                           new ExceedThresholds(2147483646,Integer.MAX_VALUE),
                                           "/min");
        // The GC rate uses the two largest int values as thresholds, and the reported rate is
        // rounded to int, so it can never go above the upper one.
        this.gcRate = MonitorTreeFactory.createPerfValueAttribute(getMTENode(),
                                                                  SHARED_GC_RATE,
                                                                  SHARED_GC_RATE_DESCRIPTION,
                                                                  prop);

        // Shared GC Monitor Group, Attribute: Shared GC Duration       
        prop = createPerformanceProperties(GC_DURATION_MTECLASS,
                                           (byte) 2,
                                           10,
                                           new ExceedThresholds(30000,50000),
                                           "ms");
        // Duration thresholds of 30000 and 50000 apply to the summed duration per cycle in "ms",
        // not to a single GC.
        this.duration = MonitorTreeFactory.createPerfValueAttribute(getMTENode(),
                                                                    SHARED_GC_DURATION,
                                                                    SHARED_GC_DURATION_DESCRIPTION,
                                                                    prop);

        // Shared GC Monitor Group, Attribute: CPU Usage Shared GC
        prop = createPerformanceProperties(CPU_USAGE_MTECLASS,
                                           (byte) 2,
                                           10,
                                           new ExceedThresholds(85,95,80,90),
                                           "%");
        // This is the only attribute created with four threshold values.
        this.cpuUsage = MonitorTreeFactory.createPerfOccupAttribute(getMTENode(),
                                                                    CPU_USAGE,
                                                                    CPU_USAGE_DESCRIPTION,
                                                                    prop);

        // Shared GC Monitor Group, Attribute: Avg. Reclaimed Memory 
        prop = createPerformanceProperties(GC_MEMORY_RECLAIMED_MTE_CLASS,
                                           (byte) 2,
                                           10,
                                           new ExceedThresholds(50 * 1024, 100 * 1024),
                                           "KB");
        // Thresholds are written as 50 * 1024 and 100 * 1024 in the unit "KB", matching the KB
        // value from reportValues.
        this.avgMemoryReclaimed = MonitorTreeFactory.createPerfValueAttribute(this.getMTENode(),
                                                                              MEMORY_RECLAIMED,
                                                                              MEMORY_RECLAIMED_DESCRIPTION,
                                                                              prop);
    } 

    /* (non-Javadoc)
     * @see com.sap.vmc.monitoring.tree.AbstractMonitor#reportValues()
     */
    public void reportValues() throws VMCMonitorException {
       // Current time in microseconds. It is stored in sharedContextGC, and the clock string in
       // the debug log divides it back to milliseconds.
       long timeStampMicros = System.currentTimeMillis()*1000;
       boolean debug = LogManager.beDebug();
 
       // Read statistic of past GC's
       long lastGC = sharedContextGC.getLastGCNumber();
       if (debug) {
           LogManager.debug("");
           String clockTime = new SimpleDateFormat("hh:mm:ss").format(new Date(timeStampMicros/1000));
           LogManager.debug("SharedGC Monitor: Starting Shared GC values reporting at " + clockTime);
           LogManager.debug("SharedGC Monitor: Last GC number was " + lastGC);
       }
       
       // The records come from the number stored in the previous cycle. The last record's number
       // plus one becomes the stored value, so the next cycle starts after the last record seen
       // here. With no records, the stored number is written back unchanged.
       SharedGarbageCollectorStatistic[] gc = SharedGarbageCollectorStatistic.get(lastGC);
       if (gc.length > 0) {
           lastGC = gc[gc.length-1].getGcNr()+1;
       }
       
       if (debug) {
           LogManager.debug("SharedGC Monitor: current GC statistic has " + gc.length + " records. New last GC number is " + lastGC);
       }

       // Store last GC for next cycle.
       sharedContextGC.update(timeStampMicros, lastGC);
       
       // All accumulators start at 0. With no records, every derived value is 0, and memory
       // availability is GREEN because maxExceed stays 0.
       double waterLevelMax  = 0;
       double waterLevelAvg  = 0;
       int    maxExceed      = 0;
       long   totalDuration  = 0;
       long   cpuTime        = 0;
       long   reclaimed      = 0;
       
       for (int i = 0; i < gc.length; i++) {
           
           double waterLevelAfterGC = gc[i].getWaterLevelAfterGC();
           // Only a level above the running maximum replaces it, so a cycle whose levels are all 0
           // reports a maximum of 0.
           if (waterLevelAfterGC > waterLevelMax) {
               waterLevelMax = waterLevelAfterGC;
           }
           waterLevelAvg +=  waterLevelAfterGC;
           
           // The exceed counter is cast to int before comparing. Only the highest counter of the
           // cycle decides the availability status.
           int exceed = (int)gc[i].getExceedCounter();
           if (exceed > maxExceed) {
               maxExceed = exceed;
           }
           
           totalDuration += gc[i].getDuration();
           
           cpuTime += gc[i].getCpuTime();
           
           // Reclaimed bytes per GC are the shared-class drop plus the shared-data drop. For
           // example, 2000 → 1500 classes and 8000 → 5000 data adds 500 + 3000 = 3500 bytes.
           reclaimed += gc[i].getBytesSharedClassesBeforeGC() - gc[i].getBytesSharedClassesAfterGC() +
                        gc[i].getBytesSharedDataBeforeGC() - gc[i].getBytesSharedDataAfterGC();
       }
       
       // Calculate average water level. "effNumGCs" is to avoid divide by zero
       // caused by the gc.length==0 case
       int effNumGCs = 1;
       
       if (gc.length > 0) {
           effNumGCs = gc.length;
       }
       // Dividing by gc.length, or by 1 when there are no records, leaves the average at 0 for an
       // empty cycle instead of producing NaN.
       waterLevelAvg /= effNumGCs;
       
       // The returned array holds the AlertValue at index 0 and the text at index 1. The report
       // call below casts the two entries in that order.
       Object[] memValue = getMemoryAvailabilityMessage(maxExceed);
       double gcFreq = sharedContextGC.getGCRate();
       // The summed duration is divided by 1000 and rounded before being reported as ms. For
       // example, 2499600 becomes 2500.
       totalDuration = Math.round(totalDuration / 1000.0);
       
       // Prepare CPU usage value. Use the normalized CPU time as elapsed time
       // if it is longer than the wall clock time.
       double elapsedTime = sharedContextGC.getWallClockTime();
       // CPU time is divided by the inherited cpuCount. If that figure is larger than the
       // wall-clock time, it replaces the elapsed time, which caps the ratio at 1.0. For example,
       // 6000000 / 4 = 1500000 against a wall clock of 1000000 gives 1500000 / 1500000 = 1.0.
       double effCpuTime = (double)cpuTime / (double)cpuCount;
       if (effCpuTime > elapsedTime) {
           elapsedTime = effCpuTime;
       }
       double usageCPU    = effCpuTime / elapsedTime;
       double reclaimedAvg = reclaimed / (double)effNumGCs;
       // The average reclaimed bytes are converted to KB and rounded. For example, 3 GCs
       // reclaiming 3145728 bytes in total give an average of 1048576, reported as 1024.
       int reclaimedAvgKB = (int) Math.round(reclaimedAvg / 1024);
       
       if (debug) {
           LogManager.debug("");
           LogManager.debug("SharedGC Monitor: Values for current reporting cycle");
           LogManager.debug("-------------------------------------------------------------------------");
           LogManager.debug("SharedGC Monitor: Max. Water Level    [%]         = " + waterLevelMax * 100);
           LogManager.debug("SharedGC Monitor: Avg. Water Level    [%]         = " + waterLevelAvg * 100);
           LogManager.debug("SharedGC Monitor: Max. exceed counter             = " + maxExceed);
           LogManager.debug("SharedGC Monitor: Shared GC Frequency [1/min]     = " + gcFreq);
           LogManager.debug("SharedGC Monitor: Total GC duration   [ms]        = " + totalDuration);
           // The debug line divides elapsedTime by 1000000 to show seconds.
           LogManager.debug("SharedGC Monitor: Elapsed time since last run [s] = " + elapsedTime / 1000000);
           LogManager.debug("SharedGC Monitor: Normalized CPU usage            = " + usageCPU);
           LogManager.debug("SharedGC Monitor: Avg. reclaimed bytes of memory  = " + reclaimedAvg);
       }
       
       // All seven attributes are reported on every cycle, including cycles without records, when
       // they receive zeros and a GREEN status.
       maxWaterLevel.report(percentage(waterLevelMax, 1.0));
       avgWaterLevel.report(percentage(waterLevelAvg, 1.0));
       memAvailable.report((AlertValue) memValue[0], (String) memValue[1]);
       gcRate.report((int) Math.round(gcFreq));
       // totalDuration was already rounded above, so the int cast only narrows the long.
       duration.report((int) totalDuration);
       cpuUsage.report(percentage(usageCPU, 1.0));
       avgMemoryReclaimed.report(reclaimedAvgKB);
       
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.monitoring.tree.AbstractMonitor#createMonitoringNode()
     */
    
    protected MonitoringNode createMonitoringNode(MonitoringNode parent) throws VMCMonitorException {
        // This initializes the connection to the reporting threads shared
        // storage construct
        try {
            // The context is opened and initialised with 0 before the node is created. A
            // NotShareableException here stops node creation under the SHARED_GC name.
            this.sharedContextGC = new SharedContextGC(SHARED_GC, "statistic");
            sharedContextGC.init(0);

        } catch (NotShareableException ex) {
            throw new MonitorNodeCreateException(SHARED_GC, ex);
        }
        return MonitorTreeFactory.createObjectNode(parent,
                                                   SHARED_GC,
                                                   SHARED_GC_DESCRIPTION,
                                                   new MonitoringNodeProperties(SHARED_GC_MTECLASS));
    }

    /**
     * Maps the highest exceed counter to a status. Any counter below 1, including negatives, gives
     * GREEN. A counter of exactly 1 gives YELLOW. A counter of 2 or more gives RED.
     */
    private Object[] getMemoryAvailabilityMessage(int exceedCounter) {
        Object[] result = new Object[2];
        if (exceedCounter < 1) {
            result[0] = AlertValue.GREEN;
            result[1] = MEMORY_IS_ON_GREEN;
        } else if (exceedCounter < 2) {
            result[0] = AlertValue.YELLOW;
            result[1] = MEMORY_IS_ON_YELLOW;
        } else {
            result[0] = AlertValue.RED;
            result[1] = MEMORY_IS_ON_RED;
        }
        return result;
    }
}
