package com.sap.vmc.core.monitor.vm;

/**
 * An immutable object containing application specific attributes.
 */
public interface ThreadAppInfo {
    /**
     * @return The current client id.
     */
    public String getClient( );
    /**
     * @return The user name.
     */
    public String getUser( );
    /**
     * @return The session id.
     */
    public String getSessionId( );
    /**
     * @return The id of the current request.
     */
    public String getRequestId( );
    /**
     * @return The name of the current application.
     */
    public String getApplicationName( );
     /**
     * @return The name of the current component.
     */
    public String getComponentName( );
}
