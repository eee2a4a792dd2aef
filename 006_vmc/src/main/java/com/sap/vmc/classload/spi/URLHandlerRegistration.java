package com.sap.vmc.classload.spi;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Ensures that the URL handler packages are registered as
 * <code>java.protocol.handler.pkgs</code>.
 */
public class URLHandlerRegistration {

	/**
	 * Property name: <code>java.protocol.handler.pkgs</code>.
	 */
	static public final String PROPERTY_NAME = "java.protocol.handler.pkgs";

	/**
	 * Property value part: <code>com.sap.vmc.classload.impl.protocol</code>.
	 */
	static public final String PACKAGE_PREFIX = "com.sap.vmc.classload.impl.protocol";

	/**
	 * Registers URL packages. Subsequent invocations are ignored.
	 */
	static public void register(){
		// The entries are separated by '|'. An unset property is treated as empty.
		String packages = System.getProperty(PROPERTY_NAME, "");
		if(packages.length() > 0){
			// The prefix counts as present only as a whole entry, which means bounded by the start
			// or a '|' and by the end or a '|'. For example,
			// "x|com.sap.vmc.classload.impl.protocol" returns unchanged.
			int index = packages.indexOf(PACKAGE_PREFIX);
			if(index == 0 || index > 0
				&& packages.charAt(index - 1) == '|'){
				index += PACKAGE_PREFIX.length();
				if(index >= packages.length() || packages.charAt(index) == '|')
					return;
			}
			// Any existing value is kept and the prefix is appended last. For example, "x" becomes
			// "x|com.sap.vmc.classload.impl.protocol".
			packages += '|';
		}
		packages += PACKAGE_PREFIX;
		System.setProperty(PROPERTY_NAME, packages);
	}



	/**
	 * Registers URL packages using a privileged action. Subsequent invocations
	 * are ignored.
	 */
	static public void registerPrivileged(){
		// This runs register with this class's own permissions, so callers without permission to
		// set properties can still register.
		AccessController.doPrivileged(new PrivilegedAction(){
			@Override
			public Object run(){
				register();
				return null;
			}
		});
	}


}
