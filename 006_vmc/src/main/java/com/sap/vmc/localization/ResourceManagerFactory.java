package com.sap.vmc.localization;

import com.sap.vmc.service.core.ServiceManager;

// ---------------------------------------------------------------------------

/**
   Factory that returns ResourceManager instances by name.
 */
public class ResourceManagerFactory
  {
   // -------------------------------------------------------------------------

   /**
      Supplies the ResourceManager instances; set by the implementing library.
    */
   protected interface Delegate
     {
      ResourceManager get(String resourceBundleName);
     }

   /**
      Sets the resource manager delegate for construction.

      @param newDelegate The resource manager delegate to be set.
      @exception IllegalStateException If a delegate is already set.
    */
   protected static void setDelegate(Delegate newDelegate)
     {
      // The delegate can be set only once. A second registration fails instead of replacing the
      // first.
      if (msDelegate != null) throw new IllegalStateException();

      msDelegate = newDelegate;
     }

   private static Delegate getDelegate()
     {
      // Loading the library is expected to call setDelegate. The check is not synchronized.
      if(msDelegate == null)
        {
         ServiceManager.loadLibrary("Internationalization");
        }

      // This is still null if loading the library did not register a delegate.
      return msDelegate;
     }

   private static Delegate msDelegate;
   
   //-------------------------------------------------------------------------

   /**
      Creates a new factory instance.
    */
   public static ResourceManagerFactory createFactory()
     { 
      return new ResourceManagerFactory();
     }
   
   /**
      Returns the ResourceManager for the given name from the delegate.
    */
   public static ResourceManager getManager(String resourceBundleName)
     {
      // If no delegate is registered, getDelegate returns null and this call throws
      // NullPointerException.
      return getDelegate().get(resourceBundleName);
     }

   /**
      Same as {@link #getManager(String)}.
    */
   public ResourceManager get(String resourceBundleName)
     {
      // Every factory instance delegates to the one static delegate, so instances hold no state of
      // their own.
      return ResourceManagerFactory.getManager(resourceBundleName);
     }
  }

// ---------------------------------------------------------------------------
