package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ObjectReference;
import com.sap.vmc.core.monitor.stacktrace.Type;
import com.sap.vmc.core.monitor.stacktrace.Value;

import java.util.Map;

/*
 * Implementation of the Type interface
 */

abstract public class TypeImpl implements Type, Resolvable
{
	/*
	 * PUBLIC INTERFACE
	 */

	/*
	 * See documentation in Type.
	 */

	public long getAddress()
	{
		return address;
	}

	/*
	 * See documentation in Type.
	 */

	public String getName()
	{
		return name;
	}

	/*
	 * See documentation in Type.
	 */

	public ObjectReference getClassLoader()
	{
		// Before resolve this holds an AddressValueImpl, so the cast may fail unless resolution
		// has replaced it with an ObjectReference; it returns null when the loader address was 0.
		return ( ObjectReference ) classLoader;
	}

	/*
	 * Return whether this type is in a shared closure.
	 */

	public boolean isShared()
	{
		return isShared;
	}

	/*
	 * Replace the class loader's address with its resolved value, if any.
	 */

	public void resolve ( Map resolverMap )
	{
		if ( classLoader instanceof AddressValueImpl )
		{
			// Lookups are keyed by the boxed address, so the resolver map must use Long keys.
			Long key = new Long ( ( ( AddressValueImpl ) classLoader ).getAddress() );
			Object resolved = resolverMap.get ( key );
			// The loader is replaced only when the map holds a Value for the address; otherwise it
			// stays unresolved.
			if ( resolved instanceof Value )
				classLoader = ( Value ) resolved;
		}
	}

	public String toString()
	{
		// Same form as ReferenceImpl.toString: the name, "@", then the address in hex.
		return name + "@" + Long.toHexString ( address );
	}

	/*
	 * TYPELESS IMPLEMENTATION
	 */

	/**
	 * Initialise internal attributes
	 *
	 * @param	address				The virtual memory address of the Type
	 * @param	classLoaderAddress	the virtual memory address of the type's class loader or 0 (NULL)
	 * @param	name				The name of the Type.
	 * @param	isShared			Is the type sharable, i.e., part of a shareable closure
	 * @throws	IllegalArgumentException	address is 0
	 * @throws	NullPointerException		name is null
	 */

	protected TypeImpl ( long address, long classLoaderAddress, String name, 
		boolean isShared )
	{
		super();
		
		if ( address == 0 )
			throw new IllegalArgumentException ( "address is 0" );
		this.address = address;

		if ( name == null )
			throw new NullPointerException ( "name is null" );

		// Zero means no class loader, and it is stored as null rather than as an address value.
		if ( classLoaderAddress == 0 )
			classLoader = null;
		else
			classLoader = new AddressValueImpl ( classLoaderAddress );
		
		this.name        = name;
		this.isShared = isShared;
	}

	/*
	 * return whether type is a valid type character
	 */

	protected final static boolean isValidTypeChar ( char type )
	{
		// Accepts the JVM descriptor letters for primitives plus 'L' for references; '[' and 'V'
		// are rejected.
		switch ( type )
		{
		case 'B':
		case 'C':
		case 'D':
		case 'F':
		case 'I':
		case 'J':
		case 'L':
		case 'S':
		case 'Z':
			return true;
		}
		return false;
	}

	/*
	 * virtual memory address at which this object is/was in memory
	 */

	private final long address;

	/*
	 * type name
	 */

	private final String name;

	/*
	 * type's class loader if any
	 */

	private Value classLoader;

	/*
	 *  type is in a shareable closure
	 */

	private final boolean isShared;
}
