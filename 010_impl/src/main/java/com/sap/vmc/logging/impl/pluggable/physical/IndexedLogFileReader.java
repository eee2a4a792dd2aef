package com.sap.vmc.logging.impl.pluggable.physical;

import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.Category;
import com.sap.vmc.logging.Location;
import com.sap.vmc.logging.LogReaderFilter;
import com.sap.vmc.logging.LogRecord;
import com.sap.vmc.logging.impl.config.FormatterConfiguration;
import com.sap.vmc.logging.impl.config.PhysicalLogReaderConfiguration;
import com.sap.vmc.logging.impl.logical.IndexRecord;
import com.sap.vmc.logging.impl.physical.PhysicalLogException;
import com.sap.vmc.logging.impl.physical.PhysicalLogReader;
import com.sap.vmc.logging.impl.physical.text.Formatter;
import com.sap.vmc.logging.impl.service.LoggingService;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

/**
 * Class defines a reader to log file. IndexedLogFileReader have index file 
 * associated with it. Index file is used for fast random access to log.
 */
public class IndexedLogFileReader implements PhysicalLogReader, Serializable {

	/**
	 * Shared static category and location are used for all instances of this reader.
	 */
	private static final Category cat = Category.getCategory("/System/Server", "Logging");
	private static final Location loc = Location.getLocation(IndexedLogFileReader.class);

	/** name of the log file */
	private String logName;

	/** name of the index file */
	private String indexName;

	/** Reads the records from the indexName file,
	 * allowes filtering of the records and sorting of the
	 * records according to comparator, and returns a result set
	 * containing the index records.
	 */
	private IndexFileReader indexFile;

	/** Used to reconstruct text form of the log file */
	private FormatterConfiguration formatterConfig;

	//======================================================================

	public IndexedLogFileReader() {
	}

	//======================================================================

	/**
	 * This method configures a PhysicalLogReader object
	 * according to the given configuration.
	 * @param config physical log reader configuration
	 * @exception WrongConfigException if reader can't be configured
	 * according to the configuration.
	 */
	public void configure(PhysicalLogReaderConfiguration config)
		throws WrongConfigException {
	  
		logName =
			config.getDestinationDescription();

		indexName =
			config.getIndexDestinationDescription();

		// Both file names are required; the index file reader is built only after both are
		// present.
		if (logName == null || indexName == null)
			throw new WrongConfigException();

		// The index file is read afresh on each getIndexRecords call, not cached here.
		indexFile = new IndexFileReader(indexName);

		formatterConfig = config.getFormatterConfig();
	}

	//======================================================================

	/**
	 * This method searches entire index file for IndexRecords.
	 * 
	 * @return set of IndexRecords. Returned object is never null.
	 * If there is no IndexRecord which match filter
	 * then empty IndexRecordsSet returned.
	 */
	public IndexRecordsSet getIndexRecords() {
		
		IndexRecordsSet indexRecords =  null;
		
		try {
			indexRecords = indexFile.getIndexRecords();
		} catch (IOException e) {
			loc.catching(e);
			// An unreadable index gives an empty set, not an exception, so callers cannot tell a
			// read failure from an empty log.
			if (loc.beError())
				loc.errorT("Could not read index records from index file " + indexName);
			indexRecords = new IndexRecordsSet();
		}
		return indexRecords;
	}

	/**
	 * This method searches entire index file for records
	 * matching the given filter.<BR>
	 * NB: Comparator object specified in filter applies
	 * also to the returned set of index records,
	 * i.e. the set is automatically sorted by specified
	 * comparator before the records are returned.
	 * 
	 * @param  filters List of Filter objects (each filter is interpreted by
	 * 				   the corresponding Formatter). Filter list is used
	 *                 to limit the set of records. The records matching
	 *                 the filter are returned.
	 * @return set of IndexRecords. Returned object is never null.
	 * If there is no IndexRecord which match filter
	 * then empty IndexRecordsSet returned.
	 */
	public IndexRecordsSet getIndexRecords(List filters) {
		
		IndexRecordsSet indexRecords =  null;
		
		try {
			
			// toArray into a LogReaderFilter array throws ArrayStoreException for any other
			// element type; that is reported as IllegalArgumentException.
			LogReaderFilter filtersArray[] = new LogReaderFilter[filters.size()];
			filtersArray = (LogReaderFilter[]) filters.toArray(filtersArray);
			// A null filters list throws NullPointerException, which is not caught here.
			indexRecords = indexFile.getIndexRecords(filtersArray);
		} catch (IOException e) {
			loc.catching(e);
			loc.errorT("Could not read index records from index file " + indexName);
			indexRecords = new IndexRecordsSet();
		} catch (ArrayStoreException ase) {
			throw new IllegalArgumentException ("Only LogReaderFilter objects are allowed in the filters list");
		}
		return indexRecords;
	}

	/**
	 * This method reconstructs the original log message using
	 * the index information and a log file.<BR>
	 * This method <b>must</b> be called only for IndexRecords
	 * contained in the IndexRecordsSet returned by
	 * <code>getIndexRecords()</code> method
	 * of this PhysicalLogReader, otherwise the reconstructed
	 * log message would be different from the original log
	 * message.
	 * 
	 * @param IndexRecord to reconstruct the original 
	 *							  LogMessage
	 * @return LogMessage object
	 * @exception PhysicalLogException if original log message can't be reconstructed
	 */
	public LogRecord getMessage(IndexRecord index)
		throws PhysicalLogException {

		String indexGuid = indexFile.getGuid();
		// A record from another index file would point into a different log file; a null GUID in
		// the index file skips the check.
		if (indexGuid != null && !indexGuid.equals(index.getGuid())) 
			throw new PhysicalLogException("EX29", 
			 new Object [] {logName},
			  new IllegalArgumentException("index GUIDs don't match!"));
     
		byte msg[] = null;
		RandomAccessFile log = null;
		try {
			log = new RandomAccessFile(logName, "r");
			log.seek(index.getPosition());

			// Reads the message bytes from the log file
			int toRead = index.getLength();
			int read = 0;			
			msg = new byte[toRead];

			while (toRead > 0) {
				// read() may return fewer bytes than asked, so the loop goes on until the whole
				// record is read or EOF is hit.
				int nread = log.read(msg, (int) read, (int) toRead);
				if (nread < 0) {
					throw new IOException(
						"Unexpected end of file \""
							+ logName
							+ "\" when trying to read "
							+ index.getLength()
							+ " bytes from pos. "
							+ index.getPosition());
				} else {
					read += nread;
					toRead -= nread;
				}
			}
		} catch (IOException iox) {
			throw new PhysicalLogException("EX10", 
				new Object [] {logName}, iox);			
		} finally {
			if (log != null) {
				// Closing runs even after a read failure; a close failure is printed and swallowed
				// so the original exception is kept.
				try {log.close();} catch (IOException e) { e.printStackTrace(); }
			}
		}
		return reconstruct(index, msg);
	}

	//======================================================================

	private static String getExcTextWithArg(
		Object key,
		Object arg) {
		LoggingService service = LoggingService.getInstance();
		String text = service.getServiceResource(key);
		text = MessageFormat.format(text, new Object[] { arg });
		return text;
	}

	//======================================================================

	public String toString() {
		StringBuffer str =
			new StringBuffer("IndexedLogFileReader:[");
		str.append(logName);
		str.append("]");
		return str.toString();
	}

	//======================================================================

	private LogRecord reconstruct(
		IndexRecord index,
		byte msg[]) {

		// Without a formatter, the raw bytes in the platform default charset become the message
		// text.
		if (formatterConfig == null)
			return index.getLogRecord(new String(msg));

		try {
			String formName = formatterConfig.getName();
			Formatter form =
				formatterConfig.getSharedConfiguration().getFormatter(
					formName);
			// A null text asks for an empty record that the formatter then fills from the bytes.
			LogRecord record = index.getLogRecord(null);
			form.reconstruct(record, msg);
			return record;
		} catch (Exception ex) {
			loc.catching(ex);
			String message = new String(msg);
			loc.errorT("Error on reconstruction of message " +
				message + ": " + ex.getMessage());
			// A formatting failure falls back to the raw text, so reading goes on past a bad
			// entry.
			return index.getLogRecord(message);
		}
	}

	//======================================================================
	private String replaceSubstring(
		String str,
		String pattern,
		String replace) {
		StringBuffer text = new StringBuffer(str);

		int len = pattern.length();
		int rlen = replace.length();

		int pos = text.indexOf(pattern);

		// Searches again from the start of the buffer; if the replacement contains the pattern,
		// this never ends.
		while (pos >= 0) {
			text.delete(pos, pos + len);
			if (rlen > 0) {
				text.insert(pos, replace);
			}
			pos = text.indexOf(pattern);
		}
		return text.toString();
	}

	//======================================================================

	/**
	 * main for testing: reads the log file named by the first argument (and its .idx index)
	 **/
	public static void main(String argv[]) {

		String logName = (argv.length > 0) ? argv[0] : "c:/build/vmc_w0.trc";

		PhysicalLogReaderConfiguration readerConfig =
			new PhysicalLogReaderConfiguration(
				logName,
				logName + ".idx",
				IndexedLogFileReader.class.getName());

		PhysicalLogReader logReader = readerConfig.getLogReader();

		try {
			System.out.println("Opening log file...");
			IndexRecordsSet records = logReader.getIndexRecords();

			if (records.size() == 0) {
				System.out.println("No records found.");
				return;
			}

			Date lower = records.get(0).getDate();
			Date upper = records.get(records.size() - 1).getDate();
			long first = lower.getTime();
			long last = upper.getTime();

			System.out.println(
				"Log contains " + records.size()
					+ " messages\n  from "
					+ lower
					+ "\n  to "
					+ upper);

			// Picks a random window inside the log's time range, id1 <= id2, to exercise
			// getSubset(Date, Date).
			long id1 = (first + Math.round(Math.random() * (last - first)));
			long id2 = (id1 + Math.round(Math.random() * (last - id1)));

			// These Date objects belong to the first and last records, so their dates are changed
			// in place.
			lower.setTime(id1);
			upper.setTime(id2);

			System.out.println(
				"\nShowing log messages from "
					+ logName
					+ "\n  from "
					+ lower
					+ "\n  to "
					+ upper
					+ "\n");

			records = records.getSubset(lower, upper);

			System.out.println("Log messages sorted by time:");
			for (int i = 0; i < records.size(); i++) {
				IndexRecord current = (IndexRecord) records.get(i);
				LogRecord msg = logReader.getMessage(current);

				String text = (String) msg.getField(0);
				System.out.print((i + 1) + "\t" + text);
			}

			//sort by session
			records.setComparator(IndexRecord.getComparator(3));

			System.out.println("Log messages sorted by sessionID:");
			for (int i = 0; i < records.size(); i++) {
				IndexRecord current = (IndexRecord) records.get(i);
				LogRecord msg = logReader.getMessage(current);

				String text = (String) msg.getField(0);
				String sessID = (String) msg.getField(3);
				System.out.print((i + 1) + "\t" + sessID + "\t" + text);
			}

			//sort by severity
			records.setComparator(IndexRecord.getComparator(2));

			System.out.println("Log messages sorted by severity:");
			for (int i = 0; i < records.size(); i++) {
				IndexRecord current = (IndexRecord) records.get(i);
				LogRecord msg = logReader.getMessage(current);

				String text = (String) msg.getField(0);
				System.out.print((i + 1) + "\t" + text);
			}

		} catch (PhysicalLogException e) {
			e.printStackTrace();
		}
	}
}
