package com.sap.vmc.service.requestnotification.impl;

import com.sap.vmc.logging.Location;
import com.sap.vmc.service.requestnotification.RequestData;
import com.sap.vmc.service.requestnotification.RequestNotificationDispatcher;
import com.sap.vmc.service.requestnotification.RequestNotificationListener;
import com.sap.vmc.session.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells the listeners of a container, and the generic listeners that hear every container, of
 * the begin and end of each request. While inactive it tells nobody.
 */
public class RequestNotificationDispatcherImpl implements RequestNotificationDispatcher, LoggingConstants
{
        private static final Location location = Location.getLocation("com.sap.vmc.service.requestnotification.Service");

        /**
         * Volatile, so a sender thread sees setActive without taking a lock.
         */
        private volatile boolean active;

        /** Listeners for all containers; replaced, never changed, so senders need no lock. */
        private volatile List genericListeners = new ArrayList();

        /** Map from container name to its List of listeners; replaced like genericListeners. */
        private volatile Map containerListeners = new HashMap();


        /**
         * Listeners stay registered while the dispatcher is inactive.
         */
        public void setActive(boolean active) {
            this.active = active;
        }

        public synchronized void addRequestListener(RequestNotificationListener listener) {
            // Copy-on-write: the new list is published by the volatile write, so a send in
            // progress keeps its old list. A listener added twice is told twice.
            List listeners = new ArrayList(genericListeners);
            listeners.add(listener);
            genericListeners = listeners;
        }

        public synchronized void addRequestListener(String container, RequestNotificationListener listener) {
            // Both the map and the container's list are copied, so the ones a running send holds
            // never change.
            Map map = new HashMap(containerListeners);
            List old = (List)map.get(container);
            List listeners = (old == null) ? new ArrayList() : new ArrayList(old);
            listeners.add(listener);
            map.put(container, listeners);
            containerListeners = map;
        }

        public synchronized void clearRequestListeners() {
            genericListeners = new ArrayList();
            containerListeners = new HashMap();
        }

        /**
         * Removes all listeners.
         */
        public void clear() {
            clearRequestListeners();
        }

        public void sendBeginRequest(String container, RequestData data, Session session) {
            if (!active) return;
            // Each field is read once, so one send uses one list. The generic list and the map are
            // read separately, so a send may pair an older one with a newer one.
            List generic = genericListeners;
            List listeners = (List)containerListeners.get(container);
            // Generic listeners are told first, then the container's, each in the order they were
            // added.
            for (int i = 0; i < generic.size(); i++) {
                begin((RequestNotificationListener)generic.get(i), data, session);
            }
            // A container without listeners gives null and is skipped.
            for (int i = 0; listeners != null && i < listeners.size(); i++) {
                begin((RequestNotificationListener)listeners.get(i), data, session);
            }
        }

        public void sendEndRequest(String container, RequestData data, Session session) {
            if (!active) return;
            List generic = genericListeners;
            List listeners = (List)containerListeners.get(container);
            for (int i = 0; i < generic.size(); i++) {
                end((RequestNotificationListener)generic.get(i), data, session);
            }
            for (int i = 0; listeners != null && i < listeners.size(); i++) {
                end((RequestNotificationListener)listeners.get(i), data, session);
            }
        }

        /**
         * A failing listener is traced; the request and the other listeners go on.
         */
        private static void begin(RequestNotificationListener listener, RequestData data, Session session) {
            try {
                listener.beginRequest(data, session);
            } catch (RuntimeException ex) {
                location.traceThrowableT(500, "Request listener " + listener + " failed at begin of request.", ex);
            }
        }

        private static void end(RequestNotificationListener listener, RequestData data, Session session) {
            try {
                listener.endRequest(data, session);
            } catch (RuntimeException ex) {
                location.traceThrowableT(500, "Request listener " + listener + " failed at end of request.", ex);
            }
        }
}
