// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): thresholds that turn a value into an alert.
package com.sap.mona.api;

/**
 * Limits that the central monitor would turn reported values into alerts with; it is not here, so
 * the limits are taken and not kept.
 */
public abstract class Thresholds {

    Thresholds() {
    }
}
