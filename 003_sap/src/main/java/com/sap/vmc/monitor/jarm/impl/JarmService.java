/*
 * Plugs the request monitor into the service framework. init prepares the monitor through
 * ConfMonitorDelegate. start loads the configuration profile into RtConfig and then registers a
 * RequestListener with the request notification dispatcher. start needs the locator from
 * setServiceLocator beforehand, and stop, destroy and releaseServiceObject do nothing.
 */
package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.config.ConfigManager;
import com.sap.vmc.service.core.Lifecycle;
import com.sap.vmc.service.core.Service;
import com.sap.vmc.service.core.ServiceException;
import com.sap.vmc.service.core.ServiceInfo;
import com.sap.vmc.service.core.ServiceLocator;
import com.sap.vmc.service.core.ServiceNotAvailableException;
import com.sap.vmc.service.core.ServiceUser;
import com.sap.vmc.service.core.VersionInfo;
import com.sap.vmc.service.requestnotification.RequestNotificationDispatcher;

/**
 * The service hands out itself as its service object and is identified by NAME and VERSION.
 */
public class JarmService implements Service,Lifecycle,ServiceUser{
	/** The service locator instance.
	 */
	private ServiceLocator locator=null;
	
	/** the RequestListener instance to install
	 */
	private RequestListener listener=new RequestListener();
	
	/** Name of the service
	 */
	public static final String NAME="JARM";

	/** Version of the service
	 */
	public static final VersionInfo VERSION=new VersionInfo(1,0,0);
	
	public String getName() {
		return NAME;
	}

	public VersionInfo getVersion() {
		return VERSION;
	}

	public Class getServiceInterface() {
		return com.sap.vmc.service.core.Service.class;
	}

	public Object getServiceObject() {
		return this;
	}

	public void releaseServiceObject(Object serviceObject) {
		
	}

	/**
	 * Unlike start, this step uses neither the locator nor the configuration service.
	 */
	public void init() throws ServiceException, ServiceNotAvailableException {
		//init jarm
		ConfMonitorDelegate.initJarm();
	}

	/**
	 * Throws ServiceException when either required service is missing or declares an unexpected
	 * interface. The configuration service is connected only long enough to pass its ConfigManager
	 * to RtConfig and is then released. The request notification connection is kept after the
	 * listener is added.
	 */
	public void start() throws ServiceException, ServiceNotAvailableException {
		//prepare access to configuration service and get configuration profile
		ServiceInfo configManInfo=locator.lookup("ConfigManagement");
		if (configManInfo==null) throw new ServiceException("The Jarm service cannot be initialized while the ConfigManagement is not available!");
		Class confInterface=configManInfo.getServiceInterface();
		// Passes when the declared interface is ConfigManager or a supertype of it; only the
		// declared interface is checked before the cast below.
		if (confInterface.isAssignableFrom(ConfigManager.class)) {
			Service configManService=locator.connect(configManInfo);
			ConfigManager configManager=(ConfigManager)configManService.getServiceObject();
			RtConfig.setConfigProfile(configManager);
			configManService.releaseServiceObject(configManager);
			locator.release(configManService);
		}	
		else throw new ServiceException("An error occurred while getting the ConfigManagement service interface for using Jarm service initialization!");
			
		
		//searching the RequestNotificationDispatcher in order to add the jarm listener
		ServiceInfo requestServiceInfo=locator.lookup("RequestNotification");
		if (requestServiceInfo==null)throw new ServiceException("The Jarm service cannot be initialized because the Request Notification service is not available.");
		Class requestInterface=requestServiceInfo.getServiceInterface();
		if (!requestInterface.isAssignableFrom(com.sap.vmc.service.requestnotification.RequestNotificationDispatcher.class))throw new ServiceException("The request notification service interface \""+requestInterface.toString()+"\" is not of the expected type \""+com.sap.vmc.service.requestnotification.RequestNotificationDispatcher.class.toString()+"\".");
		Service requestService=locator.connect(requestServiceInfo);
		RequestNotificationDispatcher dispatcher=(RequestNotificationDispatcher)requestService.getServiceObject();
		dispatcher.addRequestListener(listener);
	}

	public void stop() throws ServiceException {
		
	}

	public void destroy()throws ServiceException {
		
	}

	public void setServiceLocator(ServiceLocator locator) {
		this.locator=locator;
	}
}
