package com.sap.vmc.logging.impl.pluggable.physical;

import com.sap.vmc.logging.LogReaderFilter;
import com.sap.vmc.logging.LogRecord;
import com.sap.vmc.logging.impl.logical.IndexRecord;

import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is a concrete implementation of the 
 * {@link com.sap.vmc.logging.LogReaderFilter LogReaderFilter}
 * interface. Filter for <code>IndexRecord</code>s which allows two
 * basic filter operations:
 * <ul>
 * <li>set sort operation
 * <li>set selection operation.
 * </ul>
 * One of the set operations is regarded as being defined by default
 * and this operation is the last one that was set. In case both operations
 * are to be applied, you have to create two instances of filters in the
 * {@link com.sap.vmc.logging.LogReaderFilter LogReaderFilter}
 * chain.
 * To understand the difference between sort and selection operations,
 * note that two sorting operations in a chain totally override each other, if
 * the later one cannot be logically concatinated *between* (=inside sorting
 * group of) the ones executed before.
 */
public class IndexRecordsFilter
    implements
      LogReaderFilter
{

    /** Indicates which field will be affected by this filter operation. */
    private int field;

    /**
     * Flag indicating which operating mode of the filter is currently set.
     */
    private boolean sorting = false;

    /**
     * The sort order to be applied by the filter, if comparator is available
     * for the field.
     */
    private boolean ascending = true;

    /**
     * Holds the comparison operation to be applied by the filter: 0 means no
     * operation, 1 to 5 compare with less, less or equal, equal, greater or
     * equal and greater, 6 matches a regular expression.
     */
    private int compOperation = 0;

    /**
     * Holds the numerical comparison value, if comparison is to be performed
     * upon a number.
     */
    private Number numValue = null;

    /**
     * Holds the stringified comparison value, if comparison is to be performed
     * upon a String.
     */
    private String stringValue = null;

    /**
     * Holds the Pattern used for regular expression evaluation.
     */
    private Pattern pattern = null;

    public void setField(int field)
    {
        this.field = field;
    }

    public void setSortOperation(boolean ascending)
    {
        this.sorting = true;
        this.ascending = ascending;
    }

    public void setSelectionOperation(int comOperation, Number numValue)
    {
        this.compOperation = comOperation;
        this.numValue = numValue;
        this.stringValue = null;
    }

    public void setSelectionOperation(int comOperation, String value)
    {
        this.compOperation = comOperation;
        this.numValue = null;
        this.stringValue = value;
        if(comOperation == 6) {
            // Only operation 6 compiles a pattern; an invalid expression throws here rather than
            // in accept().
            this.pattern = Pattern.compile(value);
        } else {
            this.pattern = null;
        }
    }

    public boolean accept(LogRecord record)
    {
        // sort operations have nothing to do with the filter choice method:
        if (this.compOperation == 0)
        {
            // With no selection operation set, every record is accepted, which is the case for
            // sort-only filters.
            return true;
        }

        if (this.numValue != null)
        {
            Object fieldValue = record.getField(this.field);
            if (fieldValue instanceof Date)
            {
                fieldValue = new Long(((Date) fieldValue).getTime());
            }
            // Dates are compared by their millisecond value; a non-numeric field throws
            // ClassCastException.
            return evalOperation((Number) fieldValue, this.numValue);
        }

        // it's a stringified value...
        if (this.stringValue != null)
        {
            Object fieldValue = record.getField(this.field);
            // A null field throws NullPointerException here.
            return evalOperation(fieldValue.toString(), this.stringValue);
        }

        // should never happen...
        return false;
    }

    public Comparator getComparator()
    {
        if (!this.sorting)
        {
            return null;
        }
        if (!this.ascending)
        {
            // Only ascending order is supported; a descending sort fails when its comparator is
            // requested.
            throw new UnsupportedOperationException(
                    "Descending comparator not supported yet.");
        }

        return IndexRecord.getComparator(this.field);
    }

    /**
     * Helper method executing comparison operation in accordance to the
     * specified opCode.
     * 
     * @param num1
     *          the first value to be evaluated.
     * @param num2
     *          the second value to be evaluated.
     * @return the result of the comparison as specified by the opCode.
     */
    private boolean evalOperation(Number num1, Number num2)
    {
        boolean result = false;
        // Both values are compared as doubles, so long values beyond 2^53 may compare as equal.
        double diff = num1.doubleValue() - num2.doubleValue();

        switch (this.compOperation)
        {
            case 1 :
                result = diff < 0.0;
                break;
            case 2 :
                result = diff <= 0.0;
                break;
            case 3 :
                result = diff == 0.0;
                break;
            case 4 :
                result = diff >= 0.0;
                break;
            case 5 :
                result = diff > 0.0;
                break;
            default :
                break;
        }

        return result;
    }

    /**
     * Helper method executing comparison operation in accordance to the
     * specified opCode.
     * 
     * @param text1
     *          the first value to be evaluated.
     * @param text2
     *          the second value to be evaluated.
     * @return the result of the comparison as specified by the opCode.
     */
    private boolean evalOperation(String text1, String text2)
    {
        boolean result = false;
        if(this.compOperation == 6) {
            // The pattern must match the whole field text, not just part of it.
            Matcher m = this.pattern.matcher(text1);
            result = m.matches();
        } else {
            // Strings are compared lexicographically, so "10" sorts before "9".
            int diff = text1.compareTo(text2);

            switch (this.compOperation)
            {
                case 1 :
                    result = diff < 0;
                    break;
                case 2 :
                    result = diff <= 0;
                    break;
                case 3 :
                    result = diff == 0;
                    break;
                case 4 :
                    result = diff >= 0;
                    break;
                case 5 :
                    result = diff > 0;
                    break;
                default :
                    break;
            }
        }

        return result;
    }

}
