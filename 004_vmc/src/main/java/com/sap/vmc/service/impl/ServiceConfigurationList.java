package com.sap.vmc.service.impl;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.util.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Encpsulates the information about all services to be started which  
 * is read from the service config file.<br>
 * The start order of the services is determined by service dependency. (If service A depends 
 * on service B, then B appears before A in the order returned by <code>getStartOrder</code>.)<br>
 * The <code>ServiceConfiguration</code> objects are written in XML. The follwoing manner.
 * <Listing>
 *  &lt;?xml version=\"1.0\" encoding=\"UTF-8\"?&gt;<br>
 *  &lt;services&gt;<br>
 *      &lt;service&gt;<br>
 *         &lt;name&gt;MyBestService&lt;/name&gt;<br>
 *         &lt;final-to-start&gt;&lt;/final-to-start&gt;<br>
 *         &lt;depending&gt;SimpleService,WinService&lt;/depending&gt;<br>
 *         &lt;rules&gt;&lt;/rules&gt;<br>
 *         &lt;core&gt;true&lt;/core&gt;<br>
 *         &lt;on-demand&gt;&lt;/on-demand&gt;<br>
 *         &lt;implementator&gt;com.sap.vmc.service.impl.MyBestServiceAPIImpl&lt;/implementator&gt;<br>
 *         &lt;timeout&gt;10&lt;/timeout&gt;<br>
 *      &lt;/service&gt;<br>
 *   &lt;service&gt;<br>
 *       ...<br>
 *   &lt;/service&gt;<br>
 *   ...<br>
 *  &lt;/services&gt;<br>
 *</Listing>  
 * @see ServiceConfiguration
 */
public class ServiceConfigurationList implements Serializable {

    private static final String subloc = "ServiceConfigurationList";

    /**
     * The list of ServiceConfiguration objects
     */
    protected  ArrayList elements;

    protected static Integer DEFAULT_TIMEOUT = new Integer(300);
    
    public ServiceConfigurationList () {
        elements = new  ArrayList();
    }
    
    public ServiceConfigurationList(int size) {
        elements = new  ArrayList(size);
    }
    
    public void add(ServiceConfiguration config) {
        // Rejected at insertion, so every element is non-null and the lookups and ordering code
        // can call methods on it directly.
        if (config==null) throw new NullPointerException("config == null");
        elements.add(config);
    }
    
    /**
     * Return the service configuration at index.<br>
     * The methode is provided to use the object as an array. 
     * 
     * @param index
     * @return
     */
    public ServiceConfiguration get(int index) {
        return (ServiceConfiguration)elements.get(index);
    }
    
    /**
     * Return the corresponding <code>ServiceConfiguration</code>
     * for a service name, or null, if none exists.
     * 
     * @param name
     * @return The service configuration object
     */
    public ServiceConfiguration get(String name) {
        int size = elements.size();
        for (int i = 0; i < size; i++) {
            ServiceConfiguration config = (ServiceConfiguration) elements.get(i);
            // Calling equals on the argument means a null name throws a NullPointerException; a
            // configuration with a null name is simply never matched.
            if (name.equals(config.getServiceName())) {
                return config;
            }
        }
        // Only the first configuration with a matching name is found.
        return null;
    }
    
    /**
     * Order the service names according to their dependency  
     * and return them in an array.
     * 
     * @return The array with service names in the right order
     * @throws CyclicDependencyException, if there is a cycle in the 
     *              			 services dependency graph.
     * @throws MissingServiceConfigurationException if one required 
     * 					     service does not exist.
     */
    public String[] getStartOrder() 
                       throws CyclicDependencyException,
                              MissingServiceConfigurationException
    {
        return getStartOrder(new HashSet());
    }
    
    /**
     * Order the service names according to their dependency and
     * return them in an array. 
     * Allow that dependencies of a service which are found 
     * in the provided set of available services are missing in the configuration.  
     * 
     * @param available a set of service names available elsewhere in the 
     * 		   platform
     * @return The array with service names in the right order
     * @throws CyclicDependencyException, if there is a cycle in the 
     *              			 services dependency graph.
     * @throws MissingServiceConfigurationException if one required 
     * 					     service does not exist.
     */
    public String[] getStartOrder(Set available)
                     throws CyclicDependencyException, 
                            MissingServiceConfigurationException
    {
        // Runs the checks again with the caller's set, because a name that is in available but not
        // in the list only counts as present here. The checks also change the core, on-demand and
        // independent flags of the listed configurations, so this method has side effects. A
        // MissingServiceConfigurationException is thrown before anything is ordered.
        performChecks(this, available);      
        // start order built so far
        List services = new ArrayList();
        // services with all dependencies seen
        Set started = new HashSet(); 
        
        int size = elements.size();
        // Built before the loop; the last entry wins for a duplicate name. The cycle check above
        // throws before that could matter.
        HashMap configs = new HashMap();
        for (int i=0; i<size; i++) {
            ServiceConfiguration config = (ServiceConfiguration) elements.get(i);
            configs.put(config.getServiceName(), config);
        }

        boolean changePerformed;
        
        // Repeats passes until one full pass adds nothing. Within a pass, services are taken in
        // list order, so configuration order breaks ties among ready services. Each useful pass
        // adds at least one service, so there are at most size passes.
        do {
            changePerformed = false;
            for (int i=0;i<size;i++) {
                ServiceConfiguration config = (ServiceConfiguration)elements.get(i);
                String name = config.getServiceName();
                // If two entries share a name, the second is always skipped here. The services
                // list then stays shorter than elements and a CyclicDependencyException is thrown,
                // even when there is no cycle.
                if (!started.contains(name))    {
                    // Service config not already inserted
                	String[] dependingServiceNames = config.getDependingServiceNames();
                    if (dependingServiceNames==null || dependingServiceNames.length==0) {
                        // service without dependencies
                        services.add(name);
                        started.add(name);
                        changePerformed = true;
                    } else {
                        // check if dependent names are known in started set
                        boolean startable = true;
                        for (int k=0; k<dependingServiceNames.length; k++) {
                            String dependingName = dependingServiceNames[k];
                            // A dependency counts as met if it has already been placed or is in
                            // available. Names from available are never added to the result.
                            if (!started.contains(dependingName) &&
                            	!available.contains(dependingName)) {
                                startable = false;
                                break;
                            }
                        }
                        if (startable) {
                            // now after this all dependent services seen 
                            services.add(name);
                            started.add(name);
                            changePerformed = true;
                        }
                    }
                } // if (started.contains(name))
            }
        } while (changePerformed);
        
        // Every service left unstarted after the fixed point is reported as cyclic. This includes
        // services that only wait, directly or indirectly, on a real cycle.
        if (services.size()!=elements.size()) {
            // platform can't be started. there are services, 
            // which cannot be started after their dependencies.
            List cyclicServices = new ArrayList();
            for (int i=0; i<elements.size(); i++) {
                ServiceConfiguration config = (ServiceConfiguration)elements.get(i);
                String name = config.getServiceName();
                if (!started.contains(name)) {
                    cyclicServices.add(name);
                }
            }
            throw new CyclicDependencyException((String[])(
            	cyclicServices.toArray(new String[cyclicServices.size()])));
        }
        
        HashSet finished = new HashSet();
        // The bound is re-read on every step because entries are inserted during the loop. A
        // service placed a second time is met again later and skipped through finished.
        for (int i=0; i < services.size(); ++i)	{
            // for each service ... 
        	String name = (String) services.get(i);
        	if (finished.contains(name))	{
        		// already placed
        		continue;
        	}
            // The name always has a config here, because every entry in services came from
            // elements.
            ServiceConfiguration config = (ServiceConfiguration) configs.get(name);
        	String[] extraServices = config.getExtraServiceNamesForFull();
        	if (extraServices!=null && extraServices.length > 0) {
        	    // ... get the names of the necessary extra services,
        	    if (LoggingWrapper.beDebug()) {
        	        StringBuffer msg = new StringBuffer("Service ");
        	        msg.append(name);
        	        msg.append(" needs extra services for full functionality: ");
        	        // extraServices is known to be non-empty, so the last name is appended
        	        // separately to avoid a trailing comma.
        	        for (int j=0; j < extraServices.length-1; ++j)	{
            	        msg.append(extraServices[j]+", ");        	            
        	        }
        	        msg.append(extraServices[extraServices.length-1]);
        	        LoggingWrapper.traceDebug(subloc, msg.toString());
        	    }
        	    HashSet extra = new HashSet();
        	    for (int j=0; j < extraServices.length; ++j)	{
        	        extra.add(extraServices[j]);
        	    }
        	    // The service itself is part of the set, so the new slot is never before its own
        	    // first position.
        	    extra.add(name);
        	    int pos = 0;
        	    // find the right place
        	    for (pos = 0; pos < services.size() && extra.size() > 0; ++pos)	{
        	        extra.remove(services.get(pos));
        	    }
        	    // If an extra service is not in the order at all, the service keeps only its first
        	    // slot and a warning is logged. This never throws.
        	    if (extra.size() == 0)	{
        	        // service can be added to boot order as all required services are already in boot order 
        	        services.add(pos, name);
        	        finished.add(name);
        	    } else	{
        	        if (LoggingWrapper.beWarning())	{
            	        StringBuffer msg = new StringBuffer("Extra services for full functionality of service ");
            	        msg.append(name);
            	        msg.append(" are missing: ");
        	            Iterator missing = extra.iterator();
        	            while (missing.hasNext()) {
        	                msg.append(missing.next().toString());
        	                if (missing.hasNext())	{
                	            msg.append(", ");
        	                }
        	            }
            	        LoggingWrapper.traceWarning(subloc, msg.toString());        	            
        	        }
        	    }        	    
        	}
        }
        
        return (String[])services.toArray(new String[services.size()]);
    }
    
    public int size() { return elements.size(); }
    
    public void clear() { elements.clear(); }

    /**
     * Create a <code>ServiceConfigurationList</code> from the given config.
     * @param node The parent node of the list node
     * @return The ServiceConfigurationList.
     * @throws NullPointerException if node is null.
     * @throws WrongConfigException if one entry does not match the schema.
     * @throws MissingServiceConfigurationException  
     */
    public static ServiceConfigurationList fillFromConfig(ConfigNode node) 
    throws WrongConfigException, MissingServiceConfigurationException
    {
        if (node == null) throw new NullPointerException("node==null");
        ConfigNode services[] = node.findConfigurations("services/service");
        ServiceConfigurationList result = new ServiceConfigurationList(services.length);
        for (int i=0; i<services.length; i++) {
            ConfigNode service = services[i];
            ServiceConfiguration config = new ServiceConfiguration(service);
            result.add(config);
        }
        // Rejects dependencies on services outside the file with no outside services allowed, and
        // applies the flag corrections once at load time.
        performChecks(result, new HashSet());
        return result;
    }

    /**
     * Make all checks and corrections of the services. 
     * A <code>MissingServiceConfigurationException</code> is thrown  if there are dependencies on 
     * non-additional services which are not part of the list.
     * 
     * @param list  all services 
     * @param available all additional services which can be started outside the current platform
     * @throws MissingServiceConfigurationException,if the list is inconsistent
     */
    private static void performChecks(ServiceConfigurationList list, Set available) 
                        throws MissingServiceConfigurationException
    {
        // Runs first so that a missing dependency throws before any flag is changed. The later
        // steps still skip names they cannot find.
        ensureDependency(list, available);
        ensureCore(list);
        updateOnDemandStarting(list);
        determineIndependentFlag(list);
    }
    
    /**
     * Determine if a core service depends on services which are 
     * flagged as not belonging to the core. If so, emit a warning and 
     * adapt flag accordingly.
     * @param list
     */
    private static void ensureCore(ServiceConfigurationList list) {
        // Every core service pushes the core flag down its dependencies, including transitive
        // ones, through setCore.
        for (int i=0; i < list.size(); i++) {
            ServiceConfiguration config = list.get(i);
            if (config.isCoreService()) {
                String[] depServiceNames = config.getTotalDependingServiceNames();
                setCore(list, depServiceNames);
            }
        }
    }

    /** 
     * Ensures that all services contained in the name array belong to the core
     * @param list
     * @param serviceNames
     */
    private static void setCore(ServiceConfigurationList list,	String[] serviceNames) {
        for (int k=0; k<serviceNames.length; k++) {
            String name = serviceNames[k];
            ServiceConfiguration depService = list.get(name);
            // The call recurses only when a flag changes from false to true, so each service is
            // changed at most once. This keeps dependency cycles from looping forever. Names that
            // are not in the list are ignored.
            if (depService!=null && !depService.isCoreService()) {
                depService.setCoreService(true);
                LoggingWrapper.traceWarning(subloc, 
                    "Service '"+name+"' is required by a core service "+
                    "', but not flagged as a core service "+
                    "itself. Changing core property to 'true'.");
                setCore(list, depService.getTotalDependingServiceNames());
            }
        }
    }
    
    private static void determineIndependentFlag(ServiceConfigurationList list) {
        Set usedServices = new HashSet();
        Set allServices = new HashSet();
        for (int i=0; i < list.size(); i++) {
	        ServiceConfiguration config = list.get(i);
	        // Collects every listed name and every name used as a dependency by any service, then
	        // marks the services in the difference of the two sets as independent. Names in the
	        // difference that are not in the list are skipped. The flag is only ever set to true
	        // here, never cleared.
	        allServices.add(config.getServiceName());
	        String[] depServiceNames = config.getTotalDependingServiceNames();
	        Utility.toCollection(depServiceNames, usedServices);
        }
        Set indpendentServices = new HashSet();
        Utility.differenceSet(usedServices, allServices, indpendentServices);
        Iterator it = indpendentServices.iterator();
        while (it.hasNext()) {
            String serviceName = (String)it.next();
            ServiceConfiguration config = list.get(serviceName);
            if (config!=null) config.setIndependent(true);
        }
    }
    
    /**
     * Ensures that all dependent services are either part of the list or of
     * the set of available services.
     * @param list The list to be checked
     * @param available The set of services available outside the list
     * @throws MissingServiceConfigurationException
     */
    private static void ensureDependency(ServiceConfigurationList list, Set available) throws MissingServiceConfigurationException {
        Set missingServices = new HashSet();
        for (int i=0; i < list.size(); i++) {
            ServiceConfiguration config = list.get(i);
            String[] depServiceNames = config.getTotalDependingServiceNames();
            // Collects all missing names before throwing, so one exception reports every unknown
            // dependency at once.
            for (int k=0; k < depServiceNames.length; k++) {
                String name = depServiceNames[k];
                // Uses the linear lookup get(String) for each dependency, so the check grows with
                // services times dependencies.
                if (list.get(name)==null && !available.contains(name)) {
                    missingServices.add(name);
                }
            }
        }
        if (missingServices.size()>0) {
            throw new MissingServiceConfigurationException(
                (String[])(missingServices.toArray(new String[missingServices.size()])));
        }
    }
    
    /**
     * Ensure that all services which a service not started on demand
     * depends on are flagged to not to be started on-demand
     * accordingly.
     * @param list
     */
    private static void updateOnDemandStarting(ServiceConfigurationList list) {
        for (int i=0; i < list.size(); i++) {
            ServiceConfiguration config = list.get(i);
            // Only services that are not started on demand push the change to their dependencies.
            // A dependency needed by such a service cannot wait for demand.
            if (!config.getStartedOnDemand()) {
                // this is not an on-demand service, but:
                String[] depServiceNames = config.getTotalDependingServiceNames();
                unsetOnDemand(list, depServiceNames);
            }
        }
    }
    
    /**
     * Ensure that a list of services is flagged NOT to be started on demand.
     * Their dependencies are adapted transitively. For each changed service,
     * emit a warning.
     * @param list
     * @param serviceNames
     */
    private static void unsetOnDemand(ServiceConfigurationList list, String[] serviceNames) {
        for (int k=0; k<serviceNames.length; k++) {
            String name = serviceNames[k];
            ServiceConfiguration depService = list.get(name);
            // As in setCore, the recursion follows only flags that actually change, so each
            // service is visited at most once and cycles stop.
            if (depService!=null && depService.getStartedOnDemand()) {
                depService.setStartedOnDemand(false);
                LoggingWrapper.traceWarning(subloc, 
                        "The 'start on demand' feature of the service '"+name+
                        "' is ignored, because it is needed by "+
                        "another service.");
                unsetOnDemand(list, depService.getTotalDependingServiceNames());
            }
        }
    }    
}
