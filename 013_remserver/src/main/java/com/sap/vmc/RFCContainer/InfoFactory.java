package com.sap.vmc.RFCContainer;

/**
 * Holds the {@link ContainerInfo} of the running RFC container, which the
 * container registers when it starts.
 */
public abstract class InfoFactory {

    /**
     * This stays null until the container registers its ContainerInfo.
     */
    private static ContainerInfo instance;

    protected static void setInstance(ContainerInfo info) {
        instance = info;
    }

}
