package com.sap.vmc.service.requestnotification;

import static org.junit.Assert.assertEquals;

import com.sap.vmc.session.Session;

import org.junit.Test;

/**
 * The request notification as RfcServer and the RFC dispatcher use it: the
 * dispatcher of the service "RequestNotification" tells the listeners of a
 * container about the begin and end of its requests.
 */
public class RequestNotificationTest {

    @Test
    public void listenersOfTheContainerAreTold() {
        // Final so the anonymous listener can append to it.
        final StringBuffer told = new StringBuffer();
        RequestNotificationDispatcher dispatcher = RequestNotificationFactory.getInstance();
        dispatcher.addRequestListener("TEST_RFC", new RequestNotificationListener() {
            public void beginRequest(RequestData data, Session session) {
                told.append("begin ");
            }

            public void endRequest(RequestData data, Session session) {
                told.append("end");
            }
        });
        // The listener ignores the data and the session, so an empty call object and a null
        // session do.
        RequestData call = new RequestData() { };
        dispatcher.sendBeginRequest("TEST_RFC", call, null);
        // No listener is registered for "OTHER", so this call adds nothing to the asserted text.
        dispatcher.sendBeginRequest("OTHER", call, null);
        dispatcher.sendEndRequest("TEST_RFC", call, null);
        assertEquals("begin end", told.toString());
    }
}
