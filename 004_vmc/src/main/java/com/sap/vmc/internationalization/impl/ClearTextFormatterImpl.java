package com.sap.vmc.internationalization.impl;

import com.sap.vmc.internationalization.ClearTextFormatter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class formats certain text patterns using various objects.
 */
public class ClearTextFormatterImpl extends ClearTextFormatter
{

   private Locale locale;

   /**
    * Shared empty defaults passed to the parser when a caller supplies only one kind of argument;
    * they must never be modified.
    */
   private static Map emptyMap = new HashMap();
   private static Object[] emptyObj = new Object[0];

   /**
    * This constructor creates a ClearTextFormatterImpl instance with locale-specific instructions for formatting.
    *
    * @param locale locale-specific instructions for formatting
    */
   ClearTextFormatterImpl( Locale locale )
   {
      this.locale = locale;
   }

   /**
    * This method creates a String that replaces parameters between curly brackets with the
    * arguments that are passed in.
    *
    * @param text text to be formatted
    * @param args array of <i>java.lang.Object</i> arguments that should be used to replace certain parts of the text
    * @return formatted text
    */
   @Override
   public String formatClearText( String text,
                                  Object[] args )
   {
      // Null is rejected here so the parser never sees a missing array; use an empty array when
      // there are no arguments.
      if ( args == null )
      {
         throw new IllegalArgumentException( "args == null" );
      }

      // An empty map stands in for named arguments, so named placeholders get no values.
      return TextParser.parseTextAndReplaceParameters( text, args, emptyMap, locale );
   }

   /**
    * This method returns a formatted string of the specified text, replacing its parameters
    * with named parameters.
    *
    * @param text text to be formatted
    * @param named_args contains the parameters that can be used to format the block of text
    *
    * @return formatted string
    */
   public String formatClearText( String text, Map named_args )
   {
      if ( named_args == null )
      {
         throw new IllegalArgumentException( "named_args == null" );
      }

      // An empty array stands in for positional arguments, so numbered placeholders get no values.
      return TextParser.parseTextAndReplaceParameters( text, emptyObj, named_args, locale );
   }

   /**
    * This method returns a formatted string of the specified text, replacing its parameters
    * with the arguments contained in the array of <i>java.lang.Object</i> parameters and with named parameters.
    *
    * @param text text to be formatted
    * @param args array of <i>java.lang.Object</i> parameters that can be used to format the block of text
    * @param named_args contains the parameters that can be used to format the block of text
    *
    * @return formatted string
    */
   public String formatClearText( String text, Object[] args, Map named_args )
   {
      // Both kinds of argument are required; pass empty collections instead of null.
      if ( ( args == null ) || ( named_args == null ) )
      {
         throw new IllegalArgumentException( "(args == null) || (named_args == null)" );
      }

      return TextParser.parseTextAndReplaceParameters( text, args, named_args, locale );
   }

   /**
    * This method returns the Locale used for formatting.
    *
    * @return Locale object instance
    */
   public Locale getLocale()
   {
      return locale;
   }

}
