package com.sap.vmc.service.core;

/**
 * Static access point of the service framework. Libraries are loaded by their name: the framework
 * loads the classes configured for the name, whose static initializers register the library's
 * implementation with its factory. Service objects are looked up by service name.
 * <p>The implementation class is taken from the system property
 * <code>vmc.serviceManagerImpl</code>.</p>
 */
public abstract class ServiceManager {

    private static ServiceManager msInstance;

    /**
     * Loads the library with the given name. Unknown names are ignored; the factories that call
     * this method find their implementation unset afterwards.
     * @param name the library name, e.g. "Logging"
     */
    public static void loadLibrary(String name) {
        // The first call also creates the service manager.
        getInstance().load(name);
    }

    /**
     * Returns the service object of the service with the given name, starting the service
     * framework first if needed.
     * @param name the service name, e.g. "LoggingService"
     * @return the service object
     * @throws IllegalArgumentException if no service with that name is registered
     */
    public static Object getServiceObject(String name) throws IllegalArgumentException {
        // The first call may start the framework's services.
        ServiceLocator locator = getLocator();
        ServiceInfo info = locator.lookup(name);
        if (info == null) {
            throw new IllegalArgumentException("No service registered with name " + name);
        }
        // connect starts the service on demand if it is not running yet.
        return locator.connect(info).getServiceObject();
    }

    /**
     * @return the locator of the running service framework
     */
    public static ServiceLocator getLocator() {
        return getInstance().locator();
    }

    /**
     * Loads the classes registered for a library name.
     */
    protected abstract void load(String name);

    /**
     * Returns the locator of the service framework, starting its services on the first call.
     */
    protected abstract ServiceLocator locator();

    private static synchronized ServiceManager getInstance() {
        // Synchronized, so concurrent first calls create only one manager.
        if (msInstance == null) {
            try {
                // The property is read only until creation succeeds; later changes to it have no
                // effect.
                msInstance = (ServiceManager) Class.forName(System.getProperty("vmc.serviceManagerImpl",
                        "com.sap.vmc.service.impl.ServiceManagerImpl")).newInstance();
            } catch (Exception e) {
                // msInstance stays null, so the next call tries again; only the exception text is
                // kept, not the cause.
                throw new IllegalStateException("Cannot create the service manager: " + e);
            }
        }
        return msInstance;
    }
}
