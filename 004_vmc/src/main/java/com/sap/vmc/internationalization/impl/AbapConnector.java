package com.sap.vmc.internationalization.impl;

import com.sap.vmc.core.SystemInfo;
import com.sap.vmc.internationalization.download.DownloadException;
import com.sap.vmc.logging.Location;

/**
 *  Connect to the ABAP system and provide data for TextResources.
 */
public abstract class AbapConnector
{

   /**
    * Definition of integer constant CONNECTION_AVAILABLE - JCO connection is available.
    */
   protected static final int CONNECTION_AVAILABLE = 0;
   /**
    * Definition of integer constant CONNECTION_UNAVAILABLE - JCO connection is unavailable.
    */
   protected static final int CONNECTION_UNAVAILABLE = 1;
   /**
    * Definition of integer constant CONNECTION_INITIAL - JCO connection status hasn't been determined yet.
    */
   protected static final int CONNECTION_INITIAL = 2;
   /**
    * Connection state shared by every caller; connect() reads it on each call, and only the non-DW
    * branch sets it to unavailable.
    */
   protected static int status = CONNECTION_INITIAL;
   /**
    * Returned as is once status is CONNECTION_AVAILABLE; connect() itself never assigns it.
    */
   protected static AbapConnector instance;

   /**
    * Download type codes; S selects short messages, L long messages.
    */
   public static final String DOWNLOADTYPE_SHORT_MESSAGES = "S";
   public static final String DOWNLOADTYPE_LONG_MESSAGES = "L";

   /**
    * Converting and mapping of ISO-639 two-digit language code to one-digit SAP language code.
    * @param lang is a string variable to store ISO-639 two-digit language code.
    * @return SAP language code mapping to ISO-639 language code.
    */
   public abstract String IsoLangToSap( String lang );

   /**
    * Converting and mapping of one-digit SAP language code to ISO-639 two-digit language code.
    * @param lang is a string variable to store one-digit SAP language code.
    * @return ISO-639 two-digit language code mapping to SAP language code.
    */
   public abstract String SapLangToIso( final String lang );

   /**
    *  Get a string that comes from a long text of the method <CODE>Textresources.getLongText( String key )</CODE>.
    *  @param pack the logical package name.
    *  @param alias the alias name that tie to a long text in the ABAP system that can be used to access different short and long texts.
    *  @param lang  a string variable to store the language code.
    *  @return The string that comes from the long text database table.
    */
   public abstract String getOtrLongText( final String pack, final String alias, final String lang );

   /**
    *  Get a string that comes from a short text of the method <CODE>Textresources.getText( String )</CODE>.
    *  @param pack the logical package name.
    *  @param key   the id name that can be used to access different short texts.
    *  @param lang  a string to store a one-digit language code.
    *  @return The string that comes from the short text database table.
    */
   public abstract String getOtrShortText( final String pack, final String key, final String lang );

   /**
    *   Get a string the comes from a short text of the method <CODE>MessageResources.getMessage( int )</CODE>.
    * @param messageClass  the logical message class.
    * @param number     the number of message which is the same as key.
    * @param lang       the language code.
    * @return the short message text.
    */
   public abstract String getMessageText( final String messageClass, final int number, final String lang );

   /**
    *   Get a string the comes from a long text of the method <CODE>MessageResources.getMessageLongText( int )</CODE>.
    * @param messageClass  the logical message class.
    * @param number     the number of message which is the same as key.
    * @param lang       the language code.
    * @return the long message text.
    */
   public abstract String getMessageLongText( final String messageClass, final int number, final String lang );

   /**
    * Get a string the comes from a long text of the method <CODE>TextResources.getText( String key )</CODE>.
    * @param docClass the logical document class.
    * @param dokName  the name that can be used to access different long texts.
    * @param lang     the one-digit language code.
    * @return The string that comes from the long text database table.
    */
   public abstract String getDoktlText( final String docClass, final String dokName, final String lang );

   /**
    * Get the HTML representation of a long text.
    *
    * @param docClass the logical document class.
    * @param dokName  the name that can be used to access different long texts.
    * @param lang     the one-digit language code.
    * @return The string that comes from the long text database table.
    */
   public abstract String getDoktlHtmlText( final String docClass, final String dokName, final String lang );

   /**
    * Get an array of the lines that comes from a long text of the method <CODE>TextResources.getSapScriptLines( String key )</CODE>.
    * @param docClass the logical document class.
    * @param dokName  the name that can be used to access different long texts.
    * @param lang     the one-digit language code.
    * @return the lines of the long text.
    */
   public abstract java.util.ArrayList getDoktlTextLines( final String docClass, final String dokName, final String lang );

   /**
    * Download methods write texts for the given package and locale below the given directory and
    * report any failure as DownloadException.
    */
   public abstract void downloadAllMessages( java.io.File path, final String pack, final java.util.Locale locale, final String rb_suffix ) throws DownloadException;

   public abstract void downloadSelectedMessages( java.io.File path, final String pack, final int[] msgNumbers, final java.util.Locale locale, final String rb_suffix ) throws DownloadException;

   public abstract void downloadDoktlTexts( java.io.File path, final String pack, final String key, final java.util.Locale locale ) throws DownloadException;

   public abstract void downloadDoktlTextsExtended( java.io.File path, final String pack, final String key, final java.util.Locale locale ) throws DownloadException;
    
   public abstract void downloadDoktlTextsHtml( java.io.File path, final String pack, final String key, final java.util.Locale locale ) throws DownloadException;

   /**
    * Takes three target directories, one for each long text form: plain, extended and HTML.
    */
   public abstract void downloadSelectedDoktlTexts( java.io.File pathT, java.io.File pathE, java.io.File pathH, final String[] keys, final String pack, final java.util.Locale locale ) throws DownloadException;

   public abstract void downloadOtrTexts( java.io.File pathShort, java.io.File pathLong, final String pack, final java.util.Locale locale ) throws DownloadException;

   public abstract java.util.Locale getUsingLocale();

   public abstract java.util.HashMap getAllNumberedTexts( final String pack, final String aLang );

   private static Location loc = Location.getLocation( AbapConnector.class );

   /**
    *  Connect to the ABAP system according to the connection status and, if that hasn't been determined yet,
    *  the engine type retrieved from SystemInfo. In DW scenario the connector is created by method connect2DW of JcoHelper,
    *  in DWJ scenario by method connect2DWJ of JcoHelper; otherwise this method returns null.
    *  @return  the connector, or null if no connection is available.
    */
   public static AbapConnector connect()
   {
      // No locking, so concurrent first calls may each run the engine type check.
      switch ( status )
      {

         case CONNECTION_AVAILABLE :
            return instance;

         case CONNECTION_UNAVAILABLE :
            return null;

         case CONNECTION_INITIAL :
            // Engine type 1 selects the DW connection and 2 the DWJ connection; any other value
            // turns off remote access for the rest of the run.
            int engType = SystemInfo.getEngineType();
            // DW scenario
            if ( engType == 1 )
            {
               // Status is not set on this path, so later calls reach this branch again unless the
               // helper records the outcome.
               return JcoHelper.connect2DW();
            }
            // DWJ scenario
            else if ( engType == 2 )
            {
               return JcoHelper.connect2DWJ();
            }
            else
            {
               // Recorded before returning, so later calls take the quick null path and skip
               // SystemInfo.
               status = CONNECTION_UNAVAILABLE;
               loc.pathT( "No JCO connection is permitted! The JTS Internationalization supports JCO connection only in DW scenario." );
               return null;
            }

         // Reached only if status holds a value other than the three constants.
         default :
            loc.pathT( "The running system status can't be determined, in this case only local internationalization is provided !" );
            return null;
         
      }
   }

}
