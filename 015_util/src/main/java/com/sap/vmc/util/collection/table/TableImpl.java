/*
 * Holds a table of named columns and keyed rows in memory. It is filled through addColumn, addRow
 * and setColumnValue, and read back through a cursor that next advances, optionally limited to one
 * page. Each row is a List whose slot 0 holds the row key and whose slots 1..numColumns hold the
 * cells, so every public column index is shifted by one when a row is touched. The class acts as
 * its own Row: addRow and next move actualRow, which the getters and setRowKey then read or write.
 * Sorting reorders the shared rows list in place, either by one column or by the signed precedence
 * list that selectSortColumn maintains.
 */
package com.sap.vmc.util.collection.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of a Table interface.
 */
public final class TableImpl
		implements Row, Table, TableWriter, Serializable {

	/**
	 * Rows per page; the no-argument constructor uses Integer.MAX_VALUE, so any non-empty table
	 * then has exactly one page.
	 */
	private final int pageSize;
	protected boolean truncated;
	protected int numColumns;
	private int numRows;
	/**
	 * Each element is a List of numColumns+1 cells with the key at slot 0; a row only gets cells
	 * for the columns that exist when addRow runs, so all columns are added before the first row.
	 */
	private List rows = new ArrayList();
	private List columnNames = new ArrayList();
	private List columnHelp = new ArrayList();
	/**
	 * Row the cursor points at, and also the row setRowKey writes.
	 */
	private List actualRow;
	/**
	 * Position of actualRow in rows; next increments it before reading, so -1 makes the first next
	 * land on row 0.
	 */
	private int actualRowIndex;
	/**
	 * Free name/value pairs that travel with the table; filter does not copy them.
	 */
	private Map metaData = new HashMap();
	/**
	* contains the sort order of each column
	* (1 for numeric, 2 for alphanumeric, anything else for no sorting)
	*/
	protected int sortOrders[] = new int[0];

	/**
	* contains the sort precedences of each column as column ids
	* (1..column count); a negative id sorts that column descending
	*
	* @see getSortColumn
	* @see selectSortColumn
	*/
	protected int sortPrecedence[] = new int[0];

	// paging information
	private int startRow;
	private int endRow;
	/**
	 * When true, next also stops at endRow; page 0 switches it off.
	 */
	private boolean pagingMode;
	private int actualPage;

	public TableImpl(int pageSize) {
		this.pageSize = pageSize;
	}

	public TableImpl() {
		this(Integer.MAX_VALUE);
	}

	public boolean next() {
		++actualRowIndex;
		// The last page can be short, so the row count bounds the walk as well as endRow: with 25
		// rows and 10 per page, page 3 sets endRow to 30, but next stops after row 24.
		if ((pagingMode == false && actualRowIndex < numRows) ||
			(pagingMode == true && actualRowIndex < endRow && 
			 actualRowIndex < numRows)) {
			actualRow = (List) rows.get(actualRowIndex);
			return true;
		} else {
			return false;
		}
	}

	public void setPage(int page) {
		// A page beyond the count goes to the last page; with no rows that count is 0, so
		// setPage(1) ends as setPage(0) and leaves paging off.
		if (page > getNumberOfPages()) {
			pageLast();
		} else if (page != 0) {
			startRow = (page-1)*pageSize;
			endRow = page*pageSize;
			pagingMode = true;
			// The index sits one before the page start so that the next call to next returns the
			// page's first row; page 3 with 10 per page gives startRow 20 and index 19.
			actualRowIndex = startRow -1;
			// Until next runs, actualRow is the last row of the previous page; on page 1 it stays
			// unchanged.
			if ( actualRowIndex >= 0 ) {
				actualRow = (List) rows.get(actualRowIndex);
			}
			actualPage = page;
		} else {
			// Page 0 means the whole table without paging, bounded only by numRows.
			startRow = 0;
			endRow = numRows;
			pagingMode = false;
			actualPage = 0;
			actualRowIndex = (-1);
		}
	}

	public boolean pageUp() {
		// From page 0 this enters paging at page 1.
		if (actualPage + 1 <= getNumberOfPages()) {
			setPage(actualPage+1);
			return true;
		} else {
			return false;
		}
	}

	public int getNumberOfRows() {
		return numRows;
	}

	public int getActualPageNumber() {
		return actualPage;
	}

	public void resetToStartOfPage() {
		// Outside paging mode nothing is rewound; reset does that instead.
		if (pagingMode) {
			startRow = (actualPage -1)*pageSize;
			endRow = actualPage*pageSize;
			actualRowIndex = startRow -1;
			if ( actualRowIndex >= 0 ) {
				actualRow = (List) rows.get(actualRowIndex);
			}
		}
	}

	public boolean pageDown() {
		if (actualPage > 1) {
			setPage(actualPage-1);
			return true;
		} else {
			return false;
		}
	}

	public void pageFirst() {
		setPage(1);
	}

	public void pageLast() {
		setPage(getNumberOfPages());
	}

	public int getNumberOfColumns() {
		return numColumns;
	}

	public Object getColumnValue(int index) {
		if (index < 0 || index >= numColumns) {
			throw new IndexOutOfBoundsException("Index is "+index+" size is "+(numColumns));
		}
		// Needs a current row from addRow, next or setPage; the +1 skips the key slot.
		return (actualRow.get(index+1));
	}

	public int getIndex() {
		return actualRowIndex;
	}

	public List getRow(int index) {
		if (index < 0 || index >= numRows) {
			throw new IndexOutOfBoundsException("Index is "+index+" size is "+(numRows));
		}
		return ((List) rows.get(index));
	}

	public Object getRowKey() {
		return actualRow.get(0);
	}

	public Object getRowKey(int row) {
		return this.getRow(row).get(0);
	}

	public String getColumnHeader(int index) {
		if (index < 0 || index >= numColumns) {
			throw new IndexOutOfBoundsException("Index is "+index+" size is "+(numColumns));
		}
		return (String)(columnNames.get(index));
	}

	public String getColumnHelp(int index) {
		if (index < 0 || index >= numColumns) {
			throw new IndexOutOfBoundsException("Index is "+index+" size is "+(numColumns));
		}
		return (String)(columnHelp.get(index));
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getNumberOfPages() {
		if (pageSize == 0 || numRows == 0) {
			return 0;
		}

		// Rounds up: 25 rows at 10 per page give 2 full pages plus a remainder of 5, so 3 pages.
		int mod = numRows % pageSize;
		int pages = numRows / pageSize;
		if (mod != 0) {
			pages++;
		}
		return pages;
	}

	public void addColumn(String name) {
		// Sort order 2 makes the column alphanumeric by default.
		addColumn(name, 2, null);
	}

	public void addColumn(String name, String help) {
		addColumn(name, 2, help);
	}

	public void addColumn(String name, int sortOrder) {
		addColumn(name, sortOrder, null);
	}

	/**
	 * Both sort arrays grow by one through a copy. The new column gets its 1-based id as its
	 * precedence entry, so until selectSortColumn is used the precedence follows column order,
	 * ascending. A null help text is stored as an empty string.
	 */
	public void addColumn(String name, int sortOrder, String help) {
		columnNames.add(name);
		numColumns++;
		int oldSortOrders[] = this.sortOrders;
		int oldSortPrecedence[] = this.sortPrecedence;
		this.sortOrders = new int[numColumns];
		System.arraycopy(oldSortOrders,0,this.sortOrders,0,oldSortOrders.length);
		this.sortOrders[numColumns-1] = sortOrder;
		this.sortPrecedence = new int[numColumns];
		System.arraycopy(oldSortPrecedence,0,this.sortPrecedence,0,oldSortPrecedence.length);
		sortPrecedence[numColumns-1] = numColumns;
		if (help != null) {
			columnHelp.add(help);
		} else {
			columnHelp.add("");
		}
	}

	public void reset() {
		actualRow = null;
		actualRowIndex = -1;
		// In paging mode reset returns to page 1, not to the current page, and setPage places the
		// cursor before that page's first row.
		if (pagingMode) {
			setPage(1);
		}
	}

	/**
	 * Writes into the row most recently added by addRow, not into the row next has reached.
	 */
	public void setColumnValue(int index, Object value) {
		if (index < 0 || index >= numColumns) {
			throw new IndexOutOfBoundsException("Index is "+index+" size is "+(numColumns));
		}
		((List) rows.get(numRows-1)).set(index+1,value);
	}

	public void setColumnValue(int index, int value) {
		setColumnValue(index, new Integer(value));
	}

	public void setColumnValue(int index, long value) {
		setColumnValue(index, new Long(value));
	}

	public void setColumnValue(int index, double value) {
		setColumnValue(index, new Double(value));
	}

	public void setColumnValue(int index, boolean value) {
		setColumnValue(index, value ? Boolean.TRUE : Boolean.FALSE);
	}

	public void setColumnSortOrder(int index, int sortOrder) {
		if (index < 0 || index >= numColumns) {
			throw new IndexOutOfBoundsException("Index is "+index+" size is "+(numColumns));
		}
		// Only later sorts see the change; rows already sorted keep their order.
		this.sortOrders[index] = sortOrder;
	}

	public void setRowKey(Object key) {
		// Unlike setColumnValue, this writes the cursor row; right after addRow both are the same
		// row.
		actualRow.set(0,key);
	}

	public void setRowKey(int key) {
		actualRow.set(0,new Integer(key));
	}

	public Row addRow() {
		++numRows;
		actualRow = new ArrayList();
		rows.add(actualRow);
		// One null for the key plus one per column, so set(index+1) later stays in range.
		for (int i=0; i<=numColumns; i++) {
			actualRow.add(i,null);
		}
		// Returns the table itself as the Row, with actualRow now pointing at the new row.
		return this;
	}

	/**
	 * Compares two rows by the toString of the cell at a list position that is already shifted
	 * past the key slot. With caseSensitive false, both sides are upper-cased first, so "abc" and
	 * "ABC" compare equal.
	 */
	private static class AlphaNumericComparator
			implements Comparator {
		private int column;
		private boolean caseSensitive;

		AlphaNumericComparator(int column) {
			this.column = column;
			this.caseSensitive = true;
		}

		AlphaNumericComparator(int column, boolean caseSensitive) {
			this.column = column;
			this.caseSensitive = caseSensitive;
		}

		public int compare(Object o1, Object o2) {
			if((o1 instanceof List) && (o2 instanceof List)) {
				// Like MultiComparator, a null cell here compares as an empty string.
				String oc1 = ((List)o1).get(column) == null ? "" : ((List)o1).get(column).toString();
				String oc2 = ((List)o2).get(column) == null ? "" : ((List)o2).get(column).toString();

				if (caseSensitive) {
					return oc1.compareTo(oc2);
				} else {
					return oc1.toUpperCase().compareTo(oc2.toUpperCase());
				}
			}
			return 0;
		}

		/**
		 * Used by MultiComparator, which therefore always compares case-sensitively.
		 */
		static int compareStrings(String s1, String s2) {
			return s1.compareTo(s2);
		}
	}

	private static class NumericComparator
			implements Comparator {
		private static final String ZEROS = "00000000000000000000000000000000000000000";
		private int column;
		NumericComparator(int column) {
			this.column = column;
		}
		public int compare(Object o1, Object o2) {
			if((o1 instanceof List) && (o2 instanceof List)) {
				return compareStrings(((List)o1).get(column) == null ? "" : ((List)o1).get(column).toString(),
									  ((List)o2).get(column) == null ? "" : ((List)o2).get(column).toString());
			}
			return 0;
		}
		// left-pads both values with zeros so they compare numerically as strings
		static int compareStrings(String s1, String s2) {
			// Both strings reach the width of ZEROS, so "9" and "10" become equal-length strings
			// ending in 09 and 10, and 9 sorts first, where plain compareTo would put "10" first.
			// A value longer than ZEROS makes substring throw.
			String pad1 = ZEROS.substring(0,ZEROS.length()-s1.length());
			String pad2 = ZEROS.substring(0,ZEROS.length()-s2.length());
			s1 = pad1 + s1;
			s2 = pad2 + s2;
			return s1.compareTo(s2);
		}
	}

	public void sort(int index) {
		sort(index, true);
	}

	/**
	 * Collections.sort is stable, so rows that are equal in the column keep their relative order.
	 * Rows move but actualRowIndex does not, so the cursor then points at whatever row now sits at
	 * that position.
	 */
	public void sort(int index, boolean caseSensitive)	{
		if (index < 0 || index >= numColumns) {
			throw new IndexOutOfBoundsException("Index is "+index+" size is "+numColumns);
		}

		int sortOrder = sortOrders[index];
		if (sortOrder == 2) {
			Collections.sort(rows,new AlphaNumericComparator(index+1, caseSensitive));
		} else if (sortOrder == 1) {
			Collections.sort(rows,new NumericComparator(index+1));
		}
		// skip the other cases
	}

	/**
	 * Ignores the column's sort order and always compares as padded numbers.
	 */
	public void sortNumeric(int index) {
		if (index < 0 || index >= numColumns) {
			throw new IndexOutOfBoundsException("Index is "+index+" size is "+numColumns);
		}
		Collections.sort(rows,new NumericComparator(index+1));
	}

	public void sortAlphaNumeric(int index) {
		if (index < 0 || index >= numColumns) {
			throw new IndexOutOfBoundsException("Index is "+index+" size is "+numColumns);
		}
		Collections.sort(rows,new AlphaNumericComparator(index+1));
	}

	public boolean isTruncated() {
		return truncated;
	}

	public void setTruncated(boolean truncated) {
		this.truncated = truncated;
	}

	public void addMetaData(String name, Object value) {
		metaData.put(name, value);
	}

	public Object getMetaData(String name) {
		return metaData.get(name);
	}

	public int getColumnSortOrder(int index) {
		if (index < 0 || index >= numColumns) {
			throw new IndexOutOfBoundsException("Index is "+index+" size is "+numColumns);
		}
		return this.sortOrders[index];
	}

	private static class FilterRowImpl implements FilterRow {
		List row;

		public FilterRowImpl(List row) {
			this.row = row;
		}

		public int getNumberOfColumns() {
			// One less than the list size, because slot 0 holds the key.
			return row.size()-1;
		}

		public Object getColumnValue(int index) {
			return row.get(index+1);
		}

		public Object getRowKey() {
			return row.get(0);
		}
	}


	/**
	 * Builds a new table with the same page size, column headers and sort orders; help texts,
	 * metadata, the truncated flag and the sort precedence are not carried over. Each accepted row
	 * is copied cell by cell, and because the new row is both the cursor row and the last added
	 * row, setRowKey and setColumnValue hit the same row.
	 */
	public Table filter(TableFilter filter) {
		TableImpl result = new TableImpl(pageSize);
		for (int i=0; i<numColumns; i++) {
			result.addColumn(getColumnHeader(i),getColumnSortOrder(i));
		}
		for (int i=0; i<numRows; i++) {
			List list = (List) rows.get(i);
			FilterRow row = new FilterRowImpl(list);
			boolean add = filter.filter(row);
			if (add) {
				Row newRow = result.addRow();
				newRow.setRowKey(row.getRowKey());
				for (int k=0; k<row.getNumberOfColumns(); k++) {
					newRow.setColumnValue(k,row.getColumnValue(k));
				}
			}
		}
		return result;
	}

	public void selectSortColumn(int index) {
		if (index < 0 || index >= numColumns) {
			throw new IndexOutOfBoundsException("Index is "+index+" size is "+numColumns);
		}
		// Switches to the 1-based id stored in sortPrecedence.
		++index;
		int csid = sortPrecedence[0];
		// Selecting the column already in front flips its sign, toggling it between ascending and
		// descending.
		if (csid == index || -csid == index) {
			sortPrecedence[0] = -csid;
		} else {
			// Otherwise the entries shift one slot right up to the slot that held this column,
			// which is overwritten, so each id still appears once. For example, [1,2,3] with index
			// 2 becomes [3,1,2], and selecting it again gives [-3,1,2].
			for (int i=1; i<numColumns; i++) {
				int curCsid = sortPrecedence[i];
				sortPrecedence[i] = csid;
				if (curCsid == index || -curCsid == index) {
					break;
				}
				csid = curCsid;
			}
			// The moved column starts ascending, whatever sign it had before.
			sortPrecedence[0] = index;
		}
	}

	public int getSortColumn(int index) {
		if (index < 0 || index >= numColumns) {
			throw new IndexOutOfBoundsException("Index is "+index+" size is "+numColumns);
		}
		return sortPrecedence[index];
	}

	public void sort() {
		Collections.sort(rows,new MultiComparator());
	}

	/**
	 * An inner class, so each comparison reads the current sortOrders and sortPrecedence of this
	 * table.
	 */
	private class MultiComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			if((o1 instanceof List) && (o2 instanceof List)) {
				for (int i=0; i<numColumns; i++) {
					int csid = sortPrecedence[i];
					// The absolute id is both the list position in the row and, minus one, the
					// index into sortOrders.
					int column = csid<0 ? -csid : csid;
					Object oc1 = ((List)o1).get(column);
					Object oc2 = ((List)o2).get(column);
					String s1 = oc1==null ? "" : oc1.toString();
					String s2 = oc2==null ? "" : oc2.toString();
					int ret=0;
					// Columns whose order is neither 1 nor 2 give 0, so the next precedence entry
					// decides.
					switch (sortOrders[column-1]) {
						case 2:
							ret = AlphaNumericComparator.compareStrings(s1,s2);
							break;
						case 1:
							ret = NumericComparator.compareStrings(s1,s2);
							break;
						default:
							break;
					}
					if (ret != 0) {
						// A negative id reverses the result: with precedence [-2,1], rows are
						// ordered by column 2 descending, and ties are broken by column 1
						// ascending.
						return csid<0 ? -ret : ret;
					}
				}
				return 0;
			} else {
				return 0;
			}
		}
	}
}
