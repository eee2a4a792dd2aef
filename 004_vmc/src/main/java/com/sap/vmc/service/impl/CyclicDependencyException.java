package com.sap.vmc.service.impl;

import com.sap.vmc.service.core.ServiceException;

/**
 * The services named cannot be started, because they depend on each other in a cycle or on a
 * service of such a cycle.
 */
public class CyclicDependencyException extends ServiceException {

    public CyclicDependencyException(String[] serviceNames) {
        // {"A", "B"} gives "Services with cyclic dependencies: A, B"; an empty array leaves the
        // text ending in ": ".
        super("Services with cyclic dependencies: " + String.join(", ", serviceNames));
    }
}
