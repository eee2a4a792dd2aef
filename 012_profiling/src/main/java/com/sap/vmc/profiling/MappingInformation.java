/*
 * Holds the lookup tables a profiling reader fills while decoding a byte stream: classes, class
 * loaders, methods, shared closures, method locations, interned strings, closure versions and
 * sharing domains, plus stack traces and per-thread state. The class, loader, method and
 * shared-closure add methods build an object from a ByteConverter, passing this instance so the
 * object can resolve ids it refers to, and store it only if its id is new. The ByteConverter get
 * overloads read an id and look it up. Stack trace ids from the stream are translated through an
 * offset-based int array to ids handed out by a shared counter. getShared yields a second instance
 * that shares every table and the counter but keeps its own id translation and thread map.
 */
package com.sap.vmc.profiling;

import com.sap.vmc.profiling.util.ClassLoaderObjectHashTable;
import com.sap.vmc.profiling.util.ClassObjectHashTable;
import com.sap.vmc.profiling.util.MethodLocationHashTable;
import com.sap.vmc.profiling.util.MethodObjectHashTable;
import com.sap.vmc.profiling.util.SharedClosureObjectHashTable;
import com.sap.vmc.profiling.util.SharedClosureVersionTable;
import com.sap.vmc.profiling.util.SharingDomainObjectTable;
import com.sap.vmc.profiling.util.StackTraceHashTable;
import com.sap.vmc.profiling.util.UTF8StringTable;

import java.util.HashMap;
import java.util.Map;

final class MappingInformation {

	//--------------------------------------------------------------------------
	
	private static class StackTraceIdHolder {
		private int nextId = 1;
		
		/**
		 * Synchronized so concurrent callers, including ones on shared copies, never receive the
		 * same id.
		 */
		public synchronized int getNextId() {
			return nextId++;
		}
	}
	
	//--------------------------------------------------------------------------
	
	public MappingInformation(final boolean ignoringLineNrs) {
		stringTable = new UTF8StringTable();
		classMapping = new ClassObjectHashTable();
		classLoaderMapping = new ClassLoaderObjectHashTable();
		methodMapping = new MethodObjectHashTableImpl();
		sharedClosureMapping = new SharedClosureObjectHashTable();
		sharedClosureVersionTable = new SharedClosureVersionTable();
		sharingDomainTable = new SharingDomainObjectTable();
		stackTraceMapping = new StackTraceHashTableImpl();
		// the id 0 identifies the empty stack trace 
		resetStackTraceId2IdMapping();
		stackTraceMapping.add(StackTrace.createEmptyStackTrace());
		addId2Id2Mapping(0, 0);
		threadMapping = new HashMap<Integer, ThreadInfo>();
		stackTraceIdHolder = new StackTraceIdHolder();
		this.ignoringLineNrs = ignoringLineNrs;
		
		methodLocationMapping = new MethodLocationHashTableImpl();
	}
	
	/**
	 * Shares every interning table, the stack trace table and the id counter with the source, so
	 * stack trace ids stay unique across copies; the id translation array and thread map are new.
	 */
	private MappingInformation(final MappingInformation mapInfo) {
		stringTable = mapInfo.stringTable;
		classMapping = mapInfo.classMapping;
		classLoaderMapping = mapInfo.classLoaderMapping;
		methodMapping = mapInfo.methodMapping;
		sharedClosureMapping = mapInfo.sharedClosureMapping;
		sharedClosureVersionTable = mapInfo.sharedClosureVersionTable;
		sharingDomainTable = mapInfo.sharingDomainTable;
		stackTraceMapping = mapInfo.stackTraceMapping;
		resetStackTraceId2IdMapping();
		// The empty stack trace is already in the shared table, so only its 0 to 0 translation is
		// restored here.
		addId2Id2Mapping(0, 0);
		threadMapping = new HashMap<Integer, ThreadInfo>();
		stackTraceIdHolder = mapInfo.stackTraceIdHolder;
		ignoringLineNrs = mapInfo.ignoringLineNrs;
		methodLocationMapping = mapInfo.methodLocationMapping;
	}
	
	//--------------------------------------------------------------------------
	
	public MappingInformation getShared() {
		return new MappingInformation(this);
	}
	
	//--------------------------------------------------------------------------
	
	public byte[] intern(final byte toIntern[]) {
		return stringTable.intern(toIntern);
	}
	
	public SharedClosureVersion intern(final SharedClosureVersion toIntern) {
		return sharedClosureVersionTable.intern(toIntern);
	}

	public SharingDomainObject intern(final SharingDomainObject toIntern) {
		return sharingDomainTable.intern(toIntern);
	}
	
	//--------------------------------------------------------------------------
	
	public int getNrOfMethodLocations() {
		return methodLocationMapping.size();
	}
	
	public MethodLocation intern(final MethodObject methodObject, final int lineNumber) {
		return methodLocationMapping.intern(methodObject, lineNumber);
	}
	
	//--------------------------------------------------------------------------

	public int getNrOfClasses() {
		return classMapping.size();
	}
	
	public ClassObject[] getClasses() {
		return classMapping.toArray();
	}
	
	public ClassObject getClassObject(ByteConverter byteConverter) {
		// Class ids are 8 bytes in the stream; an id that no add call has stored yields null here
		// rather than an assertion.
		long classId = byteConverter.readInt64();
		ClassObject result = getClassObject(classId);
		return result;
	}
	
	public ClassObject getClassObject(final long id) {
		ClassObject result = classMapping.getClassObject(id);
		return result;
	}
		
	/**
	 * The ArrayClassObject is constructed before the duplicate check, so the record's bytes are
	 * consumed even when its id is already known; the first object stored for an id is kept and
	 * the new one dropped.
	 */
	public void addArrayClassObject(final ByteConverter byteConverter) {
		final ClassObject classObject = new ArrayClassObject(byteConverter, this);
		final long classId = classObject.getId();
		if (classMapping.getClassObject(classId) == null) {
			classMapping.add(classObject);
		}
	}
	
	/**
	 * Same rule as for array classes: a duplicate record is read in full and then discarded.
	 */
	public void addNonArrayClassObject(final ByteConverter byteConverter) {
		final ClassObject classObject = new NonArrayClassObject(byteConverter, this);
		final long classId = classObject.getId();
		if (classMapping.getClassObject(classId) == null) {
			classMapping.add(classObject);
		}
	}

	//--------------------------------------------------------------------------
	
	public int getNrOfClassLoaders() {
		return classLoaderMapping.size();
	}
	
	public ClassLoaderObject[] getClassLoaders() {
		return classLoaderMapping.toArray();
	}
	
	public ClassLoaderObject getClassLoaderObject(final ByteConverter byteConverter) {
		final long classLoaderId = byteConverter.readInt64();
		ClassLoaderObject result = getClassLoaderObject(classLoaderId);
		return result;
	}
	
	public ClassLoaderObject getClassLoaderObject(final long id) {
		final ClassLoaderObject result = classLoaderMapping.getClassLoaderObject(id);
		// Unlike the class lookup, an unknown loader id fails the assertion when assertions are
		// enabled; with them off, null is returned.
		assert result != null;
		return result;
	}
	
	public void addClassLoaderObject(final ByteConverter byteConverter) {
		final ClassLoaderObject classLoaderObject = new ClassLoaderObject(byteConverter, this);
		final long classLoaderId = classLoaderObject.getId();
		if (classLoaderMapping.getClassLoaderObject(classLoaderId) == null) {
			classLoaderMapping.add(classLoaderObject);
		}
	}

	//--------------------------------------------------------------------------

	public int getNrOfMethods() {
		return methodMapping.size();
	}

	public MethodObject getMethodObject(final ByteConverter byteConverter) {
		final long methodId = byteConverter.readInt64();
		final MethodObject result = getMethodObject(methodId);
		return result;
	}
	
	public MethodObject getMethodObject(final long id) {
		final MethodObject result = methodMapping.getMethodObject(id);
		// Id 0 may have no method behind it, so callers must accept null for that id.
		assert result != null || id == 0;
		return result;
	}
	
	public void addMethodObject(final ByteConverter byteConverter) {
		final MethodObject methodObject = new MethodObject(byteConverter, this);
		final long methodId = methodObject.getId();
		if (methodMapping.getMethodObject(methodId) == null) {
			methodMapping.add(methodObject);
		}
	}
	
	//--------------------------------------------------------------------------

	public int getNrOfStackTraces() {
		return stackTraceMapping.size();
	}
	
	/**
	 * Ids come from the counter shared by all getShared copies, so they do not repeat within that
	 * group.
	 */
	public int getFreeStackTraceId() {
		return stackTraceIdHolder.getNextId();
	}
	
	public StackTrace getStackTrace(final ByteConverter byteConverter) {
		// Stack trace ids are read as 4-byte values, unlike the 8-byte ids of classes, loaders and
		// methods.
		final int originalId = byteConverter.readInt32();
		final StackTrace result = getStackTraceOfOriginalId(originalId);
		return result;
	}
	
	public StackTrace getStackTraceOfOriginalId(final int originalId) {
		final int realId;
		synchronized (this) {
			// Translation runs under the lock because addId2Id2Mapping may replace the array; with
			// offset 0 and length 10000, original id 12000 returns null, as does any id below the
			// offset.
			final int mappingId = originalId - stackTraceId2IdOffset;
			if (mappingId < 0 || mappingId >= stackTraceId2IdMapping.length) {
				return null;
			}
			realId = stackTraceId2IdMapping[mappingId];
		}
		if (realId == -1) {
			return null;
		}
		// Only the translation needs the lock; the lookup in the shared table happens outside it.
		final StackTrace stackTrace = stackTraceMapping.getStackTrace(realId);
		assert stackTrace != null;
		return stackTrace;
	}
	
	public void addStackTrace(final ByteConverter byteConverter) {
		final int origStackTraceId = byteConverter.readInt32();
		// Stream ids must be positive because 0 is the empty stack trace.
		assert origStackTraceId > 0;
		// A fresh id is taken before knowing whether the trace is a duplicate; if it is, that id
		// is never stored anywhere.
		final int stackTraceId = getFreeStackTraceId();
		final StackTrace stackTrace = StackTrace.createStackTrace(stackTraceId, byteConverter, this, ignoringLineNrs);
		// Stack traces are deduplicated by content: if an equal one is already in the shared
		// table, the original id is mapped to its existing id, otherwise the new trace is added
		// and mapped to its fresh id.
		final int oldId = stackTraceMapping.getId(stackTrace);
		if (oldId != -1) {
			addId2Id2Mapping(origStackTraceId, oldId);
		} else {
			stackTraceMapping.add(stackTrace);
			addId2Id2Mapping(origStackTraceId, stackTrace.getId());
		}
	}
	
	/**
	 * Drops all id translations, including 0 to 0; the offset of -1 makes the next
	 * addId2Id2Mapping adopt its original id as the base. After a reset and then adding original
	 * id 500, index 0 holds 500's translation and a lookup of 499 returns null.
	 */
	public synchronized void resetStackTraceId2IdMapping() {
		stackTraceId2IdMapping = new int[10000];
		stackTraceId2IdOffset = -1;
	}
	
	//--------------------------------------------------------------------------

	public int getNrOfSharedClosures() {
		return sharedClosureMapping.size();
	}
	
	public SharedClosureObject[] getSharedClosures() {
		return sharedClosureMapping.toArray();
	}
	
	//--------------------------------------------------------------------------

	public int getNrOfSharingDomains() {
		return sharingDomainTable.size();
	}
	
	//--------------------------------------------------------------------------

	public SharedClosureObject getSharedClosureObject(final ByteConverter byteConverter) {
		final long sharedClosureId = byteConverter.readInt64();
		final SharedClosureObject result = getSharedClosureObject(sharedClosureId);
		return result;
	}
	
	public SharedClosureObject getSharedClosureObject(final long id) {
		final SharedClosureObject result = sharedClosureMapping.getSharedClosureObject(id);
		assert result != null || id == 0;
		return result;
	}
	
	public void addSharedClosureObject(final ByteConverter byteConverter) {
		final SharedClosureObject sharedClosureObject = new SharedClosureObject(byteConverter, this);
		final long sharedClosureId = sharedClosureObject.getId();
		if (sharedClosureMapping.getSharedClosureObject(sharedClosureId) == null) {
			sharedClosureMapping.add(sharedClosureObject);
		}
	}
	
	//--------------------------------------------------------------------------
	
	public synchronized ThreadInfo getThreadInfo(final int threadId) {
		// An unknown thread id gets a ThreadInfo from ThreadInfo.threadStarted, which is stored so
		// later calls return that same object.
		final Integer key = new Integer(threadId);
		ThreadInfo threadInfo = threadMapping.get(key);
		if (threadInfo == null) {
			threadInfo = ThreadInfo.threadStarted(threadId);
			setThreadInfo(threadInfo);
		}
		return threadInfo;
	}
	
	public synchronized void setThreadInfo(final ThreadInfo threadInfo) {
		// Replaces any ThreadInfo already stored for the same thread id.
		final Integer key = new Integer(threadInfo.getThreadId());
		threadMapping.put(key, threadInfo);
	}
	
	public synchronized void removeThreadInfo(final int threadId) {
		final Integer key = new Integer(threadId);
		threadMapping.remove(key);
	}
	
	//--------------------------------------------------------------------------
	
	private synchronized void addId2Id2Mapping(int id1, int id2) {
		// The first id added after a reset becomes the offset, and every later id is indexed
		// relative to it.
		if (stackTraceId2IdOffset < 0) {
			stackTraceId2IdOffset = id1;
		}
		final int arrayIndex = id1 - stackTraceId2IdOffset;
		// Grows by 1.5x, or to just past the index when that is larger.
		if (arrayIndex >= stackTraceId2IdMapping.length) {
			// E.g. length 10000 and index 12000 grows to 15000, while index 20000 grows to 20001.
			final int newMappingLen = Math.max((int) (stackTraceId2IdMapping.length * 1.5), arrayIndex + 1);
			final int[] newMapping = new int[newMappingLen];
			System.arraycopy(stackTraceId2IdMapping, 0, newMapping, 0, stackTraceId2IdMapping.length);
			stackTraceId2IdMapping = newMapping;
		}
		// Adding the same original id again overwrites its earlier translation.
		stackTraceId2IdMapping[arrayIndex] = id2;
	}

	//--------------------------------------------------------------------------
	
	/**
	 * this is needed to find new, previously unknown stack traces
	 */
	private final StackTraceHashTableImpl stackTraceMapping;
	
	/**
	 * used to map old, unqualified to new (qualified) stack trace 
	 * ids.
	 */
	private int[] stackTraceId2IdMapping;
	/**
	 * Original id that array index 0 stands for; -1 until the first translation after a reset.
	 */
	private int stackTraceId2IdOffset;
	
	/**
	 * used to create new stack trace ids
	 */
	private final StackTraceIdHolder stackTraceIdHolder;
	
	/**
	 * to store the current stack trace of each thread
	 */
	private final Map<Integer, ThreadInfo> threadMapping;

	private final ClassObjectHashTable classMapping;

	private final ClassLoaderObjectHashTable classLoaderMapping;

	private final MethodObjectHashTableImpl methodMapping;

	private final SharedClosureObjectHashTable sharedClosureMapping;

	private final UTF8StringTable stringTable;
	
	private final SharedClosureVersionTable sharedClosureVersionTable; 

	private final SharingDomainObjectTable sharingDomainTable;
	
	/**
	 * Passed to StackTrace.createStackTrace for each stack trace read from the stream.
	 */
	private final boolean ignoringLineNrs;
	
	private final MethodLocationHashTableImpl methodLocationMapping;
	
	//--------------------------------------------------------------------------

	private static final class StackTraceHashTableImpl extends StackTraceHashTable {

		/**
		 * StackTrace carries two link fields, nextId and nextStackTrace, and these hooks let the
		 * base table read and write each of them separately.
		 */
		protected StackTrace getNextId(final StackTrace stackTrace) {
			return stackTrace.nextId;
		}
		
		protected StackTrace getNextStackTrace(final StackTrace stackTrace) {
			return stackTrace.nextStackTrace;
		}
		
		protected void setNextId(final StackTrace stackTrace, final StackTrace next) {
			stackTrace.nextId = next;
		}
		
		protected void setNextStackTrace(final StackTrace stackTrace, final StackTrace next) {
			stackTrace.nextStackTrace = next;
		}

	}
	
	//--------------------------------------------------------------------------

	private static final class MethodObjectHashTableImpl extends MethodObjectHashTable {

		/**
		 * Chains method objects through MethodObject's own next field.
		 */
		protected MethodObject getNext(final MethodObject methodObject) {
			return methodObject.getNext();
		}
		
		protected void setNext(final MethodObject methodObject, final MethodObject next) {
			methodObject.setNext(next);
		}
		
	}
	
	//--------------------------------------------------------------------------
	
	private static final class MethodLocationHashTableImpl extends MethodLocationHashTable {

		/**
		 * MethodLocation's constructor is package-private, so the table in the util package needs
		 * this factory to create entries.
		 */
		protected MethodLocation newMethodLocation(final MethodObject methodObject, final int lineNumber) {
			return new MethodLocation(methodObject, lineNumber);
		}
		
		protected MethodLocation getNext(final MethodLocation methodLocation) {
			return methodLocation.getNext();
		}
		
		protected void setNext(final MethodLocation methodLocation, final MethodLocation next) {
			methodLocation.setNext(next);
		}
		
	}
	
	//--------------------------------------------------------------------------
	
}
