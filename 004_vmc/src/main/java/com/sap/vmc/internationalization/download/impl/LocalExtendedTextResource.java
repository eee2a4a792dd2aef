package com.sap.vmc.internationalization.download.impl;

import com.sap.vmc.internationalization.ExtendedTextResource;
import com.sap.vmc.internationalization.ResourceException;

import java.util.Locale;
import java.util.Map;

/**
 * The texts of a document class read from the local resource files, as an extended text resource:
 * the texts are those of the {@link LocalTextResource} of the class.
 */
public class LocalExtendedTextResource extends ExtendedTextResource {

  /**
   * Every call is forwarded to this object, so texts and locale are exactly those of the
   * LocalTextResource.
   */
  private final LocalTextResource texts;

  public LocalExtendedTextResource( boolean returnNull, String documentClass, Locale locale )
      throws ResourceException {
    // A ResourceException of LocalTextResource stops construction.
    texts = new LocalTextResource( returnNull, documentClass, locale );
  }

  public LocalExtendedTextResource( boolean returnNull, String documentClass )
      throws ResourceException {
    // Which locale is used without one is left to LocalTextResource.
    texts = new LocalTextResource( returnNull, documentClass );
  }

  public String getText( String key ) {
    return texts.getText( key );
  }

  public String getText( String key, Map string_args, Object[] args ) {
    return texts.getText( key, string_args, args );
  }

  public Locale getLocale() {
    return texts.getLocale();
  }

  public String getLanguage() {
    return texts.getLanguage();
  }

  public String getCountry() {
    return texts.getCountry();
  }

  public boolean getReturnNull() {
    return texts.getReturnNull();
  }
}
