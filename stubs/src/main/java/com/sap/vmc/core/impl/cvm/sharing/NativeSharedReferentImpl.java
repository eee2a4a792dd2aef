// Stand-in for the VM's shared referents: named slots in the shared memory pool, each holding a
// reference to an object, addressed by id.
package com.sap.vmc.core.impl.cvm.sharing;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Referents by id (from 1); create0 of a name that exists gives its id.
 */
public final class NativeSharedReferentImpl {

    private static final Map<Long, Object[]> REFERENTS = new HashMap<Long, Object[]>();
    private static long nextId = 1;

    private NativeSharedReferentImpl() {
    }

    public static synchronized long create0(String name) {
        for (Map.Entry<Long, Object[]> e : REFERENTS.entrySet()) {
            if (e.getValue()[0].equals(name)) {
                return e.getKey().longValue();
            }
        }
        long id = nextId++;
        REFERENTS.put(Long.valueOf(id), new Object[] { name, null });
        return id;
    }

    /** The names of the referents by id, in id order (the VM's referent table). */
    public static synchronized Map<Long, String> getNames() {
        Map<Long, String> names = new TreeMap<Long, String>();
        for (Map.Entry<Long, Object[]> e : REFERENTS.entrySet()) {
            names.put(e.getKey(), (String) e.getValue()[0]);
        }
        return names;
    }

    public static synchronized boolean is0(long id) {
        return REFERENTS.containsKey(Long.valueOf(id));
    }

    public static synchronized String name0(long id) {
        Object[] r = REFERENTS.get(Long.valueOf(id));
        return r == null ? null : (String) r[0];
    }

    public static synchronized Object get0(long id) {
        Object[] r = REFERENTS.get(Long.valueOf(id));
        return r == null ? null : r[1];
    }

    /** Sets the object; returns it. */
    public static synchronized Object set0(long id, Object obj) {
        Object[] r = REFERENTS.get(Long.valueOf(id));
        if (r == null) {
            throw new IllegalStateException("shared referent " + id + " is destroyed");
        }
        r[1] = obj;
        return obj;
    }

    public static synchronized boolean destroy0(long id) {
        return REFERENTS.remove(Long.valueOf(id)) != null;
    }
}
