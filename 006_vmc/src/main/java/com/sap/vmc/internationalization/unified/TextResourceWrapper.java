/*
 * Adapts a String-keyed TextResource to the UnifiedMessageResource calls. String keys are passed
 * to getText as given. Int keys are first range-checked to 0 to 999 and then turned by
 * getKeyString into a three-digit string with leading zeros. Null argument arrays or maps select a
 * shorter getText overload, and the locale getters forward directly.
 */
package com.sap.vmc.internationalization.unified;

import com.sap.vmc.internationalization.TextResource;

import java.util.Locale;
import java.util.Map;

// ---------------------------------------------------------------------------

/**
   This is a wrapper of TextResource implementing UnifiedMessageResource.
 */
public class TextResourceWrapper
implements UnifiedMessageResource
 {
   // -------------------------------------------------------------------------

   /**
    * Constructor
    */
   public TextResourceWrapper (TextResource textResource)
     {
      // There is no null check, so a null resource fails with a NullPointerException on first use.
      this.textResource = textResource;
     }

   //---------------------------------------------------------------------------

   public String getMessage (String textId)
     {
      // The String key is neither checked nor padded, so "7" and "007" reach getText as different
      // keys.
      return textResource.getText (textId);
     }

   public String getMessage (int msgKey)
     {
      // An int key is padded first, so 7 becomes "007".
      return textResource.getText (getKeyString (msgKey));
     }

   public String getMessage (String textId, Object[] arguments)
     {
      // A null array selects the getText overload without arguments instead of being forwarded.
      if (arguments == null)
         return textResource.getText (textId);
      else
         return textResource.getText (textId, arguments);
     }

   public String getMessage (int msgKey, Object[] arguments)
     {
      if (arguments == null)
         return textResource.getText (getKeyString (msgKey));
      else
         return textResource.getText (getKeyString (msgKey), arguments);
     }

   public String getMessage (String textId, Map stringArguments, Object[] indexArgs)
     {
      // Both null gives the plain lookup, a null map gives the indexed form, and a null array
      // gives the map form. Both are forwarded only when both are set.
      if ((stringArguments == null) && (indexArgs == null))
         return textResource.getText (textId);
      else if (stringArguments == null)
         return textResource.getText (textId, indexArgs);
      else if (indexArgs == null)
         return textResource.getText (textId, stringArguments);
      else
         return textResource.getText (textId, stringArguments,
         indexArgs);
     }

   public String getMessage (int msgKey, Map stringArguments, Object[] indexArgs)
     {
      // The null tests run in the same order as the String form, but each branch pads the key
      // first, so 42 is looked up as "042".
      if ((stringArguments == null) && (indexArgs == null))
         return textResource.getText (getKeyString (msgKey));
      else if (stringArguments == null)
         return textResource.getText (getKeyString (msgKey), indexArgs);
      else if (indexArgs == null)
         return textResource.getText (getKeyString (msgKey), stringArguments);
      else
         return textResource.getText (getKeyString (msgKey), stringArguments,
         indexArgs);
     }

   public Locale getLocale()
     {
      return textResource.getLocale();
     }

   public String getLanguage()
     {
      return textResource.getLanguage();
     }

   public String getCountry()
     {
      return textResource.getCountry();
     }

   public boolean getReturnNull()
     {
      return textResource.getReturnNull();
     }

   //---------------------------------------------------------------------------

   private String getKeyString (int msgKey)
     {
      // Keys outside 0 to 999 are rejected before any lookup, so every string returned has exactly
      // three digits. Both -1 and 1000 throw IllegalArgumentException.
      if (msgKey < 0 || msgKey > 999)
         throw new IllegalArgumentException ("Illegal argument " + msgKey
         + " for message key. "
         + "msgKey must be in [0..999]");

      // Traces: 5 takes the first branch and gives "005", 42 takes the second and gives "042", and
      // 123 falls through to "123".
      if (msgKey < 10)
         return "00" + msgKey;
      else if (msgKey < 100)
         return "0" + msgKey;
      else
         return "" + msgKey;
     }

   //---------------------------------------------------------------------------

   private TextResource textResource;

   //-------------------------------------------------------------------------
 }

// ---------------------------------------------------------------------------
