package com.sap.vmc.internationalization;

/**
 * The OTR texts of a package in one language, short and long.
 */
public abstract class OtrTextResource extends TextResource {
}
