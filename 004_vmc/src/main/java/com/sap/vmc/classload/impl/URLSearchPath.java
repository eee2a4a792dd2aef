/*
 * Keeps an ordered, duplicate-free list of URLs and opens a resource repository for each one
 * lazily, the first time a lookup walks past it. Lookups go through the list in order, and the
 * first repository that answers wins. In mUrlToRepositoryMap, a key with a null value is a URL
 * that is listed but not yet opened, and a non-null value is the repository serving that URL.
 * Opening a repository may splice its class-path URLs into the list right after it, while items
 * whose repository fails to open, or whose URL is already served, are unlinked. The list and map
 * are changed only while holding the lock on this object.
 */
package com.sap.vmc.classload.impl;

import com.sap.vmc.classload.ResourceRepository;
import com.sap.vmc.classload.impl.protocol.jar.Factory;
import com.sap.vmc.classload.spi.RepositoryFactory;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.impl.cvm.sharing.NativeSharedClassLoaderImpl;
import com.sap.vmc.core.impl.cvm.sharing.NativeUcpBridge;

import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.NoSuchElementException;

import sun.misc.Resource;

/**
 * Search path for resources.
 */
public class URLSearchPath implements NativeUcpBridge.URLSearchPath, ResourceRepository.Container
{
    private final static Tracer msTracer = TracerFactory.getTracer(URLSearchPath.class);

    /**
     * The URLs as passed in, duplicates included; hasRepository(null) checks each of them.
     */
    private final URL[] mUrls;
    private final HashMap mUrlToRepositoryMap;
    private Item mTop;

    /**
     * Builds the list in the given order, skipping any URL seen before, so [a, b, a, c] yields a
     * -> b -> c; no repository is opened here.
     */
    public URLSearchPath(NativeSharedClassLoaderImpl pNativeClassLoader,
                         URL[] pUrls)
    {
        mUrls = pUrls;
        mUrlToRepositoryMap = new HashMap(2 * pUrls.length);
        mTop = null;
        if (pUrls.length > 0)
        {
            URL url = pUrls[0];
            mUrlToRepositoryMap.put(url, null);
            Item last = mTop = new Item(url);
            // Starts at index 1 because the first URL was handled above.
            for (int i = 0; ++i < pUrls.length;)
            {
                url = pUrls[i];
                if (!mUrlToRepositoryMap.containsKey(url))
                {
                    mUrlToRepositoryMap.put(url, null);
                    Item item = new Item(url);
                    last.mNext = item;
                    last = item;
                }
            }
        }
    }

    /**
     * Returns null both for an unknown URL and for one that is listed but not yet opened.
     */
    public synchronized ResourceRepository getRepository(URL pUrl)
    {
        return (ResourceRepository)mUrlToRepositoryMap.get(pUrl);
    }

    /**
     * The first repository registered for a URL wins: if one is already mapped, the argument is
     * dropped and the existing one returned. A new one gets no list item of its own; unless it
     * manages its class path, its new class-path URLs are appended at the end of the list.
     */
    public synchronized ResourceRepository addRepository(ResourceRepository pRepository)
    {
        URL url = pRepository.getURL();
        ResourceRepository r = (ResourceRepository)mUrlToRepositoryMap.get(url);
        if (r != null)
        {
            return r;
        }
        insertRepository(url, pRepository, null);
        return pRepository;
    }

    /**
     * Opens repositories one at a time while walking, so an early match leaves later URLs
     * unopened; unlinked items keep their mNext, so the loop can go on past them.
     */
    public URL findResource(String pName, boolean pCheck)
    {
        for (Item item = mTop; item != null; item = item.mNext)
        {
            ResourceRepository repository = item.getRepository();
            if (repository != null)
            {
                URL url = repository.findResource(pName, pCheck);
                if (url != null)
                {
                    return url;
                }
            }
        }
        return null;
    }

    public Enumeration findResources(final String pName, final boolean pCheck)
    {
        // Concatenates each repository's own enumeration lazily, in list order; mUrl holds one
        // looked-ahead URL so repeated hasMoreElements calls do not skip elements.
        return new Enumeration()
        {
            private URL mUrl = null;
            private Enumeration mEnumeration = null;
            private Item mItem = mTop;

            public boolean hasMoreElements()
            {
                while (mUrl == null)
                {
                    while (mEnumeration == null)
                    {
                        if (mItem == null)
                        {
                            return false;
                        }
                        ResourceRepository repository = mItem.getRepository();
                        // Advances before testing the repository, so an item that failed to open
                        // is simply passed over.
                        mItem = mItem.mNext;
                        if (repository != null)
                        {
                            mEnumeration = repository.findResources(pName,
                                                                    pCheck);
                        }
                    }
                    if (mEnumeration.hasMoreElements())
                    {
                        mUrl = (URL)mEnumeration.nextElement();
                    }
                    else
                    {
                        // An exhausted repository enumeration is dropped so the outer loop moves
                        // on to the next item.
                        mEnumeration = null;
                    }
                }
                return true;
            }

            public Object nextElement()
            {
                if (!hasMoreElements())
                {
                    throw new NoSuchElementException();
                }
                URL url = mUrl;
                mUrl = null;
                return url;
            }
        };
    }

    public Resource getResource(String pName, boolean pCheck)
    {
        for (Item item = mTop; item != null; item = item.mNext)
        {
            ResourceRepository repository = item.getRepository();
            if (repository != null)
            {
                Resource resource = repository.getResource(pName, pCheck);
                if (resource != null)
                {
                    return resource;
                }
            }
        }
        return null;
    }

    /**
     * With a null URL, opens every listed item, then reports true only if each URL given to the
     * constructor now maps to a repository. Otherwise it opens items in order until one whose
     * repository has that URL; opening can map class-path URLs to a managing repository, which the
     * final map check picks up.
     */
    public synchronized boolean hasRepository(URL pUrl)
    {
        if (pUrl == null)
        {
            for (Item item = mTop; item != null; item = item.mNext)
            {
                item.getRepository();
            }
            for (int i = 0; i < mUrls.length; i++)
            {
                if (getRepository(mUrls[i]) == null)
                {
                    return false;
                }
            }
            return true;
        }
        if (getRepository(pUrl) != null)
        {
            return true;
        }
        for (Item item = mTop; item != null; item = item.mNext)
        {
            ResourceRepository repository = item.getRepository();
            if ((repository != null) && repository.getURL().equals(pUrl))
            {
                return true;
            }
        }
        return getRepository(pUrl) != null;
    }

    public URL checkURL(URL pUrl)
    {
        return GenericRepository.checkURL(pUrl) ? pUrl : null;
    }

    /**
     * One list node; mUrl becomes null once the node is unlinked, after which getRepository
     * returns null without further work.
     */
    private class Item
    {
        private URL mUrl;
        ResourceRepository mRepository;
        Item mNext;

        Item(URL pUrl)
        {
            mUrl = pUrl;
        }

        ResourceRepository getRepository()
        {
            // Lock-free fast path: within this file mRepository is set only here and never
            // cleared.
            if (mRepository != null)
            {
                return mRepository;
            }
            synchronized (URLSearchPath.this)
            {
                if (mUrl != null)
                {
                    // A non-null map value means another repository already serves this URL (added
                    // directly or through a managed class path), so this node is unlinked instead
                    // of opening a second one.
                    if (mUrlToRepositoryMap.get(mUrl) == null)
                    {
                        try
                        {
                            mRepository = createRepository(mUrl);
                            insertRepository(mUrl, mRepository, this);
                            return mRepository;
                        }
                        catch (Exception exc)
                        {
                            // A failed open is traced rather than rethrown; the node falls through
                            // to be unlinked and is never retried.
                            msTracer.catching(exc);
                        }
                    }
                    if (mTop == this)
                    {
                        mTop = mNext;
                    }
                    else
                    {
                        // Searches for the predecessor; the node is still linked here, because
                        // mUrl is non-null.
                        Item prev, curr;
                        for (prev = mTop; (curr = prev.mNext) != this; prev = curr)
                        {
                            ;
                        }
                        // This node's own mNext is left intact, so a walk currently standing on it
                        // can still continue.
                        prev.mNext = mNext;
                    }
                    mUrl = null;
                }
                return null;
            }
        }
    }

    /**
     * Tries a factory registered for the protocol first, then a directory repository for a file
     * part ending in "/", else the jar factory. Runs privileged and unwraps
     * PrivilegedActionException so callers see the original exception.
     */
    private static ResourceRepository createRepository(final URL pUrl)
        throws Exception
    {
        try
        {
            return (ResourceRepository)AccessController.doPrivileged(new PrivilegedExceptionAction()
            {
                public Object run() throws Exception
                {
                    RepositoryFactory factory = RepositoryBuilderImpl
                        .getRepositoryFactory(pUrl.getProtocol());

                    if (factory != null)
                    {
                        return factory.createResourceRepository(pUrl);
                    }
                    if (pUrl.getFile().endsWith("/"))
                    {
                        return new GenericRepository(pUrl);
                    }
                    return Factory.createRepositoryForURL(pUrl);
                }
            });
        }
        catch (PrivilegedActionException exc)
        {
            throw exc.getException();
        }
    }

    /**
     * Callers hold the lock on this object. A repository that manages its class path gets
     * class-path URLs not yet served mapped straight to it, with no items. Otherwise each unknown
     * class-path URL becomes an item after pItem, or at the list end when pItem is null. Example:
     * opening A in A -> X with class path [B, C], C already listed, gives A -> B -> X.
     */
    private void insertRepository(URL pUrl, ResourceRepository pRepository, Item pItem)
    {
        mUrlToRepositoryMap.put(pUrl, pRepository);

        URL[] path = pRepository.getClassPath();
        if (path != null)
        {
            if (pRepository.manageClassPath(this))
            {
                for (int i = 0; i < path.length; i++)
                {
                    URL url = path[i];
                    if (mUrlToRepositoryMap.get(url) == null)
                    {
                        mUrlToRepositoryMap.put(url, pRepository);
                    }
                }
            }
            else
            {
                if ((pItem == null) && (mTop != null))
                {
                    // Finds the last item; with an empty list the first new entry becomes mTop.
                    for (pItem = mTop; pItem.mNext != null; pItem = pItem.mNext)
                    {
                        ;
                    }
                }
                for (int i = 0; i < path.length; i++)
                {
                    URL url = path[i];
                    if (!mUrlToRepositoryMap.containsKey(url))
                    {
                        mUrlToRepositoryMap.put(url, null);
                        Item item = new Item(url);
                        if (pItem == null)
                        {
                            mTop = item;
                        }
                        else
                        {
                            item.mNext = pItem.mNext;
                            pItem.mNext = item;
                        }
                        // Moving pItem forward keeps class-path entries in their own order instead
                        // of reversing them.
                        pItem = item;
                    }
                }
            }
        }
    }
}
