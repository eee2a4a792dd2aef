// Stand-in for the VM's bridge between its shared class loaders and a search path of resources
// written in Java (the class loading's URLSearchPath implements it).
package com.sap.vmc.core.impl.cvm.sharing;

import java.net.URL;
import java.util.Enumeration;

import sun.misc.Resource;

/**
 * What a shared class loader asks of its search path.
 */
public final class NativeUcpBridge {

    private NativeUcpBridge() {
    }

    /** A search path of resources. */
    public interface URLSearchPath {

        Resource getResource(String name, boolean check);

        URL findResource(String name, boolean check);

        Enumeration findResources(String name, boolean check);
    }
}
