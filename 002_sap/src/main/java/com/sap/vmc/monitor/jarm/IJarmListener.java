package com.sap.vmc.monitor.jarm;

/**
 * A communication partner of the monitor that registers under its name.
 */
public interface IJarmListener {
}
