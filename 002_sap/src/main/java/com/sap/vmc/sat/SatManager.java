package com.sap.vmc.sat;

import com.sap.vmc.sat.overview.SatDataOverview;

/**
 * Administration of the single activity trace: for which users, sessions and
 * RFC handlers requests are traced, and the traced data.
 */
public interface SatManager {

    /**
     * @return the trace level of the request being processed
     */
    public int getCurrentSatLevel();

    /**
     * Activation takes a SatConfigValue, but deactivation takes only the user, session ID or
     * handler name.
     */
    public void activateSatForUserRequests(SatConfigValue value);

    public void deactivateSatForUserRequests(String user);

    public void activateSatForSessionRequests(SatConfigValue value);

    public void deactivateSatForSessionRequests(String sessionId);

    public void activateSatForHandlerRequests(SatConfigValue value);

    public void deactivateSatForHandlerRequests(String handler);

    public SatConfigValue[] getActivatedUsers();

    public SatConfigValue[] getActivatedSessions();

    public SatConfigValue[] getActivatedHandlers();

    /**
     * Deactivates the trace for all users, sessions and handlers.
     */
    public void resetSatConfiguration() throws SatException;

    /**
     * @return true if this VM holds traced data that is not yet in the database
     */
    public boolean isLocalTraceDataAvailable();

    /**
     * Check isLocalTraceDataAvailable and call updateDatabase first if this VM's data is to be
     * kept.
     */
    public void resetLocalTraceData() throws SatException;

    /**
     * Imports the locally traced data into the database.
     */
    public void updateDatabase() throws SatException;

    /**
     * Works on the imported data; resetLocalTraceData works only on this VM's data not yet
     * imported.
     */
    public void resetDatabase() throws SatException;

    public SatDataOverview getTracedDataOverview();
}
