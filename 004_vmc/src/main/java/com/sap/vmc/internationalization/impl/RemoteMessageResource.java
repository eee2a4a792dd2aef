package com.sap.vmc.internationalization.impl;

import com.sap.vmc.internationalization.MessageResource;

import java.util.Locale;
import java.util.Map;

/**
 * This class initiates a message resource.
 * The message resource is accessed through the ABAP connector. The implicit language is made up of language code.
 */
public class RemoteMessageResource
   extends
      MessageResource
{
   private boolean returnNull = false;
   private Locale locale;
   private AbapConnector connector;
   private String messageClass;
   private String lang;
   
      /**
         * Creates a factory for retrieving texts of the given message class in the ERP system,
         * that are part of the given message resource.
         * Connect to the ABAP system with the given instance of class AbapConnector and the given message class.
         * Since Java resources are Java objects, the one generated with the invocation of this method can be deallocated automatically via the Java garbage collector.
         * @param connect  is the connector to the ABAP sytem.
         * @param  aReturnNull  determines whether the message resource instance returns <CODE>NULL</CODE> or the corresponding pattern if no translated text is given for this number and language,
         *                      or null for the implicit language .
         * @param   aMsgClass    is the name of corresponding rooted class path of a message resource.
         * @param	theLocale 				  is the instance of implicit locale.
         * @throws	NullPointerException if any one of the input parameters is Null.
         */
   RemoteMessageResource( AbapConnector connect, boolean aReturnNull, String aMsgClass, Locale theLocale )
   {
      if ( connect == null )
      {
         throw new NullPointerException( "connector==null" );
      }
      if ( aMsgClass == null )
      {
         throw new NullPointerException( "messageClass==null" );
      }
      if ( theLocale == null )
      {
         throw new NullPointerException( "locale==null" );
      }
      this.connector = connect;
      this.returnNull = aReturnNull;
      this.messageClass = aMsgClass;
      // Only the language is kept, and the SAP one-letter code is computed once here for every
      // lookup.
      this.locale = new Locale( theLocale.getLanguage() );
      this.lang = connect.IsoLangToSap( theLocale.getLanguage() );
   }

      /**
         * Creates a factory for retrieving texts of the given message class in the ERP system,
         * that are part of the given message resource. The locale is the one used by the connector.
         * Since Java resources are Java objects, the one generated with the invocation of this method can be deallocated automatically via the Java garbage collector.
         * This constructor connects to the ABAP system with the given instance of class AbapConnector (<CODE>connector</CODE>) and the given message class.
         * @param connect  is the connector to the ABAP sytem.
         * @param   aReturnNull  determines whether the message resource instance returns <CODE>NULL</CODE> or the corresponding pattern if no translated text is given for this key and language,
         *                      or null for the implicit language.
         * @param   aMsgClass is the logical message class in ABAP system.
         * @throws	NullPointerException if any one of the input parameters is Null.
         */
   RemoteMessageResource( AbapConnector connect, boolean aReturnNull, String aMsgClass )
   {
      if ( connect == null )
      {
         throw new NullPointerException( "connector==null" );
      }
      if ( aMsgClass == null )
      {
         throw new NullPointerException( "messageClass==null" );
      }
      this.connector = connect;
      this.returnNull = aReturnNull;
      this.messageClass = aMsgClass;
      // The connector's full locale, country included, is used, unlike the locale-taking
      // constructor.
      this.locale = connect.getUsingLocale();
      this.lang = connect.IsoLangToSap( locale.getLanguage() );
   }

    /**
         * Get the short text for the represented message, depending on the language.
         * If no text is found and the Boolean value <CODE>returnNull</CODE> that can be yielded by <CODE>getReturnNull()</CODE> is TRUE, NULL is returned.
         * @param   number must be within the range of 0..999, otherwise the <CODE>IllegalArgumentException</CODE> is thrown.
         * @return  a string representing the message with the specified number.
         */
       @Override
       public String getMessage( int number )
      {
         // Numbers from 0 to 999 are valid; the check runs before any call to the connector.
         if ( ( number > 999 ) || ( number < 0 ) )
         {
                 throw new IllegalArgumentException( "Invalid message number. The number must be greater than 0 and less than 1000." );
         }
         String result;
         result = connector.getMessageText( messageClass, number, lang );
         if ( result == null )
         {
            // Fallback looks like ???class/number???, for example ???ZMSG/5???, with the number
            // not zero-padded.
            return ( returnNull ? null : "???" + messageClass + '/' + number + "???" );
         }
         return result;
      }

    /**
     * Get the short message text and apply it with each numbered parameter at the appropriate place.
     * @param  number must be within the range of 0..999, otherwise the <CODE>IllegalArgumentException</CODE> is thrown.
     * @param   string_args the parameter string. The most recently specified value for the parameter is used.
         * @param   args the parameter values that are to be supplied in order of their number.
     * @return  the string with the short text fetched from ABAP system and replaced all the parameter place holders by their values.
     */
    public String getMessage( int number, Map string_args, Object[] args )
   {
      if ( ( number > 999 ) || ( number < 0 ) )
      {
         throw new IllegalArgumentException( "Invalid message number. The number must be greater than 0 and less than 1000." );
      }

      // The number is checked before the arguments, so a bad number throws
      // IllegalArgumentException even if args is null.
      if ( args == null )
      {
         throw new NullPointerException( "args==null" );
      }
      if ( string_args == null )
      {
         throw new NullPointerException( "string_args==null" );
      }
      String result = connector.getMessageText( messageClass, number, lang );
      if ( result == null )
      {
         return ( returnNull ? null : "???" + messageClass + '/' + number + "???" );
      }
      // Placeholders are replaced only when a text was found; the fallback text is returned
      // without parsing.
      return TextParser.parseTextAndReplaceParameters( result, args, string_args, locale );
   }

    /**
         * Get the detailed long message text of the specified number identified by <CODE>number</CODE>.
         * If no message text can be found,
         * the Boolean value <CODE>returnNull</CODE> will then be examined, and NULL will be returned if it is TRUE. Otherwise a grey text with "???" decorations is returned.
         * @param   number must be within the range of 0..999, otherwise the <CODE>IllegalArgumentException</CODE> is thrown.
         * @return  the long text string in the current language;
        *          if no text can be found and
        *          the Boolean value <CODE>returnNull</CODE> is FALSE,
         *          a grey text with "???" decorations is returned; and
     *          if the Boolean value <CODE>returnNull</CODE> for <CODE>this</CODE> object instance is TRUE,
     *           NULL is returned.
     */
    public String getMessageLongText( int number )
   {
      if ( ( number > 999 ) || ( number < 0 ) )
      {
         throw new IllegalArgumentException( "Invalid message number. The number must be greater than 0 and less than 1000." );
      }

      // Long text comes from a separate connector call but shares the same fallback format as the
      // short text.
      String result = connector.getMessageLongText( messageClass, number, lang );
      if ( result == null )
      {
         return ( returnNull ? null : "???" + messageClass + '/' + number + "???" );
      }
      return result;
   }

    /**
         * Get the detailed long message text and apply it with each numbered parameter at the appropriate place.
         * These texts are identified according to the language and the value of <CODE>number</CODE>.
         * @param   number the value of the message, within the range of 0..999.
         * @param   string_args the parameter string. The most recently specified value for the parameter is used.
         * @param   args the parameter values that are to be supplied in order of their number.
         * @return  the long message text string with each parameter appended at the appropriate place in the messages.
         *          If no text can be found and
         *          the Boolean value <CODE>returnNull</CODE> is FALSE,
         *          a grey text with "???" decorations is returned; and
     *          if the Boolean value <CODE>returnNull</CODE> for <CODE>this</CODE> object instance is TRUE,
     *           NULL is returned.
     */
    public String getMessageLongText( int number, Map string_args, Object[] args )
   {
      if ( ( number > 999 ) || ( number < 0 ) )
      {
         throw new IllegalArgumentException( "Invalid message number. The number must be greater than 0 and less than 1000." );
      }
      if ( args == null )
      {
         throw new NullPointerException( "args==null" );
      }
      if ( string_args == null )
      {
         throw new NullPointerException( "string_args==null" );
      }
      String result = connector.getMessageLongText( messageClass, number, lang );
      if ( result == null )
      {
         return ( returnNull ? null : "???" + messageClass + '/' + number + "???" );
      }
      return TextParser.parseTextAndReplaceParameters( result, args, string_args, locale );
   }

    /**
         * {@inheritDoc}
     */
    @Override
    public Locale getLocale()
   {
      return locale;
   }
    /**
         * Get the ISO Language code of the specified Locale instance.
         * @return  the ISO Language code of this message resource instance.
     */
    public String getLanguage()
   {
      return locale.getLanguage();
   }

    /**
         * Get the ISO Country code of the specified Locale instance.
         * @return  the ISO Country code of this message resource instance.
     */
    public String getCountry()
   {
      return locale.getCountry();
   }
    /**
         * Get the returnNull behavior of this message resource instance.
         * @return  the returnNull behavior of this message resource instance.
     */
    public boolean getReturnNull()
   {
      return returnNull;
   }

}
