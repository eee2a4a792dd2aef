package com.sap.vmc.logging.impl.pluggable.physical;

import com.sap.vmc.logging.impl.logical.LogMessage;
import com.sap.vmc.logging.impl.physical.text.CharConversionBuffer;

/**
 * Extends <code>DevTraceFormatter</code> by appending an additional
 * line separator after each record.
 */

public class TraceFormatter extends DevTraceFormatter
{
	/**
	 * The lineSeparator field is assumed to come from DevTraceFormatter; with it, each record ends
	 * with two separators, leaving an empty line between records.
	 */
	@Override
	public void format(LogMessage  msg, CharConversionBuffer cb)
	{
		StringBuffer   sb = cb.getStringBuffer();

		// format the record as the DevTraceFormatter does
		super.format(msg, cb);

		// mark the end of record by appending the new line separator(s)
		sb.append(lineSeparator);
	}
}
