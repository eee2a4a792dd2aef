// Stand-in for the VM's shared class loaders (class loaders whose classes all work processes share):
// one loader per full name for the process, loading from its parents in order, then from its URLs
// through the search path of class loading (com.sap.vmc.classload.impl.URLSearchPath, made by name as
// the VM does), so that the URLs of any protocol it knows (file:, jar:, vmcdb:, vmcfs:) load.
package com.sap.vmc.core.impl.cvm.sharing;

import java.io.IOException;
import java.net.URL;
import java.security.CodeSource;
import java.security.SecureClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import sun.misc.Resource;

/**
 * A loader of a full name with several parents. Asking for a name again with other parents or URLs
 * gives a new loader; the old one is then obsolete.
 */
public class NativeSharedClassLoaderImpl extends SecureClassLoader {

    private static final String SEARCH_PATH = "com.sap.vmc.classload.impl.URLSearchPath";

    private static final Map<String, NativeSharedClassLoaderImpl> LOADERS =
            new HashMap<String, NativeSharedClassLoaderImpl>();

    private final ClassLoader[] parents;
    private final URL[] urls;
    /** The classes this loader defined itself, in the order defined. */
    private final List<Class<?>> definedClasses = new ArrayList<Class<?>>();
    /** Made on first use; null again once the resources are released. */
    private NativeUcpBridge.URLSearchPath searchPath;
    private boolean disabled;
    private boolean released;
    private boolean obsolete;

    private NativeSharedClassLoaderImpl(String fullName, ClassLoader[] parents, URL[] urls) {
        super(fullName, null);
        this.parents = parents.clone();
        this.urls = urls.clone();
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

    /** The full names of the loaders, sorted (the VM's class pool). */
    public static synchronized String[] getFullNames() {
        return new TreeSet<String>(LOADERS.keySet()).toArray(new String[0]);
    }

    /** The loaders, sorted by full name. */
    public static synchronized NativeSharedClassLoaderImpl[] getLoaders() {
        return new TreeMap<String, NativeSharedClassLoaderImpl>(LOADERS).values().toArray(new NativeSharedClassLoaderImpl[0]);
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

    /** The class of the search path's resource of that name, defined with the resource's code source. */
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        NativeUcpBridge.URLSearchPath path = searchPath();
        Resource res = path == null ? null : path.getResource(name.replace('.', '/') + ".class", true);
        if (res == null) {
            throw new ClassNotFoundException(name);
        }
        try {
            byte[] b = res.getBytes();
            Class<?> c = defineClass(name, b, 0, b.length, new CodeSource(res.getCodeSourceURL(), res.getCertificates()));
            synchronized (definedClasses) {
                definedClasses.add(c);
            }
            return c;
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    protected URL findResource(String name) {
        NativeUcpBridge.URLSearchPath path = searchPath();
        return path == null ? null : path.findResource(name, true);
    }

    @SuppressWarnings("unchecked")
    protected Enumeration<URL> findResources(String name) {
        NativeUcpBridge.URLSearchPath path = searchPath();
        Enumeration<URL> e = path == null ? null : path.findResources(name, true);
        return e == null ? Collections.<URL>emptyEnumeration() : e;
    }

    /** The search path of the loader's URLs, made on first use; null once released. */
    private synchronized NativeUcpBridge.URLSearchPath searchPath() {
        if (searchPath == null && !released) {
            try {
                searchPath = (NativeUcpBridge.URLSearchPath) Class.forName(SEARCH_PATH)
                        .getConstructor(NativeSharedClassLoaderImpl.class, URL[].class).newInstance(this, urls);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no search path " + SEARCH_PATH + ": " + e, e);
            }
        }
        return searchPath;
    }

    /** The classes this loader defined (not those its parents gave). */
    public Class<?>[] getDefinedClasses() {
        synchronized (definedClasses) {
            return definedClasses.toArray(new Class<?>[0]);
        }
    }

    public URL[] getURLs() {
        return urls.clone();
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

    /** Drops the search path of the loader's URLs: it finds nothing more of its own. */
    public synchronized void releaseResources() {
        searchPath = null;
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
