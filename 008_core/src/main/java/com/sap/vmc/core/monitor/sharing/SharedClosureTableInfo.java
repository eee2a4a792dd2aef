package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DiagProviderFactory;
import com.sap.vmc.core.monitor.DirectDiagProvider;
import com.sap.vmc.core.monitor.sharing.SharedBlockInfo.ReferenceInfo;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharedClosure;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A class to provide information for the entire shared closure table
 * of a SAP JVM.
 */
public class SharedClosureTableInfo {
    /**
     * Contains information about the name of a closure.
     */
    public static class NameInfo {
    	String fullName;
    	boolean isCopyOnly;
    	boolean isDomainOnly;
    	long domainSize;

    	/**
    	 * NameInfo represents the named information about a particular shared closure.
    	 *
    	 * @param fullName - in form : \<domain name\> "/" + \<[C,M]\> "_" + \<encoded closure name\>,
    	 * or "D;" \<domain name\> ";" \<domain size\> for a domain only entry
    	 * @param isCopyOnly - flag is set to true when the associated closure is copy only sharable
    	 */
    	NameInfo(String fullName, boolean isCopyOnly) {
    		// parseType sets isDomainOnly and domainSize as side effects before fullName is
    		// assigned. For a domain only entry the stored fullName is only the domain name.
    		this.fullName = parseType(fullName);
    		this.isCopyOnly = isCopyOnly;
    	}

    	/*
    	 * Sets the marker if the sc is domain only, and sets the remaining fullname (for correct order of method calls)
    	 */
		private String parseType(String fullName) {
			// Test if SC is a domain only SC, which does not belong directly to a SC
			if (fullName.startsWith("D;")) {
	    		setDomainOnly(true);
	    		// For example, "D;pool;4096" splits into ["D", "pool", "4096"], giving name "pool"
	    		// and size 4096. Fewer than three tokens throws ArrayIndexOutOfBoundsException,
	    		// and a non-numeric size throws NumberFormatException.
	    		String[] tokens = fullName.split(";");
	    		fullName = tokens[1];
        		setDomainSize(Long.parseLong(tokens[2]));
			} else {
				setDomainOnly(false);
			}
			return fullName;
		}

    	NameInfo(String fullName) {
    		this.fullName = parseType(fullName);
    		// This reads the constructor argument, not the parsed field. For "dom/C_x" the
    		// character after the last '/' is the type letter 'C' or 'M'.
    		int idx = fullName.lastIndexOf('/');
    		isCopyOnly = (fullName.charAt(idx + 1) == 'C');
    	}

    	/**
    	 * Returns the name of the domain of this closure.
    	 *
    	 * @return the domain name
    	 */
         public String getDomainName() {
             // Returns everything before the last '/'. A name without any '/', such as a domain
             // only entry that stores just the domain, is returned as is.
             int slash = fullName.lastIndexOf('/');
             return slash < 0 ? fullName : fullName.substring(0, slash);
         }

         /**
          * Returns the closure name. The return value is decoded by the sharing domain.
          *
          * @return the decoded closure name, or an empty string for a domain only entry
          */
         public String getName() {
        	 if (!isDomainOnly()) {
        		 // The +3 skips the '/', the type letter and the '_'. For example, "a/b/M_xyz"
        		 // yields the encoded name "xyz", which is then decoded.
        		 return SharingDomain.decode(fullName.substring(fullName.lastIndexOf('/') + 3));
        	 } else {
        		 return "";
        	 }
         }
         
         /**
          * Indicates if the SharedClosure is copy-only sharable.
          * 
          * @return a flag which indicates if the underlying shared closure is copy only sharable
          */
         public boolean isCopyOnly() { return isCopyOnly; }

        /** 
         * Returns a human readable representation of this NameInfo object
         * @return NameInfo[domainName=<domain name>, name=<closure name>, isCopyOnly=true|false]
         */
        @Override
        public String toString() {
            return "NameInfo[domainName=" + getDomainName() + ", name=" + getName() + ", isCopyOnly=" + isCopyOnly + "]";
        }

		private void setDomainOnly(boolean isDomainOnly) {
			this.isDomainOnly = isDomainOnly;
		}

		public boolean isDomainOnly() {
			return isDomainOnly;
		}
		
		private void setDomainSize(long domainSize) {
			this.domainSize = domainSize;
		}

		public long getDomainSize() {
			return domainSize;
		}
    }

    private SharedClosureTableInfo() {
        closures = new SharedClosureInfo[0];
    }

    SharedClosureTableInfo(DiagBufReader r) throws IOException {
        // The node start count is the number of closure entries that follow, and each entry is
        // read by SharedClosureInfo in stream order.
        closures = new SharedClosureInfo[r.readNodeStart("SHAREDCLOSURETABLE")];
        for (int i = 0; i < closures.length; i++)
            closures[i] = new SharedClosureInfo(r);
        r.readNodeEnd("SHAREDCLOSURETABLE");
    }

    /**
     * Retrieves the current shared closure table information from
     * the target SAP JVM.
     *
     * @return information about the target SAP JVM's shared closure table
     */
    public static SharedClosureTableInfo get() {
        try {
            return get(DiagProviderFactory.get());
        } catch (IOException ex) {
            Tracer monitorTracer = TracerFactory.getTracer(SharedClosureTableInfo.class);
            monitorTracer.error("Received malformed shared closure table info: ", ex);
            // On a read failure this returns an empty table rather than null, so callers can
            // always iterate over getSharedClosureInfo().
            return new SharedClosureTableInfo();
        }
    }

    /**
     * Retrieves the current shared closure table information from the given diag provider.
     *
     * @param d               - the diag provider from which to retrieve the shared closure table information
     * @return information about the JVM's shared closure table
     * @throws IOException
     *             if the diag information could not be retrieved or read
     */
    public static SharedClosureTableInfo get(DiagProvider d) throws IOException {
        byte[] diagRequest = getDiagRequest();
        byte[] diagResponse = d.getDiagnosticInfo(diagRequest);
        // A null response yields an empty table here, while getReverse returns null in the same
        // case.
        if (diagResponse != null)
            return new SharedClosureTableInfo(new DiagBufReader(diagResponse));
        else
            return new SharedClosureTableInfo();
    }
    
    /**
     * Retrieves reverse diag info for single shared closure
     * 
     * @param scDomain - shared name domain
     * @param scName - closures name
     * @param blockVersion - Block Version number
     * @param copyOnly is set to true when the closure parameter points to a copy only shared closure 
     * @return null when no referenced by information is available or it could not be read, otherwise the parsed instance
     */
    public static SharedClosureTableInfo getClosuresReverse(String scDomain, String scName, int blockVersion, boolean copyOnly) {
    	
    	try {
    		SharingDomain sDom = SharingDomain.getSharingDomainByFullName(scDomain);
    		SharedClosure sC;
    		
    		// The copyOnly flag chooses which lookup is used, so it must match how the closure was
    		// shared.
    		if(copyOnly)
    			sC = sDom.getCopyOnlySharedClosure(scName);
    		else
    			sC = sDom.getMappableSharedClosure(scName);
    				
    		return getReverse(DiagProviderFactory.get(), sC, blockVersion);
    	} catch (IOException ex) {
            Tracer monitorTracer = TracerFactory.getTracer(SharedClosureTableInfo.class);
            monitorTracer.error("getReverse: Received malformed shared closure table info: ", ex);
    		// Unlike get(), failure here is reported as null, as the javadoc states.
    		return null;
    	}
    	
    }

    /**
     * Retrieves the diag info for the reverse closure entry for a specific closure from
     * the target SAP JVM.
     *
     * @param closure              - the closure of which you want to know its references
     * @param blockVersionNo       - the block version that contained the closure
     * @return                     - null if no referenced by information is available
     *                             - otherwise, the information about what referenced the closure
     * @throws IOException if the diag information could not be retrieved or read
     */
    public static SharedClosureTableInfo getReverse(DiagProvider d, SharedClosure closure, int blockVersionNo) throws IOException {
        byte[] diagRequest = getDiagRequestReverse(closure, blockVersionNo);
        byte[] diagResponse = d.getDiagnosticInfo(diagRequest);
        if (diagResponse != null)
            return new SharedClosureTableInfo(new DiagBufReader(diagResponse));
        else return null;
    }

    /**
     * Retrieves the names of all closures currently in the shared pool.
     *
     * @return the names of all closures
     */
    public static NameInfo[] getNames() {
    	
    	DiagProvider diagProvider = DiagProviderFactory.get();
    	// A direct provider returns plain name strings with the type letter embedded, so the
    	// single-argument NameInfo constructor derives the copy-only flag from the name.
    	if(diagProvider instanceof DirectDiagProvider) {
    		String[] names = ((DirectDiagProvider)diagProvider).getSharedClosureNames();
    		NameInfo[] nameInfos = new NameInfo[names.length];

    		for(int i = 0; i < names.length; ++i) {
    			nameInfos[i] = new NameInfo(names[i]);
    		}
    		return nameInfos;
    	} else {
    		try {
    			return getNames(diagProvider);
    		} catch (IOException ex) {
    			Tracer monitorTracer = TracerFactory.getTracer(SharedClosureTableInfo.class);
    			monitorTracer.error("Received malformed shared closure table name info: ", ex);
    			return new NameInfo[0];
    		}
    	}
    }
    
    /**
     * Retrieves the names of the closures currently in the shared pool in a filtered manner.
     *
     * @param filter - prefix the closure names are filtered by
     * @param root - passed on to the name scan of the diag provider
     * @param ptrNumTotalClosures - receives the total number of closures in its first element
     * @return the names of the matching closures
     */
    public static NameInfo[] getNamesFiltered(String filter, boolean root, int[] ptrNumTotalClosures) {
    	DiagProvider diagProvider = DiagProviderFactory.get();
    	// The cast assumes the factory returned a DirectDiagProvider. Any other provider throws
    	// ClassCastException.
    	String[] names = ((DirectDiagProvider)diagProvider).getSharedClosureNames(filter, root);
    	// Exactly one returned entry is expected to carry the total count instead of a name, so
    	// the array is one shorter than the list.
    	NameInfo[] nameInfos = new NameInfo[names.length-1];
    	int n = 0;

    	for(int i = 0; i < names.length; ++i) {
    		
    		// entry carrying the total number of closures
    		if(names[i].startsWith("C;")) {
    			String[] tokens = names[i].split(";");
    			// For example, "C;42" stores 42. The caller must pass an array with at least one
    			// element.
    			ptrNumTotalClosures[0] = Integer.parseInt(tokens[1]);
    		} else {
    			nameInfos[n++] = new NameInfo(names[i]);
    		}
    	}
    	return nameInfos;
    }

    /**
     * Retrieves the names of all closures currently in the shared pool from the given diag provider.
     *
     * @return the names of all closures
     *
     * @throws IOException if the diag information could not be retrieved or read
     */
    public static NameInfo[] getNames(DiagProvider d) throws IOException {
        byte[] diagRequest = getDiagRequestForNames();
        byte[] diagResponse = d.getDiagnosticInfo(diagRequest);
        if (diagResponse != null) {
            DiagBufReader r = new DiagBufReader(diagResponse);
            // The node count covers two values per name, a string and a boolean. For example, a
            // count of 10 gives 5 names.
            NameInfo[] names = new NameInfo[r.readNodeStart("SHAREDCLOSURENAMES") / 2];
            for (int i = 0; i < names.length; i++) {
            	// Java evaluates arguments left to right, so the string is read before its
            	// boolean, matching the stream order.
            	names[i] = new NameInfo(r.readString(),r.readBoolean());
            }
            r.readNodeEnd("SHAREDCLOSURENAMES");
            return names;
        }
        else return new NameInfo[0];
    }

    /**
     * Retrieves all information about the closure table. A list of SharedClosureInfos is returned,
     * each of which contains a list of SharedBlockInfos.
     *
     * @return a list of all detailed information about the shared closures
     */
    public SharedClosureInfo[] getSharedClosureInfo() {
        return closures;
    }

    @Override
    public String toString() {
        return "SharedClosureTableInfo[closures=" + closures.length + "]";
    }

    public void dumpTo(PrintStream p) {
        p.println(this);
        for (int i = 0; i < closures.length; i++) {
            p.println("  " + closures[i]);
            SharedBlockInfo[] b = closures[i].getSharedBlocks();
            for (int j = 0; j < b.length; j++)
                p.println("    " + b[j]);
        }
    }

    public void dumpTo(PrintWriter p) {
        p.println(this);
        for (int i = 0; i < closures.length; i++) {
            p.println("  " + closures[i]);
            SharedBlockInfo[] b = closures[i].getSharedBlocks();
            for (int j = 0; j < b.length; j++)
                p.println("    " + b[j]);
        }
    }

    /* Method to examine all known references directly in the SC list */
    public void dumpSCDirect(PrintWriter p, String domSource, String scSource)  {
        p.println(this);

        // If either the domain or the closure name is null, the references of every closure are
        // dumped.
        if(scSource==null || domSource==null)
        	for (int i = 0; i < closures.length; i++)
        		dumpRefsBySC(p, closures[i]);
        else {
        	SharedClosureInfo targetSC = findClosureByName(p, domSource, scSource);
        	
        	if(targetSC==null) {
        		p.println("No SC found");
        		return;
        	}
        	dumpRefsBySC(p, targetSC);
        }
    }

    /* Dump all references to other closures used by this closure - only info recorded during deserialization */
    private void dumpRefsBySC(PrintWriter p, SharedClosureInfo targetSC) {
    	SharedBlockInfo[] targetBlocks = targetSC.getSharedBlocks();
    	// A closure whose blocks have no references prints nothing at all.
    	boolean first = true;
    	// loop over all blocks of targetSC;
    	for(int j = 0; j<targetBlocks.length; j++) {
    		ReferenceInfo[] targetRefs = targetBlocks[j].getReferences();
    		// if there are no refs by this block, continue with next block;
    		if(targetRefs.length==0) {
    			// Resetting first means the closure header is printed before each block that has
    			// references, not just once.
    			first = true;
    			continue;
    		} else {
    			// If there are refs for this block
    			if(first) {
    				p.println("  " + targetSC);
    				first = false;
    			}
    		}
    		p.println("    " + targetBlocks[j]);
    		// Print all refs by this block
    		for(int k=0; k<targetRefs.length; k++)
    			p.println("-- Ref "+k+": "+targetRefs[k]);
    		// the closure header is printed again for every block with references
    		first = true;
    	}
    }

	private SharedClosureInfo findClosureByName(PrintWriter p, String domSource, String scCompare) {
		SharedClosureInfo targetSC = null;
		for(int i = 0; i < closures.length; i++) {
			// There is no early exit, so when several closures match, the last one wins. If none
			// match, null is returned.
			if(closures[i].getDomainName().compareTo(domSource) == 0 && 
					closures[i].getName().compareTo(scCompare) == 0) {
				targetSC = closures[i];
			}
		}
		return targetSC;
	}


    /**
     * Dump complete summary of all closure references sorted ascending by
     * references
     **/
    public void dumpReverserseAll(PrintWriter p) {
        p.println(this);

        // reference text -> number of occurrences
        SortedMap<String, Integer> refList = new TreeMap<String, Integer>();

        // Iterate over all closures
        for (int i = 0; i < closures.length; i++) {

            /*
             * for every closure, see if a new entry is necessary (if this is
             * the first reference to the closure) or if a counter needs to be
             * incremented
             */
            SharedBlockInfo[] b = closures[i].getSharedBlocks();
            // Every reference of every block of every closure is counted.
            for (int j = 0; j < b.length; j++) {
                ReferenceInfo r[] = b[j].getReferences();
                for (int k = 0; k < r.length; k++) {
                    String key = r[k].toString();
                    if (refList.get(key) == null)
                        refList.put(key, 1);
                    else {
                        int val = refList.get(key);
                        refList.put(key, val + 1);
                    }
                }
            }
        }

        // The sorted map iterates in ascending key order
        Set<Map.Entry<String, Integer>> set = refList.entrySet();
        Iterator<Map.Entry<String, Integer>> iterSorted = set.iterator();
        while (iterSorted.hasNext()) {
            Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)iterSorted.next();
            p.println("{ " + entry.getKey() + ", " + entry.getValue() + " }");
        }
    }

    // Method to examine all known references
    // to a specific closure in a specific version
    public void dumpReverserseSpecific(PrintWriter p, 
            String domSource, 
            String scSource, 
            int verSource) {
        p.println(this);

        // This header names the closure and version being searched for, and each matching referrer
        // is listed below it.
        p.println("\n" + domSource + "/" + scSource + " in version " + verSource);

        for (int i = 0; i < closures.length; i++) {
            SharedBlockInfo[] b = closures[i].getSharedBlocks();
            for (int j = 0; j < b.length; j++) {
                ReferenceInfo r[] = b[j].getReferences();
                for (int k = 0; k < r.length; k++) {
                    // catching "interesting" references
                    if ((r[k].getDomainName().compareTo(domSource) == 0)
                            && (r[k].getName().compareTo(scSource) == 0)
                            && (r[k].getVersion() == verSource))
                        p.println(" |-- " + closures[i].getDomainName() + "/" + closures[i].getName() + " by Block Nr. " + b[j].getVersion());
                }
            }
        }
    }

    static private byte[] getDiagRequest() {
        DiagBufWriter w = new DiagBufWriter();
        w.writeNodeStart(REQUEST_DIAGREQUEST);
        w.writeString(REQUEST_SHAREDCLOSURETABLE);
        w.writeNodeEnd(REQUEST_DIAGREQUEST);
        return w.close();
    }

    static private byte[] getDiagRequestForNames() {
        DiagBufWriter w = new DiagBufWriter();
        w.writeNodeStart(REQUEST_DIAGREQUEST);
        w.writeString(REQUEST_SHAREDCLOSURETABLENAMES);
        w.writeNodeEnd(REQUEST_DIAGREQUEST);
        return w.close();
    }

    /*
     * create diag request for reverse lookup of single shared closure
     */
    static private byte[] getDiagRequestReverse(SharedClosure closure, int blockVersionNo) {
        String domainName = closure.getDomain().getFullName();
        String closureName = closure.getName();
        // The +3 reserves room for the '/' and the two-character type prefix. The encoded name may
        // be longer, in which case the StringBuffer grows.
        StringBuffer buf = new StringBuffer(domainName.length() + closureName.length() + 3);
        buf.append(domainName);
        buf.append('/');
        // The "M_" or "C_" prefix produces the same full-name format that NameInfo parses.
        buf.append(closure instanceof MappableSharedClosure?"M_":"C_");
        buf.append(SharingDomain.encode(closureName));
        String fullName = buf.toString();
        return getDiagRequestReverse(fullName, blockVersionNo);
    }

    /*
     * create diag request for reverse lookup of single shared closure
     */
    static private byte[] getDiagRequestReverse(String fullName,int no) {
        DiagBufWriter w = new DiagBufWriter();
        w.writeNodeStart(REQUEST_DIAGREQUEST);
        w.writeString(REQUEST_SHAREDCLOSURETABLEREVERSE);
        // The full name is written before the block version, and the receiving side reads them in
        // this order.
        w.writeString(fullName);
        w.writeInt(no);
        w.writeNodeEnd(REQUEST_DIAGREQUEST);
        return w.close();
    }

    /**
     * This is never null; failure paths use an empty array.
     */
    private SharedClosureInfo[] closures;

    static private final String REQUEST_DIAGREQUEST               = "DIAGREQUEST";
    static private final String REQUEST_SHAREDCLOSURETABLE        = "sharedPool.closureTable";
    static private final String REQUEST_SHAREDCLOSURETABLENAMES   = "sharedPool.closureTable.closureNames";
    static private final String REQUEST_SHAREDCLOSURETABLEREVERSE = "sharedPool.closureTable.reverse";
}
