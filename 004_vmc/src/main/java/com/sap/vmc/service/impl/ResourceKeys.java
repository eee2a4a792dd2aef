package com.sap.vmc.service.impl;

/**
 * Marks the classes of the service framework whose log messages belong to its message class.
 */
public interface ResourceKeys {
}
