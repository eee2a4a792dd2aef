// Stand-in for the kernel's request statistics of the work process: named time intervals of the
// current request and the VMC statistic records, summed in memory.
package com.sap.vmc.krn.statistic;

import com.sap.vmc.krn.trace.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Intervals are opened and closed by name on the current thread; closing adds the elapsed time to the
 * totals of that name. VMC statistic records (begin/end by id) are summed the same way.
 */
public final class Statistic {

    /** Per name or record id: { count, total nanoseconds }. */
    private static final Map<String, long[]> TOTALS = new HashMap<String, long[]>();

    private static final ThreadLocal<List<Object[]>> OPEN = new ThreadLocal<List<Object[]>>() {
        protected List<Object[]> initialValue() {
            return new ArrayList<Object[]>();
        }
    };

    private Statistic() {
    }

    /** Adds to the totals and writes them to the developer trace at level 3. */
    private static void add(String key, long nanos) {
        long count, total;
        synchronized (TOTALS) {
            long[] t = TOTALS.get(key);
            if (t == null) {
                TOTALS.put(key, t = new long[2]);
            }
            count = ++t[0];
            total = t[1] += nanos;
        }
        Trace.write(3, "statistic " + key + ": " + nanos / 1000 + " us (" + count + " times, " + total / 1000
                + " us in all)");
    }

    public static void openInterval(String name) {
        OPEN.get().add(new Object[] { name, Long.valueOf(System.nanoTime()) });
    }

    /** Closes the latest open interval of that name; one that is not open is ignored. */
    public static void closeInterval(String name) {
        List<Object[]> open = OPEN.get();
        for (int i = open.size() - 1; i >= 0; i--) {
            if (open.get(i)[0].equals(name)) {
                add(name, System.nanoTime() - ((Long) open.remove(i)[1]).longValue());
                return;
            }
        }
    }

    /** Closes every interval still open on this thread (the kernel's class of request intervals). */
    public static void closeIntervalClass(int intervalClass) {
        List<Object[]> open = OPEN.get();
        while (!open.isEmpty()) {
            closeInterval((String) open.get(open.size() - 1)[0]);
        }
    }

    public static void beginVmcStat(int id) {
        openInterval("#vmc" + id);
    }

    public static void endVmcStat(int id) {
        closeInterval("#vmc" + id);
    }
}
