package com.sap.vmc.monitor.jarm;

/**
 * Implementation interface behind the registration of communication
 * partners; nothing here registers partners, so it has no members.
 */
public interface IJarmRegistrationDelegate {
}
