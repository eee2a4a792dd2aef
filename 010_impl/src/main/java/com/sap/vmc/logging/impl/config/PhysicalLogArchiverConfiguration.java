/*
 * Parses an archiver element: the implementing class, the destination, and a Configuration value
 * that must have the form n=<integer>, which is stored as maxCount. A missing node or a malformed
 * value ends in WrongConfigException.
 */
package com.sap.vmc.logging.impl.config;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.logging.impl.service.LoggingService;

public class PhysicalLogArchiverConfiguration extends AbstractSharedElementConfiguration implements ResourceKeys {

    /**
     * Name of the class implementing the physical log archiver class.
     */
    private String className;
    
    /**
     * Destination description of the archive.
     */
    private String destinationDescription;
    
    /**
     * Maximum count, parsed from the "n=" configuration value.
     */
    private int maxCount;
    
	public PhysicalLogArchiverConfiguration(SharedConfiguration shConfig, String name, ConfigNode cn) throws WrongConfigException {
		super(shConfig, name);
		try {
			ConfigNode attr = cn.getChildNode("Classname");
			className = attr.getString();
			attr = cn.getChildNode("Destination");
			destinationDescription = attr.getString();
			if (className == null || destinationDescription == null) {
				throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX16"));
			}
			attr = cn.getChildNode("Configuration");
			// Lower-casing lets "N=5" pass the prefix check. A missing Configuration node or value
			// throws NullPointerException here, which the outer handler converts.
			String config = attr.getString().toLowerCase();
			if (!config.startsWith("n=")) {
				throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX16"));
			} else {
				try {
					// Everything after the two-character prefix must parse as an int: "n=10" gives
					// 10, while "n=" or "n=ten" is rejected.
					maxCount = Integer.parseInt(config.substring(2));
				} catch (NumberFormatException e) {
					throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX16"));
				}
			}
		} catch (NullPointerException nex) {
			throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX16"));
		}
	}
	
	public String getDestinationDescription() {
		return destinationDescription;
	}
	
	public String getArchiverClassName() {
		return className;
	}
	
	public int getMaxCount() {
		return maxCount;
	}
}
