package com.sap.vmc.service.requestnotification;

import com.sap.vmc.session.Session;

/**
 * Told by the dispatcher when a container begins and ends a request.
 */
public interface RequestNotificationListener {

    /**
     * @param session the session bound to the thread that handles the request, or null
     */
    public void beginRequest(RequestData requestData, Session session);

    /**
     * @param session the session bound to the thread that handled the request, or null
     */
    public void endRequest(RequestData requestData, Session session);
}
