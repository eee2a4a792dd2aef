package com.sap.vmc.internationalization.unified;

import com.sap.vmc.internationalization.ResourceException;

import java.util.Locale;

/**
 * Hands out the texts of a resource bundle or the messages of a message class.
 */
public interface UnifiedResourceManager
 {
   /**
    * @param returnNull whether a missing text gives <code>null</code> rather than a substitute
    */
   public UnifiedMessageResource getMessageResource (Locale locale, boolean returnNull)
     throws ResourceException;
 }
