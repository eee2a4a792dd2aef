/*
 * Decodes big-endian integers, length-prefixed UTF-8 byte strings and timestamps from a byte
 * buffer, keeping a read position over it. Ids read from the buffer are resolved to classes,
 * loaders, methods, shared closures, stack traces and threads through the reader's mapping
 * information. setData must be called before reading. Timestamps also need
 * setSynchronizingTimeStamp first.
 */
package com.sap.vmc.profiling;

public final class ByteConverter {
	private final MappingInformation mapInfo;
	private long startTime = 0;
	private long startTimeStamp = 0;
	private byte[] data = null;
	private int pos = 0;
	private int size = 0;

	public ByteConverter(ProfilingReader reader) {
		this.mapInfo = reader.getMappingInformation();
	}
	
	/**
	 * Set the reference time and the matching VM timestamp used to convert VM timestamps to system time.
	 * @param time the reference time in nanoseconds, must not be 0
	 * @param nanotime the VM timestamp in nanoseconds that corresponds to the reference time
	 */
	void setSynchronizingTimeStamp(long time, long nanotime){
		assert(time != 0);
		startTime = time;
		startTimeStamp = nanotime;
	}

	/**
	 * Reads a time stamp from the data.
	 * @return the time stamp shifted by the synchronizing reference time
	 */
	public long readTimeStamp(){
		long timeNanos = readInt64();
		assert(startTime != 0);
		assert(timeNanos >= startTimeStamp);
		// Adds the elapsed VM time to the reference time; for example, reference 1000, matching
		// stamp 500 and read value 750 give 1250.
		return startTime + (timeNanos - startTimeStamp);
	}


	/**
	 * Resets the position to 0; reads stop at size rather than at the array length.
	 */
	public void setData(byte[] data, int size) {
		this.data = data;
		pos = 0;
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	public int getPos() {
		return pos;
	}

	/**
	 * Neither skip checks size, so a later read is what throws if the position overran.
	 */
	public void skipBytes(int nrOfBytes) {
		pos += nrOfBytes;
	}

	public void skipUTF() {
		int utflen = readUint16();
		pos += utflen;
	}


	public byte readInt8() {
		if (pos >= size) {
			throw new IllegalStateException("");
		}
		byte result = data[pos++];
		return result;
	}

	public short readUint8() {
		if (pos >= size) {
			throw new IllegalStateException("");
		}
		// Masking with 0xFF yields 0..255; a byte of -1 becomes 255.
		short result = (short) ((data[pos++] + 256) & 0xFF);
		return result;
	}

	public short readInt16() {
		if (pos + 2 > size) {
			throw new IllegalStateException("");
		}
		int ch1 = data[pos + 0] & 0xFF;
		int ch2 = data[pos + 1] & 0xFF;
		pos += 2;
		// The big-endian pair is narrowed to short, so 0xFF 0xFE gives -2.
		short result = (short) ((ch1 << 8) + (ch2 << 0));
		return result;
	}

	public int readUint16() {
		if (pos + 2 > size) {
			throw new IllegalStateException("");
		}
		int ch1 = data[pos + 0] & 0xFF;
		int ch2 = data[pos + 1] & 0xFF;
		pos += 2;
		int result = (ch1 << 8) + (ch2 << 0);
		return result;
	}

	public int readInt32() {
		if (pos + 4 > size) {
			throw new IllegalStateException("");
		}
		int ch1 = data[pos++] & 0xFF;
		int ch2 = data[pos++] & 0xFF;
		int ch3 = data[pos++] & 0xFF;
		int ch4 = data[pos++] & 0xFF;
		int result = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
		return result;
	}

	public long readInt64() {
		if (pos + 8 > size) {
			throw new IllegalStateException("");
		}
		// Only the top byte keeps its sign, the other seven are masked; the last three terms are
		// shifted as int and stay non-negative because each is at most 0xFF0000.
		long result = ((long)data[pos++] << 56) + ((long)(data[pos++] & 0xFF) << 48)
			+ ((long)(data[pos++] & 0xFF) << 40) + ((long)(data[pos++] & 0xFF) << 32)
			+ ((long)(data[pos++] & 0xFF) << 24) + ((data[pos++] & 0xFF) << 16)
			+ ((data[pos++] & 0xFF) << 8) + ((data[pos++] & 0xFF) << 0);
		return result;
	}

	public byte[] readUTF() {
		int utflen = readUint16();
		if (pos + utflen > size) {
			throw new IllegalStateException("");
		}
		byte[] result = new byte[utflen];
		System.arraycopy(data, pos, result, 0, utflen);
		pos += utflen;
		return result;
	}

	public byte[] readNonEmptyUTF() {
		int utflen = readUint16();
		if (pos + utflen > size) {
			throw new IllegalStateException("");
		}

		// The bytes of a zero-length string are still consumed (none), but callers get null
		// instead of an empty array.
		if (utflen == 0)
			return null;

		byte[] result = new byte[utflen];
		System.arraycopy(data, pos, result, 0, utflen);
		pos += utflen;
		return result;
	}


	public ClassObject readClassObject() {
		long id = readInt64();
		return mapInfo.getClassObject(id);
	}

	public ClassLoaderObject readClassLoaderObject() {
		long id = readInt64();
		return mapInfo.getClassLoaderObject(id);
	}

	public MethodObject readMethodObject() {
		long id = readInt64();
		return mapInfo.getMethodObject(id);
	}


	public MethodLocation readMethodLocation(boolean ignoreLineNumbers) {
		MethodObject methodObject = readMethodObject();
		int lineNumber = readUint16();
		if (ignoreLineNumbers) {
			// Line numbers are replaced by 65535, so every location of one method passes the same
			// pair to intern.
			lineNumber = 65535; // filter
		}
		return mapInfo.intern(methodObject, lineNumber);
	}

	public SharedClosureObject readSharedClosureObject() {
		long id = readInt64();
		return mapInfo.getSharedClosureObject(id);
	}

	public SharedClosureVersion readSharedClosureVersion() {
		SharedClosureObject sharedClosure = readSharedClosureObject();
		int version = readInt32();
		// The version is read before the null check so the position advances past the whole record
		// even when the closure id is unknown.
		if (sharedClosure == null)
			return null;
		return new SharedClosureVersion(sharedClosure, version);
	}

	public StackTrace readStackTrace() {
		int id = readInt32();
		return mapInfo.getStackTraceOfOriginalId(id);
	}

	public ThreadInfo readThreadInfo() {
		int id = readInt32();
		return mapInfo.getThreadInfo(id);
	}

	public long readObjectId() {
		return readInt64();
	}

	public StackTrace getStackTraceForObjectId(long objectId) {
		// Only the low 26 bits of an object id are used as the stack trace id; for example
		// 0x4000005 gives 5.
		int stackTraceId = (int) (objectId & 0x3FFFFFFL);
		return mapInfo.getStackTraceOfOriginalId(stackTraceId);
	}

	public ThreadInfo getThreadInfo(int threadId) {
		return mapInfo.getThreadInfo(threadId);
	}

	public void setThreadInfo(ThreadInfo threadInfo) {
		mapInfo.setThreadInfo(threadInfo);
	}

	public void removeThreadInfo(int threadId) {
		mapInfo.removeThreadInfo(threadId);
	}
}
