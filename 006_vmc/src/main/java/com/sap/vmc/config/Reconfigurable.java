package com.sap.vmc.config;

/**
 * A configurable service that accepts changed configurations while it runs.
 */
public interface Reconfigurable {
}
