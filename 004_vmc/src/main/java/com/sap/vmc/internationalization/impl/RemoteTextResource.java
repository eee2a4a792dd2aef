package com.sap.vmc.internationalization.impl;

import com.sap.vmc.internationalization.TextResource;

import java.util.Locale;
import java.util.Map;

/**
 * This class initiates a text resource. The text resource is accessed through the ABAP connector.
 */
public class RemoteTextResource
   extends
      TextResource
{
   private boolean returnNull = false;
   private Locale locale;
   private AbapConnector connector;
   private String docClass;
   private String lang;
   
    /**
         * Create a factory for retrieving texts from the given text resource
         * specified in the ABAP system,
         * with the given Connector reference to the ABAP system
         * and the document class.
         *
         * Because java resources are java objects, the object generated with the invocation of
         * this method will be deallocated automatically by Java system via GC operation.
         *
         * @param connect  is the connector of ERP sytem.
         * @param   aReturnNull  determines whether the text resource instance returns <CODE>NULL</CODE> or the corresponding pattern if no translated text is given for this key and language,
         *                      or null for the implicit language.
         * @param   aDocClass    is the logical document class in ABAP system.
         * @param   theLocale is the implicit locale.
         * @throws	NullPointerException if any one of the input parameters is Null.
         */
   RemoteTextResource( AbapConnector connect, boolean aReturnNull, String aDocClass, Locale theLocale )
   {
      if ( connect == null )
      {
         throw new NullPointerException( "connector==null" );
      }
      if ( aDocClass == null )
      {
         throw new NullPointerException( "docClass==null" );
      }
      if ( theLocale == null )
      {
         throw new NullPointerException( "locale==null" );
      }
      this.connector = connect;
      this.returnNull = aReturnNull;
      this.docClass = aDocClass;
      // Country part is dropped; the SAP language code is computed once for all lookups.
      this.locale = new Locale( theLocale.getLanguage() );
      this.lang = connect.IsoLangToSap( theLocale.getLanguage() );
    }

    /**
         * Creates a factory for retrieving texts from the given text resource
         * specified by the given document class.
         * The locale is the one used by the connector.
         *
         * Because java resources are java objects, the object generated with the invocation of
         * this method will be deallocated automatically by Java system via GC operation.
         *
         * @param connect  is the connector of ERP sytem.
         * @param   aReturnNull  determines whether the text resource instance returns <CODE>NULL</CODE> or the corresponding pattern if no translated text is given for this key and language,
         *                      or null for the implicit language.
         * @param   aDocClass    is the logical document class in ABAP system.
         * @throws	NullPointerException if any one of the input parameters is Null.
         */
   RemoteTextResource( AbapConnector connect, boolean aReturnNull, String aDocClass )
   {
      if ( connect == null )
      {
         throw new NullPointerException( "connector==null" );
      }
      if ( aDocClass == null )
      {
         throw new NullPointerException( "docClass==null" );
      }
      this.connector = connect;
      this.returnNull = aReturnNull;
      this.docClass = aDocClass;
      // The connector's locale is used whole, country included.
      this.locale = connect.getUsingLocale();
      this.lang = connect.IsoLangToSap( locale.getLanguage() );
    }

    /**
     * Get a string that comes from the long text specified by the given key in the ERP system.
         * @param key is long text object separating identifier.
     * @return The string that comes from the long text database table.
     *          If no translated text is given, a grey text will be returned, which consists both of the key object and the "???" character sequence;
     *          NULL is returned in the case of the Boolean value <CODE>returnNull</CODE> that can be yielded by <CODE>getReturnNull()</CODE> is TRUE.
         * @throws	NullPointerException if key==null.
     */
    public String getText( String key )
   {
      String result;
      if ( key == null )
      {
         throw new NullPointerException( "key==null" );
      }

      // Keys are upper-cased before lookup; the fallback text shows the key as given.
      result = connector.getDoktlText( docClass, key.toUpperCase(), lang );
      if ( result == null )
      {
         return ( returnNull ? null : "???" + docClass + '/' + key + "???" );
      }
      return result;
   }

    /**
         * Get a string representation of the long text specified by the given key in the ERP system,
     * and applies it with each numbered parameter at the appropriate place.
         * @param key is the object name of long text.
     * @param   string_args the named parameters.
         * @param   args the parameter values that are to be supplied in order of their number.
     * @return  the long text with its parameters replaced.
     *          If no translated text is given, the grey text ???DocClass/Key??? is returned,
         *          and NULL is returned in the case of the Boolean value <CODE>returnNull</CODE> that can be yielded by <CODE>getReturnNull()</CODE> is TRUE.
     * @throws	NullPointerException if key/string_args/args==null.
     */
    public String getText( String key, Map string_args, Object[] args )
   {
      String result;
      if ( key == null )
      {
         throw new NullPointerException( "key==null" );
      }
      if ( args == null )
      {
         throw new NullPointerException( "args==null" );
      }
      if ( string_args == null )
      {
         throw new NullPointerException( "string_args==null" );
      }
      result = connector.getDoktlText( docClass, key.toUpperCase(), lang );
      if ( result == null )
      {
         return ( returnNull ? null : "???" + docClass + '/' + key + "???" );
      }

      // Placeholders are replaced only in found text; the fallback text is returned raw.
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
     *  @return  the ISO Language code of this text resource instance.
     */
    public String getLanguage()
   {
      return locale.getLanguage();
   }

    /**
         * Get the ISO Country code of the specified Locale instance.
         * @return  the ISO Country code of this text resource instance.
     */
    public String getCountry()
   {
      return locale.getCountry();
   }
    /**
     *
         * @return  the returnNull behavior of this text resource instance.
     */
    public boolean getReturnNull()
   {
      return returnNull;
   }

}
