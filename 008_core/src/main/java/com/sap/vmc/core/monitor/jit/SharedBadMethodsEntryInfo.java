package com.sap.vmc.core.monitor.jit;

import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * Holds information about a shared bad method entry.
 */
public final class SharedBadMethodsEntryInfo extends BadMethodsEntryInfo
{
	/**
	 * Constructs a new shared bad method entry based on the diagnostic
	 * information provided by the given reader.
	 *
	 * @param reader The diagnostic information buffer reader.
	 */
	SharedBadMethodsEntryInfo(DiagBufReader reader) throws IOException
	{
		// All parsing is done by the superclass; this type only adds the "Shared" prefix to the
		// text form.
		super(reader);
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString()
	{
		return "Shared" + super.toString();
	}
}
