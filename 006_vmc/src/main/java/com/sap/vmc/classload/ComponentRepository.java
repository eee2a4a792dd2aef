package com.sap.vmc.classload;

import java.net.URL;

/**
 * Caching of {@link com.sap.vmc.classload.Component Components}.
 * 
 * @see Component
 */
public interface ComponentRepository {

    /**
     * Returns the location of the repository.
     */
    public URL getURL();

    /**
     * @return The repository id.
     */
    public int getId();

    /**
     * Retrieves the specified component. {@link #refresh} explicitly flushes
     * the cache.
     * 
     * @param name The component name.
     * @return The component.
     */
    public Component getComponent(String name) throws Exception;

    /**
     * Retrieves the specified binding.
     * 
     * @param name The binding name.
     * 
     * @see Binding
     * @see Component#getBindings()
     */
    public Binding getBinding(TypedName name) throws Exception;

    /**
     * Resets the component cache.
     * 
     * @see #getComponent
     */
    public void refresh();

    /**
     * Returns if the repository is involved to some deployment operations or not.
     */
    public boolean isDeploymentRunning() throws Exception;

}
