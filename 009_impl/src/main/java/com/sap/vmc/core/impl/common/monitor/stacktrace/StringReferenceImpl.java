package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.StringReference;

/*
 * Implementation of the StringReference interface: a reference to a string, with its content.
 */
public final class StringReferenceImpl extends ReferenceImpl implements StringReference
{
	/*
	 * See documentation in StringReference.
	 */
	public String getValue()
	{
		return value;
	}

	/*
	 * Print the reference and the content in quotes.
	 */
	public String toString()
	{
		// The reference text followed by the content in quotes, e.g. "abc"; null content shows as
		// null in quotes.
		return super.toString() + " \"" + value + "\"";
	}

	/**
	 * @param	address		Virtual memory address of the string
	 * @param	type		The type of the string
	 * @param	isReadOnly  Is the string subject to change
	 * @param	value		The content of the string
	 */
	public StringReferenceImpl ( long address, TypeImpl type, boolean isReadOnly, String value )
	{
		super ( address, type, isReadOnly );
		this.value = value;
	}

	/*
	 * content of the string
	 */
	private final String value;
}
