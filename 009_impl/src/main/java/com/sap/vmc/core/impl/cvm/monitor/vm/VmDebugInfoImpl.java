package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.PortRange;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * The debug info of a VM, read from the VM's buffer: node "VmDebugInfo" with debug-on-demand
 * support (boolean), the default port range (from, to), the debug state and port (ints) and the
 * application debugging flag (boolean).
 */
public class VmDebugInfoImpl implements VmDebugInfo {
	private final boolean debugOnDemandSupported;
	private final PortRange defaultPortRange;
	private final int debugState;
	private final int debugPort;
	private final boolean applDebuggingFlag;

	VmDebugInfoImpl(DiagBufReader reader) throws IOException {
		reader.readNodeStart("VmDebugInfo");
		this.debugOnDemandSupported = reader.readBoolean();
		// Arguments evaluate left to right, so the first int in the buffer becomes PortRange's
		// first argument (from) and the second its second (to).
		this.defaultPortRange = new PortRange(reader.readInt(), reader.readInt());
		this.debugState = reader.readInt();
		// debugState and debugPort are both ints, so nothing but the read order keeps them apart.
		this.debugPort = reader.readInt();
		this.applDebuggingFlag = reader.readBoolean();
		reader.readNodeEnd("VmDebugInfo");
	}

	public boolean isDebugOnDemandSupported() {
		return this.debugOnDemandSupported;
	}

	public PortRange getDefaultDebugPortRange() {
		return this.defaultPortRange;
	}

	public int getDebugState() {
		return this.debugState;
	}

	public int getDebugPort() {
		return this.debugPort;
	}

	public boolean getApplDebuggingFlag() {
		return this.applDebuggingFlag;
	}
}
