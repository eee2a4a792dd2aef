/*
 * A fixed-size set of event type codes from 500 to 600, with one boolean per code at index type
 * minus 500. accept gives a three-way answer: 0 for codes below 500, +1 for codes in the set, and
 * -1 for codes above 600 or not in the set. Filters start empty and are created only through the
 * nested Factory. add, remove and both set methods change the filter in place and return it, so
 * calls can be chained, as in Factory.thread().add(Factory.roll()).
 */
package com.sap.vmc.profiling;

import java.util.Arrays;

public class EventFilter {
    /**
     * 101 entries cover 500 to 600 inclusive; code 600 maps to index 100.
     */
    final private static int LENGTH = 101;
    final private boolean[] set = new boolean[LENGTH];

    /**
     * Private, so instances come from Factory, which as a nested class can also fill the private
     * array directly.
     */
    private EventFilter() {
    }

    // Event types start at 500; the filter covers 500 to 600.
    public static boolean isEvent(int type) {
        type -= 500;
        return type >= 0 && type < LENGTH;
    }

    /**
     * Examples: accept(499) gives -1 after the offset and returns 0; accept(601) gives 101 and
     * returns -1; accept(554) returns +1 on a thread() filter. Callers can thus tell codes below
     * the event range apart from rejected events.
     */
    public int accept(int type) {
        type -= 500;
        if (type < 0)
            return 0;
        if (type >= LENGTH)
            return -1;
        return set[type] ? +1 : -1;
    }

    /**
     * Codes outside 500 to 600 are ignored without error, so add(700) leaves the filter unchanged.
     */
    public EventFilter set(int type, boolean flag) {
        type -= 500;
        if (type >= 0 && type < LENGTH)
            set[type] = flag;
        return this;
    }

    /**
     * Only positions set in ef are touched, and each becomes just while every other position keeps
     * its value. add(ef) is therefore a union and remove(ef) takes ef's codes away.
     */
    public EventFilter set(EventFilter ef, boolean just) {
        for (int type = 0; type < LENGTH; type++) {
            if (ef.set[type])
                set[type] = just;
        }
        return this;
    }

    public EventFilter add(int type) {
        return set(type, true);
    }

    public EventFilter add(EventFilter ef) {
        return set(ef, true);
    }

    public EventFilter remove(int type) {
        return set(type, false);
    }

    public EventFilter remove(EventFilter ef) {
        return set(ef, false);
    }

    /**
     * Each factory method builds a new instance, so changing a returned filter never affects later
     * calls.
     */
    public static class Factory {
        public static EventFilter none() {
            return new EventFilter();
        }

        public static EventFilter all() {
            EventFilter ef = new EventFilter();
            // Sets every entry, so accept returns +1 for every code from 500 to 600.
            Arrays.fill(ef.set, true);
            return ef;
        }

        public static EventFilter thread() {
            EventFilter ef = new EventFilter();
            ef.add(554);
            ef.add(555);
            ef.add(556);
            ef.add(557);
            ef.add(558);
            ef.add(559);
            ef.add(560);
            ef.add(561);
            ef.add(562);
            return ef;
        }

        public static EventFilter sharedLock() {
            EventFilter ef = new EventFilter();
            ef.add(550);
            ef.add(551);
            ef.add(552);
            ef.add(553);
            return ef;
        }

        public static EventFilter roll() {
            EventFilter ef = new EventFilter();
            ef.add(565);
            ef.add(566);
            return ef;
        }

        public static EventFilter referenceTrace() {
            EventFilter ef = new EventFilter();
            ef.add(567);
            ef.add(568);
            ef.add(569);
            return ef;
        }

        public static EventFilter methodTrace() {
            EventFilter ef = new EventFilter();
            ef.add(574);
            ef.add(575);
            ef.add(578);
            ef.add(579);
            return ef;
        }

        public static EventFilter waitNotify() {
            EventFilter ef = new EventFilter();
            ef.add(580);
            ef.add(581);
            ef.add(582);
            return ef;
        }

        public static EventFilter monitorContention() {
            EventFilter ef = new EventFilter();
            ef.add(583);
            ef.add(584);
            ef.add(585);
            return ef;
        }

        public static EventFilter objectMovement() {
            EventFilter ef = new EventFilter();
            ef.add(586);
            ef.add(587);
            ef.add(588);
            return ef;
        }

        public static EventFilter exceptionTrace() {
            EventFilter ef = new EventFilter();
            ef.add(590);
            ef.add(591);
            ef.add(592);
            ef.add(593);
            return ef;
        }

        public static EventFilter sharedClosureTrace() {
            EventFilter ef = new EventFilter();
            ef.add(594);
            ef.add(595);
            ef.add(596);
            ef.add(597);
            return ef;
        }

        public static EventFilter gcStatistic() {
            EventFilter ef = new EventFilter();
            ef.add(577);
            return ef;
        }

        public static EventFilter sharedGcStatistic() {
            EventFilter ef = new EventFilter();
            ef.add(589);
            return ef;
        }
    }
}
