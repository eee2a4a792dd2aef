package com.sap.vmc.internationalization;

/**
 * The texts of a document class in one language, which also come as HTML and as SAPscript lines.
 */
public abstract class ExtendedTextResource extends TextResource {
}
