/*
 * Signals a failed cache write, and its constructors forward to CacheException unchanged. The
 * longest form passes key, region, a third value and the cause, matching the three placeholders in
 * the DEFAULT_ERROR and DEFAULT_ERROR_ATTRIBUTES texts.
 */
package com.sap.vmc.cache.exception;

public class WriteException extends CacheException {

    public WriteException(int msgId) {
        super(msgId);
    }

    public WriteException(int msgId, Object arg0) {
        super(msgId, arg0);
    }

    public WriteException( final int msgId, Object arg0, Object arg1 ){
        super(msgId, arg0, arg1);
    }

    public WriteException(Throwable ex) {
        super(ex);
    }

    public WriteException(int msgId, Throwable e) {
        super(msgId, e);
    }

    public WriteException(final int msgId, final Object arg0, final Throwable e) {
        super(msgId, arg0, e);
    }

    public WriteException(final int msgId, final Object arg0, final Object arg1, final Throwable e) {
        super(msgId, arg0, arg1, e);
    }

    /**
     * Only this constructor reaches CacheException's form with three arguments and a cause; the
     * others carry at most two arguments.
     */
    public WriteException(final int msgId, final Object arg0, final Object arg1, final Object arg2, Throwable e) {
        super(msgId, arg0, arg1, arg2, e);
    }

    public static final int DEFAULT_ERROR = 16; // "Cache write error, with key={0} in region={1} on cache={2}
    
    public static final int DEFAULT_ERROR_ATTRIBUTES = 17; // "Cache write error, with key={0} in region={1}, attributes={2}"
}
