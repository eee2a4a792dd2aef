/*
 * Represents a group of component activations whose per-VM object is tied to a Shared record
 * holding the group's ids, a SharedReferent and reclaim progress. Activations live as an array in
 * a mappable shared closure named by the external id, and lookups, enumeration and appends all
 * read that array through ClosureUtils.mapCurrent, with appends writing a grown copy back.
 * createShared builds the Shared first; getLocal then binds a local object to its referent.
 * reclaim destroys the referent, releases activations one index at a time under a lock from the
 * app manager, deletes the closure and removes the group from the manager.
 */
package com.sap.vmc.application.admin.impl;

import com.sap.vmc.application.admin.Activation;
import com.sap.vmc.application.admin.ActivationGroup;
import com.sap.vmc.classload.Component;
import com.sap.vmc.core.internal.VmLocal;
import com.sap.vmc.core.internal.sharing.misc.ClosureUtils;
import com.sap.vmc.core.internal.sharing.mutable.MutableInteger;
import com.sap.vmc.core.internal.sharing.ref.SharedReferent;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

public class ActivationGroupImpl implements ActivationGroup {

  private static final Location msLoc = Location.getLocation
    (ActivationGroupImpl.class);

  public static final SharingDomain DOMAIN = Utility.DOMAIN
    .getSharingDomain("act_groups");

  private final ActivationGroupImpl.Shared mShared;
  private final AppManagerImpl             mManager;
  /**
   * Obtained from the app manager, so every group built here uses the lock that manager hands out
   * for group reclaims; prepareReclaimIndexLocked relies on it for exclusive access to
   * mReclaimState.
   */
  private final SharedLock                 mReclaimLock;
  private final MappableSharedClosure      mClosure;



  //--------------------------------------------------------------------------
  // Shared :
  //--------------------------------------------------------------------------
  static class Shared implements VmLocal.Shared {

    final String         mId;
    final String         mSessionId;
    final String         mExtId;
    final SharedReferent mRef;

    /* Reclaim progress (-1: not started, 0: done/running, >0: next index),
     * accessed under the reclaim lock: */
    final MutableInteger mReclaimState;



    Shared(final String id,
        final String sessionId,
        final String extId,
        final SharedReferent ref) {

      mId  = id;
      mSessionId = sessionId;
      mExtId = extId;
      mRef = ref;

      mReclaimState = new MutableInteger(-1);
    }



    /**
     * Returns the group held by the referent, creating one and storing it through mRef.set when
     * the referent is empty; the value returned by set is what is used.
     */
    public VmLocal getLocal() {
      ActivationGroupImpl actGroup = (ActivationGroupImpl) mRef.get();
      if(actGroup == null)
        actGroup = (ActivationGroupImpl) mRef.set(new ActivationGroupImpl(this));
      return actGroup;
    }



    /**
     * Unlike getLocal, a newly created group is not stored in the referent, so repeated calls on
     * an empty referent give distinct objects.
     */
    ActivationGroupImpl getNonNullLocal() {
      ActivationGroupImpl actGroup = (ActivationGroupImpl) mRef.get();
      if(actGroup == null)
        actGroup = new ActivationGroupImpl(this);
      return actGroup;
    }



    void reclaim() {
      msLoc.debugT("$Shared.reclaim()",
        "Destroying SharedReferent <{0}> of activation group {1}",
        Args.set(mRef.toString(),mExtId));
      mRef.destroy();
    }


    // Helper for reclaiming activations; requires external sync!!!
    void prepareReclaimIndexLocked(final int[]indexRet) {
      // Hands out indexes from the top of the array downward, with progress shared among callers.
      // With three activations the first call sees -1, takes indexRet[0]=3 and stores and returns
      // 2; later calls return 1, then 0, and the next call sees 0 and returns -1. A caller
      // arriving after progress is stored ignores its own indexRet and continues from the shared
      // state.
      final int st = mReclaimState.get();
      if(st == 0) { // Still running marker?
        indexRet[0] = -1;
        return;
      }
      int ind;
      if(st < 0) {
        ind = indexRet[0];
        // An empty array sets the marker at once, so later callers stop as well.
        if(ind <= 0) {
          mReclaimState.set(0); // Set still running marker;
          indexRet[0] = -1;
          return;
        }
      }
      else
        ind = st;
      mReclaimState.set(indexRet[0] = --ind);
    }
  }



  //--------------------------------------------------------------------------
  // Construction :
  //--------------------------------------------------------------------------
  ActivationGroupImpl(final ActivationGroupImpl.Shared shared) {

    mShared = shared;
    mManager = AppManagerFactoryImpl.msInstance;
    mReclaimLock = mManager.getActivationGroupsReclaimLock();
    // Looked up by the same external id that createShared used, so every local object for this
    // Shared sees the same activation array.
    mClosure = DOMAIN.getMappableSharedClosure(shared.mExtId);

    msLoc.debugT("ActivationGroupImpl()",
      "Created new <{0}> with MappableSharedClosure <{1}> for {2}",
        Args.set(toString(),mClosure.toString(),mShared.mExtId));
  }



  //--------------------------------------------------------------------------
  // Public methods :
  //--------------------------------------------------------------------------
  public void reclaim() {
    final String subloc = "reclaim()";
    final boolean beDebug = msLoc.beDebug();
    if(beDebug)
      msLoc.debugT(subloc,"Reclaiming ActivationGroup <{0}> with extId {1}",
        Args.set(toString(),mShared.mExtId));
    // 1.) Remove SharedReferent of this group:
    mShared.reclaim();
    // 2.) Reclaim all activations of this group locally on this VM:
    final VmLocal.Shared[] shareds = getSharedActivations();
    // A null array means nothing was ever added; the closure is then not deleted, but the group is
    // still removed from the manager.
    if(shareds != null) {
      // Starting value for prepareReclaimIndexLocked, read only when no reclaim has begun yet.
      final int[] indexRet = new int[] { shareds.length };
      // Only the choice of index is locked; release runs outside the lock so other callers can
      // take the next indexes meanwhile.
      for( ;; ) {
        // Get locked index for next activation to be reclaimed:
        mReclaimLock.executeLocked(new Runnable() {
          public void run() {
            mShared.prepareReclaimIndexLocked(indexRet);
          }
        });
        // Is there still something to reclaim?:
        final int ind = indexRet[0];
        if(ind < 0) {
          // (3.) Nothing left to reclaim, so delete the closure:
          if(beDebug)
            msLoc.debugT(subloc,"Deleting MappableSharedClosure <{0}>",
              Args.set(mClosure.toString()));
          // Reached by each caller whose loop ends, including one that found the marker already at
          // 0.
          mClosure.delete();
          break;
        }
        final ActivationImpl.Shared shared =
          (ActivationImpl.Shared) shareds[ind];
        // Prepare local activation for orderly termination:
        final ActivationImpl activation = shared.getNonNullLocal();
        if(beDebug)
          msLoc.debugT(subloc,"Releasing activation <{0}> with Id {1}",
            Args.set(activation.toString(),activation.getId()));
        // Exceptions from release are logged rather than thrown, so one failing activation cannot
        // stop the loop before the closure is deleted and the group removed.
        checkedRelease(activation);
        if(beDebug)
          msLoc.debugT(subloc,"Released activation <{0}>. RefCount={1}",
            Args.set(activation.toString(),shared.getRefCount()));
      }
    }
    // (4.) Finally, remove the Shared from the AppManagerImpl:
    mManager.removeActivationGroup(mShared);
  }



  public VmLocal.Shared getShared() {
    return mShared;
  }



  public String getId() {
    return mShared.mId;
  }



  public String getSessionId() {
    return mShared.mSessionId;
  }



  public Activation getActivation(final String componentName) {
    final VmLocal.Shared shared = getSharedActivation(componentName);
    if(shared == null)
      return null;
    return (Activation) shared.getLocal();
  }



  public Activation createActivation(final Component component) {
    return mManager.activateComponent(component,this);
  }



  public Enumeration enumActivations() {
    final VmLocal.Shared[] sharedActivations = getSharedActivations();
    if(sharedActivations == null) 
      return Collections.enumeration(Collections.EMPTY_SET);
    return Utility.enumLocal(Arrays.asList(sharedActivations));
  }



  public VmLocal.Shared[] getSharedActivations() {
    return (VmLocal.Shared[]) ClosureUtils.mapCurrent(mClosure);
  }



  //--------------------------------------------------------------------------
  // package methods :
  //--------------------------------------------------------------------------
  static ActivationGroupImpl.Shared createShared(final String id,
    final String sessionId) {
    // Create shd. closure for activations that will be
    //  added to this new activation group:
    final String subloc = "CreateShared()";
    // For example, id "42" gives extId "ActGrp_42", which names both the closure and the referent.
    final String extId = "ActGrp_" + id;
    final MappableSharedClosure closure = DOMAIN
      .getMappableSharedClosure(extId);
    // Now try making group:
    final SharedReferent ref = SharedReferent.create(extId);
    try {
      msLoc.debugT(subloc,
        "Trying makeShared for ActivationGroup with extId {0}",Args.set(extId));
      return (ActivationGroupImpl.Shared) ClosureUtils.makeShared(closure,
          new ActivationGroupImpl.Shared(id,sessionId,extId,ref));
    } catch(final RuntimeException exc) {
      msLoc.catching("createShared(): Failed to makeShared for ActivationGroup with extId " + extId,
          exc);
      // The referent exists before makeShared is tried, so on failure it is destroyed before the
      // exception is rethrown.
      ref.destroy();
      throw exc;
    }
  }



  VmLocal.Shared getSharedActivation(final String componentName) {
    final VmLocal.Shared[] shareds = getSharedActivations();
    if(shareds != null) {
      // Scans from the last element down, so when two entries share a name the most recently
      // appended one is returned; null covers both an empty closure and no match.
      int i = shareds.length;
      while(i > 0) {
        --i;
        final ActivationImpl.Shared shared = (ActivationImpl.Shared) shareds[i];
        if(shared.mData.mName.equals(componentName))
          return shared;
      }
    }
    return null;
  }



  void addSharedActivation(final VmLocal.Shared sharedActivation) {
    final VmLocal.Shared[] shareds = getSharedActivations();
    VmLocal.Shared[] newShareds;
    // The stored array is never changed in place: a copy one longer is built with the new
    // activation last, and checkedCreate writes it to the closure.
    if(shareds == null)
      newShareds = new VmLocal.Shared[] { sharedActivation };
    else {
      final int sharedsLength = shareds.length;
      newShareds = new VmLocal.Shared[sharedsLength+1];
      System.arraycopy(shareds,0,newShareds,0,sharedsLength);
      newShareds[sharedsLength] = sharedActivation;
    }
    ClosureUtils.checkedCreate(mClosure,newShareds);
    msLoc.debugT("addSharedActivation()","Added activation <{0}>",
      Args.set(sharedActivation.toString()));
  }



  //--------------------------------------------------------------------------
  // Private methods :
  //--------------------------------------------------------------------------
  private static void checkedRelease(final Activation activation) {
    try {
      activation.release();
    } catch(final Exception exc) {
      // 500: error severity
      msLoc.traceThrowableT(500,
        "Failed to release activation with Id " + activation.getId(),exc);
    }
  }
}
