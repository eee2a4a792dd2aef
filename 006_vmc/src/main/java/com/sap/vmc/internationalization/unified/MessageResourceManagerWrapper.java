package com.sap.vmc.internationalization.unified;

import com.sap.vmc.internationalization.MessageResourceManager;
import com.sap.vmc.internationalization.ResourceException;

import java.util.Locale;

/**
   This is a wrapper of MessageResourceManager implementing UnifiedResourceManager.
 */
public class MessageResourceManagerWrapper
implements UnifiedResourceManager
 {
   /**
    * Each call of getMessageResource delegates to this manager, which is kept for the wrapper's
    * lifetime.
    */
   public MessageResourceManagerWrapper (MessageResourceManager manager)
     {
      this.manager = manager;
     }

   public UnifiedMessageResource getMessageResource (Locale locale, boolean returnNull)
     throws ResourceException
     {
      // A new wrapper is made on every call; returnNull is passed through unchanged.
      return new MessageResourceWrapper (manager.getMessageResource (locale, returnNull));
     }

   private final MessageResourceManager manager;
 }
