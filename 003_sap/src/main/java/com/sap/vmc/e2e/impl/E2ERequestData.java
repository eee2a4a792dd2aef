package com.sap.vmc.e2e.impl;

import com.sap.vmc.e2e.admin.E2ERecord;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

	/**
	 * Carries one measured request plus its JARM records, and serializes them to the per-VM binary
	 * storage files or to text dumps.
	 */
	public class E2ERequestData implements Serializable {

	    private static final Location LOG = Location.getLocation(E2ERequestData.class);
		public static final String DEFAULT_LINE_SEPARATOR = System.getProperty("line.separator");

		/**
		 * Enumeration of possible e2e request types:
		 * <ol><li> NONE           : type not initialized
		 *     <li> REQUEST        : Java Request
		 *     <li> JARM_REQUEST   : JARM request information
		 *     <li> JARM_COMPONENT : JARM component level information
		 * </ol> */
		public static final int TYPE_NONE           = 0;
		public static final int TYPE_REQUEST        = 1;
		public static final int TYPE_JARM_REQUEST   = 2;
		public static final int TYPE_JARM_COMPONENT = 3;
		
		/**
		 * Written in place of a null string field, because writeUTF cannot take null; the readers
		 * map it back to null, so a real value equal to this marker also comes back as null.
		 */
		public static final String NULL_STRING      = "<null>";
		
		/**
		 * Type of the request referenced by this wrapper object
		 */
		public int type        = TYPE_REQUEST;
		
		/**
		 * Version of the E2E request data
		 */
		public int     version    = 1;
		
		/**
		 * Global unique id of request, incl. IS-time
		 */
		public String guid;

		/**
		 * ID of the Java EE connection this request belongs to
		 */
		public String connectionId;
		
		/**
		 * Counter per Java EE connection
		 */
		public long connectionCounter = 0;
		
		/**
		 * Global ID of the client the request sent
		 */
		public String clientId;

		/**
		 * A description of the request
		 */
		public String requestName;

		/**
		 * Name of the user running the request or null if no user information is available
		 */
		public String userName;

		/**
		 * Time in us the Java Stack spent to transform the request data from the network to the Java Engine (incl. Deserialization)
		 */
		public long prepTime   = 0;
		
		/**
		 * Time in us the Java Stack spent to process the request data (incl. session creation/initialization)
		 */
		public long procTime   = 0;
		
		/**
		 * Time in us the Java Stack spent to execute the request
		 */
		public long usxtTime   = 0;
		
		/**
		 * Time in us the Java Stack spent to transform the request response data from the Java Engine to the network (The post data exist).
		 */
		public long postTime   = 0;
		
		/**
		 * Overall runtime time in us the Java Stack spent to process the request and transform the data from the network (incl. de/serialization)
		 */
		public long totalTime   = 0;
		
		/**
		 * Overall Java time in us the Java Stack spent to process the request, without de/serialization
		 */
		public long totalNetTime  = 0;
		
		/**
		 * Overall measured CPU time in ms the client thread spent to process the request and transform the data from the network (incl. de/serialization)
		 */
		public long totalCpu = 0;
		
		/**
		 * Overall memory the client thread needed to process the request
		 */
		public long totalMem = 0;

		/**
		 * Request start time stamp, in milliseconds since 1.1.1970.
		 */
		public long startTimestamp = 0;

		/**
		 * Request end time stamp, in milliseconds since 1.1.1970.
		 */
		public long endTimestamp = 0;

		/**
		 * Request start time stamp, in nanoseconds since last system startup
		 */
		public long startTimestampPerf = 0;

		/**
		 * Number of requests which are reported in this wrapper
		 */
		public long         recCount   = 0;
		
		/**
		 * List of JARM Records
		 */
		
		public List records = new ArrayList();
		
		/**
		 * One pipe-separated line ending in the platform line separator. Field order differs from
		 * the binary layout: totalTime comes before prepTime here, and startTimestampPerf and
		 * totalNetTime are left out.
		 */
		public String toString()
		{
			StringBuffer buf = new StringBuffer();
			buf.append(type).append("|");
			buf.append(version).append("|");
			buf.append(guid).append("|");
			buf.append(connectionId).append("|");
			buf.append(connectionCounter).append("|");
			buf.append(clientId).append("|");
			buf.append(requestName).append("|");
			buf.append(userName).append("|");
			buf.append(startTimestamp).append("|");
			buf.append(endTimestamp).append("|");
			buf.append(totalTime).append("|");
			buf.append(prepTime).append("|");
			buf.append(procTime).append("|");
			buf.append(usxtTime).append("|");
			buf.append(postTime).append("|");
			buf.append(totalCpu).append("|");
			buf.append(totalMem).append("|");
			buf.append(recCount).append(DEFAULT_LINE_SEPARATOR);
			return buf.toString();
		}

		/**
		 * Reads the header fields in the exact order write(DataOutputStream) writes them; changing
		 * one order without the other misaligns every later record. An IOException is logged and
		 * not rethrown, so fields read before the failure keep their new values.
		 */
		public void readHeaderFromDIS(DataInputStream dis)
		{
			if (dis == null)
				return;
			try {
				type = dis.readInt();
				version = dis.readInt();
				guid = dis.readUTF();
				if (guid.equals(NULL_STRING))
					guid = null;
				connectionId = dis.readUTF();
				if (connectionId.equals(NULL_STRING))
					connectionId = null;
				connectionCounter = dis.readLong();
				clientId = dis.readUTF();
				if (clientId.equals(NULL_STRING))
					clientId = null;
				requestName = dis.readUTF();
				if (requestName.equals(NULL_STRING))
					requestName = null;
				userName = dis.readUTF();
				if (userName.equals(NULL_STRING))
					userName = null;
				startTimestamp = dis.readLong();
				endTimestamp   = dis.readLong();
				totalTime = dis.readLong();
			}
			catch (IOException e) {
				LOG.catching("readHeaderFromDIS()", e);
			}
		}

		/**
		 * Since readHeaderFromDIS swallows its own IOException, a truncated header lets this
		 * method go on reading from a misaligned position.
		 */
		public void readFromDIS(DataInputStream dis)
		{
			if (dis == null)
				return;
			try {
				readHeaderFromDIS(dis);
				prepTime   = dis.readLong();
				procTime   = dis.readLong();
				usxtTime   = dis.readLong();
				postTime   = dis.readLong();
				totalCpu     = dis.readLong();
				totalMem     = dis.readLong();
				recCount   = dis.readLong();
			}
			catch (IOException e) {
				LOG.catching("readFromDIS()", e);
			}
		}

		/**
		 * The request record always goes to the VM file; JARM records go to the separate JARM file
		 * only when the list is non-empty.
		 */
		protected void write() throws IOException
		{
			final String subloc = "write()";
			DataOutputStream vmDOS = FileLockManager.getVmDOS();
			if(vmDOS == null)
			{
				LOG.errorT(subloc, "No VM DOS");
				return;
			}
		    write(vmDOS);
		    if (records.size() > 0)
		    	writeJARM();
		}
		
		/**
		 * Binary layout for TYPE_REQUEST: two ints, then strings and longs in the order below. Any
		 * other type writes only its JARM records, with no header.
		 */
		protected void write(DataOutputStream dos) throws IOException
		{
	        if (type == E2ERequestData.TYPE_REQUEST)
	        {
	            dos.writeInt(type);
	            dos.writeInt(version);
	            dos.writeUTF((guid == null ? NULL_STRING : guid));
	            dos.writeUTF((connectionId == null ? NULL_STRING : connectionId));
	            dos.writeLong(connectionCounter);
	            dos.writeUTF((clientId == null ? NULL_STRING : clientId));
	            dos.writeUTF((requestName == null ? NULL_STRING : requestName));
	            dos.writeUTF((userName == null ? NULL_STRING : userName));
	            dos.writeLong(startTimestamp);
	            dos.writeLong(endTimestamp);
	            dos.writeLong(totalTime);
	            dos.writeLong(prepTime);
	            dos.writeLong(procTime);
	            dos.writeLong(usxtTime);
	            dos.writeLong(postTime);
	            dos.writeLong(totalCpu);
	            dos.writeLong(totalMem);
	            dos.writeLong(recCount);
	        }
	        else {
	            writeJARMRecords(dos);
	        }
		}
		
		protected void write(FileWriter writer) throws IOException
		{
	        if (type == TYPE_REQUEST) {
	            writer.write(toString());
	        }
	        else {
	            writeJARMRecords(writer);
	        }
		}
		
		/**
		 * The list is cleared only after a successful write, so an IOException leaves the records
		 * in place for another attempt.
		 */
		private void writeJARM() throws IOException
		{
			final String subloc = "writeJARM()";
	 
			DataOutputStream vmJarmDOS = FileLockManager.getVmJarmDOS();
			if(vmJarmDOS == null)
			{
				LOG.errorT(subloc, "No VM JARM DOS");
				return;
			}
			writeJARMRecords(vmJarmDOS);
			records.clear();
		}
		
		/**
		 * Only records whose processing layer is 2 are written; others are skipped silently.
		 */
		protected void writeJARMRecords(DataOutputStream vmJarmDOS) throws IOException
		{
			final String subloc = "writeJARMRecords(DataOutputStream)";
			for (int i = 0; i < records.size(); i++)
			{
				E2ERecord record = (E2ERecord)records.get(i);
				if (record.getProcessingLayer() == 2)
				{
					switch (record.getType())
					{
					case TYPE_JARM_REQUEST:
						record.writeJARMRequest(vmJarmDOS);
						break;
					case TYPE_JARM_COMPONENT:
						record.writeJARMComponent(vmJarmDOS);
						break;
					default:
						LOG.errorT(subloc, "Illegal record type {0}", Args.set(record.getType()));
					}
				}
			}
		}
		
		/**
		 * Uses the same layer-2 filter as the binary writer. An unknown type prints to stdout and
		 * adds no line.
		 */
		protected String toJARMRecordsString()
		{
			StringBuffer buffer = new StringBuffer();
			
			for (int i = 0; i < records.size(); i++)
			{
				E2ERecord rec = (E2ERecord)records.get(i);
				if (rec.getProcessingLayer() == 2)
				{
					String buf = null;
					switch (rec.getType())
					{
					case TYPE_JARM_REQUEST:
						buf = rec.toJARMRequest();
						break;
					case TYPE_JARM_COMPONENT:
						buf = rec.toJARMComponent();
						break;
					default:
						System.out.println("Illegal record type " + rec.getType());
					}
					if (buf != null)
						buffer.append(buf + DEFAULT_LINE_SEPARATOR);
				}
			}
			return buffer.toString();
		}
		
		/**
		 * Unlike the other JARM writers, this one does not filter by processing layer, so every
		 * record with a known type is written.
		 */
		protected void writeJARMRecords(FileWriter vmJarmWriter) throws IOException
		{
			final String subloc = "writeJARMRecords(FileWriter)";
			for (int i = 0; i < records.size(); i++)
			{
				E2ERecord rec = (E2ERecord)records.get(i);
				String buffer = null;
				switch (rec.getType())
				{
				case TYPE_JARM_REQUEST:
					buffer = rec.toJARMRequest();
					break;
				case TYPE_JARM_COMPONENT:
					buffer = rec.toJARMComponent();
					break;
				default:
					LOG.errorT(subloc, "Illegal record type {0}", Args.set(rec.getType()));
		
				}
				if (buffer != null)
					vmJarmWriter.write(buffer + DEFAULT_LINE_SEPARATOR);
			}
		}
		
		/**
		 * Peeks at the leading type int and then resets, so each branch's reader sees the record
		 * from its first byte. The stream must support mark/reset. A request or a JARM request
		 * ends the call; JARM components keep the loop going until EOF. An unknown type is logged
		 * and ends the call without consuming its bytes.
		 */
		protected void read(DataInputStream vmDIS) throws IOException
		{
			final String subloc = "read(DataInputStream)";
			if(vmDIS == null)
			{
				LOG.errorT(subloc, "No DataInputStream");
				return;
			}
			try {
				while (true) {
					vmDIS.mark(Integer.MAX_VALUE);
					int type = vmDIS.readInt();
					vmDIS.reset();
					switch (type) {
					case TYPE_REQUEST:
						readFromDIS(vmDIS);
						return;
					case TYPE_JARM_REQUEST: {
						// The header read only advances the stream; it also overwrites this
						// object's fields. The reset then rewinds so that E2ERecord parses the
						// whole record from its start.
						readHeaderFromDIS(vmDIS);
						vmDIS.reset();
						E2ERecord rec = E2ERecord.readFromJARMRequest(vmDIS);
						if (rec != null)
							records.add(rec);
					}
					return;
					case TYPE_JARM_COMPONENT: {
						E2ERecord rec = E2ERecord.readFromJARMComponent(vmDIS);
						if (rec != null)
							records.add(rec);
					}
					continue;
					default:
						LOG.errorT(subloc, "Unknown record type {0}", Args.set(type));
						return;
					}
				}
			}
			catch (EOFException e) {
				// end of stream reached
			}

		}

	}
