package com.sap.vmc.monitoring;

/**
 * This exception is thrown when any error occurs during monitoring management.
 *
 */
public class MonitorValueException extends VMCMonitorException {
    private static final long serialVersionUID = -4858658605427365321L;

    /**
     * Creates a new exception object with specified parameters.
     *
     * @param msgClass
     *            specifies the message class for the message resource bundle
     * @param msgCode
     *            specifies the message code for the message
     * @param params
     *            specifies the parameters
     * @param clearText
     *            specifies the exception's message displayed to the user.
     */
    public MonitorValueException(String msgClass, int msgCode, String[] params, String clearText) {
        // The clear text becomes the detail message; the class, code and params are kept
        // separately for the resource lookup.
        super(clearText);
        setMessageParameters(msgClass, msgCode, params);
    }

    /**
     * Creates a new exception object with specified parameters and sets the
     * root exception of this exception.
     *
     * @param msgClass
     *            specifies the message class for the message resource bundle
     * @param msgCode
     *            specifies the message code for the message
     * @param params
     *            specifies the parameters
     * @param clearText
     *            specifies the exception's message displayed to the user.
     * @param t
     *            underlying exception
     *
     */
    public MonitorValueException(String msgClass, int msgCode, String[] params, String clearText, Throwable t) {
        // Same as the constructor above, but the cause is also kept for getCause().
        super(clearText, t);
        setMessageParameters(msgClass, msgCode, params);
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
