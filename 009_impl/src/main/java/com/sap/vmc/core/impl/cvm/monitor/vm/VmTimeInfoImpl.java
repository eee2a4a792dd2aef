package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.VmTimeInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * The time info of a VM, read from the VM's buffer: node "VmTimeInfo" with the last used time, the
 * cpu, system, user and processing time (longs).
 */
public class VmTimeInfoImpl implements VmTimeInfo {
	/**
	 * This field is not final because setLastUsedTime may replace the value read from the buffer.
	 */
	private long lastUsedTime;
	private final long cpuTime;
	private final long systemTime;
	private final long userTime;
	private final long processingTime;

	VmTimeInfoImpl(DiagBufReader reader) throws IOException {
		reader.readNodeStart("VmTimeInfo");
		// The node holds five longs in this order. All share one type, so a swapped read would go
		// unnoticed.
		this.lastUsedTime = reader.readLong();
		this.cpuTime = reader.readLong();
		this.systemTime = reader.readLong();
		this.userTime = reader.readLong();
		this.processingTime = reader.readLong();
		reader.readNodeEnd("VmTimeInfo");
	}

	public long getLastUsedTime() {
		return this.lastUsedTime;
	}

	/** Sets the last used time where the VM keeps it apart from the buffer (dwj). */
	public void setLastUsedTime(long lastUsedTime) {
		this.lastUsedTime = lastUsedTime;
	}

	public long getCpuTime() {
		return this.cpuTime;
	}

	public long getSystemTime() {
		return this.systemTime;
	}

	public long getUserTime() {
		return this.userTime;
	}

	public long getProcessingTime() {
		return this.processingTime;
	}
}
