package com.sap.vmc.sat;

/**
 * Marks the classes of the single activity trace (SAT): the SAT controller,
 * the CPT and E2E tracing that write its records, and the administration
 * handlers that read them.
 */
public interface SatConstants {
}
