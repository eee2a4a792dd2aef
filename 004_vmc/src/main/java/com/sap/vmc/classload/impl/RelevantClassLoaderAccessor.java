package com.sap.vmc.classload.impl;

/**
 * Finds the class loader that resources of the running application are loaded with: the context
 * class loader of the current thread (the application's), else the loader of the runtime.
 */
public class RelevantClassLoaderAccessor {

    /**
     * @return the context class loader, or the runtime's loader if the thread has none
     */
    public static ClassLoader get() {
        return get(true);
    }

    /**
     * @param useContextClassLoader whether the thread's context class loader is asked first
     */
    public static ClassLoader get(boolean useContextClassLoader) {
        // With false the thread's loader is never asked.
        ClassLoader loader = useContextClassLoader ? Thread.currentThread().getContextClassLoader() : null;
        // Null only if this class itself was loaded by the bootstrap loader.
        return (loader != null) ? loader : RelevantClassLoaderAccessor.class.getClassLoader();
    }
}
