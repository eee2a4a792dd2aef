/*
 * Collects the CMS records of one request, types and totals them when the request ends, and merges
 * the result into a per-VM table held in a shared closure named by the VM index. beginRequest puts
 * fresh request data in a static field, appendRecord adds records to it, and endRequest first
 * finalizes and then stores that data. A second closure holds the set of VM indices that have
 * stored data, so readRequestData can visit every registered VM, pull one value per table entry,
 * and sum the entries by name. Each table is bounded: once its distinct entries reach a size
 * limit, it is sorted by total time and cut down to a percentage of that limit.
 */
package com.sap.vmc.cms.impl;

import com.sap.vmc.cms.admin.CMSController;
import com.sap.vmc.cms.admin.CMSControllerFactory;
import com.sap.vmc.cms.admin.CMSRecord;
import com.sap.vmc.core.internal.time.PerfTimes;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.monitor.cms.CMSResult;
import com.sap.vmc.sat.SatConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Collects the CMS records of a request and accumulates them
 * per VM in shared closures
 */
public class CMSControllerImpl
implements	SatConstants,
			CMSController
{
	private static final Location LOG = Location.getLocation(CMSControllerImpl.class);
	public static final int CMS_VERSION = 1;
	
	private static final String CMS_DOMAIN = "/vmc/cms";
	private static final String CMS_CLOSURE = "CMS_Data_";
	private static final String CMS_VMS_CLOSURE = "CMS_VMs";
	private static final String CMS_LOCK = "VMC_CMS_LOCK";
	private static final String CMS_PROPERTY_ENABLE = "vmc.cms.enable"; // enables/disables the CMS functions
	private static final String CMS_PROPERTY_MAX_TABLE_SIZE = "vmc.cms.maxTableSize"; // the CMS table size limit (leading to compression)
	private static final String CMS_PROPERTY_TABLE_COMPRESSION_QUOTA = "vmc.cms.tableCompressionQuota"; // the CMS table compression quota
	/**
	 * Resolved once at class load; every closure and the lock used below live in this one domain.
	 */
	private static final SharingDomain domain = SharingDomain.getSharingDomainByFullName(CMS_DOMAIN);
	private static final SharedLock cmsLock = domain.getSharedLock(CMS_LOCK);

	/**
	 * Read through isEnabled; only the static initializer below can clear it, from the system
	 * property.
	 */
	private static boolean cmsIsEnabled = true; // CMS function on per default
	
	/**
	 * Static, so all controller instances share one current request; beginRequest replaces it and
	 * resetData clears it, while endRequest leaves it in place.
	 */
	private static CMSRequestData currentRequestData = null;
	private static List cmsDataRecords = null;
	
	static {
		// The anonymous factory subclass stores a new controller in the factory's controller field
		// as soon as this class loads.
		new CMSControllerFactory() {
			void init() {
				controller = new CMSControllerImpl();
			}
		}.init() ;
		// check system property for CMS
		String cmsString = System.getProperty(CMS_PROPERTY_ENABLE);
		// Any value other than false, off or no (in any case) or exactly "0" keeps CMS on; e.g.
		// "Off" disables it, while "yes" or "00" leave it enabled.
		if (cmsString != null) {
			cmsIsEnabled = !(cmsString.equalsIgnoreCase("false")
				|| cmsString.equalsIgnoreCase("off")
				|| cmsString.equalsIgnoreCase("no")
				|| cmsString.equals("0"));
			if (!cmsIsEnabled) {
				LOG.infoT("Initializer","VMC Continuous Method Statistics (CMS) was turned off via System property {0}",Args.set(CMS_PROPERTY_ENABLE));
			}
		}
	}
	
	private String requestName;
	private String userName;
	private String sessionId;
	/**
	 * Starts at 1 (sysLayer); only setProcessingLayer changes it, and neither endRequest nor
	 * resetData resets it.
	 */
	private int currentProcessingLayer = 1;
	
	/**
	 * When disabled, the shared request data is nulled, so any later appendRecord logs an error
	 * and drops its record.
	 */
	public void beginRequest(String userName, String sessionId, String requestName) {
		if (isEnabled()) {
			this.userName = userName;
			this.sessionId = sessionId;
			this.requestName = requestName;
			currentRequestData = initRequestData(this.requestName, this.userName, this.sessionId);
		} else {
			currentRequestData = null;
		}
	}
	
	/**
	 * The name fields are cleared even when disabled; the request data object stays in the static
	 * field until the next beginRequest or resetData.
	 */
	public void endRequest() {
		if (isEnabled()) {
			finalizeRequestData();
			storeRequestData();
		}
		requestName = null;
		sessionId = null;
		userName = null;
	}
	
	public void resetData() {
		requestName = null;
		sessionId = null;
		userName = null;
		currentRequestData = null;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getRequestName() {
		return requestName;
	}
	
	/**
	 * Falls back to the key read from SapSession when no session id was passed to beginRequest or
	 * endRequest has since cleared it.
	 */
	public String getSessionId() {
		if (sessionId == null) {
			return SapSession.readSessionKey();
		} else {
			return sessionId;
		}
	}
	
	public boolean isEnabled() {
		return cmsIsEnabled;
	}
	
	public void setProcessingLayer(int layer) {
		currentProcessingLayer = layer;
	}
	
	public int getProcessingLayer() {
		return currentProcessingLayer;
	}
	
	/**
	 * A record arriving with no active request (before beginRequest, or while disabled) is logged
	 * and dropped, and so is a null record.
	 */
	public void appendRecord(CMSRecord record) {
		final String subloc = "appendRecord()";
		if (currentRequestData == null) {
			LOG.errorT(subloc,"No currentRequestData");
			return;
		}
		if (record == null) {
			LOG.errorT(subloc,"No record");
			return;
		}
		currentRequestData.records.add(record);
	}
	
	private CMSRequestData initRequestData(String requestName, String userName, String sessionId) {
		CMSRequestData cmsRequestData = new CMSRequestData();
		cmsRequestData.requestName = requestName;
		cmsRequestData.userName = userName;
		// Wall-clock start in microseconds (milliseconds times 1000) plus a separate perf-counter
		// reading; finalizeRequestData adds the perf elapsed time to this start, so the end time
		// stays on the wall-clock scale.
		cmsRequestData.startTimestamp = System.currentTimeMillis() * 1000;
		cmsRequestData.startTimestampPerf = PerfTimes.getTimeMicros();
		return cmsRequestData;
	}
	
	private void finalizeRequestData() {
		final String subloc = "finalizeRequestData()";
		if (currentRequestData == null) {
			LOG.warningT(subloc,"No currentRequestData");
			return;
		}
		if (currentRequestData.records == null) {
			LOG.warningT(subloc,"No currentRequestData records");
			return;
		}
		// Every record of layer 1 or 2 gets the version; RFCExecute adds its elapsed time to
		// totalTime, RFCSend is typed but not counted, ReqInfo is typed 2, and CmpInfo is typed 3
		// and adds gross CPU, memory and one to recCount. A null action in these two layers throws
		// NullPointerException.
		for (int i = 0; i < currentRequestData.records.size(); i++) {
			CMSRecord record = (CMSRecord) currentRequestData.records.get(i);
			String action = record.getAction();
			switch (record.getProcessingLayer()) {
				case 1: // sysLayer
					LOG.debugT(subloc,"SysLayer module {0}, action {1}",Args.set(record.getModule(),action));
					record.setVersion(CMS_VERSION); // store version for sysLayer record
					if (action.equals("RFCExecute")) {
						record.setType(1); // store type for sysLayer record
						currentRequestData.totalTime += record.getElapsedTime();
					} else if (action.equals("RFCSend")) {
						record.setType(1); // store type for sysLayer record
					} else {
						LOG.warningT(subloc,"Unknown action {0}",Args.set(action));
					}
					break;
				case 2: // appLayer
					LOG.debugT(subloc,"AppLayer module {0}, action {1}",Args.set(record.getModule(),action));
					record.setVersion(CMS_VERSION); // store version for appLayer record
					if (action.equals("ReqInfo")) {
						record.setType(2); // store type for appLayer/requestInfo record
					} else if (action.equals("CmpInfo")) {
						record.setType(3); // store type for appLayer/componentInfo record
						currentRequestData.totalCpu += record.getGrossCpuTime();
						currentRequestData.totalMem += record.getGrossAllocMem();
						currentRequestData.recCount++;
					} else {
						LOG.warningT(subloc,"Unknown action {0}",Args.set(action));
					}
					break;
				// dbLayer records are only logged; they get no version or type and add nothing to
				// the totals.
				case 3: // dbLayer
					LOG.debugT(subloc,"DBLayer module {0}, action {1}",Args.set(record.getModule(),action));
					LOG.warningT(subloc,"Unexpected processing layer {0}",Args.set(record.getProcessingLayer()));
					break;
				default:
					LOG.warningT(subloc,"Unknown processing layer {0}",Args.set(record.getProcessingLayer()));
					break;
			}
		}
		// Example: start 1,000,000,000 µs with perf start 500 and perf now 2,500 gives an end of
		// 1,000,002,000 µs.
		currentRequestData.endTimestamp = currentRequestData.startTimestamp + (PerfTimes.getTimeMicros() - currentRequestData.startTimestampPerf);
	}
	
	private void storeRequestData() {
		final String subloc = "storeRequestData()";
		if (currentRequestData == null) {
			LOG.warningT(subloc,"No currentRequestData");
			return;
		}
		int vmIndex;
		try {
			// Any exception here ends storing before anything is written and before the VM index
			// is registered.
			vmIndex = VmInfo.getStateInfo().getVmIndex();
		} catch (Exception exc) {
			LOG.warningT(subloc,"CMS statistics not updated (VM aborted, see dev trace)");
			return;
		}
		final CopyOnlySharedClosure sclCMSData =
			domain.getCopyOnlySharedClosure(CMS_CLOSURE + vmIndex);
		if (sclCMSData == null) {
			LOG.warningT(subloc,"Failed to get CopyOnlySharedClosure {0}/{1}",Args.set(CMS_DOMAIN,CMS_CLOSURE + vmIndex));
			return;
		}
		cmsDataRecords = currentRequestData.toCMSDataRecords();
		// Unpin then copy yields a private copy of this VM's table; a null copy means nothing has
		// been stored yet, so a new table is created.
		sclCMSData.unpin();
		CMSData cmsData = (CMSData) sclCMSData.copy();
        if (cmsData == null) {
			cmsData = new CMSData();
			LOG.infoT(subloc,"Initialized CMS data for Shared Closure {0}/{1}",Args.set(CMS_DOMAIN,CMS_CLOSURE + vmIndex));
        }
		cmsData.update(cmsDataRecords);
		try {
			// create writes the whole updated table back; if it is not shareable, the error is
			// logged, the closure keeps its earlier content, and addVmIndex still runs.
			sclCMSData.create(cmsData);
		} catch (NotShareableException e) {
			LOG.errorT(subloc,"Failed to update CMS data closure {0}/{1}. Exception: {2}",
				Args.set(CMS_DOMAIN,CMS_CLOSURE + vmIndex,e.getMessage()));
			LOG.catching(subloc,e);
		}
		addVmIndex(vmIndex);
	}
	
	/**
	 * Visits each registered VM, skipping those whose closure is missing or holds no table.
	 * Example with total time: VM 0 has A(count 2, value 10) and VM 1 has A(1, 5) and B(3, 7),
	 * giving A(3, 15) and B(3, 7).
	 */
	public static List readRequestData(int valueSpec) {
		final String subloc = "readRequestData()";
		List requestDataList = new ArrayList();
		int vmIndices[] = getVmIndices();
		for (int i = 0; i < vmIndices.length; i++) {
			final int vmIndex = vmIndices[i];
			final CopyOnlySharedClosure sclCMSData =
				domain.getCopyOnlySharedClosure(CMS_CLOSURE + vmIndex);
			if (sclCMSData == null) {
				LOG.warningT(subloc,"Failed to get CopyOnlySharedClosure {0}/{1}",Args.set(CMS_DOMAIN,CMS_CLOSURE + vmIndex));
				continue;
			}
			sclCMSData.unpin();
			CMSData cmsData = (CMSData) sclCMSData.copy();
			if (cmsData != null) {
				List vmDataList = cmsData.extractValues(valueSpec);
				// The first call passes an empty list, not null, so the first VM's results are
				// appended into it; a null from extractValues leaves the list unchanged.
				requestDataList = addUpRequestData(requestDataList,vmDataList);
			}
		}
		return requestDataList;
	}
	
	/**
	 * Checks without the lock first, which skips the common case where the index is already
	 * present. It then re-reads and adds under cmsLock so that two VMs registering at once do not
	 * overwrite each other's index.
	 */
	private static void addVmIndex(final int vmIndex) {
		final String subloc = "addVmIndex()";
		final CopyOnlySharedClosure clVmIndices =
			domain.getCopyOnlySharedClosure(CMS_VMS_CLOSURE);
		if (clVmIndices == null) {
			LOG.warningT(subloc,"Failed to get CopyOnlySharedClosure {0}/{1}",Args.set(CMS_DOMAIN,CMS_VMS_CLOSURE));
			return;
		}
		clVmIndices.unpin();
		Set vmIndices = (Set) clVmIndices.copy();
		if ((vmIndices != null) && vmIndices.contains(new Integer(vmIndex))) {
			return;
		}
		cmsLock.executeLocked(new Runnable() {
			public void run() {
				clVmIndices.unpin();
				Set vmIndices = (Set) clVmIndices.copy();
				if (vmIndices == null) {
					vmIndices = new HashSet();
				}
				vmIndices.add(new Integer(vmIndex));
				try {
					clVmIndices.create(vmIndices);
				} catch (NotShareableException e) {
					LOG.errorT(subloc,"Failed to write set of VM indices to closure. Exception: {0}",Args.set(e.getMessage()));
					LOG.catching(subloc,e);
				}
			}
		});
	}
	
	/**
	 * Turns the shared set of Integer into an int array, returning an empty array when the closure
	 * or the set is missing.
	 */
	private static int[] getVmIndices() {
		final String subloc = "getVmIndices()";
		final CopyOnlySharedClosure clVmIndices =
			domain.getCopyOnlySharedClosure(CMS_VMS_CLOSURE);
		if (clVmIndices == null) {
			LOG.warningT(subloc,"Failed to get CopyOnlySharedClosure {0}/{1}",Args.set(CMS_DOMAIN,CMS_VMS_CLOSURE));
			return new int[0];
		}
		clVmIndices.unpin();
		Set vmIndices = (Set) clVmIndices.copy();
		if (vmIndices == null) {
			return new int[0];
		} else {
			int[] result = new int[vmIndices.size()];
			int i = 0;
			for (Iterator it = vmIndices.iterator(); it.hasNext();) {
				result[i++] = ((Integer) it.next()).intValue();
			}
			return result;
		}
	}
	
	/**
	 * Merges list2 into list1 in place, matching on equal names and adding count and value;
	 * unmatched list2 elements are appended as the same objects. list2 entries with a null name
	 * are skipped, and list1 entries with a null name never match.
	 */
	private static List addUpRequestData(List list1, List list2) {
		if (list1 == null) {
			return list2;
		}
		if (list2 == null) {
			return list1;
		}
		for (Iterator it2 = list2.iterator(); it2.hasNext();) {
			CMSResult elem2 = (CMSResult) it2.next();
			if (elem2.name == null) {
				continue;
			}
			boolean found = false;
			for (Iterator it1 = list1.iterator(); it1.hasNext();) {
				CMSResult elem1 = (CMSResult) it1.next();
				if ((elem1.name != null) && (elem1.name.compareTo(elem2.name) == 0)) {
					found = true;
					elem1.count += elem2.count;
					elem1.value += elem2.value;
					break;
				}
			}
			if (!found) {
				list1.add(elem2);
			}
		}
		return list1;
	}

	/**
	 * class CMSData defines a structure for storage and processing
	 * of CMS request data in shared memory
	 */
	private static class CMSData
	implements	Serializable
	{
		private static final Location LOG = Location.getLocation(CMSData.class);

		/**
		 * Value specifiers for extractValues; NONE and any other unlisted value fall to the
		 * default branch there and yield an empty list.
		 */
		public static final int CMS_DATA_VALUE_NONE = 0;
        public static final int CMS_DATA_VALUE_TOTAL_TIME = 1;
        public static final int CMS_DATA_VALUE_TOTAL_CPU = 2;
        public static final int CMS_DATA_VALUE_TOTAL_MEM = 3;
        public static final int CMS_DATA_VALUE_MAX_TIME = 4;
	
		/**
		 * Defaults, which the system properties below can override; the size limit must be at
		 * least 10 and the quota must be 10 to 100 percent.
		 */
		private static int sizeLimit = 100;
		private static int compressionQuota = 50;
		static {
			final String subloc = "<Initializer>";
			String property = System.getProperty(CMS_PROPERTY_MAX_TABLE_SIZE);
			int value = 0;
			if (property != null) {
				// Pre-set to the current default so that a parse failure reassigns the same value;
				// e.g. "abc" and "5" both keep 100, while "200" sets 200.
				value = sizeLimit;
				try {
					value = Integer.valueOf(property).intValue();
				} catch (NumberFormatException e) {
					LOG.warningT(subloc,"Found illegal number format {0} for system property {1} - ignored",Args.set(property,CMS_PROPERTY_MAX_TABLE_SIZE));
				}
				if (value < 10) {
					LOG.warningT(subloc,"Value {0} for system property {1} too small - keeping {2}",Args.set(value,CMS_PROPERTY_MAX_TABLE_SIZE,sizeLimit));
				} else {
					sizeLimit = value;
				}
			}
			property = System.getProperty(CMS_PROPERTY_TABLE_COMPRESSION_QUOTA);
			if (property != null) {
				// Same pattern for the quota; e.g. "150" is too big and keeps 50, while "30" sets
				// 30.
				value = compressionQuota;
				try {
					value = Integer.valueOf(property).intValue();
				} catch (NumberFormatException e) {
					LOG.warningT(subloc,"Found illegal number format {0} for system property {1} - ignored",Args.set(property,CMS_PROPERTY_TABLE_COMPRESSION_QUOTA));
				}
				if (value < 10) {
					LOG.warningT(subloc,"Value {0} for system property {1} too small - keeping {2}",Args.set(value,CMS_PROPERTY_TABLE_COMPRESSION_QUOTA,compressionQuota));
				} else if (value > 100) {
					LOG.warningT(subloc,"Value {0} for system property {1} too big - keeping {2}",Args.set(value,CMS_PROPERTY_TABLE_COMPRESSION_QUOTA,compressionQuota));
				} else {
					compressionQuota = value;
				}
			}
		}

		/**
		 * One row per entry name, holding running sums plus the details of the slowest single
		 * call; as an inner class, each row refers to its enclosing CMSData.
		 */
		public class CMSTableRecord
		implements	Serializable
		{
			public String name;
			public long count = 0;
			public long totalTime = 0;
			public long totalCpu = 0;
			public long totalMem = 0;
			public long maxElapsedTime = 0;
			public long startTimestampOfMax = 0;
			public long endTimestampOfMax = 0;
			public String userNameOfMax = null;
		}
		
		private HashMap table;
		/**
		 * The number of distinct names in the table; it grows with each new name and is reset by
		 * compression.
		 */
		private int count = 0;
		
		private CMSData() {
			table = new HashMap(sizeLimit); // table is keyed by entry name
		}
		
		/**
		 * Null-safe on the list. On equal elapsed times the earlier maximum and its timestamps are
		 * kept. A name removed by compression starts again from zero if it reappears.
		 */
		protected void update(List records) {
			final String subloc = "update()";
			CMSTableRecord tableRec;
			if (records == null) {
				LOG.warningT(subloc,"No records");
				return;
			}
			for (int i = 0; i < records.size(); i++) {
				CMSDataRecord rec = (CMSDataRecord) records.get(i);
				tableRec = (CMSTableRecord) table.get(rec.name);
				if (tableRec == null) {
					tableRec = new CMSTableRecord();
					tableRec.name = rec.name;
					count++;
				}
				tableRec.count++;
				tableRec.totalTime += rec.elapsedTime;
				tableRec.totalCpu += rec.cpuTime;
				tableRec.totalMem += rec.allocMem;
				if (rec.elapsedTime > tableRec.maxElapsedTime) {
					tableRec.maxElapsedTime = rec.elapsedTime;
					tableRec.startTimestampOfMax = rec.startTimestamp;
					tableRec.endTimestampOfMax = rec.endTimestamp;
					tableRec.userNameOfMax = rec.userName;
				}
				table.put(rec.name,tableRec);
				// Checked after each record, so the table never holds more than sizeLimit entries.
				// With the defaults, the 100th distinct name cuts the table to the 50 names with
				// the highest total time.
				if (count >= sizeLimit) {
					sortAndCompressTable();
				}
			}
		}
		
		private void sortAndCompressTable() {
			// Integer division; e.g. limit 100 and quota 50 give 50, while limit 15 and quota 33
			// give 495/100 = 4.
			int compressedSize = (sizeLimit * compressionQuota) / 100;
			Object array[] = table.values().toArray();
			CMSTableRecord recs[] = new CMSTableRecord[array.length];
			System.arraycopy(array,0,recs,0,array.length);
			Arrays.sort(recs,new Comparator() {
				public int compare(Object o1, Object o2) {
					// sort in descending order by total time
					return Long.compare(((CMSTableRecord) o2).totalTime, ((CMSTableRecord) o1).totalTime);
				}
			});
			// A fresh map sized to the limit replaces the old one instead of removing entries one
			// by one.
			table = new HashMap(sizeLimit);
			int newSize = Math.min(compressedSize,recs.length);
			for (int i = 0; i < newSize; i++) {
				table.put(recs[i].name,recs[i]);
			}
			LOG.infoT("sortAndCompressTable()","Compressed CMS data table from {0} to {1} entries after sorting by total time",Args.set(count,newSize));
			count = newSize;
		}
		
		/**
		 * Returns null for a missing or empty table; an unknown specifier logs a warning and
		 * returns an empty list. Result order follows HashMap iteration.
		 */
		protected List extractValues(int valueSpec) {
			final String subloc = "extractValues()";
			CMSTableRecord tableRec;
			if ((table == null) || (table.isEmpty())) {
				LOG.warningT(subloc,"No or empty table");
				return null;
			}
			boolean legalValue = true;
			List result = new ArrayList();
			Iterator iter = table.values().iterator();
			while (iter.hasNext()) {
				tableRec = (CMSTableRecord) iter.next();
				CMSResult cmsResult = new CMSResult();
				cmsResult.name = tableRec.name;
				cmsResult.count = tableRec.count;
				switch (valueSpec) {
					case CMS_DATA_VALUE_TOTAL_TIME:
						cmsResult.value = tableRec.totalTime;
						break;
					case CMS_DATA_VALUE_TOTAL_CPU:
						cmsResult.value = tableRec.totalCpu;
						break;
					case CMS_DATA_VALUE_TOTAL_MEM:
						cmsResult.value = tableRec.totalMem;
						break;
					case CMS_DATA_VALUE_MAX_TIME:
						cmsResult.value = tableRec.maxElapsedTime;
						break;
					default:
						LOG.warningT(subloc,"Unknown value specifier {0} - no values",Args.set(valueSpec));
						legalValue = false;
				}
				// Leaves before adding the first result, so an illegal specifier never yields
				// partial data.
				if (!legalValue) {
					break;
				}
				result.add(cmsResult);
			}
			return result;
		}
	}

}
