package com.sap.vmc.application;

/**
 * Within the context of an active application, this class is used to read the current activation.
 * To access the CurrentActivation, do:  CurrentActivation.get();
 *
 **/

public class CurrentActivation {

    /**
     * Only get() is shown reading this; until it is assigned, get() returns null.
     */
    protected static Activation msRef = null;

    /**
     * Public method that is used to return the current Activation.
     *
     * @return Activation
     */
    public static Activation get() {
        // Returns null when there is no current activation.
        return msRef;
    }

}
