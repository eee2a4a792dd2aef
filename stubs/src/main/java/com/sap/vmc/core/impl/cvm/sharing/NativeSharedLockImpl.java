// Stand-in for the VM's locks in the shared memory pool: one lock per full name for the process.
package com.sap.vmc.core.impl.cvm.sharing;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A named lock; executeLocked runs the task while holding it.
 */
public class NativeSharedLockImpl {

    private static final Map<String, NativeSharedLockImpl> LOCKS = new HashMap<String, NativeSharedLockImpl>();

    private final ReentrantLock lock = new ReentrantLock();

    private NativeSharedLockImpl() {
    }

    public static synchronized NativeSharedLockImpl getNativeSharedLockImpl(String fullName) {
        NativeSharedLockImpl l = LOCKS.get(fullName);
        if (l == null) {
            LOCKS.put(fullName, l = new NativeSharedLockImpl());
        }
        return l;
    }

    /** The full names of the locks, sorted (the VM's lock table). */
    public static synchronized String[] getFullNames() {
        return new TreeSet<String>(LOCKS.keySet()).toArray(new String[0]);
    }

    public void executeLocked(Runnable task) {
        lock.lock();
        try {
            task.run();
        } finally {
            lock.unlock();
        }
    }
}
