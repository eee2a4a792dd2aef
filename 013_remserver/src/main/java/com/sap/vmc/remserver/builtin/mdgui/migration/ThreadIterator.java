package com.sap.vmc.remserver.builtin.mdgui.migration;

import com.sun.jdi.ThreadGroupReference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Iterates the threads of a thread group and of its subgroups, group by group;
 * a null group stands for all top-level groups of the debuggee.
 */
public class ThreadIterator implements Iterator {

    private final Iterator threads;

    public ThreadIterator(ThreadGroupReference group) {
        List all = new ArrayList();
        // A null group stands for every top-level group, each taken with all its subgroups.
        if (group == null) {
            for (Iterator it = Env.vm().topLevelThreadGroups().iterator(); it.hasNext();)
                collect((ThreadGroupReference) it.next(), all);
        } else {
            collect(group, all);
        }
        // All threads are gathered here, once. The iterator walks this list, not the live groups.
        threads = all.iterator();
    }

    /**
     * Depth first: a group's own threads come before the threads of its subgroups.
     */
    private static void collect(ThreadGroupReference group, List into) {
        into.addAll(group.threads());
        for (Iterator it = group.threadGroups().iterator(); it.hasNext();)
            collect((ThreadGroupReference) it.next(), into);
    }

    public boolean hasNext() {
        return threads.hasNext();
    }

    public Object next() {
        return threads.next();
    }
}
