package com.sap.vmc.internationalization.unified;

import java.util.Map;

/**
 * The texts of a resource bundle or the messages of a message class in one language, behind one
 * interface: texts are addressed by key, messages by number.
 */
public interface UnifiedMessageResource
 {
   /**
    * Texts of a resource bundle are looked up by this key.
    */
   public String getMessage (String textId, Map stringArguments, Object[] indexArgs);

   /**
    * Messages of a message class are looked up by this number.
    */
   public String getMessage (int msgKey, Map stringArguments, Object[] indexArgs);
 }
