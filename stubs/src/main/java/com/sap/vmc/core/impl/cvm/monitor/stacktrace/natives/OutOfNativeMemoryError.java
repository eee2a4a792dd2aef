// Stand-in for the VM's error when an extended stack trace does not fit its native buffer.
package com.sap.vmc.core.impl.cvm.monitor.stacktrace.natives;

/**
 * The extended stack trace would be larger than the VM can hand out.
 */
public class OutOfNativeMemoryError extends Error {
}
