package com.sap.vmc.core.sharing;

import com.sap.vmc.core.FactoryBase;

/**
 * Examines whether classes may be stored in shared closures. The implementation is the variant's
 * <code>sharing.ShareabilityAnalyzerImpl</code> (see {@link FactoryBase}).
 */
public abstract class ShareabilityAnalyzer {

    /** Returns the analyzer. */
    public static ShareabilityAnalyzer getInstance() {
        return Factory.INSTANCE;
    }

    /** Examines the given class. */
    public ShareabilityProperties examineClass(Class clazz) {
        // Each call builds a new properties object from the class and the flags the variant
        // reports for it.
        return new ShareabilityProperties(clazz, getShareabilityFlags(clazz));
    }

    /** Returns the bit map of reasons (see {@link ShareabilityProperties}) of the given class. */
    protected abstract int getShareabilityFlags(Class clazz);

    private static class Factory extends FactoryBase {
        /**
         * Created on the first getInstance() call. A missing implementation makes that call throw
         * ExceptionInInitializerError, and later calls throw NoClassDefFoundError.
         */
        static final ShareabilityAnalyzer INSTANCE = create();

        private static ShareabilityAnalyzer create() {
            try {
                return (ShareabilityAnalyzer) createImplementation(ShareabilityAnalyzer.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no shareability analyzer", e);
            }
        }
    }
}
