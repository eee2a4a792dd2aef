package com.sap.vmc.session.admin;

/**
 * The administrative data of a session: identity, type, owner, timestamps,
 * timeouts (in milliseconds) and the state of its persistence. The stores
 * keep it apart from the session itself, so that sessions can be listed and
 * removed without being loaded.
 */
public interface SessionMetaData {

    public String getSessionId();

    public long getCreationTime();

    public long getLastAccessedTime();

    /**
     * Timeouts are in milliseconds.
     */
    public long getMaxTimeout();

    public void setMaxTimeout(long timeout);

    public long getMinTimeout();

    public void setMinTimeout(long timeout);

    public long getDefaultTimeout();

    public void setDefaultTimeout(long timeout);

    /**
     * @return the number of times this session has been stored
     */
    public int getVersionNumber();

    /**
     * Counts the stores of the session, as getVersionNumber returns.
     */
    public void incrementVersionNumber();

    /**
     * @return true until the session has been stored for the first time
     */
    public boolean getNewSession();

    /**
     * @return the type of the session, e.g. "RFC"
     */
    public String getType();

    public void setType(String type);

    public String getUserName();

    /**
     * @return true while a request is processing the session
     */
    public boolean isInUse();

    /**
     * @return where the store keeps the session (file or closure name)
     */
    public String getPersistenceInfo();

    /**
     * Where the store keeps the session, as getPersistenceInfo returns.
     */
    public void setPersistenceInfo(String info);

    public boolean isBigSession();

    /**
     * Marks a session too big for the shared store, as Session.isBigSession reports.
     */
    public void setBigSession(boolean bigSession);

    public boolean isSerialized();

    public void setIsSerialized(boolean serialized);
}
