/*
 * Looks up the RequestNotification service object on first use and caches it as the shared
 * dispatcher.
 */
package com.sap.vmc.service.requestnotification;

import com.sap.vmc.service.core.ServiceManager;

public class RequestNotificationFactory {
    public static RequestNotificationDispatcher getInstance() {
        // The check is unsynchronized, so concurrent first calls may each run the lookup; a null
        // lookup result leaves the field null and is retried next call.
        if (msInstance == null) {
            msInstance = (RequestNotificationDispatcher) ServiceManager.getServiceObject("RequestNotification");
        }
        return msInstance;
    }

    private static RequestNotificationDispatcher msInstance;
}
