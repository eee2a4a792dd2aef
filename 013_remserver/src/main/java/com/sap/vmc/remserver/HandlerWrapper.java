package com.sap.vmc.remserver;

import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.application.admin.Activation;
import com.sap.vmc.classload.TypedName;
import com.sap.vmc.core.internal.Reclaimable;
import com.sap.vmc.core.internal.VmLocal;
import com.sap.vmc.core.internal.sharing.misc.ClosureUtils;
import com.sap.vmc.core.internal.sharing.mutable.MutableStringRef;
import com.sap.vmc.core.internal.sharing.ref.SharedReferent;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharingDomain;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Wrapper for a VMC handler. The shared part ({@link Shared}) is kept as a
 * resource of an activation and holds the handler's class name; the local
 * part creates the handler lazily with the class loader of the activation.
 */
public class HandlerWrapper implements VmLocal {

  /**
   * All shared wrappers are closures in this one sharing domain, named by activation and RFM.
   */
  private static final SharingDomain DOMAIN =
    SharingDomain.getSharingDomainByFullName("/vmc/appmgmt/rfc");


  private final HandlerWrapper.Shared mShared;
  private final Activation mActivation;
  private Handler mHandler;


  //-----------------------------------------------------------------------
  // Public
  //-----------------------------------------------------------------------

  HandlerWrapper(HandlerWrapper.Shared sharedWrapper) {
    mShared = sharedWrapper;
    // The local activation is resolved once, when the wrapper is created in this VM.
    mActivation = (Activation) sharedWrapper.mActivation.getLocal();
  }

  public VmLocal.Shared getShared() {
    return mShared;
  }

  public Activation getActivation() {
    return mActivation;
  }

  /**
   * Returns the one and only handler.
   * If the handler does not exist yet, it is created with the class loader
   * of the activation and returned.
   */
  public synchronized Handler getHandler() {
    if (mHandler == null) {
      mHandler = HandlerFactory.INSTANCE.
        createHandler(mShared.mName.name, 
                      mActivation.getClassLoader(), 
                      copy(mShared.mClassName));
    }
    return mHandler;
  }


  static HandlerWrapper.Shared createShared(Activation activation,
                                            TypedName name,
                                            String className) 
  {
    // create mappable shared closure and shared referent with exactly the
    // same name
    String shName = activation.getId() + '_' + name.toString().replace('/', '|');
    MappableSharedClosure closure = DOMAIN.getMappableSharedClosure(shName);
    SharedReferent ref = SharedReferent.create(shName);
    try {
      return (HandlerWrapper.Shared)
        ClosureUtils.makeShared(closure,
                                new HandlerWrapper.Shared(activation,
                                                          name,
                                                          className,
                                                          ref));
    } catch (RuntimeException exc) {
      // If the closure cannot be made shared, the referent just created is destroyed so it is not
      // left behind under that name.
      ref.destroy();
      throw exc;
    }
  }

  private static String copy(String s) {
    return new StringBuffer(s.length()).append(s).toString();
  }



  //==========================================================================
  //=== Shared Wrapper =======================================================
  //==========================================================================
  
  /**
   * Shared part of a handler wrapper; creates the local handler wrapper
   * on demand.
   */
  public static class Shared implements VmLocal.Shared, Reclaimable {

    //---------------------------------------------------------------------
    // fields
    //---------------------------------------------------------------------

    private final VmLocal.Shared mActivation;
    private final TypedName mName;
    private final String mClassName;
    private final SharedReferent mRef;
    private final MutableStringRef mExceptionInfo;
  
    //---------------------------------------------------------------------
    // methods
    //---------------------------------------------------------------------

    Shared(Activation activation,
           TypedName name,
           String className,
           SharedReferent ref)
    {
      mActivation = activation.getShared();
      mName = name;
      mClassName = className;
      mRef = ref;
      mExceptionInfo = new MutableStringRef(null);
    }
  
    /**
     * Returns the wrapper instance for this shared value or
     * <code>null</code> if the shared value has become invalid.
     * <p>
     * If the wrapper has not been created yet in this VM, it is created
     * and returned.
     *
     * @return the wrapper instance for this shared value
     */
    public VmLocal getLocal() {
      HandlerWrapper wrapper = (HandlerWrapper) mRef.get();
      if (wrapper == null) {
        // An id of 0 marks a destroyed referent. Otherwise the wrapper simply has not been created
        // in this VM yet.
        if (mRef.id() == 0) {
          // shared referent invalid
          return null;
        } else {
          // not yet created -- create it 
          wrapper = (HandlerWrapper) mRef.set(new HandlerWrapper(this));
        }
      }
      return wrapper;
    }
  
    /**
     * Destroy the shared referent of this wrapper. This method needs to
     * be called from all locations that call {@link #getLocal} and want
     * to destroy the handler wrapper.
     */
    public void reclaim() {
      // After this, getLocal returns null for this shared value. Lookups that find it as a
      // resource then fail instead of building a new handler.
      mRef.destroy();
    }

    public TypedName getName() {
      return mName;
    }

    public String getExceptionInfo() {
      return mExceptionInfo.get();
    }
  
    public void setExceptionInfo(Exception exc) {
      // The full stack trace is stored as text in the shared value, so later lookups can log why
      // this wrapper was discarded.
      StringWriter out = new StringWriter(512);
      PrintWriter writer = new PrintWriter(out, true);
      exc.printStackTrace(writer);
      writer.close();
      mExceptionInfo.set(out.toString());
    }
  }
}
