/*
 * Adapts the admin session manager to this package's interfaces. A lazily created singleton
 * forwards each call to the wrapped delegate. Admin SessionMetaData objects are wrapped in this
 * package's SessionMetaData on the way out and unwrapped through getWrappedData on the way back.
 */
package com.sap.vmc.session;

import com.sap.vmc.session.admin.SessionManagerAdmin;
import com.sap.vmc.session.persistence.SessionStorageException;

/**
 * This session manager is a wrapper of an existing
 * session manager (<code>com.sap.vmc.session.admin.SessionManager</code>).
 */
public class SessionManagerFactory implements SessionManagerAdmin {

  private com.sap.vmc.session.admin.SessionManager delegate;
  
  private static SessionManagerAdmin manager;


  private SessionManagerFactory(com.sap.vmc.session.admin.SessionManager delegate) {
    this.delegate = delegate;
  } 
  
  /**
   * @return one instance of this very simple implementation. 
   */
  public synchronized static SessionManager getInstance() {
    // Because getInstance is synchronized, the null check and the creation happen together, so
    // concurrent first callers share one wrapper. The delegate is fetched from the admin factory
    // only on that first call.
    if (manager == null) {
      manager = new SessionManagerFactory(com.sap.vmc.session.admin.SessionManagerFactory.getInstance());
    }
    return manager;
  }

  /**
   *
   * @return ID of the current session
   */
  public String getSessionId() {
    return delegate.getCurrenProcessingSession().getId();
  }

public void handleTimeouts() {
	delegate.handleTimeouts();
}

public SessionMetaData getSessionMetaData(String sessionId)
		throws SessionStorageException {
	
	com.sap.vmc.session.admin.SessionMetaData meta;
	// A null from the delegate is returned as null rather than wrapped, so callers must check for
	// a missing session.
	if ((meta = delegate.getSessionMetaData(sessionId))!= null){
		return new SessionMetaData(meta);
	} else {
		return null;
	}
}

public SessionMetaData getSessionMetaData() throws SessionStorageException {
	
	com.sap.vmc.session.admin.SessionMetaData meta;
	if ((meta = delegate.getCurrentSessionMetaData())!= null){
		return new SessionMetaData(meta);
	} else {
		return null;
	}

	
}

public void delete(SessionMetaData data) throws SessionStorageException {
	delegate.delete(data.getWrappedData());

}

public SessionMetaData[] getAllSessionMetaData()
		throws SessionStorageException {
	com.sap.vmc.session.admin.SessionMetaData[] metas = delegate.getAllSessionMetaData();
	// Builds a parallel array with one wrapper per delegate entry, in the same order. An empty
	// delegate result gives an empty array.
	SessionMetaData[] new_metas = new SessionMetaData[metas.length] ;
	for (int i = 0; i < metas.length; i++){
		new_metas[i] = new SessionMetaData(metas[i]);
	}
	return new_metas;
	
}

public long getSize(SessionMetaData data) {
	return delegate.getSize(data.getWrappedData());
}

public Session load(SessionMetaData data) throws SessionStorageException {
	return delegate.loadSilently(data.getWrappedData());
}
  
 
}
