/*
 * Base exception for plug-in failures, with PluginExistsException and PluginNotExistsException
 * below it. Constructors forward to CacheException unchanged, and the constants at the end are the
 * message ids used with them. Catching this type therefore also catches both subclasses.
 */
package com.sap.vmc.cache.exception;

public class PluginException extends CacheException {

    public PluginException(int msgId) {
        super(msgId);
    }

    public PluginException(int msgId, Object arg0) {
        super(msgId, arg0);
    }

    public PluginException( final int msgId, Object arg0, Object arg1 ){
        super(msgId, arg0, arg1);
    }

    public PluginException( final int msgId, Object arg0, Object arg1, Object arg2 ){
        super(msgId, arg0, arg1, arg2);
    }

    public PluginException(Throwable ex) {
        super(ex);
    }

    public PluginException(int msgId, Throwable e) {
        super(msgId, e);
    }

    public PluginException(final int msgId, final Object arg0, final Throwable e) {
        super(msgId, arg0, e);
    }

    public PluginException(final int msgId, final Object arg0, final Object arg1, final Throwable e) {
        super(msgId, arg0, arg1, e);
    }

    /**
     * Ids 10 to 15 run in sequence, and none of them equals any other id constant in this
     * package's exception classes.
     */
    public static final int NOT_OF_RIGHT_TYPE = 10;

    public static final int LOAD_ERROR = 11;

    public static final int ACCESS_ERROR = 12;

    public static final int INSTANTIATION_ERROR = 13;

    public static final int SHAREABLE_ERROR = 14;

    public static final int INIT_ERROR = 15;

}
