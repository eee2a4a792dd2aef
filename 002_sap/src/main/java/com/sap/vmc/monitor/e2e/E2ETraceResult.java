package com.sap.vmc.monitor.e2e;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Key values for the call hierarchy according to the picture below.
 * <pre>
 *
 *
 *                                                |                                     |
 *                                                | <---Start <method call>----levelNb--|
 *                                   ^            | ..(timer is running)                |
 *                       levelNb-----| <---Start <method call>----levelNb+1--|           |<--Return of <method call>
 *                                   v            | ..(timer is running)                |            (totalTime(tc) =
 *      |<---Return of <method call>             | <--------------------------------   |                      stopStamp-startStamp,
 *      |        (totalTime(tm) =                |                                     |                      netTime  (tc) =
 *      |             stopStamp-startStamp,      | <--------------------------------   |                          totalTime(tc) -
 *      |             netTime  (tm) =            |       levelNb+1                     |                          totalTime(tcc))
 *      |                 totalTime(tm) -        |      <-Return of <method call>      |            (pushed on stack)
 *                             totalTime(tcm))   |------------------------------------>|
 *                             (pushed on stack) |                                     |
 *                                               |                                     |
 *                                               levelNb=0

 * </pre>
 *
 *
 */
public class E2ETraceResult implements Serializable {
    /**
     * Request ID of a particular request.
     */
    public String     guid;
    /**
     * Connection id.
     */
    public String     connId;
    /**
     * Connection counter.
     */
    public long       connCounter;
    /**
     * Name of the request.
     */
    public String     requestName;
    /**
     * Class & method name.
     */
    public String     methodName;
    /**
     * Level in the call hierarchy.
     */
    public int        level;
    /**
     * Total time of the call.
     */
    public long       totalTime;
    /**
     * Timestamp of startup.
     */
    public long       startTime;
    /**
     * The "virtual" VM index of this trace entry.
     */
    public int        vmIndex;

    /**
     * A possible sort method: sorts by Start Timestamp (increasing).
     *
     * @param trRes  E2ETraceResult array.
     *
     * @return       sorted E2ETraceResult array
     *
     */

    public static E2ETraceResult[] sortByStartTime(E2ETraceResult[] trRes)  {

        // Sorts the caller's array in place, ascending, because operands are taken as o1 minus o2.
        // This is the opposite direction from the E2EResult sorters. Every element must be a
        // non-null E2ETraceResult.
        Arrays.sort(trRes, new Comparator() {
            public int compare(Object o1, Object o2) {
                // The long difference is narrowed to int, and only its sign is used by the sort.
                return (int)(((E2ETraceResult)o1).startTime  -
                             ((E2ETraceResult)o2).startTime);
            }
        });
        return trRes;

    }
}
