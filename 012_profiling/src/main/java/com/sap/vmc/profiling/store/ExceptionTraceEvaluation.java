/*
 * Reads exception-trace packets from every reader of a profiling session and groups them per
 * exception class. Each group counts throw, catch, finally and clear-JNI events and keeps the
 * throw stack or caller method of every event. evaluate sets the filter, and readAll fills a map
 * plus a first-seen list of ExceptionWrapper objects. The private constructor then collapses each
 * wrapper's caller lists into distinct entries with counts, sums the per-class counters into the
 * overall Numbers, renumbers the wrappers and orders them by throw count.
 */
package com.sap.vmc.profiling.store;

import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.EventFilter;
import com.sap.vmc.profiling.MethodLocation;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ProfilingReader;
import com.sap.vmc.profiling.StackTrace;
import com.sap.vmc.profiling.SystemInfoPacket;
import com.sap.vmc.profiling.method.event.ExceptionTraceEventPacket;
import com.sap.vmc.profiling.method.event.ExceptionTraceThrowEventPacket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ExceptionTraceEvaluation {

    /**
     * Counters for one exception class or for the whole evaluation. The nr fields count events as
     * they are accumulated, and the size fields hold how many distinct locations remain after
     * sortUniqueLocations. Only the nr fields are summed into the evaluation total, so its size
     * fields stay 0.
     */
    public static class Numbers {
        public long nrThrow  = 0L;
        public long nrCatch  = 0L;
        public long nrFinally = 0L;
        public long nrClearJNI = 0L;

        public long sizeThrow = 0L;
        public long sizeCatch = 0L;
        public long sizeFinally = 0L;
        public long sizeClearJNI = 0L;
    }

    /**
     * One location with the number of events seen there. Each new entry starts at 1, and
     * sortUniqueLocations raises the count of the entry that absorbs its duplicates.
     */
    public static class UniqueLocation<E> {
        public E   location = null;
        public int count    = 0;

        public UniqueLocation(E location) {
            this.location = location;
            this.count = 1;
        }
    }

    /**
     * Collects every event for one exception class. The four caller lists start with one entry per
     * event, so duplicates are expected until sortUniqueLocations merges them. The natural order
     * is by class name.
     */
    public static class ExceptionWrapper implements Comparable<ExceptionWrapper> {
        public  long id = 0L;
        ClassObject exceptionClass = null;

        public final Numbers                            numbers;
        public final List<UniqueLocation<StackTrace>>    throwCallers;
        public final List<UniqueLocation<MethodLocation>> catchCallers;
        public final List<UniqueLocation<MethodLocation>> finallyCallers;
        public final List<UniqueLocation<MethodLocation>> clearJNICallers;

        public ExceptionWrapper(ClassObject exceptionClass) {
            // The id starts as the class id, but the evaluation constructor overwrites it with a
            // running number.
            this.id             = exceptionClass.getId();
            this.exceptionClass = exceptionClass;

            this.numbers       = new Numbers();
            this.throwCallers   = new ArrayList<UniqueLocation<StackTrace>>();
            this.catchCallers   = new ArrayList<UniqueLocation<MethodLocation>>();
            this.finallyCallers = new ArrayList<UniqueLocation<MethodLocation>>();
            this.clearJNICallers = new ArrayList<UniqueLocation<MethodLocation>>();
        }

        /**
         * Appends one entry and bumps the matching counter according to the packet type. Type 590
         * carries a stack trace and must be the throw packet subtype, or the cast fails. Types 591
         * to 593 record only the caller method. Any other type throws IllegalArgumentException and
         * leaves the wrapper unchanged.
         */
        public void accumulate(ExceptionTraceEventPacket et) {
            switch (et.getType()) {
            case 590:
                this.throwCallers.add(new UniqueLocation<StackTrace>(((ExceptionTraceThrowEventPacket) et).getStackTrace()));
                this.numbers.nrThrow++;
                break;
            case 591:
                this.catchCallers.add(new UniqueLocation<MethodLocation>(et.getCallerMethod()));
                this.numbers.nrCatch++;
                break;
            case 592:
                this.finallyCallers.add(new UniqueLocation<MethodLocation>(et.getCallerMethod()));
                this.numbers.nrFinally++;
                break;
            case 593:
                this.clearJNICallers.add(new UniqueLocation<MethodLocation>(et.getCallerMethod()));
                this.numbers.nrClearJNI++;
                break;
            default:
                throw new IllegalArgumentException();
            }
        }

        /**
         * Collapses equal locations into one entry and returns how many distinct ones remain.
         * Duplicates merge only when adjacent, so the comparator must place equal keys together;
         * identity is the stack id for stack traces and hashCode otherwise. Example: stack ids 7,
         * 3, 7 sort to 3, 7, 7 and merge to 3 (count 1) and 7 (count 2). They are then reordered
         * by count to 7, 3, and 2 is returned. A null list returns 0.
         */
        protected <T> int sortUniqueLocations(java.util.List<UniqueLocation<T>> list, java.util.Comparator<UniqueLocation<T>> locComparator) {
            if (list == null) {
                return 0;
            }

            // First sort based on "name"
            Collections.sort(list, locComparator);

            // Then we only take unique locations, and take the counts on the way
            {
                Iterator<UniqueLocation<T>> iter      = list.iterator();
                // An empty list leaves uniqueLoc null and skips merging, so the method returns
                // size 0.
                UniqueLocation<T>           uniqueLoc = (iter.hasNext() ? iter.next() : null);

                if (uniqueLoc != null) {
                    int id = (uniqueLoc.location instanceof StackTrace ? ((StackTrace) uniqueLoc.location).getId()
                            : ((MethodLocation) uniqueLoc.location).hashCode());

                    while (iter.hasNext()) {
                        UniqueLocation<T> nextUniqueLoc = iter.next();
                        int nextId = (nextUniqueLoc.location instanceof StackTrace ? ((StackTrace) nextUniqueLoc.location).getId()
                                : ((MethodLocation) nextUniqueLoc.location).hashCode());
                        // Removing through the iterator keeps the walk valid while the earlier
                        // entry keeps absorbing the count.
                        if (nextId == id) {
                            uniqueLoc.count++;
                            iter.remove();
                        } else {
                            uniqueLoc = nextUniqueLoc;
                            id = nextId;
                        }
                    }
                }
            }

            // Then we sort based on count
            Collections.sort(list, new DescCountComparator<T>());

            return list.size();
        }

        public String getName() {
            return (this.exceptionClass == null ? null : this.exceptionClass.getFullName());
        }

        /**
         * Returns the throw stacks in list order. After the constructor, that order is by
         * descending count with one stack per distinct id.
         */
        public StackTrace[] getStackTraces() {
            StackTrace[] result = new StackTrace[this.throwCallers.size()];

            int i = 0;
            for (UniqueLocation<StackTrace> uLoc : this.throwCallers) {
                result[i++] = uLoc.location;
            }

            return result;
        }

        /**
         * Picks the list for type 591, 592 or 593, as in accumulate. Type 590 and any other value
         * throw IllegalArgumentException, because throw entries hold stack traces rather than
         * method locations.
         */
        public MethodLocation[] getMethodLocations(int type) {
            List<UniqueLocation<MethodLocation>> list = null;
            switch (type) {
            case 591:
                list = this.catchCallers;
                break;
            case 592:
                list = this.finallyCallers;
                break;
            case 593:
                list = this.clearJNICallers;
                break;
            default:
                throw new IllegalArgumentException();
            }

            MethodLocation[] result = new MethodLocation[list.size()];

            int i = 0;
            for (UniqueLocation<MethodLocation> uLoc : list) {
                result[i++] = uLoc.location;
            }

            return result;
        }

        /**
         * Orders by full class name with null names first; a null argument counts as a null name.
         */
        public int compareTo(ExceptionWrapper e) {
            String name0 = this.getName();
            String name1 = (e == null ? null : e.getName());

            if (name0 == null) {
                if (name1 == null) {
                    return 0;
                } else {
                    return -1;
                }
            } else if (name1 == null) {
                return 1;
            } else {
                return name0.compareTo(name1);
            }
        }

        /**
         * Orders by descending count, with null entries counting as 0. Collections.sort is stable,
         * so entries with equal counts keep the order produced by the earlier key sort.
         */
        private class DescCountComparator<T> implements Comparator<UniqueLocation<T>> {
            public int compare(UniqueLocation<T> loc0, UniqueLocation<T> loc1) {
                int count0 = (loc0 == null ? 0 : loc0.count);
                int count1 = (loc1 == null ? 0 : loc1.count);

                return ((count0 > count1) ? -1 : ((count0 == count1) ? 0 : 1));
            }
        }

        /**
         * @param id The id of the stack trace on which we are doing some processing.
         * @return The matching stack trace, or null if we didn't find one!
         */
        public StackTrace findStackTrace(int id) {
            if (this.throwCallers == null) {
                return null;
            }

            // Linear search that returns the first stack with the id. After merging there is at
            // most one stack per id.
            for (int i = 0; i < this.throwCallers.size(); i++) {
                StackTrace    stack = this.throwCallers.get(i).location;

                if (stack.getId() == id) {
                    return stack;
                }
            }

            return null;
        }
    }

    /**
     * Pairs an exception-trace packet with its system info and wrapper. The natural order depends
     * only on the packet type.
     */
    public static class Event implements Comparable<Event> {
        public final SystemInfoPacket vmInfo;
        public final ExceptionWrapper exception;
        public final ExceptionTraceEventPacket event;

        private Event(SystemInfoPacket vmInfo, ExceptionWrapper exception, ExceptionTraceEventPacket event) {
            this.vmInfo    = vmInfo;
            this.exception = exception;
            this.event     = event;
        }

        /**
         * Maps the four types to ranks 1 to 4, so throw events sort before catch, finally and
         * clear-JNI events. Any other type throws IllegalArgumentException, which makes compareTo
         * fail on such a packet.
         */
        private static int getTypeOrder(int type) {
            switch (type) {
            case 590:
                return 1;
            case 591:
                return 2;
            case 592:
                return 3;
            case 593:
                return 4;
            default:
                throw new IllegalArgumentException();
            }
        }

        public int compareTo(Event e) {
            int order0 = getTypeOrder(this.event.getType());
            // A null argument fails here with NullPointerException.
            int order1 = getTypeOrder(e.event.getType());

            int diff = order0 - order1;

            return (diff < 0 ? -1 : (diff > 0 ? 1 : 0));
        }
    }

    /**
     * Orders stack-trace entries by ascending stack id, treating a null entry or location as id 0,
     * so that equal ids end up adjacent for merging.
     */
    private class STComparator implements Comparator<UniqueLocation<StackTrace>> {
        public int compare(UniqueLocation<StackTrace> loc0, UniqueLocation<StackTrace> loc1) {
            int id0 = (loc0 == null || loc0.location == null ? 0 : loc0.location.getId());
            int id1 = (loc1 == null || loc1.location == null ? 0 : loc1.location.getId());

            return (id0 < id1 ? -1 : (id0 == id1 ? 0 : 1));
        }
    }

    /**
     * Orders method-location entries by their toString text, with nulls first.
     */
    private class MLComparator implements Comparator<UniqueLocation<MethodLocation>> {
        public int compare(UniqueLocation<MethodLocation> loc0, UniqueLocation<MethodLocation> loc1) {
            String className0 = (loc0 == null || loc0.location == null ? null : loc0.location.toString());
            String className1 = (loc1 == null || loc1.location == null ? null : loc1.location.toString());

            if (className0 == null) {
                if (className1 == null) {
                    return 0;
                } else {
                    return -1;
                }
            } else if (className1 == null) {
                return 1;
            } else {
                return className0.compareTo(className1);
            }
        }
    }

    /**
     * Orders wrappers by descending throw count, with null wrappers counting as 0.
     */
    private class EWComparator implements Comparator<ExceptionWrapper> {
        public int compare(ExceptionWrapper e0, ExceptionWrapper e1) {
            long count0 = (e0 == null ? 0L : e0.numbers.nrThrow);
            long count1 = (e1 == null ? 0L : e1.numbers.nrThrow);

            return (count0 > count1 ? -1 : count0 == count1 ? 0 : 1);
        }
    }

    public final List<ExceptionWrapper> exceptions;
    public final Numbers numbers;

    /**
     * Works on the given list in place. It sorts and merges each wrapper's caller lists, sums the
     * per-class nr counters into the totals, renumbers the wrappers and reorders the list.
     */
    private ExceptionTraceEvaluation(List<ExceptionWrapper> exceptions) {
        this.exceptions = exceptions;
        this.numbers    = new Numbers();

        // Ids are assigned in first-seen order before the final sort: the first class read gets
        // 20, the next 21, and so on. The later sort by throw count keeps these ids.
        long id = 20L;
        for (ExceptionWrapper e: this.exceptions) {
            e.numbers.sizeThrow   = e.sortUniqueLocations(e.throwCallers,   new STComparator());
            e.numbers.sizeCatch   = e.sortUniqueLocations(e.catchCallers,   new MLComparator());
            e.numbers.sizeFinally = e.sortUniqueLocations(e.finallyCallers, new MLComparator());
            e.numbers.sizeClearJNI = e.sortUniqueLocations(e.clearJNICallers, new MLComparator());

            this.numbers.nrThrow   += e.numbers.nrThrow;
            this.numbers.nrCatch   += e.numbers.nrCatch;
            this.numbers.nrFinally += e.numbers.nrFinally;
            this.numbers.nrClearJNI += e.numbers.nrClearJNI;

            e.id = id++;
        }

        // The sort is stable, so classes with the same throw count keep their first-seen order.
        Collections.sort(this.exceptions, new EWComparator());
    }

    /**
     * Readers are read one after another into shared collections, so a class seen by two readers
     * ends up with a single wrapper.
     */
    public static ExceptionTraceEvaluation evaluate(ProfilingSession session) throws IOException {
        // Set the events to read
        session.setEventFilter(EventFilter.Factory.exceptionTrace());

        // readAll casts every packet to the exception-trace type, which is why the filter is set
        // before the readers are fetched.
        ProfilingReader[] readers        = session.getReaders();
        // The map finds a class's wrapper by ClassObject equality, while the list keeps first-seen
        // order for the constructor.
        HashMap<ClassObject,ExceptionWrapper> exceptionMap = new HashMap<ClassObject,ExceptionWrapper>();
        List<ExceptionWrapper>                exceptions   = new ArrayList<ExceptionWrapper>();

        for (ProfilingReader reader : readers) {
            readAll(reader, exceptionMap, exceptions);
        }

        return new ExceptionTraceEvaluation(exceptions);
    }

    private static void readAll(ProfilingReader reader,
                                HashMap<ClassObject,ExceptionWrapper> exceptionMap,
                                List<ExceptionWrapper>                exceptions)
                                                                                 throws IOException
    {
        ProfilingPacket profilingPacket;
        // Reads until nextPacket returns null; an IOException ends the whole evaluation.
        while ((profilingPacket = reader.nextPacket()) != null) {
            ExceptionTraceEventPacket packet         = (ExceptionTraceEventPacket)profilingPacket;
            ClassObject                exceptionClass = packet.getExceptionClass();
            ExceptionWrapper           exception      = exceptionMap.get(exceptionClass);

            // The first packet for a class creates its wrapper and registers it in both
            // collections.
            if (exception == null) {
                exception = new ExceptionWrapper(exceptionClass);
                exceptions.add(exception);
                exceptionMap.put(exceptionClass, exception);
            }

            exception.accumulate(packet);
        }
    }
}
