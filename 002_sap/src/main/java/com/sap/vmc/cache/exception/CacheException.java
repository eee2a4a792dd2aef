/*
 * Root of the cache exception hierarchy. Each constructor that takes a message id forwards it to
 * BaseException, together with up to four message arguments, an optional cause and the
 * SVMCRT_CACHE message class from ResourceAccessor. As a result, every subclass in this package
 * resolves its ids against that one class. Subclasses declare their own id constants and chain to
 * these constructors.
 */
package com.sap.vmc.cache.exception;

import com.sap.vmc.exception.BaseException;

public class CacheException extends BaseException {

    public CacheException(int msgId) {
        super(ResourceAccessor.MESSAGE_CLASS, msgId);
    }

    public CacheException(int msgId, Object arg0) {
        super(ResourceAccessor.MESSAGE_CLASS, msgId, arg0);
    }

    public CacheException(final int msgId, final Object arg0, final Object arg1) {
        super(ResourceAccessor.MESSAGE_CLASS, msgId, arg0, arg1);
    }

    public CacheException(final int msgId, final Object arg0,
            final Object arg1, final Object arg2) {
        super(ResourceAccessor.MESSAGE_CLASS, msgId, arg0, arg1, arg2);
    }

    public CacheException(final int msgId, final Object arg0,
            final Object arg1, final Object arg2, final Object arg3) {
        // Unlike the shorter forms, this one packs the four arguments into a single Object array
        // before handing them to the superclass.
        super(ResourceAccessor.MESSAGE_CLASS, msgId, new Object[] { arg0, arg1, arg2, arg3 });
    }

    /**
     * This form wraps only a cause; it sets no message id or message class.
     */
    public CacheException(Throwable ex) {
        super(ex);
    }

    public CacheException(int msgId, Throwable e) {
        super(ResourceAccessor.MESSAGE_CLASS, msgId, e);
    }

    public CacheException(final int msgId, Object arg0, Throwable e) {
        super(ResourceAccessor.MESSAGE_CLASS, msgId, arg0, e);
    }

    public CacheException(final int msgId, final Object arg0,
            final Object arg1, final Throwable e) {
        super(ResourceAccessor.MESSAGE_CLASS, msgId, arg0, arg1, e);
    }

    public CacheException(final int msgId, final Object arg0,
            final Object arg1, final Object arg2, final Throwable e) {
        super(ResourceAccessor.MESSAGE_CLASS, msgId, arg0, arg1, arg2, e);
    }

    public static final int REG_CONF_NOT_AVAILABLE = 0; // "Could not get access to region configuration"

    public static final int PLUGIN_NOT_SHAREABLE = 1;
}
