/*
 * Satisfies the partner registration contract without storing anything: each method writes an
 * error through LOC and returns its failure value.
 */
package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.logging.Location;
import com.sap.vmc.monitor.jarm.IJarmListener;
import com.sap.vmc.monitor.jarm.IJarmPropsId;
import com.sap.vmc.monitor.jarm.IJarmRegistrationDelegate;
import com.sap.vmc.monitor.jarm.IStatProps;

/**
 * JarmRegistrationDelegate handles partner registration requests; communication
 * partners are not supported, so every request is logged as an error and rejected.
 * @see com.sap.vmc.monitor.jarm.IJarmRegistrationDelegate
 */
public class JarmRegistrationDelegate implements IJarmRegistrationDelegate {
	
	protected static Object partnersLock=new Object();	
	
	private Location LOC = Location.getLocation(JarmRegistrationDelegate.class);

	public boolean registerPartner(String partnerName, IJarmListener listener) {
		// Passes no properties to the three-argument form and turns its result into a boolean;
		// since that form returns null, this always returns false.
		return (registerPartner(partnerName,listener,null)==null?false:true);
	}

	public IJarmPropsId registerPartner(String partnerName, IJarmListener listener, IStatProps statProps) {
		LOC.errorT("The JTS doesn't support communication partners. So the calling of \"registerPartner(...\" method does't make any sense.");
		return null;
	}

	public boolean deRegisterPartner(String partnerName) {
		LOC.errorT("The JTS doesn't support communication partners. So the calling of \"deRegisterPartner(...\" method does't make any sense.");
		return false;
	}	

}
