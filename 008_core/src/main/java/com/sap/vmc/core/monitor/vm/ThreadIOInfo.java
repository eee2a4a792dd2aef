package com.sap.vmc.core.monitor.vm;

/**
 * An immutable object containing communication statistic of one thread.
 */
public interface ThreadIOInfo {
    /**
     * @return The number of transferred bytes.
     */
    public long getTransferedIO( );
}
