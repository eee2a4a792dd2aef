/*
 * Publishes statistics of the shared intern string table into a monitoring tree. The constructor
 * reads SharedInternStatisticsInfo once and records whether the alternative table is in use. It
 * then builds only the attributes for that variant. Later, reportValues calls
 * SharedInternStatisticsInfo.get() again and pushes the new numbers into exactly those attributes.
 * createMonitoringNode replaces any earlier container and statistics nodes under the parent, and
 * keeps the statistics node for the slot or segment attributes. Both methods branch on the same
 * flag, so the fields of the other branch stay null for the life of the object.
 */
package com.sap.vmc.monitoring.tree;

import com.sap.mona.api.AlertValue;
import com.sap.mona.api.ExceedThresholds;
import com.sap.mona.api.MonitoringNode;
import com.sap.mona.api.MonitoringNodeProperties;
import com.sap.mona.api.NodeFactory;
import com.sap.mona.api.PerfValueAttribute;
import com.sap.mona.api.PerformanceProperties;
import com.sap.mona.api.StatusLineAttribute;
import com.sap.mona.api.StatusProperties;
import com.sap.mona.api.SummaryNode;
import com.sap.mona.api.T100Message;
import com.sap.vmc.core.monitor.sharing.SharedInternStatisticsInfo;
import com.sap.vmc.monitoring.MonitorTreeFactory;
import com.sap.vmc.monitoring.VMCMonitorException;

public class SharedInternMonitor extends AbstractMonitor {

	/**
	 * Each attribute below has a display name, an MTE class name and a T100Message of message
	 * class CSM_VMC with its own number. The MTE class goes into the properties factory, and the
	 * name and description go into the attribute factory in the constructor.
	 */
	private final static String CONTAINER_MONITOR = "Shared Intern Strings";
	private final static String CONTAINER_MONITOR_MTECLASS = "vmcSharedIntern";
	private final static T100Message MONITOR_DESCRIPTION = new T100Message("CSM_VMC", 200);

	private final static String SHARED_INTERN_IMPL = "Shared Intern Implementation";
	private final static String SHARED_INTERN_IMPL_MTECLASS = "vmcSharedInternImpl";
	private final static T100Message SHARED_INTERN_IMPL_DESCRIPTION = new T100Message("CSM_VMC", 201);
	
	private final static String SHARED_INTERN_MEM_SIZE = "Total size in Memory";
	private final static String SHARED_INTERN_MEM_SIZE_MTECLASS = "vmcSharedInternMemSize";
	private final static T100Message SHARED_INTERN_MEM_SIZE_DESCRIPTION = new T100Message("CSM_VMC", 202);

	// will only be used in case of not using the alternative implementation
	private final static String STD_NO_SEG_ENTRIES = "No. segments";
	private final static String STD_NO_SEG_ENTRIES_MTECLASS = "vmcSharedInternSegEntries";
	private final static T100Message STD_NO_SEG_ENTRIES_DESCRIPTION = new T100Message("CSM_VMC", 203);

	private final static String STD_NO_SEG_TOTAL_LOAD = "Total Load";
	private final static String STD_NO_SEG_TOTAL_LOAD_MTECLASS = "vmcSharedInternSegTotalLoad";
	private final static T100Message STD_NO_SEG_TOTAL_LOAD_DESCRIPTION = new T100Message("CSM_VMC", 204);

	// will only be used in case of using the alternative implementation
	private final static String ALT_SIZE = "Length of values array";
	private final static String ALT_SIZE_MTECLASS = "vmcSharedInternLenValArray";
	private final static T100Message ALT_SIZE_DESCRIPTION = new T100Message("CSM_VMC", 205);

	private final static String ALT_NO_USED_ENTRIES = "Used entries in values array";
	private final static String ALT_NO_USED_ENTRIES_MTECLASS = "vmcSharedInternUsedEntries";
	private final static T100Message ALT_NO_USED_ENTRIES_DESCRIPTION = new T100Message("CSM_VMC", 206);

	private final static String ALT_NO_MAX_ENTRIES = "Entry limit in values array";
	private final static String ALT_NO_MAX_ENTRIES_MTECLASS = "vmcSharedInternMaxEntries";
	private final static T100Message ALT_NO_MAX_ENTRIES_DESCRIPTION = new T100Message("CSM_VMC", 207);

	private final static String ALT_PRIME_INDEX = "Index in prime table";
	private final static String ALT_PRIME_INDEX_MTECLASS = "vmcSharedInternPrimeIndex";
	private final static T100Message ALT_PRIME_INDEX_DESCRIPTION = new T100Message("CSM_VMC", 208);

	private final static String ALT_MAX_PRIME_INDEX = "Max index in prime table";
	private final static String ALT_MAX_PRIME_INDEX_MTECLASS = "vmcSharedInternMaxPrimeIndex";
	private final static T100Message ALT_MAX_PRIME_INDEX_DESCRIPTION = new T100Message("CSM_VMC", 209);

	private final static String ALT_NO_DEFAULT_STRINGS = "No. default strings";
	private final static String ALT_NO_DEFAULT_STRINGS_MTECLASS = "vmcSharedInternNoDefStrings";
	private final static T100Message ALT_NO_DEFAULT_STRINGS_DESCRIPTION = new T100Message("CSM_VMC", 210);

	private final static String ALT_NO_ROM_STRINGS = "No. ROMized strings";
	private final static String ALT_NO_ROM_STRINGS_MTECLASS = "vmcSharedInternNoROMStrings";
	private final static T100Message ALT_NO_ROM_STRINGS_DESCRIPTION = new T100Message("CSM_VMC", 211);

	private final static String ALT_NO_USED_STRINGS = "No. used strings";
	private final static String ALT_NO_USED_STRINGS_MTECLASS = "vmcSharedInternNoUsedStrings";
	private final static T100Message ALT_NO_USED_STRINGS_DESCRIPTION = new T100Message("CSM_VMC", 212);
 
	private final static String ALT_NO_DELETED_STRINGS = "No. deleted strings";
	private final static String ALT_NO_DELETED_STRINGS_MTECLASS = "vmcSharedInternNoDelStrings";
	private final static T100Message ALT_NO_DELETED_STRINGS_DESCRIPTION = new T100Message("CSM_VMC", 213);

	// will only be used in case of using the alternative implementation
	// will be displayed under the sub node vmcSharedInternStatistics
	private final static String CONTAINER_SLOT = "Shared Intern Strings Statistics";
	private final static String CONTAINER_SLOT_MTECLASS = "vmcSharedInternStatistics";
	private final static T100Message SLOT_DESCRIPTION = new T100Message("CSM_VMC", 214);

	private final static String SHARED_INTERN_SLOT = "Slot "; // is extended by an index going from 0 to <number_of_slots-1> 
	/**
	 * The slot index is appended here as well, so slot 3 gets the MTE class vmcSharedInternSlot3.
	 */
	private final static String SHARED_INTERN_SLOT_MTECLASS = "vmcSharedInternSlot";
	private final static T100Message SHARED_INTERN_SLOT_DESCRIPTION = new T100Message("CSM_VMC", 215);

	/**
	 * Fixed at construction. It selects both which attributes exist and which branch reportValues
	 * takes, so the two must always agree.
	 */
	private boolean alternativeImpl;
	/**
	 * Upper prime-table index read once at construction. It sets the limits of the prime index
	 * attribute and is never refreshed, whereas reportValues reports the current maximum from each
	 * new read.
	 */
	private int maxPrimeIdx;
	
	private StatusLineAttribute vmcSharedInternMemSize;
	
	private StatusLineAttribute vmcSharedInternImpl;
	
	// only used for the standard implementation
	private PerfValueAttribute vmcSharedInternSegEntries;  
	// only used for the standard implementation
	private PerfValueAttribute vmcSharedInternSegTotalLoad;
	// only used with the alternative implementation
	private PerfValueAttribute vmcSharedInternLenValArray;
	// only used with the alternative implementation
	private PerfValueAttribute vmcSharedInternUsedEntries;
	// only used with the alternative implementation
	private PerfValueAttribute vmcSharedInternMaxEntries;
	// only used with the alternative implementation
	private PerfValueAttribute vmcSharedInternPrimeIndex;
	// only used with the alternative implementation
	private PerfValueAttribute vmcSharedInternMaxPrimeIndex;
	// only used with the alternative implementation
	private PerfValueAttribute vmcSharedInternNoDefStrings;
	// only used with the alternative implementation
	private PerfValueAttribute vmcSharedInternNoROMStrings;
	// only used with the alternative implementation
	private PerfValueAttribute vmcSharedInternNoUsedStrings;
	// only used with the alternative implementation
	private PerfValueAttribute vmcSharedInternNoDelStrings;

	/**
	 * Set by createMonitoringNode as a sibling of the container node under the same parent, not as
	 * its child. The attributes the constructor attaches to it need it assigned before they are
	 * created.
	 */
	MonitoringNode statisticsNode;
	// only used with the alternative implementation
	private PerfValueAttribute[] vmcSharedInternHistoSlot;
	/**
	 * Slot count read at construction. reportValues loops over this many entries of getSlots(), so
	 * that array must hold at least numSlots values or an ArrayIndexOutOfBoundsException follows.
	 */
	private int numSlots;
	
	SummaryNode histogram;
	
	/**
	 * Shared limits at the very top of the int range, 2147483646 and 2147483647. Every performance
	 * attribute uses them except the prime index and the slots, which get their own instances.
	 */
	private final ExceedThresholds defThresh = new ExceedThresholds(2147483646, Integer.MAX_VALUE);

	/**
	 * Picks the variant from one statistics read and creates the memory size and implementation
	 * status lines on the container node. It then adds either nine alternative attributes plus one
	 * per slot, or the two standard segment attributes.
	 */
	public SharedInternMonitor(MonitoringNode parent, int inactivityTime) throws VMCMonitorException {
		super(parent, inactivityTime);
		SharedInternStatisticsInfo sitinfo = SharedInternStatisticsInfo.get();
		alternativeImpl = sitinfo.isStringInternTableUseNew();
		maxPrimeIdx = sitinfo.getMaxSizeIdx();
		StatusProperties vmcSharedInternMemSizeProps = createStatusProperties(SHARED_INTERN_MEM_SIZE_MTECLASS);
		// Both status lines get the same alert mode, and reportValues always reports them as GREEN
		// with a text value.
		vmcSharedInternMemSizeProps.setAlertMode((byte) 4);
		vmcSharedInternMemSize = MonitorTreeFactory.createStatusLineAttribute(getMTENode(), SHARED_INTERN_MEM_SIZE, SHARED_INTERN_MEM_SIZE_DESCRIPTION, vmcSharedInternMemSizeProps);

		StatusProperties vmcSharedInternImplProps = createStatusProperties(SHARED_INTERN_IMPL_MTECLASS);
		vmcSharedInternImplProps.setAlertMode((byte) 4);
		vmcSharedInternImpl = MonitorTreeFactory.createStatusLineAttribute(getMTENode(), SHARED_INTERN_IMPL, SHARED_INTERN_IMPL_DESCRIPTION, vmcSharedInternImplProps);

		if (alternativeImpl) {
			// Each attribute is built in two steps: first performance properties from its MTE
			// class and thresholds, then the attribute on the container node from its name and
			// description.
			PerformanceProperties vmcSharedInternLenValArrayProps = createPerformanceProperties(
					ALT_SIZE_MTECLASS, (byte) 2, 1, defThresh, "");
			vmcSharedInternLenValArray = MonitorTreeFactory.createPerfValueAttribute(
					getMTENode(), ALT_SIZE, ALT_SIZE_DESCRIPTION, vmcSharedInternLenValArrayProps);
			
			PerformanceProperties vmcSharedInternUsedEntriesProps = createPerformanceProperties(
					ALT_NO_USED_ENTRIES_MTECLASS, (byte) 2, 1, defThresh, "");
			vmcSharedInternUsedEntries = MonitorTreeFactory.createPerfValueAttribute(
					getMTENode(), ALT_NO_USED_ENTRIES, ALT_NO_USED_ENTRIES_DESCRIPTION, vmcSharedInternUsedEntriesProps);
			
			PerformanceProperties vmcSharedInternMaxEntriesProps = createPerformanceProperties(
					ALT_NO_MAX_ENTRIES_MTECLASS, (byte) 2, 1, defThresh, "");
			vmcSharedInternMaxEntries = MonitorTreeFactory.createPerfValueAttribute(
					getMTENode(), ALT_NO_MAX_ENTRIES, ALT_NO_MAX_ENTRIES_DESCRIPTION, vmcSharedInternMaxEntriesProps);
			
			// The limits follow the maximum index read above: with maxPrimeIdx 20 they are 15 and
			// 18. This is the only attribute whose thresholds depend on a runtime value.
			ExceedThresholds maxPrimeTresh = new ExceedThresholds(maxPrimeIdx - 5, maxPrimeIdx - 2);
			PerformanceProperties vmcSharedInternPrimeIndexProps = createPerformanceProperties(
					ALT_PRIME_INDEX_MTECLASS, (byte) 2, 1, maxPrimeTresh, "");
			vmcSharedInternPrimeIndex = MonitorTreeFactory.createPerfValueAttribute(
					getMTENode(), ALT_PRIME_INDEX, ALT_PRIME_INDEX_DESCRIPTION, vmcSharedInternPrimeIndexProps);

			PerformanceProperties vmcSharedInternMaxPrimeIndexProps = createPerformanceProperties(
					ALT_MAX_PRIME_INDEX_MTECLASS, (byte) 2, 1, defThresh, "");
			vmcSharedInternMaxPrimeIndex = MonitorTreeFactory.createPerfValueAttribute(
					getMTENode(), ALT_MAX_PRIME_INDEX, ALT_MAX_PRIME_INDEX_DESCRIPTION, vmcSharedInternMaxPrimeIndexProps);
			
			PerformanceProperties vmcSharedInternNoDefStringsProps = createPerformanceProperties(
			        ALT_NO_DEFAULT_STRINGS_MTECLASS, (byte) 2, 1, defThresh, "");
			vmcSharedInternNoDefStrings = MonitorTreeFactory.createPerfValueAttribute(
			        getMTENode(), ALT_NO_DEFAULT_STRINGS, ALT_NO_DEFAULT_STRINGS_DESCRIPTION, vmcSharedInternNoDefStringsProps);
			
			PerformanceProperties vmcSharedInternNoROMStringsProps = createPerformanceProperties(
			        ALT_NO_ROM_STRINGS_MTECLASS, (byte) 2, 1, defThresh, "");
			vmcSharedInternNoROMStrings = MonitorTreeFactory.createPerfValueAttribute(
			        getMTENode(), ALT_NO_ROM_STRINGS, ALT_NO_ROM_STRINGS_DESCRIPTION, vmcSharedInternNoROMStringsProps);
			
			PerformanceProperties vmcSharedInternNoUsedProps = createPerformanceProperties(
			        ALT_NO_USED_STRINGS_MTECLASS, (byte) 2, 1, defThresh, "");
			vmcSharedInternNoUsedStrings = MonitorTreeFactory.createPerfValueAttribute(
			        getMTENode(), ALT_NO_USED_STRINGS, ALT_NO_USED_STRINGS_DESCRIPTION, vmcSharedInternNoUsedProps);
			
			PerformanceProperties vmcSharedInternNoDelStringsProps = createPerformanceProperties(
			        ALT_NO_DELETED_STRINGS_MTECLASS, (byte) 2, 1, defThresh, "");
			vmcSharedInternNoDelStrings = MonitorTreeFactory.createPerfValueAttribute(
			        getMTENode(), ALT_NO_DELETED_STRINGS, ALT_NO_DELETED_STRINGS_DESCRIPTION, vmcSharedInternNoDelStringsProps);
			
			// histogram nodes
			numSlots = sitinfo.getNumSlots();
			PerformanceProperties[] vmcSharedInternHistoProps = new PerformanceProperties[numSlots];
			vmcSharedInternHistoSlot = new PerfValueAttribute[numSlots];
			for (int i=0; i < numSlots; i++) {
    			// Each slot gets a new ExceedThresholds with the same two limits as defThresh
    			// instead of sharing that instance.
    			vmcSharedInternHistoProps[i] = createPerformanceProperties(
    			        SHARED_INTERN_SLOT_MTECLASS + i, (byte) 2, 1,
    			        new ExceedThresholds(2147483646, Integer.MAX_VALUE), "");
    			vmcSharedInternHistoSlot[i] = MonitorTreeFactory.createPerfValueAttribute(
    			        statisticsNode, SHARED_INTERN_SLOT + i, SHARED_INTERN_SLOT_DESCRIPTION, vmcSharedInternHistoProps[i]);
			}
		} else {
			// In the default variant both segment attributes are also attached to statisticsNode,
			// not to the container node.
			PerformanceProperties vmcSharedInternSegEntriesProps = createPerformanceProperties(
					STD_NO_SEG_ENTRIES_MTECLASS, (byte) 2, 1, defThresh, "");
			vmcSharedInternSegEntries = MonitorTreeFactory.createPerfValueAttribute(
					statisticsNode, STD_NO_SEG_ENTRIES, STD_NO_SEG_ENTRIES_DESCRIPTION, vmcSharedInternSegEntriesProps);
			
			PerformanceProperties vmcSharedInternSegTotalLoadProps = createPerformanceProperties(
					STD_NO_SEG_TOTAL_LOAD_MTECLASS, (byte) 2, 1, defThresh, "");
			vmcSharedInternSegTotalLoad = MonitorTreeFactory.createPerfValueAttribute(
					statisticsNode, STD_NO_SEG_TOTAL_LOAD, STD_NO_SEG_TOTAL_LOAD_DESCRIPTION, vmcSharedInternSegTotalLoadProps);
		}
	}

	/**
	 * Refreshes every attribute created for the chosen variant from a new statistics read. The
	 * flag from construction decides the branch, so the values must match the attributes that
	 * exist; the other branch's fields are null and would throw.
	 */
	public void reportValues() throws VMCMonitorException {		
		SharedInternStatisticsInfo sitinfo = SharedInternStatisticsInfo.get();
		if (alternativeImpl) {
			// Integer division truncates: a size of 5000 is shown as "4 KB", and anything under
			// 1024 as "0 KB".
			vmcSharedInternMemSize.report(AlertValue.GREEN, String.valueOf(sitinfo.getAltMemorySize() / 1024L) + " KB");
			vmcSharedInternImpl.report(AlertValue.GREEN, "Alternative");
			// The long values are narrowed with int casts, so any count above Integer.MAX_VALUE
			// wraps to a wrong, possibly negative number.
			vmcSharedInternLenValArray.report((int)sitinfo.getSize());
			vmcSharedInternUsedEntries.report((int)sitinfo.getNumEntries());
			vmcSharedInternMaxEntries.report((int)sitinfo.getMaxEntries());
			vmcSharedInternPrimeIndex.report(sitinfo.getSizeIdx());
			// This reports the maximum from the current read, while the prime index limits were
			// fixed from the value seen at construction.
			vmcSharedInternMaxPrimeIndex.report(sitinfo.getMaxSizeIdx());
			vmcSharedInternNoDefStrings.report((int)sitinfo.getInternDefault());
			vmcSharedInternNoROMStrings.report((int)sitinfo.getInternROM());
			vmcSharedInternNoUsedStrings.report((int) sitinfo.getInternUsed());
			vmcSharedInternNoDelStrings.report((int) sitinfo.getInternDeleted());
		
			// Only the first numSlots entries are reported. Extra entries are ignored, and a
			// shorter array throws.
			long[] slotInfo = sitinfo.getSlots();
			for (int i=0; i < numSlots; i++) {
				vmcSharedInternHistoSlot[i].report((int)slotInfo[i]);
			}
		} else {
			vmcSharedInternMemSize.report(AlertValue.GREEN, String.valueOf(sitinfo.getDefMemorySize() / 1024L) + " KB");
			vmcSharedInternImpl.report(AlertValue.GREEN, "Default");
			// Reports the segment count and the sum of their loads. With loads 3, 5 and 7 the
			// total is 15, and an empty array gives 0 for both. The sum is kept in a long and
			// narrowed only when reported.
			SharedInternStatisticsInfo.SegInfo[] segs = sitinfo.getSegs();
			vmcSharedInternSegEntries.report(segs.length);
			long segTotalLoad = 0L;
			for (int i = 0; i < segs.length; i++) {
				segTotalLoad += segs[i].getLoad();
			}
			vmcSharedInternSegTotalLoad.report((int)segTotalLoad);
		}
	}

	/**
	 * Deletes any node left under the parent with the container name or the statistics name, then
	 * recreates both as siblings. Only the container node is returned; the statistics node is kept
	 * in statisticsNode.
	 */
	protected MonitoringNode createMonitoringNode(MonitoringNode parent) throws VMCMonitorException {
		// Lookup and delete failures are swallowed, so a missing or undeletable old node does not
		// stop the creation that follows.
		try {
			MonitoringNode delNode = NodeFactory.getMonitoringNode(parent, CONTAINER_MONITOR);
			if (delNode!=null)
				NodeFactory.deleteNode(delNode);
		} catch (Exception e) {}

		MonitoringNode myNode = MonitorTreeFactory.createObjectNode(parent, CONTAINER_MONITOR, MONITOR_DESCRIPTION, 
				                         new MonitoringNodeProperties(CONTAINER_MONITOR_MTECLASS));
		try {
			MonitoringNode delNode = NodeFactory.getMonitoringNode(parent, CONTAINER_SLOT);
			if (delNode!=null)
				NodeFactory.deleteNode(delNode);
		} catch (Exception e) {}
		// Created directly through NodeFactory rather than MonitorTreeFactory. It is not returned,
		// so this field is its only reference in this class.
		statisticsNode = NodeFactory.createObjectNode(parent, CONTAINER_SLOT, SLOT_DESCRIPTION,
		                      new MonitoringNodeProperties(CONTAINER_SLOT_MTECLASS));
		return myNode;
	}

}
