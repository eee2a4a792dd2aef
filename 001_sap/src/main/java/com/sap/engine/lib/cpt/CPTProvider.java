package com.sap.engine.lib.cpt;

import com.sap.engine.lib.cpt.impl.CPTCorrelatorProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The source of records: an application or a service, with its metadata and
 * its store. The correlator providers are the same for all providers.
 */
public class CPTProvider extends CPTObject {

    /**
     * Static, so correlator providers apply to records of every provider.
     */
    private static final List correlatorProviders = new ArrayList();

    private final String name;

    private final String description;

    private CPTMetadata metadata;

    /**
     * Null for an inactive provider; getStorage then throws.
     */
    private CPTStorageHandler storage;

    /**
     * One CPTThread per thread and provider, so a thread is stored once for each provider that
     * records in it.
     */
    private final ThreadLocal threads = new ThreadLocal();

    public CPTProvider(int id, String name, String description) {
        super(id);
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public CPTMetadata getMetadata() {
        return metadata;
    }

    void init(CPTMetadata metadata, CPTStorageHandler storage) {
        this.metadata = metadata;
        this.storage = storage;
    }

    CPTStorageHandler getStorage() throws CPTException {
        if (storage == null) {
            throw new CPTException("The CPT provider " + name + " has no store");
        }
        return storage;
    }

    /**
     * @return the thread of the caller, written to the store the first time
     */
    CPTThread currentThread() throws CPTException {
        CPTThread thread = (CPTThread) threads.get();
        // This is the thread's first record for this provider. The thread is stored and committed
        // before any record refers to its ID.
        if (thread == null) {
            Thread current = Thread.currentThread();
            thread = new CPTThread(0, current.getName(), current.toString());
            CPTMetadataWriter writer = getStorage().getMetadataWriter();
            // The same lock CPTFactory takes while writing metadata.
            synchronized (writer) {
                writer.storeThread(thread);
                writer.commit();
            }
            // Set only after the commit, so if the store fails, it is tried again on the next
            // record.
            threads.set(thread);
        }
        return thread;
    }

    /**
     * Adds a provider of correlators: its current correlator is given to
     * each record begun from now on.
     */
    public static void addCorrelatorProvider(CPTCorrelatorProvider provider) throws CPTException {
        if (provider == null || provider.getCorrelatorDefinition() == null) {
            throw new CPTException("A correlator provider needs a correlator definition");
        }
        synchronized (correlatorProviders) {
            // Adding the same provider twice gives each record its correlator twice.
            correlatorProviders.add(provider);
        }
    }

    /**
     * @return the current correlators of all correlator providers that have one
     */
    static List currentCorrelators() {
        List result = new ArrayList();
        // currentCorrelator is called under the lock, in the order the providers were added. A
        // null result means no current correlator, and it is left out.
        synchronized (correlatorProviders) {
            for (int i = 0; i < correlatorProviders.size(); i++) {
                CPTCorrelator c = ((CPTCorrelatorProvider) correlatorProviders.get(i)).currentCorrelator();
                if (c != null) {
                    result.add(c);
                }
            }
        }
        return result;
    }
}
