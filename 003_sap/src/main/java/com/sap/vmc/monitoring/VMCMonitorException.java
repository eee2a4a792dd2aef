package com.sap.vmc.monitoring;

/**
 * This abstract class is the super class for all monitor specific exceptions.
 * User can call <code>getMessageParameters()</code>,
 * <code>getMessageClass()</code>, and <code>getMessageCode()</code> to get
 * detailed informations about the reason of this exception rather than calling
 * <code>getCause()</code> which is already filled in by the
 * <code>Throwable(Throwable)</code> constructor. Therefore, the cause must be
 * set, when creating a new <code>VMCMonitorException</code>. If you wish to
 * throw a <code>VMCMonitorException</code> without a cause, then you can
 * optionally pass a detail message.
 *
 */
public abstract class VMCMonitorException extends Exception {
    /** message class used as a default in the case of a null messageClass */
    private static final String DEFAULT_MSG_CLASS = "CSM_VMC_MESSAGES";

    /** message class used to obtain the message's specific message class */
    private String messageClass = null;
    /** message code used to obtain the message's specific message text */
    protected int messageCode = 0;
    /** message parameter used to put them into the message resoure string */
    protected String[] messageParams = null;

    /**
     * Creates a new exception object with <code>null</code> as its detail
     * message.
     */
    public VMCMonitorException() {
        // The code stays 0 and the params stay null unless a subclass sets them.
        super();
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * <p>
     * Note that the detail message associated with cause is not automatically
     * incorporated into this exception's detail message.
     * </p>
     *
     * @param message
     *            the detail message. The detail message is saved for later
     *            retrieval by the getMessage() method.
     * @param cause
     *            the cause (which is saved for later retrieval by the
     *            getCause() method). (A null value is permitted, and indicates
     *            that the cause is nonexistent or unknown.)
     */
    public VMCMonitorException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param message
     *            the detail message. The detail message is saved for later
     *            retrieval by the getMessage() method.
     */
    public VMCMonitorException(String message) {
        super(message);
    }

    /**
     * Constructs a new exception with the specified cause and a detail message
     * of <code>(cause==null ? null : cause.toString())</code> (which typically
     * contains the class and detail message of cause). This constructor is
     * useful for exceptions that are little more than wrappers for other
     * throwables (for example,
     * <code>java.security.PrivilegedActionException</code>).
     *
     * @param cause
     *            the cause (which is saved for later retrieval by the
     *            getCause() method). (A null value is permitted, and indicates
     *            that the cause is nonexistent or unknown.)
     */
    public VMCMonitorException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns the message class, which is used to find the appropriate resouce
     * bundle with the specified message code.
     *
     * @return class of the message
     */
    public final String getMessageClass() {
        // This is null until a subclass calls setMessageClass; LogManager then falls back to its
        // own default class.
        return messageClass;
    }

    /**
     * Returns the message code, used to find the appropriate message from the
     * resource bundle.
     *
     * @return code of message
     */
    public final int getMessageCode() {
        return messageCode;
    }

    /**
     * Return the message parameters, used for the resource bundle's parameters.
     *
     * @return parameters of the message
     */
    public final String[] getMessageParameters() {
        return messageParams;
    }

    /**
     * Sets message class for this exception.
     *
     * @param msgClass
     *            is the class of the resource bundle where this exceptions's
     *            message is located.
     */
    protected final void setMessageClass(String msgClass) {
        // A null class maps to the package default, so the message class is never null once it has
        // been set.
        if (msgClass == null) {
            // use class specific default message resource
            messageClass = DEFAULT_MSG_CLASS;
        } else {
            messageClass = msgClass;
        }
    }

    /**
     * sets parameter for this execption.
     *
     * @param msgClass
     *            specifies the message class, at which the text can be found in
     *            the resource bundle. If the default class should be used,
     *            <code>null</code> must be set. In this case the default
     *            message class of this package is used.
     * @param msgCode
     *            specifies the message code of resource.
     * @param params
     *            array of parameters.
     */
    protected abstract void setMessageParameters(String msgClass, int msgCode, String[] params);
}
