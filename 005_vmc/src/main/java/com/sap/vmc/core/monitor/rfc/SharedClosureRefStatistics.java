package com.sap.vmc.core.monitor.rfc;

import com.sap.vmc.core.monitor.sharing.SharedBlockInfo;
import com.sap.vmc.core.monitor.sharing.SharedClosureInfo;
import com.sap.vmc.core.monitor.sharing.SharedClosureTableInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class compiles statistics and savings of shared closures.<br>
 * Some references may exist in RFCs themselves and not be accounted for in the statistics
 */
public class SharedClosureRefStatistics {
	
	//Mode to determine whether all SCs or just explicitly copyonly SCs should be evaluated	
	enum SCMode{ALL, COPYONLY};
	
	//Mode to determine, which, if any SCs should be printed with their size
	enum LargestClosures{NONE, A, B, C, D};
	
	/**
	 * Dumps the content of the shared closure and ref information to a file
	 * @param input Information how and which closures should be dumped- for more information see below.
	 * @param filename The name of the dumpfile
	 * @param sortByDomains Sort closures and references by their domain names
	 */
	public static void dump_closures_to_file(String input, String filename, boolean sortByDomains) {
		boolean justRefs = false;
		String[] params= input.split(" ");
		if(params.length > 1){
			// Only the second space-separated token is checked; with one token every closure is
			// dumped, including blocks that have no references.
			justRefs = params[1].startsWith("JUSTREFS");      //if JUSTREFS is not added all the SC with/without refs will be dumped or if JUSTSCS avalue is given all SC are dumped
		}
		
		// Getting the table once means the closures and blocks written below all come from a
		// single snapshot.
		SharedClosureTableInfo infoTable = SharedClosureTableInfo.get();
		
		SharedClosureInfo[] closures    = infoTable.getSharedClosureInfo();
		
		if(sortByDomains)
		{
			Arrays.sort(closures, new SCComparator());
		}
		
		try
		{	  
			BufferedWriter outfile = new BufferedWriter(new FileWriter(filename));
			outfile.write("<SCDump>\n");	
			
			for(int i=0;i< closures.length;i++)
			{
				String normalizedName = replaceNonXMLChars(closures[i].getName());
				
				String outStr1 = "\n\t<SC Domain=\"" + closures[i].getDomainName() + "\" Name=\"" + normalizedName + "\" IsCopyOnly=\"" + closures[i].isCopyOnly() + "\">\n";
				
				SharedBlockInfo  blocks[] = closures[i].getSharedBlocks();
				
				// The closure header is written lazily, so a closure with no block written in
				// JUSTREFS mode leaves no SC element in the dump at all.
				boolean headerWritten = false;
				for(int j=0;j<blocks.length;j++)
				{
					String outStr2 = "\t\t<SB Version=\"" + blocks[j].getVersion() + "\" Size=\"" + blocks[j].getSize() + "\" MarkedDel=\"" + blocks[j].isMarkedForDeletion() + "\">";
					SharedBlockInfo.ReferenceInfo[] refs = blocks[j].getReferences();
					
					// In JUSTREFS mode, blocks without references are skipped; otherwise every
					// block is written.
					if(refs.length != 0 || justRefs == false)
					{
						if(headerWritten == false)
						{
							outfile.write(outStr1);
							headerWritten = true;
						}
						
						outfile.write(outStr2);
						
						if (sortByDomains)
						{
							Arrays.sort(refs, new SRComparator());
						}
						
						for(int k=0;k<refs.length;k++)
						{
							String outStr3 = "\n\t\t\t<R Domain=\"" + refs[k].getDomainName() + "\" Version=\"" + refs[k].getVersion() + "\">" + replaceNonXMLChars(refs[k].getName()) + "</R>";
							outfile.write(outStr3);
						}
						
						// An empty SB element is closed on the same line; one with references is
						// closed on its own indented line.
						if(refs.length == 0)
						{
							outfile.write("</SB>\n");
						}
						else
						outfile.write("\n\t\t</SB>\n");
					}
				}
				if (headerWritten)
				{
					outfile.write("	</SC>\n");
				}
			}
			
			outfile.write("\n</SCDump>\n");
			outfile.close();
		}
		catch(Exception exc)
		{
			exc.printStackTrace(System.out);
		}
		
	}
	
	private static String replaceNonXMLChars(String name){
		// Closure and reference names are rewritten this way; domain names are written as
		// they stand.
		name = name.replaceAll("&", "&amp;").replaceAll("<", "BRACKOPEN").replaceAll(">", "BRACKCLOSE");      //Remove characters, which are not allowed in XML from name
		return name;
	}
	
	/**
	 * Parse the corresponding dumpfile and do the statistics evaluation
	 * @param inFile Name of the dumped file
	 * @param outFile Name of the file, the statistics, should be written to
	 * @param scMode Name of the SCMode to evaluate, ALL if null
	 * @param printClosures Name of the case whose closures are printed, NONE if null
	 * @throws Exception
	 */
	public static void evaluateDumpfile(String inFile, String outFile, String scMode, String printClosures) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The dump never contains a DOCTYPE; refusing it blocks external entities
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(new File(inFile));

		// Normalize the XML Structure; It's just too important !!
		document.getDocumentElement().normalize();

		// Collect all shared closure nodes
		NodeList scList = document.getElementsByTagName("SC");		
		HashMap<SCKey, HashMap<Integer, SCInfo>> scTable = new HashMap<SCKey, HashMap<Integer, SCInfo>>();
		HashMap<SCKey, ArrayList<Integer>> refList = new HashMap<SCKey, ArrayList<Integer>>();		
		SharedClosureRefStatistics stat = new SharedClosureRefStatistics();
		// The table must be built completely before marking, because a reference can point to a
		// closure that appears later in the dump.
		stat.buildSClist(scList, scTable, refList);
		stat.markSCList(scTable, refList);
		// Mode and print case names must match the enum constants exactly, or valueOf throws
		// IllegalArgumentException.
		SCMode mode = SCMode.ALL;
		if (scMode != null){
			mode = SCMode.valueOf(scMode);
		}
		
		LargestClosures print = LargestClosures.NONE;
		if(printClosures != null){
			print = LargestClosures.valueOf(printClosures);
		}
		
		stat.evalSCLists(scTable, refList, outFile, mode, print);
	}

	/**
	 * Do the statistics evaluation
	 * @param scTable  Hash table with all shared closures in productive system
	 * @param refList List of all references of all shared closures
	 * @param outFile Filename, where the statistics should be placed in
	 * @param mode Mode to evaluate all SCs or just explicit copyOnly ones
	 * @throws IOException 
	 */
	private void evalSCLists(HashMap<SCKey, HashMap<Integer, SCInfo>> scTable, HashMap<SCKey, ArrayList<Integer>> refList, String outFile, SCMode mode, LargestClosures out) throws IOException {
		long sizeToDelete       = 0; //Delete shared closures, which are not referenced anymore
		long countToDelete      = 0;
		long sizeDelButHold     = 0; //Delete shared closures, which are still referenced
		long countDelButHold    = 0;
		long sizeHoldAndRef     = 0; //Keep shared closures, which are still referenced
		long coundHoldAndRef    = 0;
		long sizeHoldAndNotRef  = 0; //Keep shared closures, which are not referenced anymore
		long countHoldAndNotRef = 0;
		Map<String, Long> largestSCs = new TreeMap<String, Long>();
		// This counts distinct domain/name keys over all modes, while the case counts below are
		// per version and respect the mode.
		long numberClosures = scTable.keySet().size();
		
		//Iterate over all shared closures and evaluate them
		for (SCKey sc : scTable.keySet()){
			HashMap<Integer, SCInfo> scEntry = scTable.get(sc);
			for (Integer version : scEntry.keySet()){
				SCInfo info = scEntry.get(version);
				switch(mode){
					// This continue applies to the version loop, so in COPYONLY mode non-copy-only
					// versions are skipped; other modes fall through to default.
					case COPYONLY: if (!info.isCopyOnly) continue;
					default: break;
				}
				
				// Each version falls into exactly one of four cases by its MarkedDel and
				// isReferenced flags, and these match LargestClosures A to D.
				if (info.MarkedDel && !info.isReferenced){
					countToDelete ++;
					sizeToDelete += info.size;
					if (out == LargestClosures.A){
						// Keyed by domain/name, so a later version of the same closure overwrites
						// an earlier one; the TreeMap lists keys alphabetically, not by size.
						largestSCs.put(sc.toString(), info.size);
					}
				} else if (info.MarkedDel && info.isReferenced){
					countDelButHold ++;
					sizeDelButHold += info.size;
					if (out == LargestClosures.B){
						largestSCs.put(sc.toString(), info.size);
					}
				} else if (!info.MarkedDel && info.isReferenced){
					coundHoldAndRef ++;
					sizeHoldAndRef += info.size;
					if (out == LargestClosures.C){
						largestSCs.put(sc.toString(), info.size);
					}
				} else { //!info.MarkedDel && !info.isReferenced
					countHoldAndNotRef ++;
					sizeHoldAndNotRef +=info.size;
					if (out == LargestClosures.D){
						largestSCs.put(sc.toString(), info.size);
					}
				}
			}
		}
		
		//Write the computed statistics
		BufferedWriter outfile = new BufferedWriter(new FileWriter(outFile, true));
		String timeStamp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
		outfile.write("(" + timeStamp + ") SC Scope: " + mode + " of " + numberClosures +" Shared Closures\n");
		outfile.write("Case A (delete + not referenced):" + convertToStringRepresentation(sizeToDelete) + " (" + countToDelete + " items)\n");
		outfile.write("Case B (delete + referenced):" + convertToStringRepresentation(sizeDelButHold) + " (" + countDelButHold + " items)\n");
		outfile.write("Case C (keep + referenced):" + convertToStringRepresentation(sizeHoldAndRef) + " (" + coundHoldAndRef + " items)\n");
		outfile.write("Case D (keep + not referenced):" + convertToStringRepresentation(sizeHoldAndNotRef) + " (" + countHoldAndNotRef + " items)\n");
		
		if (largestSCs.size() > 0){
			outfile.write("SCs of type:" + out + "\n");
			for (String largeSC : largestSCs.keySet()){
				outfile.write("  " + largeSC + ": " + largestSCs.get(largeSC) + "\n");
			}
		}
		
		// With mode ALL this is the size of every version; with COPYONLY only copy-only versions
		// count.
		long sum = sizeToDelete + sizeDelButHold + sizeHoldAndRef + sizeHoldAndNotRef;
		
		outfile.write("Sum:" + convertToStringRepresentation(sum) + "\n\n");
		outfile.close();
	}
	
	/**
	 * Binary units: K = 1024, so M = 1048576 and T = 1024^4.
	 */
	private static final long K = 1024l;
    private static final long M = K*K;
    private static final long G = M*K;
    private static final long T = G*K;

    //return a string representation of the value
	private static String convertToStringRepresentation(final long value){
	    // Dividers run from largest to smallest so the first match picks the biggest unit not
	    // above the value, for example 1536 gives "1.5 KB" and 500 gives "500.0 B".
	    final long[] dividers = new long[] { T, G, M, K, 1 };
	    final String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };
	    
	    // Zero gets its own result because it is below every divider; a negative value matches
	    // none and yields null.
	    if(value==0){
	        return "0 B";
	    }
	    
	    String result = null;
	    for(int i = 0; i < dividers.length; i++){
	        final long divider = dividers[i];
	        if(value >= divider){
	            result = format(value, divider, units[i]);
	            break;
	        }
	    }
	    return result;
	}

	private static String format(final long value, final long divider, final String unit){
	    // Bytes are not divided, so they are printed as a whole number with ".0".
	    final double result = divider > 1 ? (double) value / divider : value;
	    return String.format("%.1f %s", result, unit);
	}
	
	/**
	 * Based on the found references in the given reference hash table, mark
	 * in the shared closure hash table, which shared closures are referenced by others
	 * @param scTable Hash map of all required shared closures 
	 * @param refList Hash map of all found references to these shared closures
	 */
	private void markSCList(HashMap<SCKey, HashMap<Integer, SCInfo>> scTable, HashMap<SCKey, ArrayList<Integer>> refList) {
		for (SCKey key : refList.keySet()){
			ArrayList<Integer> versions = refList.get(key);
			// A version can be listed several times when several blocks refer to it; setting the
			// flag again has no further effect.
			for (Integer version : versions){
				HashMap<Integer, SCInfo> scEntry = scTable.get(key);
				// Referenced closures or versions may be missing from the dump
				if (scEntry == null || scEntry.get(version) == null){
					continue;
				}
				scEntry.get(version).isReferenced = true;	
			}
		}
	}

	/**
	 * Compile from the found shared closures a hash table and a list of found references
	 * @param scList XML node list with all shared closures
	 * @param scTable Hash map of all required shared closures 
	 * @param refList List of all found references to shared closures
	 */
	private void buildSClist(NodeList scList, HashMap<SCKey, HashMap<Integer, SCInfo>> scTable, HashMap<SCKey, ArrayList<Integer>> refList) {
		for (int i = 0; i < scList.getLength(); i++) {
			Node sc = scList.item(i);
			Node sc_domain = sc.getAttributes().getNamedItem("Domain");
			Node sc_name = sc.getAttributes().getNamedItem("Name");
			Node sc_copyOnly = sc.getAttributes().getNamedItem("IsCopyOnly");
			// The key combines domain and name; versions of one closure are kept in its own map
			// under this key.
			SCKey key = new SCKey(getTextContent(sc_domain), getTextContent(sc_name));
			NodeList sbList = sc.getChildNodes();
			HashMap<Integer, SCInfo> sbTable = new HashMap<Integer, SCInfo>();

			for (int j = 0; j < sbList.getLength(); j++) {
				Node sb = sbList.item(j);

				// check for valid XML tags
				if (sb.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Node sb_version = sb.getAttributes().getNamedItem("Version");
				Node sb_size = sb.getAttributes().getNamedItem("Size");
				Node sb_markedDel = sb.getAttributes().getNamedItem("MarkedDel");
				Integer sb_version_int = Integer.parseInt(getTextContent(sb_version));
				Long sb_size_long = Long.parseLong(getTextContent(sb_size));
				// IsCopyOnly is an attribute of the closure, so every version under it gets the
				// same flag.
				SCInfo value = new SCInfo(sb_size_long, Boolean.parseBoolean(getTextContent(sb_markedDel)), Boolean.parseBoolean(getTextContent(sc_copyOnly)));
				// A repeated version under one closure replaces the earlier entry.
				sbTable.put(sb_version_int, value);

				NodeList rList = sb.getChildNodes();

				// Build the list of references for the shared closures
				for (int k = 0; k < rList.getLength(); k++) {
					Node r = rList.item(k);
					if (r.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					Node r_domain = r.getAttributes().getNamedItem("Domain");
					Node r_version = r.getAttributes().getNamedItem("Version");
					String r_name = getTextContent(r);
					// Version and attribute values must be numeric, or parsing throws
					// NumberFormatException and the evaluation stops.
					int r_version_int = Integer.parseInt(getTextContent(r_version));
					SCKey r_key = new SCKey(getTextContent(r_domain), r_name);
					Set<SCKey> keys = refList.keySet();
					// References are recorded even when the target closure never appears in the
					// dump; markSCList skips those.
					if (!keys.contains(r_key)) {
						ArrayList<Integer> newList = new ArrayList<Integer>();
						newList.add(r_version_int);
						refList.put(r_key, newList);
					} else {
						ArrayList<Integer> oldList = refList.get(r_key);
						oldList.add(r_version_int);
					}
				}
			}
			scTable.put(key, sbTable);
		}
	}

	private static String getTextContent(Node node){
		// For an attribute node the first child holds its value, and for an R element it holds the
		// reference name; an empty value or a missing attribute leaves no child and causes a
		// NullPointerException.
		return node.getFirstChild().getNodeValue();
	}
	
	/**
	 * This is an inner class, so keys are created through an instance of the enclosing class;
	 * evaluateDumpfile creates one for this reason.
	 */
	public class SCKey implements Comparable<SCKey> {
		public String domain;
		public String name;
		
		public SCKey(String domain, String name){
			this.domain = domain;
			this.name = name;
		}

		public String toString(){
			return this.domain + "/" + this.name;
		}
		
		/**
		 * Only equality is meaningful here: any two different keys compare as 1, so this ordering
		 * is not used for sorting.
		 */
		public int compareTo(SCKey cmp) {
			if (this.domain.compareTo(cmp.domain) == 0 && this.name.compareTo(cmp.name) ==0){
				return 0;
			}
			return 1;
		}
		
		@Override 
		public boolean equals(Object cmp){
			if(this.compareTo((SCKey)cmp) == 0){
				return true;
			}
			return false;
		}
		
		public boolean equals(SCKey cmp){
			if(this.compareTo(cmp) == 0){
				return true;
			}
			return false;
		}
		
		/**
		 * The hash code uses the same two fields as equals, so equal keys land in the same HashMap
		 * bucket.
		 */
		public int hashCode(){
			final int prime = 31;
			int result = 1;
			List<String> strings = new ArrayList<String>();
			strings.add(name);
			strings.add(domain);
	
			 for(String s:strings) {
			result = result*prime + s.hashCode();
			 }
			 return result;
		}
	}
	
	/**
	 * Each instance describes one version of a closure; isReferenced starts false and is set only
	 * by markSCList.
	 */
	public class SCInfo{
		public long size;
		public boolean MarkedDel;
		public boolean isReferenced;
		public boolean isCopyOnly;
		
		public SCInfo(long size, boolean MarkedDel, boolean isCopyOnly){
			this.size = size;
			this.MarkedDel = MarkedDel;
			this.isCopyOnly = isCopyOnly;
		}
		
		public String toString(){
			return "Size:" + size + "||Del:" + MarkedDel + "||Marked:" + isReferenced + "||CO:" + isCopyOnly;
		}
	}
	
	/**
	 * Only domain names are compared, and Arrays.sort is stable, so closures within one domain
	 * keep their table order.
	 */
	private static class SCComparator implements Comparator<SharedClosureInfo>
	{
		public int compare(SharedClosureInfo sc1, SharedClosureInfo sc2)
		{
			return sc1.getDomainName().compareTo(sc2.getDomainName());
		}
	}
	private static class SRComparator implements Comparator<SharedBlockInfo.ReferenceInfo>
	{
		public int compare(SharedBlockInfo.ReferenceInfo sc1, SharedBlockInfo.ReferenceInfo sc2)
		{
			return sc1.getDomainName().compareTo(sc2.getDomainName());
		}
	}
}
