/*
 * Cache exception for a group that does not exist. Every constructor passes its message id,
 * arguments and cause unchanged to the matching CacheException constructor, so the SVMCRT_CACHE
 * message class applies.
 */
package com.sap.vmc.cache.exception;

public class GroupNotExistsException extends CacheException {

    public GroupNotExistsException(int msgId) {
        super(msgId);
    }

    public GroupNotExistsException(int msgId, Object arg0) {
        super(msgId, arg0);
    }

    public GroupNotExistsException( final int msgId, Object arg0, Object arg1 ){
        super(msgId, arg0, arg1);
    }

    public GroupNotExistsException( final int msgId, Object arg0, Object arg1, Object arg2 ){
        super(msgId, arg0, arg1, arg2);
    }

    /**
     * This form sets no message id; it carries only the cause.
     */
    public GroupNotExistsException(Throwable ex) {
        super(ex);
    }

    public GroupNotExistsException(int msgId, Throwable e) {
        super(msgId, e);
    }

    public GroupNotExistsException(final int msgId, Object arg0, Throwable e) {
        super(msgId, arg0, e);
    }

    public GroupNotExistsException(final int msgId, final Object arg0, final Object arg1, Throwable e) {
        super(msgId, arg0, arg1, e);
    }

    /**
     * This is a message id for callers to pass as msgId; no constructor applies it on its own.
     */
    public static final int DEFAULT_ERROR = 18;
}
