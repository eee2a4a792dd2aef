/*
 * Exposes a util-side check through the vmc-side check interface by forwarding both isTraceOn
 * overloads unchanged to the wrapped check.
 */
package com.sap.util.monitor.jarm.sat.impl;

import com.sap.vmc.monitor.jarm.sat.ISatCheck;

/**
 * sat check proxy
 *  
 */
public class SatCheckProxy implements ISatCheck {

	private com.sap.util.monitor.jarm.sat.ISatCheck delegate;
	
	/**
	 * Package-private, so proxies are built only inside this package.
	 */
	SatCheckProxy(com.sap.util.monitor.jarm.sat.ISatCheck delegate) {
		this.delegate = delegate;
	}
	
	public boolean isTraceOn(String userName, String reqName) {
		return delegate.isTraceOn(userName, reqName);
	}
	
	public boolean isTraceOn(String userName, String reqName, long duration, int outData) {
		return delegate.isTraceOn(userName, reqName, duration, outData);
	}
}
