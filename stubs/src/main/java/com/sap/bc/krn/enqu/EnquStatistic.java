// Stand-in for the statistics of the enqueue server (see EnquLocktable).
package com.sap.bc.krn.enqu;

/**
 * Counts of the lock operations: requests, locks granted, collisions, releases.
 */
public class EnquStatistic {

    public int requests;
    public int granted;
    public int collisions;
    public int releases;

    EnquStatistic copy() {
        EnquStatistic s = new EnquStatistic();
        s.requests = requests;
        s.granted = granted;
        s.collisions = collisions;
        s.releases = releases;
        return s;
    }
}
