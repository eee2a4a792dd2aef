package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.Reference;
import com.sap.vmc.core.monitor.stacktrace.Type;

/*
 * Implementation of the Reference interface.
 */

public abstract class ReferenceImpl implements Reference
{
	/*
	 * PUBLIC INTERFACE
	 */

	/*
	 * See documentation in Reference.
	 */

	public Type getType()
	{
		return type;
	}

	/*
	 * See documentation in Reference.
	 */

	public long getAddress()
	{
		return address;
	}

	/*
	 * See documentation in Reference.
	 */

	public boolean isReadOnly()
	{
		return isReadOnly;
	}

	/*
	 * Print the type's name, the @-sign, and the hex representation
	 * of the reference's address.
	 */

	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append ( type.getName() );
		result.append ( "@" );
		// Prints the address as unsigned hex, for example 255 becomes "ff".
		result.append ( Long.toHexString ( address ) );
		return result.toString();
	}

	/*
	 * TYPELESS INTERFACE
	 */

	/**
	 * Initialise internal attributes
	 *
	 * @param	address		Virtual memory address of the Reference
	 * @param	type		The ReferenceType of the Reference
	 * @param	isReadOnly  Is the Reference contents subject to change
	 * @throws	IllegalArgumentException	address is 0
	 * @throws	NullPointerException		type is null
	 */

	protected ReferenceImpl ( long address, Type type, boolean isReadOnly )
	{
		// A zero address is rejected, so every reference has a nonzero address.
		if ( address == 0 )
			throw new IllegalArgumentException ( "address is 0" );

		// The type is checked here, so toString can call getName() on it without a null check.
		if ( type == null )
			throw new NullPointerException ( "type is null" );

		this.address = address;
		this.type = type;
		this.isReadOnly = isReadOnly;
	}

	/*
	 * virtual memory address at which this object is/was in memory
	 */

	private final long address;

	/*
	 * type of the object referenced
	 */

	private final Type type;

	/*
	 * whether the referenced object is read-only
	 */

	private final boolean isReadOnly;
}
