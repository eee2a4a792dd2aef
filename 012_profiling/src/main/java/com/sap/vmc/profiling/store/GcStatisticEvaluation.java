/*
 * Reads garbage-collection statistic packets from every reader of a profiling session and turns
 * each packet into one GcWrapper. Each wrapper is linked both ways to an Event that also carries
 * the reader's system info. evaluate sets the filter and collects events and wrappers through
 * readAll. The private constructor then copies each packet's values into its wrapper through
 * accumulate, sums them into the overall Numbers and sorts the wrappers by collection number.
 * accumulate needs the wrapper's event to be set first, which readAll does right after creating
 * the wrapper.
 */
package com.sap.vmc.profiling.store;

import com.sap.vmc.profiling.EventFilter;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ProfilingReader;
import com.sap.vmc.profiling.SystemInfoPacket;
import com.sap.vmc.profiling.memory.event.GcStatisticEventPacket;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GcStatisticEvaluation {

    /**
     * Holds the values of one collection in a GcWrapper, or their sums in the evaluation. The
     * flags, reason, collection number and timestamp are not summed, so they keep their defaults
     * in the total.
     */
    public static class Numbers {
        public int     gcs;
        public int     fullGcs;
        public int     sharedGcs;
        public boolean fullGc;
        public boolean sharedGc;
        public String  reason;
        public long    gcNr;
        public long    timestamp;
        public long    duration;
        public long    cpuTime;
        public long    pageFaults;

        public long allocationGoal;

        public long durationYoungGen;
        public long youngGenSize;
        public long bytesInYoungGenBeforeGc;
        public long bytesInYoungGenAfterGc;
        public long bytesPromoted;
        public long bytesPromotionFailed;

        public long oldGenSizeMax;
        public long bytesInOldGenBeforeGc;
        public long bytesInOldGenAfterGc;
        public long committedMemoryInOldGenBeforeGc;
        public long committedMemoryInOldGenAfterGc;

        public int  nrOfFullGcs;
        public long durationOldGen;

        public long  nrOfNonArrayClasses;
        public long  nrOfArrayClasses;
        public int   unloadedClasses;
        public long  classBytesBeforeGc;
        public long  classBytesAfterGc;

        public int softRefsFound;
        public int softRefsCleared;
        public int softRefsNotCleared;
        public int softRefsEnqueued;
        public int softRefsAlreadyInQueue;

        public int weakRefsFound;
        public int weakRefsDead;
        public int weakRefsEnqueued;
        public int weakRefsAlreadyInQueue;

        public int phantomRefsFound;
        public int phantomRefsEnqueued;
        public int phantomRefsAlreadyInQueue;

        public int finalRefsFound;
        public int finalRefsEnqueued;
        public int finalRefsAlreadyInQueue;
    }

    /**
     * One collection. readAll creates the wrapper empty, and it is filled from its event's packet
     * when the evaluation constructor calls accumulate. The natural order is by collection number.
     */
    public static class GcWrapper implements Comparable<GcWrapper> {
        public final Numbers numbers;
        public Event         event  = null;

        public GcWrapper() {
            this.numbers = new Numbers();
        }

        public void accumulate() {
            // The event must be linked before this call. The asserts check this only when
            // assertions are enabled; otherwise a missing event fails with NullPointerException on
            // the next line.
            assert this.event != null;
            GcStatisticEventPacket gc = this.event.event;
            assert gc != null;

            // Only type 577 is accepted; any other type throws IllegalArgumentException before
            // anything is copied.
            switch (gc.getType()) {
            case 577:
                // gcs is set to 1 so that summing wrappers counts collections. fullGcs and
                // sharedGcs start at 0 in a fresh wrapper, so one call leaves each at 0 or 1.
                this.numbers.gcs       = 1;
                this.numbers.fullGc    = gc.isFullGc();
                if (this.numbers.fullGc) {
                    this.numbers.fullGcs++;
                }
                this.numbers.sharedGc  = gc.isSharedGc();
                if (this.numbers.sharedGc) {
                    this.numbers.sharedGcs++;
                }
                this.numbers.reason    = gc.getReasonAsString();
                this.numbers.gcNr      = gc.getGcNr();
                this.numbers.timestamp         = gc.getTimestamp();
                this.numbers.duration          = gc.getDuration();
                this.numbers.cpuTime           = gc.getCpuTime();
                this.numbers.pageFaults        = gc.getPageFaults();
                // The allocation goal is kept only when the reason code is 1 and is otherwise 0,
                // so the summed total adds goals from those collections alone.
                this.numbers.allocationGoal    = (gc.getReason() == 1 ?
                                                  gc.getAllocationGoal() : 0);
                this.numbers.durationYoungGen  = gc.getDurationYoungGen();
                this.numbers.youngGenSize      = gc.getYoungGenSize();
                this.numbers.bytesInYoungGenBeforeGc = gc.getBytesInYoungGenBeforeGc();
                this.numbers.bytesInYoungGenAfterGc  = gc.getBytesInYoungGenAfterGc();
                this.numbers.bytesPromoted           = gc.getBytesPromoted();
                this.numbers.bytesPromotionFailed    = gc.getBytesPromotionFailed();
                this.numbers.oldGenSizeMax                   = gc.getOldGenSizeMax();
                this.numbers.bytesInOldGenBeforeGc           = gc.getBytesInOldGenBeforeGc();
                this.numbers.bytesInOldGenAfterGc            = gc.getBytesInOldGenAfterGc();
                this.numbers.committedMemoryInOldGenBeforeGc = gc.getCommittedMemoryInOldGenBeforeGc();
                this.numbers.committedMemoryInOldGenAfterGc  = gc.getCommittedMemoryInOldGenAfterGc();
                this.numbers.nrOfFullGcs       = gc.getNrOfFullGcs();
                this.numbers.durationOldGen    = gc.getDurationOldGen();

                this.numbers.nrOfNonArrayClasses   = gc.getNrOfNonArrayClasses();
                this.numbers.nrOfArrayClasses      = gc.getNrOfArrayClasses();
                this.numbers.unloadedClasses       = gc.getUnloadedClasses();
                this.numbers.classBytesBeforeGc    = gc.getClassBytesBeforeGc();
                this.numbers.classBytesAfterGc     = gc.getClassBytesAfterGc();

                this.numbers.softRefsFound             = gc.getSoftRefsFound();
                this.numbers.softRefsCleared           = gc.getSoftRefsCleared();
                this.numbers.softRefsNotCleared        = gc.getSoftRefsNotCleared();
                this.numbers.softRefsEnqueued          = gc.getSoftRefsEnqueued();
                this.numbers.softRefsAlreadyInQueue    = gc.getSoftRefsAlreadyInQueue();

                this.numbers.weakRefsFound             = gc.getWeakRefsFound();
                this.numbers.weakRefsDead              = gc.getWeakRefsDead();
                this.numbers.weakRefsEnqueued          = gc.getWeakRefsEnqueued();
                this.numbers.weakRefsAlreadyInQueue    = gc.getWeakRefsAlreadyInQueue();

                this.numbers.phantomRefsFound          = gc.getPhantomRefsFound();
                this.numbers.phantomRefsEnqueued       = gc.getPhantomRefsEnqueued();
                this.numbers.phantomRefsAlreadyInQueue = gc.getPhantomRefsAlreadyInQueue();

                this.numbers.finalRefsFound            = gc.getFinalRefsFound();
                this.numbers.finalRefsEnqueued         = gc.getFinalRefsEnqueued();
                this.numbers.finalRefsAlreadyInQueue   = gc.getFinalRefsAlreadyInQueue();
                break;
            default:
                throw new IllegalArgumentException();
            }

        }

        /**
         * Returns the collection number copied by accumulate, so it is 0 before that call.
         */
        public long getNr() {
            return this.numbers.gcNr;
        }

        /**
         * Prints the raw packet and needs the event link that readAll sets.
         */
        public void printEvent(PrintStream out) {
            this.event.event.print(out);
        }

        /**
         * Orders by ascending collection number, treating a null argument as number 0.
         */
        public int compareTo(GcWrapper gc) {
            long gc0 = (this.numbers == null ? 0L : this.numbers.gcNr);
            long gc1 = (gc == null ? 0L : gc.numbers.gcNr);

            return (gc0 < gc1 ? -1 : (gc0 == gc1 ? 0 : 1));
        }
    }

    /**
     * Ties one statistic packet to the system info of the reader it came from and to its wrapper.
     * The natural order is by the packet's collection number, taken from the sign of the
     * difference of the two numbers.
     */
    public static class Event implements Comparable<Event> {
        public final SystemInfoPacket vmInfo;
        public final GcWrapper        gc;
        public final GcStatisticEventPacket event;

        private Event(SystemInfoPacket vmInfo, GcWrapper gc, GcStatisticEventPacket event) {
            this.vmInfo = vmInfo;
            this.gc     = gc;
            this.event  = event;
        }

        public int compareTo(Event e) {
            long diff = this.event.getGcNr() - e.event.getGcNr();

            return (diff < 0 ? -1 : (diff > 0 ? 1 : 0));
        }
    }

    /**
     * events keeps read order, while gcs is sorted by collection number in the constructor, so the
     * two lists can differ in order.
     */
    public final List<Event>     events;
    public final List<GcWrapper> gcs;
    public final Numbers         numbers;

    /**
     * Fills every wrapper from its packet, then adds its values into the totals. Size fields such
     * as youngGenSize and oldGenSizeMax are summed as well, so the totals hold sums across
     * collections, not maxima.
     */
    private GcStatisticEvaluation(List<Event> events, List<GcWrapper> gcs) {
        this.events  = events;
        this.gcs     = gcs;
        this.numbers = new Numbers();

        for (GcWrapper gc : this.gcs) {
            gc.accumulate();

            // Example: three collections, one of them full, give gcs 3 and fullGcs 1 in the total.
            this.numbers.gcs             += gc.numbers.gcs;
            this.numbers.fullGcs         += gc.numbers.fullGcs;
            this.numbers.sharedGcs       += gc.numbers.sharedGcs;
            this.numbers.duration        += gc.numbers.duration;
            this.numbers.cpuTime         += gc.numbers.cpuTime;
            this.numbers.pageFaults      += gc.numbers.pageFaults;
            this.numbers.allocationGoal  += gc.numbers.allocationGoal;
            this.numbers.durationYoungGen+= gc.numbers.durationYoungGen;
            this.numbers.youngGenSize    += gc.numbers.youngGenSize;
            this.numbers.bytesInYoungGenBeforeGc += gc.numbers.bytesInYoungGenBeforeGc;
            this.numbers.bytesInYoungGenAfterGc  += gc.numbers.bytesInYoungGenAfterGc;
            this.numbers.bytesPromoted           += gc.numbers.bytesPromoted;
            this.numbers.bytesPromotionFailed    += gc.numbers.bytesPromotionFailed;
            this.numbers.oldGenSizeMax                   += gc.numbers.oldGenSizeMax;
            this.numbers.bytesInOldGenBeforeGc           += gc.numbers.bytesInOldGenBeforeGc;
            this.numbers.bytesInOldGenAfterGc            += gc.numbers.bytesInOldGenAfterGc;
            this.numbers.committedMemoryInOldGenBeforeGc += gc.numbers.committedMemoryInOldGenBeforeGc;
            this.numbers.committedMemoryInOldGenAfterGc  += gc.numbers.committedMemoryInOldGenAfterGc;
            this.numbers.nrOfFullGcs                     += gc.numbers.nrOfFullGcs;
            this.numbers.durationOldGen                  += gc.numbers.durationOldGen;

            this.numbers.nrOfNonArrayClasses   += gc.numbers.nrOfNonArrayClasses;
            this.numbers.nrOfArrayClasses      += gc.numbers.nrOfArrayClasses;
            this.numbers.unloadedClasses       += gc.numbers.unloadedClasses;
            this.numbers.classBytesBeforeGc    += gc.numbers.classBytesBeforeGc;
            this.numbers.classBytesAfterGc     += gc.numbers.classBytesAfterGc;

            this.numbers.softRefsFound             += gc.numbers.softRefsFound;
            this.numbers.softRefsCleared           += gc.numbers.softRefsCleared;
            this.numbers.softRefsNotCleared        += gc.numbers.softRefsNotCleared;
            this.numbers.softRefsEnqueued          += gc.numbers.softRefsEnqueued;
            this.numbers.softRefsAlreadyInQueue    += gc.numbers.softRefsAlreadyInQueue;

            this.numbers.weakRefsFound             += gc.numbers.weakRefsFound;
            this.numbers.weakRefsDead              += gc.numbers.weakRefsDead;
            this.numbers.weakRefsEnqueued          += gc.numbers.weakRefsEnqueued;
            this.numbers.weakRefsAlreadyInQueue    += gc.numbers.weakRefsAlreadyInQueue;

            this.numbers.phantomRefsFound          += gc.numbers.phantomRefsFound;
            this.numbers.phantomRefsEnqueued       += gc.numbers.phantomRefsEnqueued;
            this.numbers.phantomRefsAlreadyInQueue += gc.numbers.phantomRefsAlreadyInQueue;
            this.numbers.finalRefsFound            += gc.numbers.finalRefsFound;
            this.numbers.finalRefsEnqueued         += gc.numbers.finalRefsEnqueued;
            this.numbers.finalRefsAlreadyInQueue+= gc.numbers.finalRefsAlreadyInQueue;
        }

        // Sorting must come after accumulation, because compareTo uses gcNr, which only accumulate
        // fills. Collections.sort is stable, so equal numbers from different readers keep read
        // order.
        Collections.sort(this.gcs);
    }

    /**
     * Each reader is read in turn into the same two lists, so events and wrappers from all readers
     * are pooled.
     */
    public static GcStatisticEvaluation evaluate(ProfilingSession session) throws IOException {
        // Set the events to read
        session.setEventFilter(EventFilter.Factory.gcStatistic());

        // readAll casts every packet to the statistic type, which is why the filter is set before
        // the readers are fetched.
        ProfilingReader[] readers = session.getReaders();
        List<Event>       events  = new ArrayList<Event>();
        List<GcWrapper>   gcs     = new ArrayList<GcWrapper>();

        for (ProfilingReader reader : readers) {
            readAll(reader, events, gcs);
        }

        return new GcStatisticEvaluation(events, gcs);
    }

    private static void readAll(ProfilingReader reader, List<Event> events, List<GcWrapper> gcs)
                                                                                  throws IOException
    {
        // One system info object per reader, shared by every event read from it.
        SystemInfoPacket vmInfo = reader.getSystemInfo();

        ProfilingPacket profilingPacket;
        while ((profilingPacket = reader.nextPacket()) != null) {
            GcStatisticEventPacket packet = (GcStatisticEventPacket)profilingPacket;
            // Each packet gets a new wrapper, so collections are not merged even when two carry
            // the same number.
            GcWrapper              gc     = new GcWrapper();
            gcs.add(gc);

            Event event    = new Event(vmInfo, gc, packet);
            // Links the wrapper to its event before accumulate runs in the constructor.
            gc.event       = event;
            events.add(event);
        }
    }
}
