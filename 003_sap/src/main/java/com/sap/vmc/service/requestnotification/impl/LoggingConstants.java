package com.sap.vmc.service.requestnotification.impl;

/**
 * Marker of the classes of the request notification service that log under its category.
 */
public interface LoggingConstants
{
}
