package com.sap.vmc.core.internal.sharing.misc;

import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharedClassLoaderDescriptor;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A sharing domain for a VM without shared memory: its closures hold their object graphs in this
 * VM, without copying (map and copy give the stored object itself), and its locks are monitors of
 * this VM. Class loaders are those of the real domain of the same full name.
 */
public class NotSharingDomain extends SharingDomain {

    /** Full name of a closure ("domain/M_name" or "domain/C_name") to its entry. */
    private static final Map<String, Entry> closures = new HashMap<String, Entry>();

    /** Full name of a lock to the lock. */
    private static final Map<String, SharedLock> locks = new HashMap<String, SharedLock>();

    /**
     * The root domain, whose full name is empty. Every other domain is built from it by name.
     */
    private static final NotSharingDomain ROOT = new NotSharingDomain();

    private NotSharingDomain() {
    }

    private NotSharingDomain(SharingDomain enclosingDomain, String name) {
        super(enclosingDomain, name);
    }

    /** Returns the not-sharing domain of the given full name (see {@link SharingDomain}). */
    public static SharingDomain getSharingDomainByFullName(String fullName) {
        // The name is resolved by the real domain first and the chain is then rebuilt from ROOT.
        // For example, a full name of "/a/b" gives ROOT.getSharingDomain("a/b").
        String path = SharingDomain.getSharingDomainByFullName(fullName).getFullName();
        return path.length() == 0 ? ROOT : ROOT.getSharingDomain(path.substring(1));
    }

    public SharingDomain getSharingDomain(String name) {
        // Each call creates a new object. All state lives in the static maps, keyed by full name,
        // so instances with the same name share it.
        return new NotSharingDomain(this, name);
    }

    public MappableSharedClosure getMappableSharedClosure(String name) {
        return new Mappable(this, name);
    }

    public CopyOnlySharedClosure getCopyOnlySharedClosure(String name) {
        return new CopyOnly(this, name);
    }

    public Set<MappableSharedClosure> mappableSharedClosures() {
        Set<MappableSharedClosure> set = new HashSet<MappableSharedClosure>();
        String[] names = namesWithPrefix(getFullName() + "/M_");
        for (int i = 0; i < names.length; i++) {
            set.add(getMappableSharedClosure(names[i]));
        }
        return set;
    }

    public Set<CopyOnlySharedClosure> copyOnlySharedClosures() {
        Set<CopyOnlySharedClosure> set = new HashSet<CopyOnlySharedClosure>();
        String[] names = namesWithPrefix(getFullName() + "/C_");
        for (int i = 0; i < names.length; i++) {
            set.add(getCopyOnlySharedClosure(names[i]));
        }
        return set;
    }

    public boolean containsSharedClosureName(String name) {
        synchronized (closures) {
            // Mappable and copy-only closures share one name space for this check.
            return closures.containsKey(getFullName() + "/M_" + encode(name))
                || closures.containsKey(getFullName() + "/C_" + encode(name));
        }
    }

    public long deleteSharedClosures() {
        // The trailing '/' also matches closures of nested domains, so these are deleted and
        // counted too. Locks are never removed.
        String prefix = getFullName() + '/';
        long count = 0;
        synchronized (closures) {
            for (Iterator<String> it = closures.keySet().iterator(); it.hasNext();) {
                if (it.next().startsWith(prefix)) {
                    it.remove();
                    count++;
                }
            }
        }
        return count;
    }

    public SharedLock getSharedLock(String name) {
        // The "/X_" infix keeps lock names apart from the "/M_" and "/C_" closure names.
        String fullName = getFullName() + "/X_" + encode(name);
        synchronized (locks) {
            SharedLock lock = locks.get(fullName);
            if (lock == null) {
                // There is one lock per full name, created on first request and kept for good.
                // executeLocked synchronizes on it, so callers exclude each other only within this
                // VM, and reentrantly.
                lock = new SharedLock(this, name) {
                    public void executeLocked(Runnable r) {
                        synchronized (this) {
                            r.run();
                        }
                    }
                };
                locks.put(fullName, lock);
            }
            return lock;
        }
    }

    public ClassLoader getSharedClassLoader(ClassLoader[] parents, URL[] urls, String name) {
        // Class loaders are not emulated here; they come from the real domain with the same full
        // name.
        return realDomain().getSharedClassLoader(parents, urls, name);
    }

    protected SharedClassLoaderDescriptor getSharedClassLoaderDescriptorFromDomain(ClassLoader loader) {
        return SharingDomain.getSharedClassLoaderDescriptor(loader);
    }

    private SharingDomain realDomain() {
        return SharingDomain.getSharingDomainByFullName(getFullName());
    }

    /** Returns the decoded names of the closures directly in this domain with the given prefix. */
    private static String[] namesWithPrefix(String prefix) {
        HashSet<String> names = new HashSet<String>();
        synchronized (closures) {
            for (Iterator<String> it = closures.keySet().iterator(); it.hasNext();) {
                String fullName = it.next();
                // The '/' check skips closures of a nested domain named like a closure. With
                // prefix "/a/M_", the key "/a/M_x/M_y" belongs to domain "/a/M_x" and is skipped.
                if (fullName.startsWith(prefix) && fullName.indexOf('/', prefix.length()) < 0) {
                    names.add(decode(fullName.substring(prefix.length())));
                }
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /** A stored object graph. */
    private static final class Entry {
        final Object root;
        final int version;

        Entry(Object root, int version) {
            this.root = root;
            this.version = version;
        }
    }

    /** The state shared by both kinds of closures of this domain. */
    private static final class Closure {
        private final String fullName;
        /**
         * The entry this handle sticks to. It is null until the first create or get, and again
         * after unpin or delete.
         */
        private Entry pinned;

        Closure(String fullName) {
            this.fullName = fullName;
        }

        void create(Object root) {
            synchronized (closures) {
                Entry last = closures.get(fullName);
                // Versions count up from 1 per full name. After a delete the entry is gone, so the
                // next create starts again at 1. The creating handle is pinned to the new entry.
                pinned = new Entry(root, last == null ? 1 : last.version + 1);
                closures.put(fullName, pinned);
            }
        }

        Entry get() {
            // Once pinned, this handle keeps seeing the same entry even after another handle
            // stores a newer one.
            if (pinned != null) {
                return pinned;
            }
            synchronized (closures) {
                pinned = closures.get(fullName);
            }
            return pinned;
        }

        Object root() {
            Entry entry = get();
            return entry == null ? null : entry.root;
        }

        void delete() {
            synchronized (closures) {
                // The entry is removed only if it is the one this handle sees, so deleting through
                // a stale handle leaves a newer version in place.
                if (closures.get(fullName) == get()) {
                    closures.remove(fullName);
                }
            }
            pinned = null;
        }

        boolean isCurrent() {
            synchronized (closures) {
                // An unpinned handle counts as current. A pinned one is current only while its
                // entry is still the stored one.
                return pinned == null || closures.get(fullName) == pinned;
            }
        }

        int getSize() {
            // Gives -1 when no closure exists and 1 otherwise; no real size is measured here.
            return get() == null ? -1 : 1;
        }

        int getVersion() {
            Entry entry = get();
            return entry == null ? -1 : entry.version;
        }
    }

    private static final class Mappable extends MappableSharedClosure {
        private final Closure closure;

        Mappable(NotSharingDomain domain, String name) {
            super(domain, name);
            closure = new Closure(domain.getFullName() + "/M_" + encode(name));
        }

        public void create(Object rootObject) {
            closure.create(rootObject);
        }

        public Object map() {
            return closure.root();
        }

        /**
         * Returns the stored object itself, the same as map, so changes made through it are seen
         * by every holder.
         */
        public Object copy() {
            return closure.root();
        }

        public void delete() {
            closure.delete();
        }

        public boolean isCurrent() {
            return closure.isCurrent();
        }

        public int getSize() {
            return closure.getSize();
        }

        public boolean isPinned() {
            return closure.pinned != null;
        }

        public void unpin() {
            closure.pinned = null;
        }

        public int getVersion() {
            return closure.getVersion();
        }
    }

    private static final class CopyOnly extends CopyOnlySharedClosure {
        private final Closure closure;

        CopyOnly(NotSharingDomain domain, String name) {
            super(domain, name);
            closure = new Closure(domain.getFullName() + "/C_" + encode(name));
        }

        public void create(Object rootObject) {
            closure.create(rootObject);
        }

        /**
         * The size limit and avoidGC are ignored; the graph is always stored and true is returned.
         */
        public boolean createLimited(Object rootObject, int maximumSize, boolean avoidGC) {
            closure.create(rootObject);
            return true;
        }

        public Object copy() {
            return closure.root();
        }

        public void delete() {
            closure.delete();
        }

        public boolean isCurrent() {
            return closure.isCurrent();
        }

        public int getSize() {
            return closure.getSize();
        }

        public boolean isPinned() {
            return closure.pinned != null;
        }

        public void unpin() {
            closure.pinned = null;
        }
    }
}
