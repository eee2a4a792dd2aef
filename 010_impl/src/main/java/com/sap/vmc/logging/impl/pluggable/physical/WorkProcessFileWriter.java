package com.sap.vmc.logging.impl.pluggable.physical;

import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.logging.impl.config.PhysicalLogReaderConfiguration;
import com.sap.vmc.logging.impl.config.PhysicalLogWriterConfiguration;
import com.sap.vmc.logging.impl.config.ServiceConfiguration;
import com.sap.vmc.logging.impl.logical.IndexRecord;
import com.sap.vmc.logging.impl.logical.LogMessage;
import com.sap.vmc.logging.impl.physical.PhysicalLogArchiver;
import com.sap.vmc.logging.impl.physical.PhysicalLogException;
import com.sap.vmc.logging.impl.physical.PhysicalLogWriter;
import com.sap.vmc.logging.impl.physical.text.CharConversionBuffer;
import com.sap.vmc.logging.impl.physical.text.ConversionException;
import com.sap.vmc.logging.impl.physical.text.Formatter;
import com.sap.vmc.logging.impl.service.LoggingService;
import com.sap.vmc.tracing.WpFileWriter;
import com.sap.vmc.util.Utility;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * WorkProcessFileWriter - file writer that caters for the file name placeholders.
 */
public class WorkProcessFileWriter implements PhysicalLogWriter, ResourceKeys {
	private static DateFormat timestampFormat = new SimpleDateFormat("_yyyy-MM-dd_HH-mm-ss");
	private static final String INDEX_NAME_EXTENSION = ".idx";
	private static final String INITIALIZED_LOGS_SC_NAME = "InitializedLogs";
	private static final SharedLock SHARED_LOCK = ServiceConfiguration.SHARING_DOMAIN.getSharedLock(INITIALIZED_LOGS_SC_NAME);

	private Formatter formatter;
	private CharConversionBuffer convBuffer;
	private WpFileWriter wpFileWriter;
	private WpFileWriter indexWpFileWriter;
	private boolean createIndex;
	private PhysicalLogArchiver archiver;
	private String destinationDescription;
	private long maxSize;
	private boolean append;
	private int index;
	private Set initializedLogs = new HashSet();



	/**
	 * Runs once per log name in this instance. The shared set in the sharing domain records which
	 * logs any process has already set up, so only the first writer for a name rotates or
	 * re-indexes the file. Later writers just reuse what is on disk.
	 */
	private synchronized void ensureIsInitialized(final String logName) throws PhysicalLogException {
		if (initializedLogs.contains(logName)) {
			return;
		}
		// The read-check-add on the shared set happens under SHARED_LOCK, so two writers cannot
		// both see a name as new and both rotate the same file.
		boolean initialized = ((Boolean) SHARED_LOCK.executeLockedWithResult(
				new SharedLock.RunnableWithResult() {
					public Object run(Object[] arguments) {
						CopyOnlySharedClosure sc = ServiceConfiguration.SHARING_DOMAIN.
								getCopyOnlySharedClosure(INITIALIZED_LOGS_SC_NAME);
						// The closure hands out a copy, so changes to the set only take effect
						// when it is stored again with create().
						Object myCopy = sc.copy();
						Set sharedInitializedLogs = null;
						if (myCopy == null) {
							sharedInitializedLogs = new HashSet();
							try {
								sc.create(sharedInitializedLogs);
							} catch (NotShareableException e) {
								e.printStackTrace();
							}
						} else {
							sharedInitializedLogs = (Set) myCopy;
						}
						if (sharedInitializedLogs.contains(logName)) {
							return Boolean.TRUE;
						}
						sharedInitializedLogs.add(logName);
						try {
							// The whole set is stored again after the add. Without this the name
							// would be missing from the next copy and every process would
							// initialize the log again.
							sc.create(sharedInitializedLogs);
						} catch (NotShareableException e) {
							LoggingService.getInstance().log(600, "EX29", Args.set("initializedLogs not shareable"), e);

						}
						return Boolean.FALSE;
					}
				})).booleanValue();

		// Only the first initializer touches the files. With append and indexing on, an existing
		// index guid is reused and re-registered for the current files. Otherwise the current file
		// is rotated away via startNewFile.
		if (!initialized) {
			if (append && createIndex) {
				// if log index file (WorkProcess-dependent) is not there, should create a new one
				String guid = new IndexFileReader(indexWpFileWriter.getFilename()).getGuid();
				if (guid == null) {
					startNewIndex();
				} else {
					PhysicalLogReaderConfiguration readerConfig = new PhysicalLogReaderConfiguration(wpFileWriter.getFilename(),
							indexWpFileWriter.getFilename(), IndexedLogFileReader.class.getName(), formatter.getConfiguration());

					LoggingService.getInstance().getServiceConfiguration().addGuid(index, guid, readerConfig);
				}
			} else {
				startNewFile();
			}
		}

		// The local cache is filled only after setup succeeds. If setup throws, the next message
		// tries again, but the shared set already holds the name and will report it as
		// initialized.
		initializedLogs.add(logName);
	}

	/**
	 * @see PhysicalLogWriter#configure (PhysicalLogWriterConfiguration)
	 */
	public void configure(PhysicalLogWriterConfiguration configuration) throws WrongConfigException {
		index = configuration.getLogWriterIndex();
		destinationDescription = configuration.getDestinationDescription();
		// The destination must contain the %w placeholder, so each work process gets its own file.
		// A name without it is rejected before WpFileWriter is created.
		if (destinationDescription.indexOf("%w") < 0) {
			throw new WrongConfigException(getExcTextWithArg("EX21", destinationDescription));
		}
		try {
			wpFileWriter = new WpFileWriter(destinationDescription);
		} catch (IllegalArgumentException aex) {
			throw new WrongConfigException(getExcTextWithArg("EX21", destinationDescription));
		}
		maxSize = configuration.getMaxSize();
		append = configuration.isAppendOnStartup();

		createIndex = configuration.isIndexing();
		if (createIndex) {
			try {
				indexWpFileWriter = new WpFileWriter(destinationDescription+INDEX_NAME_EXTENSION);
			} catch (IllegalArgumentException aex) {
				throw new WrongConfigException(getExcTextWithArg("EX21", destinationDescription+INDEX_NAME_EXTENSION));
			}
		}

		formatter = configuration.getFormatter();
		if (formatter == null) {
			throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX11"));
		}

		archiver = configuration.getArchiver();

		try {
			convBuffer = new CharConversionBuffer(configuration.getEncodingName());
		} catch (UnsupportedEncodingException ex) {
			throw new WrongConfigException(getExcTextWithArg("EX19", configuration.getEncodingName()));
		}
	} // end of configure()

	/**
	 * @see PhysicalLogWriter#writeMessage (LogMessage)
	 */
	public void writeMessage(LogMessage msg) throws PhysicalLogException {
		String logName = wpFileWriter.getFilename();
		// The file name from wpFileWriter is used as the key for one-time setup.
		ensureIsInitialized(logName);
		try {
			convBuffer.reset();
			formatter.format(msg, convBuffer);
			// Nothing is written when conversion produces zero bytes.
			if (convBuffer.convert(formatter.getLineSeparator()) > 0) {
				synchronized (this) {
					// The size check and rotation happen under the instance lock, so the index
					// position and the write go to the same file.
					if (isMaxSizeExceeded()) {
						startNewFile();
					}
					int byteLength = convBuffer.getConversionResultLength();
					if(createIndex) {
						IndexRecord index = msg.getIndexRecord();
						if(index != null) {
							// The index record points at the byte offset where this message will
							// start, taken before the write, and at its converted length. For
							// example, with a file size of 1200 and a length of 80, the message
							// covers bytes 1200 to 1279.
							index.setPosition(wpFileWriter.getFilesize());
							index.setLength(byteLength);
							byte[] bytes = index.getBytes();
							indexWpFileWriter.write(bytes, bytes.length);
						}
					}
					wpFileWriter.write(convBuffer.getConversionResult(), byteLength);
					if (createIndex) {
						// With indexing on, both files are flushed after every message so the
						// stored offsets match bytes that are really on disk.
						wpFileWriter.flush();
						indexWpFileWriter.flush();
					}
				}
			}
		} catch (IOException iox) {
			throw new PhysicalLogException("EX09", new Object[] {wpFileWriter.getFilename()}, iox);
		} catch (ConversionException cex) {
			throw new PhysicalLogException("EX13", new Object[] {convBuffer.getStringBuffer()}, cex);
		}
	} // end of writeMessage()

	/**
	 * Rotates the log file. If the current file is empty, only a new index is started (when
	 * indexing is on). Otherwise the current log and index files are closed and renamed with a
	 * timestamp suffix, the reader configuration registered under the old guid is updated to
	 * point to the renamed files, new log and index files are started, and the renamed files
	 * are handed to the archiver, if one is configured.
	 */
	private synchronized void startNewFile() throws PhysicalLogException {
		// An empty log is never renamed. Only a fresh index is started, so no empty timestamped
		// files pile up.
		if (wpFileWriter.getFilesize() == 0) {
			if (createIndex) {
				startNewIndex();
			}
			return;
		}
		String filename = wpFileWriter.getFilename();
		String oldLogGuid = null;
		try {
			wpFileWriter.flush();
			wpFileWriter.close();
		} catch (IOException iox) {
			throw new PhysicalLogException("EX09", new Object[] {filename}, iox);
		}
		if (createIndex) {
			try {
				indexWpFileWriter.flush();
				indexWpFileWriter.close();
			} catch (IOException iox) {
				throw new PhysicalLogException("EX09", new Object[] {indexWpFileWriter.getFilename()}, iox);
			}
		}
		File logfile = new File(filename);
		// The timestamp goes before the last dot, or at the end if there is none. For example,
		// app.log becomes app_2020-01-31_12-00-00.log.
		int dotIndex = filename.lastIndexOf('.');
		if (dotIndex < 0) {
			dotIndex = filename.length();
		}
		String name = filename.substring(0, dotIndex);
		String extension = filename.substring(dotIndex);
		// timestampFormat is a static SimpleDateFormat, which is not thread-safe. This method is
		// synchronized only on the instance.
		String newName = name + timestampFormat.format(new Date()) + extension;
		File newFile = new File(newName);
		boolean isLogRemoved = logfile.renameTo(newFile);

		// If the rename fails, the writers stay closed and no new file is created here.
		if (isLogRemoved) {
			ServiceConfiguration serviceConfig = LoggingService.getInstance().getServiceConfiguration();
			boolean isIndexRemoved = false;
			if (createIndex) {
				// get the guid from the old index file and update the physical log reader config.
				String oldIndexName = filename + INDEX_NAME_EXTENSION;
				String newIndexName = newName + INDEX_NAME_EXTENSION;
				File indexFile = new File(oldIndexName);
				if (indexFile.isFile()) {
					IndexFileReader ifReader = new IndexFileReader(oldIndexName);
					oldLogGuid = ifReader.getGuid();
					// indexfile error
					if (oldLogGuid == null) {
						LoggingService.getInstance().log(400, "EX10",
								Args.set(oldIndexName), null);
					} else {
						// The old guid is dropped first and re-added below only if the index
						// rename succeeds. If it fails, the guid stays unregistered.
						serviceConfig.removeGuid(oldLogGuid);
					}

					//rename old index file to new index
					File newIndexFile = new File(newIndexName);
					isIndexRemoved = indexFile.renameTo(newIndexFile);

					// remove index file error
					if (!isIndexRemoved) {
						LoggingService.getInstance().log(400, "EX26",
								Args.set(oldIndexName, newIndexName), null);
					} else {
						// create a new physical log reader config. to add to the service config.
						PhysicalLogReaderConfiguration newConfig = new PhysicalLogReaderConfiguration(
								newName, newIndexName, IndexedLogFileReader.class.getName(), formatter.getConfiguration());
						serviceConfig.addGuid(index, oldLogGuid, newConfig);
					}
				}
				//creates a new file
			}
			wpFileWriter = new WpFileWriter(destinationDescription);
			if (createIndex) {
				startNewIndex();
			}

			if (archiver != null) {
				// The archiver gets the renamed file plus a pattern with %t where the timestamp
				// was, for example app%t.log.
				String pattern = name + "%t" + extension;
				// old log file is archived with old index(pointer to oldlog)
				if (createIndex && isIndexRemoved && oldLogGuid != null) {
					// removes the renamed log config. from the config. Set
					serviceConfig.removeGuid(oldLogGuid);
					PhysicalLogReaderConfiguration newConfig = archiver.archive(newName, pattern,
							newName + INDEX_NAME_EXTENSION, pattern + INDEX_NAME_EXTENSION);
					newConfig.setFormatterConfig(formatter.getConfiguration());
					serviceConfig.addGuid(index, oldLogGuid, newConfig);
				} else {
					archiver.archive(newName, pattern);
				}
			}
		}
	}

	/**
	 * Starts a new index file with a freshly generated guid and registers a reader
	 * configuration for the current log and index file under that guid.
	 */
	private synchronized void startNewIndex() throws PhysicalLogException {
		indexWpFileWriter = new WpFileWriter(destinationDescription+INDEX_NAME_EXTENSION);
		// delete the previous index file, if any
		if (indexWpFileWriter.getFilesize() != 0) {
			try {
				indexWpFileWriter.flush();
				indexWpFileWriter.close();
			} catch (IOException iox) {
				throw new PhysicalLogException("EX09", new Object[] {indexWpFileWriter.getFilename()}, iox);
			}
			new File(indexWpFileWriter.getFilename()).delete();
		}
		// The guid bytes are the first content of the index file. IndexFileReader.getGuid reads it
		// back to identify the log.
		byte[] guid = Utility.generateGuid().getBytes();
		try {
			indexWpFileWriter.write(guid, guid.length);
			indexWpFileWriter.flush();
		} catch(IOException iox) {
			throw new PhysicalLogException("EX09", new Object[] {indexWpFileWriter.getFilename()}, iox);
		}
		PhysicalLogReaderConfiguration newConfig = new PhysicalLogReaderConfiguration(
				wpFileWriter.getFilename(), indexWpFileWriter.getFilename(),
				IndexedLogFileReader.class.getName(), formatter.getConfiguration());
		// The guid is registered with the same default-charset round trip used to write it, so the
		// key matches the bytes in the file.
		LoggingService.getInstance().getServiceConfiguration().addGuid(index, new String(guid), newConfig);
	}

	/**
	 * Compares the current size of the log file against the maximum file size specified in the
	 * configuration. A maximum size of 0 means no limit. The check is done before a write, so
	 * the file may grow beyond the limit by the size of the last written message.
	 */
	private synchronized boolean isMaxSizeExceeded() {
		if (maxSize == 0) {
			return false;
		}
		// A limit of 0 disables rotation. Otherwise rotation happens once the size reaches
		// maxSize, checked before each write.
		return wpFileWriter.getFilesize() >= maxSize;
	}

	/**
	 * Gets and formats with the given argument the LoggingService-specific text for a specified
	 * resource key.
	 *
	 * @param resourceKey the resource key for the text whose formatting is to be done
	 * @param argument the single parameter for the MessageFormat.format() method
	 * @return the String for the resource bundle id formatted according to the rules of the
	 *		 <code>java.text.MessageFormat</code> class
	 */
	private static String getExcTextWithArg(Object resourceKey, Object argument) {
		return MessageFormat.format(LoggingService.getInstance().getServiceResource(resourceKey), argument);
	}

	public void flush() throws PhysicalLogException {
		try {
			wpFileWriter.flush();
		} catch (IOException iex) {
			throw new PhysicalLogException("EX09", new Object[] {wpFileWriter.getFilename()}, iex);
		}
		if (createIndex) {
			try {
				indexWpFileWriter.flush();
			} catch (IOException iex) {
				throw new PhysicalLogException("EX09", new Object[] {indexWpFileWriter.getFilename()}, iex);
			}
		}
	}

	public String getDestinationDescription() {
		// The absolute path is returned so the resolved placeholders are shown, not the configured
		// pattern.
		return new File(wpFileWriter.getFilename()).getAbsolutePath();
	}

} // end of WorkProcessFileWriter
