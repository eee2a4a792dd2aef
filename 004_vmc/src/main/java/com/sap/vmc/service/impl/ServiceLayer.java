/*
 * Manages one layer of a stack of service registries, where each layer can fall back to a parent
 * layer. start() runs parseConfig once, walking a computed start order, and each service in it is
 * built by reflection, given a locator, initialised, configured, registered under its name, and
 * started either at once or on first use. Two-stage services appear twice in that order, and the
 * second pass calls startFull once extra dependencies exist. After start, lookup resolves a name
 * and optional version to a ServiceInfo, and connect and release count the users of a service
 * instance. Those counts start on-demand services, resume suspended ones, and suspend suspendable
 * ones when the last user leaves. Names, instances or infos this layer does not know are passed to
 * the parent.
 */
package com.sap.vmc.service.impl;

import com.sap.vmc.config.ConfigException;
import com.sap.vmc.config.ConfigManager;
import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.Configurable;
import com.sap.vmc.config.Configuration;
import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.Args;
import com.sap.vmc.service.core.DeferredStartable;
import com.sap.vmc.service.core.Lifecycle;
import com.sap.vmc.service.core.Service;
import com.sap.vmc.service.core.ServiceException;
import com.sap.vmc.service.core.ServiceInfo;
import com.sap.vmc.service.core.ServiceLocator;
import com.sap.vmc.service.core.ServiceNotAvailableException;
import com.sap.vmc.service.core.ServiceUser;
import com.sap.vmc.service.core.Suspendable;
import com.sap.vmc.service.core.VersionInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A registry and locator for the services of one layer. Its lookup, connect and release methods
 * throw IllegalStateException until start() has succeeded.
 */
public class ServiceLayer implements ServiceLocator, ResourceKeys
{
  /**
   * Used for lookup, connect and release when this layer has no entry, and as the source of the
   * config manager; null for the root layer.
   */
  protected final ServiceLayer parentLayer;
  protected final String layerName;
  
  /**
   * Logging location passed to every LoggingWrapper call in this class.
   */
  private static final String subloc = "ServiceLayer";
  
  /**
   * Set to true before parseConfig runs, because getConfiguration calls the public lookup on this
   * layer when there is no parent, and that lookup throws while this is false.
   */
  private boolean started = false;
  
  /**
   * Names that dependency checks accept. It holds the parent's names as copied in the constructor,
   * plus each name of this layer whose first stage succeeded.
   */
  private HashSet availableServices;
  /**
   * Maps a service name to a List of ServiceInfo, with the most recently registered entry at index
   * 0.
   */
  private HashMap serviceInfoMap;
  /**
   * Maps a Service instance to an Integer count of open connections, and every access locks this
   * map. prepareService puts 0 here, and connect and release throw NullPointerException for an
   * instance with no entry.
   */
  private HashMap connectionsMap;
  /**
   * Each ServiceData is stored twice here, once under its ServiceInfo and once under its Service
   * instance, so connect can look it up by info and release by instance.
   */
  private HashMap serviceDataMap;
  
  protected ServiceConfigurationList configs;
  
  
  /**
   * Only stores its arguments and prepares empty maps; no service is created until start().
   */
  public ServiceLayer(ServiceConfigurationList configs,
                      ServiceLayer parent,
                      String layerName)
                 throws CyclicDependencyException,
                        MissingServiceConfigurationException,
                        ServiceException
  {
    this.configs = configs;
    parentLayer = parent;
    this.layerName = layerName;
    
    // The parent's set is copied once here, so names the parent adds later are not visible through
    // this set.
    availableServices = new HashSet();
    if (parent != null)
    {
      availableServices.addAll(parentLayer.availableServices);
    }
  
    serviceInfoMap = new HashMap();
    serviceDataMap = new HashMap();
    connectionsMap = new HashMap();
  }
  
  
  /**
   * May run only once, since a second call throws IllegalStateException. If parseConfig reports a
   * failed core service, started is reset to false and a ServiceException is thrown, which leaves
   * the layer unusable for lookups.
   */
  public void start() throws CyclicDependencyException,
                             MissingServiceConfigurationException,
                             ServiceException
  {
    if (started)
    {
      throw new IllegalStateException("already started!");
    }
    started = true;
    
    started = parseConfig();
    
    if (!started)
    {
      throw new ServiceException("Problems setting up layer " + layerName);
    }
  }

  
  protected Set getAvailableServices()
  {
    return availableServices;
  }


	/**
	 * Returns the most recently registered version of the name, searching this layer first and
	 * then its parents.
	 */
	public ServiceInfo lookup(String name)
	{
    if (!started)
    {
      throw new IllegalStateException("service layer not started!");
    }
    
    return lookup(name, null, false);
	}


  /**
   * Returns the first registered version, newest first, whose version reports itself compatible
   * with the requested one.
   */
  public ServiceInfo lookup(String name, VersionInfo version)
	{
    if (!started)
    {
      throw new IllegalStateException("service layer not started!");
    }
    
    return lookup(name, version, false);
  }


  /**
   * The internal form does not check started, so parseConfig can use it while the layer is being
   * set up.
   */
  protected ServiceInfo lookup(String name, VersionInfo version, boolean exactVersion)
  {
    List versionsList = (List)serviceInfoMap.get(name);
    if ((versionsList == null) || (versionsList.size() == 0))
    {
      // The parent is asked only when this layer has no entry for the name at all. If this layer
      // has versions but none of them match, null is returned without asking the parent.
      if (parentLayer != null)
      {
        return parentLayer.lookup(name, version, exactVersion);
      }
      else
      {
        return null;
      }
    }


    // With no version requested, index 0 is returned, which is the latest registration because
    // prepareService inserts at the front. For example, if the name is registered with version A
    // and then B, the list is [B, A] and B is returned.
    if (version == null)
    {
      return (ServiceInfo)versionsList.get(0);
    }

    Iterator versions = versionsList.iterator();
    ServiceInfo compatibleService = null;

    // Stops at the first match in list order. exactVersion selects equals, and otherwise
    // isCompatible decides.
    while (versions.hasNext() && (compatibleService == null))
    {
      ServiceInfo serviceInfo = (ServiceInfo)versions.next();
      if (serviceInfo != null)
      {
        VersionInfo foundVersion = serviceInfo.getVersion();
      
        if (exactVersion)
        {
          if (foundVersion.equals(version))
          {
            compatibleService = serviceInfo;
          }
        }
        else
        {
          if (foundVersion.isCompatible(version))
          {
            compatibleService = serviceInfo;
          }
        }
      }
    }

    return compatibleService;
  }


  /**
   * Gives out the registered instance for an info, counts the new user, and brings the service
   * into a usable state. It delegates to the parent when the info is not registered here, and
   * returns null when no layer knows it.
   */
  public Service connect(ServiceInfo serviceInfo)
  {
    if (!started)
    {
      throw new IllegalStateException("service layer not started!");
    }
    
    ServiceData serviceData = (ServiceData)serviceDataMap.get(serviceInfo);
    if (serviceData == null)
    {
      if (parentLayer != null)
      {
        return parentLayer.connect(serviceInfo);
      }
      else
      {
        if (LoggingWrapper.beDebug())
        {
          LoggingWrapper.traceDebug(subloc, "No service for ServiceInfo " + serviceInfo);
        }
        return null;
      }
    }

    // The same instance is handed to every caller, so a service is shared rather than created per
    // connection.
    Service theService = (Service)serviceData.getInstance();

    // increase usage count
    synchronized (connectionsMap)
    {
      // A missing count means the instance never went through prepareService in this layer, and
      // that is treated as a hard error.
      Integer count = (Integer)connectionsMap.get(theService);
      if (count == null)
      {
        throw new NullPointerException("Service connections count == null");
      }
        
      connectionsMap.put(theService, new Integer(count.intValue() + 1));
    }
    
    // start and resume service (if needed and if possible)
    synchronized (serviceData)
    {
      // Starts a service on first use only if it is configured as on-demand and implements
      // Lifecycle. The instance is still returned when the start fails or is not allowed, and this
      // is only logged.
      if (!serviceData.isRunning())
      {
        if (serviceData.getServiceConfiguration().getStartedOnDemand())
        {
          if (serviceData.isHasLifecycle())
          {
            boolean running = startService(theService);
            serviceData.setRunning(running);
          }
          else
          {
            LoggingWrapper.traceError(subloc, "Service " + theService + " is not running, but does not have a lifecycle!");
          }
        }
        else
        {
          LoggingWrapper.traceError(subloc, "Service " + theService + " is not started on demand and is not running!");
        }
      }
      
      // Resumes a service that release suspended, so the caller always gets it in a resumed state
      // when it supports Suspendable.
      if (serviceData.isSuspended())
      {
        if (serviceData.isSuspendable())
        {
          Suspendable suspendable = (Suspendable)theService;
          suspendable.resume();
          serviceData.setSuspended(false);
        }
        else
        {
          LoggingWrapper.traceError(subloc, "Service " + theService + " is not suspendable but suspended!");
        }
      }


      serviceData.setLastUsageTime(System.currentTimeMillis());
    }
    
    return theService;
  }


  /**
   * Undoes one connect. It delegates to the parent for instances it does not know, and only logs a
   * warning when no layer knows the instance.
   */
  public void release(Service service)
  {
    if (!started)
    {
      throw new IllegalStateException("service layer not started!");
    }
    
    ServiceData serviceData = (ServiceData)serviceDataMap.get(service);

    if (serviceData == null)
    {
      if (parentLayer != null)
      {
        parentLayer.release(service);
      }
      else
      {
        LoggingWrapper.traceWarning(subloc, "Cannot release service "
                                            + service
                                            + ", no such service registered!");
      }
    }
    else
    {
      // reduce usage count
      int newCount = 0;
      synchronized (connectionsMap)
      {
        Integer count = (Integer)connectionsMap.get(service);
        if (count == null)
        {
          throw new NullPointerException("Service connections count == null");
        }

        // A release without a matching connect would make the count go negative, so it is logged
        // and held at 0.
        newCount = count.intValue() - 1;

        if (newCount < 0)
        {
          LoggingWrapper.traceError(subloc, "Cannot release service "
                                            + service
                                            + ", no open connections left!");
          newCount = 0;
        }
          
        connectionsMap.put(service, new Integer(newCount));
      }
      
      synchronized (serviceData)
      {
        serviceData.setLastUsageTime(System.currentTimeMillis());
        // suspend is called on every release that leaves the count at zero, including when the
        // count was already zero. Services that are not Suspendable simply stay as they are.
        if (newCount == 0)
        {
          if (serviceData.isSuspendable())
          {
            ((Suspendable)service).suspend();
            serviceData.setSuspended(true);
          }
        }
      } // synchronized (serviceData)
    }
  }


  /**
   * Sets up every configured service in dependency order. It returns false only if a service
   * marked as core fails; other failures are logged and skipped.
   */
  protected boolean parseConfig()
                 throws CyclicDependencyException,
                        MissingServiceConfigurationException
  {
    boolean success = true;
    
    // The parent's live set of names is passed, so the start order can treat services already
    // provided by parent layers as satisfied.
    Set parentServices = null;
    if (parentLayer == null)
    {
      parentServices = new HashSet();
    }
    else
    {
      parentServices = parentLayer.getAvailableServices();
    }
    // A name may occur twice in this order. Its first occurrence runs the first stage, and a later
    // one, once the name is in processed, runs the second (startFull) stage.
    String[] startOrder = configs.getStartOrder(parentServices);

    if (LoggingWrapper.beDebug())
    {
      LoggingWrapper.traceDebug(subloc, "start order:");
      for (int i = 0; i < startOrder.length; i++)
      {
        LoggingWrapper.traceDebug(subloc, (i+1) + ". " + startOrder[i]);
      }
    }

    // processed holds names whose first stage fully succeeded, so the second stage runs only for
    // those.
    HashSet processed = new HashSet();
    HashSet failed = new HashSet();

    for (int i = 0; i < startOrder.length; i++)
    {
      String name = startOrder[i];
      ServiceConfiguration config = configs.get(name);

      boolean thisSuccess = true;

      // The first stage is create, then prepare and register, then check dependencies, then start
      // or defer. Each step runs only if the earlier ones succeeded.
      if (!processed.contains(name))
      { // first stage of starting a service

        // start the service ...

        LoggingWrapper.logInfo(15,
                               Args.set(name),
                               "Starting service: \"&1\"",
                               subloc);

        Service instance = createInstance(config);
        if (instance == null)
        {
          LoggingWrapper.logError(17,
                                  Args.set(name),
                                  "Could not create an instance of service \"&1\"!",
                                  subloc);
          thisSuccess = false;
          failed.add(name);
        }

        if (thisSuccess)
        {
          // prepareService registers the instance in the maps on success, so a later failure in
          // this stage leaves it registered but keeps its name out of availableServices.
          thisSuccess = prepareService(instance, config);
        }

        if (thisSuccess)
        {
          // verify required services
          String[] thisDeps = config.getDependingServiceNames();
          // Every missing dependency is logged, not just the first, and each one marks the service
          // as failed.
          for (int ii = 0; ii < thisDeps.length; ii++)
          {
            if (!availableServices.contains(thisDeps[ii]))
            {
              LoggingWrapper.logError(27,
                                      Args.set(name, thisDeps[ii]),
                                      "Service \"&1\" requires service \"&2\", which is not available.",
                                      subloc);
              thisSuccess = false;
              failed.add(name);
            }
          }
        }

        if (thisSuccess)
        {
          boolean startOnDemand = config.getStartedOnDemand();
          if (startOnDemand)
          {
            // A service that needs extra services for a full start gets a second stage, so it is
            // started eagerly even if it is configured as on-demand.
            String[] extra = config.getExtraServiceNamesForFull();
            if ((extra != null) && (extra.length > 0))
            {
              // the service needs a second stage and should be 
              // started on demand, so it's a mistake
              startOnDemand = false;
            }
          }
          
          if (startOnDemand)
          {
            LoggingWrapper.logInfo(18,
                                   Args.set(name),
                                   "Service \"&1\" will be started on demand.",
                                   subloc);
          }
          else
          {
            // Non-Lifecycle services were already marked running by prepareService. Only Lifecycle
            // services are started here, and their result is recorded in ServiceData.
            if (instance instanceof Lifecycle)
            {
              boolean running = startService(instance);
              ServiceData serviceData = (ServiceData)serviceDataMap.get(instance);
              serviceData.setRunning(running);
              if (!running)
              {
                thisSuccess = false;
                failed.add(name);
              }
            }
            if (thisSuccess)
            {
              LoggingWrapper.logInfo(16,
                                     Args.set(name),
                                     "Service \"&1\" started.",
                                     subloc);
            }
          }
          
          // Only from this point can later services that depend on this name pass their dependency
          // check.
          if (thisSuccess)
          {
            processed.add(name);
            availableServices.add(name);
          }
        }


      }
      else
      { // second stage of starting a service

        LoggingWrapper.logInfo(19,
                               Args.set(name),
                               "Starting second stage of service \"&1\".",
                               subloc);

        // The second stage looks up the latest registration by name. The ServiceData is then taken
        // from this layer's map using that info.
        ServiceInfo serviceInfo = lookup(name, null, false);
        if (serviceInfo == null)
        {
          LoggingWrapper.logError(9,
                                  Args.set(name),
                                  "Service \"&1\" should be started, but no ServiceInfo is registered!",
                                  subloc);
          thisSuccess = false;
          failed.add(name);
        }


        // These extra dependencies are checked only now, because they may be services ordered
        // after this one's first stage.
        if (thisSuccess)
        {
          // verify secondary required services
          String[] thisDeps = config.getExtraServiceNamesForFull();
          for (int ii = 0; ii < thisDeps.length; ii++)
          {
            if (!availableServices.contains(thisDeps[ii]))
            {
              LoggingWrapper.logError(27,
                                      Args.set(name, thisDeps[ii]),
                                      "Service \"&1\" requires service \"&2\", which is not available.",
                                      subloc);
              thisSuccess = false;
              failed.add(name);
            }
          }
        }



        if (thisSuccess)
        {
          ServiceData serviceData = (ServiceData)serviceDataMap.get(serviceInfo);

          // Only DeferredStartable services get startFull. For any other service a second
          // occurrence just logs a warning and still counts as a success.
          if (serviceData.isDeferredStartable())
          {
            DeferredStartable twoStaged = (DeferredStartable)serviceData.getInstance();
            try
            {
              twoStaged.startFull();

              LoggingWrapper.logInfo(16,
                                     Args.set(name),
                                     "Service \"&1\" started.",
                                     subloc);
            }
            catch (ServiceNotAvailableException e)
            {
              LoggingWrapper.traceThrowable(500, subloc, "Exception while starting service.", e);
              LoggingWrapper.logError(21,
                                      Args.set(name),
                                      "Problems starting service \"&1\".",
                                      subloc);
              failed.add(name);
              thisSuccess = false;
            }
            catch (ServiceException e)
            {
              LoggingWrapper.traceThrowable(500, subloc, "Exception while starting service.", e);
              LoggingWrapper.logError(21,
                                      Args.set(name),
                                      "Problems starting service \"&1\".",
                                      subloc);
              failed.add(name);
              thisSuccess = false;
            }
          }
          else
          {
            LoggingWrapper.logWarning(20,
                                      Args.set(name),
                                      "Service \"&1\" is already started and will not be started again.",
                                      subloc);
          }
        }

      }

      // Failure of a core service in either stage makes the whole layer fail start(). Non-core
      // failures only leave that service unavailable.
      if (config.isCoreService() && !thisSuccess)
      {
        LoggingWrapper.logError(28,
                                Args.set(name),
                                "Starting core service \"&1\" failed!",
                                subloc);
        success = false;
      }
    }
    
    return success;
  }


  /**
   * Builds the configured class through its public no-argument constructor. Every failure,
   * including a class that does not implement Service, is logged and gives null.
   */
  protected Service createInstance(ServiceConfiguration config)
  {
    try
    {
      String className = config.getServiceClassName();
      Class clazz = Class.forName(className);
      // getConstructor finds only a public constructor, so a class without a public no-argument
      // constructor fails here with NoSuchMethodException.
      Constructor constructor = clazz.getConstructor();
      Object instance = constructor.newInstance();
      if (instance instanceof Service)
      {
        return (Service)instance;
      }
      else
      {
        LoggingWrapper.traceError(subloc, "Class '" + config.getServiceClassName()
                                  + "' configured for service '" + config.getServiceName()
                                  + "' does not implement the 'Service' interface.");
      }
    }
    catch (ClassNotFoundException ex)
    {
      LoggingWrapper.traceThrowable(500, subloc, "Exception while creating service instance.", ex);
      LoggingWrapper.traceError(subloc, "Class '" + config.getServiceClassName()
                                + "' configured for service '" + config.getServiceName()
                                + "' not found.");
    }
    catch (NoSuchMethodException ex)
    {
      LoggingWrapper.traceThrowable(500, subloc, "Exception while creating service instance.", ex);
      LoggingWrapper.traceError(subloc, "Default Constructor not found in class '" + config.getServiceClassName()
                                + "' configured for service '" + config.getServiceName()
                                + "'.");
    }
    catch (InstantiationException ex)
    {
      LoggingWrapper.traceThrowable(500, subloc, "Exception while creating service instance.", ex);
      LoggingWrapper.traceError(subloc, "Could not instantiate in class '" + config.getServiceClassName()
                                + "' configured for service '" + config.getServiceName()
                                + "'.");
    }
    catch (InvocationTargetException ex)
    {
      LoggingWrapper.traceThrowable(500, subloc, "Exception while creating service instance.", ex);
      LoggingWrapper.traceError(subloc, "Exception during instantiation of class '"
                                 + config.getServiceClassName() 
                                 + "' configured for service '" 
                                 + config.getServiceName()
                                 + "'.");
    }
    catch (IllegalAccessException ex)
    {
      LoggingWrapper.traceThrowable(500, subloc, "Exception while creating service instance.", ex);
      LoggingWrapper.traceError(subloc, "Constructor of class '" + config.getServiceClassName()
                                + "' configured for service '" + config.getServiceName()
                                + "' is not accessible.");
    }

    return null;
  }


  /**
   * Gives a service its locator, initialises and configures it, and only then registers it. A
   * service that fails any earlier step is never visible to lookup or connect.
   */
  protected boolean prepareService(Service service, ServiceConfiguration config)
  {
    String name = config.getServiceName();
    // A mismatch is only warned about, and the configured name, not the service's own name, is
    // used for registration and dependency checks.
    if (!name.equals(service.getName()))
    {
      LoggingWrapper.traceWarning(subloc, "The provided service name (" + service.getName()
                                  + ") does not match the configured name (" + name + ")");
    }

    // inject service locator
    if (service instanceof ServiceUser)
    {
      // The locator given to the service is a view over this layer, built with the service's name
      // and its full list of dependency names, not the layer itself.
      ServiceLocator locator = new ServiceRegistryView(name,
                                                       this,
                                                       config.getTotalDependingServiceNames());
      ((ServiceUser)service).setServiceLocator(locator);
    }
        
    // initialize service
    if (service instanceof Lifecycle)
    {
      // Any exception from init, checked or runtime, makes the preparation fail without
      // registering the service.
      try
      {
        ((Lifecycle)service).init();
      }
      catch (ServiceNotAvailableException e)
      {
        LoggingWrapper.traceThrowable(500, subloc, "Exception while initializing service.", e);
        LoggingWrapper.logError(21,
                                Args.set(name),
                                "Problems starting service \"&1\".",
                                subloc);
        return false;
      }
      catch (ServiceException e)
      {
        LoggingWrapper.traceThrowable(500, subloc, "Exception while initializing service.", e);
        LoggingWrapper.logError(21,
                                Args.set(name),
                                "Problems starting service \"&1\".",
                                subloc);
        return false;
      }
      catch (Exception e)
      {
        LoggingWrapper.traceThrowable(500, subloc, "Exception while initializing service.", e);
        LoggingWrapper.logError(21,
                                Args.set(name),
                                "Problems starting service \"&1\".",
                                subloc);
        return false;
      }
    }
        
    // configure service
    if (service instanceof Configurable)
    {
      // A Configurable service with no config sources is not configured at all and still succeeds.
      ServiceConfiguration.ConfigSource[] configSources = config.getConfigSources();

      if (configSources != null)
      {
        boolean success = configureService(service, configSources);
        if (!success)
        {
          LoggingWrapper.logError(22,
                                  Args.set(name),
                                  "Problems while configuring service \"&1\".",
                                  subloc);
          return false;
        }
      }
    }

    // register service
    ServiceInfo serviceInfo = new ServiceInfo(name,
                                              service.getVersion(),
                                              service.getServiceInterface());

    ServiceData serviceData = new ServiceData(serviceInfo,
                                              service);
    // Lifecycle services start out not running and need startService, while plain services count
    // as running as soon as they are registered.
    boolean running = (!(service instanceof Lifecycle));
    serviceData.setRunning(running);
    serviceData.setServiceConfiguration(config);
    serviceData.setSuspended(false);
    serviceData.setLastUsageTime(System.currentTimeMillis());

    // The two keys let connect find the data by ServiceInfo and release find it by instance.
    serviceDataMap.put(serviceInfo, serviceData);
    serviceDataMap.put(service, serviceData);
        
    List serviceInfoList = (List)serviceInfoMap.get(name);
    if (serviceInfoList == null)
    {
      serviceInfoList = new ArrayList();
      serviceInfoMap.put(name, serviceInfoList);
    }
    // Inserting at index 0 makes the newest registration the default answer of lookup without a
    // version.
    serviceInfoList.add(0, serviceInfo);

    // The zero count is what connect and release require, and they throw without it.
    connectionsMap.put(service, new Integer(0));
    
    return true; // success
  }


  /**
   * Callers must pass a Lifecycle, and both callers check this first. A failing start is logged
   * and returns false, so the exception does not reach the caller.
   */
  protected boolean startService(Service service)
  {
    boolean success = true;
    if (!(service instanceof Lifecycle))
    {
      throw new IllegalArgumentException("Service does not implement 'Lifecycle.");
    }
    
    Lifecycle lifecycle = (Lifecycle)service;
    try
    {
      LoggingWrapper.tracePath(subloc, "starting service " + lifecycle + "...");
      lifecycle.start();
    }
    catch (ServiceNotAvailableException ex)
    {
      LoggingWrapper.traceThrowable(500, subloc, "Exception while starting service.", ex);
      LoggingWrapper.logError(21,
                              Args.set(service.getName()),
                              "Problems starting service \"&1\".",
                              subloc);
      success = false;
    }
    catch (Exception ex)
    {
      LoggingWrapper.traceThrowable(500, subloc, "Exception while starting service.", ex);
      LoggingWrapper.logError(21,
                              Args.set(service.getName()),
                              "Problems starting service \"&1\".",
                              subloc);
      success = false;
    }

    return success;
  }


  /**
   * Resumes a suspended service after first resuming, recursively, every dependency that is itself
   * suspended. It returns true at once for a service that is not suspended.
   */
  protected boolean resumeAll(ServiceData serviceData)
  {
    if (!serviceData.isSuspended())
    {
      return true;
    }
    
    boolean success = true;

    String[] dependingOn = serviceData.getServiceConfiguration().getDependingServiceNames();

    for (int i = 0; i < dependingOn.length; i++)
    {
      String service = dependingOn[i];
      // Dependencies are found by name through lookup and then matched to their data in this
      // layer's map. When no data is found the service is marked as failed and is not resumed.
      ServiceInfo info = lookup(service, null, false);
      ServiceData data = (ServiceData)serviceDataMap.get(info);
      if (data == null)
      {
        success = false;
        LoggingWrapper.traceError(subloc, "No service data for " + service + ", required by " + serviceData.getInfo().getName() + " found!");
      }
      else if (data.isSuspended())
      {
        success &= resumeAll(data);
      }
    }
    
    // The service itself is resumed only if all its dependencies could be resumed; otherwise it
    // stays suspended and false is returned.
    if (success)
    {
      if (serviceData.isSuspendable())
      {
        Suspendable suspendable = (Suspendable)serviceData.getInstance();
        suspendable.resume();
        serviceData.setSuspended(false);
      }
      else
      {
        success = false;
        LoggingWrapper.traceError(subloc, "Service " + serviceData.getInfo().getName() + " is not suspendable but suspended!");
      }
    }
    
    return success;
  }


  /**
   * Merges all config sources into one Configuration and passes it to the service. It returns
   * false if any source is missing or if the service rejects the result.
   */
  protected boolean configureService(Service service, ServiceConfiguration.ConfigSource[] configSources)
  {
    boolean success = true;

    Configuration theConfig = null;

    for (int k = 0; k < configSources.length; k++)
    {
      ServiceConfiguration.ConfigSource configSource = configSources[k];
      String appName = configSource.getAppName();
      String logicalName  = configSource.getLogicalName();
      Configuration config = getConfiguration(appName, logicalName);

      if (config == null)
      {
        LoggingWrapper.logError(23,
                                Args.set(service.getName(), appName, logicalName),
                                "Could not get configuration for service \"&1\" from source [&2/&3].",
                                subloc);
        success = false;
      }
      else
      {
        // The first source that can be read becomes the base, and each later one is added to its
        // root node. For example, with sources S1, S2 and S3, S2 and S3 are merged into S1's tree.
        if (theConfig == null)
        {
          theConfig = config;
        }
        else
        {
          ConfigNode root = theConfig.getConfigNode();
          root.addConfig(config.getConfigNode());
        }
      }
    }

    // A missing source does not stop configuration with the others, but when no source can be read
    // at all, configure is never called and false is returned.
    if (theConfig != null)
    {
      try
      {
        ((Configurable)service).configure(theConfig);

      }
      catch (WrongConfigException e)
      {
        LoggingWrapper.catching(subloc, e);
        LoggingWrapper.logError(24,
                                Args.set(service.getName()),
                                "Wrong configuration for service \"&1\" defined in config sources.",
                                subloc);
        success = false;
      }
    }

    return success;
  }



  /**
   * Reads one configuration from the ConfigManagement service of the parent layer, or of this
   * layer when there is no parent. It returns null on any failure.
   */
  private Configuration getConfiguration(String appName, String logicalName)
  {
    ServiceLayer configLayer = (parentLayer != null) ? parentLayer : this;
    ServiceInfo configManInfo = configLayer.lookup("ConfigManagement");
    if (configManInfo == null)
    {
      LoggingWrapper.logError(9,
                              Args.set("ConfigManagement"),
                              "Lookup for service \"&1\" failed.",
                              subloc);
      return null;
    }

    Class theInterface = configManInfo.getServiceInterface();
    // Accepts any registered interface that ConfigManager can be assigned to, meaning
    // ConfigManager itself or one of its supertypes, so that the cast below holds.
    if (!theInterface.isAssignableFrom(ConfigManager.class))
    {
      LoggingWrapper.logError(10,
                              null,
                              "Got wrong service interface from service framework.\n" +
                              "       requested: ConfigManager\n" +
                              "       got: " + theInterface.getName(),
                              subloc);
      return null;
    }

    // connect is paired with the release below on the same layer, which keeps the connection count
    // balanced and lets the config manager be suspended again afterwards.
    Service configManService = configLayer.connect(configManInfo);
    ConfigManager configManager = (ConfigManager)configManService.getServiceObject();

    Configuration conf = null;
    if (configManager.isAvailable())
    {
      try
      {
        conf = configManager.retrieveConfig(appName, logicalName);
      }
      catch (ConfigException e)
      {
        LoggingWrapper.traceThrowable(500, subloc, "Exception while getting configuration.", e);
        LoggingWrapper.logError(11,
                                null,
                                "Unable to get configuration from config manager.",
                                subloc);
      }
    }
    else
    {
      LoggingWrapper.logError(12,
                              null,
                              "ConfigManager is not available.",
                              subloc);
    }

    // The service object and the connection are released on every path after connect, whether or
    // not the configuration could be read.
    configManService.releaseServiceObject(configManager);
    configLayer.release(configManService);
    return conf;
  }

}
