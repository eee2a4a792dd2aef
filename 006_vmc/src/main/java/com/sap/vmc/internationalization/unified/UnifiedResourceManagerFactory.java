/*
 * Builds UnifiedResourceManager objects by fetching a resource bundle manager or a message
 * resource manager from ResourceManagerFactory.getInstance() and wrapping it. Each call creates a
 * new wrapper, and nothing is cached here.
 */
package com.sap.vmc.internationalization.unified;

import com.sap.vmc.internationalization.ResourceManagerFactory;

// ---------------------------------------------------------------------------

/**
 * Factory that returns UnifiedResourceManagers
 */
public class UnifiedResourceManagerFactory
  {
   //---------------------------------------------------------------------------

   public static UnifiedResourceManager get(String resourceBundleName)
     {
      return new ResourceBundleManagerWrapper (
        ResourceManagerFactory.getInstance()
          .getResourceBundleManager (resourceBundleName));
     }

   public static UnifiedResourceManager get (String name, boolean isResourceBundle)
     {
      // A true flag reuses the one-argument get, so both routes build the bundle wrapper the same
      // way.
      if (isResourceBundle)
        {
         return get(name);
        }
      // A false flag yields a wrapper around the message resource manager of that name.
      return new MessageResourceManagerWrapper (ResourceManagerFactory.getInstance()
                                                  .getMessageResourceManager(name));
     }

   public static UnifiedResourceManager get (String name, boolean isResourceBundle,
     boolean useContextLoader)
     {
      // Unlike the two-argument form, this passes useContextLoader on to whichever manager is
      // fetched.
      if (isResourceBundle)
         return new ResourceBundleManagerWrapper (
           ResourceManagerFactory.getInstance()
             .getResourceBundleManager (name, useContextLoader));
      else
         return new MessageResourceManagerWrapper (
           ResourceManagerFactory.getInstance()
             .getMessageResourceManager (name, useContextLoader));
     }

   //-------------------------------------------------------------------------
  }

// ---------------------------------------------------------------------------
