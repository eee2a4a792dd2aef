package com.sap.vmc.core.monitor.vm;

/**
 * An immutable object containing specific information of one thread.
 */
public interface ThreadSnapshot {
    /**
     * @return The thread numerical id (as returned by ExecEnv).
     */
    public int getNumericalThreadId( );

    /**
     * @return An immutable info object for the current thread time.
     */
    public ThreadTimeInfo getThreadTimeInfo( );
    /**
     * @return An immutable info object for the current memory consumption.
     */
    public ThreadMemoryInfo getThreadMemoryInfo( );
    /**
     * @return An immutable info object for the current communication statistic.
     */
    public ThreadIOInfo getThreadIOInfo( );
    /**
     * @return An immutable info object for an additional state information.
     */
    public ThreadStateInfo getThreadStateInfo( );
    /**
     * @return An immutable info object for an additional app attributes.
     */
    public ThreadAppInfo getThreadAppInfo( );
}
