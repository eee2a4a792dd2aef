package com.sap.vmc.guid.impl;

import com.sap.vmc.guid.GuidGenerator;
import com.sap.vmc.util.Utility;

/**
 * The "GUID" library: loading this class registers the generator of GuidGenerator, which makes
 * 32 hex character GUIDs from the time, a sequence number and the host's address.
 */
public abstract class GuidGeneratorImpl extends GuidGenerator
{
	static
	{
		// Runs when the class is initialized, for example when the library loader calls
		// Class.forName with initialize=true.
		setDelegate(new Delegate()
		{
			public String getGuid()
			{
				return Utility.generateGuid();
			}
		});
	}
}
