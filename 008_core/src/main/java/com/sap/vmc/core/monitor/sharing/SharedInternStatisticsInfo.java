/*
 * Asks a diagnostic provider for intern table statistics and parses the reply into one of two
 * shapes, chosen by a leading boolean: a single table with scalar counters and a slot array, or a
 * list of segments with a total memory size. get() wraps get(DiagProvider), which sends the
 * request built by getDiagRequest and hands the reply bytes to the parsing constructor. A null
 * reply or an IOException while getting the default reply yields an instance from the private
 * no-argument constructor, whose fields keep their defaults. dumpTo prints whichever shape was
 * parsed; the fields of the other shape stay zero or null.
 */
package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DiagProviderFactory;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Provides access to internal statistics of the intern table.
 */
public class SharedInternStatisticsInfo {
    
    /**
     * Selects which field group below is filled; a parsed instance fills either the table fields
     * through slots or the segs and segMemSizeTotal fields, never both.
     */
    private boolean stringInternTableUseNew;
	private long size;
	private long memSize;
	private long numEntries;
	private long maxEntries;
	private int sizeIdx;
	private int maxSizeIdx;
    private long internUsed;
    private long internDeleted;
    private long internROM;
    private long internDefault;
	private int numSlots;
	/**
	 * Null unless the table branch was parsed.
	 */
	private long[] slots;
	/**
	 * Null after the table branch and in an empty instance, which is why dumpTo checks it before
	 * iterating.
	 */
	private SegInfo[] segs;
	private long segMemSizeTotal;

	/**
	 * In an empty instance the flag is false, so dumpTo takes the segment branch and prints a
	 * total of 0, while getSlots and getSegs return null.
	 */
	private SharedInternStatisticsInfo() {
	}

	/**
	 * An inner class, so each SegInfo is bound to the enclosing instance whose constructor creates
	 * it.
	 */
	public class SegInfo {
		static final int NUMBER_OF_FIELDS=3;
		private int capacity;
		private int load;
		private int maxLoad;
		private long segMemSize;
		
		
		public int getCapacity() {
			return capacity;
		}

		
		public int getLoad() {
			return load;
		}

		
		public int getMaxLoad() {
			return maxLoad;
		}

		
		public long getSegMemSize() {
			return segMemSize;
		}

		/**
		 * Reads three ints and one long inside a SEGENTRY node; this order must match the order in
		 * the reply.
		 */
		SegInfo(DiagBufReader in) throws IOException {
			in.readNodeStart("SEGENTRY");
			capacity = in.readInt();
			load = in.readInt();
			maxLoad = in.readInt();
			segMemSize = in.readLong();
			in.readNodeEnd("SEGENTRY");
		}

		public String toString() {
			return "SegInfo[capacity=" + capacity + ",load=" + load + ",maxLoad=" + maxLoad + "] " 
							+ "-> segMemSize:" + segMemSize;
		}
	}


    /**
     * Gets internal statistics of the intern table.
     * 
     * Calls {@link #get(DiagProvider)} with the default DiagProvider.
     * 
     * If the attempt to get internal statistics information fails, an empty
     * statistics information is returned.
     *  
     * @return information about the content of the intern table.
     * 
     * @see SharedInternStatisticsInfo#get(DiagProvider)
     */
	public static SharedInternStatisticsInfo get() {
        // An IOException is logged and replaced by an empty instance, so this overload does not
        // pass it on to callers.
        try {
            return get(DiagProviderFactory.get());
        }
        catch (IOException ex) {
            Tracer tracer = TracerFactory.getTracer(SharedInternStatisticsInfo.class);
            tracer.error("Received malformed shared intern table info: ", ex);
            return new SharedInternStatisticsInfo();
        }
	}


    /**
     * Gets internal statistics of the intern table.
     * 
     * If no diagnostic information is available, an empty
     * statistics information is returned.
     *  
     * @param diagProvider {@link com.sap.vmc.core.monitor.DiagProvider} instance
	 * 
     * @return information about the content of the intern table.
     */
	public static SharedInternStatisticsInfo get(DiagProvider diagProvider) throws IOException {
        byte[] rawInfo = diagProvider.getDiagnosticInfo(getDiagRequest());
        // A null reply also gives an empty instance, so callers cannot tell it apart from a failed
        // read.
        if (rawInfo != null)
            return new SharedInternStatisticsInfo(new DiagBufReader(rawInfo));
        else
            return new SharedInternStatisticsInfo();
	}


    SharedInternStatisticsInfo(DiagBufReader in) throws IOException {
        in.readNodeStart("SHAREDINTERNSTATISTICS");
        
        stringInternTableUseNew = in.readBoolean();
        // With the flag true, ten scalar values are read in this fixed order, followed by the slot
        // list.
        if (stringInternTableUseNew) {
            size            = in.readLong();
            memSize         = in.readLong();
            numEntries      = in.readLong();
            maxEntries      = in.readLong();
            sizeIdx         = in.readInt();
            maxSizeIdx      = in.readInt();
            internUsed      = in.readLong();
            internDeleted   = in.readLong();
            internROM       = in.readLong();
            internDefault   = in.readLong();
            // The count returned by readNodeStart sizes the array; a SLOTLIST node announcing 4
            // entries is followed by four longs.
            numSlots        = in.readNodeStart("SLOTLIST");
            slots           = new long[numSlots];
            for (int i=0;i<numSlots;i++) {
                slots[i] = in.readLong();
            }
            in.readNodeEnd("SLOTLIST");
        }
        else {
            // The SEGLIST count gives the number of SEGENTRY nodes that follow.
            segs = new SegInfo[in.readNodeStart("SEGLIST")];
            for (int i = 0; i < segs.length; i++) {
                segs[i] = new SegInfo(in);
            }
            in.readNodeEnd("SEGLIST");
            // The total comes after the segment list has closed, so it must be read only after the
            // loop and readNodeEnd.
            segMemSizeTotal = in.readLong();
        }
        
        in.readNodeEnd("SHAREDINTERNSTATISTICS");
    }

    public String toString() {
        return "SharedInternStatisticsInfo[new mode="
                            + stringInternTableUseNew + "]";
    }

    public void dumpTo(PrintStream p) {
        p.println(this);
        if (stringInternTableUseNew) {
            p.println("Length of values array: " + size);
            p.println("Current total size in bytes: " + memSize);
            p.println("Number of used entries in values: " + numEntries);
            p.println("Max number of used entries in values: " + maxEntries);
            p.println("Current size (index into table of exp. growth sizes): " + sizeIdx);
            p.println("Maximum allowed size (index into table of exp. growth: " + maxSizeIdx);
            p.println("Number of default strings: " + internDefault);
            p.println("Number of ROMized strings: " + internROM);
            p.println("Number of used strings: " + internUsed);
            p.println("Number of deleted strings: " + internDeleted);
            p.println("Number of slots: " + numSlots);
            // numSlots is the length of slots because both come from the same SLOTLIST count.
            for (int i=0;i<numSlots;i++)
                p.println("Slot[ " + i + "] :" + slots[i]);
        }
        else {
            p.println("Total size in memory: " + segMemSizeTotal);
            // an empty statistics information has no segment list
            if (segs != null) {
                for (int i = 0; i < segs.length; i++) {
                    p.println(segs[i]);
                }
            }
        }
    }
	
    /**
     * Unlike the other statistic requests, this one carries only the request key and no
     * parameters.
     */
    private static byte[] getDiagRequest() {
        DiagBufWriter out = new DiagBufWriter();
        out.writeNodeStart("DIAGREQUEST");
        out.writeString("sharedPool.internStatistics");      // request key
        out.writeNodeEnd("DIAGREQUEST");
        return out.close();
    }

	public boolean isStringInternTableUseNew() {
		return stringInternTableUseNew;
	}


	public long getSize() {
		return size;
	}


    /**
     * Gets the number of bytes of memory that the component instance
     * needs to store its internal values.
     * 
     * @return currently used size of stored values
     */
	public long getAltMemorySize() {
		// Filled only in the table branch; getDefMemorySize gives the segment branch total
		// instead.
		return memSize;
	}


	public long getNumEntries() {
		return numEntries;
	}


	public long getMaxEntries() {
		return maxEntries;
	}


	public int getSizeIdx() {
		return sizeIdx;
	}


	public int getMaxSizeIdx() {
		return maxSizeIdx;
	}

    public long getInternUsed() {
        return internUsed;
    }

    public long getInternDeleted() {
        return internDeleted;
    }

    public long getInternROM() {
        return internROM;
    }

    public long getInternDefault() {
        return internDefault;
    }

	public int getNumSlots() {
		return numSlots;
	}


	/**
	 * Returns the internal array itself, so changes made by the caller alter this instance.
	 */
	public long[] getSlots() {
		return slots;
	}


	public SegInfo[] getSegs() {
		return segs;
	}


	public long getDefMemorySize() {
		return segMemSizeTotal;
	}

}
