/*
 * Holds constants: a message class string and six integer resource keys numbered 0 through 5.
 */
package com.sap.vmc.transport.impl;

public interface ResourceKeys {

    public static final String MESSAGE_CLASS = "SVMCRT_TRANSPORT";

    /**
     * Keys run consecutively from zero, and each value is distinct.
     */
    public static final int RK_RESOURCE_MANAGER_NOT_FOUND       = 0;
    public static final int RK_NO_CONNECTION_TO_CLASSLOADING    = 1;
    public static final int RK_UNKNOWN_TRANSPORT_COMMAND        = 2;
    public static final int RK_COMMAND_EXECUTION_FAILED         = 3;
    public static final int RK_INTEGRATION_FAILED               = 4;
    public static final int RK_DATABASE_ACCESS_FAILED           = 5;

}
