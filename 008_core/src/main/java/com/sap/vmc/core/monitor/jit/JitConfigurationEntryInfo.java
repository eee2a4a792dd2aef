package com.sap.vmc.core.monitor.jit;

import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * One parameter of the JIT configuration, as read from the VM's answer: four strings, the name, the
 * type, the default value and the value in force.
 */
public final class JitConfigurationEntryInfo {
	private String name;
	private String type;
	private String defaultValue;
	private String value;

	JitConfigurationEntryInfo(DiagBufReader reader) throws IOException {
		// Read in the order the answer holds them. Swapping two of these lines would swap the
		// fields' contents with no error.
		this.name         = reader.readString();
		this.type         = reader.readString();
		this.defaultValue = reader.readString();
		this.value        = reader.readString();
	}

	public String getName() {
		return this.name;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public String getValue() {
		return this.value;
	}

	public String toString() {
		return "JitConfigurationEntryInfo[" +
		       "name="           + this.name +
		       ", type="         + this.type +
		       ", defaultValue=" + this.defaultValue +
		       ", value="        + this.value +
		       "]";
	}
}
