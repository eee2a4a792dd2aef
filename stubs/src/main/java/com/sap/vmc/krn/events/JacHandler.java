// Stand-in for the kernel's token of one call from ABAP into Java (JAC): the values ABAP passed, and
// the Java handler object that an RFC call made by ABAP during the JAC call is to reach.
package com.sap.vmc.krn.events;

import java.util.ArrayList;
import java.util.List;

/**
 * One running JAC call. The JAC server creates it with the values sent by the ABAP side.
 */
public class JacHandler {

    /** The JAC calls running, oldest first. */
    private static final List<JacHandler> RUNNING = new ArrayList<JacHandler>();

    private final String[] values;
    private Object jacHandlerForJCoCall;

    public JacHandler(String[] values) {
        this.values = values;
    }

    /** The value at that position as a string; null if ABAP passed none there. */
    public String getJavaInString(int index) {
        return index >= 0 && index < values.length ? values[index] : null;
    }

    /** The value at that position as an integer; 0 if ABAP passed none there. */
    public long getJavaInInteger(int index) {
        String value = getJavaInString(index);
        return value == null || value.trim().length() == 0 ? 0 : Long.parseLong(value.trim());
    }

    /** Makes the Java handler object the one that an RFC call from ABAP during this JAC call reaches. */
    public void prepareJCoCall(Object javaHandler) {
        synchronized (RUNNING) {
            jacHandlerForJCoCall = javaHandler;
        }
    }

    /** The Java handler object prepared by the newest running JAC call, or null. */
    public static Object getJacHandlerForJCoCall() {
        synchronized (RUNNING) {
            for (int i = RUNNING.size() - 1; i >= 0; i--) {
                if (RUNNING.get(i).jacHandlerForJCoCall != null) {
                    return RUNNING.get(i).jacHandlerForJCoCall;
                }
            }
            return null;
        }
    }

    /** Marks the call as running; returns the number of calls that ran already. */
    public int begin() {
        synchronized (RUNNING) {
            RUNNING.add(this);
            return RUNNING.size() - 1;
        }
    }

    public void end() {
        synchronized (RUNNING) {
            RUNNING.remove(this);
        }
    }
}
