package com.sap.vmc.logging.impl.config;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.Severity;
import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.logging.impl.logical.LogicalLogName;
import com.sap.vmc.logging.impl.physical.PhysicalLog;
import com.sap.vmc.logging.impl.service.LoggingService;

public class LogicalLogConfiguration extends AbstractSharedElementConfiguration implements ResourceKeys {

	private PhysicalLog[] physicalLogs;
	private int initialSeverity;
	private int flushSeverity;
	private boolean useKernelTraceLevel;

	/**
	 * PhysicalLogs is required, though it may be empty; InitialSeverity defaults to -1 and
	 * UseKernelTraceSeverity defaults to false.
	 */
	public LogicalLogConfiguration(SharedConfiguration shConfig, String name, ConfigNode cn) throws WrongConfigException {
		super(shConfig, name);
		String[] physLogNames;
		try {
			// get the names of the physical logs
			ConfigNode attr = cn.getChildNode("PhysicalLogs");
			physLogNames = attr.getStringArray();
			if (physLogNames == null) {
				throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX17"));
			}
			// get the initial severity (optional)
			attr = cn.getChildNode("InitialSeverity");
			if (attr != null) {
				initialSeverity = Severity.parse(attr.getString());
			} else {
				initialSeverity = -1;
			}
			// get the flag for using the kernel trace level as severity (optional)
			attr = cn.getChildNode("UseKernelTraceSeverity");
			if (attr != null) {
				useKernelTraceLevel = attr.getBoolean();
			} else {
				useKernelTraceLevel = false;
			}
		} catch (NullPointerException nex) {
			throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX17"));
		}
		// try getting physical logs from parent location, if none are configured
		if (physLogNames.length <= 0) {
			String[] splitName = new String[] { name, null };
			LogicalLogConfiguration pc = null;
			// find a parent with a logical log configuration
			do {
				// This overwrites splitName in place, so each pass moves up one level until
				// splitName[0] is null at the root.
				LogicalLogName.splitParentAndChildName(splitName[0], splitName);
				if (splitName[0] != null) {
					pc = shConfig.getLogicalLogConfiguration(splitName[0]);
				}
			} while (pc == null && splitName[0] != null);
			// No ancestor configuration was found, so there is nothing to inherit and the
			// configuration is rejected.
			if (pc == null) {
				throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX17"));
			}
			// The array is shared with the parent configuration, not copied.
			physicalLogs = pc.physicalLogs;
		} else {
			// get the physical logs
			physicalLogs = new PhysicalLog[physLogNames.length];
			for (int i = 0; i < physLogNames.length; i++) {
				physicalLogs[i] = shConfig.getPhysicalLog(physLogNames[i]);
				// An unknown physical log name rejects the whole configuration.
				if (physicalLogs[i] == null) {
					throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX17"));
				}
			}
		}
	}

	/**
	 * Returns a list of the physical logs the logical log name is configured for. Returns an array of length >=0.
	 * The array may not be written to, it is part of an immutable configuration object.
	 * 
	 * @return Array of physical logs.
	 */
	public PhysicalLog[] getPhysicalLogs() {
		return physicalLogs;
	}

	public int getInitialSeveritySetting() {
		return initialSeverity;
	}

	public int getFlushSeverity() {
		return flushSeverity;
	}
	
	public boolean isUsingKernelTraceLevelSeverity() {
		return useKernelTraceLevel;
	}
}
