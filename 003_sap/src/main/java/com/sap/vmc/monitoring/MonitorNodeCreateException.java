package com.sap.vmc.monitoring;

/**
 * This exception is thrown when a node of the monitoring tree could not be
 * created.
 *
 */
public class MonitorNodeCreateException extends VMCMonitorException {
    private static final long serialVersionUID = 4336672536292316252L;

    private static final int MESSAGE_ID = 3;

    /**
     * Constructs a new <code>MonitorNodeCreateException</code> for the
     * specified node name and cause.
     *
     *
     * @param nodeName
     *            specifies the name of the monitoring node
     * @param t
     *            specifies the root exception
     *
     * @see VMCMonitorException#VMCMonitorException(Throwable)
     */
    public MonitorNodeCreateException(String nodeName, Throwable t) {
        // The node name is passed as the single message parameter under a fixed code and the
        // default message class.
        super(t);
        setMessageParameters(null, MESSAGE_ID, new String[] { nodeName });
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
