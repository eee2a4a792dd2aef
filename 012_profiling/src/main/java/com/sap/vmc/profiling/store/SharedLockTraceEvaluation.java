/*
 * Replays every reader's shared-lock events to measure how long threads wait for and hold each
 * mutex. Wait time runs from an enter packet to its entered packet, and hold time runs from that
 * entered packet to the matching leave. Evaluator.create sets the event filter, feeds each
 * reader's packets through handle, then flushes every Mutex's per-VM, per-stack statistics into
 * Operations. The Operations are sorted and numbered. Totals are also kept globally, per VM and
 * per Lock, and the finished result is returned through ProfilingPersistentFactory.get.
 */
package com.sap.vmc.profiling.store;

import com.sap.vmc.profiling.EventFilter;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ProfilingReader;
import com.sap.vmc.profiling.StackTrace;
import com.sap.vmc.profiling.SystemInfoPacket;
import com.sap.vmc.profiling.statistic.StatisticLong;
import com.sap.vmc.profiling.synchronization.event.SharedLockEnterEventPacket;
import com.sap.vmc.profiling.synchronization.event.SharedLockEnteredEventPacket;
import com.sap.vmc.profiling.synchronization.event.SharedLockLeaveEventPacket;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** Represents the result of a <code>ProfilingSession</code>'s analysis on shared lock behaviour.
 */
public class SharedLockTraceEvaluation implements Serializable{
  private static final long serialVersionUID = 1371754217896268558L;

  /**
   * Sums over every matched enter/entered pair and every entered/leave pair of all readers.
   */
  public final Times globalTimes;
  /**
   * Keyed by the reader's SystemInfoPacket object; the Evaluator builds it as an IdentityHashMap,
   * so lookups must use that same instance.
   */
  public final Map<SystemInfoPacket, Times> vmTimes;
  /**
   * Keyed by Lock identity; a Lock re-created for the same address gets its own entry.
   */
  public final Map<Lock, Times> lockTimes;
  /**
   * Sorted by Operation.compareTo; each element's index() is its position in this list.
   */
  public final List<Operation> operations;

  private SharedLockTraceEvaluation(Times globalTimes,
                                     Map<SystemInfoPacket, Times> vmTimes,
                                     Map<Lock, Times> lockTimes,
                                     List<Operation> operations){
    this.globalTimes = globalTimes;
    this.vmTimes = vmTimes;
    this.lockTimes = lockTimes;
    this.operations = operations;
  }

  /** Represents a shared lock (mutex), identified by its address and name.
   */
  public static class Lock implements Comparable<Lock>, Serializable{
    private static final long serialVersionUID = 3838749286447026709L;
    public final long address;
    public final String name;
    public Lock(long address, String name){
      this.address = address;
      this.name = name;
    }
    /**
     * Orders by the sign of the address difference, and breaks ties by name for locks that share
     * an address.
     */
    public int compareTo(Lock o) {
      long diff = this.address - o.address;
      if(diff < 0)return -1;
      if(diff > 0)return 1;
      return this.name.compareTo(o.name);
    }
  }
  
  public static class Times implements Serializable{
    private static final long serialVersionUID = -7835800501164512628L;
    public final StatisticLong waitTime = new StatisticLong();
    public final StatisticLong holdTime = new StatisticLong();
    public final StatisticLong timeOut = new StatisticLong();
  }

  /** Represents the lock-unlock activity for the chosen lock.
   * Binds a stack trace with the statistics of the time spent waiting to 
   * <i>acquire</i> the shared lock, or the time spent <i>holding</i> it.
  */
  public static class Operation implements Comparable<Operation>, Serializable{
    private static final long serialVersionUID = 2741311089715203326L;
    private int index;
    public final Lock lock;
    public final Type type;
    public final SystemInfoPacket vmInfo;
    public final StackTrace stackTrace;
    public final StatisticLong time;

    private Operation(Lock lock, Type type,
                      SystemInfoPacket vmInfo, StackTrace stackTrace,
                      StatisticLong time){
      this.lock = lock;
      this.type = type;
      this.vmInfo = vmInfo;
      this.stackTrace = stackTrace;
      this.time = time;
    }

    public enum Type{
      ENTER, LEAVE;
      public char asChar(){
        return this==ENTER?'E':'L';
      }
    }

    /**
     * ENTER operations come before LEAVE ones; within a type, the larger total time comes first.
     * For example, sums of 30 and 10 give diff 20, which returns -1, so the 30 operation sorts
     * first.
     */
    public int compareTo(Operation o) {
      if(this.type != o.type)return this.type == Type.ENTER?-1:1;
      long diff = this.time.sum() - o.time.sum();
      return diff < 0?1:diff > 0?-1:0;
    }

    /**
     * Set only by Evaluator.create after sorting, so it matches the operation's position in the
     * operations list.
     */
    public int index(){
      return index;
    }
  }

  private static class Mutex{
    final Lock lock;
    final OpMap enters, leaves;
    /**
     * Overwritten by each enter and entered packet, then copied into the next leave packet for
     * this mutex.
     */
    int lastVisitNr;

    Mutex(Lock lock){
      this.lock = lock;
      this.enters = new OpMap();
      this.leaves = new OpMap();
    }
    
    /**
     * Appends ENTER operations before LEAVE ones; the final order comes from the later sort.
     */
    void flush(List<Operation> operations){
      enters.flush(lock, Operation.Type.ENTER, operations);
      leaves.flush(lock, Operation.Type.LEAVE, operations);
    }
  }

  private static class OpMap{
    /**
     * Both levels are identity maps, so two equal but distinct StackTrace objects are counted as
     * separate operations.
     */
    final Map<SystemInfoPacket, Map<StackTrace, StatisticLong>> map;

    OpMap(){
      map = new IdentityHashMap<SystemInfoPacket, Map<StackTrace, StatisticLong>>();
    }

    /**
     * opCount[0] is incremented once for each new (VM, stack trace) pair, so it ends as the number
     * of Operations that flushes will produce.
     */
    void accumulate(SystemInfoPacket vmInfo, StackTrace stackTrace, long time, int[] opCount){
      Map<StackTrace, StatisticLong> stackMap = map.get(vmInfo);
      if(stackMap == null){
        stackMap =  new IdentityHashMap<StackTrace, StatisticLong>();
        map.put(vmInfo, stackMap);
      }

      StatisticLong stat = stackMap.get(stackTrace);
      if(stat == null){
        stat = new StatisticLong();
        stackMap.put(stackTrace, stat);
        opCount[0]++;
      }
      stat.accumulate(time);
    }

    void flush(Lock lock, Operation.Type type, List<Operation> operations){
      for(SystemInfoPacket vmInfo : map.keySet()){
        Map<StackTrace, StatisticLong> stackMap = map.get(vmInfo);
        for(StackTrace stackTrace : stackMap.keySet()){
          StatisticLong time = stackMap.get(stackTrace);
          operations.add(new Operation(lock, type, vmInfo, stackTrace, time));
        }
      }
    }
  }

  /**
   * Mutable map key, so lookups can reuse one instance without allocating; any instance stored in
   * a map must never be changed afterwards.
   */
  private static class Address{
    private long value;

    Address(long value){
      this.value = value;
    }

    public int hashCode(){
      // Folds the high 32 bits onto the low 32 bits, which is the same hash Long.hashCode uses.
      return (int)(value ^ (value >>> 32));
    }

    public boolean equals(Object o){
      return o instanceof Address?value == ((Address) o).value:false;
    }

    /**
     * Changes this key in place and returns it, for use only with the reusable lookup key.
     */
    Address of(long value){
      this.value = value;
      return this;
    }
  }

  private static class Evaluator extends ProfilingPersistentFactory<SharedLockTraceEvaluation>{
    private final Map<Address, Mutex> mutexes;
    private final Times globalTimes;
    private final Map<SystemInfoPacket, Times> vmTimes;
    private final Map<Lock, Times> lockTimes;
    private SystemInfoPacket currentVm;
    /**
     * The enter packet still waiting for its entered packet; null when none is pending.
     */
    private SharedLockEnterEventPacket lastEnter;
    /**
     * Entered packets not yet matched by a leave; a leave removes the newest one with the same
     * address, so nested holds on different locks pair correctly.
     */
    private final List<SharedLockEnteredEventPacket> enteredStack;
    private final Address address;
    /**
     * One-element array so that OpMap.accumulate can increment a counter shared with the
     * Evaluator.
     */
    private final int[] opCount;

    Evaluator(ProfilingSession session){
      super(session, "SharedLockTraceEvaluation.gen.dat");
     
      this.mutexes = new HashMap<Address, Mutex>();
      this.globalTimes = new Times();
      this.vmTimes = new IdentityHashMap<SystemInfoPacket, Times>();
      this.lockTimes = new IdentityHashMap<Lock, Times>();
      this.enteredStack = new ArrayList<SharedLockEnteredEventPacket>();
      this.address = new Address(0);
      this.opCount = new int[1];
    }

    protected SharedLockTraceEvaluation create() throws IOException{
      session.setEventFilter(EventFilter.Factory.sharedLock());

      ProfilingReader[] readers = session.getReaders();
      for(ProfilingReader reader : readers){
        // Pending enter and entered state is reset for each reader, so pairing never spans two
        // VMs. The mutexes map persists, so a lock at the same address and name in several VMs
        // shares one Mutex.
        currentVm = reader.getSystemInfo();
        lastEnter = null;
        enteredStack.clear();
        ProfilingPacket p;
        while((p = reader.nextPacket()) != null){
          handle(p);
        }
      }
      // opCount[0] is used only as the initial capacity.
      List<Operation> operations = new ArrayList<Operation>(opCount[0]);
      for(Mutex mutex : mutexes.values())mutex.flush(operations);
      Collections.sort(operations);
      int i = 0;
      for(Operation operation : operations)operation.index = i++;
      
      return new SharedLockTraceEvaluation(globalTimes, vmTimes, lockTimes, operations);
    }

    private void handle(ProfilingPacket packet) throws IOException{
      switch(packet.getType()){
      // An enter while another is still pending is rejected, so each enter must be followed by its
      // entered before the next enter.
      case 550:
        SharedLockEnterEventPacket enter = (SharedLockEnterEventPacket)packet;
        if(lastEnter != null)throw new IllegalStateException("Unexpected enter event on the shared lock");
        String name = enter.getMutexName();
        // Looks up with the shared Address key; a new entry stores a fresh Address copy, because
        // the shared key changes on every lookup.
        Mutex mutex = mutexes.get(address.of(enter.getAddress()));
        // A different name at a known address replaces that address's map entry with a new Mutex
        // and Lock.
        if(mutex == null || !mutex.lock.name.equals(name)){
          mutex = new Mutex(new Lock(address.value, name));
          mutexes.put(new Address(address.value), mutex);
        }
        lastEnter = enter;
        mutex.lastVisitNr = enter.getVisitNr();
        break;
      case 551:
        SharedLockEnteredEventPacket entered = (SharedLockEnteredEventPacket)packet;
        // The entered packet must match the pending enter's address; otherwise the trace is
        // rejected.
        if(lastEnter == null || lastEnter.getAddress() != entered.getAddress()){
          throw new IllegalStateException("Missing enter event on the shared lock");
        }
        mutex = mutexes.get(address.of(entered.getAddress()));
        if(mutex == null)throw new IllegalStateException("Unknown lock");
        enteredStack.add(entered);
        mutex.lastVisitNr = entered.getVisitNr();
        // For example, an enter at system time 1000 and its entered at 1200 give a wait of 200,
        // charged globally, to this VM, to the lock, and to the enter packet's stack trace.
        long waitTime = entered.getSystemTime() - lastEnter.getSystemTime();
        globalTimes.waitTime.accumulate(waitTime);
        getTimes(currentVm, vmTimes).waitTime.accumulate(waitTime);
        getTimes(mutex.lock, lockTimes).waitTime.accumulate(waitTime);
        mutex.enters.accumulate(currentVm, lastEnter.getStackTrace(), waitTime, opCount);
        lastEnter = null;
        break;
      case 552:
        // Packet type 552 is not handled here and aborts the evaluation.
        throw new UnsupportedOperationException();
      case 553:
        SharedLockLeaveEventPacket leave = (SharedLockLeaveEventPacket)packet;
        // A leave is accepted only when no enter is pending and an unmatched entered packet for
        // the same address exists.
        if(lastEnter != null)throw new IllegalStateException("Unexpected leave event on the shared lock");
        if((entered = removeLastEnteredEvent(enteredStack, leave.getAddress())) == null){
          throw new IllegalStateException("Unexpected leave event on the shared lock");
        }
        mutex = mutexes.get(address.of(entered.getAddress()));
        if(mutex == null)throw new IllegalStateException("Unknown lock");
        // Writes the mutex's latest visit number into the leave packet itself.
        leave.setVisitNr(mutex.lastVisitNr);
        // For example, entered at 1200 and leave at 1500 give a hold time of 300, attributed to
        // the leave packet's stack trace.
        long holdTime = leave.getSystemTime() - entered.getSystemTime();
        globalTimes.holdTime.accumulate(holdTime);
        getTimes(currentVm, vmTimes).holdTime.accumulate(holdTime);
        getTimes(mutex.lock, lockTimes).holdTime.accumulate(holdTime);
        mutex.leaves.accumulate(currentVm, leave.getStackTrace(), holdTime, opCount);
        break;
      default:
        // Any other packet type fails here only when assertions are enabled; otherwise it is
        // ignored.
        assert(false);
      }
    }

    /**
     * Creates the Times entry on first use; the key is matched according to the map's own rules
     * (identity for the maps used here).
     */
    private static<T> Times getTimes(T key, Map<T, Times> map){
      Times times = map.get(key);
      if(times == null){
        times = new Times();
        map.put(key, times);
      }
      return times;
    }

    /**
     * Searches from the newest entry down and removes only the first match; returns null, leaving
     * the list unchanged, when no entry has that address.
     */
    private static SharedLockEnteredEventPacket removeLastEnteredEvent(List<SharedLockEnteredEventPacket> stack, long address){
      int n = stack.size();
      while(n > 0){
        n--;
        SharedLockEnteredEventPacket event = stack.get(n);
        if(event.getAddress() == address){
          stack.remove(n);
          return event;
        }
      }
      return null;
    }
  }

  /** Generates new or provides an existing <code>SharedLockTraceEvaluation</code> instance from session's readers.
   * @param session the <code>ProfilingSession</code> to work with
   * @return a new or existing <code>SharedLockTraceEvaluation</code>
   * @throws IOException is thrown if a reader internal problem has occured
   */
  public static SharedLockTraceEvaluation evaluate(ProfilingSession session) throws IOException{
    return new Evaluator(session).get();
  }

  /** Provides filtered data of mutex activity.
   * @param vmUniqueId unique id of the virtual machine (VM), 0 for any
   * @param lockAddress memory address pointing to the shared lock (mutex), 0 for any
   * @return a <code>List</code> filled in with filtered mutex data
   */
  public List<Operation> getOperationsFor(int vmUniqueId, long lockAddress){
    // With both filters at 0, the stored list itself is returned rather than a new one.
    if(vmUniqueId == 0 && lockAddress == 0)return operations;
    // The filtered list keeps the sorted order of operations.
    List<Operation> list = new ArrayList<Operation>(64);
    for(Operation operation : operations){
      if(vmUniqueId != 0 && operation.vmInfo.getVmUniqueId() != vmUniqueId)continue;
      if(lockAddress != 0 && operation.lock.address != lockAddress)continue;
      list.add(operation);
    }
    return list;
  }
}
