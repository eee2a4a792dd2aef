/*
 * Output stream that discards every byte passed to write(int).
 */
package com.sap.vmc.core.impl.generic.monitor.profiling;

import java.io.OutputStream;

public class OutputStreamImpl extends OutputStream {
	public void write(int b) {}
}
