package com.sap.vmc.session.impl;

import com.sap.vmc.session.admin.SessionMetaData;

import java.io.Serializable;

/**
 * The metadata of a session, stored beside it: id, type, creator, times and timeouts (ms, a
 * negative timeout never expires), version and where the data is kept.
 */
public class SessionMetaDataImpl implements SessionMetaData, Serializable {

    private static final long serialVersionUID = 1L;

    private final String sessionId;
    private final String userName;
    private final long creationTime;
    private long lastAccessedTime;
    private long maxTimeout;
    private long minTimeout;
    private long defaultTimeout;
    private int versionNumber;
    private String type;
    private boolean inUse;
    private String persistenceInfo;
    private boolean bigSession;
    private boolean serialized;

    public SessionMetaDataImpl(String sessionId, String type, String userName, long timeout) {
        this.sessionId = sessionId;
        this.type = type;
        this.userName = userName;
        // The last access starts at creation, so a new session expires only once its timeout has
        // passed since it was made.
        this.creationTime = System.currentTimeMillis();
        this.lastAccessedTime = creationTime;
        this.defaultTimeout = timeout;
        // All three timeouts start equal; only the setters make them differ.
        this.minTimeout = timeout;
        this.maxTimeout = timeout;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getLastAccessedTime() {
        return lastAccessedTime;
    }

    /**
     * Records an access (a request that used the session).
     */
    void touch() {
        lastAccessedTime = System.currentTimeMillis();
    }

    /**
     * True if the longest timeout has passed since the last access.
     */
    boolean isExpired(long now) {
        // Only maxTimeout counts here, and a negative one never expires. The test is strict: with
        // last access 1000 and maxTimeout 500, now 1500 is not expired and 1501 is.
        return maxTimeout >= 0 && now - lastAccessedTime > maxTimeout;
    }

    public long getMaxTimeout() {
        return maxTimeout;
    }

    public void setMaxTimeout(long timeout) {
        maxTimeout = timeout;
    }

    public long getMinTimeout() {
        return minTimeout;
    }

    public void setMinTimeout(long timeout) {
        minTimeout = timeout;
    }

    public long getDefaultTimeout() {
        return defaultTimeout;
    }

    public void setDefaultTimeout(long timeout) {
        defaultTimeout = timeout;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    /**
     * The count starts at 0, so the first increment makes getNewSession false. There is no upper
     * bound, and an int wraps past Integer.MAX_VALUE.
     */
    public void incrementVersionNumber() {
        versionNumber++;
    }

    /**
     * A session is new until it has been stored once.
     */
    public boolean getNewSession() {
        return versionNumber == 0;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isInUse() {
        return inUse;
    }

    /**
     * Package-private, so only this package marks a session in use.
     */
    void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public String getPersistenceInfo() {
        return persistenceInfo;
    }

    public void setPersistenceInfo(String info) {
        persistenceInfo = info;
    }

    public boolean isBigSession() {
        return bigSession;
    }

    public void setBigSession(boolean bigSession) {
        this.bigSession = bigSession;
    }

    public boolean isSerialized() {
        return serialized;
    }

    public void setIsSerialized(boolean serialized) {
        this.serialized = serialized;
    }

    public String toString() {
        return "SessionMetaData [id=<" + sessionId + ">, type=<" + type + ">, user=<" + userName
            + ">, version=<" + versionNumber + ">, maxTimeout=<" + maxTimeout + ">, persistenceInfo=<"
            + persistenceInfo + ">]";
    }
}
