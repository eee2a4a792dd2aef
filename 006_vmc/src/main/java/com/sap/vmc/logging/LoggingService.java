package com.sap.vmc.logging;

/**
 * The logging service: the logs that are configured and used, and readers over them.
 */
public interface LoggingService {

    /** @return the names of all configured logical logs */
    public String[] getLogicalLogNames();

    /** @return the names of the logical logs that can be read */
    public String[] getReadableLogNames();

    /** @return the names of the logical logs in use */
    public String[] getUsedLogNames();

    /**
     * @return a reader over the given logical logs, or <code>null</code> if none of them is configured
     */
    public LogReader getLogReader(String[] logicalLogNames);
}
