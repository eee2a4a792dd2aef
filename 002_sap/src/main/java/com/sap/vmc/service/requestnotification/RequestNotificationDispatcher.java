package com.sap.vmc.service.requestnotification;

import com.sap.vmc.session.Session;

/**
 * Hands the begin and end of each request of a container to the listeners
 * registered for that container and to the generic listeners.
 */
public interface RequestNotificationDispatcher {

    /**
     * Reaches both the listeners of containerName and the generic ones; session may be null, as
     * the listener methods allow.
     */
    public void sendBeginRequest(String containerName, RequestData requestData, Session session);

    public void sendEndRequest(String containerName, RequestData requestData, Session session);

    /**
     * Adds a listener for the requests of the named container.
     */
    public void addRequestListener(String containerName, RequestNotificationListener listener);

    /**
     * Adds a listener for the requests of all containers.
     */
    public void addRequestListener(RequestNotificationListener listener);

    /**
     * Removes all listeners.
     */
    public void clearRequestListeners();
}
