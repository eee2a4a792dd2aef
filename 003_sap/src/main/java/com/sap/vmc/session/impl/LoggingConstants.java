package com.sap.vmc.session.impl;

/**
 * Marker of the classes of the session management that log under its category.
 */
public interface LoggingConstants {
}
