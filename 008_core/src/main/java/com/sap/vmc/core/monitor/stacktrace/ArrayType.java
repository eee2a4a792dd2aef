package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>ArrayType</code> represents metadata of an array in a monitored VM.
 */
public interface ArrayType extends Type {}
