/*
 * Holds the message class name that every id-taking CacheException constructor passes on, plus
 * further message ids. None of its ids repeats one declared in the exception classes, so all of
 * them can be resolved in the same message class.
 */
package com.sap.vmc.cache.exception;

public class ResourceAccessor {

    /**
     * Define the id of this message class for handling the right resource
     * bundle.
     */
    public static final String MESSAGE_CLASS = "SVMCRT_CACHE";

    public static final int IMPLEMENTATION_NOT_FOUND = 3;

    public static final int IMPLEMENTATION_NOT_ACCESSIBLE = 6;

    public static final int IMPLEMENTATION_INSTANTIATION_ERROR = 7;

    public static final int CACHE_INITIALIZED = 25;

    public static final int CACHE_STARTED = 26;

    public static final int CACHE_STOPPED = 27;

    public static final int CACHE_DESTROYED = 28;

    public static final int UNEXPECTED_ERROR_IN_SHARED_LOCK_SECTION = 22;

    public static final int PLUGIN_INITIALIZATION_ERROR = 40;
}
