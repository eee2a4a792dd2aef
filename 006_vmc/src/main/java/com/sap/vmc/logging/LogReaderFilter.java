package com.sap.vmc.logging;

import java.util.Comparator;

/**
 * Selects and sorts the records of a log reader by one field.
 * Operations: 1 &lt;, 2 &lt;=, 3 ==, 4 &gt;=, 5 &gt;, 6 matches a regular expression.
 */
public interface LogReaderFilter {

    /** Sets the record field (see <code>LogRecord</code>) the filter looks at. */
    public void setField(int field);

    public void setSortOperation(boolean ascending);

    /**
     * Operation is one of 1 to 6 from the class comment; this form compares numeric fields such as
     * severity (2).
     */
    public void setSelectionOperation(int operation, Number value);

    /**
     * This form is meant for text fields and for operation 6, matching a regular expression.
     */
    public void setSelectionOperation(int operation, String value);

    public boolean accept(LogRecord record);

    /**
     * @return the order of the records, or <code>null</code> if the filter does not sort
     */
    public Comparator getComparator();
}
