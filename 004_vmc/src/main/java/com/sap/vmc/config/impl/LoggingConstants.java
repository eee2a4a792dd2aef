package com.sap.vmc.config.impl;

/**
 * Marks the classes of the configuration management whose log messages belong to its message
 * class (SVMCRT_CONF_MGM).
 */
public interface LoggingConstants {
}
