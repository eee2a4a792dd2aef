package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>StringReference</code> represents a <code>java.lang.String</code> in a monitored VM.
 */
public interface StringReference extends Reference {
    /**
     * Returns the value of the string.
     * 
     * @return the value of the string.
     */
    public String getValue();
}
