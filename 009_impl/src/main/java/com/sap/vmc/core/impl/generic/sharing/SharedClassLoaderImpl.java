package com.sap.vmc.core.impl.generic.sharing;

import com.sap.vmc.classload.impl.URLSearchPath;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Emulation of a shared class loader: a class loader with several parents, asked in their order
 * (null stands for the boot loader) before its own URLs, which the class loading's search path
 * reads (file, jar and the component URLs vmcdb and vmcfs). Classes found on the URLs are defined by
 * this loader. It caches the shareability flags of the classes it defined.
 */
class SharedClassLoaderImpl extends ClassLoader
{
    private final SharedClassLoaderKey key;

    /** Has no parent and no URLs of its own, so it finds only the boot loader's resources. */
    private static final ClassLoader BOOT_RESOURCES = new ClassLoader(null) {};

    /** Finds the resources on this loader's own URLs only; null once they are released. */
    private URLSearchPath searchPath;

    /** Set by disable(); a disabled loader is replaced by a new one in SharedClassLoaderFactoryImpl. */
    boolean disabled;

    private boolean releasedResources;

    /**
     * Entries live as long as this loader and are read and written only under its lock.
     */
    private final HashMap<Class, Integer> shareabilityFlagsCache = new HashMap<Class, Integer>();

    SharedClassLoaderImpl(SharedClassLoaderKey key)
    {
        // The full name, e.g. "/dom/L_name", is the loader's name (getName()).
        super(key.name, null);
        this.key = key;
        // The search path has no parent, so it covers only this loader's URLs. The parents are
        // asked in loadClass and getResource instead.
        this.searchPath = new URLSearchPath(null, key.urls);
    }

    ClassLoader[] getParents()
    {
        // Returns a copy, so callers cannot change the key's arrays.
        return key.parents.clone();
    }

    URL[] getURLs()
    {
        return key.urls.clone();
    }

    synchronized void disable()
    {
        disabled = true;
    }

    synchronized boolean isDisabled()
    {
        return disabled;
    }

    /** Lets go of the URLs; classes not loaded yet can no longer be found on them. */
    synchronized void releaseResources()
    {
        // From now on findClass and findResource find nothing. Classes already defined stay
        // loaded.
        releasedResources = true;
        searchPath = null;
    }

    synchronized boolean hasReleasedResources()
    {
        return releasedResources;
    }

    /** A loader is obsolete once disabled: it is no longer handed out for its name. */
    synchronized boolean isObsolete()
    {
        return disabled;
    }

    synchronized boolean disableIfObsolete()
    {
        return isObsolete();
    }

    synchronized Integer getCachedShareabilityFlags(Class clazz)
    {
        return shareabilityFlagsCache.get(clazz);
    }

    synchronized void putCachedShareabilityFlags(Class clazz, int flags)
    {
        shareabilityFlagsCache.put(clazz, Integer.valueOf(flags));
    }

    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
    {
        // The lock (the loader itself unless it is registered as parallel capable) keeps two
        // threads from defining one name twice. defineClass throws LinkageError on a duplicate.
        synchronized (getClassLoadingLock(name))
        {
            Class<?> c = findLoadedClass(name);
            // Parents are asked in array order and the first one that knows the class wins. A null
            // parent makes Class.forName use the boot loader.
            for (int i = 0; c == null && i < key.parents.length; i++)
            {
                try
                {
                    // initialize is false, so loading here runs no static initializers.
                    c = Class.forName(name, false, key.parents[i]);
                }
                catch (ClassNotFoundException e)
                {
                    // ask the next parent
                }
            }
            if (c == null)
            {
                // This runs only when no parent has the class. It throws ClassNotFoundException if
                // the own URLs lack it too.
                c = findClass(name);
            }
            if (resolve)
            {
                resolveClass(c);
            }
            return c;
        }
    }

    protected Class<?> findClass(String name) throws ClassNotFoundException
    {
        URLSearchPath path = searchPath;
        // The field is read once, so a concurrent releaseResources cannot null it between the
        // check and the use.
        sun.misc.Resource resource = path == null ? null : path.getResource(name.replace('.', '/') + ".class", true);
        if (resource == null)
        {
            throw new ClassNotFoundException(name);
        }
        try
        {
            byte[] bytes = resource.getBytes();
            // The class is defined by this loader, so it belongs to this loader and not to a
            // parent.
            return defineClass(name, bytes, 0, bytes.length);
        }
        catch (IOException e)
        {
            throw new ClassNotFoundException(name, e);
        }
    }

    public URL getResource(String name)
    {
        for (int i = 0; i < key.parents.length; i++)
        {
            // A null parent is asked through BOOT_RESOURCES, which finds only the boot loader's
            // resources.
            URL url = key.parents[i] == null ? BOOT_RESOURCES.getResource(name)
                : key.parents[i].getResource(name);
            if (url != null) return url;
        }
        return findResource(name);
    }

    protected URL findResource(String name)
    {
        URLSearchPath path = searchPath;
        return path == null ? null : path.findResource(name, true);
    }

    public Enumeration<URL> getResources(String name) throws IOException
    {
        ArrayList<URL> urls = new ArrayList<URL>();
        for (ClassLoader parent : key.parents)
        {
            // The matches of all parents come first, in parent order, then this loader's own.
            // Duplicates are kept.
            urls.addAll(Collections.list((parent == null ? BOOT_RESOURCES : parent).getResources(name)));
        }
        urls.addAll(Collections.list(findResources(name)));
        return Collections.enumeration(urls);
    }

    protected Enumeration<URL> findResources(String name) throws IOException
    {
        URLSearchPath path = searchPath;
        Enumeration<URL> found = path == null ? null : path.findResources(name, true);
        // This never returns null: released resources, or no result from the search path, give an
        // empty enumeration.
        return found == null ? Collections.<URL>emptyEnumeration() : found;
    }

    public String toString()
    {
        return "SharedClassLoader[" + key.name + "]";
    }
}
