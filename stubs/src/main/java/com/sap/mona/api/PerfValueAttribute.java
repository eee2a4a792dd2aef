// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): an attribute holding performance values.
package com.sap.mona.api;

/**
 * A performance value attribute: each report is turned into an alert by the thresholds (after the
 * warm-up time); the last value and alert are kept.
 */
public class PerfValueAttribute extends MonitoringNode {

    private final long created = System.currentTimeMillis();
    private int value;
    private long reported;
    private AlertValue alert = AlertValue.GREEN;

    PerfValueAttribute(MonitoringNode parent, String name, XMIMessage description, PerformanceProperties properties) {
        super(parent, name, description, properties);
    }

    public synchronized void report(int value) {
        PerformanceProperties p = (PerformanceProperties) properties;
        this.value = value;
        reported = System.currentTimeMillis();
        if (p.thresholds != null && reported - created >= p.warmUpTime * 1000L) {
            alert = p.thresholds.evaluate(value, alert);
        }
    }

    /** The last value reported. */
    public synchronized int getValue() {
        return value;
    }

    /** The alert of the last value; GREEN when no report came within the inactive time. */
    public synchronized AlertValue getAlert() {
        int inactive = ((PerformanceProperties) properties).inactiveTime;
        return inactive > 0 && System.currentTimeMillis() - reported > inactive * 1000L ? AlertValue.GREEN : alert;
    }
}
