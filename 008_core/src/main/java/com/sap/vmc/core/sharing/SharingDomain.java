package com.sap.vmc.core.sharing;

import com.sap.vmc.core.FactoryBase;

import java.net.URL;
import java.util.Set;

/**
 * A sharing domain: a name space for shared closures, shared locks and shared class loaders.
 * <p>
 * Domains form a tree below the root domain, whose full name is the empty string; a nested domain's
 * full name is its enclosing domain's full name, a slash and its name (e.g. <code>/vmc/prof</code>).
 * Inside a domain, objects are named <code>&lt;domain&gt;/M_&lt;name&gt;</code> (mappable closures),
 * <code>C_</code> (copy-only closures), <code>X_</code> (locks) and <code>L_</code> (class loaders),
 * with the name {@link #encode(String) encoded} so that it holds no slash.
 * The implementation is the variant's <code>sharing.SharingDomainImpl</code> (see {@link FactoryBase}).
 */
public abstract class SharingDomain {

    private final String fullName;

    /** Creates the root domain. */
    protected SharingDomain() {
        fullName = "";
    }

    /**
     * Creates a nested domain.
     *
     * @param enclosingDomain the enclosing domain
     * @param name the name inside the enclosing domain; may be a path of several names
     */
    protected SharingDomain(SharingDomain enclosingDomain, String name) {
        // Without this check, a null name would give a full name ending in "/null".
        if (name == null) {
            throw new IllegalArgumentException("Argument 'name' is null");
        }
        // The root "" plus "vmc" gives "/vmc", and that plus "prof" gives "/vmc/prof". The name is
        // not encoded here, so slashes in it form a path.
        fullName = enclosingDomain.getFullName() + '/' + name;
    }

    /** Returns the full name of this domain ("" for the root domain). */
    public String getFullName() {
        return fullName;
    }

    public String toString() {
        // The root's full name is empty, so it prints as "/".
        return fullName.length() == 0 ? "/" : fullName;
    }

    /** Returns the root domain. */
    public static SharingDomain getRootSharingDomain() {
        return Factory.ROOT;
    }

    /**
     * Returns the domain with the given full name, e.g. <code>/vmc/prof</code>; <code>/</code>, the
     * empty string and null name the root domain.
     */
    public static SharingDomain getSharingDomainByFullName(String fullName) {
        SharingDomain root = getRootSharingDomain();
        if (fullName == null) {
            return root;
        }
        int begin = 0;
        int end = fullName.length();
        // Slashes are stripped at both ends, so "//vmc/prof/" becomes "vmc/prof" and a name of
        // only slashes gives the root. Inner slashes reach getSharingDomain unchanged.
        while (begin < end && fullName.charAt(begin) == '/') {
            begin++;
        }
        while (end > begin && fullName.charAt(end - 1) == '/') {
            end--;
        }
        return begin == end ? root : root.getSharingDomain(fullName.substring(begin, end));
    }

    /** Returns the descriptor of a shared class loader. */
    public static SharedClassLoaderDescriptor getSharedClassLoaderDescriptor(ClassLoader loader) {
        // Always asked of the root domain, whichever domain the loader belongs to.
        return getRootSharingDomain().getSharedClassLoaderDescriptorFromDomain(loader);
    }

    /**
     * Encodes a name for use in a full name: '%', '/' and control characters become '%' and two
     * hex digits.
     */
    public static String encode(String name) {
        StringBuffer buf = null;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // All three kinds are below 0x30, so each escape is '%' and exactly two lowercase hex
            // digits: "a/b%" becomes "a%2fb%25".
            if (c == '%' || c == '/' || c < ' ') {
                // The buffer is made only at the first character to escape, so a name needing no
                // escape comes back as the same String.
                if (buf == null) {
                    buf = new StringBuffer(name.length() + 8);
                    buf.append(name, 0, i);
                }
                buf.append('%').append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 0xf, 16));
            } else if (buf != null) {
                buf.append(c);
            }
        }
        return buf == null ? name : buf.toString();
    }

    /** Reverses {@link #encode(String)}. */
    public static String decode(String name) {
        int pos = name.indexOf('%');
        // A name without '%' is returned as it is.
        if (pos < 0) {
            return name;
        }
        StringBuffer buf = new StringBuffer(name.length());
        buf.append(name, 0, pos);
        for (int i = pos; i < name.length(); i++) {
            char c = name.charAt(i);
            // A '%' with fewer than two characters after it is copied as is. Two non-hex
            // characters after it throw NumberFormatException. decode(encode(s)) gives s back.
            if (c == '%' && i + 2 < name.length()) {
                buf.append((char) Integer.parseInt(name.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /** Returns the nested domain with the given name (a path of names separated by slashes). */
    public abstract SharingDomain getSharingDomain(String name);

    public abstract MappableSharedClosure getMappableSharedClosure(String name);

    public abstract Set<MappableSharedClosure> mappableSharedClosures();

    public abstract CopyOnlySharedClosure getCopyOnlySharedClosure(String name);

    public abstract Set<CopyOnlySharedClosure> copyOnlySharedClosures();

    public abstract boolean containsSharedClosureName(String name);

    /** Deletes the closures of this domain and its nested domains; returns how many. */
    public abstract long deleteSharedClosures();

    public abstract SharedLock getSharedLock(String name);

    /** Returns the shared class loader of this domain with the given name, parents and URLs. */
    public abstract ClassLoader getSharedClassLoader(ClassLoader[] parents, URL[] urls, String name);

    protected abstract SharedClassLoaderDescriptor getSharedClassLoaderDescriptorFromDomain(ClassLoader loader);

    private static class Factory extends FactoryBase {
        static final SharingDomain ROOT = create();

        private static SharingDomain create() {
            try {
                return (SharingDomain) createImplementation(SharingDomain.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no implementation of the sharing domains", e);
            }
        }
    }
}
