// Stand-in for the kernel's user context of the work process: the user of the current request (set
// by the stand-in side for a request that names one, else -Dvmc.krn.user / vmc.krn.client) and the
// lock of the VM to a user session.
package com.sap.vmc.krn.usrinfo;

import com.sap.vmc.krn.KernelSettings;

/**
 * The user of the current request and the binding of this VM to one user session.
 */
public final class Usr {

    private static final ThreadLocal<UsrInfo> CURRENT = new ThreadLocal<UsrInfo>();

    /** The user session (terminal id, mode) this VM is locked to; null while it is free. */
    private static int[] lockedTo;

    private Usr() {
    }

    /** Makes the given user the one of the requests of this thread (null: the default user again). */
    public static void setCurrentUser(String name, String client) {
        if (name == null) {
            CURRENT.remove();
            return;
        }
        UsrInfo info = new UsrInfo();
        info.name = name;
        info.client = client != null ? client : defaultClient();
        CURRENT.set(info);
    }

    private static String defaultClient() {
        return KernelSettings.get("vmc.krn.client", "000");
    }

    /** The user of the current request, filled into the given object (or a new one). */
    public static UsrInfo getMyUsrInfo(UsrInfo info) {
        if (info == null) {
            info = new UsrInfo();
        }
        UsrInfo current = CURRENT.get();
        info.name = current != null ? current.name
                : KernelSettings.get("vmc.krn.user", System.getProperty("user.name", "")).toUpperCase();
        info.client = current != null ? current.client : defaultClient();
        info.tid = KernelSettings.getInt("vmc.krn.tid", 0);
        info.mode = KernelSettings.getInt("vmc.krn.mode", 0);
        return info;
    }

    private static int vmIndex() {
        return KernelSettings.getInt("vmc.krn.vmIndex", 0);
    }

    /** Locks this VM to the user session (tid, mode); returns the VM index, or -1 if it is locked to another. */
    public static synchronized int lockCurrentVm(int tid, int mode) {
        if (lockedTo != null && (lockedTo[0] != tid || lockedTo[1] != mode)) {
            return -1;
        }
        lockedTo = new int[] { tid, mode };
        return vmIndex();
    }

    /** Locks a free VM (here: this one) for the session (tid, mode); -1 if none is free. */
    public static synchronized int lockVm(int tid, byte mode) {
        if (lockedTo != null) {
            return -1;
        }
        lockedTo = new int[] { tid, mode };
        return vmIndex();
    }

    /** Frees the VM locked to the session (tid, mode), or with (-1, -1) any lock; -1 if none was. */
    public static synchronized int unlockVm(int tid, byte mode) {
        if (lockedTo == null || (tid != -1 && (lockedTo[0] != tid || lockedTo[1] != mode))) {
            return -1;
        }
        lockedTo = null;
        return 0;
    }
}
