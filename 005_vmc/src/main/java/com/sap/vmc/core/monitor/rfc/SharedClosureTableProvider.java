package com.sap.vmc.core.monitor.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.core.monitor.sharing.SharedBlockInfo;
import com.sap.vmc.core.monitor.sharing.SharedClosureInfo;
import com.sap.vmc.core.monitor.sharing.SharedClosureTableInfo;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Provider for the table of shared closures.<br>
 * <br>
 * This class is the implementation of the RFC for the monitor table of shared closures.<br>
 * For generic features of data provider regarding set filter and selection, sorting and support of hierarchies, see<br>
 * AdminDataHandler.  
 * The main task of this class is to convert implementation specific
 * <code>SharedClosureInfo</code> data into a flat table of type <code>SVMCRT_SHCL_INFO</code>.<br>
 */
public class SharedClosureTableProvider extends AdminDataHandler {
    private static final String PARAM_SHARED_CLOSURE_INFO = "SHARED_CLOSURE_INFO";
    private static final String PARAM_NODES_TO_REFRESH = "NODES_TO_REFRESH";

    public SharedClosureTableProvider() {
        super();
        location = LogManager.getLocation(SharedClosureTableProvider.class.getSimpleName());
    }

    /**
     * See 'refresh visibles' in the table UI.<br>
     * 
     * <br><br><b>Input (custom specific):</b>
     * <br><i>NODES_TO_REFRESH</i>
     * <br><br><b>Output (custom specific):</b>
     * <br><i>SHARED_CLOSURE_INFO of type SVMCRT_SHCL_INFO</i>
     * 
     * <br><br>If input is null or empty the result displays a full table of all closures.<br>
     * The results of this RFC can be filtered by domain name part. <br>
     * 
     */
    public void handleRequest(Call functionCall) throws AbapException, HandlerAbortException {
        atStartRequest(functionCall);
        if (! AdminABAPSecurity.hasDisplaySavedDataPrivilege(this.getClass().getName())) {
            return;
        }
        //Retrieve input/output JCo tables
        JCoTable infoTableRFC = exports.getTable(PARAM_SHARED_CLOSURE_INFO);
        JCoTable expanderRFC = null;
        if(imports != null){
            expanderRFC = imports.getTable(PARAM_NODES_TO_REFRESH);
        }
        infoTableRFC.clear();
        // An absent or empty NODES_TO_REFRESH yields the full table, and NUMBER_OF_CLOSURES is not
        // set in that case.
        if (expanderRFC == null || expanderRFC.getNumRows() == 0){// no expander specified - get full info for all closures 
            SharedClosureTableInfo infoTable = SharedClosureTableInfo.get();
            fillInfoTableRFC(infoTable, infoTableRFC);
        } else{
            // The filtered path writes SIZELONG, so it is only used when the structure definition
            // has that field.
            if(isFilterAvailable()){
                exports.setValue("NUMBER_OF_CLOSURES", fillInfoTableRFCFiltered(expanderRFC, infoTableRFC));
            }else{
                exports.setValue("NUMBER_OF_CLOSURES", fillInfoTableRFC(expanderRFC, infoTableRFC)); 
            }
        }
        setRC(0);
        atEndRequest(functionCall);
    }
    
    /**
     * Check if the filtered (fast) lookup of shared closure names is supported,
     * i.e. the structure SVMCRT_SHCL_INFO has the field SIZELONG.
     */
    public static boolean isFilterAvailable() {
        try {
            // Looks up the structure in the repository of destination "SPACE"; any JCo failure
            // falls back to the unfiltered layout.
            JCoRecordMetaData meta = JCoDestinationManager.getDestination("SPACE").getRepository().
                            getStructureDefinition("SVMCRT_SHCL_INFO");
            if (meta.hasField("SIZELONG")){ 
               return true; 
            }
        } catch (JCoException e) {
            return false;
        }
        return false;
    }

    /**
     * Fill infoTableRFC with data from the filtered visibles table. 
     *
     * @param refreshVisiblesRFC The visible nodes
     * @param infoTableRFC short info on closure table
     * @return total number of shared closures 
     */
    private int fillInfoTableRFC(JCoTable refreshVisiblesRFC, JCoTable infoTableRFC){
        final String method = "fillInfoTableRFC(refreshVisibles)";
        if(bePath) location.entering(method);
        
        // Not thread-safe: the StringBuffer and template are reused per call and PathTokenizer
        // holds static state, so concurrent requests on this provider would corrupt each other's
        // matching.
        StringBuffer nameBuffer = new StringBuffer(128);
        Map<String, SVMCRT_SHCL_INFO> visibles = new HashMap<String, SVMCRT_SHCL_INFO> (200);
        SharedClosureTableInfo.NameInfo[] nameInfo = SharedClosureTableInfo.getNames();

        //Iterate over all visible nodes and fill info accordingly
        refreshVisiblesRFC.firstRow();
        SVMCRT_SHCL_INFO template = new SVMCRT_SHCL_INFO();
        // do/while after firstRow assumes at least one row; handleRequest only calls this with a
        // non-empty table.
        do {
            String part      = refreshVisiblesRFC.getString("PART").trim(); 
            boolean rootScan = false;
            boolean isExpanded = refreshVisiblesRFC.getChar("EXPANDED") != ' ';
            boolean isInternal = refreshVisiblesRFC.getChar("IS_INTERNAL") != ' ';
            if(part.equals(String.valueOf('/'))){
                rootScan = true;
            }
            // Only inspects charAt(0) and so needs a non-empty part; an internal "/" becomes "",
            // which later matches every name.
            if (isInternal && 
                part.charAt(0) == '/') {
                    //remove extra '/' for internal names
                    if (part.length() > 1){
                       part = part.substring(1);
                    } else {
                       part = "";
                    }
            }

            String nodeName = null;
            int partLength  = part.length();
            // PathTokenizer keeps the part in static fields; startsWithPartTokenized and
            // getPartTokens below read this value, so setPart must run before the inner loop for
            // every visible row.
            PathTokenizer.setPart(part);

            //Iterate over all info entries and match with visible node names
            for (int i = 0; i < nameInfo.length; i++) {
                nameBuffer.setLength(0);
                nodeName = nameBuffer.append(nameInfo[i].getDomainName())
                                     .append('/')
                                     .append(nameInfo[i].getName())
                                     .substring(0); 
                // use 'startsWith' to find full name or parent domain name
                if (rootScan || PathTokenizer.startsWithPartTokenized(nodeName)) {
                     int sizeInBytes = 0;
                     template.clear();
                     // The part equals the full closure path, so the row is the closure itself;
                     // only an expanded row gets an entry with blocks and is skipped from size
                     // accumulation.
                     if(nodeName.length() == partLength){
                         // closure prefix is equal to full name
                         template.domainName = nameInfo[i].getDomainName();
                         template.name       = nameInfo[i].getName();
                         template.isCopyOnly = nameInfo[i].isCopyOnly();
                         if(isExpanded){
                             SharedClosureInfo closureInfo = SharedClosureInfo.get(nameInfo[i]);
                             if(closureInfo != null){
                                 template.shBlockInfo = closureInfo.getSharedBlocks();
                             }
                             template.isDeleted    = isDeleted(closureInfo);
                             SVMCRT_SHCL_INFO visibleNode = new SVMCRT_SHCL_INFO(template);
                             visibles.put(visibleNode.getNameKey(), visibleNode);
                             continue;
                        }
                    } else {
                        String[] nodeTokens         = nodeName.split(String.valueOf('/'));
                        int effectiveNodeTokensLength = 0;
                        // A domain ending in '/' yields an empty token before the name, e.g. "/a/"
                        // + "/" + "x" splits to ["", "a", "", "x"]; that empty token is not
                        // counted as a level, giving 3.
                        if(nodeTokens.length > 1 && nodeTokens[nodeTokens.length - 2].equals("")){
                            //domain name ends with '/'
                            effectiveNodeTokensLength = nodeTokens.length - 1;
                        } else {
                            effectiveNodeTokensLength = nodeTokens.length;
                        } 
                        //get shared block info for current closure 
                        SharedClosureInfo closureInfo = SharedClosureInfo.get(nameInfo[i]);
                        if(closureInfo != null){
                            template.shBlockInfo = closureInfo.getSharedBlocks();
                            for(int k = 0; k < template.shBlockInfo.length; k++){
                               sizeInBytes += template.shBlockInfo[k].getSize();  
                            }
                            // Block sizes are summed into sizeInBytes first; the blocks are then
                            // dropped so that a domain or closure row carries only the total.
                            template.clearBlockInfo();
                        }
                        // The closure lies directly below the part, e.g. part "/a" (2 tokens) and
                        // node "/a/x" (3 tokens); its domain row is used, and the name only when
                        // expanded.
                        if(PathTokenizer.getPartTokens().length == effectiveNodeTokensLength - 1) {
                            template.domainName = nameInfo[i].getDomainName();
                            if(isExpanded){
                               template.name = nameInfo[i].getName();
                               template.isCopyOnly = nameInfo[i].isCopyOnly();
                               template.isDeleted  = isDeleted(closureInfo);
                            }
                        } else {
                            if(isExpanded){
                                // Shows the next level below the part: for part "/a" and node
                                // "/a/b/c/x", indexOf('/', 3) finds the slash after "b", giving
                                // "/a/b". This assumes nodeName continues past the part by a '/'.
                                template.domainName = nodeName.substring(0, nodeName.indexOf('/', partLength + 1));
                            } else {
                                //closure name in full path does not match the part
                                template.domainName = part;
                            }
                        }
                    }
                    template.setSize(sizeInBytes);
                    String nameKey = template.getNameKey(); 
                    // Several closures can map to the same domain key; their sizes add up in the
                    // existing entry instead of creating duplicates.
                    SVMCRT_SHCL_INFO visibleNode = visibles.get(nameKey);
                    if(visibleNode == null){
                        visibleNode = new SVMCRT_SHCL_INFO(template);
                    } else {
                        //update 'modifiable' fields
                        visibleNode.shBlockInfo = template.shBlockInfo;
                        // int addition; totals beyond Integer.MAX_VALUE wrap. The filtered path
                        // uses the long size instead.
                        visibleNode.incrementSize(sizeInBytes);
                    }
                    visibles.put(nameKey, visibleNode);
                }
                 
            }
        } while (refreshVisiblesRFC.nextRow());
        //transform values to array
        SVMCRT_SHCL_INFO[] filteredInfo = (SVMCRT_SHCL_INFO[]) (SVMCRT_SHCL_INFO[]) visibles.values().toArray(new SVMCRT_SHCL_INFO[visibles.size()]);

        //Fill info RFC table with filtered closure info
        transferFilteredInfo(filteredInfo, infoTableRFC, false);
        
        if(bePath) location.exiting(method);
        // Returns the count of all known closures, not the number of rows written.
        return  nameInfo.length;
    }

    /**
     * Same as {@link #fillInfoTableRFC(JCoTable, JCoTable)}, but information on all closures is gathered.
     *
     * @param infoTable Information on all closures.
     * @param infoTableRFC Resulting 'template' infoTable.
     */
    private void fillInfoTableRFC(SharedClosureTableInfo infoTable, JCoTable infoTableRFC) {

        final String method = "fillInfoTableRFC(infoTable, infoTableRFC)";
        if (bePath) location.entering(method);

        SharedClosureInfo[] sharedClosureData = infoTable.getSharedClosureInfo();

        infoTableRFC.clear();
        // Rows are appended first, then filled by moving the cursor with nextRow; appendRows
        // leaves the cursor on the first appended row.
        infoTableRFC.appendRows(sharedClosureData.length);
        for (int i = 0; i < sharedClosureData.length; i++) {
            infoTableRFC.setValue("DOMAIN_NAME", sharedClosureData[i].getDomainName());
            infoTableRFC.setValue("NAME", sharedClosureData[i].getName());
            if (sharedClosureData[i].isCopyOnly()) {
                infoTableRFC.setValue("IS_COPY_ONLY", 'X');
            } else {
                infoTableRFC.setValue("IS_COPY_ONLY", ' ');
            }
            SharedBlockInfo[] blocks = sharedClosureData[i].getSharedBlocks();
            JCoTable blocksRFC = infoTableRFC.getTable("BLOCKS");
            blocksRFC.appendRows(blocks.length);
            for (int j = 0; j < blocks.length; j++) {
                blocksRFC.setValue("VERSION", blocks[j].getVersion());
                blocksRFC.setValue("BLOCK_SIZE", blocks[j].getSize());
                if (blocks[j].isMarkedForDeletion()) {
                    blocksRFC.setValue("MARKED_FOR_DEL", 'X');
                } else {
                    blocksRFC.setValue("MARKED_FOR_DEL", ' ');
                }
                blocksRFC.nextRow();
            }
            infoTableRFC.nextRow();
        }

        if (bePath) location.exiting(method);
    }
    
    /**
     * Transfer prepared info into corresponding fields of result info table
     * @param preparedInfoTable Prepared closure information.
     * @param infoTableRFC      Resulting 'template' info table.
     * @param domainFilter      if true, use the improved 'filtered' layout
     */
    private void transferFilteredInfo(SVMCRT_SHCL_INFO[] preparedInfoTable, JCoTable infoTableRFC, boolean domainFilter){
        final String method = "fillInfoTableRFC(preparedInfoTable, infoTableRFC)";
        if (bePath) location.entering(method);
        
        // Sorting and trimming happen before rows are appended, so the row count matches the
        // trimmed entries.
        preparedInfoTable = trimRedundant(preparedInfoTable);
        
        infoTableRFC.clear();
        infoTableRFC.appendRows(preparedInfoTable.length);
        for (int i = 0; i < preparedInfoTable.length; i++) {
            infoTableRFC.setValue("FULL_NAME", preparedInfoTable[i].getFullName());
            infoTableRFC.setValue("DOMAIN_NAME", preparedInfoTable[i].domainName);
            infoTableRFC.setValue("NAME", preparedInfoTable[i].name);
            if (preparedInfoTable[i].isCopyOnly) {
                infoTableRFC.setValue("IS_COPY_ONLY", 'X');
            } else {
                infoTableRFC.setValue("IS_COPY_ONLY", ' ');
            }
            if (preparedInfoTable[i].isDeleted) {
                infoTableRFC.setValue("IS_DELETED", 'X');
            } else {
                infoTableRFC.setValue("IS_DELETED", ' ');
            }
            // The filtered layout sends SIZE as 0 and the real size in SIZELONG, so clients
            // reading this layout must use SIZELONG.
            if (domainFilter){
                // use long storage 
               infoTableRFC.setValue("SIZE",  0);
               infoTableRFC.setValue("SIZELONG", preparedInfoTable[i].getSizeLong());
            } else {
               // use 'old' int storage
               infoTableRFC.setValue("SIZE", preparedInfoTable[i].getSize());
            }
            SharedBlockInfo[] blocks = preparedInfoTable[i].shBlockInfo;
            JCoTable blocksRFC = infoTableRFC.getTable("BLOCKS");
            blocksRFC.appendRows(blocks.length);
            for (int j = 0; j < blocks.length; j++) {
                blocksRFC.setValue("VERSION", blocks[j].getVersion());
                blocksRFC.setValue("BLOCK_SIZE", blocks[j].getSize());
                if (blocks[j].isMarkedForDeletion()) {
                    blocksRFC.setValue("MARKED_FOR_DEL", 'X');
                } else {
                    blocksRFC.setValue("MARKED_FOR_DEL", ' ');
                }
                blocksRFC.nextRow();
            }
            infoTableRFC.nextRow();
        }

        if (bePath) location.exiting(method);
    }

    /**
     * Sort the entries by name key and drop domain entries that are followed by an entry below them.
     *
     * @param info prepared closure information
     * @return sorted entries without redundant domain entries
     */
    private SVMCRT_SHCL_INFO[] trimRedundant(SVMCRT_SHCL_INFO[] info) {
        if (info == null) {
            return null;
        }
        TreeMap<String, SVMCRT_SHCL_INFO> sortedTree = new TreeMap<String, SVMCRT_SHCL_INFO>();
        LinkedList<SVMCRT_SHCL_INFO> detailedClosures = new LinkedList<SVMCRT_SHCL_INFO>();
        for (int i = 0; i < info.length; i++) {
            // Entries that still carry blocks are collected and put again after all others; for
            // equal keys they replace an entry without blocks.
            if (info[i].shBlockInfo.length > 0) {
                detailedClosures.add(info[i]);
            }
            sortedTree.put(info[i].getNameKey(), info[i]);
        }
        //entries with block info take precedence
        ListIterator<SVMCRT_SHCL_INFO> detailedIt = detailedClosures.listIterator();
        while (detailedIt.hasNext()) {
            SVMCRT_SHCL_INFO detailedInfo = detailedIt.next();
            sortedTree.put(detailedInfo.getNameKey(), detailedInfo);
        }
        LinkedList<String> names = new LinkedList<String>(sortedTree.keySet());
        LinkedList<String> resultList = new LinkedList<String>();
        ListIterator<String> it = names.listIterator();
        String prevName = null;
        if (it.hasNext()) {
            prevName = it.next();
        }
        while (it.hasNext()) {
            String nextName = it.next();
            //closures are always kept, domains only if the next entry is not below them
            if (!startsWithTokenized(nextName, prevName)
                    || sortedTree.get(prevName).name.length() > 0) {
                resultList.add(prevName);
            }
            prevName = nextName;
        }
        // The last key has no successor to test and is always kept; prevName stays null only for
        // an empty input.
        if (prevName != null) {
            resultList.add(prevName);
        }
        SVMCRT_SHCL_INFO[] result = new SVMCRT_SHCL_INFO[resultList.size()];
        it = resultList.listIterator();
        for (int i = 0; i < result.length; i++) {
            result[i] = sortedTree.get(it.next());
        }
        return result;
    }

    /**
     * @return true if source starts with part, matched by full path tokens
     */
    private boolean startsWithTokenized(String source, String part) {
        if (part.length() <= source.length() && source.startsWith(part)) {
            if (part.length() == source.length()) {
                return true;
            }
            // Prefix plus equal full tokens, so "/a/b" is not a tokenized prefix of "/a/bc".
            String[] sourceTokens = source.split(String.valueOf('/'));
            String[] partTokens = part.split(String.valueOf('/'));
            for (int j = 0; j < partTokens.length; j++) {
                if (!partTokens[j].equals(sourceTokens[j])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * @return true if the closure is missing or all its blocks are marked for deletion
     */
    private boolean isDeleted(SharedClosureInfo closureInfo) {
        // A closure that can no longer be found is reported as deleted; a closure with no blocks
        // also counts as deleted.
        if (closureInfo == null) {
            return true;
        }
        SharedBlockInfo[] blocks = closureInfo.getSharedBlocks();
        for (int i = 0; i < blocks.length; i++) {
            if (!blocks[i].isMarkedForDeletion()) {
                return false;
            }
        }
        return true;
    }

    /**
     *  Hidden static class holding SVMCRT_SHCL_INFO table row.<br>
     */
    private static class SVMCRT_SHCL_INFO{
        private static final SharedBlockInfo[]  NILL_BLOCK_INFO = new SharedBlockInfo[0];
        /**
         * Shared static buffer: getFullName and getNameKey are not safe to call concurrently, and
         * each returns a fresh String before the buffer is reused.
         */
        private static StringBuffer buffer = new StringBuffer(128);
        
        String      domainName;
        String      name;
        boolean     isCopyOnly;
        boolean     isDeleted;
        SharedBlockInfo[] shBlockInfo;
        private int sizeInBytes;
        private long sizeInBytesLong;
        
        /**
         * Overloaded default constructor.
         */
        SVMCRT_SHCL_INFO() {
            clear();
        }
        
        /**
         * Overloaded copy constructor. 
         * 
         * @param source row to copy
         */
        SVMCRT_SHCL_INFO(SVMCRT_SHCL_INFO source) {
            this.domainName  = source.domainName;
            this.name        = source.name;
            this.isCopyOnly  = source.isCopyOnly;
            this.isDeleted   = source.isDeleted;
            // The block array is copied, so later changes to the template's array slots do not
            // reach the stored row; the block objects themselves are shared.
            this.shBlockInfo = new SharedBlockInfo[source.shBlockInfo.length];
            if (source.shBlockInfo.length > 0){
                System.arraycopy(source.shBlockInfo, 0, shBlockInfo, 0, source.shBlockInfo.length);
            }
            this.sizeInBytes = source.sizeInBytes;
            this.sizeInBytesLong = source.sizeInBytesLong;
        }
        
        /**
         * Clear content
         */
        void clear() {
            name        = "";
            domainName  = "";
            isCopyOnly  = false;
            isDeleted   = false;
            shBlockInfo = NILL_BLOCK_INFO;
            // -1 marks a size that was not set; callers set it before the row is transferred.
            sizeInBytes = -1;
            sizeInBytesLong = -1;
        }

        /**
         * Clear array of blocks
         */
        void clearBlockInfo() {
            shBlockInfo = NILL_BLOCK_INFO;
        }
        
        /**
         * @return full name
         */
        String getFullName() {
           buffer.setLength(0);
           if(this.name.length() > 0 ){
               return buffer.append(this.domainName)
                            .append('/')
                            .append(this.name)
                            .substring(0);
           }
           return this.domainName; 
        }

        /**
         * @return name key, that includes copy only prefix, is used for closure content lookup
         */
        String getNameKey() {
           buffer.setLength(0);
           if(this.name.length() > 0 ){
               String prefix = null;
               if(this.isCopyOnly) {
                   prefix = "C_";
               } else {
                   prefix = "M_";
               }
               return buffer.append(this.domainName)
                            .append('/')
                            .append(prefix)
                            .append(this.name)
                            .substring(0);
           }
           return this.domainName; 
        }
        
        /**
         * @param sizeInBytes set size of closure in bytes
         */
        void setSize(int sizeInBytes) {
            this.sizeInBytes = sizeInBytes;
        }

        /**
         * @param sizeInBytes increment size of closure in bytes
         */
        void incrementSize(int sizeInBytes) {
            this.sizeInBytes += sizeInBytes;
        }
        
        /**
         * @param sizeInBytesLong size in bytes as a long value
         */
        void setSizeLong(long sizeInBytesLong) {
            this.sizeInBytesLong = sizeInBytesLong;
        }

        /**
         * @param sizeInBytesLong size to be added in bytes 
         */
        void incrementSizeLong(long sizeInBytesLong) {
            this.sizeInBytesLong += sizeInBytesLong;
        }

        /**
         * @return  size in bytes
         */
        long getSizeLong(){
            // With blocks present the size is recomputed from them and the stored value is
            // ignored.
            if(shBlockInfo.length > 0){
               long calculatedSize = 0;
               for(int i = 0; i < shBlockInfo.length; i++){
                   calculatedSize += shBlockInfo[i].getSize();
               }
               return calculatedSize;
            }
            return sizeInBytesLong;
        }

        /**
         * @return  size in bytes as int
         */
        int getSize() {
            if(shBlockInfo.length > 0){
                int calculatedSize = 0;
                for(int i = 0; i < shBlockInfo.length; i++){
                    calculatedSize += shBlockInfo[i].getSize();
                }
                return calculatedSize;
            }
            return sizeInBytes;
        }
    }
    
    /**
     * Split closure name into tokens.
     */
    private static class PathTokenizer {
        private static String   pathPart = null;
        private static String[] partTokens = null;
        
        static void setPart(String _part) {
            if (_part == null)return;
            pathPart    = _part;
            partTokens  = _part.split(String.valueOf('/'));
        }
        
        static String[] getPartTokens() {
            return partTokens;
        }
        
        static boolean startsWithPartTokenized(String source) {
            // pathPart must have been set by setPart; otherwise this throws NullPointerException.
            if (pathPart.length() > source.length() || 
                ! source.startsWith(pathPart)) return false;
            if (source.length() == pathPart.length()) return true;
            //match by full tokens instead of using 'equals'
            String[] sourceTokens = source.split(String.valueOf('/'));
            // The source is at least as long as the part here, so it has at least as many tokens.
            for(int j = 0; j < partTokens.length; j++){
                if(! partTokens[j].equals(sourceTokens[j])) {
                    return false; 
                }
            }
            return true;
        }
    }



    /**
     * Fill information from visible nodes (let's say from one directory level) into infoTableRFC 
     * With the  filtered (fast) lookup we only get information about closures that have content
     * with the specified filter. The result table will be much shorter 
     * 
     * @param refreshVisiblesRFC All information on visible nodes.
     * @param infoTableRFC       Resulting 'template' info table.
     * @return total number of shared closures
     */
    private int fillInfoTableRFCFiltered(JCoTable refreshVisiblesRFC, JCoTable infoTableRFC){
        final String method = "fillInfoTableRFC(refreshVisibles)";
        if(bePath) location.entering(method);
        
        StringBuffer nameBuffer = new StringBuffer(128);
        Map<String, SVMCRT_SHCL_INFO> visibles = new HashMap<String, SVMCRT_SHCL_INFO> (200);
        // Array holder so getNamesFiltered can write the total closure count back; stays -1 if it
        // never updates it.
        int[] numClosures = {-1};

        //Iterate over all visible nodes and fill info accordingly
        refreshVisiblesRFC.firstRow();
        SVMCRT_SHCL_INFO template = new SVMCRT_SHCL_INFO();
        do{
            String part      = refreshVisiblesRFC.getString("PART").trim();
            boolean rootScan = false;
            boolean isExpanded = refreshVisiblesRFC.getChar("EXPANDED") != ' ';
            boolean isInternal = refreshVisiblesRFC.getChar("IS_INTERNAL") != ' ';
            boolean isClosure = refreshVisiblesRFC.getChar("IS_CLOSURE") != ' ';
            boolean isCopyOnly = refreshVisiblesRFC.getChar("IS_COPY_ONLY") != ' ';
            if(part.equals(String.valueOf('/'))){
                rootScan = true;
            }
            if (isInternal && 
                part.charAt(0) == '/') {
                    //remove extra '/' for internal names
                    if (part.length() > 1){
                       part = part.substring(1);
                    } else {
                       part = ""; 
                    }
            }

            String nodeName = null;
            int partLength  = part.length();
            PathTokenizer.setPart(part);
            long sizeInBytesLong = 0;
            
            template.clear();
            // For a closure row the part is the full path, split at its last '/' into domain and
            // name; the getNamesFiltered call only refreshes the count.
            if(isClosure){
                // only updates the total number of closures
                SharedClosureTableInfo.getNamesFiltered("NO_DOMAIN", true, numClosures);
                template.domainName = part.substring(0, part.lastIndexOf('/'));
                template.name = part.substring(part.lastIndexOf('/') + 1);
                template.isCopyOnly = isCopyOnly;
                if(isExpanded){
                    // Looks up by name key, so the row's IS_COPY_ONLY flag must match the stored
                    // closure to find it.
                    SharedClosureInfo closureInfo = SharedClosureInfo.get(template.getNameKey());
                    if(closureInfo != null){
                        // get block info for this closure
                        template.shBlockInfo = closureInfo.getSharedBlocks();
                    }
                    template.isDeleted    = isDeleted(closureInfo);
                    SVMCRT_SHCL_INFO visibleNode = new SVMCRT_SHCL_INFO(template);
                    visibles.put(visibleNode.getNameKey(), visibleNode);
                } 
            } else {
                // create a filter part which ends with '/'
                String filterPart;
                // An internal part of just "/" reduced to "" is used as it is.
                if (part.length() > 0 && part.charAt(part.length() - 1)!= '/') {
                    filterPart =part + '/';
                } else {
                    filterPart = part; 
                }
                SharedClosureTableInfo.NameInfo[] nameInfo = SharedClosureTableInfo.getNamesFiltered(filterPart, rootScan, numClosures);
                for (int i = 0; i < nameInfo.length; i++) {
                    nameBuffer.setLength(0);
                    nodeName = nameBuffer.append(nameInfo[i].getDomainName())
                    .append('/')
                    .append(nameInfo[i].getName())
                    .substring(0); 
                    sizeInBytesLong = 0;

                    template.clear();
                    if(! nameInfo[i].isDomainOnly()) {
                        //it is a closure
                        String[] nodeTokens         = nodeName.split(String.valueOf('/'));
                        int effectiveNodeTokensLength = 0;
                        if(nodeTokens.length > 1 && nodeTokens[nodeTokens.length - 2].equals("")){
                            //domain name ends with '/'
                            effectiveNodeTokensLength = nodeTokens.length - 1;
                        } else {
                            effectiveNodeTokensLength = nodeTokens.length;
                        } 
                        //get shared block info for current closure 
                        SharedClosureInfo closureInfo = SharedClosureInfo.get(nameInfo[i]);
                        if(closureInfo != null){
                            //get blockInfo of the current closure
                            template.shBlockInfo = closureInfo.getSharedBlocks();
                            for(int k = 0; k < template.shBlockInfo.length; k++){
                                sizeInBytesLong += template.shBlockInfo[k].getSize();  
                            }
                            template.clearBlockInfo();
                        }
                        if(PathTokenizer.getPartTokens().length == effectiveNodeTokensLength - 1) {
                            // the closure lies directly below the part; its name is shown only if expanded
                            template.domainName = nameInfo[i].getDomainName();
                            if(isExpanded){
                                template.name = nameInfo[i].getName();
                                template.isCopyOnly = nameInfo[i].isCopyOnly();
                                template.isDeleted  = isDeleted(closureInfo);
                            }
                        }else {
                            // the path to the filter is not complete so do not show name 
                            // set domain to the next level
                            if(isExpanded){
                                template.domainName = nodeName.substring(0, nodeName.indexOf('/', partLength + 1));
                            } else {
                                //closure name in full path does not match the part
                                template.domainName = part;
                            }
                        }
                    } else{
                        // only domain -> skip domains without a leading '/', they are not shown
                        if (nameInfo[i].getDomainName().length() > 0 && nameInfo[i].getDomainName().charAt(0) != '/') {
                            continue;
                        } else {
                            // if the domain is deeper than the filter, use the next level below the part,
                            // otherwise use the current name; put one entry for the domain

                            int currentDepth = getDomainDepth(nameInfo[i].getDomainName());
                            int filterDepth = getDomainDepth(filterPart);
                            // Compares depths of the domain and the filter; e.g. "/a/b/c" has
                            // depth 2 and filter "/a/" has depth 1, so the entry is cut to the
                            // next level "/a/b".
                            if(currentDepth != filterDepth) {
                                template.domainName = nodeName.substring(0, nodeName.indexOf('/', partLength + 1));
                            } else {
                                template.domainName = nodeName;
                            } 
                            // Domain-only entries report their own stored size instead of a block
                            // sum.
                            sizeInBytesLong = nameInfo[i].getDomainSize();
                        }
                    }
                    template.setSizeLong(sizeInBytesLong);
                    String nameKey = template.getNameKey(); 
                    SVMCRT_SHCL_INFO visibleNode = visibles.get(nameKey);
                    if(visibleNode == null){
                        visibleNode = new SVMCRT_SHCL_INFO(template);
                    } else {
                        //update 'modifiable' fields
                        visibleNode.shBlockInfo = template.shBlockInfo;
                        visibleNode.incrementSizeLong(sizeInBytesLong);
                    }
                    visibles.put(nameKey, visibleNode);
                }
            }
        } while (refreshVisiblesRFC.nextRow());
        //transform values to array
        SVMCRT_SHCL_INFO[] filteredInfo = (SVMCRT_SHCL_INFO[]) (SVMCRT_SHCL_INFO[]) visibles.values().toArray(new SVMCRT_SHCL_INFO[visibles.size()]);

        //Fill info RFC table with filtered closure info
        transferFilteredInfo(filteredInfo, infoTableRFC, true);
        if(bePath) location.exiting(method);
        // Reports the count set by getNamesFiltered, which may be -1 when no call updated it.
        return numClosures[0];
    }
    
    /**
     * count the number of '/' in the domain name, ignoring the last character
     */
    private int getDomainDepth(String domainName){
       int result = 0;
       // The last character is skipped so that a trailing '/' does not add a level: "/a/" and "/a"
       // both give 1.
       for (int i = 0; i < domainName.length() - 1; i++){
           if(domainName.charAt(i) == '/'){
               result++;
           }
       }
       return result; 
    }

    
}
