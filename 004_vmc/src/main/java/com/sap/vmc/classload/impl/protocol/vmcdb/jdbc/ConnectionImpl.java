/*
 * URLConnection that reads a resource's bytes over JDBC once and serves them from memory.
 * connect() uses the SQL connection it was given or opens one from the nested URL, fetches the
 * bytes through ResourceRepositoryImpl and caches them in mBytes. getContentLength and
 * getInputStream both call connect first, so neither needs an explicit connect beforehand. SQL and
 * lookup failures reach callers as IOExceptions that carry the original exception as cause.
 */
package com.sap.vmc.classload.impl.protocol.vmcdb.jdbc;

import com.sap.vmc.classload.impl.protocol.vmcdb.URLSpec;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.sql.SQLException;

public class ConnectionImpl extends URLConnection 
{
	private static final Tracer msTracer = TracerFactory.getTracer(ConnectionImpl.class);

	//
	// instance data
	//

	/** @see #ConnectionImpl(URLSpec, com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.Connection) */
	final URLSpec mSpec;
	/** @see #ConnectionImpl(URLSpec, com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.Connection) */
	com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.Connection mConnection;
	/** @see #connect() */
	byte[] mBytes;

	//
	// ctor
	//

	public ConnectionImpl(URLSpec spec)
	{
		this(spec, null);
	}

	ConnectionImpl(URLSpec spec, com.sap.vmc.classload.impl.protocol.vmcdb.SQLUtil.Connection cnc)
	{
		super(spec.mUrl);
		mSpec = spec;
		mConnection = cnc;
	}
	
	//
	// URLConnection overrides
	//

	public synchronized void connect() throws IOException
	{
		if (!connected)
		{
			// A connection passed in by HandlerEx is reused; otherwise one is opened lazily from
			// the nested URL.
			if (mConnection == null)
				try
				{
					mConnection = SQLUtil.getConnection(mSpec.mNested);
				}
				catch (Exception exc)
				{
					IOException ioExc = new IOException(exc.getMessage());
					ioExc.initCause(exc);
					throw ioExc;
				}

			try
			{
				mBytes = ResourceRepositoryImpl.getResourceBytes(mConnection.get(), mSpec);
			}
			catch (SQLException exc)
			{
				IOException ioExc = new IOException(exc.getMessage());
				ioExc.initCause(exc);
				throw ioExc;
			}

			// When a plain resource has no bytes, connected stays false, so a later call repeats
			// the whole lookup.
			if (mBytes != null || mSpec.mQuery != null)
			{
				//Note that for queries we always succeed.
				connected = true;
			}
		}
	}

	public synchronized int getContentLength()
	{
		try
		{
			connect();
		}
		catch (IOException e)
		{
			msTracer.catching(e);
		}

		// Connection errors are only traced here, so a failed lookup reports -1 instead of
		// throwing.
		return mBytes != null ? mBytes.length : -1;
	}

	public synchronized InputStream getInputStream() throws IOException
	{
		connect();

		if (mBytes == null)
			throw new FileNotFoundException(mSpec.mUrl.toString());

		return new ByteArrayInputStream(mBytes);
	}
}
