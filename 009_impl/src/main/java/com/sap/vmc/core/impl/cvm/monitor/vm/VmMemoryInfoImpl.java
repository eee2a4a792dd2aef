package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * Memory and garbage collection figures read once from a diagnosis buffer; all fields are final.
 */
public class VmMemoryInfoImpl implements VmMemoryInfo {
	
	private final long memoryConsumption;
	private final long memoryAllocation;
	private final long javaHeapMemoryConsumption;
	private final long javaHeapMemoryAllocation;
	private final long classMemoryConsumption;
	private final long classMemoryAllocation;
	private final long codeMemoryConsumption;
	private final long codeMemoryAllocation;
	private final long miscMemoryConsumption;
	private final long miscMemoryAllocation;
	private final long sharedPoolSize;
	private final long sharedMemoryConsumption;
	private final long sharedMemoryAllocation;
	private final long sharedClassMemoryConsumption;
	private final long sharedClassMemoryAllocation;
	private final long sharedCodeMemoryConsumption;
	private final long sharedCodeMemoryAllocation;
	private final long sharedDataMemoryConsumption;
	private final long sharedDataMemoryAllocation;
	private final long sharedMiscMemoryConsumption;
	private final long sharedMiscMemoryAllocation;
	private final long oldGenFilled50Counter;
	private final long oldGenFilled75Counter;
	private final long oldGenFilled90Counter;
	private final long gcCpuTime;
	private final long gcPageFaults;
	private final long gcNr;
	private final long fullGcNr;
	
	/**
	 * Package private constructor, obtains data from buffer.
	 * @param reader Diagnosis buffer.
	 * @throws IOException
	 */
	VmMemoryInfoImpl (DiagBufReader reader) throws IOException {
		// The read order below is the buffer layout and differs from the field declaration order:
		// all five consumption values come first, then the five allocation values.
		reader.readNodeStart ("VmMemoryInfo");
		
		this.memoryConsumption = reader.readLong ();
		this.javaHeapMemoryConsumption = reader.readLong ();
		this.classMemoryConsumption = reader.readLong ();
		this.codeMemoryConsumption = reader.readLong ();
		this.miscMemoryConsumption = reader.readLong ();
		this.memoryAllocation = reader.readLong ();
		this.javaHeapMemoryAllocation = reader.readLong ();
		this.classMemoryAllocation = reader.readLong ();
		this.codeMemoryAllocation = reader.readLong ();
		this.miscMemoryAllocation = reader.readLong ();
		// The shared pool block follows the same pattern: pool size, five shared consumption
		// values, then five shared allocation values.
		this.sharedPoolSize = reader.readLong ();
		this.sharedMemoryConsumption = reader.readLong ();
		this.sharedClassMemoryConsumption = reader.readLong ();
		this.sharedCodeMemoryConsumption = reader.readLong ();
		this.sharedDataMemoryConsumption = reader.readLong ();
		this.sharedMiscMemoryConsumption = reader.readLong ();
		this.sharedMemoryAllocation = reader.readLong ();
		this.sharedClassMemoryAllocation = reader.readLong ();
		this.sharedCodeMemoryAllocation = reader.readLong ();
		this.sharedDataMemoryAllocation = reader.readLong ();
		this.sharedMiscMemoryAllocation = reader.readLong ();
		// Counters and garbage collection totals come last, after the shared pool block.
		this.oldGenFilled50Counter = reader.readLong();
		this.oldGenFilled75Counter = reader.readLong();
		this.oldGenFilled90Counter = reader.readLong();
		this.gcCpuTime = reader.readLong();
		this.gcPageFaults = reader.readLong();
		this.gcNr = reader.readLong();
		this.fullGcNr = reader.readLong();

		reader.readNodeEnd ("VmMemoryInfo");
	}

	
	/**
	 * Returns the amount of memory consumed by the VM.
	 * @return Memory consumed by the VM.
	 */
	public long getMemoryConsumption() {
		return this.memoryConsumption;
	}

	/**
	 * Returns the amount of memory the VM has requested from the
	 * operating system (not including the used shared pool).
	 * @return Memory allocated by the VM.
	 */
	public long getMemoryAllocation() {
		return this.memoryAllocation;
	}
	
	/**
	 * Returns the amount of memory in the JVM heap.
	 * @return Memory in the JVM heap.
	 */
	public long getJavaHeapMemoryConsumption() {
		return this.javaHeapMemoryConsumption;
	}

	/**
	 * Returns the amount of memory allocated for the JVM heap.
	 * @return Memory allocated for the JVM heap.
	 */
	public long getJavaHeapMemoryAllocation() {
		return this.javaHeapMemoryAllocation;
	}
	
	
	/**
	 * Returns the amount of memory required for storing class information.
	 * @return Memory required for storing class information.
	 */
	public long getClassesMemoryConsumption() {
		return this.classMemoryConsumption;
	}
	
	/**
	 * Returns the amount of memory allocated for storing class information.
	 * @return Memory allocated for storing class information.
	 */
	public long getClassesMemoryAllocation() {
		return this.classMemoryAllocation;
	}
	
	/**
	 * Returns the amount of memory used for the interpreter and dynamic compiler.
	 * @return Storage used for the interpreter and dynamic compiler.
	 */
	public long getCodeMemoryConsumption() {
		return this.codeMemoryConsumption;
	}
	
	/**
	 * Returns the amount of memory allocated by the interpreter and dynamic 
	 * compiler.
	 * @return Memory allocated by the interpreter and dynamic compiler.
	 */
	public long getCodeMemoryAllocation() {
		return this.codeMemoryAllocation;
	}
	
	/**
	 * Returns the amount of memory used internally for stack frames and
	 * object headers (monitors, identity hash codes, etc. ). 
	 * @return Memory required to meet organizational needs.
	 */
	public long getMiscMemoryConsumption() {
		return this.miscMemoryConsumption;
	}
	
	/**
	 * Returns the amount of memory allocated for stack frames and
	 * object headers (monitors, identity hash codes, etc. ). 
	 * @return Memory allocated for organizational memory.
	 */
	public long getMiscMemoryAllocation() {
		return this.miscMemoryAllocation;
	}
	
	/**
	 * Returns the size of the shared memory pool.
	 * @return Size of the shared memory pool.
	 */
	public long getSharedPoolSize() {
		return this.sharedPoolSize;
	}
	
	/**
	 * Returns the total memory consumed in the shared memory pool.
	 * @return Memory consumed in the shared memory pool.
	 */
	public long getSharedMemoryConsumption() {
		return this.sharedMemoryConsumption;
	}

	/**
	 * Returns the total memory allocated in the shared memory pool.
	 * @return Memory allocated in the shared memory pool.
	 */
	public long getSharedMemoryAllocation() {
		return this.sharedMemoryAllocation;
	}
	
	/**
	 * Returns the total memory consumed for class information in the
	 * shared memory pool.
	 * @return Class information consumed in the shared memory pool.
	 */
	public long getSharedClassesMemoryConsumption() {
		return this.sharedClassMemoryConsumption;
	}
	
	/**
	 * Returns the total memory allocated for class information in the
	 * shared memory pool.
	 * @return Class information allocated in the shared memory pool.
	 */
	public long getSharedClassesMemoryAllocation() {
		return this.sharedClassMemoryAllocation;
	}
	
	/**
	 * Returns the total memory consumed for code in the shared memory pool.
	 * @return Code consumed in the shared memory pool.
	 */
	public long getSharedCodeMemoryConsumption() {
		return this.sharedCodeMemoryConsumption;
	}

	/**
	 * Returns the total memory allocated for code in the shared memory pool.
	 * @return Code allocated in the shared memory pool.
	 */
	public long getSharedCodeMemoryAllocation() {
		return this.sharedCodeMemoryAllocation;
	}
	
	/**
	 * Returns the total memory consumed for data in the shared memory pool.
	 * @return Data consumed in the shared memory pool.
	 */
	public long getSharedDataMemoryConsumption() {
		return this.sharedDataMemoryConsumption;
	}
	
	/**
	 * Returns the total memory allocated for data in the shared memory pool.
	 * @return Data allocated in the shared memory pool.
	 */
	public long getSharedDataMemoryAllocation() {
		return this.sharedDataMemoryAllocation;
	}
	
	/**
	 * Returns the total memory consumed for organizational memory in the 
	 * shared memory pool.
	 * @return Memory consumed for organizational memory in the shared memory
	 * pool.
	 */
	public long getSharedMiscMemoryConsumption() {
		return this.sharedMiscMemoryConsumption;
	}
	
	/**
	 * Returns the total memory allocated for organizational memory in the 
	 * shared memory pool.
	 * @return Memory allocated for organizational memory in the shared memory
	 * pool.
	 */
	public long getSharedMiscMemoryAllocation() {
		return this.sharedMiscMemoryAllocation;
	}
	
	/**
	 * Returns the total number of times the Java heap was filled up to 50% or 
	 * more.
	 * @return Number of times the Java heap was filled up to 50% or more.
	 */
	public long getOldGenFilled50Counter() {
		return this.oldGenFilled50Counter;
	}

	/**
	 * Returns the number of times the Java heap was filled up to 75% or more.
	 * @return Number of times the Java heap was filled up to 75% or more.
	 */
	public long getOldGenFilled75Counter() {
		return this.oldGenFilled75Counter;
	}
	
	/**
	 * Returns the  number of times the Java heap was filled up to 90% or more.
	 * @return Number of times the Java heap was filled up to 90% or more.
	 */
	public long getOldGenFilled90Counter() {
		return this.oldGenFilled90Counter;
	}
	
	/**
	 * Returns the total cpu time of garbage collections.
	 * @return The total cpu time of garbage collections.
	 */
	public long getGcCpuTime() {
		return this.gcCpuTime;
	}
	
	/**
	 * Returns the total number of garbage collection pagefaults.
	 * @return The total number of garbage collection pagefaults.
	 */
	public long getGcPageFaults() {
		return this.gcPageFaults;
	}
	
	/**
	 * Returns the total number of garbage collections that were performed.
	 * @return The total number of garbage collections that were performed.
	 */
	public long getGcNr() {
		return this.gcNr;
	}
	
	/**
	 * Returns the total number of full garbage collections that were performed.
	 * @return The total number of full garbage collections that were performed.
	 */
	public long getFullGcNr() {
		return this.fullGcNr;
	}
	
	
}
