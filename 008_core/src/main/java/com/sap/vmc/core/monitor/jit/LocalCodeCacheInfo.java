package com.sap.vmc.core.monitor.jit;

import com.sap.vmc.core.monitor.CodeCacheInfo;
import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DiagProviderFactory;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;

/**
 * Holds information about the local code cache.
 *
 * @see LocalCodeCacheEntryInfo
 */
public final class LocalCodeCacheInfo extends CodeCacheInfo
{
	/**
	 * Set only after the reader constructor has parsed the whole response; the empty fallback
	 * object keeps it false, so isValid separates "no data" from "zero entries".
	 */
	private boolean valid = false;

	private static final String REQUEST_DIAGREQUEST = "DIAGREQUEST";

	private static final String REQUEST_JITLOCALCODECACHE = "jit.localCodeCache";
	private static final String RESPONSE_JITLOCALCODECACHE = "JITLOCALCODECACHE";

	private static final String RESPONSE_ENTRIES = "ENTRIES";


	/**
	 * Constructs an empty local code cache information object.
	 */
	private LocalCodeCacheInfo()
	{
		this.entries = new LocalCodeCacheEntryInfo[0]; // no entries
	}

	/**
	 * Constructs a local code cache information object based on the given
	 * buffer reader.
	 *
	 * @param reader The diagnostic information buffer reader.
	 */
	private LocalCodeCacheInfo(DiagBufReader reader) throws IOException
	{
		// Field order must match the response: node start, total bytes, used bytes, then the
		// entries node; reading out of order misaligns every later value.
		reader.readNodeStart(RESPONSE_JITLOCALCODECACHE);
		this.totalBytes = reader.readInt();
		this.usedBytes = reader.readInt();

		// The entries node start returns a count that is divided by 4 to get the number of
		// entries, so a count of 12 yields 3 entries.
		this.entries =
			new LocalCodeCacheEntryInfo[reader.readNodeStart(RESPONSE_ENTRIES) / 4];
		for (int index = 0; index < this.entries.length; index++)
			this.entries[index] = new LocalCodeCacheEntryInfo(reader);
		// Each node end must match its start name; the entries node is closed before the outer
		// node.
		reader.readNodeEnd(RESPONSE_ENTRIES);

		reader.readNodeEnd(RESPONSE_JITLOCALCODECACHE);
		this.valid = true;
	}

	/**
	 * Factory method returning the current local code cache information.
	 *
	 * @return The local code cache information.
	 */
	public static LocalCodeCacheInfo get()
	{
		try
		{
			return get(DiagProviderFactory.get());
		}
		catch(java.io.IOException ex)
		{
			// An IOException from the provider is swallowed here and turns into an empty, invalid
			// object rather than propagating.
			return new LocalCodeCacheInfo(); // return empty object
		}
	}

	/**
	 * Factory method returning the current local code cache information
	 * using the given diagnosis provider.
	 * The implementation of this method checks the existence of valid
	 * diagnostic information.
	 *
	 * @param diagProvider The DiagProvider instance.
	 * @return The local code cache information.
	 */
	public static LocalCodeCacheInfo get(DiagProvider diagProvider)
		throws java.io.IOException
	{
		byte[] diagInfo = diagProvider.getDiagnosticInfo(getDiagRequest());

		// A null response means no diagnostic data, which yields an empty, invalid object instead
		// of an exception.
		if (diagInfo != null)
			return new LocalCodeCacheInfo(new DiagBufReader(diagInfo));

		else // return empty object
			return new LocalCodeCacheInfo();
	}

	/**
	 * Returns the entries of the local code cache.
	 *
	 * @return The local code cache entries.
	 */
	public LocalCodeCacheEntryInfo[] getEntries()
	{
		// The cast holds because both constructors fill the inherited array with
		// LocalCodeCacheEntryInfo elements.
		return (LocalCodeCacheEntryInfo[])this.entries;
	}

	/**
	 * Returns validity status of the local code cache information.
	 *
	 * @return The local code cache information validity status.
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
		return "Local" + super.toString();
	}


	// Internal Implemenation //////////////////////////////////////////////

	private static byte[] getDiagRequest()
	{
		// The request names only the diagnostic key inside a DIAGREQUEST node; the response node
		// name differs from the request key.
		DiagBufWriter dout = new DiagBufWriter();
		dout.writeNodeStart(REQUEST_DIAGREQUEST);
		dout.writeString(REQUEST_JITLOCALCODECACHE);
		dout.writeNodeEnd(REQUEST_DIAGREQUEST);

		return dout.close();
	}
}
