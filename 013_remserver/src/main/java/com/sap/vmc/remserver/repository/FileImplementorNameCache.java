/*
 * Maps a remote function module name to its implementing class by reading a properties file on
 * each call, with the path taken from vmc.rfccontainer.rfmDefFile or defaulting to
 * rfm_definition.properties. A found class name is paired with FILE_MODULENAME; a missing key,
 * missing file or unreadable file yields null, and the file errors are logged.
 */
package com.sap.vmc.remserver.repository;

import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;
import com.sap.vmc.remserver.DefinedSystemProperties;
import com.sap.vmc.remserver.ResourceKeys;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * A file-based implementor name cache. Gets filename from system property.
 */
public class FileImplementorNameCache extends ImplementorNameCache
		implements DefinedSystemProperties, ResourceKeys {

	private static final String RFM_DEF_FILE_DEFAULT = "rfm_definition.properties";
	private static final Location LOC = Location
			.getLocation("com.sap.vmc.remserver.FileImplementorNameCache");

	private static final LocalizableCategory CAT = LocalizableCategory
			.getCategory("/System/Server", "RemoteFunctionCall");

	private String filename = null;

	public ImplementorDescription lookupImplementor(String rfmName) {
		String implClassname = null;
		Properties props = new Properties();

		// Read on every call, so the file can be edited between lookups; the field is kept only
		// for toString.
		filename = System.getProperty("vmc.rfccontainer.rfmDefFile", RFM_DEF_FILE_DEFAULT);

		try {
			FileInputStream stream = new FileInputStream(filename);
			props.load(stream);
			stream.close();
			implClassname = props.getProperty(rfmName);
		} catch (FileNotFoundException fex) {
			CAT.logThrowable(400, LOC, "SVMCRT_RFC_CONTAINER", 6,
					"File &1 not found", filename, fex);
		} catch (IOException iex) {
			CAT.logThrowable(400, LOC, "SVMCRT_RFC_CONTAINER", 7,
					"File &1 is not readable", filename, iex);
		}

		// A null here makes the base class lookup cache an empty description for this name.
		return (implClassname == null ? null : new ImplementorDescription(
				implClassname, FILE_MODULENAME));
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getClass().getName() + "[filename=<" + this.filename + ">]";
	}

}
