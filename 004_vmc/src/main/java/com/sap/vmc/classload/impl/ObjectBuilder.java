package com.sap.vmc.classload.impl;

import java.util.HashMap;

/**
 * Creates one instance per key of the class named prefix + key + suffix, e.g. the repository
 * factory of a URL protocol. Keys whose class is missing or of the wrong type give
 * <code>null</code>, and so do they on later calls.
 */
public class ObjectBuilder {

    private final String mPrefix;
    private final String mSuffix;
    private final ClassLoader mLoader;
    private final Class mType;
    private final HashMap mObjects = new HashMap();

    /**
     * @param loader the class loader of the classes, <code>null</code> for this class's own
     * @param type the type every object must have
     */
    public ObjectBuilder(String prefix, String suffix, ClassLoader loader, Class type) {
        mPrefix = prefix;
        mSuffix = suffix;
        // A null loader means this class's own.
        mLoader = loader == null ? ObjectBuilder.class.getClassLoader() : loader;
        mType = type;
    }

    /**
     * Synchronized, so each key's object is created at most once.
     */
    public synchronized Object getObject(String key) {
        // containsKey, not get, so a stored null is not retried.
        if (mObjects.containsKey(key)) {
            return mObjects.get(key);
        }
        Object object = null;
        try {
            // Initializing the class runs its static initializers on first lookup.
            Class cls = Class.forName(mPrefix + key + mSuffix, true, mLoader);
            if (mType.isAssignableFrom(cls)) {
                // Needs an accessible no-argument constructor, else the key gives null.
                object = cls.getDeclaredConstructor().newInstance();
            }
        } catch (Exception exc) {
            // Only Exceptions are caught. An Error such as ExceptionInInitializerError propagates
            // and stores nothing, so the key is tried again.
            Utility.ignore();
        }
        mObjects.put(key, object);
        return object;
    }
}
