package com.sap.vmc.service.requestnotification;

/**
 * Marks the object that a container hands to the request listeners for the
 * request it processes (e.g. the RFC call).
 */
public interface RequestData {
}
