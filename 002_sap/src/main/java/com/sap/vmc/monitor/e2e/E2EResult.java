package com.sap.vmc.monitor.e2e;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The aggregated information of the method calls for either a set of requests over one or
 * more connections, or a single request. The criterion for aggregation depends on the usage
 * of each interface method, see below. Additionally the methods availble to sort a collecion are
 * supplied.
 *
 */
public class E2EResult implements Serializable {

    /**
     * The name of the method.
     */
    public String     name;
    /**
     * <P>
     * Either the number of the occurrences of the method in a single request or the number
     * of the occurrences over all requests or one of them.
     */
    public int        count;
    /**
     * <P>
     * If the method name is supplied, then the total time, measured in ms, is the sum
     * of the net times over invocations of that method.
     * <P>
     * If no method name is supplied, then it stands for the time differnce between the
     * end and the start timestamp of the request.
     *
     */
    public long       totalNetTime;
    /**
     * <P>
     * The request invocation time, taken already or relative to the overall client
     * request if the method name is not supplied.
     *
     */
    public long       totalTime;
    /**
     * The request's guid if the method name is supplied. Otherwise it remains undefined
     * on the outbound call to the interface and contains id of one of the requests for which
     * an aggregated information has been derived.
     *
     */
    public String     guid;
    /**
     * The request's connection id or the id of one of the requests if the method name is not supplied.
     *
     */
    public String     connId;
    /**
     * The request's connection counter or the counter of one of the requests if the method
     * name is not supplied.
     *
     */
    public long       connCnt;
    /**
     * The time spent for request preparation activities within the current container, if
     * the method name is not supplied. Supplied primarily for debugging perspective.
     * <P>
     * The value is meaningful only if the method name is not supplied.
     *
     */
    public long       prepTime;
    /**
     * The time spent for request processing activities,  if the method name is not supplied.
     * Supplied primarily for debugging perspective.
     * <P>
     * The value is meaningful only if the method name is not supplied.
     *
     */
    public long       procTime;
    /**
     * The time spent for uservisible transactions, if the method name is not supplied.
     * Supplied primarily for debugging perspective.
     * <P>
     * The value is meaningful only if the method name is not supplied.
     *
     */
    public long       usxtTime;
    /**
     * The time spent for request postprocessing activities, if the method name is not
     * supplied. Supplied primarily for the debugging perspective.
     * <P>
     * The value is meaningful only if the method name is not supplied.
     *
     */
    public long       postTime;
    /**
     * The CPU time required by the corresponding request/method.
     * <P>
     * Given in milliseconds if detailed info was requested.
     *
     */
    public long       totalCpu;
    /**
     * The allocated memory for the corresponding request/method.
     * <P>
     * Given in kilobytes if detailed info was requested.
     *
     */
    public long       totalMem;
    /**
     * If the method name is supplied, then this attribute denotes
     * the sequence number of the given method.
     *
     */
    public int        number;
    /**
     * Sort key: no sorting.
     */
    public static final int E2E_RESULT_NO_SORT      = 0;
    /**
     * Sort key: by total time.
     */
    public static final int E2E_RESULT_SORT_BY_TOTAL_TIME = 1;
    /**
     * Sort key: by net time.
     */
    public static final int E2E_RESULT_SORT_BY_NET_TIME = 2;

    // Sorting methods

    /**
     * Sort the given array by total time, descending.
     *
     * @param res  array of E2EResult objects.
     * @return     the same array, sorted.
     */
    public static E2EResult[] sortByTotalTime(E2EResult[] res)  {

       // Sorts the caller's array in place and returns that same array, so callers need not use
       // the return value. Operands are taken as o2 minus o1, which puts the larger totalTime
       // first; swapping them gives ascending order. Every element must be a non-null E2EResult.
       Arrays.sort(res, new Comparator() {
          public int compare(Object o1, Object o2) {
             // The long difference is narrowed to int, and only its sign is used by the sort.
             return (int)((((E2EResult)o2).totalTime)  -
                  (((E2EResult)o1).totalTime));
         }
      });
      // This is the argument array itself, not a copy.
      return res;
    }

    /**
     * Sort the given array by net time, descending.
     *
     * @param res  array of E2EResult objects.
     * @return     the same array, sorted.
     */
    public static E2EResult[] sortByNetTime(E2EResult[] res)  {

       // Same in-place, descending pattern as sortByTotalTime, keyed on totalNetTime instead of
       // totalTime. Every element must be a non-null E2EResult.
       Arrays.sort(res, new Comparator() {
          public int compare(Object o1, Object o2) {
             // The long difference is narrowed to int, and only its sign is used by the sort.
             return (int)((((E2EResult)o2).totalNetTime)  -
                  (((E2EResult)o1).totalNetTime));
         }
      });
      return res;
   }

}
