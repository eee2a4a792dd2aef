package com.sap.engine.lib.cpt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A record: one run of an action of a provider in a thread, from its start
 * to its end, with its metrics and the correlators that were current when it
 * began. Records begun in a thread while another is open there are its
 * children. write() hands the record to the store of its provider.
 */
public abstract class CPTRecord extends CPTObject {

    /** the innermost open record of each thread */
    private static final ThreadLocal OPEN = new ThreadLocal();

    private final CPTProvider provider;

    private final CPTAction action;

    private final CPTOrigin origin;

    private final CPTThread thread;

    private final CPTRecord parent;

    private long startTimestamp;

    private long endTimestamp;

    /**
     * Every access locks this list, so metrics can be added from any thread.
     */
    private final List metrics = new ArrayList();

    /**
     * A fresh list from currentCorrelators for each new record, or the empty list for a record
     * read back.
     */
    private final List correlators;

    /**
     * Begins a record now, in the current thread.
     *
     * @throws CPTException if the provider has no store or the store gives no ID
     */
    public CPTRecord(CPTProvider provider, CPTAction action) throws CPTException {
        super(0);
        if (provider == null || action == null) {
            throw new CPTException("A record needs a provider and an action");
        }
        this.provider = provider;
        this.action = action;
        // The origin is null if CPTRecordFactory.init has not been called.
        this.origin = CPTRecordFactory.getOrigin();
        // Stores the thread on first use, so this throws for an inactive provider, as getStorage
        // does.
        this.thread = provider.currentThread();
        // The ID is taken before the record becomes open, so if the store fails, the thread's open
        // record is unchanged.
        setID(provider.getStorage().nextRecordID());
        // The parent is whatever record is open in this thread, possibly one of another provider.
        this.parent = (CPTRecord) OPEN.get();
        OPEN.set(this);
        // Correlators are taken once, now; later changes do not reach this record.
        this.correlators = CPTProvider.currentCorrelators();
        // The start is taken last, so the setup above is not counted in the run.
        this.startTimestamp = System.currentTimeMillis();
    }

    /**
     * A record as the store holds it, e.g. read back for an import.
     */
    protected CPTRecord(int id, CPTOrigin origin, CPTProvider provider, CPTAction action, CPTThread thread,
            long startTimestamp, long endTimestamp, CPTRecord parent) {
        // Takes no new ID, leaves OPEN as it is and carries no correlators.
        super(id);
        this.origin = origin;
        this.provider = provider;
        this.action = action;
        this.thread = thread;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        this.parent = parent;
        this.correlators = Collections.EMPTY_LIST;
    }

    public CPTOrigin getOrigin() {
        return origin;
    }

    public CPTProvider getProvider() {
        return provider;
    }

    public CPTAction getAction() {
        return action;
    }

    public CPTThread getThread() {
        return thread;
    }

    /**
     * @return the record that was open in the thread when this one began, or null
     */
    public CPTRecord getParent() {
        return parent;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long timestamp) {
        startTimestamp = timestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long timestamp) {
        endTimestamp = timestamp;
    }

    /**
     * Adds a metric of type long; a null definition (a name the metadata does
     * not know) adds nothing.
     */
    public void addMetric(CPTMetricDefinition definition, long value) {
        CPTMetric metric = newMetric(definition);
        if (metric != null) {
            metric.set(value);
        }
    }

    public void addMetric(CPTMetricDefinition definition, double value) {
        CPTMetric metric = newMetric(definition);
        if (metric != null) {
            metric.set(value);
        }
    }

    public void addMetric(CPTMetricDefinition definition, String value) {
        CPTMetric metric = newMetric(definition);
        if (metric != null) {
            metric.set(value);
        }
    }

    private CPTMetric newMetric(CPTMetricDefinition definition) {
        if (definition == null) {
            return null;
        }
        CPTMetric metric = new CPTMetric(this, definition);
        synchronized (metrics) {
            metrics.add(metric);
        }
        return metric;
    }

    /**
     * @return the metrics added so far, in the order added
     */
    public CPTMetric[] getMetrics() {
        synchronized (metrics) {
            // Returns a copy, so metrics added later do not change the array.
            return (CPTMetric[]) metrics.toArray(new CPTMetric[metrics.size()]);
        }
    }

    /**
     * @return the correlators that were current when the record began
     */
    public CPTCorrelator[] getCorrelators() {
        return (CPTCorrelator[]) correlators.toArray(new CPTCorrelator[correlators.size()]);
    }

    /**
     * Ends the record if that has not been done and writes it to the store of
     * its provider. The record is no longer the open one of its thread.
     */
    public void write() throws CPTException {
        // The parent becomes the open record only if this record is the open one; otherwise OPEN
        // is left as it is.
        if (OPEN.get() == this) {
            OPEN.set(parent);
        }
        // 0 means not ended. An end set through setEndTimestamp is kept, but 0 is replaced by the
        // current time.
        if (endTimestamp == 0) {
            endTimestamp = System.currentTimeMillis();
        }
        // Throws CPTException if the provider has no store.
        provider.getStorage().getWriter().write(this);
    }
}
