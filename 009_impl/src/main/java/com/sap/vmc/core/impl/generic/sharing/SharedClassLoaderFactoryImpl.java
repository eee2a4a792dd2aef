package com.sap.vmc.core.impl.generic.sharing;

import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.util.collection.WeakDataHashMap;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The implementation class for SharedClassLoaderFactory.
 * Factory creates object of the SharedClassLoader implementation class if parameter requirements are
 * accomplished.
 */
class SharedClassLoaderFactoryImpl
{

    /**
     * Set once when the class loads, so later changes to the property have no effect; with the
     * property set to "false" this is null.
     */
    private static ClassLoader sharedSystemClassLoader = initSharedSystemClassLoader();

    /**
     * The table which maps from keys of type SharedClassLoaderKey (parent class loaders,
     * URLs and full name) to the currently existing shared class loaders.
     */
    private static WeakDataHashMap            loaderTable =
        new WeakDataHashMap();
    
    /**
     * Returns the shared class loader for the given domain, name, parents and URLs. An existing
     * loader registered for the same key is reused unless it has been disabled; otherwise a new
     * shared class loader is created and registered.
     *
     * @param domain               The sharing domain of the class loader
     * @param parents              The parent class loaders; each must be a shared class loader.
     * @param urls                 The list of URLs for this shared class loader.
     * @param name                 The class loader's name
     * @exception IllegalArgumentException if the name is null, parents is empty or a parent is not a shared class loader
     * @exception NullPointerException if parents or urls is null
     * @return a classloader with the requested parent and urls parameters
     */
    public static synchronized ClassLoader getSharedClassLoader(
        SharingDomainImpl domain,
        ClassLoader[] parents,
        URL[] urls,
        String name)
    {
        // check name
        if (name == null)
        {
            // Checked before parents and URLs, so a null name fails first.
            throw new IllegalArgumentException("Invalid name: '<null>'");
        }

        // check parents to be non-null
        if (parents == null)
        {
            throw new NullPointerException("parents must not be null");
        }

        // check parents to be non-empty
        if (parents.length == 0)
        {
            throw new IllegalArgumentException(
                "must have at least one parent class loader");
        }

        // check parents to be shared class loaders
        for (int i = 0; i < parents.length; i++)
        {
            // A null parent is accepted because null stands for the boot loader.
            if (!isSharedClassLoader(parents[i]))
            {
                throw new IllegalArgumentException("parents[" + i
                                                   + "] is not a shared class loader");
            }
        }

        // check urls to be non-null
        if (urls == null)
        {
            throw new NullPointerException("urls must not be null");
        }
        
        // The name is encoded, and SharedClassLoaderDescriptorImpl.getName decodes it after
        // skipping the "L_" prefix.
        String fullName = 
            domain.getFullName() + '/' + "L_" + SharingDomain.encode(name);        

        SharedClassLoaderKey templateKey = new SharedClassLoaderKey(parents, urls, fullName);
        
        SharedClassLoaderImpl result = (SharedClassLoaderImpl) loaderTable.get(templateKey);

        if (result != null
            && result.disabled)
        {
            // A disabled loader is removed so that a new one replaces it under the same key.
            result = null;
            loaderTable.remove(templateKey);
        }

        if (result != null)
        {
            return result;
        }
        else
        {
            // The key stores the caller's arrays without copying them, so changing those arrays
            // afterwards corrupts the table entry.
            result = new SharedClassLoaderImpl(templateKey);
            loaderTable.put(templateKey, result);
            return result;
        }
    }
    
    public static SharedClassLoaderDescriptorImpl getSharedClassLoaderDescriptor(ClassLoader loader) 
    {
        // isSharedClassLoader is true for null, so the explicit null check is needed here to
        // return null for the boot loader.
        if (loader == null || !isSharedClassLoader(loader)) {
            return null;
        }
        
        if (loader instanceof SharedClassLoaderImpl) {
            return new SharedClassLoaderDescriptorImpl((SharedClassLoaderImpl) loader);
        }
        if (loader instanceof URLClassLoader) {
            // This is reached only for the shared system loader, and only when it is a
            // URLClassLoader.
            return new SharedClassLoaderDescriptorImpl((URLClassLoader) loader, "system");
        }
        return null;
    }

	/**
	 * Returns <code>true</code>, if the specified class loader is a shared class loader (i.e. a loader created via
	 * {@link #getSharedClassLoader(SharingDomainImpl, ClassLoader[], URL[], String)} or the shared system class loader).
	 * Note that <code>null</code> is used to represent the boot class loader, wherefore <code>true</code> is
	 * returned for it too.
	 * 
	 * @param loader The loader to be checked.
	 * @return <code>true</code>, if the specified class loader is a shared class loader
	 */
    static boolean isSharedClassLoader(ClassLoader loader)
    {
        // When the shared system loader is turned off by the property, the field is null, so only
        // null and SharedClassLoaderImpl instances match.
        return
            loader == null
            || loader == sharedSystemClassLoader
            || loader instanceof SharedClassLoaderImpl;
    }

    private static ClassLoader initSharedSystemClassLoader()
    {
        String prop = System.getProperty("com.sap.vmc.sharedSystemClassLoader");
        if (prop != null
            && prop.equals("false"))
        {
            return null;
        }
        else
        {
            return ClassLoader.getSystemClassLoader();
        }
    }

}
