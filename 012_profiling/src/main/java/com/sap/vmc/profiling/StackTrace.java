/*
 * Represents a call stack whose lower frames may be borrowed from an earlier trace through the
 * prev link, so each instance stores only the frames above its shared prefix. Frame 0 is the
 * bottom of the stack and frame getNrOfFrames()-1 is the top; lookups below nrOfSharedFrames walk
 * the prev chain to the trace that owns the frame. createStackTrace decodes a trace from a
 * ByteConverter, resolves the shared prefix through MappingInformation, precomputes an
 * order-independent XOR hash of all frame locations and picks a storage subclass by the number of
 * own frames. Equality compares that hash and the frame count, then compares each location by
 * identity while walking both prev chains from the top down.
 */
package com.sap.vmc.profiling;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * A stack trace.
 */
public abstract class StackTrace extends ProfilingObject implements Serializable {
    /**
     * Trace that owns the frames below nrOfSharedFrames, or null when nothing is shared. Its own
     * frames may reach beyond that count; those extra frames are not part of this trace.
     */
    final StackTrace prev;
    /**
     * Number of bottom frames taken from the prev chain; this trace's own frames start at this
     * frame number.
     */
    final int nrOfSharedFrames;
    
    StackTrace nextStackTrace;
    StackTrace nextId;
    /**
     * Identifier supplied by the creator; EmptyStackTrace uses 0.
     */
    private final int id;

    /**
     * XOR of the hashCode of every frame's MethodLocation, shared frames included, computed once
     * in createStackTrace and returned unchanged by hashCode().
     */
    private final int hashCode;

    /**
     * The hash is stored as given, so callers must pass the XOR described on the hashCode field
     * for equals and hashCode to agree.
     */
    public StackTrace(int id, int nrOfSharedFrames, int hashCode, StackTrace prev) {
        this.id = id;
        this.nrOfSharedFrames = nrOfSharedFrames;
        this.hashCode = hashCode;
        this.prev = prev;
    }

    static StackTrace createEmptyStackTrace() {
        return new EmptyStackTrace();
    }

    /**
     * Reads one trace in this stream order: total frame count, shared frame count, the original id
     * of the trace holding the shared frames, then the own frames from the top of stack downward.
     * When frames are shared, mapInfo must already resolve that original id to a trace.
     */
    static StackTrace createStackTrace(int id, ByteConverter byteConverter,
            MappingInformation mapInfo, boolean ignoreLineNrs) {
        int nrOfFrames = byteConverter.readInt32();
        assert nrOfFrames > 0;
        int nrOfSharedFrames = byteConverter.readInt32();
        // Only frames above the shared prefix are stored here; with 7 frames of which 4 are
        // shared, 3 are read.
        int nrOfFramesToRead = nrOfFrames - nrOfSharedFrames;
        MethodLocation[] methodLocations = new MethodLocation[nrOfFramesToRead];

        // Read even when nothing is shared, so that the frame data that follows starts at the
        // right position.
        int sharedStackTraceId = byteConverter.readInt32();
        StackTrace prev;
        if (nrOfSharedFrames == 0) {
            prev = null;
        } else {
            // The referenced trace may itself borrow part of the needed prefix, so step back until
            // reaching the first trace with fewer shared frames than needed; that trace owns frame
            // nrOfSharedFrames-1. Example: needing 4 shared frames from a trace that shares 5
            // moves to its prev, and if that one shares 2 it owns frame 3 and is kept.
            StackTrace sharedTrace = mapInfo.getStackTraceOfOriginalId(sharedStackTraceId);
            while (sharedTrace.nrOfSharedFrames >= nrOfSharedFrames) {
                sharedTrace = sharedTrace.prev;
            }
            assert sharedTrace.getNrOfFrames() >= nrOfSharedFrames;
            prev = sharedTrace;
        }

        int hash;
        // Derives the prefix hash from prev's full hash by XORing out prev's own frames that lie
        // above the shared count, since XOR cancels them. Example: prev shares 2 frames and owns 3
        // (frames 2 to 4) while this trace shares 3, so start is 1 and end is 3; frames 3 and 4
        // are removed, leaving the hash of frames 0 to 2.
        if (nrOfSharedFrames > 0) {
            hash = prev.hashCode;
            int start = (nrOfSharedFrames - prev.nrOfSharedFrames);
            int end = prev.getNrOfNonSharedFrames();
            for (int i = start; i < end; i++) {
                hash ^= prev.getNonSharedMethodLocation(i).hashCode();
            }
        } else {
            hash = 0;
        }

        // The stream lists own frames from the top down, so filling from the last index leaves the
        // lowest own frame, frame nrOfSharedFrames, at index 0.
        for (int i = nrOfFramesToRead - 1; i >= 0; --i) {
            MethodLocation methodLocation = byteConverter.readMethodLocation(ignoreLineNrs);
            methodLocations[i] = methodLocation;
            hash = hash ^ methodLocation.hashCode();
        }

        StackTrace stackTrace;

        // One to five own frames get a subclass with one field per frame; zero or more than five
        // use the array-backed GenericStackTrace.
        if (nrOfFramesToRead == 1) {
            stackTrace = new OneEntryStackTrace(id, nrOfSharedFrames, hash, prev);
        } else if (nrOfFramesToRead == 2) {
            stackTrace = new TwoEntryStackTrace(id, nrOfSharedFrames, hash, prev);
        } else if (nrOfFramesToRead == 3) {
            stackTrace = new ThreeEntryStackTrace(id, nrOfSharedFrames, hash, prev);
        } else if (nrOfFramesToRead == 4) {
            stackTrace = new FourEntryStackTrace(id, nrOfSharedFrames, hash, prev);
        } else if (nrOfFramesToRead == 5) {
            stackTrace = new FiveEntryStackTrace(id, nrOfSharedFrames, hash, prev);
        } else {
            stackTrace = new GenericStackTrace(id, nrOfSharedFrames, hash, prev, nrOfFramesToRead);
        }

        // The subclasses are constructed empty, so the locations are filled in afterwards.
        for (int i = 0; i < methodLocations.length; i++) {
            stackTrace.setNonSharedMethodLocation(i, methodLocations[i]);
        }

        return stackTrace;
    }

    /**
     * The index counts this trace's own frames only, with 0 being frame nrOfSharedFrames.
     */
    protected abstract MethodLocation getNonSharedMethodLocation(int index);

    protected abstract void setNonSharedMethodLocation(int nr, MethodLocation methodLocation);
    
    protected abstract int getNrOfNonSharedFrames();

    public int getId() {
        return id;
    }
    
    public int getNrOfFrames() {
        return nrOfSharedFrames + getNrOfNonSharedFrames();
    }

    public MethodObject getMethod(int frameNr) {
        return getMethodLocation(frameNr).getMethod();
    }
    
    /**
     * Frames at or above nrOfSharedFrames are local. Lower frames are found by walking prev to the
     * trace that owns the frame, then indexing relative to that trace's shared count. Example: if
     * this trace shares 4 frames and prev shares 2, frame 3 maps to prev's own index 1.
     */
    public MethodLocation getMethodLocation(int frameNr) {
        if (frameNr >= nrOfSharedFrames) {
            return getNonSharedMethodLocation(frameNr - nrOfSharedFrames);
        }
        
        StackTrace stackTrace = prev.getStackTraceOfFrame(frameNr);
        final int index = frameNr - stackTrace.nrOfSharedFrames;
        return stackTrace.getNonSharedMethodLocation(index);
    }

    public int getLineNr(int frameNr) {
        return getMethodLocation(frameNr).getLineNumber();
    }

    /**
     * Returns null for a trace with no frames; otherwise the highest frame number is the top of
     * stack.
     */
    public MethodLocation getTopOfStack() {
        final int nrOfFrames = getNrOfFrames();
        return nrOfFrames <= 0 ? null : getMethodLocation(nrOfFrames - 1);
    }
    
    public StackTraceIterator iterator() {
        return new StackTraceIterator(this);
    }

    /**
     * Searches for a call of <code>callee</code> by <code>caller</code>
     * @param caller 
     * @param callee
     * @return Frame nr of the call or -1 if no such call is found
     */
    public int findCall(MethodObject caller, MethodObject callee) {
        StackTraceIterator it = iterator();
        while(it.isValid()) {
            // Walks from the top of stack down. After a callee match the iterator already sits on
            // the frame below, which is tested as caller; if that fails, the next pass tests the
            // same frame as a possible callee. The returned number is the caller's frame, and the
            // loop only ends through break once prev() reaches the bottom.
            if (it.getMethod().equals(callee)) {
                
                if (!it.prev()) {
                    break;
                }
                if (it.getMethod().equals(caller)) {
                    return it.getFrameNr();
                }
            } else {
                if (!it.prev()) {
                    break;
                }
            }
        }
        return -1;
    }

    /**
     * Follows prev until reaching the trace whose own frames start at or below frameNr; callers
     * pass a frameNr below this trace's total frame count.
     */
    private StackTrace getStackTraceOfFrame(int frameNr) {
        StackTrace result = this;
        while (frameNr < result.nrOfSharedFrames) {
            result = result.prev;
        }

        return result;
    }
    
    @Override
    public int hashCode() {
       return hashCode;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Cheap checks come first, because different hashes or frame counts rule out equality.
        // Equal hashes are not enough, since XOR ignores the order of frames.
        if (obj instanceof StackTrace) {
            StackTrace they = (StackTrace) obj;
            if (hashCode != they.hashCode) {
                return false;
            }
            
            if (getNrOfFrames() != they.getNrOfFrames()) {
                return false;
            }
            
            // Each side is walked from the top down, keeping a current trace and an index into
            // that trace's own frames.
            StackTrace we = this;

            int weIndex = getNrOfNonSharedFrames() - 1;
            int theyIndex = they.getNrOfNonSharedFrames() - 1;
            // A trace with no own frames starts in its prev. If it has no prev it is empty, and
            // the matching frame counts mean the other trace is empty too.
            if (weIndex < 0) {
                if (we.prev == null) {
                    return true;
                }
                // Index of frame we.nrOfSharedFrames-1 within prev's own frames, which skips
                // prev's frames above the shared prefix.
                weIndex = we.nrOfSharedFrames - we.prev.nrOfSharedFrames - 1;
                we = we.prev;
            }
            // they.prev is not checked for null. The frame counts are equal and both indices move
            // in step, so they still has frames whenever we does.
            if (theyIndex < 0) {
                theyIndex = they.nrOfSharedFrames - they.prev.nrOfSharedFrames - 1;
                they = they.prev;
            }
            // Locations are compared by identity, so equal traces must reference the same
            // MethodLocation objects. The first mismatch ends the loop, and the method returns
            // false.
            while (we.getNonSharedMethodLocation(weIndex) == they.getNonSharedMethodLocation(theyIndex)) {
                --weIndex;
                --theyIndex;

                // Running off the bottom of we with every frame matched means the two traces are
                // equal.
                if (weIndex < 0) {
                    if (we.prev == null) {
                        return true;
                    }
                    weIndex = we.nrOfSharedFrames - we.prev.nrOfSharedFrames - 1;
                    we = we.prev;
                }

                if (theyIndex < 0) {
                    theyIndex = they.nrOfSharedFrames - they.prev.nrOfSharedFrames - 1;
                    they = they.prev;
                }
            }
        }
        
        return false;
    }

    
    
    @Override
    public void print(PrintStream stream) {
        stream.println();
        int nrOfFrames = getNrOfFrames();
        if (nrOfFrames == 0) {
            stream.print("<empty stack trace>");
        } else {
            StackTraceIterator it = iterator();
            do {
                stream.print("        ");
                if (it.getFrameNr() == 0) {
                    stream.print(it.getMethodLocation());
                } else {
                    stream.println(it.getMethodLocation());
                }
            } while (it.prev());
        }
    }

    @Override
    public void toStringBuilder(StringBuilder sb) {
        int nrOfFrames = getNrOfFrames();
        if (nrOfFrames == 0) {
            sb.append("empty stack trace");
        } else {
            sb.append("stack trace with ");
            sb.append(nrOfFrames);
            sb.append(" frames, TOS: ");
            getMethodLocation(nrOfFrames - 1).toStringBuilder(sb);
        }
    }

    @Override
    public Attribute[] getAttributes() {
        int nrOfFrames = getNrOfFrames();
        Attribute[] attributes = new Attribute[nrOfFrames];
        for (int i = 0; i < nrOfFrames; i++) {
            attributes[i] = new Attribute("location", getMethodLocation(nrOfFrames - i - 1));
        }

        return attributes;
    }
    
    /**
     * Trace with no frames, no prev, and id and hash 0. Its own-frame accessors throw because it
     * has no own frames.
     */
    private static class EmptyStackTrace extends StackTrace {
        public EmptyStackTrace() {
            super(0, 0, 0, null);
        }

        private static final long serialVersionUID = -832502801884775324L;

        @Override
        protected MethodLocation getNonSharedMethodLocation(int index) {
            throw new RuntimeException();
        }

        @Override
        protected int getNrOfNonSharedFrames() {
            return 0;
        }

        @Override
        protected void setNonSharedMethodLocation(int index, MethodLocation method) {
            throw new RuntimeException();
        }
    }

    /**
     * Keeps its own frames in an array sized at construction; createStackTrace uses it for zero or
     * more than five own frames.
     */
    private static class GenericStackTrace extends StackTrace {
        private static final long serialVersionUID = -7752046584685182434L;

        private final MethodLocation[] methodLocations;

        public GenericStackTrace(int id, int nrOfSharedFrames, int hashCode, StackTrace prev,
                int nrOfNonSharedFrames) {
            super(id, nrOfSharedFrames, hashCode, prev);
            methodLocations = new MethodLocation[nrOfNonSharedFrames];
        }

        @Override
        protected MethodLocation getNonSharedMethodLocation(int index) {
            return methodLocations[index];
        }

        @Override
        protected int getNrOfNonSharedFrames() {
            return methodLocations.length;
        }

        @Override
        protected void setNonSharedMethodLocation(int index, MethodLocation method) {
            methodLocations[index] = method;
        }

    }

    /**
     * Keeps its single own frame in one field; the index must be 0.
     */
    private static class OneEntryStackTrace extends StackTrace {
        private static final long serialVersionUID = 2774609707216112071L;
        
        private MethodLocation methodLocation;

        OneEntryStackTrace(int id, int nrOfSharedFrames, int hashCode, StackTrace prev) {
            super(id, nrOfSharedFrames, hashCode, prev);
        }

        @Override
        protected MethodLocation getNonSharedMethodLocation(int index) {
            assert index == 0;
            return methodLocation;
        }

        @Override
        protected int getNrOfNonSharedFrames() {
            return 1;
        }

        @Override
        protected void setNonSharedMethodLocation(int index, MethodLocation method) {
            assert index == 0;
            methodLocation = method;
        }
    }

    /**
     * Keeps its own frames in two fields, with methodLocation1 at index 0 and methodLocation2 at
     * index 1.
     */
    private static class TwoEntryStackTrace extends StackTrace {
        private static final long serialVersionUID = -1699644500541374349L;
        
        private MethodLocation methodLocation1;
        private MethodLocation methodLocation2;

        TwoEntryStackTrace(int id, int nrOfSharedFrames, int hashCode, StackTrace prev) {
            super(id, nrOfSharedFrames, hashCode, prev);
        }

        @Override
        protected MethodLocation getNonSharedMethodLocation(int index) {
            if (index == 0) {
                return methodLocation1;
            }
            assert index == 1;
            return methodLocation2;
        }

        @Override
        protected int getNrOfNonSharedFrames() {
            return 2;
        }

        @Override
        protected void setNonSharedMethodLocation(int index, MethodLocation method) {
            if (index == 0) {
                methodLocation1 = method;
            } else {
                assert index == 1;
                methodLocation2 = method;
            }
        }
    }

    /**
     * Index n maps to field methodLocation(n+1). An index outside 0 to 2 trips the assert only
     * when assertions are enabled; otherwise it reaches the last field.
     */
    private static class ThreeEntryStackTrace extends StackTrace {
        private static final long serialVersionUID = 5253784484830155249L;
        
        private MethodLocation methodLocation1;
        private MethodLocation methodLocation2;
        private MethodLocation methodLocation3;

        ThreeEntryStackTrace(int id, int nrOfSharedFrames, int hashCode, StackTrace prev) {
            super(id, nrOfSharedFrames, hashCode, prev);
        }

        @Override
        protected MethodLocation getNonSharedMethodLocation(int index) {
            if (index == 0) {
                return methodLocation1;
            } 

            if (index == 1) {
                return methodLocation2;
            }
            assert index == 2;
            return methodLocation3;
        }

        @Override
        protected int getNrOfNonSharedFrames() {
            return 3;
        }

        @Override
        protected void setNonSharedMethodLocation(int index, MethodLocation method) {
            if (index == 0) {
                methodLocation1 = method;
            } else if (index == 1) {
                methodLocation2 = method;
            } else {
                assert index == 2;
                methodLocation3 = method;
            }
        }
    }

    /**
     * Index n maps to field methodLocation(n+1); indices outside 0 to 3 are checked only by the
     * asserts.
     */
    private static class FourEntryStackTrace extends StackTrace {
        private static final long serialVersionUID = 7606239182826599486L;
        
        private MethodLocation methodLocation1;
        private MethodLocation methodLocation2;
        private MethodLocation methodLocation3;
        private MethodLocation methodLocation4;

        FourEntryStackTrace(int id, int nrOfSharedFrames, int hashCode, StackTrace prev) {
            super(id, nrOfSharedFrames, hashCode, prev);
        }

        @Override
        protected MethodLocation getNonSharedMethodLocation(int index) {
            if (index == 0) {
                return methodLocation1;
            } 

            if (index == 1) {
                return methodLocation2;
            }

            if (index == 2) {
                return methodLocation3;
            }

            assert index == 3;
            return methodLocation4;
        }

        @Override
        protected int getNrOfNonSharedFrames() {
            return 4;
        }

        @Override
        protected void setNonSharedMethodLocation(int index, MethodLocation method) {
            if (index == 0) {
                methodLocation1 = method;
            } else if (index == 1) {
                methodLocation2 = method;
            } else if (index == 2) {
                methodLocation3 = method;
            } else {
                assert index == 3;
                methodLocation4 = method;
            }
        }
    }
    
    /**
     * Index n maps to field methodLocation(n+1); indices outside 0 to 4 are checked only by the
     * asserts.
     */
    private static class FiveEntryStackTrace extends StackTrace {
        private static final long serialVersionUID = -1028572681026572258L;
        
        private MethodLocation methodLocation1;
        private MethodLocation methodLocation2;
        private MethodLocation methodLocation3;
        private MethodLocation methodLocation4;
        private MethodLocation methodLocation5;

        FiveEntryStackTrace(int id, int nrOfSharedFrames, int hashCode, StackTrace prev) {
            super(id, nrOfSharedFrames, hashCode, prev);
        }

        @Override
        protected MethodLocation getNonSharedMethodLocation(int index) {
            if (index == 0) {
                return methodLocation1;
            } 

            if (index == 1) {
                return methodLocation2;
            }

            if (index == 2) {
                return methodLocation3;
            }

            if (index == 3) {
                return methodLocation4;
            }

            assert index == 4;
            return methodLocation5;
        }

        @Override
        protected int getNrOfNonSharedFrames() {
            return 5;
        }

        @Override
        protected void setNonSharedMethodLocation(int index, MethodLocation method) {
            if (index == 0) {
                methodLocation1 = method;
            } else if (index == 1) {
                methodLocation2 = method;
            } else if (index == 2) {
                methodLocation3 = method;
            } else if (index == 3) {
                methodLocation4 = method;
            } else {
                assert index == 4;
                methodLocation5 = method;
            }
        }
    }   
}
