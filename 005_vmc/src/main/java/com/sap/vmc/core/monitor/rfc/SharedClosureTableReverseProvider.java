/*
 * Answers an RFC request for the shared closures that reference one given closure. It reads the
 * closure's domain, name, version and copy-only flag from an import structure and asks
 * SharedClosureTableInfo.getClosuresReverse for the matches. Each match is copied into the
 * SHARED_CLOSURE_INFO export table, with a nested BLOCKS table per closure. The inherited
 * atStartRequest runs first and atEndRequest closes the request. A caller without the
 * display-saved-data privilege gets an early return before any export is written.
 */
package com.sap.vmc.core.monitor.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.core.monitor.sharing.SharedBlockInfo;
import com.sap.vmc.core.monitor.sharing.SharedClosureInfo;
import com.sap.vmc.core.monitor.sharing.SharedClosureTableInfo;
import com.sap.vmc.logging.Location;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

public class SharedClosureTableReverseProvider extends AdminDataHandler {

    /**
     * Import structure and its field names, which identify the closure whose referencing closures
     * are looked up.
     */
    private static final String PARAM_SHARED_CLOSURE_INFO_IMPORT = "REFERENCED_CLOSURE_INFO";
    private static final String PARAM_SHARED_CLOSURE_DOMAIN = "SCDOMAIN";
    private static final String PARAM_SHARED_CLOSURE_NAME = "SCNAME";
    private static final String PARAM_SHARED_CLOSURE_VERSION = "VERSION";
    private static final String PARAM_SHARED_CLOSURE_IS_COW = "IS_COPY_ONLY";

    private static final String PARAM_SHARED_CLOSURE_INFO_EXPORT = "SHARED_CLOSURE_INFO";

    private static final Location LOC = Location
            .getLocation(SharedClosureTableReverseProvider.class);


    
    public void handleRequest(Call call) throws AbapException,
            HandlerAbortException {
        atStartRequest(call);

        if (!AdminABAPSecurity.hasDisplaySavedDataPrivilege(getClass()
                .getName())) {
            return;
        }

        LOC.debugT("SharedClosureTableReverseProvider");
        
        // Holds Integer.MAX_VALUE until the real count is set near the end, so any path that
        // leaves by exception in between leaves this value in the export.
        exports.setValue("NUMBER_OF_CLOSURES", java.lang.Integer.MAX_VALUE);
        
        JCoStructure inputStruc = imports.getStructure(PARAM_SHARED_CLOSURE_INFO_IMPORT);
        
        String domainName = inputStruc.getString(PARAM_SHARED_CLOSURE_DOMAIN);
        String closureName = inputStruc.getString(PARAM_SHARED_CLOSURE_NAME);
        int closureVersion = inputStruc.getInt(PARAM_SHARED_CLOSURE_VERSION);
        char scType = inputStruc.getChar(PARAM_SHARED_CLOSURE_IS_COW);
        // 'X' or 'C' means copy-only; any other character, such as a blank, gives false.
        boolean isCOW = ((scType == 'X' || scType == 'C') ? true : false);
        JCoTable infoTableRFC = exports.getTable(PARAM_SHARED_CLOSURE_INFO_EXPORT);

        LOC.debugT("Performing getClosuresReverse for: " + domainName + " - "
                + closureName + " - " + closureVersion + " - IsCOW: " + isCOW);

        SharedClosureTableInfo scRevTable = null;
        try {
            scRevTable = SharedClosureTableInfo.getClosuresReverse(domainName,
                    closureName, closureVersion, isCOW);
        } catch (java.lang.Error err) {
            String msg = "Potential mismatch between parts of CFW";
            LOC.errorT(msg);
            throw err;
        }
        
        // A null table, as opposed to an empty one, becomes the ABAP exception SYSTEM_FAILURE.
        if (scRevTable == null) {
            String msg = "Potential mismatch between CFW and KERNEL";
            LOC.errorT(msg);
            throw new com.sap.conn.jco.AbapException("SYSTEM_FAILURE", msg);
        }

        SharedClosureInfo[] scRevTableA = scRevTable.getSharedClosureInfo();

        // The block runs only when the array has at least one entry; with an empty array the
        // export table is not cleared and only a count of zero is written.
        if ((scRevTableA.length > 0)
                || ((scRevTableA.length == 1) && (scRevTableA[0].getName()
                        .length() > 0))) {
            infoTableRFC.clear();
            infoTableRFC.appendRows(scRevTableA.length);

            for (SharedClosureInfo scEntry : scRevTableA) {
                infoTableRFC.setValue("DOMAIN_NAME", scEntry.getDomainName());
                infoTableRFC.setValue("NAME", scEntry.getName());
                SharedBlockInfo[] sbList = scEntry.getSharedBlocks();
                // Nested table of the current closure row; its rows are appended up front and
                // filled in order, one per shared block.
                JCoTable blocksRFC = infoTableRFC.getTable("BLOCKS");
                blocksRFC.appendRows(sbList.length);

                for (SharedBlockInfo sbEntry : sbList) {
                    blocksRFC.setValue("VERSION", sbEntry.getVersion());
                    blocksRFC.setValue("BLOCK_SIZE", sbEntry.getSize());
                    if (sbEntry.isMarkedForDeletion()) {
                        // 'X' flags a block marked for deletion, a blank one that is not.
                        blocksRFC.setValue("MARKED_FOR_DEL", 'X');
                    } else {
                        blocksRFC.setValue("MARKED_FOR_DEL", ' ');
                    }
                    blocksRFC.nextRow();
                }
                infoTableRFC.nextRow();
            }

        }

        exports.setValue("NUMBER_OF_CLOSURES", scRevTableA.length);

        setRC(0);
        atEndRequest(call);
    }

}
