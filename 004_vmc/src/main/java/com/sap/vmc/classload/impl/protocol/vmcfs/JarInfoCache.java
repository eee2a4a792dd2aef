/*
 * Builds and caches, for each jar file, the set of entry parent names and the RFC bindings read
 * from its rfm_definition.properties entry. getInfo first checks an in-memory map keyed by file
 * path, then a serialized copy on disk, and only then opens the jar through the Jar callback. An
 * entry stays valid only while the file's last-modified time and length equal those recorded with
 * it. Disk copies live in jar_info_cache/<jar name>.<path hash>/<time>_<size>.ser under the chosen
 * directory. Each copy starts with the full path, and reading accepts only the class names in
 * msCachedTypes.
 */
package com.sap.vmc.classload.impl.protocol.vmcfs;

import com.sap.vmc.classload.admin.RfcHelper;
import com.sap.vmc.classload.impl.Utility;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarInfoCache {

    /******************************************************************************
     * Jar
     ******************************************************************************/

    public static interface Jar {

        /**
         * @return file
         */
        File getFile();

        /**
         * @return jar
         * @throws IOException
         */
        JarFile getJarFile() throws IOException;
    }

    /******************************************************************************
     * Info
     ******************************************************************************/

    public static class Info implements Serializable {
        /**
         * Holds the Utility.getParentOrThis value of every non-directory entry name in the jar.
         */
        public final Set mPackages;
        /**
         * Bindings parsed by RfcHelper from rfm_definition.properties, or null when the jar has no
         * such entry.
         */
        public final Map mBindings;

        /**
         * @param packages packages
         * @param bindings bindings
         */
        public Info (final Set packages, final Map bindings) {
            mPackages = packages;
            mBindings = bindings;
        }
    }

    /******************************************************************************
     * JarInfoCache
     ******************************************************************************/

    private static final Tracer msTracer = TracerFactory.getTracer(JarInfoCache.class);

    /**
     * Allow-list of class names the cache reader will resolve. Any other class in a .ser file
     * aborts the read with InvalidClassException, after which the jar is scanned again.
     */
    private static final Set msCachedTypes = new HashSet(Arrays.asList(new String[] {
            Info.class.getName(),
            "com.sap.vmc.classload.TypedName",
            "java.lang.String",
            "java.lang.Boolean",
            "java.lang.Number",
            "java.lang.Integer",
            "java.lang.Long",
            "java.util.HashSet",
            "java.util.HashMap",
            "java.util.Hashtable",
            "java.util.Properties",
            "java.util.ArrayList"
    }));

    /**
     * @param dirName cache dir
     */
    public JarInfoCache (final String dirName) {
        File dir = null;
        // A null dirName falls back to the JVM temp directory. If no usable directory results,
        // mDir is null and only the in-memory map is used.
        String directory = ((dirName == null) ? System.getProperty("java.io.tmpdir") : dirName);
        if (directory != null) {
            dir = new File(directory, "jar_info_cache/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        mDir = ((dir == null) || !dir.isDirectory()) ? null : dir;
        mMap = new HashMap(16);
    }

    /**
     * @param jar - Jar
     * @return info
     */
    public Info getInfo (final Jar jar) {
        File file = jar.getFile();
        String path = file.getPath();
        long time = file.lastModified();
        long size = file.length();
        // lastModified and length both give 0 for a missing file, so missing and empty jars are
        // never cached and yield null.
        if ((time == 0) || (size == 0)) {
            return null;
        }
        // The lock covers only the lookup. An entry whose time or size no longer matches is
        // removed here and rebuilt below.
        synchronized (mMap) {
            TimeSizeInfo jarInfo = (TimeSizeInfo)mMap.get(path);
            if (jarInfo != null) {
                if ((jarInfo.mTime == time) && (jarInfo.mSize == size)) {
                    return jarInfo.mInfo;
                }
                mMap.remove(path);
            }
        }
        // Disk I/O and scanning run outside the lock, so concurrent callers for the same jar may
        // each build the Info; the last storeInfo call is the one kept.
        if (mDir != null) {
            // path.hashCode keeps jars with the same file name in different directories apart.
            String serDirName = file.getName() + "." + path.hashCode();
            File serDir = new File(mDir, serDirName);
            if (!serDir.exists()) {
                serDir.mkdirs();
            }
            if (serDir.isDirectory()) {
                // The name encodes time and size, so a changed jar misses the old file and
                // triggers a rebuild.
                String serFileName = time + "_" + size + ".ser";
                File serFile = new File(serDir, serFileName);
                if (serFile.exists()) {
                    try {
                        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(serFile)) {
                            protected Class resolveClass(final ObjectStreamClass desc)
                                    throws IOException, ClassNotFoundException {
                                if (!msCachedTypes.contains(desc.getName())) {
                                    throw new InvalidClassException(desc.getName(),
                                            "Unexpected type in jar info cache");
                                }
                                return super.resolveClass(desc);
                            }
                        };
                        try {
                            String serPath = (String)ois.readObject();
                            // A different stored path means two jars share this directory; the
                            // copy is ignored and rebuilt.
                            if (path.equals(serPath)) {
                                Info info = (Info)ois.readObject();
                                return storeInfo(path, new TimeSizeInfo(time, size, info));
                            }
                        } finally {
                            ois.close();
                        }
                    } catch (Exception exc) {
                        // A corrupt, unreadable or disallowed file is only traced; control falls
                        // through to the rebuild.
                        msTracer.catching(exc);
                    }
                }
                try {
                    // Clears the jar's cache directory before the fresh copy is written; a failure
                    // here is traced and does not stop the rebuild.
                    Utility.clearDirectory(serDir);
                } catch (Exception exc) {
                    msTracer.catching(exc);
                }
                // info is null if the jar could not be read; that null is written and cached like
                // any other result.
                Info info = getJarInfo(jar);
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(serFile));
                    try {
                        oos.writeObject(path);
                        oos.writeObject(info);
                    } finally {
                        oos.close();
                    }
                } catch (Exception exc) {
                    msTracer.catching(exc);
                }
                return storeInfo(path, new TimeSizeInfo(time, size, info));
            }
        }
        return storeInfo(path, new TimeSizeInfo(time, size, getJarInfo(jar)));
    }

    /**
     * @param jar
     * @return info
     */
    private static Info getJarInfo (final Jar jar) {
        // Any failure, including a Jar whose getJarFile returns null, gives null rather than an
        // exception.
        try {
            JarFile jarFile = jar.getJarFile();
            if (jarFile == null) {
                return null;
            }
            return new Info(getJarPackages(jarFile), getJarBindings(jarFile));
        } catch (Exception exc) {
            msTracer.catching(exc);
            return null;
        }
    }

    /**
     * @param jarFile
     * @return packages
     */
    private static Set getJarPackages (final JarFile jarFile) {
        // Uses the same Utility.getParentOrThis call that ResourceRepositoryImpl applies to lookup
        // names, so both sides compare like with like.
        Set packages = new HashSet(128);
        for (Enumeration entries = jarFile.entries(); entries.hasMoreElements();) {
            JarEntry entry = (JarEntry)entries.nextElement();
            if (entry.isDirectory()) {
                continue;
            }
            packages.add(Utility.getParentOrThis(entry.getName()));
        }
        return packages;
    }

    /**
     * @param jarFile
     * @return bindings
     * @throws IOException
     */
    private static Map getJarBindings (final JarFile jarFile) throws IOException {
        JarEntry entry = jarFile.getJarEntry("rfm_definition.properties");
        if (entry == null) {
            return null;
        }
        InputStream is = jarFile.getInputStream(entry);
        try {
            // The stream is closed even if RfcHelper fails; the IOException then reaches
            // getJarInfo, which returns null.
            return RfcHelper.getBindings(is);
        } finally {
            is.close();
        }
    }

    /**
     * @param path
     * @param info
     * @return info
     */
    private Info storeInfo (final String path, final TimeSizeInfo info) {
        synchronized (mMap) {
            mMap.put(path, info);
        }
        return info.mInfo;
    }

    /**
     * Removes entries whose jar files have changed.
     */
    private void compact() {
        synchronized (mMap) {
            for (Iterator it = mMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry)it.next();
                File file = new File((String)entry.getKey());
                TimeSizeInfo jarInfo = (TimeSizeInfo)entry.getValue();
                if ((file.lastModified() != jarInfo.mTime) || (file.length() != jarInfo.mSize)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Pairs an Info with the jar's last-modified time and length at the moment it was built, which
     * getInfo compares on every lookup.
     */
    private static class TimeSizeInfo {
        final long mTime;
        final long mSize;
        final Info mInfo;

        /**
         * @param time
         * @param size
         * @param info
         */
        TimeSizeInfo (final long time, final long size, final Info info) {
            mTime = time;
            mSize = size;
            mInfo = info;
        }
    }

    final File mDir;
    /**
     * Keyed by jar path; every access in this class is synchronized on the map itself.
     */
    final HashMap mMap;
}
