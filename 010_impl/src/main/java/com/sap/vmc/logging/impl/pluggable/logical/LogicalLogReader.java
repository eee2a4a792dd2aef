package com.sap.vmc.logging.impl.pluggable.logical;

import com.sap.vmc.logging.LogReader;
import com.sap.vmc.logging.LogReaderFilter;
import com.sap.vmc.logging.LogRecord;
import com.sap.vmc.logging.impl.config.PhysicalLogReaderConfiguration;
import com.sap.vmc.logging.impl.logical.IndexRecord;
import com.sap.vmc.logging.impl.physical.PhysicalLogException;
import com.sap.vmc.logging.impl.physical.PhysicalLogReader;
import com.sap.vmc.logging.impl.pluggable.physical.IndexRecordsFilter;
import com.sap.vmc.logging.impl.pluggable.physical.IndexRecordsSet;
import com.sap.vmc.logging.impl.service.LoggingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A <code>LogicalLogReader</code> is responsible of reading out the contents of
 * the physical log files aggregated in a <i>logical</i> log. The
 * LogicalLogReader iterates over the records of one or more PhysicalLogReaders.
 * To access the records, it makes use of the {@link IndexRecord IndexRecords}
 * which are part of the physical logs.
 */
public class LogicalLogReader
    implements
      LogReader
{

    /**
     * Filters are applied in list order, first by each physical reader while collecting index
     * records and then again over the merged set, so the position of a filter in this list
     * matters.
     */
    private ArrayList filterChain = new ArrayList();

    /**
     * Collects the {@link IndexRecord IndexRecords} of the physical log readers
     * contributing to this logical log reader. Please note, that this structure
     * will have a reference on <b>all </b> index records of <b>all </b>
     * physical log readers.
     * 
     * @see #records
     */
    private IndexRecordsSet records;

    /**
     * Cache of the record at currentPosition; it is null whenever the position was moved and the
     * record has not been read yet, and update() uses it to find the same record again after
     * rebuilding.
     */
    private LogRecord currentRecord = null;

    /**
     * Zero-based position in the filtered and merged records set; hasNext() and next() treat
     * size() - 1 as the last valid position.
     */
    private int currentPosition = 0;

    /**
     * Holds the IDs of the physical logs this logical logs is about.
     */
    private Set physicalLogIDs;

    /**
     * A Set containing all {@link PhysicalLogReaderConfiguration
     * PhysicalLogReaderConfigurations} of the log readers aggregated by this
     * LogicalLogReader.
     * 
     * @see #records
     */
    private Set logReaderConfigurations;

    /**
     * A Map that keeps references on the {@link PhysicalLogReader
     * PhysicalLogReaders} of the physical log readers aggregated by this
     * LogicalLogReader.
     */
    private HashMap readerCache;

    /**
     * Creates a <code>LogicalLogReader</code> for a physical log with the
     * specified ID.
     * 
     * @param physicalLogID
     *          the ID of the physical log whose LogReaders are to be aggregated
     *          in this LogicalLogReader.
     */
    public LogicalLogReader(int physicalLogID)
    {
        this.physicalLogIDs = new HashSet();
        // Duplicate IDs collapse in the set, so adding the same physical log twice has no effect.
        this.physicalLogIDs.add(new Integer(physicalLogID));
    }

    /**
     * This method adds the log readers of the physical log with the specified
     * ID to the log readers contributing to this logical logs. This makes the
     * LogicalLogReader a merged view of the physical logs with contains all
     * <i>valid </i> (meaning, not ignored by a filter) records of all physical
     * logs which have been added during the LogicalLogReader's lifetime.
     * 
     * <p>
     * Please note that you have to invoke {@link #update()} after adding or
     * removing physical logs, to rebuild the internal structures!
     * </p>
     * 
     * @param physiocalLogID
     *          the ID of the physical log to be added.
     * @see #update()
     */
    public void addPhysicalLog(int physiocalLogID)
    {
        // This only records the ID; the records stay stale until update() is called.
        this.physicalLogIDs.add(new Integer(physiocalLogID));
    }

    /**
     * Adds the specified filter to this reader's filter chain.
     * 
     * @param filter
     *          the filter to be added
     * @see #removeFilter(LogReaderFilter)
     * @see #clearFilters()
     */
    public void addFilter(LogReaderFilter filter)
    {
        this.filterChain.add(filter);
    }

    /**
     * Get a fresh instance of a new initialized filter. A log reader filter
     * allows to select certain subsets of the physical logs the
     * LogicalLogReader aggregates. It can be used for
     * <ul>
     * <li>sorting of the log records
     * <li>selecting only a subset of the log records.
     * </ul>
     * 
     * @return new initialized LogReaderFilter
     */
    public LogReaderFilter getNewFilter()
    {
        return new IndexRecordsFilter();
    }

    /**
     * Remove the specified filter from this reader's filter chain.
     * 
     * @param filter
     *          the filter to be removed
     * @see #addFilter(LogReaderFilter)
     * @see #clearFilters()
     */
    public void removeFilter(LogReaderFilter filter)
    {
        this.filterChain.remove(filter);
    }

    /**
     * Remove all (former) filters from this reader's filter chain.
     * 
     * @see #addFilter(LogReaderFilter)
     * @see #removeFilter(LogReaderFilter)
     */
    public void clearFilters()
    {
        this.filterChain.clear();
    }

    /**
     * Updates this LogicalLogReader due to changes in the physical logs
     * represented. This method has to be invoked because a
     * LogicalLogReader is not aware of the physical logs whose records it
     * reads. In order to make the user of the LogicalLogReader aware of this
     * fact, also changes by log readers which are <b>not </b> associated with
     * this LogicalLogReader will <b>not </b> be recognized right away.
     */
    public void update()
    {

        // The collections are emptied in place rather than replaced, so every update starts from
        // nothing and reflects only the IDs and filters present now.
        if (this.logReaderConfigurations != null)
        {
            // do not delete old collections but reuse them.
            this.logReaderConfigurations.clear();
        }
        else
        {
            this.logReaderConfigurations = new HashSet();
        }
        if (this.readerCache != null)
        {
            this.readerCache.clear();
        }
        else
        {
            this.readerCache = new HashMap();
        }
        if (this.records != null)
        {
            // do not delete old collection but reuse it to avoid GC effects.
            this.records.clear();
        }
        else
        {
            this.records = new IndexRecordsSet();
        }

        // collect reader configurations for actual physical log IDs:
        Iterator logIDs = this.physicalLogIDs.iterator();
        while (logIDs.hasNext())
        {
            int logID = ((Integer) logIDs.next()).intValue();
            Set configs = LoggingService.getInstance().getServiceConfiguration()
                    .getReaderConfigs(logID);
            // Configurations shared by several physical log IDs appear once, because they are
            // collected in a set.
            this.logReaderConfigurations.addAll(configs);
        }

        Iterator configs = this.logReaderConfigurations.iterator();
        while (configs.hasNext())
        {
            PhysicalLogReaderConfiguration readerConfig = 
                (PhysicalLogReaderConfiguration) configs
                    .next();
            PhysicalLogReader reader = readerConfig.getLogReader();
            IndexRecordsSet aRecordsSet = reader
                    .getIndexRecords(this.filterChain);
            this.records.merge(aRecordsSet);
            // do not delete the collection but reuse it to avoid some GC
            // effects!
            aRecordsSet.clear();
        }

        // if no readers exist, the set will stay empty.
        // This means no records will be taken into account.
        applyFilterChain();

        // A null current record means no record was read at this position, so iteration restarts
        // at the first record.
        if (this.currentRecord == null)
        {
            // start with first message by default!
            this.currentPosition = 0;
        }
        else
        {
            // caution when records disappeared during filtering!
            if (this.currentPosition >= this.records.size())
            {
                // If the set became empty, this yields -1 until getPosition() below overwrites it.
                this.currentPosition = this.records.size() - 1;
            }
            // the records set is to be processed in the filtered order.
            // change position where actual record is inserted.
            IndexRecord searched = new IndexRecord(this.currentRecord);
            // Relocates the previously read record in the new order; the result depends on
            // getPosition() for records that were filtered out.
            this.currentPosition = this.records.getPosition(searched);
        }
    }

    /**
     * Apply the filter chain to all currently available index records. Filters
     * which are about sorting may not be completely unsuccessful (ignorated),
     * if the user wants the record order to be chosen by a later filter in the
     * filter chain.
     */
    private void applyFilterChain()
    {
        for (int i = 0; i < filterChain.size(); i++)
        {
            LogReaderFilter filter = (LogReaderFilter) this.filterChain.get(i);
            // Each filter is applied to the result of the previous one, so a later sort can
            // override an earlier one.
            this.records.applyFilter(filter);
        }
    }

    /**
     * Returns the number of records in all the physical logs.
     * 
     * @return the number of elements in this set (its cardinality).
     */
    public int size()
    {
        if (this.records == null)
        {
            return 0;
        }
        return this.records.size();
    }

    /**
     * Returns the current index of this list iterator.
     * 
     * @return the current index
     */
    public int getIndex()
    {
        return this.currentPosition;
    }

    /**
     * Sets the index of the current element of this list iterator. At
     * initialization, this value is 0, just as well as the first element of a
     * list has the index 0.
     * 
     * @param index
     *          the pointed index
     * @throws IndexOutOfBoundsException
     *           if the index is beyond the current list length or if the index
     *           is less than zero.
     */
    public void setIndex(int index) throws IndexOutOfBoundsException
    {
        // A NullPointerException is thrown instead if update() was never called, because records
        // is still null.
        if (index < 0 || index >= this.records.size())
        {
            throw new IndexOutOfBoundsException("" + index);
        }
        this.currentPosition = index;
        // Clears the cached record so that current() reads the record at the new position.
        this.currentRecord = null;
    }

    /**
     * Tells if there is an object to be delivered by next(). Please note that
     * the called method filter choice may have to be applied before asking for
     * the next object to be sure of which object will be the "next" one.
     * 
     * @return <CODE>true</CODE> if there is an object to be delivered by
     *            next()
     */
    public boolean hasNext()
    {
        if (this.records == null)
        {
            return false;
        }
        // True only when a record exists after the current position; for example, with 3 records,
        // position 1 gives true and position 2 gives false.
        return this.currentPosition < this.records.size() - 1;
    }

    /**
     * Tells if there is an object to be delivered by previous. Please note that
     * the called method filter choice may have to be applied before asking for
     * the previous object to be sure of which object will be the "previous" one.
     * 
     * @return <code>true</code> if there is an object to be delivered by
     *            previous() i.e. if current position is after first position.
     */
    public boolean hasPrevious()
    {
        if (this.records == null)
        {
            return false;
        }
        return this.currentPosition > 0;
    }

    /**
     * Returns the next record, and advances the pointer.
     * 
     * @return next record.
     * @throws NoSuchElementException
     *           if the log iteration has no next record.
     */
    public LogRecord next() throws NoSuchElementException
    {
        // Also throws when the set is empty, because size() - 1 is then -1.
        if (this.records == null
                || this.currentPosition >= this.records.size() - 1)
        {
            throw new NoSuchElementException();
        }
        this.currentRecord = null;
        this.currentPosition++;
    	return current();
    }

    /**
     * Returns the previous record, and decrements the pointer.
     * 
     * @return previous record.
     * @throws NoSuchElementException
     *           if the log iteration has no previous record.
     */
    public LogRecord previous() throws NoSuchElementException
    {
        if (this.currentPosition <= 0 || this.records == null)
        {
            throw new NoSuchElementException();
        }
        this.currentRecord = null;
        this.currentPosition--;
    	return current();
    }

    /**
     * Return the record to which the pointer is currently set inside the list.
     * 
     * @return current record.
     * @throws NoSuchElementException
     *           if the pointer is not inside the active list.
     */
    public LogRecord current() throws NoSuchElementException
    {
        if (this.currentPosition < 0 || this.records == null
                || this.currentPosition >= this.records.size())
        {
            throw new NoSuchElementException();
        }

        // current record may be determined yet:
        if (this.currentRecord != null)
        {
            return this.currentRecord;
        }

        IndexRecord resultInd = this.records.get(this.currentPosition);

        // Readers already cached are tried first, which avoids another configuration lookup per
        // record.
        LogRecord result = getRecordFromCachedReader(resultInd);
        if (result == null)
        {
            result = getRecordFromConfiguredReader(resultInd);
        }
        if (result != null)
        {
            this.currentRecord = result;
            return result;
        }
        // Falls back to the record built from index data alone when no physical reader delivers
        // the message, and in that case it is not cached.
        return resultInd.getLogRecord("");
    }

    /**
     * Get the original log record represented by the specified IndexRecord's
     * data. If the specified IndexRecord is from a yet unregistered LogReader,
     * this method returns null.
     * 
     * @param indexRecord
     *          an IndexRecord to look for the message of.
     * @return the corresponding log message of this physical LogReader.
     */
    private LogRecord getRecordFromCachedReader(IndexRecord indexRecord)
    {
        // Readers are keyed by GUID, so every index record with the same GUID is served by one
        // reader.
        Object readerOb = this.readerCache.get(indexRecord.getGuid());
        if (readerOb == null)
        {
            return null;
        }
        PhysicalLogReader reader = (PhysicalLogReader) readerOb;
        try
        {
            return reader.getMessage(indexRecord);
        }
        catch (PhysicalLogException e)
        {
            // A read error is treated as a cache miss, so the configured reader is looked up and
            // tried next.
            return null;
        }
    }

    /**
     * Get the original log message of the specified index record, <b>only </b>
     * from already configured PhysicalLogReaderConfigurations. This includes
     * registration of the PhysicalLogReaderConfiguration's LogReader in the
     * cache. The retrieved logReader is
     * guaranteed to fit to the indexRecord data belonging to it, previously
     * retrieved by physical LogReader.getIndexRecords(). This may not be the
     * case, if the distinct file names which may have been unique when
     * retrieving the IndexRecords of a LogReader, are concatinated during log
     * writing. However, this cannot be done by the sole physical LogWriter.
     * Therefore it is up to the {@link LoggingServiceConfiguration
     * LoggingServiceConfiguration} to make used guids unique. One possible
     * attempt is to concatinate destination and source file names.
     * 
     * @param indexRecord
     *          the index record to get the log message of.
     * @return the retrieved log message.
     */
    private LogRecord getRecordFromConfiguredReader(IndexRecord indexRecord)
    {
        String guid = indexRecord.getGuid();
        Object configObj = LoggingService.getInstance().getServiceConfiguration()
                .getReaderConfig(guid);
        if (configObj == null)
        {
            // avoid trying this next time:
            // remove index records with the specified guid!
            System.err.println("LogicalLogReader:: No LogReader "
                    + "configuration for guid " + '"' + guid + '"' + " !\n");
            // Drops every record with this GUID, so later lookups skip it; records.size() and the
            // positions of later records shift as a result.
            this.records.removeGuid(guid);
            this.readerCache.remove(guid);
            return null;
        }

        LogRecord result = null;
        PhysicalLogReaderConfiguration readerConfig = (PhysicalLogReaderConfiguration) configObj;
        PhysicalLogReader reader = readerConfig.getLogReader();
        // Caches the reader before reading, so that later records with this GUID go through
        // getRecordFromCachedReader().
        this.readerCache.put(guid, reader);
        try
        {
            result = reader.getMessage(indexRecord);
        }
        catch (PhysicalLogException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Prints debig messages dumping this log reader's current status to the
     * command line.
     */
    public void dumpStatus()
    {
        StringBuffer logsEnum = new StringBuffer();
        Iterator logIDs = this.physicalLogIDs.iterator();
        while (logIDs.hasNext())
        {
            logsEnum.append(logIDs.next() + "");
            if (logIDs.hasNext())
            {
                logsEnum.append(", ");
            }
        }
        System.out
                .println("LogicalLogReader.dumpStatus:: Status for physical "
                        + "log " + logsEnum);

        if (this.records == null)
        {
            System.out.println("  records set not initialized.");
            return;
        }
        System.out.println("  records set contains " + this.records.size()
                + " records.");

        if (this.records.size() == 0)
        {
            return;
        }
        System.out.println("  first record in current order: "
                + this.records.get(0));

        if (this.records.size() == 1)
        {
            return;
        }
        System.out.println("  last record in current order: "
                + this.records.get(this.records.size() - 1));
    }

}
