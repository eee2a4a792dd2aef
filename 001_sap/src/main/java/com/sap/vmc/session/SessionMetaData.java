package com.sap.vmc.session;

/**
 * Wrapper for the session meta data of the admin API.
 */
public class SessionMetaData  {
  /**
   * Every getter reads straight from this object, so values track the admin object rather than a
   * snapshot.
   */
  private com.sap.vmc.session.admin.SessionMetaData delegate;

  public SessionMetaData(com.sap.vmc.session.admin.SessionMetaData delegate) {
    this.delegate = delegate;
  }

  /**
   * @return the system time of the moment, when this session was created
   */
  public long getCreationTime() {
    // Creation and last-accessed times use the same system-time clock, so their difference gives
    // the session's idle span.
    return delegate.getCreationTime();
  }

  /**
   * @return the system time of the moment, when this session was last accessed
   */
  public long getLastAccessedTime() {
    return delegate.getLastAccessedTime();
  }

  /**
   * @return ID of this session
   */
  public String getSessionId() {
    return delegate.getSessionId();
  }

  /**
   * @return maximal timeout of this session
   */
  public long getMaxTimeout() {
    // Max, min and default timeouts come straight from the delegate and use its units.
    return delegate.getMaxTimeout();
  }

  /**
   * @return minimal timeout of this session
   */
  public long getMinTimeout() {
    return delegate.getMinTimeout();
  }

  /**
   * @return version of this session
   */
  public int getVersionNumber() {
    return delegate.getVersionNumber();
  }

  /**
   * @return true if this session is a new session. Otherwise false
   */
  public boolean getNewSession() {
    return delegate.getNewSession();
  }

  /**
   * @return Returns the type of the current session
   */
  public String getType() {
    return delegate.getType();
  }

  /**
   * @return Returns the user name of the session
   */
  public String getUserName() {
    return delegate.getUserName();
  }
  
  /**
   * @return Returns the default timeout
   */
  public long getDefaultTimeout() {
    return delegate.getDefaultTimeout();
  }
  
  /**
   * @return Returns true if the session is in use
   */
  public boolean isInUse() {
    return delegate.isInUse();
  }
  
  /**
   * @return Returns the persistence information of this session
   */
  public String getPersistenceInfo() {
    return delegate.getPersistenceInfo();
  }
  
  /**
   * @return a string representation of this instance.
   */
  @Override
  public String toString() {
    // Uses the delegate's text, so this wrapper prints the same as the admin object it wraps.
    return delegate.toString();
  }
  
  /**
   * @return the wrapped SessionMetaData object of the admin API
   */
  public com.sap.vmc.session.admin.SessionMetaData getWrappedData() {
    // Gives back the exact wrapped object; SessionManagerFactory passes it to the admin manager
    // for delete, size and load.
    return delegate;
  }

  
}//end of class
