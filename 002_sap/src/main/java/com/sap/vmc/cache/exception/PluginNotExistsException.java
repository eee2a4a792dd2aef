/*
 * Plug-in exception for a plug-in that does not exist. It adds no state, and each constructor
 * chains to the PluginException constructor of the same shape. Handlers can catch it on its own or
 * through PluginException or CacheException.
 */
package com.sap.vmc.cache.exception;

public class PluginNotExistsException extends PluginException {

    public PluginNotExistsException(int msgId) {
        super(msgId);
    }

    public PluginNotExistsException(int msgId, Object arg0) {
        super(msgId, arg0);
    }

    public PluginNotExistsException( final int msgId, Object arg0, Object arg1 ){
        super(msgId, arg0, arg1);
    }

    public PluginNotExistsException( final int msgId, Object arg0, Object arg1, Object arg2 ){
        super(msgId, arg0, arg1, arg2);
    }

    public PluginNotExistsException(Throwable ex) {
        super(ex);
    }

    public PluginNotExistsException(int msgId, Throwable e) {
        super(msgId, e);
    }

    public PluginNotExistsException(final int msgId, final Object arg0, final Throwable e) {
        super(msgId, arg0, e);
    }

    public PluginNotExistsException(final int msgId, final Object arg0, final Object arg1, final Throwable e) {
        super(msgId, arg0, arg1, e);
    }

    /**
     * The constructors never fill in this id; a caller must pass 38 explicitly as msgId.
     */
    public static final int DEFAULT_ERROR = 38;
}
