/*
 * Wraps one activated component set as a VM-local object backed by shared state. createShared
 * copies two things into a sharing closure named after the external id: a Data record holding the
 * ids, the name, the merged bindings and the identity of each component, and a Shared holder
 * holding the class loader, a shared referent and that Data. Each VM gets its ActivationImpl
 * through Shared.getLocal, which keeps it in the referent; the ActivationImpl then reads ids,
 * bindings and the class loader from the shared Data. Reference counts change through addRef and
 * release under the app manager's activations lock. release, check and timeout all end in reclaim,
 * which clears resources, tears down the Shared and removes it from the manager.
 */
package com.sap.vmc.application.admin.impl;

import com.sap.vmc.application.admin.Activation;
import com.sap.vmc.application.admin.Resources;
import com.sap.vmc.classload.Component;
import com.sap.vmc.classload.TypedName;
import com.sap.vmc.classload.admin.impl.ConfigHelper;
import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.impl.ConfigurationImpl;
import com.sap.vmc.config.persistence.file.XMLConfigReader;
import com.sap.vmc.core.internal.Reclaimable;
import com.sap.vmc.core.internal.VmLocal;
import com.sap.vmc.core.internal.sharing.misc.ClosureUtils;
import com.sap.vmc.core.internal.sharing.mutable.MutableInteger;
import com.sap.vmc.core.internal.sharing.ref.SharedReferent;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import sun.misc.CVM;

/**
 * This class represents an activation instance that is created by
 * an application manager. This is the means for reading resources
 * located in the code sources of the classpath components. It also
 * provides access to the associated application components meta
 * data like bindings and the code source urls.<br>
 *
 * The Activation instances are a registered VmLocal entity. This is to allow
 * for sharing of activations across multi sessions.
 */
public class ActivationImpl implements Activation {

    private static final Location msLoc = Location.getLocation(ActivationImpl.class);

    /**
     * Sharing domain for activation closures: createShared uses a closure named by the external
     * id, and configuration data uses one named by that id plus "_CFGS".
     */
    public static final SharingDomain DOMAIN = Utility.DOMAIN.getSharingDomain("activations");

    private final AppManagerImpl mManager;
    private final ResourcesImpl mResources;
    private final SharedLock mManagerLock;
    private final ActivationImpl.Shared mShared;
    private final ActivationImpl.Shared.Data mSharedData;
    /**
     * Built lazily by getCodeSourceURL from the first component's URL string and then cached;
     * guarded by this object's monitor.
     */
    private URL mCodeSourceUrl;

    /**
     * Shared, reference-counted part of an activation; the count lives in the Utility.RefCounter
     * base class and reclaim forces it to zero.
     */
    static class Shared extends Utility.RefCounter implements VmLocal.Shared {

        final ClassLoader mClassLoader;
        final SharedReferent mRef;
        final Data mData;

        /**
         * Per-component snapshot used to tell whether a later component set holds the same code:
         * the repository id and code source URL identify a component, and the time stamp orders
         * its versions.
         */
        static class ComponentData implements Serializable {

            final int mRepositoryId;
            final long mTimeStamp;
            final String mCodeSourceUrl;
            final Component.SharedData mSharedData;

            ComponentData(Component component) {
                mRepositoryId = component.getRepository().getId();
                mTimeStamp = component.getTimeStamp();
                mCodeSourceUrl = component.getCodeSourceURL().toString();
                mSharedData = component.getSharedData();
            }

            /**
             * Frees the component's shared data; the null check covers components that returned
             * none.
             */
            void reclaim() {
                if (mSharedData != null) {
                    msLoc.debugT("$ComponentData.reclaim()",
                            "Reclaiming SharedData <{0}> of Component with URL {1}",
                            Args.set(mSharedData.toString(), mCodeSourceUrl));
                    mSharedData.reclaim();
                }
            }

            /**
             * Returns 2 when the repository id or the URL differ; otherwise it returns the sign of
             * the stored stamp minus the given one, so stored 100 against given 120 gives -1,
             * meaning the stored component is older.
             */
            int compareComponent(Component component) {
                if ((mRepositoryId != component.getRepository().getId()) ||
                        !mCodeSourceUrl.equals(component.getCodeSourceURL().toString())) {
                    return 2;
                }
                long r = mTimeStamp - component.getTimeStamp();
                return (r < 0 ? -1 : (r > 0 ? 1 : 0));
            }

        } // End class ComponentData.

        /**
         * Serializable record that createShared copies into the sharing closure; getId, getName,
         * getBindings and getCodeSourceURL read its fields.
         */
        static class Data implements Serializable {

            final String mId;
            final String mExtId;
            final String mName;
            final Map mBindings;
            final ComponentData[] mComponents;
            final MutableInteger mResourcesReclaimState;

            Data(String id, String extId, Component.Set cs) {
                final String subloc = "$Data()";
                mId = id;
                mExtId = extId;
                mName = cs.name;
                mBindings = new HashMap();
                // Walks the components from last to first, and putAll overwrites, so a key bound
                // by several components keeps the earliest one's value; for components A and B
                // both binding "x", B's value goes in first and A's replaces it.
                for (int i = cs.length; i > 0; ) {
                    mBindings.putAll(cs.components[--i].getBindings());
                }
                mComponents = new ComponentData[cs.length];
                try {
                    for (int i = 0; i < cs.length; i++) {
                        mComponents[i] = new ComponentData(cs.components[i]);
                    }
                    msLoc.debugT(subloc, "Created ComponentData[{0}]", Args.set(cs.length));
                } catch (RuntimeException exc) {
                    msLoc.traceThrowableT(400, subloc +
                            ": Creating new ComponentData failed. Reclaiming.", exc);
                    this.reclaim();
                    throw exc;
                }
                mResourcesReclaimState = new MutableInteger(-1);
                msLoc.debugT(subloc, "Created Data <{0}> for extId {1}", Args.set(this.toString(), extId));
            }

            /**
             * Releases the shared data of every component snapshot; the debug flag is read once,
             * so tracing stays consistent through the loop.
             */
            void reclaim() {
                final String subloc = "$Data.reclaim()";
                final boolean beDebug = msLoc.beDebug();
                if (beDebug) {
                    msLoc.debugT(subloc, "Reclaiming ComponentData[{0}]", Args.set(mComponents.length));
                }
                for (int i = 0; i < mComponents.length; i++) {
                    if (beDebug) {
                        msLoc.debugT(subloc, "Reclaiming Component[{0}] <{1}>",
                                Args.set(i, mComponents[i].toString()));
                    }
                    mComponents[i].reclaim();
                }
                if (beDebug) {
                    msLoc.debugT(subloc, "Reclaimed Data <{0}> with extId {1}", Args.set(this.toString(), mExtId));
                }
            }

            /**
             * Compares this set with a candidate set. The result is 2 when it is not the same set:
             * the length, the name or any component identity differ, or the time stamps move in
             * both directions. Otherwise it is 0 if all stamps match, -1 if every differing stored
             * component is older, and 1 if every differing one is newer. Stored stamps [5,7]
             * against [5,9] give -1; against [4,9] the first pair gives 1 and the second gives -1,
             * so the result is 2.
             */
            int compareComponentSet(Component.Set cs) {
                if ((mComponents.length != cs.length) ||
                        !mName.equals(cs.name)) {
                    return 2;
                }
                int ret = 0;
                for (int i = 0; i < cs.length; i++) {
                    int r = mComponents[i].compareComponent(cs.components[i]);
                    if (r != 0) {
                        if (r == 2) {
                            return 2;
                        }
                        // The first differing component fixes the direction; each later difference
                        // must agree with it, or the set is reported as different.
                        if (ret == 0) {
                            ret = r;
                            continue;
                        }
                        if (ret != r) {
                            return 2;
                        }
                    }
                }
                return ret;
            }

        } // End class Data.

        Shared(ClassLoader classLoader, SharedReferent ref, Data data) {
            mClassLoader = classLoader;
            mRef = ref;
            mData = data;
        }

        /**
         * Returns this VM's ActivationImpl, creating one on first use and storing it in the shared
         * referent so later calls can find it; the value returned by set is used, not the new
         * object itself.
         */
        public VmLocal getLocal() {
            ActivationImpl activation = (ActivationImpl) mRef.get();
            if (activation == null) {
                activation = (ActivationImpl) mRef.set(new ActivationImpl(this));
            }
            return activation;
        }

        /**
         * Like getLocal, but a newly created instance is not stored in the referent, so each call
         * made while no instance is stored yields a new, unregistered ActivationImpl.
         */
        ActivationImpl getNonNullLocal() {
            ActivationImpl activation = (ActivationImpl) mRef.get();
            if (activation == null) {
                return new ActivationImpl(this);
            }
            return activation;
        }

        /**
         * Tears down in a fixed order. The count is forced to 0, then the referent is destroyed so
         * no VM can get a local object from it, then the shared class loader is disabled, and last
         * the component data is released. A failed disable is only logged as a warning, and the
         * data is reclaimed anyway.
         */
        void reclaim() {
            final String subloc = "$Shared.reclaim()";
            final boolean beDebug = msLoc.beDebug();
            int oldDebugFlag = 0;
            if (beDebug) {
                msLoc.debugT(subloc, "Setting RefCount from {0} to 0", Args.set(mRefs.get()));
            }
            mRefs.set(0);
            if (beDebug) {
                msLoc.debugT(subloc, "Destroying shared referent <{0}>", Args.set(mRef.toString()));
            }
            mRef.destroy();
            if (beDebug) {
                msLoc.debugT(subloc, "Disabling SharedClassLoader <{0}>",
                        Args.set(mClassLoader.toString()));
                // With debug tracing on, flag 262144 is set around the disable call; it is cleared
                // afterwards only if setDebugFlags returned 0.
                oldDebugFlag = CVM.setDebugFlags(262144);
            }
            SharingDomain.getSharedClassLoaderDescriptor(mClassLoader).disable();
            if (beDebug && (oldDebugFlag == 0)) {
                CVM.clearDebugFlags(262144);
            }
            if (SharingDomain.getSharedClassLoaderDescriptor(mClassLoader).isDisabled()) {
                if (beDebug) {
                    msLoc.debugT(subloc, "Disabled SharedClassLoader <{0}>",
                            Args.set(mClassLoader.toString()));
                }
            } else {
                msLoc.warningT(subloc, "Could not disable SharedClassLoader <{0}>",
                        Args.set(mClassLoader.toString()));
            }
            if (beDebug) {
                msLoc.debugT(subloc, "Reclaiming Data <{0}>", Args.set(mData.toString()));
            }
            mData.reclaim();
        }

        int compareComponentSet(Component.Set cs) {
            return mData.compareComponentSet(cs);
        }

    } // End class Shared.

    /**
     * Builds the VM-local view: the data and class loader come from the Shared, the manager is the
     * factory's single instance, and the lock is the manager's activations lock, which addRef,
     * release and timeout pass to the counter.
     */
    ActivationImpl(ActivationImpl.Shared shared) {
        mShared = shared;
        mSharedData = shared.mData;
        mManager = AppManagerFactoryImpl.msInstance;
        mManagerLock = mManager.getActivationsLock();
        mResources = new ResourcesImpl(shared);
    }

    public String getId() {
        return mSharedData.mId;
    }

    public String getName() {
        return mSharedData.mName;
    }

    /**
     * Returns the first component's code source URL, cached after the first successful call; in
     * debug mode it also warns about each later component whose URL differs. A malformed URL or an
     * empty component array ends in the catch below and is rethrown wrapped in a RuntimeException.
     */
    public URL getCodeSourceURL() {
        final String subloc = "getCodeSourceURL()";
        synchronized (this) {
            if (mCodeSourceUrl != null) {
                return mCodeSourceUrl;
            }
            try {
                int comps = mSharedData.mComponents.length;
                mCodeSourceUrl = new URL(mSharedData.mComponents[0].mCodeSourceUrl);
                if (msLoc.beDebug() && (comps > 1)) {
                    msLoc.debugT(subloc, "Returning URL <{0}> of first of {1} components",
                            Args.set(mCodeSourceUrl.toString(), comps));
                    for (int i = 1; i < comps; i++) {
                        if (!mCodeSourceUrl.toString().equals(mSharedData.mComponents[i].mCodeSourceUrl)) {
                            msLoc.warningT(subloc,"Returned URL <{0}> is different from URL <{1}> "+
                                           "of component {2}", Args.set(mCodeSourceUrl, 
                                           mSharedData.mComponents[i].mCodeSourceUrl, i));
                        }
                    }
                }
                return mCodeSourceUrl;
            } catch (Exception exc) {
                throw new RuntimeException(exc);
            }
        }
    }

    public Map getBindings() {
        return mSharedData.mBindings;
    }

    public ClassLoader getClassLoader() {
        return mShared.mClassLoader;
    }

    public boolean isObsolete() {
        // The manager decides obsolescence from the Shared, so all VM-local instances of one
        // activation get the same answer.
        return mManager.isObsolete(mShared);
    }

    // Implementation of VmLocal interface.
    public void addRef() {
        mShared.addRef(mManagerLock);
    }

    // Implementation of VmLocal interface.
    public boolean release() {
        // The activation is reclaimed only when the shared counter's release returns true;
        // otherwise this method has no further effect.
        if (!mShared.release(mManagerLock)) {
            return false;
        }
        msLoc.debugT("release()", "Reclaiming <{0}>", Args.set(this.toString()));
        this.reclaim();
        return true;
    }

    // Implementation of VmLocal interface.
    public VmLocal.Shared getShared() {
        return mShared;
    }

    public Resources getResources() {
        // Defaults to the synchronized resources view; getResources(false) gives the
        // unsynchronized one.
        return mResources.mSyncedImpl;
    }

    // Implement com.sap.vmc.application.admin.Activation interface
    public Resources getResources(boolean synced) {
        return (synced ? mResources.mSyncedImpl : mResources.mImpl);
    }

    /**
     * Creates and shares the Shared for a component set: the Data is built locally first and then
     * copied into the closure, and the returned object is the shared copy. If a runtime failure
     * happens after the Data exists, any referent already created is destroyed and the Data is
     * reclaimed before rethrowing; that Data is the local or the shared copy, whichever step was
     * reached.
     */
    static ActivationImpl.Shared createShared(String id, String extId, Component.Set cs, ClassLoader classLoader) {
        final String subloc = "createShared()";
        final boolean beDebug = msLoc.beDebug();
        MappableSharedClosure closure = DOMAIN.getMappableSharedClosure(extId);
        SharedReferent ref = null;
        ActivationImpl.Shared.Data data =
                new ActivationImpl.Shared.Data(id, extId, cs);
        if (beDebug) {
            msLoc.debugT(subloc, "Created Shared.Data <{0}> of activation {1}", Args.set(data.toString(), extId));
        }
        try {
            // From here on data refers to the shared copy, which is the one the Shared holder
            // receives and the catch block reclaims.
            data = (ActivationImpl.Shared.Data)
                    ClosureUtils.makeShared(closure, data);
            ref = SharedReferent.create(extId);
            if (beDebug) {
                msLoc.debugT(subloc, "Created shared referent <{0}> of activation {1}",
                        Args.set(ref.toString(), extId));
            }
            ActivationImpl.Shared ret = (ActivationImpl.Shared)
                    ClosureUtils.makeShared(closure,
                            new ActivationImpl.Shared(classLoader, ref, data));
            if (beDebug) {
                msLoc.debugT(subloc, "Created Shared <{0}> with ClassLoader <{1}> of activation {2}",
                        Args.set(ret.toString(), classLoader.toString(), extId));
            }
            return ret;
        } catch (RuntimeException exc) {
            msLoc.traceThrowableT(400, "createShared:", exc);
            if (ref != null) {
                msLoc.debugT(subloc, "Destroying shared referent <{0}> of activation {1}",
                        Args.set(ref.toString(), extId));
                ref.destroy();
            }
            msLoc.debugT(subloc, "Reclaiming SharedData <{0}> of activation {1}", Args.set(data.toString(), extId));
            data.reclaim();
            throw exc;
        }
    }

    void check() {
        // Reclaims only when the reference count is zero or below; otherwise the activation is
        // left alone.
        if (mShared.getRefCount() > 0) {
            return;
        }
        msLoc.debugT("check()", "Reclaiming activation <{0}> with id {1}",
                Args.set(this.toString(), mSharedData.mExtId));
        this.reclaim();
    }

    boolean timeout(long period) {
        // Returns true, and reclaims, only when the shared counter's timeout check, run under the
        // manager lock with the given period, returns true.
        if (!mShared.timeout(mManagerLock, period)) {
            return false;
        }
        msLoc.debugT("timeout()", "Reclaiming activation <{0}> with id {1}",
                Args.set(this.toString(), mSharedData.mExtId));
        this.reclaim();
        return true;
    }

    /**
     * Reclaims the resources first, then the Shared, then unregisters from the manager; resource
     * cleanup thus still runs with the class loader before Shared.reclaim disables it.
     */
    void reclaim() {

        final String subloc = "reclaim()";
        final boolean beDebug = msLoc.beDebug();
        if (beDebug) {
            msLoc.debugT(subloc, "Reclaiming activation {0}", Args.set(mSharedData.mExtId));
        }

        // Resource reclaim runs with this activation as the current activation and its class
        // loader as the context class loader, so cleanup code sees the activation it belongs to;
        // the finally block restores both even when reclaim fails.
        Activation activation = mManager.getCurrentActivation();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        mManager.setCurrentActivation(this);
        Thread.currentThread().setContextClassLoader(mShared.mClassLoader);
        try {
            if (beDebug) {
                msLoc.debugT(subloc, "Reclaiming resources of activation {0}", Args.set(mSharedData.mExtId));
            }
            mResources.mSyncedImpl.reclaim();
        } catch (Exception exc) {
            msLoc.traceThrowableT(400, "Reclaming resources of activation " +
                    mSharedData.mExtId + " failed.", exc);
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
            mManager.setCurrentActivation(activation);
        }

        if (beDebug) {
            msLoc.debugT(subloc, "Reclaiming Shared <{0}> of activation {1}",
                    Args.set(mShared.toString(), mSharedData.mExtId));
        }
        mShared.reclaim();

        if (beDebug) {
            msLoc.debugT(subloc, "Letting AppManager remove Shared <{0}> of activation {1}",
                    Args.set(mShared.toString(), mSharedData.mExtId));
        }
        mManager.removeActivation(mShared);
    }
	
	/**
	 * Returns the configuration for an application and logical name, or null if the base
	 * configuration resource is absent. The raw bytes of the base file and of the optional custom
	 * file are cached as a shared resource under the key CFG/application/logical. Each call parses
	 * them again, merges the custom node into the base node, and wraps the result in a new
	 * ConfigurationImpl.
	 */
	public com.sap.vmc.config.Configuration internalGetConfiguration(String application, String logical) throws Exception {
		
        TypedName key = new TypedName("CFG", application + "/" + logical);

        // Unlocked fast path; on a miss the files are read here and the cache is checked again
        // under the resources lock in internalGetConfigResourceLocked.
        ConfigResource res = (ConfigResource) mResources.mImpl.getResource(key);
        if (res == null) {
            
            // Get the configuration data
           
            String baseName = ConfigHelper.getConfigurationName(application, logical, true);
            final InputStream baseStream = this.getClassLoader().getResourceAsStream(baseName);
            if(baseStream == null) {
            	return null;
            }
            // The streams are read outside the lock, so two concurrent callers may both read the
            // files; only the first result registered is kept.
            final byte[] baseData = com.sap.vmc.classload.impl.Utility.readStream(baseStream, -1);
            
            
            String customName = ConfigHelper.getConfigurationName(application, logical, false);
            final InputStream customStream = this.getClassLoader().getResourceAsStream(customName);
            byte[] customData = null;
            if(customStream != null) {
            	customData = com.sap.vmc.classload.impl.Utility.readStream(customStream, -1);
            }
            
            final byte[][] data = { baseData, customData };
            
            // The locked runner gets the key and byte arrays from the enclosing method through the
            // anonymous class, not through args.
            res = (ConfigResource) mResources.mImpl.getLock().
                executeLockedWithException(new SharedLock.RunnableWithException() {
                    public Object run(Object[] args) throws Exception {
                        return internalGetConfigResourceLocked(key, data);
                    }
                });
        }
        
        
        // Deserialize the configuration data
        
        ConfigNode baseNode = XMLConfigReader.readConfig(new ByteArrayInputStream(res.mData[0]), null);
        if(res.mData[1] != null) {
        	ConfigNode customNode = XMLConfigReader.readConfig(new ByteArrayInputStream(res.mData[1]), null);
        	// merge both
        	baseNode.mergeConfig(customNode);
        }

        return new ConfigurationImpl(baseNode);
        
	}
	
	
    
    /**
     * Checks the cache again while holding the resources lock, so only one ConfigResource is
     * registered per key. On a miss the byte arrays are copied into a closure named after the
     * external id plus "_CFGS", and the shared copy is wrapped and added.
     */
    private ConfigResource internalGetConfigResourceLocked(TypedName key, byte[][] data)
                             throws IOException {

        ConfigResource res = (ConfigResource) mResources.mImpl.getResource(key);
        if (res == null) {

            // Create a shared data container.
            String closureName = mSharedData.mExtId + "_CFGS";
            MappableSharedClosure closure = DOMAIN.getMappableSharedClosure(closureName);
            data = (byte[][]) ClosureUtils.makeShared(closure, data);
            
            res = new ConfigResource(data);
            mResources.mImpl.addResource(key, res);
        }
        return res;
    }

    /**
     * Holds the shared configuration bytes: index 0 is the base file and index 1 is the custom
     * file or null.
     */
    private static class ConfigResource implements Serializable, Reclaimable {

        private final byte[][] mData;

        ConfigResource(byte[][] data) {
            mData = data;
        }

        public void reclaim() {}
    }

}
