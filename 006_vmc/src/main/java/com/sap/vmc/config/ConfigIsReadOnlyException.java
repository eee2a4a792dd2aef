package com.sap.vmc.config;

/**
 * A configuration node that is read-only was to be changed.
 */
public class ConfigIsReadOnlyException extends RuntimeException {
}
