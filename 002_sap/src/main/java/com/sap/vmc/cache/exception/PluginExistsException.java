/*
 * Plug-in exception for a plug-in that already exists. It adds no state, and each constructor
 * chains to the PluginException constructor of the same shape. Handlers can catch it on its own or
 * through PluginException or CacheException.
 */
package com.sap.vmc.cache.exception;

public class PluginExistsException extends PluginException {

    public PluginExistsException(int msgId) {
        super(msgId);
    }

    public PluginExistsException(int msgId, Object arg0) {
        super(msgId, arg0);
    }

    public PluginExistsException( final int msgId, Object arg0, Object arg1 ){
        super(msgId, arg0, arg1);
    }

    public PluginExistsException( final int msgId, Object arg0, Object arg1, Object arg2 ){
        super(msgId, arg0, arg1, arg2);
    }

    public PluginExistsException(Throwable ex) {
        super(ex);
    }

    public PluginExistsException(int msgId, Throwable e) {
        super(msgId, e);
    }

    public PluginExistsException(final int msgId, final Object arg0, final Throwable e) {
        super(msgId, arg0, e);
    }

    public PluginExistsException(final int msgId, final Object arg0, final Object arg1, final Throwable e) {
        super(msgId, arg0, arg1, e);
    }

    /**
     * This is a message id for callers to pass as msgId; the constructors never apply it
     * themselves.
     */
    public static final int DEFAULT_ERROR = 37;

}
