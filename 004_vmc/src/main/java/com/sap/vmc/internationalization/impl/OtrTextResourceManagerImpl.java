package com.sap.vmc.internationalization.impl;

import com.sap.vmc.internationalization.OtrTextResource;
import com.sap.vmc.internationalization.OtrTextResourceManager;
import com.sap.vmc.internationalization.ResourceException;
import com.sap.vmc.internationalization.download.impl.LocalOtrTextResource;
import com.sap.vmc.logging.Location;

import java.util.Locale;

/**
 * This class initiates a OTR text resource.
 *
 */
public class OtrTextResourceManagerImpl
   implements
      OtrTextResourceManager
{
   private String packageName;

   /**
    * Creates a factory for retrieving localized OTR texts in/from a given package.
    * @param   packageName is the name of corresponding OTR package in database of sap ABAP system.
    */
   OtrTextResourceManagerImpl( String packageName )
   {
      if ( packageName == null )
      {
         throw new NullPointerException( "The parameter \"packageName\" is null." );
      }
      // Stored in upper case, so "abc" and "ABC" name the same package.
      this.packageName = packageName.toUpperCase();
   }


   /**
    * Creates a default text resource instance. This method behaves exactly the same as the method <CODE>getOTRTextResource( true )</CODE>.
    * @see   #getOTRTextResource(boolean)
    * @return   an instance of OtrTextResource.
    */
   public OtrTextResource getOTRTextResource() throws ResourceException
   {
    return getOTRTextResource( true );
  }

  /**
   * Creates a default text resource instance.
   * If The TRUE value has been set for parameter <CODE>returnNull</CODE>, this instance will return <CODE>NULL</CODE>
   * by calling one of the <CODE>getText</CODE> methods if no text can be found for the given key and language.
   * Otherwise, the key string, bordered on both sides by "???" is displayed when a search for the given key or language fails.
   * @param   returnNull determines whether the returned object instance returns <CODE>NULL</CODE> in
   *          the case <CODE>getText</CODE> cannot find a text for the specified key and language.
   * @see   #getOTRTextResource()
   * @return   an instance of OtrTextResource.
   */
  public OtrTextResource getOTRTextResource( boolean returnNull ) throws ResourceException
  {

    // Prefers the ABAP system, and falls back to local resource files when connect() returns null.
    AbapConnector connector = AbapConnector.connect();
    if ( connector != null )
    {
      // The check avoids building the message string when path tracing is off.
      if ( loc.bePath() )
      {
              loc.pathT( "The database of ABAP system is used for localization of OTR texts in \'" + packageName + "\' OTR package." );
      }
      return new RemoteOtrTextResource( connector, returnNull, packageName );
    }
    // Logged on every fallback call, not just the first.
    loc.pathT( "There is no connection to the ABAP system, all necessary resources used by JTS Internationalization will be loaded from resource files on the local machine." );
    return new LocalOtrTextResource( returnNull,  packageName );
  }


  /**
   * Creates a default text resource instance, whose locale is set to be the specified locale, except that the country part of
   * the locale is set to be empty.
   * @see   #getOTRTextResource(Locale, boolean)
   * @param   locale is the implicit locale.
   * @return   an instance of OtrTextResource.
   */
  public OtrTextResource getOTRTextResource( Locale locale ) throws ResourceException
  {
    return getOTRTextResource( locale, true );
  }

  /**
   * Creates a default text resource instance, whose locale is set to be the specified locale, except that the country part of
   * the locale is set to be empty.
   * The Boolean value <CODE>returnNull</CODE> determines whether the text resource instance
   * returns <CODE>NULL</CODE> (as a return value for methods <CODE>getLongText</CODE> and <CODE>getText</CODE>), if no translated text is
   * available for the given key. If the value TRUE has been set for <CODE>returnNull</CODE>, <CODE>NULL</CODE> is returned. Otherwise, a grey text is returned,
   * which consists both of the key object, and the "???" character sequence.
   * @param locale implicit locale.
   * @param returnNull  specify the manner of the method behavior.
   * @see   #getOTRTextResource(Locale)
   * @see   #getOTRTextResource(boolean)
   * @return   an instance of OtrTextResource.
   */
  public OtrTextResource getOTRTextResource( Locale locale, boolean returnNull ) throws ResourceException
  {

    // Same remote or local choice as the locale-free overload, with the locale passed on.
    AbapConnector connector = AbapConnector.connect();
    if ( connector != null )
    {
      if ( loc.bePath() )
      {
              loc.pathT( "The database of ABAP system is used for localization of OTR texts in \'" + packageName + "\' OTR package." );
      }
      return new RemoteOtrTextResource( connector, returnNull, packageName, locale );
    }
    loc.pathT( "There is no connection to the ABAP system, all necessary resources used by JTS Internationalization will be loaded from resource files on the local machine." );
    return new LocalOtrTextResource( returnNull, packageName, locale );
  }


   private static Location loc = Location.getLocation( OtrTextResourceManagerImpl.class );
}
