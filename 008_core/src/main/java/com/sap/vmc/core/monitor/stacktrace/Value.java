package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>Value</code> represents different kinds of values within an {@link ExtendedStackTrace}.
 * Values might implement more specific value interfaces, for example {@link ShortValue} 
 * for the value of a <code>short</code> variable.
 */
public interface Value {}
