/*
 * Options read once when a ProfilingSession is built; ignoring line numbers is off by default.
 */
package com.sap.vmc.profiling;

public class SessionConfiguration {

	private boolean ignoringLineNrs;
	
	public SessionConfiguration() {
		this.ignoringLineNrs = false;
	}

	public boolean isIgnoringLineNrs() {
		return ignoringLineNrs;
	}

	public void setIgnoringLineNrs(boolean ignoringLineNrs) {
		this.ignoringLineNrs = ignoringLineNrs;
	}

}
