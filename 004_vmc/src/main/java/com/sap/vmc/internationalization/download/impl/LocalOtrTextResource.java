package com.sap.vmc.internationalization.download.impl;

import com.sap.vmc.classload.impl.RelevantClassLoaderAccessor;
import com.sap.vmc.internationalization.OtrTextResource;
import com.sap.vmc.internationalization.ResourceException;
import com.sap.vmc.internationalization.impl.TextParser;
import com.sap.vmc.logging.Location;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resolves OTR texts of one package by string key from optional short and long bundles. Keys are
 * upper-cased before lookup.
 */
public class LocalOtrTextResource extends OtrTextResource {

  /**
   * The tracing location.
   */
  private static Location loc = Location.getLocation( LocalOtrTextResource.class );

  private boolean returnNull = false;

  private Locale locale;

  private String packName;

  private ResourceBundle localResource;

  private ResourceBundle localResourceLong;

  /**
   * Creates a new <code>LocalOtrTextResource</code> instance.
   * 
   *
   * @param returnNull determines what should be returned as message when the requested OTR text is not available:
   * null or warning string
   * @param pack the name of the OTR package (download unit)
   * @param locale the language of the OTR texts
   * @exception ResourceException thrown when no suited resources were
   *      found
   */
  public LocalOtrTextResource( boolean returnNull, String pack, Locale locale ) throws ResourceException {
    // The exception message says "documentClass" even though the parameter is the package name.
    if ( pack == null ) {
      throw new NullPointerException( "documentClass==null" );
    } // end of if ()
    if ( locale == null ) {
      throw new NullPointerException( "locale==null" );
    } // end of if ()
    this.returnNull = returnNull;
    this.packName = pack;
    // Only the language is kept, so getCountry() returns an empty string. The bundle lookups still
    // use the full locale passed in.
    this.locale = new Locale( locale.getLanguage() );
    // The base name is "OTR_" plus the package name adjusted by
    // LocalMessageResource.getNSResourceName. For example, "/p/q" becomes "OTR_!p!q".
    StringBuffer base = new StringBuffer( "OTR_" );
    base.append( LocalMessageResource.getNSResourceName( this.packName ) );
    // Set to true if either the short or the long bundle loads.
    boolean resources_available = false;
    try {
      // This uses the single-argument class loader accessor. Unlike LocalMessageResource, there is
      // no choice of context class loader.
      this.localResource = ResourceBundle.getBundle( base.toString(), locale, RelevantClassLoaderAccessor.get() );
      resources_available = true;
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        loc.pathT( "The resource bundle file \"" + base.toString() + '_' 
            + locale.getLanguage() + ".properties" + "\" for OTR short texts of \"" 
            + pack + "\" package is missing." );
      } // end of if ()
      // A null short bundle makes getText return the fallback without tracing.
      this.localResource = null;
    }
    try {
      // This mutates the shared buffer, so the long name is always the short name plus "_LONG". It
      // must run after the short lookup.
      base.append( "_LONG" );
      this.localResourceLong = ResourceBundle.getBundle( base.toString(), locale, RelevantClassLoaderAccessor.get() );
      resources_available = true;
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        loc.pathT( "The resource bundle file \"" + base.toString() + '_' 
            + locale.getLanguage() + ".properties" + "\" for OTR long texts of \"" 
            + pack + "\" package is missing." );
      } // end of if ()
      this.localResourceLong = null;
    }
    // The constructor fails only when both bundles are missing.
    if ( !resources_available ) {
      throw new ResourceException ( "There are no resource files for \"" + 
          pack + "\" OTR package." );
    } // end of if ()
  }

  /**
   * Creates a new <code>LocalOtrTextResource</code> instance 
   * according to the English locale by default.
   *
   * @param returnNull determines what should be returned as message when the requested OTR text is not available:
   * null or warning string
   * @param pack the name of the OTR package
   * @exception ResourceException thrown when no suited resources were
   *      found
   */
  public LocalOtrTextResource( boolean returnNull, String pack ) throws ResourceException {
    if ( pack == null ) {
      throw new NullPointerException( "documentClass==null" );
    } // end of if ()
    this.returnNull = returnNull;
    this.packName = pack;
    // There is no locale parameter here, so lookups and this.locale are ENGLISH.
    this.locale = Locale.ENGLISH;
    StringBuffer base = new StringBuffer( "OTR_" );
    // The same naming as the other constructor applies: "OTR_" plus the adjusted package name.
    base.append( LocalMessageResource.getNSResourceName( packName ) );
    boolean resources_available = false;
    try {
      this.localResource = ResourceBundle.getBundle( base.toString(), locale, RelevantClassLoaderAccessor.get() );
      resources_available = true;
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        loc.pathT( "The resource bundle file \"" + base.toString() + '_' 
            + locale.getLanguage() + ".properties" + "\" for OTR short texts of \"" 
            + packName + "\" package is missing." );
      } // end of if ()
      this.localResource = null;
    }
    try {
      // This appends to the same buffer as the short lookup, so the long name is the short name
      // plus "_LONG".
      base.append( "_LONG" );
      this.localResourceLong = ResourceBundle.getBundle( base.toString(), locale, RelevantClassLoaderAccessor.get() );
      resources_available = true;
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        loc.pathT( "The resource bundle file \"" + base.toString() + '_' 
            + locale.getLanguage() + ".properties" + "\" for OTR long texts of \"" 
            + packName + "\" package is missing." );
      } // end of if ()
      this.localResourceLong = null;
    }
    // Having one of the two bundles is enough to construct the instance.
    if ( !resources_available ) {
      throw new ResourceException ( "There are no resource files for \"" + 
          packName + "\" OTR package." );
    } // end of if ()
  }

  /**
   * Returns an OTR long text given its key. If such text was not
   * found, the method returns <code>null</code> or a warning string in
   * the format "???full class name/key???". The class name is given
   * with the syntax: dirname/dirname/filename (e.g. "sap/com/texts").
   *
   * @param name the key of the OTR long text
   * @return the search result
   */
  public String getLongText( String name ) {
    if ( name == null ) {
      throw new NullPointerException( "name==null" );
    } // end of if ()
    try {
      if ( this.localResourceLong != null ) {
        // The key is upper-cased, so bundle keys must be upper case. For example, "title" is
        // looked up as "TITLE".
        return this.localResourceLong.getString( name.toUpperCase() );
      } // end of if ()
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        StringBuffer filename = new StringBuffer( "OTR_" );
        filename.append( LocalMessageResource.getNSResourceName( packName ) );
        filename.append( "_LONG" );
        filename.append( '_' );
        filename.append( this.locale.getLanguage() );
        // The trace shows the key as the caller passed it, not upper-cased.
        loc.pathT( "The key \"" + name +
            "\" is not specified in \"" + filename.toString() + 
            ".properties\" file." );
      } // end of if ()
    }
    // The fallback keeps the caller's original key case and the unadjusted package name. For
    // example, "???p/q/title???".
    return ( this.returnNull ? null : "???" + this.packName + 
             '/' + name + "???" );
  }

  /**
   * Returns an OTR long text given its key. If such text was not
   * found, the method returns <code>null</code> or a warning string in
   * the format "???full class name/key???". The class name is given
   * with the syntax: dirname/dirname/filename (e.g. "sap/com/texts").
   *
   * @param name the key of the OTR text
   * @param string_args an array of strings to be substituted in the
   *      text
   * @param args an array of objects to be substituted in the text
   * @return the search result
   */
  public String getLongText( String name, Map string_args, Object[] args ) {
    String msg;
    if ( name == null ) {
      throw new NullPointerException( "name==null" );
    } // end of if ()
    if ( args == null ) {
      throw new NullPointerException( "args==null" );
    } // end of if ()
    if ( string_args == null ) {
      throw new NullPointerException( "string_args==null" );
    } // end of if ()
    try {
      if ( this.localResourceLong != null ) {
        // The upper-cased key is looked up in the long bundle only.
        msg = this.localResourceLong.getString( name.toUpperCase() );
        // Only MissingResourceException is caught. TextParser exceptions reach the caller.
        return TextParser.parseTextAndReplaceParameters( msg, args, 
            string_args, locale );
      } // end of if ()
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        StringBuffer filename = new StringBuffer( "OTR_" );
        filename.append( LocalMessageResource.getNSResourceName( packName ) );
        filename.append( "_LONG" );
        filename.append( '_' );
        filename.append( this.locale.getLanguage() );
        loc.pathT( "The key \"" + name +
            "\" is not specified in \"" + filename.toString() + 
            ".properties\" file." );
      } // end of if ()
    }
    // The fallback string is returned without parameter substitution.
    return ( this.returnNull ? null : "???" + this.packName + 
             '/' + name + "???" );
  }

  /**
   * Returns an OTR text given its key. If such text was not
   * found, the method returns <code>null</code> or a warning string in
   * the format "???full class name/key???". The class name is given
   * with the syntax: dirname/dirname/filename (e.g. "sap/com/texts").
   *
   * @param key the key of the OTR text
   * @return the search result
   */
  public String getText( String key ) {
    if ( key == null ) {
      throw new NullPointerException( "key==null" );
    } // end of if ()
    try {
      if ( this.localResource != null ) {
        // The short bundle is used with the upper-cased key. If the bundle is absent, the method
        // skips to the fallback without tracing.
        return this.localResource.getString( key.toUpperCase() );
      } // end of if ()
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        StringBuffer filename = new StringBuffer( "OTR_" );
        filename.append( LocalMessageResource.getNSResourceName( packName ) );
        filename.append( '_' );
        filename.append( this.locale.getLanguage() );
        loc.pathT( "The key \"" + key +
            "\" is not specified in \"" + filename.toString() + 
            ".properties\" file." );
      } // end of if ()
    }
    // The fallback uses the original, non-upper-cased key.
    return ( this.returnNull ? null : "???" + this.packName + 
             '/' + key + "???" );
  }

  /**
   * Returns an OTR text given its key. If such text was not
   * found, the method returns <code>null</code> or a warning string in
   * the format "???full class name/key???". The class name is given
   * with the syntax: dirname/dirname/filename (e.g. "sap/com/texts").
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
      if ( this.localResource != null ) {
        // The key is upper-cased before the short-bundle lookup.
        msg = this.localResource.getString( key.toUpperCase() );
        // Substitution uses the language-only locale.
        return TextParser.parseTextAndReplaceParameters( msg, args, 
            string_args, locale );
      } // end of if ()
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        StringBuffer filename = new StringBuffer( "OTR_" );
        filename.append( LocalMessageResource.getNSResourceName( packName ) );
        filename.append( '_' );
        filename.append( this.locale.getLanguage() );
        loc.pathT( "The key \"" + key +
            "\" is not specified in \"" + filename.toString() + 
            ".properties\" file." );
      } // end of if ()
    }
    // Arguments are not applied to the fallback.
    return ( this.returnNull ? null : "???" + this.packName + 
             '/' + key + "???" );
  }

  /**
   * Returns the default texts language for this resource.
   *
   * @return the locale object
   */
  public Locale getLocale() {
    // This returns the language-only locale.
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
   * <code>TRUE</code> the resource will return <code>null</code> if
   * the requested text was not found.
   *
   * @return the value of the parameter
   */
  public boolean getReturnNull() {
    return this.returnNull;
  }

}
