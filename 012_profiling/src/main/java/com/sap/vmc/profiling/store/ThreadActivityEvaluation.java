package com.sap.vmc.profiling.store;

import com.sap.vmc.profiling.EventFilter;
import com.sap.vmc.profiling.EventWithThreadInfo;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ProfilingReader;
import com.sap.vmc.profiling.SystemInfoPacket;
import com.sap.vmc.profiling.ThreadInfo;
import com.sap.vmc.profiling.core.event.ThreadEventPacket;
import com.sap.vmc.profiling.core.event.ThreadNameEventPacket;
import com.sap.vmc.profiling.method.event.MethodTraceLeaveEventPacket;
import com.sap.vmc.profiling.method.event.MethodTraceLeaveLocalFrameEventPacket;
import com.sap.vmc.profiling.synchronization.event.MonitorContendedLeaveEventPacket;
import com.sap.vmc.profiling.synchronization.event.SharedLockLeaveEventPacket;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Represents an evaluation of threads activity throughout virtual machines they had been executed.
 */
public class ThreadActivityEvaluation implements Serializable{
  private static final long serialVersionUID = 6677844111195596357L;

  /**
   * Maximal number of events to be stored in one block by
   * the thread activity evaluation.
   */
  public static final int BLOCK_SIZE = 1000;

  public final Vm[] vms;
  
  private ThreadActivityEvaluation(List<Vm> vms){
    this.vms = vms.toArray(new Vm[vms.size()]);
  }

  /** Represents a virtual machine (VM) with its threads.
   */
  public static class Vm implements Serializable{
    private static final long serialVersionUID = 927860321866617146L;
    public final SystemInfoPacket vmInfo;
    public final int id;
    public final Thread[] threads;
    private Vm(SystemInfoPacket vmInfo, Thread[] threads){
      this.vmInfo = vmInfo;
      this.id = vmInfo.getVmUniqueId();
      this.threads = threads;
    }
  }

  /** Represents threads reconstructed from event packet data.
   */
  public static class Thread implements Serializable{
    private static final long serialVersionUID = 8357238564112871880L;
    public final int id;
    public final String name;
    public final int events;
    public final Block[] virtualBlocks;
    private Thread(int id, String name, int events, List<Block> virtualBlocks){
      this.id = id;
      this.name = name;
      this.events = events;
      this.virtualBlocks = virtualBlocks.toArray(new Block[virtualBlocks.size()]);
    }

    /** Returns the thread's name or its id in hex representation when the name is missing. 
     *
     * @return either an actual name or the hexadecimal equivalent preceded by "0x"
     */
    public String name(){
      return name != null?name:"0x"+Integer.toHexString(id);
    }
  }

  /**
   * Events and their count; in a virtual block, count is the number of real events of the saved
   * block it belongs to.
   */
  public static class Block implements Serializable{
    private static final long serialVersionUID = 2308095215147860524L;
    public final List<ProfilingPacket> events;
    public final int count;
    private Block(List<ProfilingPacket> events, List<ProfilingPacket> realEvents){
      this.events = events;
      // Saved blocks pass null, so their count is always 0.
      this.count = realEvents == null?0:realEvents.size();
    }
    private static String getFileName(int vmId, int threadId, int blockIndex){
      return "ThreadActivityEvaluation_" + vmId + "_" + threadId + "_" + blockIndex + ".gen.dat";
    }
  }

  /** Collects the events of one thread into blocks of <code>BLOCK_SIZE</code> events.
   * Enter events are pushed to a stack and popped by the matching leave events.
   * Each saved block gets a virtual block holding the enter events that are still
   * open at its start; a leave event without a matching enter adds its virtual
   * enter event to the front of all virtual blocks.
   */
  private static class ThreadInternal{
    private final ProfilingSession session;
    private final int vmId;
    private final int threadId;
    private String name;
    private int eventCount;
    private List<ProfilingPacket> virtualEvents;
    private final List<ProfilingPacket> stack;
    private final List<ProfilingPacket> events;
    private final List<Block> virtualBlocks;

    ThreadInternal(ProfilingSession session, int vmId, int threadId){
      this.session = session;
      this.vmId = vmId;
      this.threadId = threadId;
      this.virtualEvents = new ArrayList<ProfilingPacket>();
      this.stack = new ArrayList<ProfilingPacket>();
      this.events = new ArrayList<ProfilingPacket>();
      this.virtualBlocks = new ArrayList<Block>();
    }

    void addEvent(ProfilingPacket packet) throws IOException{
      char nestingMomentum = getEventNestingMomentum(packet);
      if(nestingMomentum == 'E'){
        stack.add(packet);
      }else if(nestingMomentum == 'L'){
        // A leave with an empty stack had its enter before the trace started, so a synthetic enter
        // is put in front of the current and all earlier virtual blocks.
        if(stack.size() > 0)stack.remove(stack.size() - 1);
        else{
          ProfilingPacket virtualEnter = getVirtualEnterEvent(packet);
          if(virtualEnter != null){
            virtualEvents.add(0, virtualEnter);
            // Inserted at the front so the outermost, earliest-opened enter comes first.
            for(Block block : virtualBlocks)block.events.add(0, virtualEnter);
          }
        }
      }
      events.add(packet);
      // After exactly BLOCK_SIZE events the block is saved, and the next virtual block starts with
      // the enters still open at that point.
      if(events.size() == BLOCK_SIZE){
        saveCurrentBlock();
        virtualEvents = new ArrayList<ProfilingPacket>();
        // A copy is taken because stack keeps changing while the next block fills.
        virtualEvents.addAll(stack);
      }
      this.eventCount++;
    }

    void saveCurrentBlock() throws IOException{
      Block virtualBlock = new Block(virtualEvents, events);
      // Set to null here; addEvent sets a new list after a full block, and finish calls this only
      // once at the end.
      virtualEvents = null;
      Block block = new Block(events, null);
      // Blocks are numbered by how many were saved before, so file indices run 0, 1, 2 for each
      // thread.
      ProfilingPersistentFactory.save(session, Block.getFileName(vmId, threadId, virtualBlocks.size()), block);
      events.clear();
      virtualBlocks.add(virtualBlock);
    }

    Thread finish() throws IOException{
      // Always saves the final block, even if it is empty, for example when the event count is an
      // exact multiple of BLOCK_SIZE.
      saveCurrentBlock();
      return new Thread(threadId, name, eventCount, virtualBlocks);
    }
    
    private static ProfilingPacket getVirtualEnterEvent(ProfilingPacket event){
      switch(event.getType()){
      case 553:
        return ((SharedLockLeaveEventPacket)event).getVirtualEnterEvent();
      case 585:
        return ((MonitorContendedLeaveEventPacket)event).getVirtualEnterEvent();
      case 575:
        return ((MethodTraceLeaveEventPacket)event).getVirtualEnterEvent();
      case 579:
        return ((MethodTraceLeaveLocalFrameEventPacket)event).getVirtualEnterEvent();
      default:
        // Null for any other type; it is not inserted into the virtual blocks.
        return null;
      }
    }
  }

  /**
   * Mutable key reused for map lookups; a new Int is stored as the key so the stored key stays
   * stable.
   */
  private static class Int{
    public int value;
    public Int(int value){
      this.value = value;
    }
    public int hashCode(){
      return value;
    }
    public boolean equals(Object obj){
      if(obj instanceof Int)return value==((Int)obj).value;
      return false;
    }
  }

  private static class Evaluator extends ProfilingPersistentFactory<ThreadActivityEvaluation>{
    private SystemInfoPacket vmInfo;
    private final Map<Int, ThreadInternal> threadMap;
    private final Int key;

    Evaluator(ProfilingSession session){
      super(session, "ThreadActivityEvaluation.gen.dat");
      this.threadMap = new HashMap<Int, ThreadInternal>();
      this.key = new Int(0);
    }

    protected ThreadActivityEvaluation create() throws IOException{
      EventFilter ef = EventFilter.Factory.none();
      ef.add(EventFilter.Factory.methodTrace());
      ef.add(EventFilter.Factory.exceptionTrace());
      ef.add(EventFilter.Factory.sharedClosureTrace());
      ef.add(EventFilter.Factory.monitorContention());
      ef.add(EventFilter.Factory.waitNotify());
      ef.add(EventFilter.Factory.sharedLock());
      ef.add(563);
      ef.add(EventFilter.Factory.objectMovement());
      ef.add(EventFilter.Factory.thread());
      session.setEventFilter(ef);

      ProfilingReader[] readers = session.getReaders();
     
      List<Vm> vms = new ArrayList<Vm>();

      for(ProfilingReader reader : readers){
        beginVm(reader.getSystemInfo());
        ProfilingPacket p;
        while((p = reader.nextPacket()) != null){
          handle(p);
        }
        vms.add(endVm());
      }

      return new ThreadActivityEvaluation(vms);
    }

    void beginVm(SystemInfoPacket vmInfo){
      this.vmInfo = vmInfo;
      // Threads are kept per VM, so equal thread ids in different VMs stay apart.
      threadMap.clear();
    }

    void handle(ProfilingPacket packet) throws IOException{
      ThreadInfo threadInfo = null;
      if(packet instanceof ThreadEventPacket)
        key.value = ((ThreadEventPacket)packet).getThreadId();
      else if(packet instanceof EventWithThreadInfo){
        threadInfo = ((EventWithThreadInfo)packet).getThreadInfo();
        key.value = threadInfo.getThreadId();
      }else return;

      ThreadInternal thread = threadMap.get(key);
      if(thread == null){
        thread = new ThreadInternal(session, vmInfo.getVmUniqueId(), key.value);
        threadMap.put(new Int(key.value), thread);
      }
      // The first name found is kept; later name events do not replace it.
      if(thread.name == null){
        if(threadInfo != null){
          thread.name = threadInfo.getName();
        }else if(packet instanceof ThreadNameEventPacket){
          thread.name = ((ThreadNameEventPacket)packet).getName();
        }
      }
      thread.addEvent(packet);
    }

    
    Vm endVm() throws IOException{
      Thread[] threads = new Thread[threadMap.size()];
      int i = 0;
      for(ThreadInternal thread : threadMap.values()){
        threads[i++] = thread.finish();
      }
      Arrays.sort(threads, new Comparator<Thread>(){
          public int compare(Thread o1, Thread o2) {
            // Sorts threads by descending event count; the subtraction is safe since counts are
            // non-negative ints.
            return o2.events - o1.events;
          }
        });
      return new Vm(vmInfo, threads);
    }
  }

  /** Generates new or provides an existing <code>ThreadActivityEvaluation</code> instance from session's readers.
   * @param session the <code>ProfilingSession</code> to work with
   * @return a new or existing <code>ThreadActivityEvaluation</code>
   * @throws IOException is thrown if a reader internal problem has occured
   */
  public static ThreadActivityEvaluation evaluate(ProfilingSession session) throws IOException{
    return new Evaluator(session).get();
  }

  /** Loads a saved block of events of a thread.
   *
   * @param session the <code>ProfilingSession</code> the block was saved in
   * @param vmId unique id of the virtual machine (VM) the thread ran in
   * @param threadId the thread identifier for the requested block
   * @param blockIndex the index of the requested block
   * @return a block of events of a certain thread
   * @throws IOException is thrown if the block could not be loaded
   */
  public static Block getBlock(ProfilingSession session, int vmId, int threadId, int blockIndex) throws IOException{
    String fileName = Block.getFileName(vmId, threadId, blockIndex);
    // The file name must be built exactly as in saveCurrentBlock so the indices match.
    return (Block)ProfilingPersistentFactory.load(session, fileName);
  }

  /** An event is marked of either one of the "E", "L" or "N" status;
   * If packet type is identified as an enter event then its status is "E", else
   * it may be a leave event which might enclose previous pushed packets;
   * Non-nested events otherwise are marked with "N" letter.
   * 
   * @param event the candidate packet to have its nesting status identified
   * @return either of the status signs "E"(enter), "L"(leave) or "N"(none)
   */
  public static char getEventNestingMomentum(ProfilingPacket event){
    // A null packet counts as non-nested.
    if(event == null)return 'N';
    switch(event.getType()){
    case 550:
    case 574:
    case 578:
    case 584:
      return 'E';
    case 552:
    case 553:
    case 575:
    case 579:
    case 585:
      return 'L';
    default:
      return 'N';
    }
  }
}
