package com.sap.vmc.dataexchange;

/**
 * A data exchange container: data that a session hands to another session
 * that binds it by its id.
 */
public interface Container {

    /** The id by which another session binds this container. */
    String getId();
}
