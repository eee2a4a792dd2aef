package com.sap.vmc.core.impl.generic.monitor;

import com.sap.vmc.core.impl.generic.sharing.SharedClosureImpl;
import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DirectDiagProvider;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;

/**
 * A stock Java VM has no shared pool, JIT or class dictionary to report: it answers no diagnostic
 * request (null), so the snapshots read as empty; only the statistics of the shared intern table
 * are answered as those of a VM without one (default implementation, no segments). The names of
 * the shared closures come directly from the in-process closure table.
 */
public class DiagProviderImpl implements DiagProvider, DirectDiagProvider {

	public String[] getSharedClosureNames() {
		return vmNames(SharedClosureImpl.findNamesByPrefix(""), 0);
	}

	/** The names below the prefix, then one entry "C;<n>" with the number of all closures. */
	public String[] getSharedClosureNames(String prefix, boolean rootScan) {
		// A root scan wants names from the root, so a prefix without a leading '/' gets one.
		if (rootScan && !prefix.startsWith("/")) {
			prefix = "/" + prefix;
		}
		String[] names = vmNames(SharedClosureImpl.findNamesByPrefix(prefix), 1);
		// The slot left free by vmNames(..., 1) holds the count of all closures, not only of those
		// below the prefix.
		names[names.length - 1] = "C;" + SharedClosureImpl.findNamesByPrefix("").length;
		return names;
	}

	/**
	 * The names in the VM's layout, "<domain>/C_" or "/M_" and the closure's name encoded (the
	 * generic closure table holds it plain), with room for more entries at the end.
	 */
	private static String[] vmNames(String[] fullNames, int more) {
		String[] names = new String[fullNames.length + more];
		for (int n = 0; n < fullNames.length; n++) {
			String name = fullNames[n];
			int c = name.indexOf("/C_"), m = name.indexOf("/M_");
			// Whichever marker, '/C_' or '/M_', occurs first is used. A name with neither is kept
			// as it is.
			int type = (c < 0 || (m >= 0 && m < c)) ? m : c;
			// Only the part after the marker is encoded: '/dom/C_x' keeps '/dom/C_' and encodes
			// 'x'.
			names[n] = type < 0 ? name : name.substring(0, type + 3) + SharingDomain.encode(name.substring(type + 3));
		}
		return names;
	}

	public byte[] getDiagnosticInfo(byte[] request) {
		try {
			DiagBufReader reader = new DiagBufReader(request);
			reader.readNodeStart("DIAGREQUEST");
			// Any other request, or one that cannot be read, gets null.
			if (!"sharedPool.internStatistics".equals(reader.readString())) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		DiagBufWriter writer = new DiagBufWriter();
		writer.writeNodeStart("SHAREDINTERNSTATISTICS");
		// These are the statistics of a VM without a shared intern table: false, an empty segment
		// list and a long 0.
		writer.writeBoolean(false);
		writer.writeNodeStart("SEGLIST");
		writer.writeNodeEnd("SEGLIST");
		writer.writeLong(0);
		writer.writeNodeEnd("SHAREDINTERNSTATISTICS");
		return writer.close();
	}
}
