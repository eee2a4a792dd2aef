/*
 * Serializable result carrying a name, count and value. sortDescending sorts the given array in
 * place by value, largest first, and returns that same array.
 */
package com.sap.vmc.monitor.cms;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

public class CMSResult implements Serializable {
    public String name;
    public long count;
    public long value;

    static public CMSResult[] sortDescending(CMSResult[] ar) {
        Arrays.sort(ar, new Comparator() {
            public int compare(Object first, Object second) {
                return Long.compare(((CMSResult)second).value, ((CMSResult)first).value);
            }
        });
        return ar;
    }
}
