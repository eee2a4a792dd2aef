package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.core.monitor.vm.VmTraceFlagsSet;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * VM state read from a diagnosis buffer; programName is not part of the buffer and stays null
 * until setProgramName is called.
 */
public class VmStateInfoImpl implements VmStateInfo  {

	private final int vmIndex;
	private final int state;
	private final int type;
	private final int traceFlags1;
	private final long traceFlags2;
	private final int jitTraceFlags;
	private final int pid;
	private String programName;
	private VmTraceFlagsSet traceFlags;

	/**
	 * Package private constructor, obtains data from buffer.
	 * @param reader Diagnosis buffer.
	 * @throws IOException
	 */
	/* package */
	VmStateInfoImpl(DiagBufReader reader) throws IOException {
		// Raw trace flags arrive as three words, an int, a long and an int, read in that order.
		reader.readNodeStart("VmStateInfo");
		this.vmIndex = reader.readInt();
		this.state = reader.readInt();
		this.type = reader.readInt();
		this.traceFlags1 = reader.readInt();
		this.traceFlags2 = reader.readLong();
		this.jitTraceFlags = reader.readInt();
		this.pid = reader.readInt();
		reader.readNodeEnd("VmStateInfo");
	}

	/**
	 * Returns the index of the running VM.
	 * @return Index of the running virtual machine
	 */
	public int getVmIndex() {
		return this.vmIndex;
	}

	/**
	 * Returns the VM state as seen from the operating system (process).
	 * @return State of the VM as seen from the operating system.
	 */
	public int getState() {
		return this.state;
	}


	/**
	 * Returns the VM type.
	 * @return Virtual machine type.
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * Returns the VM trace flags, built lazily from the three raw flag words.
	 * 
	 * @return VM trace flags.
	 */
	public VmTraceFlagsSet getTraceFlags() {
		// Built on first call and cached; the raw words are final, so the cached set never goes
		// stale.
		if (traceFlags == null) {
			traceFlags = new VmTraceFlagsSet();

			// Bits of traceFlags1 map to flags 0..31, traceFlags2 to 32..95, and jitTraceFlags to
			// 96..127. For example bit 3 of traceFlags2 becomes flag 35.
			for (int i = 0; i < 32; ++i) {
				if ((traceFlags1 & (1 << i)) != 0) {
					this.traceFlags.setFlag(i);
				}
			}

			for (int i = 0; i < 64; ++i) {
				if ((traceFlags2 & (1L << i)) != 0) {
					this.traceFlags.setFlag(32 + i);
				}
			}

			for (int i = 0; i < 32; ++i) {
				if ((this.jitTraceFlags  & (1 << i)) != 0) {
					this.traceFlags.setFlag(96 + i);
				}
			}
		}
		return this.traceFlags;
	}

	/**
	 * The name of the program that is running in the VM.
	 * @return Name of the program running in the VM.
	 */
	public String getProgramName() {
		return this.programName;
	}

	/**
	 * The VM process id.
	 * @return Id of the VM process.
	 */
	public int getPid() {
		return this.pid;
	}

	/** 
	 * @see com.sap.vmc.core.monitor.vm.VmStateInfo#setProgramName(java.lang.String)
	 */
	public void setProgramName(String pgmName) {
		this.programName = pgmName;
	}
}
