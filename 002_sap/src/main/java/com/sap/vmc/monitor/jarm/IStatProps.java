package com.sap.vmc.monitor.jarm;

/**
 * The statistic properties a communication partner registers with.
 */
public interface IStatProps {
}
