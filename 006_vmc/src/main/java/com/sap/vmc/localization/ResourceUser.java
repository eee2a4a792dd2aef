package com.sap.vmc.localization;

/**
 * A service whose messages are localized: it takes its resource manager and locale from the
 * framework.
 */
public interface ResourceUser {
}
