package com.sap.vmc.transport.impl;

/**
 * Represents exceptions that have been thrown due to erroneous format
 * of manifest header attributes.
 */
public class DeployableHeaderFormatException extends DeploymentException {
    private static final long serialVersionUID = 686204611194099098L;

    // reason codes
    public static int REASON_ATTRIBUTE_IS_MISSING      = 401;
    public static int REASON_HEADER_DATA_IS_MISSING    = 402;
    public static int REASON_PARSE_ERROR               = 403;
    public static int REASON_UNKNOWN_ENTITY_TYPE       = 404;
    
    // reason texts
    private static final String TEXT_ATTRIBUTE_IS_MISSING = 
        "Error in deployment descriptor: Obligatory attribute &1 could not be found.";
    private static final String TEXT_HEADER_DATA_IS_MISSING = 
        "Error in deployment descriptor: Data for category &1 are incomplete or missing.";
    private static final String TEXT_PARSE_ERROR = 
        "A parse error occurred while trying to read data of property &1. Input string was: &2";
    private static final String TEXT_UNKNOWN_ENTITY_TYPE = 
        "The deployable object type &1 is unknown. Can not process object.";
    
    // placeholder text used for null attribute names and values
    private static final String NULL = 
        "NULL";
    
    // attribute name & value cause failure
    private String attributeName;
    private String attributeValue;

    static {
            // Subclass reason codes are added to the shared map of the base class; these codes
            // must not collide with codes registered elsewhere.
            messageMap.put(new Integer(REASON_ATTRIBUTE_IS_MISSING), 
                           new ABAPMessageTemplate(DEFAULT_MESSAGE_ID, 5, TEXT_ATTRIBUTE_IS_MISSING));
            messageMap.put(new Integer(REASON_HEADER_DATA_IS_MISSING), 
                    new ABAPMessageTemplate(DEFAULT_MESSAGE_ID, 6, TEXT_HEADER_DATA_IS_MISSING));
            messageMap.put(new Integer(REASON_PARSE_ERROR), 
                    new ABAPMessageTemplate(DEFAULT_MESSAGE_ID, 7, TEXT_PARSE_ERROR));
            messageMap.put(new Integer(REASON_UNKNOWN_ENTITY_TYPE), 
                    new ABAPMessageTemplate(DEFAULT_MESSAGE_ID, 8, TEXT_UNKNOWN_ENTITY_TYPE));
    } // static

    /**
     * Constructs a DeployableHeaderFormatException with the specified reason.
     * @param reason a code explaining the reason the exception occurred.
     * @param attribute the manifest attribute in which the exception occurred.
     * @param value the manifest attribute value denoting the problem. 
     */
    public DeployableHeaderFormatException(Object attribute, Object value, int reason) {
        this(attribute, value, reason, null);
    }
    
    /**
     * Constructs a DeployableHeaderFormatException with the specified reason.
     * @param reason a code explaining the reason the exception occurred.
     * @param attribute the manifest attribute in which the exception occurred.
     * @param value the manifest attribute value denoting the problem. 
     * @param cause an external, wrapped Exception which originated this one.
     */
    public DeployableHeaderFormatException(Object attribute, Object value, int reason, Throwable cause) {
        super(reason, cause);
        // Null name or value is stored as the text "NULL", so the message parameters are never
        // null.
        if (attribute != null) {
            attributeName = attribute.toString();
        } else {
            attributeName = NULL;
        }
        if (value != null) {
            attributeValue = value.toString();
        } else {
            attributeValue = NULL;
        }
    }
    
    /**
     * @return value name of the header attribute that defined the
     * problem.
     */
    public String getAttributeName() {
        return attributeName;
    }
    
    /**
     * @return value of the header attribute that defined the
     * problem.
     */
    public String getAttributeValue() {
        return attributeValue;
    }
    
    /**
     * @see com.sap.vmc.transport.impl.DeploymentException#getMessageParameters()
     */
    @Override
    public String[] getMessageParameters() {
        // Parameters from the base class take precedence; only if it returns none are the
        // header-specific ones used.
        String result[] = super.getMessageParameters();

        if(result != null) {
            return result;
        }
        int reason = getReason();
        // The parameter lists match the placeholders &1 and &2 in the text of each reason.
        if(reason == REASON_ATTRIBUTE_IS_MISSING || reason == REASON_HEADER_DATA_IS_MISSING) {
            return new String[]{getAttributeName()};
        } else if(reason == REASON_PARSE_ERROR) {
            return new String[]{getAttributeName(), getAttributeValue()};
        }  else if(reason == REASON_UNKNOWN_ENTITY_TYPE) {
            return new String[]{getAttributeValue()};
        }
        return null;
    }
    
}
