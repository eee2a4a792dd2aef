package com.sap.vmc.core.monitor.stacktrace;

/**
 *
 * <code>NonNullValue</code> marks {@link Value}s which are not <code>null</code>.
 */
public interface NonNullValue extends Value {}
