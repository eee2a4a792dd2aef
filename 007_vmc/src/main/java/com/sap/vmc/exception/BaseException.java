package com.sap.vmc.exception;

import com.sap.vmc.internationalization.ExceptionMessage;
import com.sap.vmc.internationalization.Message;
import com.sap.vmc.internationalization.MessageResourceManager;
import com.sap.vmc.localization.ResourceManager;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * Wrapper class creating a serializable exception without any extra references
 * to the exception environment.
 * 
 * This class is currently not cloneable.
 *  */
public abstract class BaseException extends Exception implements IBaseException
{

    /**
     * All message, argument and cause state lives in this one object; every constructor assigns it
     * exactly once, and every accessor below reads from it. A subclass that skips these
     * constructors would leave it null, and each getter would then throw a NullPointerException.
     */
    private BaseExceptionInfo info;

    /**
     * Exception without message String - Argumentless public constructor
     */
    public BaseException()
    {
        // Passing this hands the holder a reference to an exception whose constructor has not
        // finished yet. Subclass fields are still unset at that point, so the holder should not
        // read them during its own construction.
        info = new BaseExceptionInfo(this);
    }

    /**
     * Wraps a message String
     * 
     * @param  message Message text to this exception
     */
    public BaseException(java.lang.String message)
    {
        // The message is treated as literal text with no arguments. Overload choice matters here:
        // a call like new BaseException("x", 5) does not reach the Object-argument constructor.
        // Java prefers the exact (String, int) match over boxing, so it binds to the message-class
        // and message-number constructor instead.
        info = new BaseExceptionInfo(message, this);
    }

    /**
     * Replace placeholders in the message string msg with the content of the
     * arguments contained in the arguments array.
     * 
     * @param  message Message text to this exception
     * @param  args Arguments to substitute a placeholders
     */
    public BaseException(java.lang.String message, java.lang.Object args[])
    {
        // Passing a bare null as the second argument will not compile. The (String, Object[]),
        // (String, Throwable) and (String, Message-free Object) overloads all accept it, and
        // neither the array type nor Throwable is more specific than the other, so the call is
        // ambiguous. Cast the null to pick one.
        info = new BaseExceptionInfo(message, args, this);
    }

    /**
     * Replaces placeholder "{0}" in message with a boolean value
     * 
     * @param  message a message String
     * @param  argument0 a boolean value for placeholder "{0}"
     */
    public BaseException(java.lang.String message, boolean argument0)
    {
        // A boolean or double argument stays primitive here. Each primitive type gets its own
        // overload so that literals bind without boxing.
        info = new BaseExceptionInfo(message, argument0, this);
    }

    /**
     * Replaces placeholder "{0}" in message with a double value
     * 
     * @param  message a message String
     * @param  argument0 a double value for placeholder "{0}"
     */
    public BaseException(java.lang.String message, double argument0)
    {
        info = new BaseExceptionInfo(message, argument0, this);
    }

    /**
     * Replaces placeholder "{0}" in message with an Object
     * 
     * @param  message a message String
     * @param  argument0 an Object for placeholder "{0}"
     */
    public BaseException(java.lang.String message, java.lang.Object argument0)
    {
        // Only non-primitive, non-array, non-Throwable values end up here. A Throwable argument
        // goes to the cause overload instead, because Throwable is the more specific type.
        info = new BaseExceptionInfo(message, argument0, this);
    }

    /**
     * Replaces placeholders "{0}" and "{1}" in message with int values
     * 
     * @param  message a message String
     * @param  argument0 an int value for placeholder "{0}"
     * @param  argument1 an int value for placeholder "{1}"
     */
    public BaseException(java.lang.String message, int argument0, int argument1)
    {
        // Two ints with a String select this message-with-placeholders form, not the message-class
        // form. For example, ("x", 1, 2) lands here, while ("x", 1, "a") reaches the message-class
        // constructor with an Object argument.
        info = new BaseExceptionInfo(message, argument0, argument1, this);
    }

    /**
     * Replaces placeholders "{0}" and "{1}" in message with Objects
     * 
     * @param  message a message String
     * @param  argument0 an Object for placeholder "{0}"
     * @param  argument1 an Object for placeholder "{1}"
     */
    public BaseException(java.lang.String message, java.lang.Object argument0, java.lang.Object argument1)
    {
        info = new BaseExceptionInfo(message, argument0, argument1, this);
    }

    /**
     * Replaces placeholders "{0}", "{1}", and "{2}" in message with Objects
     * 
     * @param  message a message String
     * @param  argument0 an Object for placeholder "{0}"
     * @param  argument1 an Object for placeholder "{1}"
     * @param  argument2 an Object for placeholder "{2}"
     */
    public BaseException(java.lang.String message, java.lang.Object argument0, java.lang.Object argument1, java.lang.Object argument2)
    {
        info = new BaseExceptionInfo(message, argument0, argument1, argument2, this);
    }

    /**
     * Replaces placeholders "{0}", "{1}", "{2}", and "{3}" in message with
     * Objects
     * 
     * @param  message a message String
     * @param  argument0 an Object for placeholder "{0}"
     * @param  argument1 an Object for placeholder "{1}"
     * @param  argument2 an Object for placeholder "{2}"
     * @param  argument3 an Object for placeholder "{3}"
     */
    public BaseException(java.lang.String message, java.lang.Object argument0, java.lang.Object argument1, java.lang.Object argument2, java.lang.Object argument3)
    {
        info = new BaseExceptionInfo(message, argument0, argument1, argument2, argument3, this);
    }

    /**
     * Wraps a nestedException with an empty exception message
     * 
     * @param  nestedException a nested exception cause
     */
    public BaseException(Throwable nestedException)
    {
        // Only the cause is supplied, and the holder receives no message text at all.
        info = new BaseExceptionInfo(this, nestedException);
    }

    /**
     * Wraps a nestedException with a message String
     * 
     * @param  message a message text to this exception
     * @param  nestedException a nested exception cause
     */
    public BaseException(java.lang.String message, Throwable nestedException)
    {
        info = new BaseExceptionInfo(message, this, nestedException);
    }

    /**
     * Replace placeholders in the message string msg with the content of the
     * arguments contained in the arguments array.
     * 
     * @param  message a message text to this exception
     * @param  args Arguments to substitute a placeholders
     * @param  nestedException Original Exception which causes this exception
     */
    public BaseException(java.lang.String message, java.lang.Object args[], Throwable nestedException)
    {
        info = new BaseExceptionInfo(message, args, this, nestedException);
    }

    /**
     * Replaces placeholder "{0}" in message with a boolean value
     * 
     * @param  message a message String
     * @param  argument0 a boolean value for placeholder "{0}"
     * @param  nestedException a nested exception cause
     */
    public BaseException(java.lang.String message, boolean argument0, Throwable nestedException)
    {
        info = new BaseExceptionInfo(message, argument0, this, nestedException);
    }

    /**
     * Replaces placeholder "{0}" in message with a double value
     * 
     * @param  message a message String
     * @param  argument0 a double value for placeholder "{0}"
     * @param  nestedException a Throwable which is embedded
     */
    public BaseException(java.lang.String message, double argument0, Throwable nestedException)
    {
        info = new BaseExceptionInfo(message, argument0, this, nestedException);
    }

    /**
     * Replaces placeholder "{0}" in message with an Object
     * 
     * @param  message a message String
     * @param  argument0 an Object for placeholder "{0}"
     * @param  nestedException a nested exception cause
     */
    public BaseException(java.lang.String message, java.lang.Object argument0, Throwable nestedException)
    {
        info = new BaseExceptionInfo(message, argument0, this, nestedException);
    }

    /**
     * Replaces placeholders "{0}" and "{1}" in message with int values
     * 
     * @param  message a message String
     * @param  argument0 an int value for placeholder "{0}"
     * @param  argument1 an int value for placeholder "{1}"
     * @param  nestedException a nested exception cause
     */
    public BaseException(java.lang.String message, int argument0, int argument1, Throwable nestedException)
    {
        info = new BaseExceptionInfo(message, argument0, argument1, this, nestedException);
    }

    /**
     * Replaces placeholders "{0}" and "{1}" in message with Objects
     * 
     * @param  message a message String
     * @param  argument0 an Object for placeholder "{0}"
     * @param  argument1 an Object for placeholder "{1}"
     * @param  nestedException a nested exception cause
     */
    public BaseException(java.lang.String message, java.lang.Object argument0, java.lang.Object argument1, Throwable nestedException)
    {
        info = new BaseExceptionInfo(message, argument0, argument1, this, nestedException);
    }

    /**
     * Replaces placeholders "{0}", "{1}", and "{2}" in message with Objects
     * 
     * @param  message a message String
     * @param  argument0 an Object for placeholder "{0}"
     * @param  argument1 an Object for placeholder "{1}"
     * @param  argument2 an Object for placeholder "{2}"
     * @param  nestedException a nested exception cause
     */
    public BaseException(java.lang.String message, java.lang.Object argument0, java.lang.Object argument1, java.lang.Object argument2, Throwable nestedException)
    {
        info = new BaseExceptionInfo(message, argument0, argument1, argument2, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with resource bundle and
     * key.
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey)
    {
        // This is the first of the resource-key family. The text is looked up through the
        // ResourceManager by key, rather than taken literally from the caller.
        info = new BaseExceptionInfo(messageResource, messageKey, this);
    }

    /**
     * Creates an exception object for a message with resource bundle, key and
     * arguments.
     * 
     * Replace placeholders in the message string msg with the content of the
     * arguments contained in the arguments array.
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  args Arguments to substitute a placeholders
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, java.lang.Object args[])
    {
        info = new BaseExceptionInfo(messageResource, messageKey, args, this);
    }

    /**
     * Creates an exception object for a message text with resource bundle, key
     * and param arg1. <CODE>arg1</CODE> replaces the placeholder "{1}" in
     * message
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  arg1 an int value to replace placeholder "{1}"
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, int arg1)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, arg1, this);
    }

    /**
     * Creates an exception object for a message text with resource bundle, key
     * and param arg1. <CODE>arg1</CODE> replaces the placeholder "{1}" in
     * message
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  arg1 a boolean value to replace placeholder "{1}"
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, boolean arg1)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, arg1, this);
    }

    /**
     * Creates an exception object for a message text with resource bundle, key
     * and param arg1. <CODE>arg1</CODE> replaces the placeholder "{1}" in
     * message
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  arg1 a double value to replace placeholder "{1}"
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, double arg1)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, arg1, this);
    }

    /**
     * Creates an exception object for a message text with resource bundle, key
     * and param arg1. <CODE>arg1</CODE> replaces the placeholder "{1}" in
     * message
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  arg1 an Object to replace placeholder "{1}"
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, java.lang.Object arg1)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, arg1, this);
    }

    /**
     * Creates an exception object for a message text with resource bundle, key
     * and params arg1 and arg2. <CODE>arg1</CODE> replaces the placeholder
     * "{1}" and <CODE>arg2</CODE> the placeholder "{2}" in message
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  arg1 an int value to replace placeholder "{1}"
     * @param  arg2 an int value to replace placeholder "{2}"
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, int arg1, int arg2)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, arg1, arg2, this);
    }

    /**
     * Creates an exception object for a message text with resource bundle, key
     * and params arg1 and arg2. <CODE>arg1</CODE> replaces the placeholder
     * "{1}" and <CODE>arg2</CODE> the placeholder "{2}" in message
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  arg1 an Object to replace placeholder "{1}"
     * @param  arg2 an Object to replace placeholder "{2}"
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, java.lang.Object arg1, java.lang.Object arg2)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, arg1, arg2, this);
    }

    /**
     * Creates an exception object for a message text with resource bundle, key
     * and params arg1, arg2 and arg3.
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" <CODE>arg2</CODE> the
     * placeholder "{2}" and <CODE>arg3</CODE> the placeholder "{3}" in message
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  arg1 an Object to replace placeholder "{1}"
     * @param  arg2 an Object to replace placeholder "{2}"
     * @param  arg3 an Object to replace placeholder "{3}"
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, arg1, arg2, arg3, this);
    }

    /**
     * Creates an exception object for a message text with resource bundle, key
     * and params arg1, arg2, arg3 and arg4.
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" <CODE>arg2</CODE> the
     * placeholder "{2}" and <CODE>arg3</CODE> the placeholder "{3}" in message
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  arg1 an Object to replace placeholder "{1}"
     * @param  arg2 an Object to replace placeholder "{2}"
     * @param  arg3 an Object to replace placeholder "{3}"
     * @param  arg4 an Object to replace placeholder "{4}"
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3, java.lang.Object arg4)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, arg1, arg2, arg3, arg4, this);
    }

    /**
     * Creates an exception object for a message text with resource bundle, key
     * and cause nestedException
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  nestedException a nested exception cause
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, this, nestedException);
    }

    /**
     * Creates an exception object for a message with resource bundle, key,
     * arguments and nestedException
     * 
     * Replace placeholders in the message string msg with the content of the
     * arguments contained in the arguments array.
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  args Arguments to substitute a placeholders
     * @param  nestedException a nested exception cause
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, java.lang.Object args[], Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, args, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with resource bundle, key
     * param arg1 and nestedException <CODE>arg1</CODE> replaces the placeholder
     * "{1}" in message
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  arg1 an int value to replace placeholder "{1}"
     * @param  nestedException a nested exception cause
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, int arg1, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, arg1, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with resource bundle, key
     * param arg1 and nestedException <CODE>arg1</CODE> replaces the placeholder
     * "{1}" in message
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  arg1 a boolean value to replace placeholder "{1}"
     * @param  nestedException a nested exception cause
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, boolean arg1, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, arg1, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with resource bundle, key
     * param arg1 and nestedException <CODE>arg1</CODE> replaces the placeholder
     * "{1}" in message
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  arg1 a double value to replace placeholder "{1}"
     * @param  nestedException a nested exception cause
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, double arg1, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, arg1, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with resource bundle, key
     * param arg1 and nestedException <CODE>arg1</CODE> replaces the placeholder
     * "{1}" in message
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  arg1 an Object to replace placeholder "{1}"
     * @param  nestedException a nested exception cause
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, java.lang.Object arg1, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, arg1, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with resource bundle, key
     * params arg1 and arg2 and nestedException. <CODE>arg1</CODE> replaces the
     * placeholder "{1}" and <CODE>arg2</CODE> the placeholder "{2}" in message
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  arg1 an int value to replace placeholder "{1}"
     * @param  arg2 an int value to replace placeholder "{2}"
     * @param  nestedException a nested exception cause
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, int arg1, int arg2, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, arg1, arg2, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with resource bundle, key
     * params arg1 and arg2 and nestedException. <CODE>arg1</CODE> replaces the
     * placeholder "{1}" and <CODE>arg2</CODE> the placeholder "{2}" in message
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  arg1 an Object to replace placeholder "{1}"
     * @param  arg2 an Object to replace placeholder "{2}"
     * @param  nestedException a nested exception cause
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, java.lang.Object arg1, java.lang.Object arg2, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, arg1, arg2, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with resource bundle, key
     * params arg1, arg2, arg3 and nestedException.
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" <CODE>arg2</CODE> the
     * placeholder "{2}" and <CODE>arg3</CODE> the placeholder "{3}" in message
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  arg1 an Object to replace placeholder "{1}"
     * @param  arg2 an Object to replace placeholder "{2}"
     * @param  arg3 an Object to replace placeholder "{3}"
     * @param  nestedException a nested exception cause
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, arg1, arg2, arg3, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with resource bundle, key
     * params arg1, arg2, arg3, arg4 and nestedException.
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" <CODE>arg2</CODE> the
     * placeholder "{2}" and <CODE>arg3</CODE> the placeholder "{3}" in message
     * 
     * @param  messageResource resource bundle for message text
     * @param  messageKey key to get message text from resource bundle
     * @param  arg1 an Object to replace placeholder "{1}"
     * @param  arg2 an Object to replace placeholder "{2}"
     * @param  arg3 an Object to replace placeholder "{3}"
     * @param  arg4 an Object to replace placeholder "{4}"
     * @param  nestedException a nested exception cause
     */
    public BaseException(ResourceManager messageResource, java.lang.String messageKey, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3, java.lang.Object arg4, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageKey, arg1, arg2, arg3, arg4, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager and messageNr
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     */
    public BaseException(MessageResourceManager messageResource, int messageNr)
    {
        // This is the first of the message-number family. The number selects the text from the
        // MessageResourceManager, and the same int parameter position means messageNr here, not a
        // placeholder value.
        info = new BaseExceptionInfo(messageResource, messageNr, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr and arguments
     * 
     * Replace placeholders in the message string msg with the content of the
     * arguments contained in the arguments array.
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  args Arguments to substitute a placeholders
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.lang.Object args[])
    {
        info = new BaseExceptionInfo(messageResource, messageNr, args, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr and a index arg1
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" in message See message
     * text in xml definition file.
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 a boolean to replace placeholder "{1}"
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, boolean arg1)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr and a index arg1
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" in message See message
     * text in xml definition file.
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 a double to replace placeholder "{1}"
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, double arg1)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr and a index arg1
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" in message See message
     * text in xml definition file.
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an int value to replace placeholder "{1}"
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, int arg1)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr and a index arg1, arg2
     * 
     * <CODE>arg1, arg2</CODE> replaces the placeholder "{1}" and "{2}" in
     * message See message text in xml definition file.
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an int value to replace placeholder "{1}"
     * @param  arg2 an int value to replace placeholder "{2}"
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, int arg1, int arg2)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, arg2, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr and a index arg1
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" in message See message
     * text in xml definition file.
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an Object value to replace placeholder "{1}"
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.lang.Object arg1)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr and a index arg1, arg2
     * 
     * <CODE>arg1, arg2</CODE> replaces the placeholder "{1}" and "{2}" in
     * message See message text in xml definition file.
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an Object value to replace placeholder "{1}"
     * @param  arg2 an Object value to replace placeholder "{2}"
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.lang.Object arg1, java.lang.Object arg2)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, arg2, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr and a index arg1, arg2, arg3
     * 
     * <CODE>arg1, arg2, arg3</CODE> replaces the placeholder "{1}", "{2}" and
     * "{3}" in message See message text in xml definition file.
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an Object value to replace placeholder "{1}"
     * @param  arg2 an Object value to replace placeholder "{2}"
     * @param  arg3 an Object value to replace placeholder "{3}"
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, arg2, arg3, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr and Map with named arguments
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.util.Map namedArguments)
    {
        // A Map argument supplies named placeholders, written as {key} in the text. Positional and
        // named arguments can be combined in the following overloads.
        info = new BaseExceptionInfo(messageResource, messageNr, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and Map with named
     * arguments
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" in message See message
     * text in xml definition file.
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 a boolean to replace placeholder "{1}"
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, boolean arg1, java.util.Map namedArguments)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and Map with named
     * arguments
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" in message See message
     * text in xml definition file.
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 a double to replace placeholder "{1}"
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, double arg1, java.util.Map namedArguments)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and Map with named
     * arguments
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" in message See message
     * text in xml definition file.
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an int value to replace placeholder "{1}"
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, int arg1, java.util.Map namedArguments)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and ,arg2 and Map with
     * named arguments
     * 
     * <CODE>arg1, arg2</CODE> replaces the placeholder "{1}" and "{2}" in
     * message See message text in xml definition file.
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an int value to replace placeholder "{1}"
     * @param  arg2 an int value to replace placeholder "{2}"
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, int arg1, int arg2, java.util.Map namedArguments)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, arg2, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and Map with named
     * arguments
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" in message See message
     * text in xml definition file.
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an Object value to replace placeholder "{1}"
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.lang.Object arg1, java.util.Map namedArguments)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and ,arg2 and Map with
     * named arguments
     * 
     * <CODE>arg1, arg2</CODE> replaces the placeholder "{1}" and "{2}" in
     * message See message text in xml definition file.
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an Object value to replace placeholder "{1}"
     * @param  arg2 an Object value to replace placeholder "{2}"
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.lang.Object arg1, java.lang.Object arg2, java.util.Map namedArguments)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, arg2, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and ,arg2,arg3 and Map
     * with named arguments
     * 
     * <CODE>arg1, arg2, arg3</CODE> replaces the placeholder "{1}", "{2}" and
     * "{3}" in message See message text in xml definition file.
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an Object value to replace placeholder "{1}"
     * @param  arg2 an Object value to replace placeholder "{2}"
     * @param  arg3 an Object value to replace placeholder "{3}"
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3, java.util.Map namedArguments)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, arg2, arg3, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, arguments and Map with named arguments
     * 
     * Replace placeholders in the message string msg with the content of the
     * arguments contained in the arguments array.
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  args Arguments to substitute placeholders {0} to {n} in msg
     * @param  namedArguments Map which value substitutes the place holder {key}
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.lang.Object[] args, java.util.Map namedArguments)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, args, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr and cause nestedException
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, arguments and cause nestedException
     * 
     * Replace placeholders in the message string msg with the content of the
     * arguments contained in the arguments array.
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  args Arguments to substitute placeholders {0} to {n} in msg
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.lang.Object[] args, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, args, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and cause
     * nestedException
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" in message See message
     * text in xml definition file.
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 a boolean to replace placeholder "{1}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, boolean arg1, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and cause
     * nestedException
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" in message See message
     * text in xml definition file.
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 a double to replace placeholder "{1}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, double arg1, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and cause
     * nestedException
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" in message See message
     * text in xml definition file.
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an int value to replace placeholder "{1}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, int arg1, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and ,arg2 and cause
     * nestedException
     * 
     * <CODE>arg1, arg2</CODE> replaces the placeholder "{1}" and "{2}" in
     * message See message text in xml definition file.
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an int value to replace placeholder "{1}"
     * @param  arg2 an int value to replace placeholder "{2}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, int arg1, int arg2, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, arg2, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and cause
     * nestedException
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" in message See message
     * text in xml definition file.
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an Object value to replace placeholder "{1}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.lang.Object arg1, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and ,arg2 and cause
     * nestedException
     * 
     * <CODE>arg1, arg2</CODE> replaces the placeholder "{1}" and "{2}" in
     * message See message text in xml definition file.
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an Object value to replace placeholder "{1}"
     * @param  arg2 an Object value to replace placeholder "{2}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.lang.Object arg1, java.lang.Object arg2, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, arg2, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and ,arg2,arg3 and cause
     * nestedException
     * 
     * <CODE>arg1, arg2, arg3</CODE> replaces the placeholder "{1}", "{2}" and
     * "{3}" in message See message text in xml definition file.
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an Object value to replace placeholder "{1}"
     * @param  arg2 an Object value to replace placeholder "{2}"
     * @param  arg3 an Object value to replace placeholder "{3}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, arg2, arg3, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr and Map with named arguments
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and Map with named
     * arguments
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" in message See message
     * text in xml definition file.
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 a boolean value to replace placeholder "{1}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, boolean arg1, java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and Map with named
     * arguments
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" in message See message
     * text in xml definition file.
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 a double value to replace placeholder "{1}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, double arg1, java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and Map with named
     * arguments
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" in message See message
     * text in xml definition file.
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an int value to replace placeholder "{1}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, int arg1, java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and ,arg2 and Map with
     * named arguments
     * 
     * <CODE>arg1, arg2</CODE> replaces the placeholder "{1}" and "{2}" in
     * message See message text in xml definition file.
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an int value to replace placeholder "{1}"
     * @param  arg2 an int value to replace placeholder "{2}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, int arg1, int arg2, java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, arg2, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and Map with named
     * arguments
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" in message See message
     * text in xml definition file.
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an Object value to replace placeholder "{1}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.lang.Object arg1, java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and ,arg2 and Map with
     * named arguments
     * 
     * <CODE>arg1, arg2</CODE> replaces the placeholder "{1}" and "{2}" in
     * message See message text in xml definition file.
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an Object value to replace placeholder "{1}"
     * @param  arg2 an Object value to replace placeholder "{2}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.lang.Object arg1, java.lang.Object arg2, java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, arg2, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, a index arg1 and ,arg2,arg3 and Map
     * with named arguments
     * 
     * <CODE>arg1, arg2, arg3</CODE> replaces the placeholder "{1}", "{2}" and
     * "{3}" in message See message text in xml definition file.
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an Object value to replace placeholder "{1}"
     * @param  arg2 an Object value to replace placeholder "{2}"
     * @param  arg3 an Object value to replace placeholder "{3}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3, java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, arg1, arg2, arg3, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with
     * MessageResourceManager, messageNr, arguments and Map with named arguments
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageResource MessageResourceManager for localized messages
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  args Arguments to substitute placeholders {0} to {n} in msg
     * @param  nestedException a nested exception cause
     */
    public BaseException(MessageResourceManager messageResource, int messageNr, java.lang.Object[] args, java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageResource, messageNr, args, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     */
    public BaseException(java.lang.String messageClass, int messageNr)
    {
        // A String followed by an int is read as message class plus message number, not as a
        // literal message with an int placeholder. This is why ("x", 5) binds here.
        info = new BaseExceptionInfo(messageClass, messageNr, this);
    }

    /**
     * Creates an exception object for a message text with MessageClass, Number
     * and arguments Replace placeholders in the message string msg with the
     * content of the arguments contained in the arguments array.
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  args Arguments to substitute a placeholders
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.lang.Object[] args)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, args, this);
    }

    /**
     * Creates an exception object for a message text with MessageClass, Number
     * and param arg1. <CODE>arg1</CODE> replaces the placeholder "{1}" in
     * message
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 a boolean value to replace placeholder "{1}"
     */
    public BaseException(java.lang.String messageClass, int messageNr, boolean arg1)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, this);
    }

    /**
     * Creates an exception object for a message text with MessageClass, Number
     * and param arg1. <CODE>arg1</CODE> replaces the placeholder "{1}" in
     * message
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 a double value to replace placeholder "{1}"
     */
    public BaseException(java.lang.String messageClass, int messageNr, double arg1)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, this);
    }

    /**
     * Creates an exception object for a message text with MessageClass, Number
     * and params arg1 and arg2. <CODE>arg1</CODE> replaces the placeholder
     * "{1}" and <CODE>arg2</CODE> the placeholder "{2}" in message
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an int value to replace placeholder "{1}"
     * @param  arg2 an int value to replace placeholder "{2}"
     */
    public BaseException(java.lang.String messageClass, int messageNr, int arg1, int arg2)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, arg2, this);
    }

    /**
     * Creates an exception object for a message text with MessageClass, Number
     * and param arg1. <CODE>arg1</CODE> replaces the placeholder "{1}" in
     * message
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an Object to replace placeholder "{1}"
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.lang.Object arg1)
    {
        // With a String, an int and an Object, the call resolves to message class, number and one
        // placeholder value. A String argument in the Object slot binds here as well.
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, this);
    }

    /**
     * Creates an exception object for a message text with MessageClass, Number
     * and params arg1 and arg2. <CODE>arg1</CODE> replaces the placeholder
     * "{1}" and <CODE>arg2</CODE> the placeholder "{2}" in message
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an Object to replace placeholder "{1}"
     * @param  arg2 an Object to replace placeholder "{2}"
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.lang.Object arg1, java.lang.Object arg2)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, arg2, this);
    }

    /**
     * Creates an exception object for a message text with MessageClass, Number
     * and params arg1, arg2 and arg3.
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" <CODE>arg2</CODE> the
     * placeholder "{2}" and <CODE>arg3</CODE> the placeholder "{3}" in message
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an Object to replace placeholder "{1}"
     * @param  arg2 an Object to replace placeholder "{2}"
     * @param  arg3 an Object to replace placeholder "{3}"
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, arg2, arg3, this);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number and Map with named arguments
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.util.Map namedArguments)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with MessageClass, Number
     * and param arg1 and Map with named arguments <CODE>arg1</CODE> replaces
     * the placeholder "{1}" in message
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 a boolean value to replace placeholder "{1}"
     */
    public BaseException(java.lang.String messageClass, int messageNr, boolean arg1, java.util.Map namedArguments)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with MessageClass, Number
     * and param arg1 and Map with named arguments <CODE>arg1</CODE> replaces
     * the placeholder "{1}" in message
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 a double value to replace placeholder "{1}"
     */
    public BaseException(java.lang.String messageClass, int messageNr, double arg1, java.util.Map namedArguments)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with MessageClass, Number
     * and param arg1 and Map with named arguments <CODE>arg1</CODE> replaces
     * the placeholder "{1}" in message
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an int value to replace placeholder "{1}"
     */
    public BaseException(java.lang.String messageClass, int messageNr, int arg1, java.util.Map namedArguments)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with MessageClass, Number
     * and params arg1 and arg2 and Map with named arguments <CODE>arg1</CODE>
     * replaces the placeholder "{1}" and <CODE>arg2</CODE> the placeholder "{2}"
     * in message
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an int value to replace placeholder "{1}"
     * @param  arg2 an int value to replace placeholder "{2}"
     */
    public BaseException(java.lang.String messageClass, int messageNr, int arg1, int arg2, java.util.Map namedArguments)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, arg2, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with MessageClass, Number
     * and param arg1 and Map with named arguments <CODE>arg1</CODE> replaces
     * the placeholder "{1}" in message
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an Object to replace placeholder "{1}"
     * @param  namedArguments Map which value substitutes the place holder {key}
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.lang.Object arg1, java.util.Map namedArguments)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with MessageClass, Number
     * and params arg1 and arg2 and Map with named arguments <CODE>arg1</CODE>
     * replaces the placeholder "{1}" and <CODE>arg2</CODE> the placeholder "{2}"
     * in message
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an Object to replace placeholder "{1}"
     * @param  arg2 an Object to replace placeholder "{2}"
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.lang.Object arg1, java.lang.Object arg2, java.util.Map namedArguments)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, arg2, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with MessageClass, Number
     * and params arg1, arg2 and arg3 and Map with named arguments
     * <CODE>arg1</CODE> replaces the placeholder "{1}", <CODE>arg2</CODE> the
     * placeholder "{2}" and <CODE>arg3</CODE> the placeholder "{3}" in message
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an Object to replace placeholder "{1}"
     * @param  arg2 an Object to replace placeholder "{2}"
     * @param  arg3 an Object to replace placeholder "{3}"
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3, java.util.Map namedArguments)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, arg2, arg3, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with MessageClass, Number,
     * arguments and Map with named arguments
     * 
     * Replace placeholders in the message string msg with the content of the
     * arguments contained in the arguments array.
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  args Arguments to substitute placeholders {0} to {n} in msg
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.lang.Object[] args, java.util.Map namedArguments)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, args, namedArguments, this);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number and cause throwable
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(java.lang.String messageClass, int messageNr, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number and cause throwable
     * 
     * Replace placeholders in the message string msg with the content of the
     * arguments contained in the arguments array.
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  args Arguments to substitute placeholders {0} to {n} in msg
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.lang.Object[] args, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, args, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number and param arg1 and cause Throwable. <CODE>arg1</CODE> replaces the
     * placeholder "{1}" in message
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 a boolean value to replace placeholder "{1}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(java.lang.String messageClass, int messageNr, boolean arg1, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number and param arg1 and cause Throwable. <CODE>arg1</CODE> replaces the
     * placeholder "{1}" in message
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 a double value to replace placeholder "{1}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(java.lang.String messageClass, int messageNr, double arg1, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number and params arg1 and arg2 and cause Throwable. <CODE>arg1</CODE>
     * replaces the placeholder "{1}" and <CODE>arg2</CODE> the placeholder "{2}"
     * in message
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an int value to replace placeholder "{1}"
     * @param  arg2 an int value to replace placeholder "{2}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(java.lang.String messageClass, int messageNr, int arg1, int arg2, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, arg2, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number and param arg1 and cause Throwable. <CODE>arg1</CODE> replaces the
     * placeholder "{1}" in message
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an Object value to replace placeholder "{1}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.lang.Object arg1, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number and params arg1 and arg2 and cause Throwable. <CODE>arg1</CODE>
     * replaces the placeholder "{1}" and <CODE>arg2</CODE> the placeholder "{2}"
     * in message
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an Object to replace placeholder "{1}"
     * @param  arg2 an Object to replace placeholder "{2}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.lang.Object arg1, java.lang.Object arg2, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, arg2, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number and params arg1, arg2 and arg3 and cause throwable.
     * 
     * <CODE>arg1</CODE> replaces the placeholder "{1}" <CODE>arg2</CODE> the
     * placeholder "{2}" and <CODE>arg3</CODE> the placeholder "{3}" in message
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  arg1 an Object to replace placeholder "{1}"
     * @param  arg2 an Object to replace placeholder "{2}"
     * @param  arg3 an Object to replace placeholder "{3}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, arg2, arg3, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number and cause Throwable and Map with named arguments
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number and param arg1 and Map with named arguments <CODE>arg1</CODE>
     * replaces the placeholder "{1}" in message
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 a boolean value to replace placeholder "{1}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(java.lang.String messageClass, int messageNr, boolean arg1, java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number and param arg1 and Map with named arguments <CODE>arg1</CODE>
     * replaces the placeholder "{1}" in message
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 a double value to replace placeholder "{1}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(java.lang.String messageClass, int messageNr, double arg1, java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number and param arg1 and Map with named arguments <CODE>arg1</CODE>
     * replaces the placeholder "{1}" in message
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an int value to replace placeholder "{1}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(java.lang.String messageClass, int messageNr, int arg1, java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number and params arg1 and arg2 and Map with named arguments
     * <CODE>arg1</CODE> replaces the placeholder "{1}" and <CODE>arg2</CODE>
     * the placeholder "{2}" in message
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an int value to replace placeholder "{1}"
     * @param  arg2 an int value to replace placeholder "{2}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(java.lang.String messageClass, int messageNr, int arg1, int arg2, java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, arg2, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number and param arg1 and Map with named arguments <CODE>arg1</CODE>
     * replaces the placeholder "{1}" in message
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an Object value to replace placeholder "{1}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.lang.Object arg1, java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number and params arg1 and arg2 and Map with named arguments
     * <CODE>arg1</CODE> replaces the placeholder "{1}" and <CODE>arg2</CODE>
     * the placeholder "{2}" in message
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an Object value to replace placeholder "{1}"
     * @param  arg2 an Object value to replace placeholder "{2}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.lang.Object arg1, java.lang.Object arg2, java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, arg2, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number and params arg1, arg2 and arg3 and Map with named arguments
     * <CODE>arg1</CODE> replaces the placeholder "{1}", <CODE>arg2</CODE> the
     * placeholder "{2}" and arg3 the placeholder "{3}" in message
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  arg1 an Object to replace placeholder "{1}"
     * @param  arg2 an Object to replace placeholder "{2}"
     * @param  arg3 an Object to replace placeholder "{3}"
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3, java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, arg1, arg2, arg3, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text with MessageClass and
     * Number, arguments and Map with named arguments
     * 
     * Specify arguments in map in message as {key}
     * 
     * @param  messageClass Message class of message text
     * @param  messageNr Message number according to messages.xml file
     * @param  namedArguments Map which value substitutes the place holder {key}
     * @param  args Arguments to substitute a placeholders
     * @param  nestedException Exception which causes this exception
     */
    public BaseException(java.lang.String messageClass, int messageNr, java.lang.Object args[], java.util.Map namedArguments, Throwable nestedException)
    {
        info = new BaseExceptionInfo(messageClass, messageNr, args, namedArguments, this, nestedException);
    }

    /**
     * Creates an exception object for a message text embedded in a
     * MessageObject
     * 
     * @param  message MessageObject containing the message string
     */
    public BaseException(Message message)
    {
        // The text comes from an already-built Message object, so no separate class, number or
        // argument list is passed in.
        info = new BaseExceptionInfo(message, this);
    }

    /**
     * Creates an exception object for a message text embedded in a
     * MessageObject and cause nestedException
     * 
     * @param  message MessageObject containing the message string
     * @param  nestedException Throwable exception which causes this exception
     */
    public BaseException(Message message, Throwable nestedException)
    {
        info = new BaseExceptionInfo(message, this, nestedException);
    }

    /**
     * Get Message describing the cause of this Exception and all nested
     * Exceptions
     * 
     * @return error message string
     */
    public java.lang.String getMessage()
    {
        // The text is produced by the holder and not by Throwable's stored detail message, because
        // none of these constructors passes a message to super.
        return info.getMessage();
    }

    /**
     * Get nested Exception
     * 
     * @return Exception
     */
    public Throwable getNestedException()
    {
        // The nested exception is kept by the holder and is separate from Throwable's cause.
        // getCause below falls back to it.
        return info.getNestedException();
    }

    /**
     * Get the own nested Message
     * 
     * @return nestedMessage
     */
    public java.lang.String getNestedMessage()
    {
        return info.getNestedMessage();
    }

    /**
     * Get Message describing the cause of this Exception and all nested
     * Exceptions
     * 
     * @return error message string
     */
    public java.lang.String getLocalizedMessage()
    {
        // The no-argument form leaves the choice of locale to the holder.
        return info.getLocalizedMessage();
    }

    /**
     * Get Message describing the cause of this Exception and all nested
     * Exceptions
     * 
     * @param  locale The locale for the message
     * @return error message string
     */
    public java.lang.String getLocalizedMessage(Locale locale)
    {
        // This overload lets a caller render the message in a locale other than the one the holder
        // would choose.
        return info.getLocalizedMessage(locale);
    }

    /**
     * Get the own nested Message
     * 
     * @return localized nestedMessage
     */
    public java.lang.String getNestedLocalizedMessage()
    {
        return info.getNestedLocalizedMessage();
    }

    /**
     * Get the own nested Message
     * 
     * @param  locale The locale for the message
     * @return localized nestedMessage
     */
    public java.lang.String getNestedLocalizedMessage(Locale locale)
    {
        return info.getNestedLocalizedMessage(locale);
    }

    /**
     * Print this exception and all nested exceptions to System.err. several
     * levels of nested exception are displayed with stack trace and description
     * of exception and message text.
     */

    public void printStackTrace()
    {
        // This delegates to the stream overload so that both entry points print the same
        // separator-and-nested layout.
        printStackTrace(System.err);
    }

    /**
     * Print this exception and all nested exceptions to s. several levels of
     * nested exception are displayed with stack trace and description of
     * exception and message text.
     * 
     * @param s Stream to which the stack trace should be printed.
     */
    public void printStackTrace(PrintStream s)
    {
        // Locking the stream groups this trace, the separator and the nested trace together, as
        // long as other writers also lock the same stream. The nested call may lock it again,
        // which is allowed because Java monitors are reentrant.
        synchronized (s)
        {
            // This prints the trace of this exception first, through Throwable, and that includes
            // the getCause chain.
            super.printStackTrace(s);

            // Without a nested exception, output is exactly the standard trace with no separator.
            if (getNestedException() != null)
            {
                // This separator line marks where the nested exception's trace begins in the
                // printed output.
                s.println("------ caused by ------");
                // If the nested exception is itself a BaseException, this call repeats the same
                // layout one level down, so each level of the chain is printed in turn.
                getNestedException().printStackTrace(s);
            }
        }

    }

    /**
     * Print this exception and all nested exceptions to pw. several levels of
     * nested exception are displayed with stack trace and description of
     * exception and message text.
     * 
     * @param pw PrintWriter to which stack trace should be printed.
     */
    public void printStackTrace(PrintWriter pw)
    {
        synchronized (pw)
        {
            // This uses the same ordering as the PrintStream overload: own trace, then separator,
            // then nested trace, all while holding the writer's lock.
            super.printStackTrace(pw);

            if (getNestedException() != null)
            {
                pw.println("------ caused by ------");
                getNestedException().printStackTrace(pw);
            }
        }

    }

    /**
     * Returns the cause
     * 
     * @return Returns the cause
     */

    public Throwable getCause()
    {
        // This returns Throwable's own cause when set, else the nested exception held in info.
        Throwable cause = super.getCause();
        return cause != null ? cause : info.getNestedException();
    }

    /**
     * The value depends on which constructor family was used. For example, a plain message string
     * supplies no message class to the holder.
     */
    public String getMessageClass()
    {
        return info.getMessageClass();
    }

    public int getMessageNr()
    {
        return info.getMessageNr();
    }

    /**
     * These are the positional arguments as the holder keeps them. Whether this returns the
     * caller's array or a copy is decided by the holder.
     */
    public Object[] getNumberedArguments()
    {
        return info.getNumberedArguments();
    }

    /**
     * These are the {key} arguments from the Map constructors. Constructors without a Map pass
     * none to the holder.
     */
    public Map getNamedArguments()
    {
        return info.getNamedArguments();
    }

    /**
     * This exposes the holder's structured message, so a caller can re-render it without parsing
     * the text from getMessage.
     */
    public ExceptionMessage getMessageObject()
    {
        return info.getMessageObject();
    }
}
