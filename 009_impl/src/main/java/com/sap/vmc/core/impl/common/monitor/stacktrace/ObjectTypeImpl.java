package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ObjectType;
import com.sap.vmc.core.monitor.stacktrace.Value;

import java.util.Map;

/*
 * Implementation of the ObjectType interface.
 */

final public class ObjectTypeImpl extends TypeImpl 
	implements ObjectType
{
	/*
	 * PUBLIC INTERFACE
	 */

	/**
	 * Create an object type.
	 *
	 * @param	address			the address of this ObjectType
	 * @param	classLoader		the address of the ObjectType's classloader or 0
	 * @param	name			the ObjectType's name
	 * @param	isShared		whether this type is in a shared closure
	 * @param	names			the names of the object fields of this type
	 * @param	types			the types of the object fields (same length as names)
	 * @param	staticNames		the names of this type's static fields
	 * @param	staticValues	the values of this type's static fields (same length as staticNames)
	 */

	public ObjectTypeImpl ( long address, long classLoader,
		String name, boolean isShared,
		String [] names, char [] types,
		String [] staticNames, Value [] staticValues )
	{
		// The superclass checks address and name before the arrays here are examined.
		super ( address, classLoader, name, isShared );

		// Null names or types are rejected outright, unlike the static arrays, which treat null as
		// empty.
		if ( names == null )
			throw new IllegalArgumentException ( "names is null" );
		if ( types == null )
			throw new IllegalArgumentException ( "types is null" );

		// The test reads the type name, not names, so an empty names array is cloned unless name
		// is null, and the superclass has already rejected a null name.
		if ( name == null || names.length == 0 )
			this.names = noNames;
		else
			this.names = ( String [] ) names.clone();

		// The null half of this test cannot be reached, because types was checked above.
		if ( types == null || types.length == 0 )
			this.types = noTypes;
		else
			this.types = ( char [] ) types.clone();

		// The length check comes after copying, so a mismatch throws only after both arrays have
		// been cloned.
		if ( names.length != types.length )
			throw new IllegalArgumentException (
				"names and types are not of the same length" );

		// Null or empty static names map to the shared empty array, so getNrOfStaticFields returns
		// 0 rather than throwing.
		if ( staticNames == null || staticNames.length == 0 )
			this.staticNames = noNames;
		else
			this.staticNames = ( String [] ) staticNames.clone();

		if ( staticValues == null || staticValues.length == 0 )
			this.staticValues = noValues;
		else
			this.staticValues = ( Value [] ) staticValues.clone();

		// Compares the stored arrays, so null on one side and an empty array on the other counts
		// as equal length.
		if ( this.staticNames.length != this.staticValues.length )
			throw new IllegalArgumentException ( 
				"staticNames and staticValues are not of the same length" );
	}

	/*
	 * See documentation in ObjectType.
	 */

	public int getNrOfFields()
	{
		return names.length;
	}

	/*
	 * See documentation in ObjectType.
	 */

	public String getName ( int n )
	{
		return names [ n ];
	}

	/*
	 * See documentation in ObjectType.
	 */

	public int getNrOfStaticFields()
	{
		return staticNames.length;
	}

	/*
	 * See documentation in ObjectType.
	 */

	public String getStaticName ( int n )
	{
		return staticNames [ n ];
	}

	/*
	 * See documentation in ObjectType.
	 */

	public Value getStaticValue ( int n )
	{
		return staticValues [ n ];
	}

	/*
	 * Resolve all AddressValueImpls
	 */

	public void resolve ( Map resolverMap )
	{
		// Resolves the class loader first, then the static values in place.
		super.resolve ( resolverMap );
		ResolveHelper.resolve ( resolverMap, staticValues );
	}

	/*
	 * TYPELESS INTERFACE
	 */

	/*
	 * See documentation in ObjectType.
	 */

	public char getType ( int n )
	{
		// An index outside the field range throws ArrayIndexOutOfBoundsException.
		return types [ n ];
	}

	/*
	 * empty tables use these instances when reporting empty lengths
	 */

	private static final String noNames [] = {}; 
	/**
	 * Shared across instances; this is possible only because zero-length arrays have no elements
	 * to change.
	 */
	private static final char   noTypes [] = {};
	private static final Value  noValues [] = {};

	/*
	 * object field names
	 */

	private final String   names        [];

	/*
	 * object field types
	 */

	private final char     types        [];

	/*
	 * static field names
	 */

	private final String   staticNames  [];

	/*
	 * static field values
	 */

	private final Value    staticValues [];

}
