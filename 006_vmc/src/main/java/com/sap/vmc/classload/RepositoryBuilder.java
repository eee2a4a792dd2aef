package com.sap.vmc.classload;

import com.sap.vmc.classload.spi.RepositoryFactory;
import com.sap.vmc.service.core.ServiceManager;

import java.net.URL;

/**
 * Creates repositories through a delegate that is installed when the class
 * loading library is loaded.
 *
 * @see com.sap.vmc.classload.spi.RepositoryFactory
 */
public abstract class RepositoryBuilder {

    // attributes

    static private RepositoryFactory msDelegate = null;

    // public methods

    /**
     * Creates a component repository.
     *
     * @param locator The repository location.
     * @param id The repository id.
     *
     * @return The component repository instance.
     */
    static public ComponentRepository createComponentRepository(URL locator, int id) throws Exception {
        // This fails with a NullPointerException if loading the library did not install a
        // delegate.
        return getDelegate().createComponentRepository(locator, id);
    }

    /**
     * Creates a resource repository.
     *
     * @param locator The repository location.
     *
     * @return The resource repository instance.
     */
    static public ResourceRepository createResourceRepository(URL locator) throws Exception {
        return getDelegate().createResourceRepository(locator);
    }

    // package methods

    /**
     * Sets the delegate. The delegate can be set only once.
     */
    static protected void setDelegate(RepositoryFactory delegate){
        // A second installation is rejected, even with the same delegate, so the factory cannot be
        // swapped once in use.
        if(msDelegate != null)
            throw new IllegalStateException();
        msDelegate = delegate;
    }

    // private methods

    /**
     * Loading the class loading library is expected to install the delegate.
     */
    static private RepositoryFactory getDelegate(){
        // The library is loaded only while no delegate is set. After that, every call reuses the
        // stored delegate. There is no synchronization.
        if(msDelegate == null)
            ServiceManager.loadLibrary("ClassLoading");
        return msDelegate;
    }

}
