package com.sap.vmc.logging.impl.pluggable.logical;

import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.impl.config.FilterConfiguration;
import com.sap.vmc.logging.impl.logical.Filter;
import com.sap.vmc.logging.impl.logical.LogMessage;

/**
 * This class implements {@link com.sap.vmc.logging.impl.logical.Filter}
 * interface for LoggingService. It provides filter operation on log message
 * severity.
 */
public class SeverityFilter
    implements
      Filter
{
    /**
     * Lowest severity level that allows to log the message. The level is one of
     * the {@link com.sap.vmc.logging.Severity Severity} constants.
     */
    private int severity;

    /**
     * Empty default constructor.
     */
    public SeverityFilter()
    {
    }

    /**
     * Configures the filter with the given configuration.
     * 
     * @param fConfig
     *          the filter configuration.
     * @throws WrongConfigException
     *           if the configuration used is not suitable for the filter.
     * @see com.sap.vmc.logging.impl.logical.Filter#configure(FilterConfiguration)
     */
    public void configure(FilterConfiguration fConfig)
            throws WrongConfigException
    {
        // Messages whose severity is below this value are rejected by beLogged().
        this.severity = fConfig.getSeverity();
    }

    /**
     * Ask the filter if the given log message can be logged by the filter.
     * 
     * @param msg
     *          semantic log record representation.
     * @return <CODE>true</CODE> if the message can be logged by the filter.
     * @see com.sap.vmc.logging.impl.logical.Filter#beLogged(LogMessage)
     */
    public boolean beLogged(LogMessage msg)
    {
        // Inclusive threshold: a message whose severity equals the configured level passes.
        return msg.getSeverity() >= this.severity;
    }

}
