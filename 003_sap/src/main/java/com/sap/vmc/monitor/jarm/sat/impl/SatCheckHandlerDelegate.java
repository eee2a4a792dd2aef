package com.sap.vmc.monitor.jarm.sat.impl;

import com.sap.vmc.monitor.jarm.ConfMonitor;
import com.sap.vmc.monitor.jarm.IJarmDataRecipient;
import com.sap.vmc.monitor.jarm.impl.LogKeys;
import com.sap.vmc.monitor.jarm.impl.LogWriter;
import com.sap.vmc.monitor.jarm.sat.ISatCheck;
import com.sap.vmc.monitor.jarm.sat.ISatCheckHandlerDelegate;

import java.util.Hashtable;

/**
 * The singleton class SatCheckHandlerDelegate hides the traceability check implementation for
 * the SAT JARM traceability: a registered ISatCheck decides, through the CPT data recipient,
 * which requests are written as CPT records. The check is hashed to its data recipient, so that
 * it can be deregistered.
 */
public class SatCheckHandlerDelegate implements ISatCheckHandlerDelegate {

    private static SatCheckHandlerDelegate instance = new SatCheckHandlerDelegate();

    /**
     * One CPT recipient is shared by all checks. Registering a check makes it that recipient's
     * check.
     */
    private static CPTJarmDataRecipient cptRecipient = new CPTJarmDataRecipient();

    // for deregistration
    private static Hashtable satCheckToRecipient = new Hashtable(15);

    private SatCheckHandlerDelegate() {
    }

    /**
     * Returns the sole instance of this class.
     */
    public static SatCheckHandlerDelegate getInstance() {
        return instance;
    }

    /**
     * Registers the check for request traceability; a check already registered is refused.
     */
    public boolean registerSatCheck(ISatCheck iSatCheck) {
        // Null and an already hashed check are refused before the recipient is touched.
        if (iSatCheck == null || satCheckToRecipient.get(iSatCheck) != null) {
            LogWriter.logWriteError(0, LogKeys.STH_REG_FAILED);
            return false;
        }
        // The previous check is kept, so a failed registration leaves the recipient as it was.
        ISatCheck previousCheck = cptRecipient.iSatCheck;
        cptRecipient.iSatCheck = iSatCheck;
        if (ConfMonitor.registerDataRecipient(cptRecipient)) {
            // The check is hashed only after ConfMonitor took the recipient, so a failed
            // registration leaves nothing to deregister.
            satCheckToRecipient.put(iSatCheck, cptRecipient);
            LogWriter.logWriteInfo(0, LogKeys.STH_REG_SUCC);
            return true;
        }
        cptRecipient.iSatCheck = previousCheck;
        LogWriter.logWriteError(0, LogKeys.STH_REG_FAILED);
        return false;
    }

    /**
     * Deregisters the check and its data recipient.
     */
    public boolean deRegisterSatCheck(ISatCheck iSatCheck) {
        IJarmDataRecipient recip;
        if (iSatCheck == null
            || (recip = (IJarmDataRecipient) satCheckToRecipient.remove(iSatCheck)) == null) {
            LogWriter.logWriteError(0, LogKeys.STH_DEREG_FAILED);
            return false;
        }
        // The table entry is already gone, whatever ConfMonitor returns.
        return ConfMonitor.deRegisterDataRecipient(recip);
    }
}
