// Stand-in for the VM's own control entry points (sun.misc.CVM of the work process VM): patched into
// module jdk.unsupported; keeps the VM's debug flags in memory.
package sun.misc;

/**
 * Debug flags, the shared cache sizes, the console and the debugger back end of the running VM.
 */
public final class CVM {

    private static int debugFlags;
    private static long debugFlags2;

    private CVM() {
    }

    /** Sets the given debug flags and returns those of them that were already set. */
    public static synchronized int setDebugFlags(int flags) {
        int old = debugFlags & flags;
        debugFlags |= flags;
        return old;
    }

    public static synchronized void clearDebugFlags(int flags) {
        debugFlags &= ~flags;
    }

    /** Sets the given flags of the second debug flag word and returns those already set. */
    public static synchronized long setDebugFlags2(long flags) {
        long old = debugFlags2 & flags;
        debugFlags2 |= flags;
        return old;
    }

    public static synchronized void clearDebugFlags2(long flags) {
        debugFlags2 &= ~flags;
    }

    /**
     * The cache limit of the VM: the share -Dvmc.cachesize (percent, default 35) of the shared pool
     * -Dvmc.krn.sharedPoolSize (bytes, default 256 MB).
     */
    public static long getMaxCacheSize() {
        long pool = Long.getLong("vmc.krn.sharedPoolSize", 256L << 20);
        double percent = 35;
        String share = System.getProperty("vmc.cachesize");
        if (share != null) {
            try {
                percent = Double.parseDouble(share.trim());
            } catch (NumberFormatException e) {
                // the default share stays
            }
        }
        return (long) (pool * percent / 100);
    }

    /** The size the program's cache has now: the stand-in VM does not act on it, so it is not kept. */
    public static void setCurrentCacheSize(long size) {
    }

    /** Writes a line to the console of the VM. */
    public static void consolePrintf(String text) {
        System.out.println(text);
        System.out.flush();
    }

    /**
     * Starts the debugger back end with the given JDWP options. A VM can only take a JDWP agent at
     * its start, so this succeeds (0) only when the VM was started with one; else it returns 1.
     */
    public static int startDebugBackend(String options) {
        String[] args = ProcessHandle.current().info().arguments().orElse(new String[0]);
        for (String arg : args) {
            if (arg.startsWith("-agentlib:jdwp") || arg.startsWith("-Xrunjdwp")) {
                return 0;
            }
        }
        return 1;
    }

    /** Stops the debugger back end; one that came with the VM's start stays. */
    public static void stopDebugBackend() {
    }

    /** Blocks the calling thread of the VM for good (the action code is written to the console). */
    public static void blockVmForever(byte action) {
        consolePrintf("CVM: blocking VM forever (action " + action + ")");
        Object never = new Object();
        synchronized (never) {
            while (true) {
                try {
                    never.wait();
                } catch (InterruptedException e) {
                    // stays blocked
                }
            }
        }
    }
}
