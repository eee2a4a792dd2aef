package com.sap.vmc.core.monitor.jit;

import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DiagProviderFactory;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;

/**
 * Holds information about shared bad methods.
 *
 * @see SharedBadMethodsEntryInfo
 */
public final class SharedBadMethodsInfo extends BadMethodsInfo
{
	/**
	 * True only after the reader constructor finished parsing; the empty fallback object keeps it
	 * false.
	 */
	private boolean valid = false;

	private static final String REQUEST_DIAGREQUEST = "DIAGREQUEST";

	private static final String REQUEST_JITSHAREDBADMETHODS = "jit.sharedBadMethods";
	private static final String RESPONSE_JITSHAREDBADMETHODS = "JITSHAREDBADMETHODS";


	/**
	 * Constructs an empty shared bad methods information object.
	 */
	private SharedBadMethodsInfo()
	{
		this.entries = new SharedBadMethodsEntryInfo[0]; // no entries
	}

	/**
	 * Constructs a shared bad methods information object based on the given
	 * buffer reader.
	 *
	 * @param reader The diagnostic information buffer reader.
	 */
	private SharedBadMethodsInfo(DiagBufReader reader)
		throws IOException
	{
		// The node start count is divided by 2 to get the entry count, so a count of 6 gives 3
		// entries; unlike the local cache response there are no size fields before the entries.
		this.entries =
			new SharedBadMethodsEntryInfo[
				reader.readNodeStart(RESPONSE_JITSHAREDBADMETHODS) / 2];
		for (int index = 0; index < this.entries.length; index++)
			this.entries[index] = new SharedBadMethodsEntryInfo(reader);
		reader.readNodeEnd(RESPONSE_JITSHAREDBADMETHODS);

		this.valid = true;
	}

	/**
	 * Factory method returning the current shared bad methods information.
	 *
	 * @return The shared bad methods information.
	 */
	public static SharedBadMethodsInfo get()
	{
		try
		{
			return get(DiagProviderFactory.get());
		}
		catch(java.io.IOException ex)
		{
			// An IOException is swallowed and replaced by an empty, invalid object.
			return new SharedBadMethodsInfo(); // return empty object
		}
	}

	/**
	 * Factory method returning the current shared bad methods information
	 * using the given diagnosis provider.
	 * The implementation of this method checks the existence of valid
	 * diagnostic information.
	 *
	 * @param diagProvider The DiagProvider instance.
	 * @return The shared bad methods information.
	 */
	public static SharedBadMethodsInfo get(DiagProvider diagProvider)
		throws java.io.IOException
	{
		byte[] diagInfo = diagProvider.getDiagnosticInfo(getDiagRequest());

		// A null response yields an empty, invalid object rather than an exception.
		if (diagInfo != null)
			return new SharedBadMethodsInfo(new DiagBufReader(diagInfo));

		else // return empty object
			return new SharedBadMethodsInfo();
	}

	/**
	 * Returns the entries of the shared bad methods information.
	 *
	 * @return The shared bad methods entries.
	 */
	public SharedBadMethodsEntryInfo[] getEntries()
	{
		// The cast holds because both constructors fill the array with SharedBadMethodsEntryInfo
		// elements.
		return (SharedBadMethodsEntryInfo[])this.entries;
	}

	/**
	 * Returns validity status of the shared bad methods information.
	 *
	 * @return The shared bad methods information validity status.
	 */
	public boolean isValid()
	{
		return this.valid;
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString()
	{
		return "Shared" + super.toString();
	}


	// Internal Implemenation //////////////////////////////////////////////

	private static byte[] getDiagRequest()
	{
		DiagBufWriter dout = new DiagBufWriter();
		dout.writeNodeStart(REQUEST_DIAGREQUEST);
		dout.writeString(REQUEST_JITSHAREDBADMETHODS);
		dout.writeNodeEnd(REQUEST_DIAGREQUEST);

		return dout.close();
	}
}
