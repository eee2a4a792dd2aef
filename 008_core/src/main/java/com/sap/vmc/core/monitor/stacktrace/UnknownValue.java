package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>UnknownValue</code> indicates a <code>Value</code> which could not be interpreted.  
 */
public interface UnknownValue extends Value {}
