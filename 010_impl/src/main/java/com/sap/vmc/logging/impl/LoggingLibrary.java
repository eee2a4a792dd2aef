package com.sap.vmc.logging.impl;

import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Category;
import com.sap.vmc.logging.Location;

/**
 * The "Logging" library: loading this class installs this backend behind the logging API, as the
 * root location, the root category and the provider of argument containers.
 */
public final class LoggingLibrary {

    static {
        // Runs once, when the class is initialized. The private constructor means that loading the
        // class, not an instance, installs the backend.
        Args.setProviderInstance(new ArgsImpl());
        Location.setRootInstance(new LocationImpl());
        Category.setRootInstance(new CategoryImpl());
    }

    private LoggingLibrary() {
    }
}
