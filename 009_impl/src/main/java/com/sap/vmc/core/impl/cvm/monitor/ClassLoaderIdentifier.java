/*
 * Identifies class loaders for monitoring by their native address, which the delegate obtains from
 * VmNatives for a given loader.
 */
package com.sap.vmc.core.impl.cvm.monitor;

import com.sap.vmc.core.impl.cvm.monitor.vm.natives.VmNatives;

public class ClassLoaderIdentifier extends com.sap.vmc.core.monitor.ClassLoaderIdentifier {
	/**
     * The version number for serialization.
     *
     * @serial
     */
	private static final long serialVersionUID = 8876906458419091747L;
	
	public static final class ClassLoaderIdentifierDelegateImpl implements
	        ClassLoaderIdentifierDelegate {
		
		public long getAddress(ClassLoader cl) {
			return VmNatives.getClassLoaderAddress(cl);
		}
	}
    
}
