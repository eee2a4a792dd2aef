/*
 * Turns the "listeners" section of a configuration into listener objects registered with the
 * dispatcher given at construction. Listeners under each "container" child are registered under
 * that container's name property, and those under the single allowed "generic" child are
 * registered without a name. Each listener is built reflectively from its "class" property.
 * reconfigure empties the dispatcher and then runs configure, while configure only adds, so a
 * failure part way leaves in place whatever was registered before it.
 */
package com.sap.vmc.service.requestnotification.impl;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.Configuration;
import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.service.requestnotification.RequestNotificationDispatcher;
import com.sap.vmc.service.requestnotification.RequestNotificationListener;

public class Configurator
{
    // ---------------------------------------------------------------------------
    // Attributes
    // ---------------------------------------------------------------------------
        protected RequestNotificationDispatcher dispatcher;
    // ---------------------------------------------------------------------------


    // ---------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------
        public Configurator(RequestNotificationDispatcher dispatcher)
            {
            this.dispatcher = dispatcher;
        }
    // ---------------------------------------------------------------------------


    // ---------------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------------

        /**
         * reconfigure clears the current configuration at once (!), instantiates and initializes the new
         * request listeners...
         *
         * @param config    new configuration
         * @throws WrongConfigException if configuration cannot be applied
         */
        public void reconfigure(Configuration config) throws WrongConfigException {
            // Clearing comes first, so if configure then throws, the previous listeners are
            // already gone and the dispatcher holds only those added before the failure.
            dispatcher.clearRequestListeners();
            // add configured request listeners
            configure(config);
        }

        public void configure(Configuration config) throws WrongConfigException {
            // 1. read in config: find listeners
            ConfigNode rootNode = config.getConfigNode("listeners");
            // A missing section fails before anything is registered, but through reconfigure the
            // dispatcher has already been emptied at this point.
            if (rootNode == null) {
                // no "listeners" in configuration!
                throw new WrongConfigException("Cannot find 'listeners' entry.");
            }

            // look first for named listeners
            ConfigNode[] containers = rootNode.getChildNodes("container");
            for (int i=0; i<containers.length; i++) {
                ConfigNode container = containers[i];
                // The name is passed to the dispatcher exactly as getProperty returned it, without
                // any check.
                String containerName = container.getProperty("name");

                ConfigNode[] listeners = container.getChildNodes("listener");
                for (int k=0; k<listeners.length; k++) {
                    ConfigNode listener = listeners[k];
                    String className = listener.getProperty("class");
                    // The first listener that cannot be created aborts the whole run, and earlier
                    // listeners, including those from earlier containers, stay registered.
                    RequestNotificationListener instance = createInstance(className);
                    dispatcher.addRequestListener(containerName, instance);
                }
            }
            // look secondly for generic listeners
           ConfigNode[] generics = rootNode.getChildNodes("generic");
            // This check runs only after all container listeners are registered, so a
            // configuration with two generic nodes still leaves those listeners in the dispatcher
            // when it fails.
            if (generics.length > 1) {
                throw new WrongConfigException("Only one generic node allowed");
            } else if (generics.length == 1) {
                ConfigNode container = generics[0];
                ConfigNode[] listeners = container.getChildNodes("listener");
                for (int k=0; k<listeners.length; k++) {
                    ConfigNode listener = listeners[k];
                    String className = listener.getProperty("class");
                    RequestNotificationListener instance = createInstance(className);
                    dispatcher.addRequestListener(instance);
                }
            }
        }

        /**
         * Loads the class with Class.forName and builds it through its no-argument constructor via
         * newInstance, then checks the result type. Only the three checked reflection exceptions
         * are turned into WrongConfigException with the class name; anything else thrown while
         * loading or constructing propagates unchanged.
         */
        private RequestNotificationListener createInstance(String className) throws WrongConfigException {
            if(className == null) { // no className at all...
                throw new WrongConfigException("Classname cannot be null.");
            }

            try {
                Class clazz = Class.forName(className);
                Object obj = clazz.newInstance();

                // The type check comes after construction, so a wrong class has already run its
                // constructor before it is rejected.
                if(obj instanceof RequestNotificationListener) { // ok
                    return (RequestNotificationListener)obj;
                } else {
                    throw new WrongConfigException("Class '"+className+"' does not implement RequestNotificationListener.");
                }
            } catch (ClassNotFoundException ex) {
                throw new WrongConfigException("Cannot find class '"+className+"'.");
            } catch (InstantiationException ex) {
                throw new WrongConfigException("Cannot instantiate class '"+className+"', message is: "+ex.getMessage());
            } catch (IllegalAccessException ex) {
                throw new WrongConfigException("Cannot access constructor of class '"+className+"', message is: "+ex.getMessage());
            }

        }
    // ---------------------------------------------------------------------------
}
