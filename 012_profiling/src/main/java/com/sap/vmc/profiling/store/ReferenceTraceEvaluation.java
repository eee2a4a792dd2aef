/*
 * Builds, for each VM reader of a session, a per-GC summary of the objects at the top of reference
 * chains, grouped by class, and pages the objects themselves out to block files of BLOCK_SIZE
 * entries. Evaluator extends ProfilingPersistentFactory, so evaluate() first tries to load a saved
 * evaluation and replays packets through create() only when none can be read. During replay each
 * GC must arrive as start, then chain packets, then end, and Evaluator keeps per-GC state in gcNr
 * and map. getBlock and getChain read blocks back by the vm, gc, class and block indexes recorded
 * here.
 */
package com.sap.vmc.profiling.store;

import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.EventFilter;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ProfilingReader;
import com.sap.vmc.profiling.SystemInfoPacket;
import com.sap.vmc.profiling.memory.event.RefChainEventPacket;
import com.sap.vmc.profiling.memory.event.RefTraceEndEventPacket;
import com.sap.vmc.profiling.memory.event.RefTraceStartEventPacket;
import com.sap.vmc.profiling.memory.ref.ObjectEntry;
import com.sap.vmc.profiling.memory.ref.RefChainEntry;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * VM object references view for profiling session.
 *
 */
public class ReferenceTraceEvaluation implements Serializable {      

    private static final long serialVersionUID = -2597082721769379009L;
    
    /**
     * getChain splits a chain index by this size, e.g. chain 1234 is entry 234 of block 2.
     */
    public static final int BLOCK_SIZE = 500;
    
    /**
     * One entry per reader, in getReaders order; a Vm's position here is the vmIndex used in block
     * file names.
     */
    public final List<Vm> vms = new ArrayList<Vm>();
    
    private ReferenceTraceEvaluation() {
    }
    
    /** VM data. */
    public static class Vm implements Serializable {

        private static final long serialVersionUID = 8581303818632442797L;

        /** VM system info. */
        public final SystemInfoPacket vmInfo;
        
        /** VM identifier. */
        public final int id;
        
        /** VM data per garbage collection run. */
        public final List<Gc> gcs;
        
        private Vm(SystemInfoPacket vmInfo) {
            this.vmInfo = vmInfo;
            this.id = vmInfo.getVmUniqueId();
            this.gcs = new ArrayList<Gc>();
        }
    }

    /** GC run. */
    public static class Gc implements Serializable {

        private static final long serialVersionUID = -5537442602333620244L;
        
        /** Garbage collection run number. */
        public final long number;
        
        /** Top View of objects. */
        public final TopView topView;
        
        /**
         * The Gc's position in Vm.gcs equals the gcIndex in its block file names, because start
         * receives vm.gcs.size() and end appends.
         */
        private Gc(long number, TopView topView) {
            this.number = number;
            this.topView = topView;
        }
    }
    
    /** Top view of special object structure. */
    public static class TopView implements Serializable {

        private static final long serialVersionUID = 8207732415412758070L;
        
        /** Information about all class objects found in special object structures. */
        public final ClassInfo[] classInfos;

        private TopView(ClassInfo[] classInfos) {
            this.classInfos = classInfos;
        }
        
        /**
         * Each class goes to its ClassIntl.index, which handle hands out consecutively from 0, so
         * the array of map.size() slots is filled without gaps: classes first seen as A then B
         * land at 0 and 1.
         */
        static TopView create(Map<ClassObject,ClassIntl> map) {
            ClassInfo[] classInfos = new ClassInfo[map.size()];
            for (Map.Entry<ClassObject,ClassIntl> e : map.entrySet()) {
                ClassObject classObject = e.getKey();
                ClassIntl ci = e.getValue();
                // Counts are read after end has flushed every class, so blockCount includes the
                // final block written by that flush.
                classInfos[ci.index] = new ClassInfo(classObject,ci.instanceCount,ci.blockCount);
            }
            return new TopView(classInfos);
        }
    }
    
    /** Information about class objects found in special object structures. */
    public static class ClassInfo implements Serializable {
        
        private static final long serialVersionUID = -6734029774915943921L;
        
        /** Class object. */
        public final ClassObject classObject;
        
        /** Number of instances. */
        public final int instanceCount;
        
        /** Number of instance blocks available. */
        public final int blockCount;
        
        private ClassInfo(ClassObject classObject, int instanceCount, int blockCount) {
            this.classObject = classObject;
            this.instanceCount = instanceCount;
            this.blockCount = blockCount;
        }
    }
    
    /**
     * Mutable per-class state used only while one GC trace is replayed; block buffers entries
     * until BLOCK_SIZE is reached or the trace ends.
     */
    private static class ClassIntl {
        
        final int index;
        
        final List<ObjectEntry> block;
        
        int instanceCount;
        int blockCount;
        
        private ClassIntl(int index) {
            this.index = index;
            this.block = new ArrayList<ObjectEntry>();
        }
        
        /**
         * instanceCount keeps counting across blocks, while the returned flag tells the caller
         * that exactly BLOCK_SIZE entries are buffered and must be written.
         */
        boolean addCheckFull(ObjectEntry entry) {
            block.add(entry);
            instanceCount++;
            return block.size() == BLOCK_SIZE;
        }
        
        /**
         * Writes the buffer as block number blockCount, then clears it and increments, so a
         * class's blocks are numbered 0, 1, 2 in write order.
         */
        void saveAndClear(ProfilingSession session, int vmIndex, int gcIndex) throws IOException {
            String blockFileName = getBlockFileName(vmIndex,gcIndex,index,blockCount);
            ProfilingPersistentFactory.save(session,blockFileName,block);
            block.clear();
            blockCount++;
        }

        /**
         * ProfilingPersistentFactory.load yields null for a missing or unreadable file, and that
         * null is returned as is.
         */
        @SuppressWarnings("unchecked")
        static List<ObjectEntry> loadBlock(ProfilingSession session, int vmIndex, int gcIndex, int classIndex, int blockIndex) throws IOException {
            String blockFileName = getBlockFileName(vmIndex,gcIndex,classIndex,blockIndex);
            return (List<ObjectEntry>) ProfilingPersistentFactory.load(session,blockFileName);
        }
        
        /**
         * For vm 0, gc 1, class 2, block 3 this gives "ReferenceTrace_0_1_2_3.gen.dat"; the
         * .gen.dat suffix is what SessionDirectory.removeGeneratedFiles deletes.
         */
        private static String getBlockFileName(int vmIndex, int gcIndex, int classIndex, int blockIndex) {
            return "ReferenceTrace_" + vmIndex + "_" + gcIndex + "_" + classIndex + "_" + blockIndex + ".gen.dat";
        }
    }
    
    private static class Evaluator extends ProfilingPersistentFactory<ReferenceTraceEvaluation> {

        private int vmIndex;
        private int gcIndex;
        
        /**
         * -1 means no trace is open: start requires it, handle requires a value of 0 or more, and
         * end sets it back.
         */
        private long gcNr = -1;
        
        private int classIndex;
        
        /**
         * Identity keys: two distinct ClassObject instances are tracked as separate classes even
         * if equals would match them.
         */
        private final Map<ClassObject,ClassIntl> map = new IdentityHashMap<ClassObject,ClassIntl>();
        
        Evaluator(ProfilingSession session) {
            super(session,"ReferenceTraceEvaluation.gen.dat");
        }
        
        @Override
        protected ReferenceTraceEvaluation create() throws IOException {
            // The filter is set before the readers are fetched, so the readers looped over below
            // carry it.
            session.setEventFilter(EventFilter.Factory.referenceTrace());
            ProfilingReader[] readers = session.getReaders();
            ReferenceTraceEvaluation evaluation = new ReferenceTraceEvaluation();
            for (ProfilingReader reader : readers) {
                Vm vm = new Vm(reader.getSystemInfo());
                this.vmIndex = evaluation.vms.size();
                evaluation.vms.add(vm);
                ProfilingPacket packet;
                while ((packet = reader.nextPacket()) != null) {
                    if (packet instanceof RefTraceStartEventPacket) {
                        // vm.gcs.size() is the index the Gc built by the matching end will get.
                        start((RefTraceStartEventPacket) packet,vm.gcs.size());
                    } else if (packet instanceof RefChainEventPacket) {
                        handle((RefChainEventPacket) packet);
                    } else if (packet instanceof RefTraceEndEventPacket) {
                        vm.gcs.add(end((RefTraceEndEventPacket) packet));
                    }
                }
            }            
            return evaluation;
        }

        private void start(RefTraceStartEventPacket event, int gcIndex) {
            // A second start without an end in between throws.
            if (gcNr >= 0) {
                throw new RuntimeException("unexpected RefTraceStartEventPacket");
            }
            this.gcIndex = gcIndex;
            gcNr = event.getGcNr();
            classIndex = 0;
            map.clear();
        }
        
        private void handle(RefChainEventPacket event) throws IOException {
            if (gcNr < 0) {
                throw new RuntimeException("unexpected RefChainEventPacket");
            }
            RefChainEntry entry = event.getTopEntry();
            // Chains whose top is missing or not an ObjectEntry are skipped and not counted.
            if (entry == null || !(entry instanceof ObjectEntry)) return;
            ObjectEntry topEntry = (ObjectEntry) entry;
            ClassObject classObject = topEntry.getClassObject();
            ClassIntl ci = map.get(classObject);
            if (ci == null) {
                // Classes are numbered in first-seen order within the current GC, since start
                // resets classIndex and map.
                ci = new ClassIntl(classIndex++);
                map.put(classObject,ci);
            }
            if (ci.addCheckFull(topEntry)) ci.saveAndClear(session,vmIndex,gcIndex);
        }
        
        private Gc end(RefTraceEndEventPacket event) throws IOException {
            if (gcNr != event.getGcNr()) {
                throw new RuntimeException("unexpected RefTraceEndEventPacket");
            }
            // Flushes whatever each class still buffers, so its last block holds the remainder
            // below BLOCK_SIZE.
            for (ClassIntl ci : map.values()) {
                ci.saveAndClear(session,vmIndex,gcIndex);
            }
            Gc gc = new Gc(gcNr,TopView.create(map));
            // Closes the trace so the next start is accepted.
            gcNr = -1;
            return gc; 
        }
    }
    
    /**
     * Returns the saved ReferenceTraceEvaluation.gen.dat if it loads; otherwise replays the
     * session, writing block files along the way, and saves the result.
     */
    public static ReferenceTraceEvaluation evaluate(ProfilingSession session) throws IOException {
        return new Evaluator(session).get();
    }
 
    public static List<ObjectEntry> getBlock(ProfilingSession session, int vmIndex, int gcIndex, int classIndex, int blockIndex) throws IOException {
        return ClassIntl.loadBlock(session,vmIndex,gcIndex,classIndex,blockIndex);
    }
    
    public static ObjectEntry getChain(ProfilingSession session, int vmIndex, int gcIndex, int classIndex, int chainIndex) throws IOException {
        // Integer division picks the block and the remainder the position within it.
        List<ObjectEntry> block = getBlock(session,vmIndex,gcIndex,classIndex,chainIndex / BLOCK_SIZE);
        if (block == null) return null;
        return block.get(chainIndex % BLOCK_SIZE);
    }
}
