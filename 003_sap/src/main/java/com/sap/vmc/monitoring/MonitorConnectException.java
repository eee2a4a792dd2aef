package com.sap.vmc.monitoring;

/**
 * This exception is thrown when a connection to the monitoring service could
 * not be established.
 *
 */
public class MonitorConnectException extends VMCMonitorException {
    private static final long serialVersionUID = 6040878400011044873L;

    private static final int MESSAGE_ID = 2;

    /**
     * Creates a new exception object with specified root exception and sets the
     * message code.
     *
     * @param t
     *            specifies the root exception
     */
    public MonitorConnectException(Throwable t) {
        // The message code is fixed and takes no parameters. The null message class makes the
        // class default to the package message class.
        super(t);
        setMessageParameters(null, MESSAGE_ID, null);
    }

    /**
     * @see VMCMonitorException#setMessageParameters(String, int, String[])
     */
    protected void setMessageParameters(String msgClass, int msgCode, String[] params) {
        setMessageClass(msgClass);
        messageCode = msgCode;
        messageParams = params;
    }
}
