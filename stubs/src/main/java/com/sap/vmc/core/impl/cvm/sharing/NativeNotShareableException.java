// Stand-in for the VM's refusal to share an object graph (see NativeSharedClosureImpl).
package com.sap.vmc.core.impl.cvm.sharing;

/**
 * An object of the graph cannot be shared: its class and the reason code (1: not serializable).
 */
public class NativeNotShareableException extends Exception {

    public Class clazz;
    public int reasonCode;

    public NativeNotShareableException(Class clazz, int reasonCode, String message) {
        super(message);
        this.clazz = clazz;
        this.reasonCode = reasonCode;
    }
}
