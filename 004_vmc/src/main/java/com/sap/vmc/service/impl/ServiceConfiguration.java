package com.sap.vmc.service.impl;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.WrongConfigException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The configuration of one service, read from a <code>service</code> node:
 * <pre>
 *  &lt;service&gt;
 *    &lt;name&gt;LoggingService&lt;/name&gt;                       (required)
 *    &lt;implementator&gt;...LoggingServiceAdmin&lt;/implementator&gt; (required: the Service class)
 *    &lt;depending&gt;A,B&lt;/depending&gt;        services needed to start
 *    &lt;final-to-start&gt;C&lt;/final-to-start&gt; services needed for the full start (DeferredStartable)
 *    &lt;core&gt;true&lt;/core&gt;                a failure to start it fails the layer
 *    &lt;on-demand&gt;true&lt;/on-demand&gt;      started on the first connect
 *    &lt;config-source&gt;                   configurations handed to a Configurable service
 *      &lt;app-name&gt;vmc_runtime&lt;/app-name&gt;&lt;logical-name&gt;logging&lt;/logical-name&gt;
 *    &lt;/config-source&gt;
 *  &lt;/service&gt;
 * </pre>
 */
public class ServiceConfiguration implements Serializable {

    /**
     * A configuration to be read from the configuration management for the service.
     */
    public static class ConfigSource implements Serializable {

        private final String appName;
        private final String logicalName;

        /**
         * Package-private, so a ConfigSource is only built from a config-source node inside this
         * package.
         */
        ConfigSource(String appName, String logicalName) {
            this.appName = appName;
            this.logicalName = logicalName;
        }

        public String getAppName() {
            return appName;
        }

        public String getLogicalName() {
            return logicalName;
        }
    }

    private final String serviceName;
    private final String serviceClassName;
    private final String[] dependingServiceNames;
    private final String[] extraServiceNamesForFull;
    private final ConfigSource[] configSources;
    private boolean startedOnDemand;
    private boolean coreService;
    private boolean independent;

    /**
     * @throws WrongConfigException if the name or the class is missing
     */
    public ServiceConfiguration(ConfigNode service) throws WrongConfigException {
        serviceName = getString(service, "name");
        serviceClassName = getString(service, "implementator");
        // Both children must be present; everything else is optional and falls back to empty
        // arrays, false or null.
        if (serviceName == null || serviceClassName == null) {
            throw new WrongConfigException("Service configuration without name or implementator: " + service);
        }
        dependingServiceNames = getNames(service, "depending");
        extraServiceNamesForFull = getNames(service, "final-to-start");
        // Boolean.valueOf is true only for "true" in any case; a missing node (null) or any other
        // text, like "yes", gives false.
        coreService = Boolean.valueOf(getString(service, "core")).booleanValue();
        startedOnDemand = Boolean.valueOf(getString(service, "on-demand")).booleanValue();
        ConfigNode[] sources = service.getChildNodes("config-source");
        // No config-source children gives null rather than an empty array, as getConfigSources
        // documents.
        if (sources.length == 0) {
            configSources = null;
        } else {
            configSources = new ConfigSource[sources.length];
            for (int i = 0; i < sources.length; i++) {
                // Either name is null when its child node is missing; nothing here rejects that.
                configSources[i] = new ConfigSource(getString(sources[i], "app-name"),
                                                    getString(sources[i], "logical-name"));
            }
        }
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceClassName() {
        return serviceClassName;
    }

    /**
     * @return the services this one needs to start, an empty array if none
     */
    public String[] getDependingServiceNames() {
        return dependingServiceNames;
    }

    /**
     * @return the services this one needs for its full start, an empty array if none
     */
    public String[] getExtraServiceNamesForFull() {
        return extraServiceNamesForFull;
    }

    /**
     * @return the depending services followed by the extra ones, each once
     */
    public String[] getTotalDependingServiceNames() {
        // LinkedHashSet keeps the first-seen order and drops repeats: depending "A,B" and
        // final-to-start "B,C" give A, B, C.
        Set names = new LinkedHashSet();
        for (int i = 0; i < dependingServiceNames.length; i++) {
            names.add(dependingServiceNames[i]);
        }
        for (int i = 0; i < extraServiceNamesForFull.length; i++) {
            names.add(extraServiceNamesForFull[i]);
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * @return the configurations to configure the service with, <code>null</code> if none
     */
    public ConfigSource[] getConfigSources() {
        return configSources;
    }

    public boolean getStartedOnDemand() {
        return startedOnDemand;
    }

    /**
     * Overrides the on-demand value read from the configuration.
     */
    public void setStartedOnDemand(boolean startedOnDemand) {
        this.startedOnDemand = startedOnDemand;
    }

    public boolean isCoreService() {
        return coreService;
    }

    /**
     * Overrides the core value read from the configuration.
     */
    public void setCoreService(boolean coreService) {
        this.coreService = coreService;
    }

    /**
     * Marks a service that no other service of the list depends on.
     */
    public void setIndependent(boolean independent) {
        this.independent = independent;
    }

    private static String getString(ConfigNode node, String childName) {
        ConfigNode child = node.getChildNode(childName);
        return (child == null) ? null : child.getString();
    }

    /**
     * Reads a comma separated list of names; a missing or empty node gives an empty array.
     */
    private static String[] getNames(ConfigNode node, String childName) {
        List names = new ArrayList();
        String list = getString(node, childName);
        if (list != null) {
            // StringTokenizer skips empty tokens between adjacent commas, and the trim and length
            // check drop blank ones: " A, ,B," gives A, B.
            StringTokenizer st = new StringTokenizer(list, ",");
            while (st.hasMoreTokens()) {
                String name = st.nextToken().trim();
                if (name.length() > 0) {
                    names.add(name);
                }
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }
}
