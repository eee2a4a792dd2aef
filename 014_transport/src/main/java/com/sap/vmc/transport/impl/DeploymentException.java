package com.sap.vmc.transport.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a deployment exceptional condition within this abstract deployment engine.
 */
public abstract class DeploymentException extends Exception {

    // Reason codes
    public static final int REASON_UNKNOWN                              = -1;
    public static final int REASON_DEPLOYABLE_DOES_NOT_SUPPORT_CLONING  =  1;
    
    
    // Messages (EN)
    private static final String TEXT_REASON_UNKNOWN = 
        "An internal Java error occurred.";
    private static final String TEXT_DEPLOYABLE_DOES_NOT_SUPPORT_CLONING = 
        "The object &1 does not support clone().";
    
    /** 
     * Common translation point for the reason code from which an
     * <code>ABAPMessageTemplate</code> object will be yielded. 
     * Subclasses register their message templates here.
     */
    protected static Map messageMap = new HashMap();
    
    /**
     * Message ID used for all deployment message templates.
     */
    protected final static String DEFAULT_MESSAGE_ID  = "VMC_DEPLOYMENT";
    
    
    /**
     * Registers the message templates for the reason codes of this class.
     */
    static {
        // Messages are looked up by reason code, so each reason needs a template here or in a
        // subclass; otherwise message ID, number and text are unavailable.
        messageMap.put(
                new Integer(REASON_UNKNOWN), 
                new ABAPMessageTemplate(DEFAULT_MESSAGE_ID, 22, TEXT_REASON_UNKNOWN));
        messageMap.put(
                new Integer(REASON_DEPLOYABLE_DOES_NOT_SUPPORT_CLONING), 
                new ABAPMessageTemplate(DEFAULT_MESSAGE_ID, 29, TEXT_DEPLOYABLE_DOES_NOT_SUPPORT_CLONING));
    } // static
    
    /** An ABAP-compliant exception diagnostic consists of a message ID and number */
    private int reason = REASON_UNKNOWN;
    private ABAPMessageTemplate template;
    
    /**
     * Constructs a DeploymentException with the specified reason.
     * @param reason a code explaining the reason the exception occurred.
     * @param cause an optional exception that has initially caused the
     *              appearance of this exception.
     */
    public DeploymentException(final int reason, final Throwable cause) {
        this.reason = reason;
        // initCause may be called only once, so a null cause is skipped, leaving it free to be set
        // later.
        if(cause != null) {
            initCause(cause);
        }
        // The template is resolved at construction; a reason without a registered template leaves
        // it null.
        template = (ABAPMessageTemplate)messageMap.get(new Integer(reason));
    }

    /**
     * Constructs a DeploymentException with the specified reason.
     * @param reason a code explaining the reason the exception occurred.
     * @param message an optional message which may give a detailed description
     *                about why the Exception occurred.
     * @param cause an optional external Exception that has initially caused the
     *              occurance of this exception.
     */
    public DeploymentException(final int reason, final String message, final Throwable cause) {
        super(message);
        this.reason = reason;
        // Unlike the other constructor, initCause is called even with a null cause, which fixes
        // the cause as null.
        initCause(cause);
        template = (ABAPMessageTemplate)messageMap.get(new Integer(reason));
    }
    
    /**
     * @return the reason of the exception.
     */
    public int getReason() {
        return reason;
    }

    /**
     * @return the message ID of a message that fits to this reason code
     * to import this exception's content into the ABAP world.
     */
    public String getMessageID() {
        if (template == null) {
            return null;
        }
        return template.getMsgid();
    }

    /**
     * @return the message primary key that fits to this exception's
     * reason code to import this exception's content into the ABAP world.
     */
    public int getMessageNumber() {
        if (template == null) {
            // -1 signals that no message template exists for this reason.
            return -1;
        }
        return template.getMsgno();
    }
    
    /**
     * @return the English clear text of the message, or null if no
     * template is registered for the reason code.
     */
    public String getClearText() {
        if (template == null) {
            return null;
        }
        return template.getClearMessage();
    }
    
    /**
     * @return a list of message parameters which usually will get
     * tokenized during translation, composition or message output.
     */
    public String[] getMessageParameters() {
        if(reason == REASON_DEPLOYABLE_DOES_NOT_SUPPORT_CLONING) {
            // The class name of the exception itself fills the &1 placeholder of the cloning text.
            return new String[]{getClass().getName()};
        }
        return null;
    }
    
    /**
     * Structure class that serves as a carrier for message
     * elements: message ID, message number and clear text.
     */
    protected static class ABAPMessageTemplate implements Serializable {
        /**
         * Serial Version UID for serialization purposes.
         */
        private static final long serialVersionUID = 1L;
         
        /**
         * Establishes this template with message usage
         * default content.
         */
        ABAPMessageTemplate(String id, int no, String clear) {
            msgid = id;
            msgno = no;
            clearMessage = clear;
        }
        
        /** 
         * Carries the invoked exception's message ID of an 
         * ABAP message catalog. 
         */
        private String msgid;
        /** 
         * The text's key within a message catalog. 
         */
        private int msgno;
        /** Plain English text of the message. */
        private String clearMessage;

        /**
         * @return the msgid
         */
        String getMsgid() {
            return msgid;
        }

        /**
         * @return the msgno
         */
        int getMsgno() {
            return msgno;
        }

        /**
         * @return the clearMessage
         */
        String getClearMessage() {
            return clearMessage;
        }
        
    }
}
