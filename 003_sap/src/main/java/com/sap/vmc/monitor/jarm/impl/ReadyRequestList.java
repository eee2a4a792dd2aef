/*
 * Keeps a shared queue of finished JARM requests in a sharing domain. Each request's collected
 * data is stored as its own shared closure named by its GUID. A ReadyRequestList that holds a
 * singly linked chain of those GUIDs is stored as the closure READY_REQUEST_LIST. Appends run
 * under the shared LIST_LOCK by copying the list, linking a member at the tail and re-creating the
 * closure. The condenser detaches the whole chain by swapping in an empty list. Most entry points
 * first delete the list closure when it is no longer current.
 */
package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;

import java.io.Serializable;

public class ReadyRequestList implements Serializable
{

    private static final SharingDomain domain = SharingDomain
            .getSharingDomainByFullName("/vmc/jarm/requests");

    /**
     * Holds the single shared list object; readers map it and writers replace it through create.
     */
    private final static MappableSharedClosure readyList = domain
            .getMappableSharedClosure("READY_REQUEST_LIST");

    /**
     * Serializes every replacement of the list closure, so two appends cannot both copy the same
     * list and drop one member.
     */
    private final static SharedLock listLock = domain
            .getSharedLock("LIST_LOCK");

    /**
     * Head and tail of the chain; keeping the tail lets an append link at the end without walking
     * the list.
     */
    private ListMember firstMember = null;

    private ListMember lastMember = null;

    /**
     * Sum of the closure sizes of the appended request data, not a member count. For example,
     * closures of 400 and 600 give 1000. Nothing in this class decrements it; the whole list is
     * replaced instead.
     */
    private long size = 0;

    static
    {
        // Creates the empty list under the lock, and only when the current closure maps to
        // nothing, so a list that already exists is kept.
        listLock.executeLocked(new Runnable()
        {
            public void run()
            {
                if (readyList.isCurrent() && readyList.map() == null)
                {
                    try
                    {
                        readyList.create(new ReadyRequestList());
                        LogWriter
                                .trcWriteInfo("ReadyRequestList.staticInitializer",
                                    1,
                                    "ReadyRequestList was successfully initialized!");
                    }
                    catch (NotShareableException nse)
                    {
                        LogWriter
                                .trcWriteError("ReadyRequestList.staticInitializer",
                                    0,
                                    "ReadyRequestList object is not shareable!");
                        LogWriter.trcStackTrace(
                            "ReadyRequestList.staticInitializer", nse
                                    .getMessage(), nse);
                    }
                }
            }
        });
    }

    /**
     * Does nothing itself, but calling it makes the JVM initialize the class, which runs the
     * static block above.
     */
    protected static void init()
    {
        // nothing to do
    }

    public static long getListSize()
    {

        // A list closure that is no longer current is deleted before being mapped.
        if (!readyList.isCurrent())
        {
            readyList.delete();
        }
        ReadyRequestList list = (ReadyRequestList) readyList.map();
        if (list == null)
        {
            return 0;
        }
        // Returns bytes of stored request data, not the number of members.
        return list.size;

    } // getListSize

    protected static ListMember getListForCondensing()
    {
        if (!readyList.isCurrent())
        {
            readyList.delete();
        }
        // create empty list object to be written down into the domain
        final ReadyRequestList newEmptyList = new ReadyRequestList();

        // Under the lock, the old list is mapped before create writes the empty one. Doing these
        // in the other order would return the fresh empty chain and lose the waiting requests. The
        // returned chain is detached from the shared list and now belongs to the caller.
        return ((ListMember) listLock
                .executeLockedWithResult(new SharedLock.RunnableWithResult()
                {
                    public Object run(Object[] arguments)
                    {
                        ReadyRequestList list = (ReadyRequestList) ReadyRequestList.readyList
                                .map();

                        try
                        {
                            readyList.create(newEmptyList);
                        }
                        catch (NotShareableException nse)
                        {
                            LogWriter
                                    .trcWriteError("ReadyRequestList.getListForCondensing()",
                                        0,
                                        "ReadyRequestList object is not shareable!");
                            LogWriter.trcStackTrace(
                                "ReadyRequestList.getListForCondensing()", nse
                                        .getMessage(), nse);
                        }
                        return (list == null) ? null : list.firstMember;
                    }
                }));

    } // getListForCondensing

    protected static void putReadyRequestList(JarmCollectedData data)
    {
        // Null data is ignored.
        if (data == null)
        {
            return;
        }

        MappableSharedClosure newData = domain
                .getMappableSharedClosure(data.reqGUID);
        try
        {
            // The request data is stored under its GUID before the list is touched. If it is not
            // shareable, the method returns and no member is linked for it.
            newData.create(data);
        }
        catch (NotShareableException nse)
        {
            LogWriter.trcWriteError("ReadyRequestList.putReadyRequestList()",
                0, "JarmCollectedData object is not shareable!");
            LogWriter.trcStackTrace("ReadyRequestList.putReadyRequestList()",
                nse.getMessage(), nse);
            return;
        }

        // Read from the stored closure, so the list size counts the shared copy rather than the
        // Java object.
        int memberSize = newData.getSize();
        final ListMember newMember = new ListMember(data.reqGUID);

        if (!readyList.isCurrent())
        {
            readyList.delete();
        }
        
        listLock.executeLocked(new Runnable()
        {
            public void run()
            {
                // copy returns a private object to modify; the change becomes visible only when
                // create below replaces the closure, still inside the lock.
                ReadyRequestList list = (ReadyRequestList) ReadyRequestList.readyList
                        .copy();

                // A missing list is rebuilt empty and traced as an error, so the new member is
                // still recorded.
                if (list == null)
                {
                    // guarantee, that the list was initialized
                    list = new ReadyRequestList();
                    LogWriter.trcWriteError(
                        "ReadyRequestList.putReadyRequestList()",
                        0, "ReadyRequestList not found - recreated");
                }

                // On an empty list the new member becomes both head and tail.
                if (list.firstMember == null)
                {
                    list.firstMember = newMember;
                    list.lastMember = list.firstMember;
                }
                else
                {
                    list.lastMember.next = newMember;
                    list.lastMember = list.lastMember.next;
                }
                // now count the size allocated through the list
                list.size += memberSize;

                try
                {
                    readyList.create(list);
                }
                catch (NotShareableException nse2)
                {
                    LogWriter
                            .trcWriteError("ReadyRequestList.putReadyRequestList()",
                                0,
                                "ReadyrequestList object is not shareable!");
                    LogWriter
                            .trcStackTrace(
                                "ReadyRequestList.putReadyRequestList()", nse2
                                        .getMessage(), nse2);
                }
            }
        });

    } // putReadyRequestList

    protected static void resetList()
    {
        // Detaches the whole chain, which leaves an empty list in place, then deletes the data
        // closure named by each member in turn.
        ListMember tmpMember = getListForCondensing();
        while (tmpMember != null)
        {
            ((MappableSharedClosure) domain
                    .getMappableSharedClosure(tmpMember.refRequestData))
                    .delete();
            tmpMember = tmpMember.next;
        }

    } // resetList

    /**
     * One link in the chain: the GUID of a request data closure in the same domain, and the next
     * member, or null at the tail.
     */
    public static class ListMember implements Serializable
    {
        String refRequestData;

        public ListMember(String ref)
        {
            refRequestData = ref;
        }

        ListMember next = null;
    }

    public static String[] getReadyRequests()
    {

        if (!readyList.isCurrent())
        {
            readyList.delete();
        }
        // Mapped without taking listLock.
        ReadyRequestList list = (ReadyRequestList) readyList.map();
        if (list == null)
        {
            // A missing list yields an empty array, never null.
            return new String[0];
        }

        ListMember tmpMember = list.firstMember;
        // Counted by walking the chain because the size field holds bytes, not members. For
        // example, three members give an array of length 3, filled in arrival order by the loop
        // below.
        int size = 0;

        // find the size of the list - no size info available
        while (tmpMember != null)
        {
            size++;
            tmpMember = tmpMember.next;
        }
        String[] result = new String[size];

        tmpMember = list.firstMember;
        for (int i = 0; i < size; i++)
        {
            result[i] = tmpMember.refRequestData;
            tmpMember = tmpMember.next;
        }

        return result;

    } // getReadyRequests

}
