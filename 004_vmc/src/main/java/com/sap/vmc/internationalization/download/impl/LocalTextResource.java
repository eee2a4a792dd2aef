package com.sap.vmc.internationalization.download.impl;

import com.sap.vmc.classload.impl.RelevantClassLoaderAccessor;
import com.sap.vmc.internationalization.ResourceException;
import com.sap.vmc.internationalization.TextResource;
import com.sap.vmc.internationalization.impl.TextParser;
import com.sap.vmc.logging.Location;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resolves texts of one document class by upper-cased key from a single required bundle.
 */
public class LocalTextResource extends TextResource {

  /**
   * The tracing location.
   */
  private static Location loc = Location.getLocation( LocalTextResource.class );

  private boolean returnNull = false;

  private Locale locale;

  private String documentClass;

  private ResourceBundle localResource;

  /**
   * Creates a new <code>LocalTextResource</code> instance.
   * 
   *
   * @param returnNull determines what should be returned as message when the requested text is not available:
   * null or warning string
   * @param documentClass the name of the class (download unit)
   * @param locale the language of the texts
   * @exception ResourceException thrown when no suited resources were
   *      found
   */
  public LocalTextResource( boolean returnNull, String documentClass, Locale locale ) 
      throws ResourceException {
    if ( documentClass == null ) {
      throw new NullPointerException( "documentClass==null" );
    } // end of if ()
    if ( locale == null ) {
      throw new NullPointerException( "locale==null" );
    } // end of if ()
    this.returnNull = returnNull;
    this.documentClass = documentClass;
    // Only the language is kept. The lookup below still uses the full locale passed in.
    this.locale = new Locale( locale.getLanguage() );
    // The base name is "TXT_" plus the adjusted class name. For example, "/d/e" becomes
    // "TXT_!d!e".
    StringBuffer base = new StringBuffer( "TXT_" );
    base.append( LocalMessageResource.getNSResourceName( this.documentClass ) );
    try {
      // Unlike the message and OTR resources, this bundle is mandatory. After construction,
      // localResource is never null.
      this.localResource = ResourceBundle.getBundle( base.toString(), locale, RelevantClassLoaderAccessor.get() );
    } catch ( MissingResourceException exp ) {
      // The MissingResourceException is kept as the cause.
      throw new ResourceException ( "The resource " + base + " cannot" +
          " be found! ", exp );
    }
  }


  /**
   * Creates a new <code>LocalTextResource</code> instance according
   * to the English locale by default.
   * 
   *
   * @param returnNull determines what should be returned as message when the requested text is not available:
   * null or warning string
   * @param documentClass the name of the class (download unit)
   * @exception ResourceException thrown when no suited resources were
   *      found
   */
  public LocalTextResource( boolean returnNull, String documentClass )
      throws ResourceException {
    if ( documentClass == null ) {
      throw new NullPointerException( "documentClass==null" );
    } // end of if ()
    this.returnNull = returnNull;
    this.documentClass = documentClass;
    // There is no locale parameter, so ENGLISH is used for both the lookup and this.locale.
    this.locale = Locale.ENGLISH;
    StringBuffer base = new StringBuffer( "TXT_" );
    base.append( LocalMessageResource.getNSResourceName( this.documentClass ) );
    try {
      this.localResource = ResourceBundle.getBundle( base.toString(), locale, 
          RelevantClassLoaderAccessor.get() );
    } catch ( MissingResourceException exp ) {
      throw new ResourceException ( "The resource " + base + " cannot" +
          " be found! ", exp );
    }
  }

  /**
   * Returns a text given its key. If such message was not found, the
   * method returns <code>null</code> or a warning string in the format
   * "???full text class name/key???".
   * The text class name is given with the syntax:
   * dirname/dirname/filename (e.g. "sap/com/texts").
   *
   * @param key the key of the text
   * @return the search result
   */
  public String getText( String key ) {
    if ( key == null ) {
      throw new NullPointerException( "key==null" );
    } // end of if ()
    try {
      // No null check is needed because the constructors guarantee the bundle. The key is
      // upper-cased, so "title" is looked up as "TITLE".
      return this.localResource.getString( key.toUpperCase() );
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        StringBuffer filename = new StringBuffer( "TXT_" );
        filename.append( LocalMessageResource.getNSResourceName( documentClass ) );
        filename.append( '_' );
        filename.append( this.locale.getLanguage() );
        loc.pathT( "The key \"" + key +
            "\" is not specified in \"" + filename.toString() + 
            ".properties\" file." );
      } // end of if ()
    }
    // This point is reached only when the key is missing from the bundle.
    if ( this.returnNull ) {
      return null;
    } // end of if ()
    // The fallback keeps the caller's key case and the unadjusted class name.
    return "???" + this.documentClass + '/' + key + 
        "???";
  }

  /**
   * Returns a text given its key. If such message was not found, the
   * method returns <code>null</code> or a warning string in the format
   * "???full text class name/key???".
   * The text class name is given with the syntax:
   * dirname/dirname/filename (e.g. "sap/com/texts").
   *
   * @param key the key of the text
   * @param string_args an array of strings to be substituted in the
   *      text
   * @param args an array of objects to be substituted in the text
   * @return the search result
   */
  public String getText( String key, Map string_args, Object[] args ) {
    String msg;
    if ( key == null ) {
      throw new NullPointerException( "key==null" );
    } // end of if ()
    if ( args == null ) {
      throw new NullPointerException( "args==null" );
    } // end of if ()
    if ( string_args == null ) {
      throw new NullPointerException( "string_args==null" );
    } // end of if ()
    try {
      // Only MissingResourceException is caught. TextParser failures propagate.
      msg = this.localResource.getString( key.toUpperCase() );
      return TextParser.parseTextAndReplaceParameters( msg, args,
          string_args, locale );
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        StringBuffer filename = new StringBuffer( "TXT_" );
        filename.append( LocalMessageResource.getNSResourceName( documentClass ) );
        filename.append( '_' );
        filename.append( this.locale.getLanguage() );
        loc.pathT( "The key \"" + key +
            "\" is not specified in \"" + filename.toString() + 
            ".properties\" file." );
      } // end of if ()
    }
    if ( this.returnNull ) {
      return null;
    } // end of if ()
    // The fallback string is returned without substitution.
    return "???" + this.documentClass + '/' + key + 
        "???";
  }

  /**
   * Returns the default texts language for this resource.
   *
   * @return the locale object
   */
  public Locale getLocale() {
    return this.locale;
  }

  /**
   * Returns the default texts language for this resource.
   *
   * @return the texts language
   */
  public String getLanguage() {
    return this.locale.getLanguage();
  }

  /**
   * Returns the default texts country for this resource.
   *
   * @return the texts country
   */
  public String getCountry() {
    return this.locale.getCountry();
  }

  /**
   * Returns the value of the returnNull parameter. If it is
   * <code>TRUE</code> the resource will return <code>null</code>
   * values whenever a given message was not found.
   *
   * @return the value of the parameter
   */
  public boolean getReturnNull() {
    return this.returnNull;
  }

}
