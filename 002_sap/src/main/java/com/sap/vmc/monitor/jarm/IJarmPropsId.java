package com.sap.vmc.monitor.jarm;

/**
 * The handle a communication partner gets for its registered properties.
 */
public interface IJarmPropsId {
}
