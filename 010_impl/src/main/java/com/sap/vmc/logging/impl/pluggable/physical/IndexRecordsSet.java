package com.sap.vmc.logging.impl.pluggable.physical;

import com.sap.vmc.logging.LogReaderFilter;
import com.sap.vmc.logging.impl.logical.IndexRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** 
 * This class represents the result of the search for the index 
 * records in a physical log.
 */
public class IndexRecordsSet {

	/**
	 * The coparator used for comparing the IndexRecord objects.
	 */
	private Comparator comp;

	/**
	 * The index records stored.
	 */
	private List records;
	
	/**
	 * A flag indicating the records are not sorted by the current
	 * comparator.
	 */
	private boolean isDirty;
	
	/**
	 * Constructor.
	 */
	public IndexRecordsSet() {
		// Comparator 1 is the default ordering; getSubset(Date, Date) checks for this same
		// instance to pick the binary-search path, so it must stay the object returned by
		// getComparator(1).
		comp = IndexRecord.getComparator(1);
		records = new ArrayList();
		isDirty = false;
	}

	public IndexRecordsSet(Comparator comp) {
		this.comp = comp;
		records = new ArrayList();
		isDirty = false;
	}
	
	/**
	 * The IndexRecordSet is a mutable set, so add() method is available.
	 */
	public synchronized void add(IndexRecord newRecord) {
		records.add(newRecord);
		isDirty = true;
	}
	
	/**
	 * This method returns the IndexRecord stored on the given position.
	 * 
	 * @param position position of IndexRecord to return
	 * @return selected IndexRecord
	 * @exception IndexOutOfBoundsException if position is not valid
	 * (smaller than 0 or bigger than size() - 1).
	 */
	public IndexRecord get(int position) throws IndexOutOfBoundsException {
		if (isDirty) {
			synchronized (this) {
				// Sorts lazily on first read after add, merge or a comparator change from a
				// filter, so positions are only meaningful after this.
				Collections.sort(records, comp);
				isDirty = false;
			}
		}
		return (IndexRecord) records.get(position);
	}
	
	/**
	 * Looks up the position in the list of records according to comparator.
	 * 
	 * @param record to be found
	 * 
	 * @return int position of #<code>record</code> in the set
	 * or -1 if record not found
	 */
	public int getPosition(IndexRecord record) {
		
		if (isDirty) {
			synchronized (this) {
				Collections.sort(records, comp);
				isDirty = false;
			}
		}
		// search gives the first record not smaller than the target; records that compare equal
		// but are not equal() follow it, so the loop walks that run of ties.
		int index = search(record);
		
		while (index < records.size()) {
			IndexRecord found = (IndexRecord) records.get(index);
			// Leaving the run of comparator-equal records means the target cannot appear later in
			// sorted order.
			if (comp.compare(found, record) != 0) {
				break;
			}
			if (found.equals(record)) {
				return index;
			}
			
			index++;
		}
		
		return -1;
	}
	
	/**
	 * This method returns the number of IndexRecords stored in the set.
	 * 
	 * @return size of the set.
	 */
	public int size() {
		return records.size();
	}
	
	/**
	 * This method must be used when the index file containing all
	 * IndexRecords is recreated (formatted).
	 */
	public synchronized void clear() {
		records.clear();
		isDirty = false;
	}
	
	/**
	 * Sets the comparator used to order the records of the set.
	 * If the comparator differs from the current one, the set is
	 * sorted immediately by the new comparator.
	 * 
	 * Default type of IndexRecords is sorting by time.
	 * 
	 * Operation is synchronized.
	 * 
	 * @param The new comparator to order logged messages.
	 */
	public synchronized void setComparator(Comparator comp) {

		// Compared by identity, so an equal but distinct comparator instance still triggers a full
		// re-sort.
		if (this.comp != comp) {
			this.comp = comp;
			Collections.sort(this.records, comp);
			isDirty = false;
		}
	}
	
	/**
	 * Returns subset of elements in block [records(#<code>startIndex</code>),
	 * records(#<code>stopIndex -1</code>)].
	 * 
	 * Operation is synchronized.
	 * 
	 * @param IndexRecord startRecord The start IndexRecord specifying the start
	 * position of the subset.
	 * @param IndexRecord endRecord The end IndexRecord specifying the end of the
	 * subset. 
	 */
	public synchronized IndexRecordsSet getSubset(IndexRecord startRecord, IndexRecord endRecord) {

		IndexRecordsSet result = new IndexRecordsSet(this.comp);
		
		if (this.records.size() == 0) //empty set
			return result;
		
		if (isDirty) {
			Collections.sort(this.records, comp);
			isDirty = false;
		}
		
		//check boundaries
		if (startRecord != null && endRecord != null) {
			// Reversed bounds are swapped so the subset is never negative in length.
			if (comp.compare(startRecord, endRecord) > 0) {
				IndexRecord tmp = endRecord;
				endRecord = startRecord;
				startRecord = tmp;
			}
		}
		
		// A null bound leaves that side open: start at 0, end at size().
		int i1 = 0, i2=records.size();
		
		if (endRecord != null)
			i2 = search(endRecord);
		
		if (startRecord != null)
			i1 = search(startRecord);

		// The end index is exclusive, so records equal to endRecord are left out; length is 0 or
		// less when nothing lies between the bounds.
		int length = i2 - i1;

		if (length > 0) {
			// Replaces the result's list outright; result is new and not yet shared.
			result.records = new ArrayList (length);
			for (int i=i1; i<i2; i++)
				result.records.add (this.records.get(i));			
		}

		return result;
	}

	/**
	 * Finds (using binary search algorithm) index for #<code>record</code>.
	 * 
	 * @param record to be found
	 * 
	 * @return position of the first record not smaller than
	 * #<code>record</code>, or size() if there is none
	 * 
	 * @throws IllegalStateException if object is dirty
	 */
	private int search(IndexRecord record) {
		
		// Binary search needs sorted input; callers must sort and clear isDirty first.
		if (isDirty)
			throw new IllegalStateException("Records list must be sorted to search for records.");
		
		int size = records.size();
		int i1 = 0, i2 = size - 1;

		// Example: size 5 gives i1 0, i2 4, length 5; size 0 gives i2 -1 and length 0.
		int length = i2 + 1 - i1; // block size

		/* +2 instead of +1 to make algorithm work for
		 * small indices as well
		 */                  
		while (length > 2) {
			// With length above 2, middle lies strictly inside the block, so each step shrinks it.
			int middle = (i1 + length / 2);
			if (comp.compare(records.get(middle), record) >= 0) {
				i2 = middle;
			} else {
				i1 = middle + 1;
			}
			length = i2 + 1 - i1;
		}
		
		if (length == 1) {
			if (comp.compare(records.get(i1), record) >= 0) {
				return i1;
			} else {
				return  size;
			}
		}
		
		if (length == 0) {
			return size;
		}
		
		// Reached with length 2 only; an empty list returns size above.
		if (comp.compare(records.get(i1), record) >= 0) {
			return i1;
		} else {
			if (comp.compare(records.get(i2), record) >= 0) {
				return i2;
			} else {
				return  size;
			}
		}
	}

	/**
	 * Creates and returns a subset of IndexRecords with
	 * dates between {@code from} (including) and {@code until}
	 * (excluding) if comparator to sort the set is not changed.
	 * If the current comparator is changed the method which is iterating the
	 * set is used.
	 * 
	 * @param from  lower dating limit, IndexRecords with dates
	 * before this date won't be included.
	 * @param until upper dating limit, the 1st IndexRecords with date
	 * after this date is excluded.
	 * @return subset of the current set.
	 */
	public IndexRecordsSet getSubset(Date from, Date until) {

		IndexRecord lower = null;
		IndexRecord upper = null;
	
		if (from != null && until != null) {
			if (from.after(until)) {
				Date tmp = until;
				until = from;
				from = tmp;
			}
		}
	
		if (from != null) {
			lower = new IndexRecord();
			lower.setDate(from);
			// The lower probe takes severity 700 and the upper one 0, so under comparator 1
			// records at the boundary dates fall inside at the start and outside at the end; this
			// relies on that comparator ordering by date, then severity.
			lower.setSeverity (700);
		}
	
		if (until != null) {
			upper = new IndexRecord();
			upper.setDate(until);
			upper.setSeverity(0);
		}
	
		if (this.comp == IndexRecord.getComparator(1))
			return getSubset(lower, upper);
			
		// iterate if current comparator is changed
		IndexRecordsSet result = new IndexRecordsSet();
		// The copy is unsorted by intent; it is sorted by the default comparator on first access.
		result.isDirty = true;
	
		if (from == null && until == null) {			
			result.records.addAll(this.records);
			return result;
		}
	
		for (int i = 0; i < this.records.size(); i++) {
		
			IndexRecord current = (IndexRecord) this.records.get(i);
			Date currentDate = current.getDate();
		
			if (from != null && from.after (currentDate)) // date is before lower boundary
				continue;
		
			// until is exclusive: a record dated exactly until is skipped.
			if (until != null && !until.after (currentDate))
				continue;
			
			result.records.add(current);
		}
		
	
		return result;
	}

	/**
	 * This method applies the LogReaderFilter, creates a filtered set of records and
	 * sets this set as the current list of records.
	 * 
	 * @param filter LogReaderFilter to be applied
	 */
	public void applyFilter (LogReaderFilter filter) {
		
		// Filters outside the lock, so a concurrent add during the loop may be lost when the list
		// is replaced below.
		ArrayList result = new ArrayList();
		
		for (int i=0; i<this.records.size(); i++) {
			
			IndexRecord current = (IndexRecord)records.get(i);
		
			if (!filter.accept(current.getLogRecord()))
				continue;
			
			result.add(current);
		}
		
		synchronized (this) {
		
			this.records.clear();
			this.records = result;
			
			//Apply the comparator from the log reader filter, which is used for sorting the console result
			Comparator filtersComp = filter.getComparator();
				
			//if the comparator from the filter is not null and is different from the current comparator in the set
			//we will use the filters comparator, this will make the set dirty (but won't sort it immediately!)
			if (filtersComp != null && (filtersComp != this.comp)) {
					
				this.comp = filtersComp;
				// Only marks the set dirty; sorting waits for the next get, getPosition or
				// getSubset call.
				this.isDirty = true;
			}
		}
		
	}
	
	/**
	 * This method merges this IndexRecordsSet with IndexRecordsSet inIndexRecors
	 * 
	 * @param inIndexRecors IndexRecordsSet which should be merged into the current one.
	 */
	public synchronized void merge(IndexRecordsSet inIndexRecors) {
		
		this.records.addAll(inIndexRecors.records);
		this.isDirty = true;
	}
	
	/**
	 * All records which contain the passesd guid are removed from the current set.
	 * 
	 * @param inGuid guid of the records to remove
	 */
	public void removeGuid(String inGuid) {
		
		ArrayList result = new ArrayList();
		
		for (int i=0; i<this.records.size(); i++) {
			
			IndexRecord current = (IndexRecord)records.get(i);
		
			// getGuid() on each record must not be null, or this throws NullPointerException.
			if (current.getGuid().equals(inGuid))
				continue;
			
			result.add(current);
		}
		
		synchronized (this) {
		
			this.records.clear();
			this.records = result;
		}
		
	}
}
