package com.sap.vmc.internationalization.unified;

import com.sap.vmc.internationalization.ResourceBundleManager;
import com.sap.vmc.internationalization.ResourceException;

import java.util.Locale;

/**
   This is a wrapper of ResourceBundleManager implementing UnifiedResourceManager.
 */
public class ResourceBundleManagerWrapper
implements UnifiedResourceManager
 {
   /**
    * Each call of getMessageResource delegates to this manager, which is kept for the wrapper's
    * lifetime.
    */
   public ResourceBundleManagerWrapper (ResourceBundleManager manager)
     {
      this.manager = manager;
     }

   public UnifiedMessageResource getMessageResource (Locale locale, boolean returnNull)
     throws ResourceException
     {
      // A new wrapper is made on every call; returnNull is passed through unchanged.
      return new TextResourceWrapper (manager.getTextResource (locale, returnNull));
     }

   private final ResourceBundleManager manager;
 }
