package com.sap.vmc.internationalization.impl;

import com.sap.vmc.internationalization.OtrTextResource;

import java.util.Locale;
import java.util.Map;

/**
 * This class initiates an OTR text resource which is named by a corresponding OTR/package.
 * The OTR text resource is accessed through the ABAP connector. The implicit language is made up of language code.
 */
public class RemoteOtrTextResource
   extends
      OtrTextResource
{
   private boolean returnNull = false;
   private Locale locale;
   private AbapConnector connector;
   private String packageName;
   private String lang;
   
       /**
    * Creates a factory for retrieving texts in the given text resource,
    * that is named by a corresponding OTR/package in ABAP system,
    * with the given connector represented by class AbapConnector and locale.
    * @param   connect  is an instance of the subclass of AbapConnector.
    * @param  aReturnNull determines whether <CODE>NULL</CODE> or the corresponding pattern is returned,
               if there is no translated text for the given key and language, or null for the implicit language
    * @param   aPackage is the logical package name.
    * @param   theLocale is the Language of this instance.
    * @throws	NullPointerException if any one of the input parameters is Null.
    */
   RemoteOtrTextResource( AbapConnector connect, boolean aReturnNull, String aPackage, Locale theLocale )
   {
      if ( connect == null )
      {
         throw new NullPointerException( "connector==null" );
      }
      if ( aPackage == null )
      {
         throw new NullPointerException( "pack==null" );
      }
      if ( theLocale == null )
      {
         throw new NullPointerException( "locale==null" );
      }
      this.connector = connect;
      this.returnNull = aReturnNull;
      this.packageName = aPackage;
      // Country is dropped and the SAP language code is derived once; all lookups use lang.
      this.locale = new Locale( theLocale.getLanguage() );
      this.lang = connect.IsoLangToSap( theLocale.getLanguage() );
    }

    /**
     * Creates a factory for retrieving texts in the given text resource,
     * that is named by a corresponding OTR/package in ABAP system,
     * with the given Connector reference to the ABAP system.
     * The locale is the one used by the connector.
     *
     * Because java resources are java objects, the object generated with the invocation of
     * this method can be deallocated automatically by Java system via GC operation.
     *
     * @param   connect  is the connector to the ABAP system, which is represented by class AbapConnector.
     * @param   aReturnNull  determines whether the OTR resource instance returns <CODE>NULL</CODE> or the corresponding pattern if no translated text is given for this key and language,
     *                      or null for the implicit language.
     * @param   aPackage is the logical package name.
     * @throws	NullPointerException if any one of the input parameters is Null.
     */
   RemoteOtrTextResource( AbapConnector connect, boolean aReturnNull, String aPackage )
   {
      if ( connect == null )
      {
         throw new NullPointerException( "connector==null" );
      }

      if ( aPackage == null )
      {
         throw new NullPointerException( "pack==null" );
      }
      this.connector = connect;
      this.returnNull = aReturnNull;
      this.packageName = aPackage;
      // The connector's locale is kept whole, so getCountry may return a value here but not with
      // the other constructor.
      this.locale = connect.getUsingLocale();
      this.lang = connect.IsoLangToSap( locale.getLanguage() );
    }

    /**
     * Get a string for an alias name with long text originated from
     * the specified <CODE>package</CODE> OTR text resource in the ABAP system,
     * with locale specific information.
     * @param	alias 				 is OTR text resource separating identifier.
     * @return  the long text string depending on the current alias name;
     *          if no text is found for the alias
     *          and the Boolean value <CODE>returnNull</CODE> for <CODE>this</CODE> object instance is FALSE,
     *          the alias string with "???" character sequence decorations is returned;
     *          and NULL is returned in the case of TRUE <CODE>returnNull</CODE> for <CODE>this</CODE> object instance.
     * @throws	NullPointerException if alias==null.
     */
   public String getLongText( String alias )
   {
      String result;
      if ( alias == null )
      {
         throw new NullPointerException( "key==null" );
      }
      // Aliases are upper-cased for lookup; the fallback shows the original case, for example
      // ???PKG/myAlias???.
      result = connector.getOtrLongText( packageName, alias.toUpperCase(), lang );

      if ( result == null )
      {
         // A slash string is used here, where the other resources use a char; the output is the
         // same.
         return ( returnNull ? null : "???" + packageName + "/" + alias + "???" );
      }
      return result;
   }


   /**
    * Get a formatted alias hashed long text string with specified number parameter in the ABAP system,
    * with locale specific information.
    * @param	alias 			is OTR text resource separating identifier.
    * @param	string_args the named parameters.
    * @param	args 				the parameter values that are to be supplied in order of their number.
    * @return		the long text string with each parameter appended at the appropriate place in the messages;
    *          if no text is found for the alias
    *          and the Boolean value <CODE>returnNull</CODE> for <CODE>this</CODE> object instance is FALSE,
    *          the OTR alias string bordered on both side by "???" is returned;
    *          and NULL is returned in the case of TRUE <CODE>returnNull</CODE> for <CODE>this</CODE> object instance.
    *
    * @throws	NullPointerException if alias/string_args/args==null
    */
   public String getLongText( String alias, Map string_args, Object[] args )
   {
      String result;
      if ( alias == null )
      {
         throw new NullPointerException( "alias==null" );
      }
      if ( args == null )
      {
         throw new NullPointerException( "args==null" );
      }
      if ( string_args == null )
      {
         throw new NullPointerException( "string_args==null" );
      }
      result = connector.getOtrLongText( packageName, alias.toUpperCase(), lang );

      if ( result == null )
      {
         return ( returnNull ? null : "???" + packageName + "/" + alias + "???" );
      }
      return TextParser.parseTextAndReplaceParameters( result, args, string_args, locale );
   }

    /**
         * Get a short text for a logical key within the ABAP system,
     * depending on the language.
         * @param   key is short text separating identifier.
     * @return  the short text depending on the given key.
         *          If no translated text is given, a grey text will be returned,
         *          which consists both of the key object, and the "???" character sequence.
         *          If the Boolean value <CODE>returnNull</CODE> that can be yielded by <CODE>getReturnNull()</CODE> is TRUE,
     *          <CODE>NULL</CODE> is returned.
     * @throws	NullPointerException if key==null.
     */
    public String getText( String key )
   {
      String result;
      if ( key == null )
      {
         throw new NullPointerException( "key==null" );
      }
      // Short text goes through a separate connector method from long text but follows the same
      // key and fallback rules.
      result = connector.getOtrShortText( packageName, key.toUpperCase(), lang );
      if ( result == null )
      {
         return ( returnNull ? null : "???" + packageName + "/" + key + "???" );
      }
      return result;
    }

    /**
         * Get a formatted hashed short text string with specified number parameter within the ABAP system,
     * with locale specific information.
         * @param   key is short text separating identifier.
     * @param   string_args the named parameters.
         * @param   args the parameter values that are to be supplied in order of their number.
     * @return  the short message text string with each parameter appended at the appropriate place in the messages.
         *          If no translated text is given, the grey text ???Package/Key??? is returned,
         *          and NULL is returned in the case of the Boolean value <CODE>returnNull</CODE> that can be yielded by <CODE>getReturnNull()</CODE> is TRUE.
     * @throws	NullPointerException if key/string_args/args==null.
     */
    public String getText( String key, Map string_args, Object[] args )
   {
      String result;
      if ( key == null ) {
              throw new NullPointerException( "key==null" );
      }
      if ( args == null ) {
              throw new NullPointerException( "args==null" );
      }
      if (string_args == null ) {
              throw new NullPointerException( "string_args==null" );
      }
      result = connector.getOtrShortText( packageName, key.toUpperCase(), lang );

      if ( result == null )
      {
         return ( returnNull ? null : "???" + packageName + "/" + key + "???" );
      }
      return TextParser.parseTextAndReplaceParameters( result, args, string_args, locale );
    }

    /**
     * {@inheritDoc}
     */
    public Locale getLocale()
   {
      return locale;
   }

    /**
     * Get the ISO Language code of the specified Locale instance.
         * @return  the ISO Language code of this OTR text resource instance.
     */
    public String getLanguage()
   {
      return locale.getLanguage();
   }

    /**
     * Get the ISO Country code of the specified Locale instance.
         * @return  the ISO Country code of this OTR text resource instance.
     */
    public String getCountry()
   {
      return locale.getCountry();
   }
    /**
     *
         * @return  the returnNull behavior of this OTR text resource.
     */
    public boolean getReturnNull()
   {
      return returnNull;
   }

}
