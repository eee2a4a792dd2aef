/*
 * Reads one physical log definition from a ConfigNode: its writer, resolved to an index in the
 * shared configuration, an optional flush severity, an indexing flag, and filters looked up by
 * name. Construction fails with WrongConfigException when a required node is missing, a filter
 * name does not resolve, or the writer index is negative.
 */
package com.sap.vmc.logging.impl.config;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.Severity;
import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.logging.impl.logical.Filter;
import com.sap.vmc.logging.impl.service.LoggingService;

public class PhysicalLogConfiguration extends AbstractSharedElementConfiguration implements ResourceKeys {
	private Filter[] filters;
	private int physicalLogWriterIndex;
	private int flushSeverity;
	private boolean createIndex;

	public PhysicalLogConfiguration(SharedConfiguration shConfig, String name, ConfigNode cn)
		throws WrongConfigException {
		super(shConfig, name);
		try {
			ConfigNode attr = cn.getChildNode("Writer");
			// A missing Writer node throws NullPointerException here. A negative writer index is
			// only rejected after the try block.
			physicalLogWriterIndex = shConfig.getPhysicalLogWriterIndex(attr.getString());
			attr = cn.getChildNode("FlushMode");
			if (attr != null) {
				try {
					flushSeverity = Severity.parse(attr.getString());
				} catch (IllegalArgumentException iex) {
					// An unparseable FlushMode falls back to 0. With no FlushMode node at all, the
					// field keeps its default of 0.
					flushSeverity = 0;
				}
			}
			attr = cn.getChildNode("Indexing");
			if (attr != null) {
				createIndex = attr.getBoolean();
			} else {
				createIndex = false;
			}
			attr = cn.getChildNode("Filter");
			if (attr != null) {
				String[] filterNames = attr.getStringArray();
				if (filterNames != null && filterNames.length > 0) {
					filters = new Filter[filterNames.length];
					for (int i = 0; i < filterNames.length; i++) {
						filters[i] = shConfig.getFilter(filterNames[i]);
						if (filters[i] == null) {
							throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX20"));
						}
					}
				}
			}
			// Makes sure getFilters never returns null: no Filter node, or an empty name list,
			// yields an empty array.
			if (filters == null) {
				filters = new Filter[0];
			}
		} catch (NullPointerException ex) {
			throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX20"));
		}

		if (physicalLogWriterIndex < 0) {
			throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX20"));
		}
	}

	public Filter[] getFilters() {
		return filters;
	}
	
	public int getPhysicalLogWriterIndex() {
		return physicalLogWriterIndex;
	}
	
	public int getFlushSeverity() {
		return flushSeverity;
	}
	
	public boolean isIndexing() {
		return createIndex;
	}
}
