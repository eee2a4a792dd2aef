// Stand-in for the VM's shared class loaders (class loaders whose classes all work processes share):
// one loader per full name for the process, loading from its parents in order, then from its URLs.
package com.sap.vmc.core.impl.cvm.sharing;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A loader of a full name with several parents. Asking for a name again with other parents or URLs
 * gives a new loader; the old one is then obsolete.
 */
public class NativeSharedClassLoaderImpl extends URLClassLoader {

    private static final Map<String, NativeSharedClassLoaderImpl> LOADERS =
            new HashMap<String, NativeSharedClassLoaderImpl>();

    private final ClassLoader[] parents;
    private boolean disabled;
    private boolean released;
    private boolean obsolete;

    private NativeSharedClassLoaderImpl(String fullName, ClassLoader[] parents, URL[] urls) {
        super(fullName, urls, null);
        this.parents = parents.clone();
    }

    public static synchronized NativeSharedClassLoaderImpl getNativeSharedClassLoaderImpl(String fullName,
            ClassLoader[] parents, URL[] urls) {
        NativeSharedClassLoaderImpl l = LOADERS.get(fullName);
        if (l != null && !l.disabled && Arrays.equals(l.parents, parents) && Arrays.equals(l.getURLs(), urls)) {
            return l;
        }
        if (l != null) {
            l.obsolete = true;
        }
        l = new NativeSharedClassLoaderImpl(fullName, parents, urls);
        LOADERS.put(fullName, l);
        return l;
    }

    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                for (ClassLoader parent : parents) {
                    try {
                        c = parent == null ? Class.forName(name, false, null) : parent.loadClass(name);
                        break;
                    } catch (ClassNotFoundException e) {
                        // next parent
                    }
                }
            }
            if (c == null) {
                if (disabled) {
                    throw new ClassNotFoundException(name + " (class loader " + getName() + " is disabled)");
                }
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    public ClassLoader[] getParents() {
        return parents.clone();
    }

    /** A disabled loader loads no further classes of its own. */
    public synchronized void disable() {
        disabled = true;
    }

    public synchronized boolean isDisabled() {
        return disabled;
    }

    /** Closes the loader's URLs. */
    public synchronized void releaseResources() {
        try {
            close();
        } catch (IOException e) {
            // released as far as it goes
        }
        released = true;
    }

    public synchronized boolean hasReleasedResources() {
        return released;
    }

    /** Whether a newer loader of the same name replaced this one. */
    public synchronized boolean isObsolete() {
        return obsolete;
    }

    public synchronized boolean disableIfObsolete() {
        if (obsolete) {
            disabled = true;
        }
        return obsolete;
    }
}
