/*
 * Walks a StackTrace from the top of stack toward frame 0, tracking both the global frame number
 * and the index into the current trace's own frames, and follows the prev chain when those own
 * frames run out.
 */
package com.sap.vmc.profiling;

/**
 * Convenient iterator over a stack trace.
 * Note: iterates from the TOS towards the beginning of the stack.
 */
public final class StackTraceIterator {
    private StackTrace stackTrace;
    private int index;
    private int frameNr;
    private MethodLocation currentMethodLocation;
    
    /**
     * A trace without own frames yields an iterator that is invalid at once; otherwise the
     * iterator starts on the top frame.
     */
    StackTraceIterator(StackTrace stackTrace) {
        if (stackTrace.getNrOfNonSharedFrames() == 0) {
            this.stackTrace = null;
            this.index = -1;
            this.frameNr = -1;
        } else {
            this.stackTrace = stackTrace;
            this.index = stackTrace.getNrOfNonSharedFrames() - 1;
            this.frameNr = stackTrace.getNrOfFrames() - 1;
            this.currentMethodLocation = stackTrace.getNonSharedMethodLocation(index);
        }
    }

    public boolean isValid() {
        return stackTrace != null;
    }
    
    public MethodObject getMethod() {
        return currentMethodLocation.getMethod();
    }
    
    public MethodLocation getMethodLocation() {
        return currentMethodLocation;
    }

    public int getLineNr() {
        return currentMethodLocation.getLineNumber();
    }
    
    public int getFrameNr() {
        return frameNr;
    }
    
    /**
     * On crossing into prev, the index is recomputed from the frame number, which skips prev's
     * frames above the shared prefix. At the bottom, stackTrace becomes null and the current
     * location is left unchanged.
     */
    public boolean prev() {
        --index;
        --frameNr;
        if (index < 0) {
            stackTrace = stackTrace.prev;
            if (stackTrace == null) {
                return false;
            } 
            index = frameNr - stackTrace.nrOfSharedFrames;
        }

        currentMethodLocation = stackTrace.getNonSharedMethodLocation(index);
        return true;
    }

}
