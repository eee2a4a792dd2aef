package com.sap.vmc.profiling.synchronization.event;

/**
 * Instances of this class describe a shared lock event. A complete shared lock
 * event can be created by adding its components to an instance of this class.
 * The following structure must be observed:
 * <ol>
 * <li>A {@link SharedLockEnterEventPacket shared lock enter event},</li>
 * <li>A {@link SharedLockEnteredEventPacket shared lock entered event},
 *     or a {@link SharedLockTimedOutEventPacket shared lock timed out event}
 *     which marks the end of the event,</li>
 * <li>And, if not timed out, a
 *     {@link SharedLockLeaveEventPacket shared lock leave event}.</li>
 * </ol>
 * The components must be added in the correct order. This means that the
 * {@link #enter(SharedLockEnterEventPacket) enter event packet} must
 * be added first, the {@link #entered(SharedLockEnteredEventPacket)
 * entered event packet} second and the 
 * {@link #finish(SharedLockLeaveEventPacket) leave event packet} last.
 */
public class SharedLockEvent {

  /**
   * At most one of timedOutPacket and leavePacket ends up set: finish with a timeout requires that
   * no entered packet exists, and finish with a leave requires one.
   */
  private SharedLockEnterEventPacket enterPacket;
  private SharedLockEnteredEventPacket enteredPacket;
  private SharedLockTimedOutEventPacket timedOutPacket;
  private SharedLockLeaveEventPacket leavePacket;

  /**
   * Creates a <code>SharedLockEvent</code> instance.
   */
  public SharedLockEvent() {
    super();
  }

  /**
   * Sets up the enter event packet.
   * 
   * @param packet
   *                the enter event packet.
   * @throws NullPointerException
   *                 if the parameter <code>packet</code> is <code>null</code>.
   * @throws IllegalStateException
   *                 if an enter event packet has been added already.
   */
  public final void enter(SharedLockEnterEventPacket packet) {
    if (packet == null) {
      throw new NullPointerException(
                                        "The parameter \"packet\" is null.");
    }
    // With index 0 there must be no packet at all yet, so enter can be called only once per event.
    checkState(0);
    this.enterPacket = packet;
  }

  /**
   * Sets up the entered event packet.
   * 
   * @param packet
   *                the entered event packet.
   * @throws NullPointerException
   *                 if the parameter <code>packet</code> is <code>null</code>.
   * @throws IllegalStateException
   *                 if the enter event has not been already added or if an
   *                 entered event packet has been added already.
   * @throws IllegalArgumentException
   *                 if the monitor address of the entered event packet does not
   *                 correspond to the one of the enter event packet or if the
   *                 thread identifiers are not identical.
   */
  public final void entered(SharedLockEnteredEventPacket packet) {
    if (packet == null) {
      throw new NullPointerException(
                                        "The parameter \"packet\" is null.");
    }
    checkState(1);
    // Addresses and thread ids are compared with the enter packet, which checkState(1) guarantees
    // is non-null at this point.
    if (packet.getAddress() != this.enterPacket.getAddress()) {
      throw new IllegalArgumentException("The mutex address \""
          + packet.getAddress() + "\" does"
          + " not correspond to the mutex address \""
          + this.enterPacket.getAddress() + "\" of the enter event packet");
    }
    if (packet.getThreadInfo().getThreadId()
        != this.enterPacket.getThreadInfo().getThreadId())
    {
      throw new IllegalArgumentException("The thread identifier \""
                                         + packet.getThreadInfo()
                                         + "\" does not correspond to the "
                                         + "thread identifier \""
                                         + this.enterPacket.getThreadInfo()
                                         + "\" of the enter event "
                                         + "packet");
    }
    this.enteredPacket = packet;
  }

  /**
   * Sets up the timed out event packet. A timed out event indicates the end of
   * the event.
   * 
   * @param packet
   *                the timed out event packet.
   * @throws NullPointerException
   *                 if the parameter <code>packet</code> is <code>null</code>.
   * @throws IllegalStateException
   *                 if the enter event has not been already added or if an
   *                 entered event packet has been added already.
   * @throws IllegalArgumentException
   *                 if the monitor address of the timed out event packet does
   *                 not correspond to the one of the enter event packet or if
   *                 the thread identifiers are not identical.
   */
  public final void finish(SharedLockTimedOutEventPacket packet) {
    if (packet == null) {
      throw new NullPointerException(
                                        "The parameter \"packet\" is null.");
    }
    // Index 1 is shared with entered, so a timeout is rejected once an entered packet exists, and
    // a second timeout is rejected as well.
    checkState(1);
    if (packet.getAddress() != this.enterPacket.getAddress()) {
      throw new IllegalArgumentException("The mutex address \""
          + packet.getAddress() + "\" does"
          + " not correspond to the mutex address \""
          + this.enterPacket.getAddress() + "\" of the enter event "
          + "packet");
    }
    if (packet.getThreadInfo().getThreadId()
        != this.enterPacket.getThreadInfo().getThreadId())
    {
      throw new IllegalArgumentException("The thread identifier \""
          + packet.getThreadInfo().getThreadId()
          + "\" does not correspond to the "
          + "thread identifier \""
          + this.enterPacket.getThreadInfo().getThreadId()
          + "\" of the enter event packet");
    }
    this.timedOutPacket = packet;
  }

  /**
   * Sets up the leave event packet.
   * 
   * @param packet
   *                the leave event packet.
   * @throws NullPointerException
   *                 if the parameter <code>packet</code> is <code>null</code>.
   * @throws IllegalStateException
   *                 if an entered event has not been already added or if a
   *                 leave event packet has been added already.
   * @throws IllegalArgumentException
   *                 if the mutex address of the entered event packet does not
   *                 correspond to the one of the leave event packet or if the
   *                 thread identifiers are not identical.
   */
  public final void finish(SharedLockLeaveEventPacket packet) {
    if (packet == null) {
      throw new NullPointerException(
                                        "The parameter \"packet\" is null.");
    }
    // Index 2 requires an entered packet and no earlier leave; the leave is matched against the
    // entered packet rather than the enter packet.
    checkState(2);
    if (packet.getAddress() != this.enteredPacket.getAddress()) {
      throw new IllegalArgumentException("The mutex address \""
          + packet.getAddress() + "\" does"
          + " not correspond to the mutex address \""
          + this.enteredPacket.getAddress() + "\" of the entered event "
          + "packet");
    }
    if (packet.getThreadInfo().getThreadId()
        != this.enteredPacket.getThreadInfo().getThreadId())
    {
      throw new IllegalArgumentException("The thread identifier \""
          + packet.getThreadInfo().getThreadId()
          + "\" does not correspond to the "
          + "thread identifier \""
          + this.enteredPacket.getThreadInfo().getThreadId()
          + "\" of the entered event packet");
    }
    this.leavePacket = packet;
  }

  /**
   * Checks state conditions.
   * 
   * @param maxInd
   *                max index for which a component has already been added.
   */
  private void checkState(final int maxInd) {

    // Each level checks that the earlier slots are filled and the later ones are empty. For
    // example, maxInd 1 needs enter set and entered, timeout and leave all unset.
    if (maxInd <= 0) {
      if (this.enterPacket != null) {
        throw new IllegalStateException("An enter packet has already been "
            + "specified.");
      }
    } else {
      if (this.enterPacket == null) {
        throw new IllegalStateException("An enter event packet has not "
                                        + "been specified yet.");
      }
    }

    if (maxInd <= 1) {
      if (this.enteredPacket != null) {
        throw new IllegalStateException("An entered event packet has "
            + "already been specified.");
      }
    } else {
      if (this.enteredPacket == null) {
        throw new IllegalStateException("An entered event packet has not "
                                        + "been specified yet.");
      }
    }

    // A timeout blocks only enter, entered and a second timeout; at index 2 no check is needed,
    // because a timeout can exist only when entered is null, and that case is already rejected
    // above.
    if (maxInd <= 1 && this.timedOutPacket != null) {
      throw new IllegalStateException("A time out event packet has already "
                                      + "been specified.");
    }

    // Leave is checked at every index; with the indices used by the callers, any existing leave
    // causes a rejection.
    if (maxInd <= 2 && this.leavePacket != null) {
      throw new IllegalStateException("An leave event packet has already "
                                      + "been specified.");
    }
  }

  /**
   * Returns the enter event packet.
   * 
   * @return the enter event packet or <code>null</code> if none has been
   *         specified.
   */
  public final SharedLockEnterEventPacket getEnterPacket() {
    return this.enterPacket;
  }

  /**
   * Returns the entered event packet.
   * 
   * @return the entered event packet or <code>null</code> if none has been
   *         specified.
   */
  public final SharedLockEnteredEventPacket getEnteredPacket() {
    return this.enteredPacket;
  }

  /**
   * Returns the leave event packet.
   * 
   * @return the leave event packet or <code>null</code> if none has been
   *         specified.
   */
  public final SharedLockLeaveEventPacket getLeavePacket() {
    return this.leavePacket;
  }

  /**
   * Returns the timed out event packet.
   * 
   * @return the timed out event packet or <code>null</code> if none has been
   *         specified.
   */
  public final SharedLockTimedOutEventPacket getTimedOutPacket() {
    return this.timedOutPacket;
  }
  
  /**
   * Returns if the lock attempt was cancelled after a timeout.
   * @return if the lock attempt was cancelled after a timeout.
   */
  public final boolean isTimedOut() {
    return this.timedOutPacket != null;
  }

  /**
   * Returns the timeout value in time units.
   * 
   * @return the timeout value in time units.
   */
  public long getTimeOut() {
    if (this.enterPacket == null) {
      throw new IllegalStateException("No shared lock enter packet has been "
                                      + "specified.");
    }
    if (this.timedOutPacket == null) {
      throw new IllegalStateException("No shared lock timeout packet "
                                      + "has been specified.");
    }
    // This is the difference of the system times, so the result is in whatever units the packets
    // use. Enter at 100 and timeout at 350 give 250.
    return this.timedOutPacket.getSystemTime()
           - this.enterPacket.getSystemTime();
  }

  /**
   * Returns the wait time in time units.
   * 
   * @return the wait time in time units.
   */
  public long getWaitTime() {
    if (this.enterPacket == null) {
      throw new IllegalStateException("No shared lock enter packet has been "
                                      + "specified.");
    }
    if (this.enteredPacket == null) {
      throw new IllegalStateException("No shared lock entered packet has been "
                                      + "specified.");
    }
    // Enter at 100 and entered at 130 give a wait time of 30.
    return this.enteredPacket.getSystemTime()
           - this.enterPacket.getSystemTime();
  }

  /**
   * Returns the hold time in time units.
   * 
   * @return the hold time in time units.
   */
  public final long getHoldTime() {
    if (this.enteredPacket == null) {
      throw new IllegalStateException("No shared lock entered packet has been "
                                      + "specified.");
    }
    if (this.leavePacket == null) {
      throw new IllegalStateException("No shared lock leave packet has been "
                                      + "specified.");
    }
    // Entered at 130 and leave at 400 give a hold time of 270; the enter packet is not needed for
    // this.
    return this.leavePacket.getSystemTime()
           - this.enteredPacket.getSystemTime();
  }


  /**
   * Returns the monitor ID of the event.
   * @return the monitor ID of the event.
   */
  public final long getMutexId() {
    // Returns -1 when no enter packet has been added yet.
    return this.enterPacket != null ? this.enterPacket.getAddress() : -1L;
  }

  @Override
  public int hashCode() {
    // The packets are combined with XOR, so packets that are absent add nothing. This stays
    // consistent with equals, which requires the same packets in each slot.
    int hash = 0;
    if (this.enterPacket != null) {
      hash ^= this.enterPacket.hashCode();
    }
    if (this.enteredPacket != null) {
      hash ^= this.enteredPacket.hashCode();
    }

    if (this.timedOutPacket != null) {
      hash ^= this.timedOutPacket.hashCode();
    }
    if (this.leavePacket != null) {
      hash ^= this.leavePacket.hashCode();
    }
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    // Requires exactly the same runtime class, so a subclass instance is never equal to a base
    // instance.
    if (obj == null || !obj.getClass().equals(this.getClass())) {
      return false;
    }
    SharedLockEvent tmp = (SharedLockEvent) obj;
    // The non-short-circuit | evaluates both sides, but the right side only runs equals when tmp's
    // packet is non-null. A slot fails if one side is null and the other is not, or if both are
    // set and not equal.
    if ((tmp.enterPacket == null && this.enterPacket != null)
        | (tmp.enterPacket != null
        && !tmp.enterPacket.equals(this.enterPacket))) {
      return false;
    }
    if ((tmp.enteredPacket == null && this.enteredPacket != null)
        | (tmp.enteredPacket != null
        && !tmp.enteredPacket.equals(this.enteredPacket))) {
      return false;
    }

    if ((tmp.timedOutPacket == null && this.timedOutPacket != null)
        | (tmp.timedOutPacket != null
        && !tmp.timedOutPacket.equals(this.timedOutPacket))) {
      return false;
    }

    if ((tmp.leavePacket == null && this.leavePacket != null)
        | (tmp.leavePacket != null
        && !tmp.leavePacket.equals(this.leavePacket))) {
      return false;
    }
    return true;
  }
}
