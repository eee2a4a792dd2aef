package com.sap.vmc.internationalization;

/**
 * Hands out the OTR texts of one package.
 */
public interface OtrTextResourceManager {
}
