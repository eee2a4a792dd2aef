package com.sap.vmc.transport.impl;

/**
 * Exception class to signal issues while trying to update the configuration
 * within the persistence layer.
 */
public class ConfigurationDeployException extends DeploymentException {

    /**
     * Required by <code>Serializable</code>.
     */
    private static final long serialVersionUID = 2320450154892629945L;

    /**
     * Reason code indicating that we failed to start a transaction for uploading
     * the configuration data to the persistence.
     */
    public final static int REASON_START_UPLOAD_TRANSACTION_FAILURE = 0xC9;

    /**
     * Reason code indicating that the data for the logical configuration could
     * not be uploaded into the persistence layer.
     */
    public final static int REASON_UPLOAD_TO_PERSISTENCE_FAILED = 0xCA;

    /**
     * Reason code indicating an I/O error that occurred while gaining access to
     * the data (content) of the logical configuration that has to be uploaded.
     */
    public final static int REASON_COULD_NOT_GET_CONTENT_STREAM = 0xCB;

    /**
     * Template for translatable message that is shown as message for an
     * exception for which REASON_UPLOAD_TO_PERSISTENCE_FAILED is used.
     */
    private final static String TEXT_DB_UPLOAD_ERROR = "An error occurred while trying to upload " //$NON-NLS-1$
            + "logical configuration &1 for application &2."; //$NON-NLS-1$

    /**
     * Template for translatable message that is shown as message for an
     * exception for which REASON_START_UPLOAD_TRANSACTION_FAILURE is used.
     */
    private final static String TEXT_START_UPLOAD_TRANSACTION_FAILURE = "Transaction for upload of" //$NON-NLS-1$
            + " logical configuration &1 for application &2 could not be initialized."; //$NON-NLS-1$

    /**
     * Template for translatable message that is shown as message for an
     * exception for which REASON_COULD_NOT_GET_CONTENT_STREAM is used.
     */
    private final static String TEXT_COULD_NOT_GET_CONTENT_STREAM = "I/O error: The data for the" //$NON-NLS-1$
            + " logical configuration &1 of application &2 could not be found."; //$NON-NLS-1$

    /**
     * Name of the related application.
     */
    private String application = null;

    /**
     * Complete name of the logical configuration related to this exception.
     */
    private String logicalName = null;

    // Register the message templates for the reason codes of this class
    static {
        // Static registration runs when this class is loaded, so these templates are only
        // available after that.
        messageMap.put(new Integer(REASON_UPLOAD_TO_PERSISTENCE_FAILED), new DeploymentException.ABAPMessageTemplate(
                "VMC_DEPLOYMENT", 13, TEXT_DB_UPLOAD_ERROR)); //$NON-NLS-1$

        messageMap.put(new Integer(REASON_START_UPLOAD_TRANSACTION_FAILURE), new DeploymentException.ABAPMessageTemplate(
                "VMC_DEPLOYMENT", 14, TEXT_START_UPLOAD_TRANSACTION_FAILURE)); //$NON-NLS-1$
        messageMap.put(new Integer(REASON_COULD_NOT_GET_CONTENT_STREAM), new DeploymentException.ABAPMessageTemplate(
                "VMC_DEPLOYMENT", 18, TEXT_COULD_NOT_GET_CONTENT_STREAM)); //$NON-NLS-1$
    }

    /**
     * Creates an exception for a given application (name of)
     * 
     * @param application
     *            Name of the application as current context to this exception.
     * @param logicalName
     *            Complete name of the logical configuration related to this
     *            exception.
     * @param reason
     *            The reason code for this exception.
     */
    public ConfigurationDeployException(String application, String logicalName, int reason, Throwable cause) {
        // No specific message is given here, so getMessage relies on the template registered for
        // the reason code.
        super(reason, cause);
        this.application = application;
        this.logicalName = logicalName;
    }

    /**
     * Creates an exception for a given application (name of)
     * 
     * @param application
     *            Name of the application as current context to this exception.
     * @param logicalName
     *            Complete name of the logical configuration related to this
     *            exception.
     * @param reason
     *            The reason code for this exception.
     * @param message
     *            A more specific message for this exception.
     */
    public ConfigurationDeployException(String application, String logicalName, int reason, String message, Throwable cause) {
        super(reason, message, cause);
        this.application = application;
        this.logicalName = logicalName;
    }

    /**
     * 
     * @return The (name of the) application link to this exception. May be null
     *         if no application is known in the context of this exception.
     */
    public String getApplication() {
        return application;
    }

    /**
     * 
     * @return complete name of the logical configuration related to this
     *         exception. May be null if no logical configuration is known in the
     *         context of this exception.
     */
    public String getLogicalName() {
        return logicalName;
    }

    /**
     * Supplies the template parameters &1 (logical name) and &2 (application) when the superclass
     * provides none.
     */
    @Override
    public String[] getMessageParameters() {
        String[] result = super.getMessageParameters();

        if (result != null) {
            return result;
        } else { // default parameters is provided
            // The order must match the templates: the logical configuration first, then the
            // application. Either value may be null.
            return new String[] { getLogicalName(), getApplication() };
        }
    }
}
