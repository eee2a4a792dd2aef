package com.sap.vmc.monitor.jarm;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Attributes put into application theads.
 */

public class ApplThreadOverview implements Serializable, Comparator
{
    public String threadName;
    public Thread myThread;

    public String compName;
    public String userName;
    public String action;
    public String reqName;
    public String taskName;

    public long firstTaskTS;
    public long taskTime;
    public long sumTaskTime;
    public long reqTime;
    public long compTime;

    public boolean active;

    /**
     * Orders overviews by thread name. threadName must be non-null on the first argument. This
     * ordering is independent of equals, which compares myThread.
     */
    public int compare(Object obj1, Object obj2)
    {
        ApplThreadOverview applThr1 = (ApplThreadOverview)obj1;
        ApplThreadOverview applThr2 = (ApplThreadOverview)obj2;
        return applThr1.threadName.compareTo(applThr2.threadName);
    }

    /**
     * Two overviews are equal if they refer to equal threads.
     *
     * @return true if the threads of both overviews are equal, false otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        // The argument is cast without a type check, and myThread must be non-null on this object.
        ApplThreadOverview applThr = (ApplThreadOverview)obj;
        return myThread.equals(applThr.myThread);
    }

    /**
     * Returns the hash code of the referenced thread.
     *
     * @return  the hash code.
     *
     */
    @Override
    public int hashCode()
    {
        // Hash of the thread, consistent with the equals rule above.
        return myThread == null ? 0 : myThread.hashCode();
    }
}
