package com.sap.vmc.remserver;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The start: RemServer.main runs the container classes named by -Dvmc.remserver.classes. */
public class RemServerTest {

    /**
     * Synchronized because each container adds from its own thread.
     */
    static final List<String> ran = Collections.synchronizedList(new ArrayList<String>());

    /** A container given as a Runnable: RemServer wraps it in a thread. */
    public static class Quick implements Runnable {
        public void run() {
            ran.add("runnable");
        }
    }

    /** A container that cannot be made: its constructor is private. */
    public static class Hidden implements Runnable {
        private Hidden() {
        }

        public void run() {
            ran.add("hidden");
        }
    }

    /** A container given as a thread. */
    public static class Slow extends Thread {
        public void run() {
            try {
                // The delay puts "thread" after "runnable" in the list.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // ends early
            }
            ran.add("thread");
        }
    }

    /** Names that are no Runnable are left out; one that cannot be made does not stop the others. */
    @Test
    public void mainStartsEveryContainerClassAndWaitsForAll() {
        // Five names: a class that does not exist, a Runnable, a non-Runnable, one with a private
        // constructor, and a Thread.
        System.setProperty("vmc.remserver.classes",
            "no.such.Container," + Quick.class.getName() + ",java.lang.String," + Hidden.class.getName() + ","
                + Slow.class.getName());
        try {
            RemServer.main(new String[0]);
        } finally {
            System.clearProperty("vmc.remserver.classes");
        }
        // Only Quick and Slow run. Slow's entry being present when main returns shows that main
        // waited for it.
        assertEquals(2, ran.size());
        assertEquals("thread", ran.get(1));
    }
}
