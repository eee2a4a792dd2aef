/*
 * Adapts an int-keyed MessageResource to the UnifiedMessageResource calls, which accept a key as
 * either a String or an int. String keys go through getIntKey, which yields an int from 0 to 999
 * or throws IllegalArgumentException. Int keys are forwarded unchanged. Null argument arrays or
 * maps select a shorter overload of the wrapped resource, and the locale getters forward directly.
 */
package com.sap.vmc.internationalization.unified;

import com.sap.vmc.internationalization.MessageResource;

import java.util.Locale;
import java.util.Map;

// ---------------------------------------------------------------------------

/**
   This is a wrapper of MessageResource implementing UnifiedMessageResource.
 */
public class MessageResourceWrapper
implements UnifiedMessageResource
 {
   // -------------------------------------------------------------------------

   /**
    * Constructor
    */
   public MessageResourceWrapper (MessageResource i18nMsgResource)
     {
      // The resource is stored without a null check, so a null one shows up as a
      // NullPointerException on the first call.
      this.i18nMsgResource = i18nMsgResource;
     }

   public String getMessage (String textId)
     {
      return i18nMsgResource.getMessage (getIntKey (textId));
     }

   public String getMessage (int textId)
     {
      return i18nMsgResource.getMessage (textId);
     }

   public String getMessage (String textId, Object[] arguments)
     {
      // A null array is routed to the overload without arguments, so this method never forwards a
      // null array.
      if (arguments == null)
         return i18nMsgResource.getMessage (getIntKey (textId));
      else
         return i18nMsgResource.getMessage (getIntKey (textId), arguments);
     }

   public String getMessage (int textId, Object[] arguments)
     {
      if (arguments == null)
         return i18nMsgResource.getMessage (textId);
      else
         return i18nMsgResource.getMessage (textId, arguments);
     }

   public String getMessage (String textId, Map stringArguments, Object[] indexArgs)
     {
      // The tests run in this order: both null gives the plain lookup, a null map gives the
      // indexed form, a null array gives the map form, and both are forwarded only when both are
      // set.
      if ((stringArguments == null) && (indexArgs == null))
         return i18nMsgResource.getMessage (getIntKey (textId));
      else if (stringArguments == null)
         return i18nMsgResource.getMessage (getIntKey (textId), indexArgs);
      else if (indexArgs == null)
         return i18nMsgResource.getMessage (getIntKey (textId), stringArguments);
      else
         return i18nMsgResource.getMessage (getIntKey (textId), stringArguments,
         indexArgs);
     }

   /**
    * Int keys get no range check here, so -5 reaches the wrapped resource as -5.
    */
   public String getMessage (int textId, Map stringArguments, Object[] indexArgs)
     {
      if ((stringArguments == null) && (indexArgs == null))
         return i18nMsgResource.getMessage (textId);
      else if (stringArguments == null)
         return i18nMsgResource.getMessage (textId, indexArgs);
      else if (indexArgs == null)
         return i18nMsgResource.getMessage (textId, stringArguments);
      else
         return i18nMsgResource.getMessage (textId, stringArguments,
         indexArgs);
     }

   public Locale getLocale()
     {
      return i18nMsgResource.getLocale();
     }

   public String getLanguage()
     {
      return i18nMsgResource.getLanguage();
     }

   public String getCountry()
     {
      return i18nMsgResource.getCountry();
     }

   public boolean getReturnNull()
     {
      return i18nMsgResource.getReturnNull();
     }

   //---------------------------------------------------------------------------

   private int getIntKey (String key)
     {
      int msgKey;
      try
        {
         // Integer.parseInt accepts an optional sign and any number of digits. "7" and "007" both
         // give 7 and "+12" gives 12, while " 12" or null throws NumberFormatException.
         msgKey = Integer.parseInt (key);
        }
      catch (NumberFormatException e)
        {
         // A parse failure becomes -1, so it goes through the same range test. Text such as "abc"
         // and a number such as 1000 both end in the same IllegalArgumentException.
         msgKey = -1;
        }
      if ((msgKey < 0) || (msgKey > 999))
         throw new IllegalArgumentException ("Illegal argument " + key
         + " for message key. "
         + "3 digit num characters required!");
      return msgKey;
     }

   //---------------------------------------------------------------------------

   MessageResource i18nMsgResource;

   //-------------------------------------------------------------------------
 }

// ---------------------------------------------------------------------------
