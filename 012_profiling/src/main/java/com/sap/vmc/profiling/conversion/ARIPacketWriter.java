/*
 * Turns time-sample events into a little-endian binary stream of tagged records (ARIF, VSTR, JCLS,
 * JMTH, JCST, JSAM), kept in an 8 MiB buffer that goes to the file channel whenever the next
 * record would not fit. writeSample first emits the sample's call stack. That in turn emits each
 * frame's method, its class and their strings, so a record's dependencies come before it. Three id
 * sets keep any class, method or stack from being written twice by one writer. Call writeHeader
 * first, and call close to write out the bytes still in the buffer.
 */
package com.sap.vmc.profiling.conversion;

import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.MethodObject;
import com.sap.vmc.profiling.StackTrace;
import com.sap.vmc.profiling.StackTraceIterator;
import com.sap.vmc.profiling.method.event.TimeSampleEventPacket;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.HashSet;

/**
 * This class writes profiling data into a binary .ari file that can be read by
 * Java Profiler
 */
public class ARIPacketWriter {

	private final static int bufferSize = 8 * 1024 * 1024;
	private FileChannel fileChannel;
	private ByteBuffer buffer;
	private HashSet<Integer> writtenClasses;
	private HashSet<Integer> writtenMethods;
	private HashSet<Integer> writtenStacks;

	public ARIPacketWriter(String filename) throws FileNotFoundException {
		FileOutputStream fileOut = new FileOutputStream(filename);
		fileChannel = fileOut.getChannel();
		buffer = ByteBuffer.allocate(bufferSize);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		writtenClasses = new HashSet<Integer>();
		writtenMethods = new HashSet<Integer>();
		writtenStacks = new HashSet<Integer>();
	}

	/**
	 * Writes out only when fewer than nrOfBytes remain; flip exposes the filled part and clear
	 * readies the buffer for reuse.
	 */
	private void flushBufferIfNeeded(int nrOfBytes) throws IOException {
		if (buffer.remaining() < nrOfBytes) {
			buffer.flip();
			fileChannel.write(buffer);
			buffer.clear();
		}
	}

	/**
	 * Adds one zero byte after the default-charset bytes, e.g. "abc" becomes a, b, c, 0.
	 */
	private byte[] convertStringToByteArray(String text) {
		byte[] retArray = new byte[text.length() + 1];
		System.arraycopy(text.getBytes(), 0, retArray, 0, text.length());
		return retArray;
	}

	public void writeHeader() throws IOException {
		flushBufferIfNeeded(4);
		buffer.put("ARIF".getBytes());
	}

	/**
	 * Record layout is a 4-byte tag, a short id, a short length counting the terminator, then the
	 * bytes, so "foo" takes 8 + 3 + 1 = 12 bytes.
	 */
	private void writeString(String text, short id) throws IOException {
		flushBufferIfNeeded(8 + text.length() + 1);
		buffer.put("VSTR".getBytes());
		buffer.putShort(id);
		buffer.putShort((short) (text.length() + 1));
		buffer.put(convertStringToByteArray(text));
	}

	private void writeClass(ClassObject cls) throws IOException {
		// The key is the low 32 bits of the class id, the same value written into the record.
		Integer key = new Integer((int) (cls.getId() & 0xFFFFFFFF));
		if (!writtenClasses.contains(key)) {
			writtenClasses.add(key);
			writeString(cls.getFullName(), (short) 0);
			// 38 = tag 4 + id 4 + 8 + 2 + 4 + 8 + 8.
			flushBufferIfNeeded(38);
			buffer.put("JCLS".getBytes());
			buffer.putInt((int) (cls.getId()) & 0xFFFFFFFF);
			buffer.putLong(0);
			buffer.putShort((short) 0);
			buffer.putInt(0);
			buffer.putLong(0);
			buffer.putLong(0);
		}
	}

	private void writeMethod(MethodObject method) throws IOException {
		Integer key = new Integer((int) (method.getId()) & 0xFFFFFFFF);
		if (!writtenMethods.contains(key)) {
			writtenMethods.add(key);
			// The class goes first so that its name string does not land between this method's
			// strings and its JMTH record.
			writeClass(method.getMethodClass());
			writeString(method.getName(), (short) 0);
			writeString("(" + method.getSignature() + ")", (short) 1);
			// 44 = tag 4 + two ids 8 + 8 + 2 + 2 + 4 + 8 + 8.
			flushBufferIfNeeded(44);
			buffer.put("JMTH".getBytes());
			buffer.putInt((int) (method.getId()) & 0xFFFFFFFF);
			buffer.putInt((int) (method.getMethodClass().getId()) & 0xFFFFFFFF);
			buffer.putLong(0);
			buffer.putShort((short) 0);
			buffer.putShort((short) 1);
			if (method.isNative()) {
				buffer.putInt(1);
			} else {
				buffer.putInt(0);
			}
			buffer.putLong(0);
			buffer.putLong(0);
		}
	}

	public void writeSample(TimeSampleEventPacket packet) throws IOException {
		// The JCST record has to come before the JSAM record that refers to its id.
		writeCallStack(packet.getStackTrace());

		flushBufferIfNeeded(12);
		buffer.put("JSAM".getBytes());
		buffer.putInt(packet.getStackTrace().getId());
		buffer.putInt(packet.getNrOfRequestedSamples());
	}

	private void writeCallStack(StackTrace callStack) throws IOException {
		Integer key = new Integer(callStack.getId());
		int nrOfFrames = callStack.getNrOfFrames();
		if (!writtenStacks.contains(key)) {
			writtenStacks.add(key);
			StackTraceIterator it = callStack.iterator();
			// Methods are written in a separate pass so that their records never land inside the
			// JCST record.
			while (it.isValid()) {
				writeMethod(it.getMethod());
				it.prev();
			}

			// Frame ids take 4 bytes each, so 5 frames need 12 + 20 = 32 bytes.
			flushBufferIfNeeded(12 + nrOfFrames * 4);
			buffer.put("JCST".getBytes());
			buffer.putInt(callStack.getId());
			buffer.putInt(nrOfFrames);
			it = callStack.iterator();
			while (it.isValid()) {
				buffer.putInt((int) (it.getMethod().getId()) & 0xFFFFFFFF);
				it.prev();
			}
		}
	}

	/**
	 * An IOException here is printed, not thrown.
	 */
	public void close() {
		buffer.flip();
		try {
			fileChannel.write(buffer);
			fileChannel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
