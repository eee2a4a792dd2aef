package com.sap.engine.lib.cpt;

/**
 * The value of a metric in a record.
 */
public class CPTMetric extends CPTObject {

    private final CPTRecord record;

    private final CPTMetricDefinition definition;

    /**
     * Only the field of the set overload that was used is filled; the others keep 0, 0.0 or null.
     */
    private long longValue;

    private double doubleValue;

    private String stringValue;

    /**
     * Package-private. CPTRecord creates it and adds it to the record before the value is set.
     */
    CPTMetric(CPTRecord record, CPTMetricDefinition definition) {
        super(0);
        this.record = record;
        this.definition = definition;
    }

    public CPTMetricDefinition getDefinition() {
        return definition;
    }

    public CPTRecord getRecord() {
        return record;
    }

    public long getLongValue() {
        return longValue;
    }

    public double getDoubleValue() {
        return doubleValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    void set(long value) {
        longValue = value;
    }

    void set(double value) {
        doubleValue = value;
    }

    void set(String value) {
        stringValue = value;
    }
}
