/*
 * Builds the session-management service and hands out one shared SessionManager for it. The
 * service locator is set first, then configure may supply a configuration. The init method then
 * picks a SessionStore class, loads it by reflection, wraps it in SessionManagerImpl and registers
 * a JCo session reference provider for that manager. When configure supplied nothing, init first
 * asks the ConfigManagement service for the "session"/"config" profile, so setServiceLocator must
 * run before init in that case. Before init, getServiceObject returns null.
 */
package com.sap.vmc.session.impl;

import com.sap.conn.jco.ext.Environment;
import com.sap.vmc.config.ConfigException;
import com.sap.vmc.config.ConfigManager;
import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.Configurable;
import com.sap.vmc.config.Configuration;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;
import com.sap.vmc.service.core.Lifecycle;
import com.sap.vmc.service.core.Service;
import com.sap.vmc.service.core.ServiceException;
import com.sap.vmc.service.core.ServiceInfo;
import com.sap.vmc.service.core.ServiceLocator;
import com.sap.vmc.service.core.ServiceNotAvailableException;
import com.sap.vmc.service.core.ServiceUser;
import com.sap.vmc.service.core.VersionInfo;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.jco.impl.SessionReferenceProviderImpl;
import com.sap.vmc.session.persistence.SessionStore;

public class SessionManagerService
    implements
        Service,
        Configurable,
        Lifecycle,
        ServiceUser,
        LoggingConstants {

	/**
	 * Used only by init, and only when no configuration was supplied, to find and connect to the
	 * ConfigManagement service.
	 */
	private ServiceLocator locator = null;
    private static final Location location;

	static {
	    location = Location.getLocation(SessionManagerService.class);
	}
    private static final LocalizableCategory category;

	static {
	    category = LocalizableCategory.getCategory("/System/Server", "SessionManagement");
	}

    private static final String NAME = "SessionManagement";
    private static final VersionInfo VERSION = new VersionInfo(1, 0, 0);
    private static final Class INTERFACE = SessionManager.class;
    private static final String DWJ_SC_STORE_CLASSNAME =
        "com.sap.vmc.session.impl.DwjSessionStore";
    private static final String DEFAULT_STORE_CLASSNAME =
		"com.sap.vmc.session.impl.DwjSessionStore";

    /**
     * Goes up on every getServiceObject call and down only when the exact shared instance is
     * released, so it counts outstanding handouts of that one object.
     */
    private int useCount;
    /**
     * Static, so it is shared by every SessionManagerService object, and each successful init
     * replaces it.
     */
    private static SessionManager instance;
    private Configuration configuration;

    public SessionManagerService() {
        // nothing to do
    }

    public String getName() {
        return NAME;
    }

    public VersionInfo getVersion() {
        return VERSION;
    }

    public Class getServiceInterface() {
        return INTERFACE;
    }

    public Object getServiceObject() {
        useCount++;
        return instance;
    }

    public void releaseServiceObject(Object serviceObject) {
        if (serviceObject == instance) {
            useCount--;
        }
    }

    public void configure(Configuration configuration) {
        this.configuration = configuration;
    }

    public void init() throws ServiceException, ServiceNotAvailableException {

		final boolean debug= location.beDebug();

		// check configuration. If no one defined, use ConfigManager's default
        if (configuration == null) {
            // A missing ConfigManagement service is not an error here; configuration stays null
            // and init goes on with the default store.
            ServiceInfo configManInfo = locator.lookup("ConfigManagement");
            if (configManInfo != null) {
            	Class confInterface = configManInfo.getServiceInterface();
                // Goes on only when the advertised interface is ConfigManager or a supertype of
                // it, so the cast of the returned service object below can hold.
                if (confInterface.isAssignableFrom(ConfigManager.class)) {
                    Service configManService = locator.connect(configManInfo);
                    ConfigManager configManager =
                        (ConfigManager) configManService.getServiceObject();
                    try {
                    	// Reads the "session" profile's "config" entry; on ConfigException the
                    	// configuration stays null and only a warning is logged.
                    	configuration =
                            configManager.retrieveConfig("session", "config");
                    } catch (ConfigException ex) {
						location.warningT("The configuration of SessionManagement could not be retrieved.");
                    } finally {
                        // Runs even when retrieval fails, so the handed-out object and the
                        // connection are both returned to the locator.
                        configManService.releaseServiceObject(configManager);
                        locator.release(configManService);
                    }
                }
            }
        }

        // scan for storage provider
        String className = DWJ_SC_STORE_CLASSNAME; // default class implementation
        ConfigNode rootNode = null;
        SessionStore storageProvider = null;

        if (configuration == null) {
			location.infoT("The SessionManagement is running without configuration profile.");
        } else {
        	rootNode = configuration.getConfigNode();
            ConfigNode child = rootNode.getChildNode("store");
            // A missing "store" node or one with a null value leaves className at the default.
            if ((child != null) && (child.getString() != null)) {
                className = child.getString();
                location.debugT(
					"init",
                    "Using configured store className=<{0}>.",
                    new Object[] { className });
            } else {
                if (debug) {
                    location.debugT(
                        "init",
                        "No store configured, using default className=<{0}>.",
                        new Object[] { className });
                }
            }
        }

        // do not try to instantiate the default twice
        boolean defaultStore = DWJ_SC_STORE_CLASSNAME.equals(className);

        // try to load the configured implementation
        try {
            Class clazz = Class.forName(className);
            // The loaded class needs an accessible no-argument constructor, and it must implement
            // SessionStore or the cast fails into the Throwable handler.
            storageProvider = (SessionStore) clazz.newInstance();
        } catch (ClassNotFoundException ex) {
        	category.logThrowable(600, location, "SVMCRT_SESSION_MGM", 0, "Cannot find the implementation class for the store.", ex);
        } catch (IllegalAccessException ex) {
        	category.logThrowable(600, location, "SVMCRT_SESSION_MGM", 1, "The constructor of the store's implementation class must be public.", ex);
        } catch (InstantiationException ex) {
        	category.logThrowable(600, location, "SVMCRT_SESSION_MGM", 2, "Although the class for the store's implementation was found, it was impossible to instatiate it.", ex);
        } catch(Throwable th){
        	category.logThrowable(600, location, "SVMCRT_SESSION_MGM", 2, "Some problems occurred while tying to load <{0}> storage provider.", th);
        }

        // Example: store "x.MyStore" is configured but can't be loaded. The failure is logged,
        // this branch logs an info, and the default class is tried. If that load works, className
        // now names the default for the path message below.
        if (storageProvider == null && !defaultStore) {
        	category.info(location, "SVMCRT_SESSION_MGM",
                3, "Configured store className=<{0}> not found, trying default implementation className=<{1}>.",
                className,
                DWJ_SC_STORE_CLASSNAME);

            // try to load the default implementation.
            className = DWJ_SC_STORE_CLASSNAME; // default classname
            try {
                Class clazz = Class.forName(className);
                storageProvider = (SessionStore) clazz.newInstance();
            } catch (ClassNotFoundException ex) {
            	category.logThrowable(600, location, "SVMCRT_SESSION_MGM", 0, "Cannot find the implementation class for the store.", ex);
            } catch (IllegalAccessException ex) {
            	category.logThrowable(600, location, "SVMCRT_SESSION_MGM", 1, "The constructor of the store's implementation class must be public.", ex);
            } catch (InstantiationException ex) {
            	category.logThrowable(600, location, "SVMCRT_SESSION_MGM", 2, "Although the class for the store's implementation was found, it was impossible to instatiate it.", ex);
            }
        }

        // Reached with null when both the configured and the default class failed, or when the
        // default alone was configured and failed. The message names the last class tried.
        if (storageProvider == null) {
            ServiceNotAvailableException ex =
                new ServiceNotAvailableException(
                    "Cannot locate the storage plugin '" + className + "'");
            location.throwing("init", ex);
            throw ex;
        } else {
			location.pathT("init", "Using <{0}> as storage provider for SessionManagement.", new Object[]{ className });
        }

        // Created only once a store exists, so the shared manager never wraps a null store.
        instance = new SessionManagerImpl(storageProvider);

		// register the SessionReferenceProvider of the SessionManager with JCo
		Environment.registerSessionReferenceProvider(new SessionReferenceProviderImpl(instance));
    }

    /**
     * The start, stop and destroy methods do nothing; all setup happens in init.
     */
    public void start() {
    }

    public void stop() {

    }

    public void destroy() {
    }

	public void setServiceLocator(ServiceLocator locator) {
		this.locator = locator;
	}
	
}
