package com.sap.vmc.sat;

import java.io.Serializable;

/**
 * Factory for creating SatConfigValues at different trace levels.
 */
public abstract class SatConfigValue implements Serializable {
    public abstract String getName();

    public abstract int getTraceLevel();

    /**
     * Create a new <code>SatConfigValue</code> for non-standard trace levels.
     *
     * @param name
     *            the trace value
     * @param traceLevel
     *            the trace level
     * @return <code>SatConfigValue</code> of the specified name and trace level
     */
    public static SatConfigValue createValue(final String name, final int traceLevel) {
        // The anonymous subclass captures name and traceLevel as given, so a null name or any int
        // level is accepted without checks.
        return new SatConfigValue() {
            public String getName() {
                return name;
            }

            public int getTraceLevel() {
                return traceLevel;
            }
        };
    }

    /**
     * Create a new <code>SatConfigValue</code> at the low trace level.
     *
     * @param name
     *            the trace value
     * @return <code>SatConfigValue</code> of the specified name and low trace level
     */
    public static SatConfigValue createLowLevelValue(final String name) {
        // Fixed level 2, half of the medium level and a quarter of the high level.
        return new SatConfigValue() {
            public String getName() {
                return name;
            }

            public int getTraceLevel() {
                return 2;
            }
        };
    }

    /**
     * Create a new <code>SatConfigValue</code> at the medium trace level.
     *
     * @param name
     *            the trace value
     * @return <code>SatConfigValue</code> of the specified name and medium trace level
     */
    public static SatConfigValue createMediumLevelValue(final String name) {
        // Fixed level 4, between the low value 2 and the high value 8.
        return new SatConfigValue() {
            public String getName() {
                return name;
            }

            public int getTraceLevel() {
                return 4;
            }
        };
    }

    /**
     * Create a new <code>SatConfigValue</code> at the high trace level.
     *
     * @param name
     *            the trace value
     * @return <code>SatConfigValue</code> of the specified name and high trace level
     */
    public static SatConfigValue createHighLevelValue(final String name) {
        // Fixed level 8, the largest of the three preset levels; createValue can still produce any
        // other int.
        return new SatConfigValue() {
            public String getName() {
                return name;
            }

            public int getTraceLevel() {
                return 8;
            }
        };
    }
}
