/*
 * Holds the message data and the cause chain for an exception, and turns them into plain,
 * localized or chained text. The constructors come in five families: a raw MessageFormat pattern,
 * a ResourceManager key, a MessageResourceManager message number, a message-class name with a
 * number, or a ready Message. Each family funnels into one canonical constructor, which decides
 * which of resManager, msgResManager and msgObj is non-null. getMessage and getLocalizedMessage
 * pick the text source by checking those fields in a fixed priority: msgObj first, then
 * msgResManager, then resManager, then the raw pattern or the cause's own message. The getNested*
 * methods start at rootCause and walk through any IBaseException causes, joining each level's text
 * with " : ". The only lazily built state is cachedFormat, which the synchronized format() fills
 * once.
 */
package com.sap.vmc.exception;

import com.sap.vmc.internationalization.ExceptionMessage;
import com.sap.vmc.internationalization.Message;
import com.sap.vmc.internationalization.MessageResourceManager;
import com.sap.vmc.internationalization.ResourceException;
import com.sap.vmc.localization.MessageResource;
import com.sap.vmc.localization.ResourceManager;
import com.sap.vmc.logging.Location;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Serializable, so writing an instance also writes action, rootCause, the argument array and map,
 * and the manager references. This works only if their runtime types are serializable as well.
 */
public class BaseExceptionInfo implements Serializable {
    /**
     * Static, so all instances share it and it is not part of the serialized state. It is used
     * only to trace localization failures in getLocalizedMessage(Locale).
     */
    private static Location loc = Location.getLocation(BaseExceptionInfo.class);
    /**
     * The exception this info belongs to. The four checking constructors reject null here, and
     * they also reject a rootCause that is the same object.
     */
    private Throwable action;
    /**
     * The wrapped cause. The getNested* chain walks start here, and getMessage uses its message as
     * fallback text when no msg pattern exists.
     */
    private Throwable rootCause;
    /**
     * In pattern mode this is a MessageFormat pattern; in ResourceManager mode it is a resource
     * key. The number-based and Message constructors set it to null.
     */
    private String msg;
    /**
     * Stays -1 unless a number-based or Message constructor sets it. getMessageNr returns it
     * unchanged, so -1 marks info built from a pattern or a key.
     */
    private int msgNr = -1;
    /**
     * Positional values for {0}, {1} and so on. The typed overloads box primitives into a new
     * array of one to four elements; the Object[] overloads store the caller's array as given.
     */
    private Object[] arguments = null;
    /**
     * Named arguments. Only the number-based, message-class and Message constructors can set this;
     * the pattern and key modes always leave it null.
     */
    private Map strArguments;
    /**
     * The result of formatting msg with arguments. format() sets it on the first call and returns
     * it on later calls; nothing else ever clears it.
     */
    private String cachedFormat;
    private ResourceManager resManager;
    private MessageResourceManager msgResManager;
    private ExceptionMessage msgObj;

    /**
     * Pattern mode with no pattern and no cause. getMessage therefore returns "no message" for
     * this instance.
     */
    public BaseExceptionInfo(Throwable action) {
        this((String) null, (Object[]) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msg, Throwable action) {
        this(msg, (Object[]) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msg, Object[] arguments, Throwable action) {
        this(msg, arguments, action, (Throwable) null);
    }

    /**
     * The boolean, double and single-Object overloads wrap their value in a one-element array
     * through the matching rootCause-taking constructors below.
     */
    public BaseExceptionInfo(String msg, boolean arg1, Throwable action) {
        this(msg, arg1, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msg, double arg1, Throwable action) {
        this(msg, arg1, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msg, Object arg1, Throwable action) {
        this(msg, arg1, action, (Throwable) null);
    }

    /**
     * For example, ("{0} of {1}", 3, 7, ex) stores arguments {Integer 3, Integer 7}, which
     * format() renders as "3 of 7".
     */
    public BaseExceptionInfo(String msg, int arg1, int arg2, Throwable action) {
        this(msg, arg1, arg2, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msg, Object arg1, Object arg2, Throwable action) {
        this(msg, arg1, arg2, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msg, Object arg1, Object arg2, Object arg3, Throwable action) {
        this(msg, arg1, arg2, arg3, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msg, Object arg1, Object arg2, Object arg3, Object arg4, Throwable action) {
        this(msg, arg1, arg2, arg3, arg4, action, (Throwable) null);
    }

    public BaseExceptionInfo(Throwable action, Throwable rootCause) {
        this((String) null, (Object[]) null, action, rootCause);
    }

    public BaseExceptionInfo(String msg, Throwable action, Throwable rootCause) {
        this(msg, (Object[]) null, action, rootCause);
    }

    /**
     * Canonical pattern-mode constructor. Leaving all three manager fields null is what routes
     * getMessage to the MessageFormat path, and msgNr keeps its default of -1.
     */
    public BaseExceptionInfo(String msg, Object[] arguments, Throwable action, Throwable rootCause) {
        // This check runs first, so a call with both action and rootCause null reports the null
        // action instead of matching the self-causation test below.
        if (action == null) {
            throw new IllegalArgumentException("Null-action not permitted");
        }
        // This is an identity comparison. A different Throwable object passes even if it equals
        // action.
        if (rootCause == action) {
            throw new IllegalArgumentException("Self-causation not permitted");
        }
        this.action = action;
        this.arguments = arguments;
        this.msg = msg;
        // Clearing msgObj, msgResManager and resManager here is what selects pattern mode in
        // getMessage and getLocalizedMessage.
        this.msgObj = null;
        this.msgResManager = null;
        this.resManager = null;
        this.rootCause = rootCause;
        this.strArguments = null;
    }

    public BaseExceptionInfo(String msg, boolean arg1, Throwable action, Throwable rootCause) {
        // The primitive is boxed into a fresh one-element array, so {0} in the pattern receives
        // the boxed value.
        this(msg, new Object[]{new Boolean(arg1)}, action, rootCause);
    }

    public BaseExceptionInfo(String msg, double arg1, Throwable action, Throwable rootCause) {
        this(msg, new Object[]{new Double(arg1)}, action, rootCause);
    }

    public BaseExceptionInfo(String msg, Object arg1, Throwable action, Throwable rootCause) {
        this(msg, new Object[]{arg1}, action, rootCause);
    }

    public BaseExceptionInfo(String msg, int arg1, int arg2, Throwable action, Throwable rootCause) {
        this(msg, new Object[]{new Integer(arg1), new Integer(arg2)}, action, rootCause);
    }

    public BaseExceptionInfo(String msg, Object arg1, Object arg2, Throwable action, Throwable rootCause) {
        this(msg, new Object[]{arg1, arg2}, action, rootCause);
    }

    public BaseExceptionInfo(String msg, Object arg1, Object arg2, Object arg3, Throwable action, Throwable rootCause) {
        this(msg, new Object[]{arg1, arg2, arg3}, action, rootCause);
    }

    public BaseExceptionInfo(String msg, Object arg1, Object arg2, Object arg3, Object arg4, Throwable action, Throwable rootCause) {
        this(msg, new Object[]{arg1, arg2, arg3, arg4}, action, rootCause);
    }

    /**
     * ResourceManager family: msg is a key that getLocalizedMessage(Locale) looks up in the
     * resource for the requested locale, rather than a pattern.
     */
    public BaseExceptionInfo(ResourceManager resManager, String msg, Throwable action) {
        this(resManager, msg, (Object[]) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, Object[] arguments, Throwable action) {
        this(resManager, msg, arguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, int arg1, Throwable action) {
        this(resManager, msg, arg1, action, (Throwable) null);
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, boolean arg1, Throwable action) {
        this(resManager, msg, arg1, action, (Throwable) null);
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, double arg1, Throwable action) {
        this(resManager, msg, arg1, action, (Throwable) null);
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, Object arg1, Throwable action) {
        this(resManager, msg, arg1, action, (Throwable) null);
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, int arg1, int arg2, Throwable action) {
        this(resManager, msg, arg1, arg2, action, (Throwable) null);
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, Object arg1, Object arg2, Throwable action) {
        this(resManager, msg, arg1, arg2, action, (Throwable) null);
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, Object arg1, Object arg2, Object arg3, Throwable action) {
        this(resManager, msg, arg1, arg2, arg3, action, (Throwable) null);
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, Object arg1, Object arg2, Object arg3, Object arg4, Throwable action) {
        this(resManager, msg, arg1, arg2, arg3, arg4, action, (Throwable) null);
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, Throwable action, Throwable rootCause) {
        this(resManager, msg, (Object[]) null, action, rootCause);
    }

    /**
     * Canonical key-mode constructor. Only resManager is set, so getMessage delegates to the
     * localized path and format() is never reached for this instance.
     */
    public BaseExceptionInfo(ResourceManager resManager, String msg, Object[] arguments, Throwable action, Throwable rootCause) {
        if (action == null) {
            throw new IllegalArgumentException("Null-action not permitted");
        }
        if (rootCause == action) {
            throw new IllegalArgumentException("Self-causation not permitted");
        }
        this.action = action;
        this.arguments = arguments;
        this.msg = msg;
        this.msgObj = null;
        this.msgResManager = null;
        // Because resManager is non-null, getMessage skips the pattern path even though msg holds
        // a key string.
        this.resManager = resManager;
        this.rootCause = rootCause;
        this.strArguments = null;
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, int arg1, Throwable action, Throwable rootCause) {
        this(resManager, msg, new Object[]{new Integer(arg1)}, action, rootCause);
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, boolean arg1, Throwable action, Throwable rootCause) {
        this(resManager, msg, new Object[]{new Boolean(arg1)}, action, rootCause);
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, double arg1, Throwable action, Throwable rootCause) {
        this(resManager, msg, new Object[]{new Double(arg1)}, action, rootCause);
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, Object arg1, Throwable action, Throwable rootCause) {
        this(resManager, msg, new Object[]{arg1}, action, rootCause);
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, int arg1, int arg2, Throwable action, Throwable rootCause) {
        this(resManager, msg, new Object[]{new Integer(arg1), new Integer(arg2)}, action, rootCause);
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, Object arg1, Object arg2, Throwable action, Throwable rootCause) {
        this(resManager, msg, new Object[]{arg1, arg2}, action, rootCause);
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, Object arg1, Object arg2, Object arg3, Throwable action, Throwable rootCause) {
        this(resManager, msg, new Object[]{arg1, arg2, arg3}, action, rootCause);
    }

    public BaseExceptionInfo(ResourceManager resManager, String msg, Object arg1, Object arg2, Object arg3, Object arg4, Throwable action, Throwable rootCause) {
        this(resManager, msg, new Object[]{arg1, arg2, arg3, arg4}, action, rootCause);
    }

    /**
     * MessageResourceManager family: the message is identified by number, and a null Object[] or
     * Map means there are no arguments of that kind.
     */
    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Throwable action) {
        this(resManager, msgNr, (Object[]) null, (Map) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Object[] arguments, Throwable action) {
        this(resManager, msgNr, arguments, (Map) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, boolean arg1, Throwable action) {
        this(resManager, msgNr, new Object[]{new Boolean(arg1)}, (Map) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, double arg1, Throwable action) {
        this(resManager, msgNr, new Object[]{new Double(arg1)}, (Map) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, int arg1, Throwable action) {
        this(resManager, msgNr, new Object[]{new Integer(arg1)}, (Map) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, int arg1, int arg2, Throwable action) {
        this(resManager, msgNr, new Object[]{new Integer(arg1), new Integer(arg2)}, (Map) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Object arg1, Throwable action) {
        this(resManager, msgNr, new Object[]{arg1}, (Map) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Object arg1, Object arg2, Throwable action) {
        this(resManager, msgNr, new Object[]{arg1, arg2}, (Map) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Object arg1, Object arg2, Object arg3, Throwable action) {
        this(resManager, msgNr, new Object[]{arg1, arg2, arg3}, (Map) null, action, (Throwable) null);
    }

    /**
     * The Map overloads supply named arguments, either alone or next to the positional ones built
     * from the typed parameters.
     */
    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Map strArguments, Throwable action) {
        this(resManager, msgNr, (Object[]) null, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, boolean arg1, Map strArguments, Throwable action) {
        this(resManager, msgNr, new Object[]{new Boolean(arg1)}, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, double arg1, Map strArguments, Throwable action) {
        this(resManager, msgNr, new Object[]{new Double(arg1)}, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, int arg1, Map strArguments, Throwable action) {
        this(resManager, msgNr, new Object[]{new Integer(arg1)}, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, int arg1, int arg2, Map strArguments, Throwable action) {
        this(resManager, msgNr, new Object[]{new Integer(arg1), new Integer(arg2)}, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Object arg1, Map strArguments, Throwable action) {
        this(resManager, msgNr, new Object[]{arg1}, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Object arg1, Object arg2, Map strArguments, Throwable action) {
        this(resManager, msgNr, new Object[]{arg1, arg2}, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Object arg1, Object arg2, Object arg3, Map strArguments, Throwable action) {
        this(resManager, msgNr, new Object[]{arg1, arg2, arg3}, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Object[] arguments, Map strArguments, Throwable action) {
        this(resManager, msgNr, arguments, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Throwable action, Throwable rootCause) {
        this(resManager, msgNr, (Object[]) null, (Map) null, action, rootCause);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Object[] arguments, Throwable action, Throwable rootCause) {
        this(resManager, msgNr, arguments, (Map) null, action, rootCause);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, boolean arg1, Throwable action, Throwable rootCause) {
        this(resManager, msgNr, new Object[]{new Boolean(arg1)}, (Map) null, action, rootCause);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, double arg1, Throwable action, Throwable rootCause) {
        this(resManager, msgNr, new Object[]{new Double(arg1)}, (Map) null, action, rootCause);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, int arg1, Throwable action, Throwable rootCause) {
        this(resManager, msgNr, new Object[]{new Integer(arg1)}, (Map) null, action, rootCause);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, int arg1, int arg2, Throwable action, Throwable rootCause) {
        this(resManager, msgNr, new Object[]{new Integer(arg1), new Integer(arg2)}, (Map) null, action, rootCause);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Object arg1, Throwable action, Throwable rootCause) {
        this(resManager, msgNr, new Object[]{arg1}, (Map) null, action, rootCause);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Object arg1, Object arg2, Throwable action, Throwable rootCause) {
        this(resManager, msgNr, new Object[]{arg1, arg2}, (Map) null, action, rootCause);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Object arg1, Object arg2, Object arg3, Throwable action, Throwable rootCause) {
        this(resManager, msgNr, new Object[]{arg1, arg2, arg3}, (Map) null, action, rootCause);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Map strArguments, Throwable action, Throwable rootCause) {
        this(resManager, msgNr, (Object[]) null, strArguments, action, rootCause);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, boolean arg1, Map strArguments, Throwable action, Throwable rootCause) {
        this(resManager, msgNr, new Object[]{new Boolean(arg1)}, strArguments, action, rootCause);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, double arg1, Map strArguments, Throwable action, Throwable rootCause) {
        this(resManager, msgNr, new Object[]{new Double(arg1)}, strArguments, action, rootCause);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, int arg1, Map strArguments, Throwable action, Throwable rootCause) {
        this(resManager, msgNr, new Object[]{new Integer(arg1)}, strArguments, action, rootCause);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, int arg1, int arg2, Map strArguments, Throwable action, Throwable rootCause) {
        this(resManager, msgNr, new Object[]{new Integer(arg1), new Integer(arg2)}, strArguments, action, rootCause);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Object arg1, Map strArguments, Throwable action, Throwable rootCause) {
        this(resManager, msgNr, new Object[]{arg1}, strArguments, action, rootCause);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Object arg1, Object arg2, Map strArguments, Throwable action, Throwable rootCause) {
        this(resManager, msgNr, new Object[]{arg1, arg2}, strArguments, action, rootCause);
    }

    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Object arg1, Object arg2, Object arg3, Map strArguments, Throwable action, Throwable rootCause) {
        this(resManager, msgNr, new Object[]{arg1, arg2, arg3}, strArguments, action, rootCause);
    }

    /**
     * Canonical number-mode constructor. No text is cached; every getLocalizedMessage call
     * resolves the message through msgResManager again.
     */
    public BaseExceptionInfo(MessageResourceManager resManager, int msgNr, Object[] arguments, Map strArguments, Throwable action, Throwable rootCause) {
        if (action == null) {
            throw new IllegalArgumentException("Null-action not permitted");
        }
        if (rootCause == action) {
            throw new IllegalArgumentException("Self-causation not permitted");
        }
        this.action = action;
        this.arguments = arguments;
        // Forcing msg to null keeps the pattern path unused. getMessage never reaches it anyway,
        // because msgResManager is set.
        this.msg = null;
        this.msgNr = msgNr;
        this.msgObj = null;
        this.msgResManager = resManager;
        this.resManager = null;
        this.rootCause = rootCause;
        this.strArguments = strArguments;
    }

    /**
     * Message-class family: msgClass and msgNr are turned into an ExceptionMessage right away in
     * the canonical constructor below.
     */
    public BaseExceptionInfo(String msgClass, int msgNr, Throwable action) {
        this(msgClass, msgNr, (Object[]) null, (Map) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Object[] arguments, Throwable action) {
        this(msgClass, msgNr, arguments, (Map) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, boolean arg1, Throwable action) {
        this(msgClass, msgNr, new Object[]{new Boolean(arg1)}, (Map) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, double arg1, Throwable action) {
        this(msgClass, msgNr, new Object[]{new Double(arg1)}, (Map) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, int arg1, int arg2, Throwable action) {
        this(msgClass, msgNr, new Object[]{new Integer(arg1), new Integer(arg2)}, (Map) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Object arg1, Throwable action) {
        this(msgClass, msgNr, new Object[]{arg1}, (Map) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Object arg1, Object arg2, Throwable action) {
        this(msgClass, msgNr, new Object[]{arg1, arg2}, (Map) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Object arg1, Object arg2, Object arg3, Throwable action) {
        this(msgClass, msgNr, new Object[]{arg1, arg2, arg3}, (Map) null, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Map strArguments, Throwable action) {
        this(msgClass, msgNr, (Object[]) null, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, boolean arg1, Map strArguments, Throwable action) {
        this(msgClass, msgNr, new Object[]{new Boolean(arg1)}, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, double arg1, Map strArguments, Throwable action) {
        this(msgClass, msgNr, new Object[]{new Double(arg1)}, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, int arg1, Map strArguments, Throwable action) {
        this(msgClass, msgNr, new Object[]{new Integer(arg1)}, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, int arg1, int arg2, Map strArguments, Throwable action) {
        this(msgClass, msgNr, new Object[]{new Integer(arg1), new Integer(arg2)}, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Object arg1, Map strArguments, Throwable action) {
        this(msgClass, msgNr, new Object[]{arg1}, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Object arg1, Object arg2, Map strArguments, Throwable action) {
        this(msgClass, msgNr, new Object[]{arg1, arg2}, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Object arg1, Object arg2, Object arg3, Map strArguments, Throwable action) {
        this(msgClass, msgNr, new Object[]{arg1, arg2, arg3}, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Object[] arguments, Map strArguments, Throwable action) {
        this(msgClass, msgNr, arguments, strArguments, action, (Throwable) null);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Throwable action, Throwable rootCause) {
        this(msgClass, msgNr, (Object[]) null, (Map) null, action, rootCause);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Object[] arguments, Throwable action, Throwable rootCause) {
        this(msgClass, msgNr, arguments, (Map) null, action, rootCause);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, boolean arg1, Throwable action, Throwable rootCause) {
        this(msgClass, msgNr, new Object[]{new Boolean(arg1)}, (Map) null, action, rootCause);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, double arg1, Throwable action, Throwable rootCause) {
        this(msgClass, msgNr, new Object[]{new Double(arg1)}, (Map) null, action, rootCause);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, int arg1, int arg2, Throwable action, Throwable rootCause) {
        this(msgClass, msgNr, new Object[]{new Integer(arg1), new Integer(arg2)}, (Map) null, action, rootCause);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Object arg1, Throwable action, Throwable rootCause) {
        this(msgClass, msgNr, new Object[]{arg1}, (Map) null, action, rootCause);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Object arg1, Object arg2, Throwable action, Throwable rootCause) {
        this(msgClass, msgNr, new Object[]{arg1, arg2}, (Map) null, action, rootCause);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Object arg1, Object arg2, Object arg3, Throwable action, Throwable rootCause) {
        this(msgClass, msgNr, new Object[]{arg1, arg2, arg3}, (Map) null, action, rootCause);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Map strArguments, Throwable action, Throwable rootCause) {
        this(msgClass, msgNr, (Object[]) null, strArguments, action, rootCause);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, boolean arg1, Map strArguments, Throwable action, Throwable rootCause) {
        this(msgClass, msgNr, new Object[]{new Boolean(arg1)}, strArguments, action, rootCause);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, double arg1, Map strArguments, Throwable action, Throwable rootCause) {
        this(msgClass, msgNr, new Object[]{new Double(arg1)}, strArguments, action, rootCause);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, int arg1, Map strArguments, Throwable action, Throwable rootCause) {
        this(msgClass, msgNr, new Object[]{new Integer(arg1)}, strArguments, action, rootCause);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, int arg1, int arg2, Map strArguments, Throwable action, Throwable rootCause) {
        this(msgClass, msgNr, new Object[]{new Integer(arg1), new Integer(arg2)}, strArguments, action, rootCause);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Object arg1, Map strArguments, Throwable action, Throwable rootCause) {
        this(msgClass, msgNr, new Object[]{arg1}, strArguments, action, rootCause);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Object arg1, Object arg2, Map strArguments, Throwable action, Throwable rootCause) {
        this(msgClass, msgNr, new Object[]{arg1, arg2}, strArguments, action, rootCause);
    }

    public BaseExceptionInfo(String msgClass, int msgNr, Object arg1, Object arg2, Object arg3, Map strArguments, Throwable action, Throwable rootCause) {
        this(msgClass, msgNr, new Object[]{arg1, arg2, arg3}, strArguments, action, rootCause);
    }

    /**
     * Canonical message-class constructor. After the shared checks it builds msgObj eagerly, which
     * gives msgObj priority in every text lookup.
     */
    public BaseExceptionInfo(String msgClass, int msgNr, Object[] arguments, Map strArguments, Throwable action, Throwable rootCause) {
        if (action == null) {
            throw new IllegalArgumentException("Null-action not permitted");
        }
        if (rootCause == action) {
            throw new IllegalArgumentException("Self-causation not permitted");
        }
        this.action = action;
        this.arguments = arguments;
        this.msg = null;
        this.msgNr = msgNr;
        this.msgResManager = null;
        this.resManager = null;
        this.rootCause = rootCause;
        this.strArguments = strArguments;
        // Chooses the ExceptionMessage constructor that matches which argument kinds are present.
        // For example, positional arguments with a null map take the three-argument form, and with
        // both null only class and number are passed.
        if (this.arguments != null && this.strArguments != null) {
            this.msgObj = new ExceptionMessage(msgClass, msgNr, arguments, this.strArguments);
        } else if (this.arguments != null) {
            this.msgObj = new ExceptionMessage(msgClass, msgNr, arguments);
        } else if (this.strArguments != null) {
            this.msgObj = new ExceptionMessage(msgClass, msgNr, this.strArguments);
        } else {
            this.msgObj = new ExceptionMessage(msgClass, this.msgNr);
        }
    }

    /**
     * Copies the number, both argument sets and the class from the given Message into a new
     * ExceptionMessage. It dereferences msgObj immediately, so that argument must be non-null;
     * action is stored as given.
     */
    public BaseExceptionInfo(Message msgObj, Throwable action) {
        this.action = action;
        this.arguments = msgObj.getNumberedArguments();
        this.msg = null;
        this.msgNr = msgObj.getMessageNr();
        this.msgObj = new ExceptionMessage(msgObj.getMessageClass(), msgObj.getMessageNr(), msgObj.getNumberedArguments(), msgObj.getNamedArguments());
        this.msgResManager = null;
        this.resManager = null;
        this.rootCause = null;
        this.strArguments = msgObj.getNamedArguments();
    }

    public BaseExceptionInfo(Message msgObj, Throwable action, Throwable rootCause) {
        // Delegates to the constructor above, then replaces the null rootCause that it set.
        this(msgObj, action);
        this.rootCause = rootCause;
    }

    /**
     * Returns rootCause, the entry point of each getNested* chain walk.
     */
    public Throwable getNestedException() {
        return this.rootCause;
    }

    /**
     * Chooses the text source. With no manager and no msgObj, for example ("File {0}", "a.txt",
     * ex), cachedFormat is null at first, so format() produces "File a.txt".
     */
    public String getMessage() {
        if (this.resManager == null && this.msgObj == null && this.msgResManager == null) {
            // With no pattern, the text comes from the cause. If there is no cause, or the cause's
            // message is null, the result is "no message".
            if (this.msg == null) {
                if (getNestedException() != null) {
                    String tmpStr = getNestedException().getMessage();
                    if (tmpStr == null) {
                        tmpStr = "no message";
                    }
                    return tmpStr;
                }
                return "no message";
            }
            // This fast path reads cachedFormat without the lock. format() checks again under the
            // lock, so concurrent first calls all end up with the same cached string.
            return this.cachedFormat == null ? format() : this.cachedFormat;
        }
        // When any manager or msgObj is set, the text always comes from the localized path, even
        // if msg is non-null.
        return getLocalizedMessage();
    }

    /**
     * Checks sources in this order: msgObj, then msgResManager with its default resource, then the
     * locale overload with IBaseException.defaultLocale.
     */
    public String getLocalizedMessage() {
        if (this.msgObj != null) {
            return this.msgObj.getLocalizedMessage();
        }
        if (this.msgResManager != null) {
            try {
                // The four combinations of present argument kinds map to four getMessage overloads
                // on the resource. In the combined call, named arguments are passed before
                // positional ones.
                if (this.arguments != null && this.strArguments != null) {
                    return this.msgResManager.getMessageResource().getMessage(this.msgNr, this.strArguments, this.arguments);
                }
                if (this.arguments != null) {
                    return this.msgResManager.getMessageResource().getMessage(this.msgNr, this.arguments);
                }
                if (this.strArguments != null) {
                    return this.msgResManager.getMessageResource().getMessage(this.msgNr, this.strArguments);
                }
                return this.msgResManager.getMessageResource().getMessage(this.msgNr);
            } catch (ResourceException exp) {
                return "The message " + this.msgNr + " of the message class " + this.msgResManager.getMessageClass() + " cannot be localized";
            }
        }
        // Reached only when msgObj and msgResManager are both null, which means key mode or
        // pattern mode. Pattern mode ends back in getMessage from the overload.
        return getLocalizedMessage(IBaseException.defaultLocale);
    }

    /**
     * Unlike the no-argument form, each failing source is traced and control falls through to the
     * next source instead of returning a fixed string.
     */
    public String getLocalizedMessage(Locale locale) {
        if (this.msgObj != null) {
            try {
                return this.msgObj.getLocalizedMessage(locale);
            } catch (ResourceException exp) {
                // Control continues after tracing. When msgObj is the only source set, it ends in
                // getMessage(), which then asks msgObj for its text without the locale.
                loc.traceThrowableT(400, "The message " + this.msgObj.getMessageNr() + " of the message" + " class " + this.msgObj.getMessageClass() + " cannot be " + " localized", exp);
            }
        }
        if (this.msgResManager != null) {
            try {
                // Mirrors the no-argument branch, but takes the resource for the given locale. The
                // same four argument combinations map to the same overloads.
                if (this.arguments != null && this.strArguments != null) {
                    return this.msgResManager.getMessageResource(locale).getMessage(this.msgNr, this.strArguments, this.arguments);
                }
                if (this.arguments != null) {
                    return this.msgResManager.getMessageResource(locale).getMessage(this.msgNr, this.arguments);
                }
                if (this.strArguments != null) {
                    return this.msgResManager.getMessageResource(locale).getMessage(this.msgNr, this.strArguments);
                }
                return this.msgResManager.getMessageResource(locale).getMessage(this.msgNr);
            } catch (ResourceException exp2) {
                // When this fails, resManager is null in this mode, so the code falls through to
                // getMessage. That goes to getLocalizedMessage(), which retries with the default
                // resource and returns the descriptive string if the lookup fails again.
                loc.traceThrowableT(400, "The message " + this.msgNr + " of the message class " + this.msgResManager.getMessageClass() + " cannot be localized", exp2);
            }
        }
        // Without resManager, only pattern mode or a failed lookup above can reach here, and
        // getMessage handles both.
        if (this.resManager == null) {
            return getMessage();
        }
        // Key mode: looks up msg in the resource for the locale, formatting it with arguments when
        // they are present. A failed resource load is traced and returns null, and a null key also
        // returns null.
        if (this.msg != null) {
            MessageResource msgRes = null;
            try {
                msgRes = this.resManager.getMessageResource(locale);
                return this.arguments == null ? msgRes.getMessage(this.msg) : msgRes.getMessage(this.msg, this.arguments);
            } catch (com.sap.vmc.localization.ResourceException ex) {
                loc.traceThrowableT(400, "Message resource cannot be found", ex);
                return null;
            }
        }
        return null;
    }

    /**
     * If neither msgObj nor msgResManager is set, this uses the locale overload with the default
     * locale. Otherwise it starts from the own localized text and appends " : " plus the text of
     * each cause. For example, own text "A", an IBaseException cause "B", and under it an
     * IOException "C" give "A : B : C".
     */
    public String getNestedLocalizedMessage() {
        if (this.msgObj == null && this.msgResManager == null) {
            return getNestedLocalizedMessage(IBaseException.defaultLocale);
        }
        StringBuffer buffer = new StringBuffer();
        String tmpStr = getLocalizedMessage();
        if (tmpStr != null) {
            buffer.append(tmpStr);
        }
        // The walk moves past a level only through IBaseException.getNestedException. Reaching a
        // plain Throwable ends the chain even if that Throwable has its own cause.
        Throwable th = getNestedException();
        while (true) {
            Throwable nestedThr = th;
            if (nestedThr != null) {
                if (nestedThr instanceof IBaseException) {
                    tmpStr = ((IBaseException) nestedThr).getLocalizedMessage();
                } else {
                    tmpStr = nestedThr.getLocalizedMessage();
                }
                if (tmpStr != null) {
                    // Each cause adds exactly one segment; a null text becomes "no message", so
                    // the number of levels stays visible in the output.
                    buffer.append(" : " + tmpStr);
                } else {
                    buffer.append(" : no message");
                }
                if (nestedThr instanceof IBaseException) {
                    th = ((IBaseException) nestedThr).getNestedException();
                } else {
                    th = null;
                }
            } else {
                return buffer.toString();
            }
        }
    }

    /**
     * Same walk as above, but the locale is passed to every IBaseException level. Plain Throwables
     * answer with their own getLocalizedMessage, which takes no locale.
     */
    public String getNestedLocalizedMessage(Locale locale) {
        StringBuffer buffer = new StringBuffer();
        String tmpStr = getLocalizedMessage(locale);
        if (tmpStr != null) {
            buffer.append(tmpStr);
        }
        // Like the own text above, each cause's text is fetched before the walk moves on, so the
        // segments appear in chain order from outer to inner.
        Throwable th = getNestedException();
        while (true) {
            Throwable nestedThr = th;
            if (nestedThr != null) {
                if (nestedThr instanceof IBaseException) {
                    tmpStr = ((IBaseException) nestedThr).getLocalizedMessage(locale);
                } else {
                    tmpStr = nestedThr.getLocalizedMessage();
                }
                if (tmpStr != null) {
                    buffer.append(" : " + tmpStr);
                } else {
                    buffer.append(" : no message");
                }
                if (nestedThr instanceof IBaseException) {
                    th = ((IBaseException) nestedThr).getNestedException();
                } else {
                    th = null;
                }
            } else {
                return buffer.toString();
            }
        }
    }

    /**
     * Non-localized chain. Every level is asked through Throwable.getMessage, so IBaseException
     * levels answer with their own override. The walk still continues only through IBaseException
     * causes.
     */
    public String getNestedMessage() {
        StringBuffer buffer = new StringBuffer();
        // The own text comes from getMessage, so for manager-based info this segment is already
        // localized in the default way.
        String tmpStr = getMessage();
        if (tmpStr != null) {
            buffer.append(tmpStr);
        }
        Throwable th = getNestedException();
        while (true) {
            Throwable nestedThr = th;
            if (nestedThr != null) {
                tmpStr = nestedThr.getMessage();
                if (tmpStr != null) {
                    buffer.append(" : " + tmpStr);
                } else {
                    buffer.append(" : no message");
                }
                if (nestedThr instanceof IBaseException) {
                    th = ((IBaseException) nestedThr).getNestedException();
                } else {
                    th = null;
                }
            } else {
                return buffer.toString();
            }
        }
    }

    /**
     * Returns the message class from msgObj or msgResManager. Pattern and key modes have neither,
     * so they get null.
     */
    public String getMessageClass() {
        if (this.msgObj != null) {
            return this.msgObj.getMessageClass();
        }
        if (this.msgResManager != null) {
            return this.msgResManager.getMessageClass();
        }
        return null;
    }

    public int getMessageNr() {
        return this.msgNr;
    }

    /**
     * Returns the field's array itself. A caller changing it affects later lookups, and also
     * formatting until cachedFormat is set.
     */
    public Object[] getNumberedArguments() {
        return this.arguments;
    }

    /**
     * Null in pattern and key modes, and whenever the creating constructor received no map.
     */
    public Map getNamedArguments() {
        return this.strArguments;
    }

    /**
     * In number mode, each call asks msgResManager for a new ExceptionMessage built from the
     * stored number and arguments. Otherwise it returns msgObj, which is null in pattern and key
     * modes.
     */
    public ExceptionMessage getMessageObject() {
        if (this.msgResManager != null) {
            return this.msgResManager.getExceptionMessage(this.msgNr, this.strArguments, this.arguments);
        }
        return this.msgObj;
    }

    /**
     * Synchronized, with a check of the cache first, so the pattern is parsed and formatted only
     * once per instance. For example, msg "{0} items" with arguments {Integer 5} gives "5 items".
     * Single quotes in msg follow MessageFormat quoting rules.
     */
    protected synchronized String format() {
        if (this.cachedFormat != null) {
            return this.cachedFormat;
        }
        // msg must be non-null here. getMessage calls this method only after checking that msg is
        // non-null.
        MessageFormat messageFormat = new MessageFormat(this.msg);
        this.cachedFormat = messageFormat.format(this.arguments);
        return this.cachedFormat;
    }
}
