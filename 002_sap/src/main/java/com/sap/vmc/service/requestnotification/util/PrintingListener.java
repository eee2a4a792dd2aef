package com.sap.vmc.service.requestnotification.util;

import com.sap.vmc.service.requestnotification.RequestData;
import com.sap.vmc.service.requestnotification.RequestNotificationListener;
import com.sap.vmc.session.Session;

/**
 * Printing RequestNotification listener. If attached to dispatcher, will print notifications to stdout.
 */
public class PrintingListener implements RequestNotificationListener {
    /**
     * Receive begin request notifications. Prints the session associated with begin request.
     * @param requestData request data
     * @param session session associated with the thread that will handle the request.
     */
    public void beginRequest(RequestData requestData, Session session){
        // String concatenation prints "null" for a null request or session, so unbound threads are
        // still logged.
        System.out.println("Begin Request: data=" + requestData + ", session=" + session);
    }

    /**
     * Receive end request notifications. Prints the session associated with end request.
     * @param requestData request data
     * @param session session associated with the thread that handled the request.
     */
    public void endRequest(RequestData requestData, Session session){
        // Mirrors beginRequest; the session is the one bound to the thread that handled the
        // request.
        System.out.println("End Request: data=" + requestData + ", session=" + session);
    }
}
