package com.sap.vmc.transport.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

/**
 * CachedJarInputStream extends a JarInputStream by
 * - a locateEntry(..) that caches all entries passed by it up
 *   to the required entry and returns the required entry then
 * - retriever methods getPropertiesFromEntry(..), getResourceData(..)
 * - which use an internal cache for entry content that has 
 *   been read during calls to locateEntry(..)
 * 
 * So a call to getPropertiesFromEntry(..) or getResourceData(..) may be done
 * again and again without reading the stream again.
 */
public class CachedJarInputStream extends JarInputStream {
    

    /**
     * Entries whose names end in one of these suffixes are parsed as Properties. Matching is
     * case-sensitive on the listed spellings only.
     */
    private static final String[] PROPERTY_SUFFIX = new String[]{".properties", ".PROPERTIES", ".map", ".MAP", ".cfg", ".CFG"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    private static final String[] DATA_RESOURCE_SUFFIX = new String[]{".xml", ".XML"}; //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Sentinel meaning the entry was found but its content was not cached.
     */
    private static class NillEntry {};
    private static final NillEntry nillEntry = new NillEntry();
    
    /**
     * Keys are the exact entry names and the names requested through locateEntry. Lookups are case-sensitive, while locateEntry matches names
     * ignoring case.
     */
    private HashMap cache = new HashMap(20);
    
    public CachedJarInputStream(InputStream in) throws IOException {
        super(in);
    }

    public CachedJarInputStream(InputStream in, boolean verify) throws IOException {
        super(in, verify);
    }
    
    public Properties getPropertiesFromEntry(String fileName) throws IOException {
        // A ClassCastException occurs if this name was cached as a data resource.
        Properties p = (Properties) cache.get(fileName);
        if(p != null) {
            return p;
        }

        // null means the entry was not found in the rest of the stream; entries read past earlier
        // cannot be re-read.
        Object cachedEntry = locateEntry(fileName);
        if(cachedEntry == nillEntry) {
            // The stream is now positioned at this entry, so it is read directly, even though its
            // suffix does not mark it as properties.
            p  = loadProperties(fileName);
        } else {
            p = (Properties) cachedEntry;
        }
        return p;
    }
    
    
    
    public byte[] getResourceData(String resourceName) throws IOException {

        byte[] data = (byte[]) cache.get(resourceName);
        if(data != null) {
            return data;
        }

        Object cachedEntry = locateEntry(resourceName);
        if(cachedEntry == nillEntry) {
            data  = loadDataResource(resourceName);
        } else {
            data = (byte[]) cachedEntry;
        }
        return data;
    }    

    /**
     * 
     * @param entryName as ZipEntry.getName() would return for it. File separator evaluation
     * is done by the underlying JarInputStream. So in this implementation i can compare
     * the result of ZipEntry.getName() with what it was on jar creation on any platform.
     * 
     * @return the cached content of the entry, nillEntry if its content is not cached,
     * or null if no such entry was found.
     */
    private Object locateEntry(String entryName) throws IOException {
        
        
        // The stream is consumed forward; every non-directory entry passed on the way is cached as
        // a side effect.
        for (ZipEntry entry = getNextEntry();  entry != null; entry = getNextEntry()) {

            if (!entry.isDirectory()) {
                String name = entry.getName();

                Object cachedEntry = cacheEntry(name);
                // Caching happens before the name check, so the target entry's content is already
                // read when it is returned.
                if (name.equalsIgnoreCase(entryName)) {
                    if (cachedEntry != nillEntry) cache.put(entryName, cachedEntry);
                    return cachedEntry;
                }
            }
        }  
        return null;
    }
    
    private boolean isProperties(String fileName) {
        return isMatching(fileName, PROPERTY_SUFFIX);
    }
    
    private boolean isDataResource(String fileName) {
        return isMatching(fileName, DATA_RESOURCE_SUFFIX);
    }
    
    private boolean isMatching(String name, String[] suffixes) {
        
        for (int i = 0; i < suffixes.length; i++) {
            if (name.endsWith(suffixes[i])) {
                return true;
            }
        }
        return false;
    }
    
    private Properties loadProperties(String key) throws IOException {
        Properties p = new Properties();
        // Reads the current entry to its end; the cursor must be positioned on that entry.
        p.load(this);
        cache.put(key, p);
        return p;
    }
    
    private byte[] loadDataResource(String key) throws IOException {

        byte[] data = new byte[8196];
        int pos = 0;
        int off = 0;
        int count = 0;
        // Reads until the end of the current entry into a growing buffer.
        for (; (count = read(data, off, data.length - off)) != -1; off = pos) {
            pos += count;
            // The buffer doubles once it is over 75% full. For example, 8196 bytes grow to 16392
            // after about 6147 bytes have been read.
            if (pos > .75 * data.length) {
                // need to resize the buffer
                byte[] newData = new byte[2 * data.length];
                System.arraycopy(data, 0, newData, 0, data.length);
                data = newData;
            }
        }
        // The result is trimmed to the exact number of bytes read.
        byte[] result = new byte[pos];
        System.arraycopy(data, 0, result, 0, pos);
        
        cache.put(key, result);
        return result;
    }

    private Object cacheEntry(String entryName) throws IOException {

        Object cachedEntry = cache.get(entryName);
        // An entry name seen again is not reread, which matters because the stream cannot rewind.
        if (cachedEntry != null) return cachedEntry;

        if (isProperties(entryName)) {
            return loadProperties(entryName);
        }
        if (isDataResource(entryName)) {
            return loadDataResource(entryName);
        }

        return nillEntry;
    }
}
