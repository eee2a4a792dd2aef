package com.sap.vmc.internationalization.download.impl;

import com.sap.vmc.classload.impl.RelevantClassLoaderAccessor;
import com.sap.vmc.internationalization.MessageResource;
import com.sap.vmc.internationalization.ResourceException;
import com.sap.vmc.internationalization.impl.TextParser;
import com.sap.vmc.logging.Location;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resolves numbered messages of one message class from up to two local bundles, a short-text
 * bundle and a long-text bundle. Lookups that find nothing return null or a "???class/NNN???"
 * marker, depending on returnNull.
 */
public class LocalMessageResource extends MessageResource {

  /**
   * The tracing location.
   */
  private static Location loc = Location.getLocation( LocalMessageResource.class );

  private boolean returnNull = false;

  private Locale locale;

  private String messageClass;

  private ResourceBundle localResource;

  private ResourceBundle localResourceLong;

  /**
   * Creates a new <code>LocalMessageResource</code> instance.
   *
   * @param returnNull determines what should be returned as message when the requested number of message is not available:
   * null or warning string
   * @param messageClass the name of the message class (download unit)
   * @param locale the language of the messages
   * @param useContextClassLoader whether the context class loader
   * should be used when looking for resource file
   * @exception ResourceException thrown when no suited resources were found
   */
  public LocalMessageResource( boolean returnNull, String messageClass, Locale locale, 
      boolean useContextClassLoader ) throws ResourceException {
    if ( messageClass == null ) {
      throw new NullPointerException( "messageClass==null" );
    } // end of if ()
    if ( locale == null ) {
      throw new NullPointerException( "locale==null" );
    } // end of if ()
    this.returnNull = returnNull;
    this.messageClass = messageClass;
    // Only the language is kept, so getCountry() always returns an empty string here. The bundle
    // lookups below still use the caller's full locale, including any country.
    this.locale = new Locale( locale.getLanguage() );
    // The base name is "MSG_" plus the namespace-adjusted class name. For example, "/a/b" becomes
    // "MSG_!a!b".
    StringBuffer base = new StringBuffer( "MSG_" );
    base.append( getNSResourceName( messageClass ) );
    // Set to true if either bundle loads. The instance is usable with only the short bundle or
    // only the long bundle.
    boolean resources_available = false;
    try {
      this.localResource = ResourceBundle.getBundle( base.toString(), locale, 
          RelevantClassLoaderAccessor.get( useContextClassLoader ) );
      resources_available = true;
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        loc.pathT( "The resource bundle file \"" + base.toString() + '_' +
            locale.getLanguage() + ".properties" + 
            "\" for short messages of \"" + messageClass + 
            "\" message class is missing." );
      } // end of if ()
      // A null short bundle makes getMessage return the fallback without tracing a missing key.
      this.localResource = null;
    }
    try {
      // This appends to the same buffer, so the long bundle name is always the short name plus
      // "_LONG". For example, "MSG_!a!b" becomes "MSG_!a!b_LONG". This step must stay after the
      // short-bundle lookup.
      base.append( "_LONG" );
      this.localResourceLong = ResourceBundle.getBundle( base.toString(), locale, 
          RelevantClassLoaderAccessor.get( useContextClassLoader ) );
      resources_available = true;
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        loc.pathT( "The resource bundle file \"" + base.toString() + '_' +
            locale.getLanguage() + ".properties" + 
            "\" for short messages of \"" + messageClass + 
            "\" message class is missing." );
      } // end of if ()
      this.localResourceLong = null;
    }
    // The constructor fails only when neither bundle exists.
    if ( !resources_available ) {
      throw new ResourceException ( "There are no resource files for \"" + 
          messageClass + "\" message class." );
    } // end of if ()
  }


  /**
   * Creates a new <code>LocalMessageResource</code> according to
   * ENGLISH by default.
   * 
   *
   * @param returnNull determines what should be returned as message when the requested number of message is not available:
   * null or warning string
   * @param messageClass the name of the message class (download unit)
   * @param useContextClassLoader whether the context class loader
   * should be used when looking for resource file
   * @exception ResourceException thrown when no suited resources were
   *      found
   */
  public LocalMessageResource( boolean returnNull, String messageClass, boolean useContextClassLoader ) throws ResourceException {
    if ( messageClass == null ) {
      throw new NullPointerException( "messageClass==null" );
    } // end of if ()
    this.returnNull = returnNull;
    this.messageClass = messageClass;
    // This constructor has no locale parameter, so this.locale is ENGLISH and the bundles are
    // looked up for ENGLISH.
    this.locale = Locale.ENGLISH;
    StringBuffer base = new StringBuffer( "MSG_" );
    base.append( getNSResourceName( messageClass ) );
    boolean resources_available = false;
    try {
      this.localResource = ResourceBundle.getBundle( base.toString(), locale, 
          RelevantClassLoaderAccessor.get( useContextClassLoader ) );
      resources_available = true;
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        loc.pathT( "The resource bundle file \"" + base.toString() + '_' +
            locale.getLanguage() + ".properties" + 
            "\" for short messages of \"" + messageClass + 
            "\" message class is missing." );
      } // end of if ()
      this.localResource = null;
    }
    try {
      // This appends to the same buffer as the short lookup, so the long name is the short name
      // plus "_LONG".
      base.append( "_LONG" );
      this.localResourceLong = ResourceBundle.getBundle( base.toString(), locale,
          RelevantClassLoaderAccessor.get( useContextClassLoader ) );
      resources_available = true;
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        loc.pathT( "The resource bundle file \"" + base.toString() + '_' +
            locale.getLanguage() + ".properties" + 
            "\" for short messages of \"" + messageClass + 
            "\" message class is missing." );
      } // end of if ()
      this.localResourceLong = null;
    }
    // As in the other constructor, having one of the two bundles is enough.
    if ( !resources_available ) {
      // no resource files were found
      throw new ResourceException ( "There are no resource files for \"" + 
          messageClass + "\" message class." );
    } // end of if ()
  }

  /**
   * Returns a message given its number. If such message was not
   * found, the method returns <code>null</code> or a warning string in
   * the format "???full message class name/999???". The message class
   * name is given with the syntax: dirname/dirname/filename (e.g.
   * "sap/com/texts").
   *
   * @param number the number of the message
   * @return the search result
   * @exception IllegalArgumentException thrown when the number is
   *      {@code >999 || <0}
   */
  @Override
  public String getMessage( int number ) {
    String msg;
    // The accepted range is 0 to 999 inclusive, which matches the three-digit keys built by
    // getMessageNumber. Zero is allowed.
    if ( number > 999 || number < 0 ) {
      throw new IllegalArgumentException( "Invalid message number." +
          " The number must be greater than 0 and less than 1000." );
    } // end of if ()
    try {
      // If there is no short bundle, control skips the lookup and goes straight to the fallback,
      // with no trace.
      if ( this.localResource != null ) {
        msg = this.localResource.getString( getMessageNumber( number ) );
        return msg;
      } // end of if ()
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        // The traced file name is built from this.locale, which holds only the language. It can
        // differ from the bundle that was actually loaded for a locale with a country.
        StringBuffer filename = new StringBuffer( "MSG_" );
        filename.append( getNSResourceName( messageClass ) );
        filename.append( '_' );
        filename.append( this.locale.getLanguage() );
        loc.pathT( "The key \"" + getMessageNumber( number ) +
            "\" is not specified in \"" + filename.toString() + 
            ".properties\" file." );
      } // end of if ()
    }
    // This point is reached when the bundle is absent or the key is missing. Both cases give the
    // same result.
    if ( this.returnNull ) {
      return null;
    } // end of if ()
    // For example, class "sap/com/texts" and number 7 give "???sap/com/texts/007???". The class
    // name is used as given, not namespace-adjusted.
    return "???" + this.messageClass + '/' + 
        getMessageNumber( number ) + "???";
  }

  /**
   * Returns a message given its number. If such message was not
   * found, the method returns <code>null</code> or a warning string in
   * the format "???full message class name/999???". The message class
   * name is given with the syntax: dirname/dirname/filename (e.g.
   * "sap/com/texts").
   *
   * @param number the number of the message
   * @param string_args an array of strings to be substituted in the
   *      text
   * @param args an array of objects to be substituted in the text
   * @return the search result
   * @exception IllegalArgumentException thrown when the number is
   *      {@code >999 || <0}
   */
  public String getMessage( int number, Map string_args, Object[] args ) {
    String msg;
    // The number is checked before the arguments, so an out-of-range number with null arguments
    // throws IllegalArgumentException rather than NullPointerException.
    if ( number > 999 || number < 0 ) {
      throw new IllegalArgumentException( "Invalid message number." +
          " The number must be greater than 0 and less than 1000." );
    } // end of if ()
    // Both argument containers are required even when the text has no placeholders.
    if ( args == null ) {
      throw new NullPointerException( "args==null" );
    } // end of if ()
    if ( string_args == null ) {
      throw new NullPointerException( "string_args==null" );
    } // end of if ()
    try {
      if ( this.localResource != null ) {
        // Only the missing-key case is caught. Exceptions thrown by TextParser propagate to the
        // caller.
        msg = this.localResource.getString( getMessageNumber( number ) );
        // Placeholders are filled in using this.locale, which holds only the language.
        return TextParser.parseTextAndReplaceParameters( msg, args, 
            string_args, locale );
      } // end of if ()
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        StringBuffer filename = new StringBuffer( "MSG_" );
        filename.append( getNSResourceName( messageClass ) );
        filename.append( '_' );
        filename.append( this.locale.getLanguage() );
        loc.pathT( "The key \"" + getMessageNumber( number ) +
            "\" is not specified in \"" + filename.toString() + 
            ".properties\" file." );
      } // end of if ()
    }
    if ( this.returnNull ) {
      return null;
    } // end of if ()
    // The fallback string is returned unsubstituted. Arguments are never applied to it.
    return "???" + this.messageClass + '/' + 
        getMessageNumber( number ) + "???";
  }

  /**
   * Returns a message long text given its number. If such message was not 
   * found, the method returns <code>null</code> or a warning string.
   *
   * @param number the number of the message
   * @return the search result
   * @exception IllegalArgumentException thrown when the number is
   *      {@code >999 || <0}
   */
  public String getMessageLongText( int number ) {
    String msg;
    if ( number > 999 || number < 0 ) {
      throw new IllegalArgumentException( "Invalid message number." +
          " The number must be greater than 0 and less than 1000." );
    } // end of if ()
    try {
      // This reads the long bundle only. A missing long bundle yields the fallback even if the
      // short text exists.
      if ( this.localResourceLong != null ) {
        msg = this.localResourceLong.getString( getMessageNumber( number ) );
        return msg;
      } // end of if ()
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        StringBuffer filename = new StringBuffer( "MSG_" );
        filename.append( getNSResourceName( messageClass ) );
        // The traced name follows the constructor's naming: "MSG_" + class + "_LONG" + "_" +
        // language.
        filename.append( "_LONG" );
        filename.append( '_' );
        filename.append( this.locale.getLanguage() );
        loc.pathT( "The key \"" + getMessageNumber( number ) +
            "\" is not specified in \"" + filename.toString() + 
            ".properties\" file." );
      } // end of if ()
    }
    if ( this.returnNull ) {
      return null;
    } // end of if ()
    // The long-text fallback has the same format as the short one, so the two cannot be told
    // apart.
    return "???" + this.messageClass + '/' + 
        getMessageNumber( number ) + "???";
  }

  /**
   * Returns a message long text given its number. If such message was not 
   * found, the method returns <code>null</code> or a warning string.
   *
   * @param  number the number of the message
   * @param string_args an array of strings to be substituted in the
   *      text
   * @param args an array of objects to be substituted in the text
   * @return the search result
   * @exception IllegalArgumentException thrown when the number is
   *      {@code >999 || <0}
   */
  public String getMessageLongText( int number, Map string_args, Object[] args ) {
    String msg;
    // The range 0 to 999 is checked before the null checks, the same as in the short-text variant.
    if ( number > 999 || number < 0 ) {
      throw new IllegalArgumentException( "Invalid message number." +
          " The number must be greater than 0 and less than 1000." );
    } // end of if ()
    if ( args == null ) {
      throw new NullPointerException( "args==null" );
    } // end of if ()
    if ( string_args == null ) {
      throw new NullPointerException( "string_args==null" );
    } // end of if ()
    try {
      // Only the long bundle is consulted.
      if ( this.localResourceLong != null ) {
        msg = this.localResourceLong.getString( getMessageNumber( number ) );
        // Only MissingResourceException from the lookup is caught. Parser failures propagate.
        return TextParser.parseTextAndReplaceParameters( msg, args, 
            string_args, locale );
      } // end of if ()
    } catch ( MissingResourceException exp ) {
      if ( loc.bePath() ) {
        StringBuffer filename = new StringBuffer( "MSG_" );
        filename.append( getNSResourceName( messageClass ) );
        filename.append( "_LONG" );
        filename.append( '_' );
        filename.append( this.locale.getLanguage() );
        loc.pathT( "The key \"" + getMessageNumber( number ) +
            "\" is not specified in \"" + filename.toString() + 
            ".properties\" file." );
      } // end of if ()
    }
    if ( this.returnNull ) {
      return null;
    } // end of if ()
    return "???" + this.messageClass + '/' + 
        getMessageNumber( number ) + "???";
  }

  /**
   * Returns the default messages (short text) language for this
   * resource.
   *
   * @return the locale object
   */
  @Override
  public Locale getLocale() {
    // This returns the language-only locale, not the locale passed to the constructor.
    return this.locale;
  }

  /**
   * Returns the default messages (short text) language for this
   * resource.
   *
   * @return the language
   */
  public String getLanguage() {
    return this.locale.getLanguage();
  }

  /**
   * Returns the default messages (short text) country for this
   * resource.
   *
   * @return the country
   */
  public String getCountry() {
    return this.locale.getCountry();
  }

  /**
   * Returns the value of the returnNull parameter. If it is
   * <code>TRUE</code> the resource object returns <code>null</code>
   * values whenever a given message was not found.
   *
   * @return the value of the parameter
   */
  public boolean getReturnNull() {
    return this.returnNull;
  }

  /**
   * Pads the message number with leading zeros to three digits.
   */
  private String getMessageNumber( int number ) {
    // Turns 0 to 999 into a three-digit key. For example, 7 becomes "007", 42 becomes "042", and
    // 123 stays "123".
    int value = number;
    if ( value < 10 ) {
      return "00" + String.valueOf( value );
    } // end of if ()
    if ( value < 100 ) {
      // The int 0 is concatenated as the string "0", so 42 becomes "042".
      return 0 + String.valueOf( value );
    } // end of if ()
    return String.valueOf( value );
  }

  /**
   * From "/abc/cde" to "!abc!cde"
   *
   */
  static String getNSResourceName( String name ) { 
    // Only names that start with '/' are changed, and then every '/' becomes '!'. For example,
    // "/a/b" becomes "!a!b", while "a/b" stays "a/b". An empty name throws
    // StringIndexOutOfBoundsException from charAt(0).
    if ( name.charAt( 0 ) == '/' ) {
      return name.replace( '/', '!' );
    } else {
      return name;
    }
  }

}
