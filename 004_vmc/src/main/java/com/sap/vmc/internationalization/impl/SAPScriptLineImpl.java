package com.sap.vmc.internationalization.impl;

/**
 * A line of a SAPscript text: its paragraph format (markup), its text and its number, from 1.
 */
public class SAPScriptLineImpl {

   public String markup;
   public String text;
   public int line;

   public SAPScriptLineImpl( String markup, String text, int line )
   {
      // Stored as given; nothing checks that line starts at 1.
      this.markup = markup;
      this.text = text;
      this.line = line;
   }
}
