package com.sap.vmc.application;

import java.net.URL;
import java.util.Map;

/**
 * The activation of a component: its code loaded by its own class loader,
 * as the component itself and the services see it.
 */
public interface Activation {

    /**
     * @return the ID of this activation, unique within the VM
     */
    public String getId();

    /**
     * @return the name of the activated component
     */
    public String getName();

    /**
     * @return the class loader of the activated component
     */
    public ClassLoader getClassLoader();

    /**
     * @return where the code of the component comes from
     */
    public URL getCodeSourceURL();

    /**
     * @return the bindings of the component, by name
     */
    public Map getBindings();

    /**
     * @return true once a newer version of the component has been deployed
     */
    public boolean isObsolete();
}
