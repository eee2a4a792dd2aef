/*
 * Reads repository URLs and two timeouts from system properties each time an instance is created.
 * The field initializers run the static parsers, so a missing or invalid setting yields null URLs
 * or the default timeout instead of an exception.
 */
package com.sap.vmc.application.admin.impl;

import com.sap.vmc.logging.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * A Configuration instance contains the repository URLs coming from
 * the APP.REPOSITORIES system property of the app manager instance.
 */
public class Configuration implements Serializable {

    private static final Location msLoc = Location.getLocation(Configuration.class);

    /**
     * 10 seconds expressed in milliseconds, the unit of every timeout held here.
     */
    private static final long DEFAULT_BINDING_TIMEOUT = 10000L;
    
    /**
     * Default reclaim timeout is 5 minutes.
     */
    private static final long DEFAULT_RECLAIM_TIMEOUT = 300000L;

    public final String[] repositoryUrls = getRepositoryURLs();
    public final long bindingTimeout = getTimeout("APP.BINDING.TIMEOUT", DEFAULT_BINDING_TIMEOUT);
    public final long reclaimTimeout = getTimeout("APP.RECLAIM.TIMEOUT", DEFAULT_RECLAIM_TIMEOUT);

    /**
     * Splits the property on ';', trims each entry and drops empty ones, so " a ; ;b" gives
     * ["a","b"]; returns null when the property is missing or has no non-empty entry.
     */
    private static String[] getRepositoryURLs() {
        String urlsStr = System.getProperty("APP.REPOSITORIES");
        if (urlsStr == null) {
            msLoc.errorT("The \"APP.REPOSITORIES\" property is not defined. Can't activate applications.");
            return null;
        }
        StringTokenizer urlIter = new StringTokenizer(urlsStr, ";");
        ArrayList<String> urlList = new ArrayList<String>(4);
        while (urlIter.hasMoreTokens()) {
            String url = urlIter.nextToken().trim();
            if (url.length() > 0) {
                urlList.add(url);
            }
        }
        if (urlList.size() == 0) {
            msLoc.errorT("The \"APP.REPOSITORIES\" property value is invalid. Can't activate applications.");
            return null;
        }
        return urlList.toArray(new String[urlList.size()]);
    }
    
    /**
     * Property values are in seconds and are converted to milliseconds, so "30" gives 30000;
     * non-numeric, zero or negative values are traced and the default is returned.
     */
    private static long getTimeout(String propertyName, long defaultValue) {
        String timeoutStr = System.getProperty(propertyName);
        if (timeoutStr != null) {
            try {
                long timeout = Long.parseLong(timeoutStr) * 1000L;
                if (timeout <= 0) {
                    throw new Exception("value is not positive");
                }
                return timeout;
            } catch (Exception exc) {                
                msLoc.traceThrowableT(500, "The \"" + propertyName + 
                        "\" property value is invalid."+
                        " Default timeout value will be used.",
                        exc);
            }
        }
        return defaultValue;
    }

}
