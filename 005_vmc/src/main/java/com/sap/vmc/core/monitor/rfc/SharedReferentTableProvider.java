/*
 * Answers an RFC request by listing every shared referent in the TABLE export, after a
 * run-privilege check. Column 0 holds the numeric id as a decimal string (id 42 becomes "42") and
 * column 1 holds the name.
 */
package com.sap.vmc.core.monitor.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.core.monitor.sharing.SharedReferentInfo;
import com.sap.vmc.core.monitor.sharing.SharedReferentTableInfo;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

public class SharedReferentTableProvider extends AdminDataHandler {


  public void handleRequest (Call call) throws AbapException, HandlerAbortException {
    atStartRequest(call);

    if (!AdminABAPSecurity.hasRunPrivilege(getClass().getName())) {
      return;
    }
    
    JCoTable table = exports.getTable("TABLE");
    // Cleared first so that rows from any earlier fill do not remain ahead of the new rows.
    table.clear();

    SharedReferentTableInfo referentTable = SharedReferentTableInfo.get();
    SharedReferentInfo[] referents = referentTable.getReferents();
    table.appendRows(referents.length);
    for (int i = 0; i < referents.length; ++i) {
      table.setValue(0, Long.toString(referents[i].getId()));
      table.setValue(1, referents[i].getName());
      table.nextRow();
    }

    atEndRequest(call);
  }
}
