package com.sap.vmc.classload.impl.protocol.vmcdb;

import com.sap.vmc.classload.impl.Utility;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Manifest;

/**
 * The manifests of the module versions of one vmcdb database, each read once from the database.
 */
public class ManifestCache {

    /**
     * Reads the bytes of a module's manifest resource.
     */
    public interface Provider {
        public byte[] getManifest(int modNum, int modStamp, int number) throws SQLException, IOException;
    }

    /**
     * One cache per database key, never removed; guarded by the class lock of get.
     */
    private static final Map msCaches = new HashMap();

    /** (module number, stamp) -> Manifest */
    private final Map mManifests = new HashMap();

    /**
     * @param nested the JDBC URL of the database, <code>null</code> for the system's
     */
    public static synchronized ManifestCache get(String nested) {
        String key = Utility.nn(nested);
        ManifestCache cache = (ManifestCache)msCaches.get(key);
        if (cache == null) {
            cache = new ManifestCache();
            msCaches.put(key, cache);
        }
        return cache;
    }

    public Manifest getManifest(int modNum, int modStamp, Provider provider, int number)
            throws SQLException, IOException {
        Stamp.Number key = new Stamp.Number(modNum, modStamp);
        // The lock covers only lookup and store, not the database read: two threads may read the
        // same manifest, and the later put wins.
        synchronized (mManifests) {
            Manifest manifest = (Manifest)mManifests.get(key);
            if (manifest != null) return manifest;
        }
        Manifest manifest = Utility.getManifest(provider.getManifest(modNum, modStamp, number));
        // A missing manifest is not cached, so it is read again on every call.
        if (manifest != null) {
            synchronized (mManifests) {
                mManifests.put(key, manifest);
            }
        }
        return manifest;
    }
}
