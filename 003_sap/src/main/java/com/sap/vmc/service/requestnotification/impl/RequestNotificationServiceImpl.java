/*
 * Publishes a request notification dispatcher as a service and drives it through the container
 * lifecycle. init must run first: it creates the dispatcher and a Configurator bound to that same
 * instance, and every other method dereferences one of them. start, resume, stop and suspend only
 * toggle the dispatcher's active flag, while configure and reconfigure pass the configuration to
 * the Configurator. destroy deactivates and clears the dispatcher and drops this class's
 * reference, but the Configurator keeps its own reference to the cleared instance.
 */
package com.sap.vmc.service.requestnotification.impl;

import com.sap.vmc.config.Configurable;
import com.sap.vmc.config.Configuration;
import com.sap.vmc.config.Reconfigurable;
import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;
import com.sap.vmc.service.core.Lifecycle;
import com.sap.vmc.service.core.Service;
import com.sap.vmc.service.core.Suspendable;
import com.sap.vmc.service.core.VersionInfo;
import com.sap.vmc.service.requestnotification.RequestNotificationDispatcher;

public class RequestNotificationServiceImpl implements Service, Lifecycle, Suspendable, Configurable, Reconfigurable, LoggingConstants
{
    // ---------------------------------------------------------------------------
    // Static Variables
    // ---------------------------------------------------------------------------
        private static final String LOG_CATEGORY_NAME = "RequestNotification";
        private static final String LOG_LOCATION_NAME = "com.sap.vmc.service.requestnotification.Service";
        /**
         * Location and category are static, so every instance of the service logs to the same
         * targets.
         */
        private static final Location location = Location.getLocation(LOG_LOCATION_NAME);
        private static final LocalizableCategory category = LocalizableCategory.getCategory("/System/Server", LOG_CATEGORY_NAME);
    // ---------------------------------------------------------------------------


    // ---------------------------------------------------------------------------
    // Static Constants
    // ---------------------------------------------------------------------------
        public static final String NAME = "RequestNotification";
        /**
         * Fixed version reported by getVersion; together with NAME it identifies the service.
         */
        public static final VersionInfo VERSION = new VersionInfo(1,0,0);
    // ---------------------------------------------------------------------------


    // ---------------------------------------------------------------------------
    // Attributes
    // ---------------------------------------------------------------------------
        protected RequestNotificationDispatcherImpl dispatcher;

        /*
         * the configurator solves the configuration tasks
         */
        protected Configurator configurator;
    // ---------------------------------------------------------------------------


    // ---------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------
        public String getName() {
            return NAME;
        }
        public VersionInfo getVersion() {
            return VERSION;
        }
    // ---------------------------------------------------------------------------


    // ---------------------------------------------------------------------------
    // Service Methods
    // ---------------------------------------------------------------------------
        public Class getServiceInterface() {
            // Clients look the service up by this interface and receive the object from
            // getServiceObject, which is null before init and after destroy.
            return RequestNotificationDispatcher.class;
        }
        public Object getServiceObject() {
            return dispatcher;
        }
        /**
         * Nothing to release, because every caller receives the same shared dispatcher instance.
         */
        public void releaseServiceObject(Object serviceObject) {
            // do nothing
        }
    // ---------------------------------------------------------------------------


    // ---------------------------------------------------------------------------
    // Lifecycle Methods
    // ---------------------------------------------------------------------------
        public void init() {
            dispatcher = new RequestNotificationDispatcherImpl();
            // The configurator must be built after the dispatcher, since it keeps the instance it
            // is given; creating it earlier would bind it to null.
            configurator = new Configurator(dispatcher);
            category.info(location, "SVMCRT_REQ_MGM", 1, "Service initialized.");
        }
        public void start() {
            // Starting only sets the active flag and loads no listeners; those come only from
            // configure or reconfigure.
            dispatcher.setActive(true);
            category.info(location, "SVMCRT_REQ_MGM", 2, "Service started.");
        }
        public void stop() {
            dispatcher.setActive(false);
            category.info(location, "SVMCRT_REQ_MGM", 3, "Service stopped.");
        }
        public void destroy() {
            dispatcher.setActive(false);
            // The dispatcher is deactivated before it is cleared, and afterwards the field is
            // null, so another init is needed before start, stop, suspend, resume or destroy can
            // run again.
            dispatcher.clear();
            dispatcher = null;
            category.info(location, "SVMCRT_REQ_MGM", 4, "Service destroyed.");
        }
    // ---------------------------------------------------------------------------


    // ---------------------------------------------------------------------------
    // Suspendable Methods
    // ---------------------------------------------------------------------------
        public void suspend() {
            dispatcher.setActive(false);
            category.info(location, "SVMCRT_REQ_MGM", 5, "Service suspended.");
        }
        public void resume() {
            dispatcher.setActive(true);
            category.info(location, "SVMCRT_REQ_MGM", 6, "Service resumed.");
        }
    // ---------------------------------------------------------------------------


    // ---------------------------------------------------------------------------
    // Configurable Methods
    // ---------------------------------------------------------------------------
        public void configure(Configuration configuration) throws WrongConfigException {
            // Adds listeners on top of those the dispatcher already holds, without clearing
            // anything; the log line is reached only when configuration succeeds.
            configurator.configure(configuration);
            category.info(location, "SVMCRT_REQ_MGM", 7, "Service configured.");
        }
    // ---------------------------------------------------------------------------


    // ---------------------------------------------------------------------------
    // Reconfigurable Methods
    // ---------------------------------------------------------------------------
        public void reconfigure(String[] changedNodes, Configuration configuration) throws WrongConfigException {
            // changedNodes is ignored: every reconfiguration clears all listeners and rebuilds
            // them from the full configuration.
            configurator.reconfigure(configuration);
        category.info(location, "SVMCRT_REQ_MGM", 8, "Service re-configured.");
        }
    // ---------------------------------------------------------------------------
}
