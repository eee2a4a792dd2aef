package com.sap.vmc.remserver;

import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.ContainerInfo;
import com.sap.vmc.RFCContainer.InfoFactory;
import com.sap.vmc.session.SessionData;

/**
 * Implementation of the {@link ContainerInfo} interface. This
 * implementation handles data on global and local session level.
 * It gets this data from the current {@link Call} which has been
 * registered for the current thread.
 */
public class RFCContainerInfo implements ContainerInfo {

  /**
   * Calls are held per thread, so concurrent calls each see their own session data.
   */
  private ThreadLocal currentCall = new ThreadLocal();

  static RFCContainerInfo INSTANCE;

  //-----------------------------------------------------------------------
  // Public
  //-----------------------------------------------------------------------

  /**
   * Returns from the {@link Call} registered for the current thread
   * the global session data object. If no {@link Call} is registered
   * for the current thread, then <code>null</code> is returned.
   */
  public SessionData getGlobalSessionData() {
    Call call = (Call) currentCall.get();
    return call == null ? null : call.getGlobalSessionData();
  }

  /**
   * Returns from the {@link Call} registered for the current thread
   * the local session data object. If no {@link Call} is registered
   * for the current thread, then <code>null</code> is returned.
   */
  public SessionData getLocalSessionData() {
    Call call = (Call) currentCall.get();
    return call == null ? null : call.getLocalSessionData();
  }

  /**
   * Associates the given call with the current thread so that
   * its session data can be retrieved.
   */
  protected void setCurrentCall(Call call) {
    currentCall.set(call);
  }

  //-----------------------------------------------------------------------
  // Factory
  //-----------------------------------------------------------------------
  
  static class Factory extends InfoFactory {
    public static void bootstrap() {
      // Bootstrap may run only once. A second call throws instead of replacing the registered
      // instance.
      if (RFCContainerInfo.INSTANCE != null)
        throw new IllegalStateException();
      setInstance(RFCContainerInfo.INSTANCE = new RFCContainerInfo());
    }
  }

}
