package com.sap.vmc.logging.impl.logical;

import com.sap.vmc.logging.LogRecord;
import com.sap.vmc.logging.Severity;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.Date;

/**
 * The record in index consists of:
 * <ul>
 * <li>date</li>
 * <li>severity</li>
 * <li>sessionID</li>
 * <li>userName</li>
 * <li>clientID</li>
 * <li>threadName</li>
 * <li>workProcessID</li>
 * <li>vmID</li>
 * <li>logControllerName</li>
 * <li>message position</li>
 * <li>message length</li>
 * </ul>
 * 
 */
public class IndexRecord {

	/**
	 * Construct a new index record from the given log record.
	 * 
	 * @param record Log record.
	 */
	public IndexRecord(LogRecord record) {
		// LogRecordImpl fields are read directly; any other LogRecord goes through getField with
		// the field IDs used by getComparator.
		if (record instanceof LogRecordImpl) {
			LogRecordImpl other = (LogRecordImpl) record;
			this.date = other.date.getTime();
			this.severity = other.severity;

			this.sessionID = other.sessionID;
			this.userName = other.userName;
			this.clientID = other.clientID;
			this.threadName = other.threadName;

			this.workProcessID = other.workProcessID;
			this.vmID = other.vmID;
			this.logControllerName = other.logControllerName;
		} else {
			// The getField results are cast and unboxed, so a null field or a field of another
			// type throws.
			this.date = ((Date) record.getField(1)).getTime();
			this.severity = ((Integer) record.getField(2)).intValue();

			this.sessionID = (String) record.getField(3);
			this.userName = (String) record.getField(4);
			this.clientID = (String) record.getField(9);
			this.threadName = (String) record.getField(5);

			this.workProcessID = ((Integer) record.getField(7)).intValue();
			this.vmID = ((Integer) record.getField(8)).intValue();
			this.logControllerName = (String) record.getField(6);
		}
	}

	/**
	 * Construct a new index record.
	 */
	public IndexRecord() {
	}

	/**
	 * Set field values by given message
	 * 
	 * @param msg Log message.
	 */
	public void setFields(LogMessage msg) {
		LogRecordImpl record = msg.getLogRecord();
		this.date = record.date.getTime();
		this.severity = record.severity;

		this.sessionID = record.sessionID;
		this.userName = record.userName;
		this.clientID = record.clientID;
		this.threadName = record.threadName;

		this.workProcessID = record.workProcessID;
		this.vmID = record.vmID;
		this.logControllerName = record.logControllerName;
	}

	/**
	 * Set record start position to the given value
	 * 
	 * @param position
	 */
	public void setPosition(long position) {
		this.position = position;
	}

	public long getPosition() {
		return this.position;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getLength() {
		return this.length;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public void setWpAndVmId(int wpID, int vmID) {
		this.workProcessID = wpID;
		this.vmID = vmID;
	}

	public int getWorkProcessID() {
		return workProcessID;
	}

	public int getVmID() {
		return vmID;
	}

	public String getLogControllerName() {
		return logControllerName;
	}

	public void setLogControllerName(String logControllerName) {
		this.logControllerName = logControllerName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public Date getDate() {
		// A new Date is returned each time, since only the milliseconds are stored.
		return new Date(date);
	}

	public void setDate(Date date) {
		this.date = date.getTime();
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public String getMessage() {
		return this.message;
	}

	/**
	 * Private Comparator interface implementation for the timestamp field.
	 */
	private static final Comparator FIELD_TIMESTAMP_COMP = new Comparator() {

		/*
		 * (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Object o1, Object o2) {
			IndexRecord i1 = (IndexRecord) o1;
			IndexRecord i2 = (IndexRecord) o2;

			if (i1.date < i2.date) {
				return -1;
			} else if (i1.date > i2.date) {
				return 1;
			} else {
				return 0;
			}
		}
	};

	/**
	 * Private Comparator interface implementation for the severity field.
	 */
	private static final Comparator FIELD_SEVERITY_COMP = new Comparator() {

		/*
		 * (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Object o1, Object o2) {
			IndexRecord i1 = (IndexRecord) o1;
			IndexRecord i2 = (IndexRecord) o2;

			// Subtraction is safe for the 0..700 range that read accepts but can overflow for
			// values far apart.
			return i1.severity - i2.severity;
		}
	};

	/**
	 * Private Comparator interface implementation for the session ID field.
	 */
	private static final Comparator FIELD_SESSION_ID_COMP = new Comparator() {

		/*
		 * (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Object o1, Object o2) {
			IndexRecord i1 = (IndexRecord) o1;
			IndexRecord i2 = (IndexRecord) o2;

			// String comparators and equals throw on null fields, so records compared here need
			// all string fields set.
			return i1.sessionID.compareTo(i2.sessionID);
		}
	};

	/**
	 * Private Comparator interface implementation for the user name field.
	 */
	private static final Comparator FIELD_USER_NAME_COMP = new Comparator() {

		/*
		 * (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Object o1, Object o2) {
			IndexRecord i1 = (IndexRecord) o1;
			IndexRecord i2 = (IndexRecord) o2;

			return i1.userName.compareTo(i2.userName);
		}
	};

	/**
	 * Private Comparator interface implementation for the client ID field.
	 */
	private static final Comparator FIELD_CLIENT_ID_COMP = new Comparator() {

		/*
		 * (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Object o1, Object o2) {
			IndexRecord i1 = (IndexRecord) o1;
			IndexRecord i2 = (IndexRecord) o2;

			return i1.clientID.compareTo(i2.clientID);
		}
	};

	/**
	 * Private Comparator interface implementation for the thread name field.
	 */
	private static final Comparator FIELD_THREAD_NAME_COMP = new Comparator() {

		/*
		 * (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Object o1, Object o2) {
			IndexRecord i1 = (IndexRecord) o1;
			IndexRecord i2 = (IndexRecord) o2;

			return i1.threadName.compareTo(i2.threadName);
		}
	};

	/**
	 * Private Comparator interface implementation for the work process ID
	 * field.
	 */
	private static final Comparator FIELD_WORK_PROCESS_ID_COMP = new Comparator() {

		/*
		 * (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Object o1, Object o2) {
			IndexRecord i1 = (IndexRecord) o1;
			IndexRecord i2 = (IndexRecord) o2;

			// Subtraction can overflow for IDs of opposite sign and large magnitude.
			return i1.workProcessID - i2.workProcessID;
		}
	};

	/**
	 * Private Comparator interface implementation for the VM ID field.
	 */
	private static final Comparator FIELD_VM_ID_COMP = new Comparator() {

		/*
		 * (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Object o1, Object o2) {
			IndexRecord i1 = (IndexRecord) o1;
			IndexRecord i2 = (IndexRecord) o2;

			return i1.vmID - i2.vmID;
		}
	};

	/**
	 * Private Comparator interface implementation for the log controller name
	 * field.
	 */
	private static final Comparator FIELD_LOG_CONTROLLER_NAME_COMP = new Comparator() {

		/*
		 * (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Object o1, Object o2) {
			IndexRecord i1 = (IndexRecord) o1;
			IndexRecord i2 = (IndexRecord) o2;

			return i1.logControllerName.compareTo(i2.logControllerName);
		}
	};

	/**
	 * Returns {@link Comparator} for appropriate field.
	 * 
	 * @param field Field log record field ID.
	 * @return {@link Comparator} for appropriate field, or null.
	 */
	public static Comparator getComparator(int field) {
		// Field IDs are 1 date, 2 severity, 3 session, 4 user, 5 thread, 6 log controller, 7 work
		// process, 8 VM, 9 client; any other ID returns null.
		Comparator result = null;

		switch (field) {
			case 1:
				result = FIELD_TIMESTAMP_COMP;
				break;
			case 2:
				result = FIELD_SEVERITY_COMP;
				break;
			case 3:
				result = FIELD_SESSION_ID_COMP;
				break;
			case 4:
				result = FIELD_USER_NAME_COMP;
				break;
			case 5:
				result = FIELD_THREAD_NAME_COMP;
				break;
			case 6:
				result = FIELD_LOG_CONTROLLER_NAME_COMP;
				break;
			case 7:
				result = FIELD_WORK_PROCESS_ID_COMP;
				break;
			case 8:
				result = FIELD_VM_ID_COMP;
				break;
			case 9:
				result = FIELD_CLIENT_ID_COMP;
				break;
			default:
				break;
		}

		return result;

	}

	/**
	 * Returns initialized log record with new message.
	 * 
	 * @param message New log message.
	 * @return Initialized log record with new message.
	 */
	public LogRecordImpl getLogRecord(String message) {
		LogRecordImpl result = getLogRecord();

		result.msgClear = message;

		return result;
	}

	/**
	 * @return Initialized log record.
	 */
	public LogRecordImpl getLogRecord() {
		LogRecordImpl result = new LogRecordImpl();

		result.date = getDate();
		result.clientID = this.clientID;
		result.logControllerName = this.logControllerName;
		result.msgClear = this.message;
		result.sessionID = this.sessionID;
		result.severity = this.severity;
		result.threadName = this.threadName;
		result.userName = this.userName;
		result.vmID = this.vmID;
		result.workProcessID = this.workProcessID;

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (obj == null || !obj.getClass().equals(this.getClass())) {
			return false;
		}

		IndexRecord other = (IndexRecord) obj;

		// The message and GUID are not part of equality, but position and length are.
		return this.date == other.date
				&& this.severity == other.severity
				&& this.sessionID.equals(other.sessionID)
				&& this.userName.equals(other.userName)
				&& this.clientID.equals(other.clientID)
				&& this.threadName.equals(other.threadName)
				&& this.workProcessID == other.workProcessID
				&& this.vmID == other.vmID
				&& this.logControllerName.equals(other.logControllerName)
				&& this.position == other.position
				&& this.length == other.length;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {

		int result = 23;

		result = 37 * result + (int) (this.date ^ (this.date >>> 32));
		result = 37 * result + this.severity;
		result = 37 * result + this.sessionID.hashCode();
		result = 37 * result + this.userName.hashCode();
		result = 37 * result + this.clientID.hashCode();
		result = 37 * result + this.threadName.hashCode();
		result = 37 * result + this.workProcessID;
		result = 37 * result + this.vmID;
		result = 37 * result + this.logControllerName.hashCode();
		// The long fields are folded into an int by XOR of their high and low halves.
		result = 37 * result + (int) (this.position ^ (this.position >>> 32));
		result = 37 * result + this.length;

		return result;
	}

	/**
	 * Return array of bytes which contains index record all fields.
	 * 
	 * @return Array of bytes which contains index record all fields.
	 */
	public byte[] getBytes() {

		// Character counts match the byte counts of writeUTF only for single-byte characters; the
		// buffer grows when more is needed.
		int stringsLength = this.sessionID.length() + this.userName.length() + this.clientID.length()
				+ this.threadName.length() + this.logControllerName.length();

		// 42 bytes for the numeric fields and the length prefixes of the 5
		// modified UTF-Strings, as written by the writeUTF(String) method
		int expectedMaxSize = 8 + 4 + 5 * 2 + 4 + 4 + 8 + 4 + stringsLength;
		ByteArrayOutputStream result = new ByteArrayOutputStream(expectedMaxSize);
		DataOutputStream out = new DataOutputStream(result);
		try {
			// The field order here must match the read order in read(InputStream).
			out.writeLong(this.date);
			out.writeInt(this.severity);
			out.writeUTF(this.sessionID);
			out.writeUTF(this.userName);
			out.writeUTF(this.clientID);
			out.writeUTF(this.threadName);
			out.writeInt(this.workProcessID);
			out.writeInt(this.vmID);
			out.writeUTF(this.logControllerName);
			out.writeLong(this.position);
			out.writeInt(this.length);
		} catch (IOException e) {
			e.printStackTrace();
			// this should not happen as we write to memory
		}
		return result.toByteArray();
	}

	/**
	 * Read the index record from the input stream.
	 * 
	 * @param in InputStream
	 * @return Read index record, or null at a clean end of stream.
	 * @throws IOException
	 */
	public static IndexRecord read(final InputStream in) throws IOException {
		IndexRecord result = new IndexRecord();

		DataInputStream dis = new DataInputStream(in);
		boolean halfRead = false;
		try {
			result.date = dis.readLong();
			// A date of zero or less is rejected, so records made by the no-argument constructor
			// cannot be read back.
			if (result.date <= 0) {
				throw new IOException("Illegal format of index record field 'date'!");
			}
			// After the date has been read, an end of stream means a truncated record, not a clean
			// end.
			halfRead = true;
			result.severity = dis.readInt();
			// Only severities 0..700 are accepted, though getEffectiveSeverity can yield 701.
			if (result.severity < 0 || result.severity > 700) {
				throw new IOException("Illegal format of index record field 'severity'!");
			}
			result.sessionID = dis.readUTF();
			result.userName = dis.readUTF();
			result.clientID = dis.readUTF();
			result.threadName = dis.readUTF();
			result.workProcessID = dis.readInt();
			if (result.workProcessID < 0) {
				throw new IOException("Illegal format of index record field 'workProcessID'!");
			}
			result.vmID = dis.readInt();
			// -1 is allowed for the VM ID, unlike the work process ID.
			if (result.vmID < -1) {
				throw new IOException("Illegal format of index record field 'vmID'!");
			}
			result.logControllerName = dis.readUTF();
			result.position = dis.readLong();
			if (result.position < 0) {
				throw new IOException("Illegal format of index record field 'position'!");
			}
			result.length = dis.readInt();
			// A stored length of zero is rejected.
			if (result.length <= 0) {
				throw new IOException("Illegal format of index record field 'length'!");
			}
		} catch (EOFException e) {
			// expected way, if clean EOF
			if (halfRead) {
				throw new IOException("Unexpected end of stream "
						+ "while reading index record!");
			}
			// An end of stream before any date byte marks a clean end and yields null.
			result = null;
		}
		return result;
	} // read(InputStream)

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("IndexRecord::[");

		result.append(getDate() + "|");
		result.append(Severity.toString(severity) + "|");
		result.append(sessionID + "|");
		result.append(userName).append("(");
		result.append(clientID).append(")|");
		result.append(threadName + "|");
		result.append("WP" + workProcessID);
		result.append("/VM" + vmID + "|");
		result.append(logControllerName + "|");
		result.append(position + "|");
		result.append(length + "]");

		return result.toString();
	}

	/**
	 * Timestamp field in milliseconds.
	 */
	private long date = 0;

	/**
	 * Severity field.
	 */
	private int severity = 0;

	/**
	 * Session ID field.
	 */
	private String sessionID = null;

	/**
	 * "User Name" field.
	 */
	private String userName = null;

	/**
	 * "Client ID" field.
	 */
	private String clientID = null;

	/**
	 * "Thread Name" field <br>
	 * Holds the logging thread's name.
	 */
	private String threadName = null;

	/**
	 * "Work Process ID" field.
	 */
	private int workProcessID = 0;

	/**
	 * "VM ID" field.
	 */
	private int vmID = 0;

	/**
	 * "Log Controller Name" <br>
	 * Contains the logical log controller's name of this entry.
	 */
	private String logControllerName = null;

	/**
	 * Record beginning position in log.
	 */
	private long position = 0;

	/**
	 * Record length in log
	 */
	private int length = 0;

	/**
	 * Log record message.
	 */
	private String message = null;

	/**
	 * Log name GUID.
	 */
	private String guid = null;
}
