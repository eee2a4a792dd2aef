package com.sap.vmc.session.impl;

import com.sap.vmc.session.admin.SessionData;
import com.sap.vmc.session.admin.SessionInvalidatedException;
import com.sap.vmc.session.event.SessionInvalidationReason;
import com.sap.vmc.util.Utility;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implementation of the SessionData interface.
 *
 */
public class SessionDataImpl implements SessionData, Serializable {

    /** 
     * Time when the session was created (in ms). 
     */
    protected long creationTime;

    /** 
     * Time when the session was last accessed (in ms). 
     */
    protected long lastAccessedTime;

    /**
     * The containing Session instance.
     */
    protected SessionImpl session;

    /**
     * Is the current session a new one.
     */
    protected boolean newSession;

    /**
     * The attributes map.
     */
    protected Map data;

    /**
     * The session timeout (in ms). 
     */
    protected long timeout;
    
    /**
     * Whether this session data has been invalidated.
     */
    protected boolean invalid;
    
    /** 
     * The application name to which this session data instance is associated
     */
    protected String appName;

    /**
     * Creates the session data.
     * 
     * @param session The session instance.
     * @param appName The name of the application for which the data is valid.
     */
    public SessionDataImpl(final SessionImpl session, final String appName) {
        super();
        this.session = session;
        creationTime = System.currentTimeMillis();
        lastAccessedTime = creationTime;
        newSession = true; 
        this.appName = appName;
        data = new HashMap();
    }

    /**
     * The session id.
     *
     * @return The session Id this data object is associated. 
     */
    public String getId() {
        checkValidSession();
        updateAccessTime();
        return session.getId();
    }
    
    /**
     * Gets the application name
     * 
     * @return the name of the application this instance is associated
     */
    public String getAppName() {
        checkValidSession();
        updateAccessTime();
        return appName;
    }
    
    /**
     * Get the creation time of the session represented by this
     * SessionData object.
     */
    public long getCreationTime() {
        checkValidSession();
        updateAccessTime();
        return creationTime;
    }
    
    /**
     * Get the time of last access of the session represented 
     * by this SessionData object.
     */
    public long getLastAccessedTime() {
        // Unlike the other getters, this one does not refresh the access time, so reading it
        // returns the time of the previous access.
        checkValidSession();
        return lastAccessedTime;
    }

    /**
     * Is a new session represented by this SessionData object?
     */
    public boolean isNew() {
        checkValidSession();
        updateAccessTime();
        return newSession;
    }

    /**
     * Returns the session timeout in milliseconds.
     *
     * @return Session timeout in milliseconds.                         
     */
    public long getTimeout() {
        // Reading the timeout does not count as an access either.
        checkValidSession();
        return timeout;
    }

    /**
     * Set the session time out.
     *
     * @param timeout Session timeout in milliseconds.
     */
    public void setTimeout(final long timeout) {
        checkValidSession();
        updateAccessTime();
        long oldValue = this.timeout;
        this.timeout = timeout;
        // The new value is pushed to the session before notification, so listeners see the session
        // already updated; the old value is reported for comparison.
        session.setTimeOut(timeout);
        session.setDirty();
        session.notifyTimeoutChanged(this, oldValue, timeout);
    }

    /**
     * Invalidate the session.
     */
    public void invalidate() {
    	// This data object is invalidated and its listeners notified before the owning session is
    	// told, so the session sees it already invalid.
    	invalidateInternal(SessionInvalidationReason.MANUAL);    	
    	session.invalidate(this);
    }
    
    /**
     * Invalidate the session.
     * 
     * @param invalidationReason The reason for the invalidation.
     */
    void invalidateInternal(final SessionInvalidationReason invalidationReason) {

        // Listeners are notified while the attributes are still present; the data is cleared only
        // afterwards.
        session.notifyDataInvalidating(this, invalidationReason);
        // The name is captured in a local so the final notification carries it.
        String appName = this.appName;
        data.clear();
        // After this flag is set, every accessor that calls checkValidSession throws
        // SessionInvalidatedException, but isValid and toString still work.
        invalid = true;
        session.setDirty();        
        session.notifyDataInvalidated(appName, invalidationReason);
    }    
   
    /**
     * Set the value for an attribute.
     *
     * @param attributeName A String specifying the name of the attribute.
     * @param value The Object containing the new value of the attribute.
     */
    public void setAttribute(final String attributeName, final Object value) {
        checkValidSession();
        updateAccessTime();
        // The presence check must run before put, because afterwards the key always exists; a key
        // mapped to null still counts as a replacement.
        boolean replace = data.containsKey(attributeName);
        Object oldValue = data.put(attributeName, value);
        session.setDirty();

        if (replace) {
        	session.notifyAttributeReplaced(this, attributeName, oldValue, value);
        } else {
        	session.notifyAttributeAdded(this, attributeName, value);
        }
    }

    /**
     * Get the value of an attribute.
     *
     * @param attributeName The name of the attribute.
     *
     * @return The value for the attribute.
     */
    public Object getAttribute(final String attributeName) {
        checkValidSession();
        updateAccessTime();        
        Object value = data.get(attributeName);
        // containsKey tells a stored null apart from a missing key, which get alone cannot do.
        boolean containsKey = data.containsKey(attributeName);
        // Even a read marks the session dirty, so the next store rewrites the session file
        // whenever any attribute was read.
        session.setDirty();
        if (containsKey) {
        	session.notifyAttributeRead(this, attributeName, value);
        } else {
        	session.notifyAttributeMissed(this, attributeName);
        }    	
        return value;
    }

    /**
     * Get the names of all attributes.
     *
     * @return The names of all attributes.
     */
    public Iterator getAttributeNames() {
        checkValidSession();
        updateAccessTime();
        // The iterator is over the live key set; changing attributes while iterating may make it
        // fail.
        return data.keySet().iterator();
    }

    /**
     * Remove an attribute.
     *
     * @param attributeName The name of the attribute.
     *
     * @return The value of the attribute.
     */
    public Object removeAttribute(final String attributeName) {
        checkValidSession();
        updateAccessTime();
        Object value = data.remove(attributeName);
        session.setDirty();
        // The removed notification is sent even when the attribute did not exist, with a null
        // value.
        session.notifyAttributeRemoved(this, attributeName, value);
        return value;
    }

    /**
     * @return If the session is valid.
     */
    public boolean isValid() {
        return !invalid;
    }    

    /**
     * Returns a string representation of the session.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("SessionDataImpl [appName=<").append(appName).append(">, ")
          .append(", creationTime=<").append(Utility.formatDate(creationTime)).append(">,")
          .append(" invalid=<").append(invalid)
          .append(">, lastAccessedTime=<").append(Utility.formatDate(lastAccessedTime)).append(">, ")
          .append("newSession=<").append(newSession)
          .append(">, timeout=<").append(timeout)
          .append(">, data=<").append(data)
          .append(">]");
        return sb.toString();
    }

    /**
     * Only cleared from inside this package; a fresh instance always starts as new.
     */
    void setNotNew() {
    	newSession = false;
    }
    
    private void checkValidSession() {
    	if (invalid) {
    		throw new SessionInvalidatedException();
    	}
    }
    
    private void updateAccessTime() {
    	lastAccessedTime = System.currentTimeMillis();
    }
}
