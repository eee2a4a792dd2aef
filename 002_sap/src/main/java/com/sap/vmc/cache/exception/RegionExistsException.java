/*
 * Signals a clash of region names. Unlike the other subclasses, it has no constructor that
 * combines arguments with a cause, and it takes at most two message arguments, matching the two
 * placeholders in REGION_EXISTS_DEFAULT.
 */
package com.sap.vmc.cache.exception;

public class RegionExistsException extends CacheException {

    public RegionExistsException(int msgId) {
        super(msgId);
    }

    public RegionExistsException(int msgId, Object arg0) {
        super(msgId, arg0);
    }

    public RegionExistsException(int msgId, Object arg0, Object arg1) {
        super(msgId, arg0, arg1);
    }

    public RegionExistsException(Throwable ex) {
        super(ex);
    }

    public RegionExistsException(int msgId, Throwable e) {
        super(msgId, e);
    }

    public static final int REGION_EXISTS_DEFAULT= 2; // EN: "A "{0}" region with name "{1}" already exists"
}
