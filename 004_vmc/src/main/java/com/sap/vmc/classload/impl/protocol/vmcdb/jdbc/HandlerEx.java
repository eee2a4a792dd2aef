/*
 * URL handler that ties every connection it opens to one shared SQL connection: each URL is parsed
 * into a URLSpec and handed with that connection to ConnectionImpl, which then skips its own
 * connection lookup.
 */
package com.sap.vmc.classload.impl.protocol.vmcdb.jdbc;

import com.sap.vmc.classload.impl.protocol.vmcdb.Handler;
import com.sap.vmc.classload.impl.protocol.vmcdb.URLSpec;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class HandlerEx extends Handler
{
	//
	// instance data
	//

	/** @see #openConnection(URL) */
	final com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.Connection mConnection;

	//
	// ctor
	//

	public HandlerEx(com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.Connection cnc)
	{
		mConnection = cnc;
	}

	//
	// Handler overrides
	//

	protected URLConnection openConnection(URL u) throws IOException
	{
		URLSpec spec = URLSpec.parse(u);
		return new ConnectionImpl(spec, mConnection);
	}
}
