package com.sap.vmc.logging.impl.pluggable.physical;

import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.logging.impl.config.PhysicalLogArchiverConfiguration;
import com.sap.vmc.logging.impl.config.PhysicalLogReaderConfiguration;
import com.sap.vmc.logging.impl.physical.PhysicalLogArchiver;
import com.sap.vmc.logging.impl.physical.PhysicalLogException;
import com.sap.vmc.logging.impl.service.LoggingService;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class KeepNArchiver implements PhysicalLogArchiver, ResourceKeys {

	/**
	 * SimpleDateFormat is not thread-safe; it is used only inside synchronized (dateOb).
	 */
	private static DateFormat timestampFormat = new SimpleDateFormat("_yyyy-MM-dd_HH-mm-ss");
	
	private String destination;
	private int    maxCount;
	/**
	 * Shared across instances, serving both as the lock and as a reusable Date.
	 */
	private static Date dateOb = new Date();

	/**
	 * This method configures an instance of the PhysicalLogArchiver class 
	 * according to the <code>config</code>.
	 * @param config physical log archiver configuration
	 * @exception WrongConfigException if the object can't be configured 
	 * according to the configuration.
	 */
	public void configure(PhysicalLogArchiverConfiguration config)
		throws WrongConfigException {

		destination = config.getDestinationDescription();
		if (destination == null)
			throw new WrongConfigException(
				LoggingService.getInstance().getServiceResource("EX12"));
		maxCount = config.getMaxCount();
	}

	/**
	 * This method archives a single log file using the given name pattern.
	 */
	public void archive(String logName, String namePattern)
		throws PhysicalLogException {
			
	   archive(new String[] {logName}, new String[] {namePattern});		
	}
	
	public void archive(String[] logNames, String[] namePatterns)
	throws PhysicalLogException {

		File dest = new File(destination);
		checkDestinationDir(dest);
		
		int count = logNames.length;
		// Names and patterns are paired by index, so the arrays must be the same length.
		if (namePatterns.length != count) {
			throw new PhysicalLogException("EX29", new Object [] {"logNames.length != namePatterns.length"}, new IllegalArgumentException());
		}

		String timestamp = null;
		// One timestamp for the whole batch, so the files archived together share it.
		synchronized (dateOb) {
				dateOb.setTime(System.currentTimeMillis());
				timestamp = timestampFormat.format(dateOb);					
		}

		for (int i=0; i<count; i++)
			moveFile(logNames[i], namePatterns[i], timestamp, dest, false);
	}

	public PhysicalLogReaderConfiguration archive(String logName, 
												  String logNamePattern, 
										  String indexName, 
										  String indexNamePattern)
		throws PhysicalLogException {

		File dest = new File(destination);
		checkDestinationDir(dest);

		String timestamp = null;
		synchronized (dateOb) {
				dateOb.setTime(System.currentTimeMillis());
				timestamp = timestampFormat.format(dateOb);					
		}
		
		PhysicalLogReaderConfiguration result = null;

		String newLog = moveFile(logName, logNamePattern, timestamp, dest, false);
	    // Log and index get the same timestamp, which keeps their archived names paired.
	    String newIndex = moveFile(indexName, indexNamePattern, timestamp, dest, true);
	    result = new PhysicalLogReaderConfiguration(newLog,
											  newIndex,
											  IndexedLogFileReader.class.getName());
	    return result;										  
	}

	private void checkDestinationDir(File dest) 
	throws PhysicalLogException {
			
		// Checks if the destination directory exists. If not tries to create it.
		if (!dest.exists()) {
			boolean created = dest.mkdirs();
			if (!created)
				 throw new PhysicalLogException("EX24", 
					new Object[] { destination },
					new IllegalArgumentException("Illegal destination " + destination));
			}			
			
			// if exists, then destination must be the directory for archiving
			if (!dest.isDirectory()) {
				throw new PhysicalLogException("EX24", 
					new Object[] { destination },
					new IllegalArgumentException("Illegal destination " + destination));				
			}			
	}			
	
	private String moveFile(String name, String pattern, String timestamp, File dest, boolean isIndex) 
	throws PhysicalLogException {
	
		File logfile = new File(name);
		
		// Only the first %t is replaced; a pattern without it is rejected, since without a
		// timestamp every archive would get the same name.
		int replaceIndex = pattern.indexOf("%t");
		
		if (replaceIndex < 0)
			throw new PhysicalLogException("EX28", new Object [] {pattern}, new IllegalArgumentException(pattern));
		
		// now we know that the pattern contains %t, which should be replaced with the timestamp
		String prefix = pattern.substring(0, replaceIndex);
		// Example: pattern "trace%t.log" gives prefix "trace" and suffix ".log", so the result is
		// dest/trace_2000-01-31_12-00-00.log.
		String suffix = pattern.substring(replaceIndex + 2);

		// the complete (absolute) name of the archived file
		StringBuffer newNameBuf = new StringBuffer(dest.getAbsolutePath());
		newNameBuf.append(File.separator)
		.append(prefix)	.append(timestamp)
			.append(suffix);
			
		String newName = newNameBuf.toString();
		File newFile = new File(newName);
		
		boolean success = !newFile.exists() && logfile.renameTo(newFile);
		
		// if renaming was not successful -> use another procedure to generate unique file name (add _%number).
		if (!success) {
			// The count of files already sharing this prefix and timestamp gives the number
			// appended; a name still taken makes the second rename fail with EX26.
			int found = findFiles(dest, prefix + timestamp, suffix).length;
			
			// insert number between timestamp and suffix, i.e. the new name will be like prefix_timestamp_number.suffix
			int length = newNameBuf.length();
			// Cuts the suffix off the end of the buffer so the number goes before it.
			newNameBuf.delete(length - suffix.length(), length);
			newNameBuf.append("_" + found);
			newNameBuf.append(suffix);
			newName = newNameBuf.toString();
			newFile = new File(newName);
			success = logfile.renameTo(newFile);
			if (!success)
				throw new PhysicalLogException("EX26", new Object[] {name, newName},
						new IllegalArgumentException(""));
		}

		// Runs after each move, so the new archive counts toward maxCount.
		removeOldLogs(dest, prefix, suffix, isIndex);
			
		return newName;					
	}

	private void removeOldLogs(File dest, String prefix, String suffix, boolean isIndex) {
		
		// Matches every archive with this prefix and suffix, whatever the timestamp; the timestamp
		// format sorts by name in time order.
		String[] matches = findFiles(dest, prefix, suffix);
		
		// A maxCount of 0 or less deletes every match, including the one just archived.
		if (matches.length > maxCount) {
			String delPrefix = dest.getAbsolutePath() + File.separator;
			int toDelete = matches.length - maxCount;
			
			Arrays.sort(matches);
			
			// deletes the oldest files so that only maxCount archives remain
			for (int i=0; i<toDelete; i++) {
				String nextName = delPrefix + matches[i];
				File nextFile = new File(nextName);
				
				// a deleted index file must also be removed from the service configuration
				if (isIndex) {
					// The GUID is read before deletion so the configuration entry can be dropped
					// with the file.
					IndexFileReader ifr = new IndexFileReader(nextName);
					String guid = ifr.getGuid();
					if (guid != null) { // guid == null means index file is empty
					  	LoggingService.getInstance().getServiceConfiguration().removeGuid(guid);
					}
				}
				
				// The delete result is ignored; a file that cannot be deleted stays and is counted
				// again next time.
				nextFile.delete();
			}
		}
	}

	private String[] findFiles(File dir, final String prefix, final String suffix) {
		
		// Returns null if dir cannot be listed, which would throw NullPointerException in the
		// callers.
		String[] matches = dir.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (!name.startsWith(prefix))
						return false;
					// Checking the suffix only on the rest after the prefix keeps prefix and
					// suffix from overlapping.
					return name.substring(prefix.length()).endsWith(suffix);
				}
			});
	
		return matches;
	}
	
	/**
	 * Creates error message text from the resource key and inserts the argument
	 */
	private static String getExcTextWithArg(Object key, Object arg) {
		LoggingService service = LoggingService.getInstance();
		String text = service.getServiceResource(key);
		text = MessageFormat.format(text, new Object[] { arg });
		return text;
	}
	
	/**
	 * Creates error message text from the resource key and inserts the arguments
	 */
	private static String getExcTextWithArg(Object key, Object arg[]) {
		LoggingService service = LoggingService.getInstance();
		String text = service.getServiceResource(key);
		text = MessageFormat.format(text, arg);
		return text;
	}

}
