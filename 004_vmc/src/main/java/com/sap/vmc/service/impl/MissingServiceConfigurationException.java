package com.sap.vmc.service.impl;

import com.sap.vmc.service.core.ServiceException;

/**
 * Services depend on the services named, which are configured nowhere.
 */
public class MissingServiceConfigurationException extends ServiceException {

    public MissingServiceConfigurationException(String[] serviceNames) {
        // Names are joined as "A, B"; a null array makes String.join throw NullPointerException.
        super("Required services not configured: " + String.join(", ", serviceNames));
    }
}
