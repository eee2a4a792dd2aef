package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.monitor.jarm.IJarmDataRecipient;

import java.util.Vector;

/**
 * The data recipients registered in this VM, in the layout ConfMonitorDelegate maintains: the
 * first three in recip_1..recip_3, all further ones in recipVector, recipCount in total.
 */
public class RtSystemData {

    protected static int recipCount;
    protected static IJarmDataRecipient recip_1, recip_2, recip_3;
    protected static Vector recipVector;

    /**
     * Copies the registered recipients into the task. The task consumes and clears its copy, so
     * it gets a vector of its own.
     */
    protected static void copyDataRecipients(JarmTask task) {
        // Under recipLock the count, the three fixed slots and the vector are read as one state,
        // so the task never mixes two registrations.
        synchronized (ConfMonitorDelegate.recipLock) {
            task.recipCount = recipCount;
            task.recip_1 = recip_1;
            task.recip_2 = recip_2;
            task.recip_3 = recip_3;
            // Only recipients beyond the fixed slots are kept in recipVector, so with fewer there
            // is no vector to copy and the task gets null.
            if (recipCount > RtConfig.RECIPFIXEDVARS) {
                task.recipVector = new Vector(recipVector);
            } else {
                task.recipVector = null;
            }
        }
    }
}
