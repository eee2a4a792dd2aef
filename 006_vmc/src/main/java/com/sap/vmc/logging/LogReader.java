package com.sap.vmc.logging;

import java.util.NoSuchElementException;

/**
 * Reads the records of one or more logs, selected and sorted by filters; a cursor moves over them.
 */
public interface LogReader {

    public void addFilter(LogReaderFilter filter);

    /**
     * @return a new filter of the kind this reader applies best
     */
    public LogReaderFilter getNewFilter();

    /** Reads the logs again. */
    public void update();

    public int size();

    /**
     * Positions the cursor at a record so that later reads start there.
     */
    public void setIndex(int index) throws IndexOutOfBoundsException;

    public boolean hasNext();

    /**
     * Moves the cursor on; follows the usual iterator rule of throwing when hasNext is false.
     */
    public LogRecord next() throws NoSuchElementException;

    public LogRecord current() throws NoSuchElementException;
}
