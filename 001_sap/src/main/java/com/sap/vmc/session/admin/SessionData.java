package com.sap.vmc.session.admin;

/**
 * The data area of one application within an administered session.
 */
public interface SessionData extends com.sap.vmc.session.SessionData {
}
