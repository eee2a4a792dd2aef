// Stand-in for the VM's shared closures (object graphs in the shared memory pool of the work
// processes): held in memory for this process as serialized copies, so that what one thread stores
// another reads back as it was stored. Shared class loaders in a closure are kept as they are.
package com.sap.vmc.core.impl.cvm.sharing;

import com.sap.vmc.krn.KernelSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A handle on the closure of one full name. create stores a copy of the graph as a new version;
 * map gives the one shared instance of the current version (and pins it to the handle), copy a
 * private copy. The pool's size is -Dvmc.krn.sharedPoolSize (default 256 MB).
 */
public class NativeSharedClosureImpl {

    /** A stored version: its bytes, its number, and the instance that mapping hands out. */
    private static class Stored {
        byte[] bytes;
        Object[] loaders;
        int version;
        Object mapped;
    }

    /** A shared class loader of the closure: its index in the stored version's loaders. */
    private static class LoaderRef implements java.io.Serializable {
        final int index;

        LoaderRef(int index) {
            this.index = index;
        }
    }

    private static final Map<String, Stored> POOL = new TreeMap<String, Stored>();
    private static int nextVersion = 1;

    private final String fullName;
    private int seenVersion;
    private boolean pinned;

    public NativeSharedClosureImpl(String fullName) {
        this.fullName = fullName;
    }

    public static long poolSize() {
        return Long.parseLong(KernelSettings.get("vmc.krn.sharedPoolSize", String.valueOf(256L << 20)).trim());
    }

    /** The bytes the stored closures take. */
    public static synchronized long usedBytes() {
        long used = 0;
        for (Stored s : POOL.values()) {
            used += s.bytes.length;
        }
        return used;
    }

    private static byte[] serialize(Object root, final List<Object> loaders) throws NativeNotShareableException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes) {
                { enableReplaceObject(true); }

                protected Object replaceObject(Object obj) {
                    if (!(obj instanceof NativeSharedClassLoaderImpl)) {
                        return obj;
                    }
                    loaders.add(obj);
                    return new LoaderRef(loaders.size() - 1);
                }
            };
            out.writeObject(root);
            out.close();
            return bytes.toByteArray();
        } catch (NotSerializableException e) {
            Class clazz = null;
            try {
                clazz = Class.forName(e.getMessage(), false, Thread.currentThread().getContextClassLoader());
            } catch (Exception notFound) {
                // the class stays unknown
            }
            throw new NativeNotShareableException(clazz, 1, "not shareable: " + e.getMessage());
        } catch (IOException e) {
            throw new NativeNotShareableException(null, 2, "not shareable: " + e);
        }
    }

    private static Object deserialize(byte[] bytes, final Object[] loaders) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
                { enableResolveObject(true); }

                protected Object resolveObject(Object obj) {
                    return obj instanceof LoaderRef ? loaders[((LoaderRef) obj).index] : obj;
                }

                protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException,
                        ClassNotFoundException {
                    ClassLoader cl = Thread.currentThread().getContextClassLoader();
                    try {
                        return Class.forName(desc.getName(), false, cl);
                    } catch (ClassNotFoundException e) {
                        return super.resolveClass(desc);
                    }
                }
            };
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("shared closure cannot be read: " + e, e);
        }
    }

    /**
     * Stores a copy of the graph as the closure's new version. Returns false (storing nothing) if
     * maxSize > 0 and the copy is larger.
     */
    public boolean createLimited(Object root, int maxSize, boolean avoidGC, boolean copyOnly)
            throws NativeNotShareableException {
        List<Object> loaders = new ArrayList<Object>();
        byte[] bytes = serialize(root, loaders);
        if (maxSize > 0 && bytes.length > maxSize) {
            return false;
        }
        synchronized (NativeSharedClosureImpl.class) {
            Stored old = POOL.get(fullName);
            if (usedBytes() - (old == null ? 0 : old.bytes.length) + bytes.length > poolSize()) {
                throw new NativeOutOfSharedMemoryError("no room for shared closure " + fullName);
            }
            Stored s = new Stored();
            s.bytes = bytes;
            s.loaders = loaders.toArray();
            s.version = nextVersion++;
            POOL.put(fullName, s);
            seenVersion = s.version;
        }
        return true;
    }

    /** The size the copy of the graph would take. */
    public long estimateSize(Object root, boolean copyOnly) throws NativeNotShareableException {
        return serialize(root, new ArrayList<Object>()).length;
    }

    /** The shared instance of the current version, or null if there is none. */
    public synchronized Object map() {
        Stored s;
        synchronized (NativeSharedClosureImpl.class) {
            s = POOL.get(fullName);
            if (s == null) {
                seenVersion = 0;
                return null;
            }
            if (s.mapped == null) {
                s.mapped = deserialize(s.bytes, s.loaders);
            }
        }
        seenVersion = s.version;
        pinned = true;
        return s.mapped;
    }

    /**
     * A private copy of the current version (of its shared instance, as changed in place, once
     * mapped), or null if there is none.
     */
    public Object copy() {
        Stored s;
        Object mapped;
        synchronized (NativeSharedClosureImpl.class) {
            s = POOL.get(fullName);
            mapped = s == null ? null : s.mapped;
        }
        synchronized (this) {
            seenVersion = s == null ? 0 : s.version;
        }
        if (mapped != null) {
            List<Object> loaders = new ArrayList<Object>();
            try {
                return deserialize(serialize(mapped, loaders), loaders.toArray());
            } catch (NativeNotShareableException e) {
                throw new IllegalStateException("shared closure cannot be copied: " + e, e);
            }
        }
        return s == null ? null : deserialize(s.bytes, s.loaders);
    }

    /** Deletes the current version, unless this handle saw an older one: its successor stays. */
    public synchronized void delete() {
        synchronized (NativeSharedClosureImpl.class) {
            Stored s = POOL.get(fullName);
            if (s != null && (seenVersion == 0 || s.version == seenVersion)) {
                POOL.remove(fullName);
            }
        }
    }

    /**
     * Whether the version this handle last created, mapped or copied (none: 0) is still the current
     * one.
     */
    public synchronized boolean isCurrent() {
        Stored s;
        synchronized (NativeSharedClosureImpl.class) {
            s = POOL.get(fullName);
        }
        return (s == null ? 0 : s.version) == seenVersion;
    }

    /** The size of the current version in bytes, -1 if there is none. */
    public int getSize() {
        synchronized (NativeSharedClosureImpl.class) {
            Stored s = POOL.get(fullName);
            return s == null ? -1 : s.bytes.length;
        }
    }

    public synchronized boolean isPinned() {
        return pinned;
    }

    public synchronized void unpin() {
        pinned = false;
    }

    /** The number of the current version, 0 if there is none. */
    public int getVersion() {
        synchronized (NativeSharedClosureImpl.class) {
            Stored s = POOL.get(fullName);
            return s == null ? 0 : s.version;
        }
    }

    public static String[] findNamesByPrefix(String prefix) {
        return findNamesByPrefix(prefix, true);
    }

    /** The names starting with the prefix; not recursive: only those with no further '/' after it. */
    public static synchronized String[] findNamesByPrefix(String prefix, boolean recursive) {
        List<String> names = new ArrayList<String>();
        for (String name : POOL.keySet()) {
            if (name.startsWith(prefix) && (recursive || name.indexOf('/', prefix.length()) < 0)) {
                names.add(name);
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * The names starting with the prefix (recursive as above); with rootScan the prefix is taken
     * from the root ('/' added in front when missing). The last entry, "C;<n>", gives the number
     * of all closures in the pool.
     */
    public static synchronized String[] findNamesByPrefixOnly(String prefix, boolean recursive, boolean rootScan) {
        if (rootScan && !prefix.startsWith("/")) {
            prefix = "/" + prefix;
        }
        String[] names = findNamesByPrefix(prefix, recursive);
        String[] withCount = new String[names.length + 1];
        System.arraycopy(names, 0, withCount, 0, names.length);
        withCount[names.length] = "C;" + POOL.size();
        return withCount;
    }

    /** The size of the closure of that full name, -1 if there is none. */
    public static synchronized long getSizeOfActiveSC(String fullName) {
        Stored s = POOL.get(fullName);
        return s == null ? -1 : s.bytes.length;
    }

    /** Deletes the closures whose names start with the prefix; returns how many. */
    public static synchronized long deleteNamesByPrefix(String prefix) {
        String[] names = findNamesByPrefix(prefix, true);
        for (String name : names) {
            POOL.remove(name);
        }
        return names.length;
    }
}
