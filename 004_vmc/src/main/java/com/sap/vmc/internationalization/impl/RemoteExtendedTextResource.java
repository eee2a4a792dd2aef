package com.sap.vmc.internationalization.impl;

import com.sap.vmc.internationalization.ExtendedTextResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * This class initiates an extended text resource.
 * The extended text resource is accessed through the ABAP connector. The implicit language is made up of language code.
 */
public class RemoteExtendedTextResource
   extends
      ExtendedTextResource
{
   private boolean returnNull = false;
   private Locale locale;
   private AbapConnector connector;
   private String docClass;
   private String lang;
   
    /**
         * Creates a factory for retrieving texts of the given document class in the ERP system,
         * that are part of the given extended text resource. This resource is
         * initialized with the given AbapConnector and the document class.
         *
         * @param connect  connects to the ABAP system.
         * @param   aReturnNull  determines whether the extended text resource instance returns <CODE>NULL</CODE> or the corresponding pattern if no translated text is given for this key and language,
         *                      or null for the implicit language 
         * @param   aDocClass    is the name of corresponding rooted class path of an extended text resource.
         * @param   theLocale is the instance of implicit locale.
         * @throws	NullPointerException if any one of the input parameters is Null.
         */
   RemoteExtendedTextResource( AbapConnector connect, boolean aReturnNull, String aDocClass, Locale theLocale )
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
      // Only the language is kept, so for example de_CH becomes de; the SAP language code is
      // derived from it once here.
      this.locale = new Locale( theLocale.getLanguage() );
      this.lang = connect.IsoLangToSap( theLocale.getLanguage() );
   }

    /**
         * Creates a factory for retrieving texts of the given document class,
         * that are part of the given extended text resource. This resource is
         * initialized with the given AbapConnector and the document class.
         * The locale is the one used by the connector.
         * Since Java resources are Java objects, the one generated with the invocation of this method can be deallocated automatically via the Java garbage collector.
         * @param connect  is the connector of ABAP sytem.
         * @param   aReturnNull  determines whether the extended text resource instance returns <CODE>NULL</CODE> or the corresponding pattern if no translated text is given for this key and language,
         *                      or null for the implicit language.
         * @param   aDocClass is the logical document class in ABAP system.
         * @throws	NullPointerException if any one of the input parameters is Null.
         */
   RemoteExtendedTextResource( AbapConnector connect, boolean aReturnNull, String aDocClass )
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
      // The connector's locale is used as it is, with its country kept, unlike the other
      // constructor; a null locale would fail on the next line.
      this.locale = connect.getUsingLocale();
      this.lang = connect.IsoLangToSap( locale.getLanguage() );
   }

   /**
    * Get the HTML representation of the ERP long text object <CODE>dokName</CODE>.
    * @param	dokName 				  is the name of the long text (e.g. "FRMW" )
    * @return the HTML text, or a grey text with "???" decorations (NULL if <CODE>returnNull</CODE> is TRUE) if no text is found.
    * @throws	NullPointerException if dokName==null.
    */
   public String getHTMLText( String dokName )
   {
      String result;
      if ( dokName == null )
      {
         throw new NullPointerException( "name==null" );
      }
      
      // Document names are upper-cased before lookup, while the fallback text shows the name as
      // the caller gave it.
      result = connector.getDoktlHtmlText( docClass, dokName.toUpperCase(), lang );
      if ( result == null )
      {
         // Fallback looks like ???docClass/name???, for example ???DC/frmw???.
         return ( returnNull ? null : "???" + docClass + '/' + dokName + "???" );
      }
      return result;
   }

   /**
    * {@inheritDoc}
    */
   public String getHTMLText( String dokName, Map string_args, Object[] args )
   {
      String result;
      if ( dokName == null )
      {
         throw new NullPointerException( "name==null" );
      }
      if ( args == null )
      {
         throw new NullPointerException( "args==null" );
      }
      if ( string_args == null )
      {
         throw new NullPointerException( "string_args==null" );
      }
      result = connector.getDoktlHtmlText( docClass, dokName.toUpperCase(), lang );
      if ( result == null )
      {
         return ( returnNull ? null : "???" + docClass + '/' + dokName + "???" );
      }

      // Ampersand entities are turned back into characters before parameter replacement; the
      // one-argument overload leaves them as they are.
      result = result.replace( "&amp;", "&" );

      return TextParser.parseTextAndReplaceParameters( result, args, string_args, locale );
   }

   /**
    * {@inheritDoc}
    */
   public Iterator getSapScriptLines( String dokName )
   {

      //Query long text from DB here

      if ( dokName == null )
      {
         throw new NullPointerException( "name==null" );
      }
      ArrayList iterator = connector.getDoktlTextLines( docClass, dokName.toUpperCase(), lang );

      // Both a null and an empty list from the connector become null, so callers must check for
      // null rather than an empty iterator.
      if ( ( iterator == null ) || ( iterator.size() < 1 ) )
      {
         return null;
      }
      return iterator.iterator();
   }

   /**
    * {@inheritDoc}
    */
   public Iterator getSapScriptLines( String dokName, Map string_args, Object[] args )
   {

      //Query long text from DB here

      if ( dokName == null )
      {
         throw new NullPointerException( "name==null" );
      }
      if ( args == null )
      {
         throw new NullPointerException( "args==null" );
      }
      if ( string_args == null )
      {
         throw new NullPointerException( "string_args==null" );
      }
      ArrayList iterator = connector.getDoktlTextLines( docClass, dokName.toUpperCase(), lang );

      if ( ( iterator == null ) || ( iterator.size() < 1 ) )
      {
         return null;
      }
      else
      {
         Iterator i = ( iterator ).iterator();
         SAPScriptLineImpl line;
         while ( i.hasNext() )
         {
            // Each element must be a SAPScriptLineImpl, or a ClassCastException follows.
            line = (SAPScriptLineImpl)i.next();
            // Changes the line objects in the connector's list in place; a cached list would stay
            // changed for later callers.
            line.text = TextParser.parseTextAndReplaceParameters( line.text, args, string_args, locale );
         }

         return iterator.iterator();
      }
   }

   /**
    * Get a text for a dokName, depending on the language. If there is no translated text and the Boolean value <CODE>returnNull</CODE> has been set to be FALSE,
    * a grey text is returned, which consists both of the dokName object, and the "???" character sequence;
    * If there is no translated text and the Boolean value <CODE>returnNull</CODE> has been set to be TRUE,
    *null is returned.
    * This method throws a NullPointerException if key is null.
    *  @param   dokName is the text separating identifier.
    *  @return  the text on the premises of no non-translated text happens, otherwise a grey text with "???" decorations is returned;
    *           and NULL is returned if the Boolean value <CODE>returnNull</CODE> for <CODE>this</CODE> object instance is TRUE.
    *  @throws  NullPointerException if key==null.
    */
   public String getText( String dokName )
   {
      String result;
      if ( dokName == null )
      {
         throw new NullPointerException( "key==null" );
      }
      // Plain text lookup by upper-cased name; the raw text is returned with no parameter parsing.
      result = connector.getDoktlText( docClass, dokName.toUpperCase(), lang );
      if ( result == null )
      {
         return ( returnNull ? null : "???" + docClass + '/' + dokName + "???" );
      }
      return result;
   }

   /**
    * {@inheritDoc}
    */
   public String getText( String dokName, Map string_args, Object[] args )
   {
      String result;
      if ( dokName == null )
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
      result = connector.getDoktlText( docClass, dokName.toUpperCase(), lang );
      if ( result == null )
      {
         return ( returnNull ? null : "???" + docClass + '/' + dokName + "???" );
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
    * @return  the ISO Language code of this extended text resource instance.
    */
   public String getLanguage()
   {
      return locale.getLanguage();
   }

   /**
    * Get the ISO Country code of the specified Locale instance.
    * @return  the ISO Country code of this extended text resource instance.
    */
   public String getCountry()
   {
      return locale.getCountry();
   }

   /**
    *
    * @return  the returnNull behavior of this extended text resource instance.
    */
   public boolean getReturnNull()
   {
      return returnNull;
   }
 
}
