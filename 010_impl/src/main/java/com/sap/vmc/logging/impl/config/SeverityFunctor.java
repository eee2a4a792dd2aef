package com.sap.vmc.logging.impl.config;

import com.sap.vmc.core.monitor.vm.VmTrace;

import java.io.Serializable;

/**
 * Class to combine all severity config inputs: e.g. 'ignore', 'as kernel',
 * text severity.
 * 
 */
public class SeverityFunctor implements Serializable {
    
	/**
	 * Type 0 is a fixed value, type 1 follows the kernel trace level, and type 2 follows it and is
	 * then clamped to minimum and maximum.
	 */
	int type;
    int value;
    int minimum;
    int maximum;
    
    public int get() {
        if (type == 0) {
            // no need to get trace level
            return value;
        }

        // map the kernel trace level onto a severity threshold
        int kernelSeverity = 0;
        // The trace level decides a floor for the severity: level 0 gives 701, level 1 gives 300,
        // level 2 gives 200, and any other level gives 0, which leaves the stored value unchanged.
        switch (VmTrace.getSAPTraceLevel()) {

        case 0:
            kernelSeverity = 701;
            break;

        case 1:
            kernelSeverity = 300;
            break;

        case 2:
            kernelSeverity = 200;
            break;

        default:
            break;
        }

        // The stored value is raised to the kernel floor and never lowered by it; for example,
        // value 100 at trace level 1 yields 300.
        int severity = value;
        if (severity < kernelSeverity) {
            severity = kernelSeverity;
        }

        // Only type 2 keeps its own bounds, and they are applied after the kernel floor, so a
        // maximum can pull the result back under that floor.
        if (type > 1) {
            if ( minimum >= 0 && severity < minimum) {
                return minimum;
            }
            else if (maximum >= 0 && severity > maximum) {
                return maximum;
            }
        }

        return severity;
    }

    public void init(int severity, boolean useKernelTraceLevel) {
        type = useKernelTraceLevel ? 1 : 0;
        value = severity;
        maximum = -1;
        minimum = -1;
    }

    /**
     * Compose functor with a new range: the value has to lie within
     * minimum <= value <= maximum, where a negative bound is ignored.
     * @param min lower bound, or negative for none
     * @param max upper bound, or negative for none
     * @param useKernelTraceLevel whether the kernel trace level is taken into account
     */
    public void compose(int min, int max, boolean useKernelTraceLevel) {
        // Equal bounds pin the severity to a single value and drop any earlier range; a pair of
        // negative bounds pins it to 0.
        if (min == max) {
            init(max < 0 ? 0 : max, useKernelTraceLevel);
            return;
        }

        switch (type) {

        case 0:
            value = getInRange(value, min, max);
            if (useKernelTraceLevel) {
                type = 1;
            }
            break;

        case 1:
            if (useKernelTraceLevel) {
                value = getInRange(value, min, max);
            } else {
                // Type 1 holds no bounds of its own, so a range arriving without the kernel flag
                // has to be kept until get() runs, after the floor is applied.
                minimum = min;
                maximum = max;
                type = 2;
            }
            break;

        case 2:
            if (useKernelTraceLevel) {
                // The stored range is folded into value before the new range is applied, and the
                // functor then falls back to type 1 with no bounds.
                int value1 = getInRange(value, minimum, maximum);
                value = getInRange(value1, min, max);
                minimum = -1;
                maximum = -1;
                type = 1;
            } else {
                // Two ranges intersect by keeping the larger minimum and the smaller maximum; a
                // negative new bound leaves the stored one unchanged.
                if (min >= 0 && (minimum < 0 || min > minimum)) {
                    minimum = min;
                }

                if (max >= 0 && (maximum < 0 || max < maximum)) {
                    maximum = max;
                }
            }
            break;

        default:
            assert false;
            break;
        }
    }

    /**
     * Clamps value to [min, max], treating a negative bound as absent; when min is greater than
     * max and value is below min, min wins.
     */
    private static int getInRange(int value, int min, int max) {
        if (min >= 0 && value < min) {
            return min;
        } else if (max >= 0 && value > max) {
            return max;
        }
        return value;
    }
}
