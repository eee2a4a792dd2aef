package com.sap.vmc.remserver.builtin.mdgui.migration;

import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadGroupReference;
import com.sun.jdi.ThreadReference;

import java.util.List;

/**
 * The thread of the debuggee that the debugger works on, with the frame
 * selected by up and down. The event handler sets it when the VM stops at an
 * event; resuming the VM drops it.
 */
public class ThreadInfo {

    /**
     * Guarded by the class lock. Every set creates a fresh ThreadInfo, so the selected frame
     * starts at the top again.
     */
    private static ThreadInfo current = null;

    private final ThreadReference thread;
    /**
     * 0 is the top frame; higher indexes are nearer the thread's start.
     */
    private int currentFrameIndex = 0;

    private ThreadInfo(ThreadReference thread) {
        this.thread = thread;
    }

    public static synchronized ThreadInfo getCurrentThreadInfo() {
        return current;
    }

    /** Makes the given thread the current one, at its top frame; null clears it. */
    static synchronized void setCurrentThread(ThreadReference thread) {
        current = thread == null ? null : new ThreadInfo(thread);
    }

    /** Drops the current thread and its frame, e.g. because the VM resumes. */
    public static synchronized void invalidateAll() {
        current = null;
    }

    /** The thread group the thread commands look at: null, all groups (no command selects one). */
    public static ThreadGroupReference group() {
        return null;
    }

    public ThreadReference getThread() {
        return thread;
    }

    /** The frames of the suspended thread, top first. */
    public List<StackFrame> getStack() throws IncompatibleThreadStateException {
        return thread.frames();
    }

    /** The selected frame, or null if the thread has none. */
    public StackFrame getCurrentFrame() throws IncompatibleThreadStateException {
        // JDI gives frames only while the thread is suspended; otherwise it throws
        // IncompatibleThreadStateException.
        return thread.frameCount() == 0 ? null : thread.frame(currentFrameIndex);
    }

    public int getCurrentFrameIndex() {
        return currentFrameIndex;
    }

    /** Selects the frame nFrames nearer to the thread's start (towards the callers). */
    public void up(int nFrames) throws IncompatibleThreadStateException {
        // From frame 0, up(1) selects frame 1, the caller.
        setFrameIndex(currentFrameIndex + nFrames);
    }

    /** Selects the frame nFrames nearer to the top of the stack. */
    public void down(int nFrames) throws IncompatibleThreadStateException {
        setFrameIndex(currentFrameIndex - nFrames);
    }

    private void setFrameIndex(int index) throws IncompatibleThreadStateException {
        // An index out of range leaves the selection unchanged. With 3 frames, up(3) from frame 0
        // throws.
        if (index < 0 || index >= thread.frameCount())
            throw new ArrayIndexOutOfBoundsException(index);
        currentFrameIndex = index;
    }

    public String toString() {
        return thread.name() + " [frame " + currentFrameIndex + "]";
    }
}
