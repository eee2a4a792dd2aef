package com.sap.vmc.internationalization.impl;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Fills the place holders of texts.
 * <p>ABAP texts (message classes, documents, OTR): <code>&amp;1</code> ... <code>&amp;9</code> take the
 * numbered arguments, a lone <code>&amp;</code> takes the next argument in turn,
 * <code>&amp;NAME&amp;</code> the named argument NAME and <code>&amp;&amp;</code> stands for
 * <code>&amp;</code>. A place holder without a value stays as it is.</p>
 * <p>Resource bundle texts: <code>{name}</code> takes the named argument, then the text is a
 * <code>java.text.MessageFormat</code> pattern for the numbered ones (<code>{0}</code>, ...).</p>
 */
public class TextParser
{
   public static String parseTextAndReplaceParameters( String text, Object[] args, Map namedArgs, Locale locale )
   {
      // E.g. "&1 of &2 &&" with args {"3", "5"} gives "3 of 5 &"; "&USER& is &" with USER -> "x"
      // and args {"a"} gives "x is a". A null text gives null.
      if ( text == null )
      {
         return null;
      }
      StringBuffer result = new StringBuffer( text.length() );
      int next = 0; // the argument a lone '&' takes
      int i = 0;
      while ( i < text.length() )
      {
         char c = text.charAt( i );
         if ( c != '&' )
         {
            result.append( c );
            i++;
            continue;
         }
         // 0 past the end, so a trailing '&' is a lone one.
         char d = ( i + 1 < text.length() ) ? text.charAt( i + 1 ) : 0;
         if ( d == '&' )
         {
            result.append( '&' );
            i += 2;
         }
         else if ( d >= '1' && d <= '9' )
         {
            // "&1" takes args[0]; without that argument "&1" stays.
            append( result, text.substring( i, i + 2 ), args, d - '1' );
            i += 2;
         }
         else
         {
            // If the text up to the next '&' is no known name, only this '&' is consumed, as a
            // lone one; e.g. "&X&" without X and args {"a", "b"} gives "aXb".
            int end = text.indexOf( '&', i + 1 );
            String name = ( end > 0 ) ? text.substring( i + 1, end ) : null;
            if ( name != null && isName( name ) && namedArgs != null && namedArgs.containsKey( name ) )
            {
               result.append( namedArgs.get( name ) );
               i = end + 1;
            }
            else
            {
               // The counter of lone '&' is separate from the numbers: in "&1 &" both take
               // args[0].
               append( result, "&", args, next++ );
               i++;
            }
         }
      }
      return result.toString();
   }

   public static String parseBundleTextAndReplaceParameters( String text, Object[] args, Map namedArgs, Locale locale )
   {
      if ( text == null )
      {
         return null;
      }
      // E.g. "{user} has {0} files" with user -> "O'Neil" becomes "'O''Neil' has {0} files",
      // formatted as "O'Neil has 3 files" for args {3}.
      String pattern = text;
      if ( namedArgs != null )
      {
         StringBuffer result = new StringBuffer( text.length() );
         int i = 0;
         while ( i < text.length() )
         {
            // A '{' with no '}' or with an unknown name is copied as it is; MessageFormat then
            // rejects a non-numeric one such as "{user}" with IllegalArgumentException.
            int end = text.charAt( i ) == '{' ? text.indexOf( '}', i ) : -1;
            String name = ( end > 0 ) ? text.substring( i + 1, end ) : null;
            if ( name != null && namedArgs.containsKey( name ) )
            {
               // quoted, so that MessageFormat leaves the value as it is
               result.append( '\'' ).append( String.valueOf( namedArgs.get( name ) ).replace( "'", "''" ) ).append( '\'' );
               i = end + 1;
            }
            else
            {
               result.append( text.charAt( i++ ) );
            }
         }
         pattern = result.toString();
      }
      // With no args, numbered place holders come out as "{0}".
      return new MessageFormat( pattern, locale ).format( args == null ? new Object[0] : args );
   }

   /**
    * Turns an ABAP text into a MessageFormat pattern: <code>&amp;n</code> becomes <code>{n-1}</code>, a
    * lone <code>&amp;</code> the next argument in turn, <code>&amp;&amp;</code> an <code>&amp;</code>,
    * and quotes and braces are escaped.
    */
   public static String parseBundleTextAndPrepareParameters( String text )
   {
      // E.g. "&2 & it's {x}" gives "{1} {0} it''s '{'x'}'".
      StringBuffer result = new StringBuffer( text.length() + 8 );
      int next = 0;
      for ( int i = 0; i < text.length(); i++ )
      {
         char c = text.charAt( i );
         char d = ( i + 1 < text.length() ) ? text.charAt( i + 1 ) : 0;
         if ( c == '&' && d == '&' )
         {
            result.append( '&' );
            i++;
         }
         else if ( c == '&' && d >= '1' && d <= '9' )
         {
            result.append( '{' ).append( d - '1' ).append( '}' );
            i++;
         }
         else if ( c == '&' )
         {
            result.append( '{' ).append( next++ ).append( '}' );
         }
         else if ( c == '\'' )
         {
            result.append( "''" );
         }
         else if ( c == '{' || c == '}' )
         {
            result.append( '\'' ).append( c ).append( '\'' );
         }
         else
         {
            result.append( c );
         }
      }
      return result.toString();
   }

   private static void append( StringBuffer result, String placeHolder, Object[] args, int index )
   {
      // A missing argument, or args null, keeps the place holder text.
      if ( args != null && index < args.length )
      {
         result.append( args[index] );
      }
      else
      {
         result.append( placeHolder );
      }
   }

   private static boolean isName( String s )
   {
      // Letters, digits and '_' only; an empty name is none.
      if ( s.length() == 0 )
      {
         return false;
      }
      for ( int i = 0; i < s.length(); i++ )
      {
         if ( !Character.isLetterOrDigit( s.charAt( i ) ) && s.charAt( i ) != '_' )
         {
            return false;
         }
      }
      return true;
   }
}
