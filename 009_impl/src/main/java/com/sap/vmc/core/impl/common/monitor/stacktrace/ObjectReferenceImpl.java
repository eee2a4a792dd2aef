package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ObjectReference;
import com.sap.vmc.core.monitor.stacktrace.ObjectType;
import com.sap.vmc.core.monitor.stacktrace.Value;

import java.util.Map;

/*
 * Implementation of the ObjectReference interface.
 */

final public class ObjectReferenceImpl extends ReferenceImpl
	implements ObjectReference, Resolvable
{
	/*
	 * PUBLIC INTERFACE
	 */

	/**
	 * Create a reference to an object.
	 *
	 * @param	address		the virtual memory address of a live object
	 * @param	type		the object type of the referenced object
	 * @param	isReadOnly	whether the referenced object's contents will change
	 * @param	values		the Values of the referenced object's fields
	 */

	public ObjectReferenceImpl ( long address, ObjectTypeImpl type,
		boolean isReadOnly, Value [] values )
	{
		// The superclass rejects a zero address and a null type before any field values are
		// stored.
		super ( address, type, isReadOnly );
		// Null and empty inputs share one static empty array; other inputs are cloned so later
		// changes by the caller do not reach this reference.
		if ( values == null || values.length == 0 )
			this.values = emptyFields;
		else
			this.values = ( Value [] ) values.clone();
	}
	
	/**
	 * Get the number of object fields.
	 */

	public int getNrOfFields ( )
	{
		return values.length;
	}

	/**
	 * Get the name of the nth object field.
	 *
	 * @param	n	the requested object field
	 */

	public String getName ( int n )
	{
		// Field names come from the type, so the type's field count is assumed to match the number
		// of values given here.
		return ( ( ObjectType ) getType() ).getName ( n );
	}

	/**
	 * Get the Value of the nth object field.
	 *
	 * @param	n	the requested object field
	 */

	public Value getValue ( int n )
	{
		// An index outside 0 to getNrOfFields()-1 throws ArrayIndexOutOfBoundsException.
		return values [ n ];
	}

	/*
	 * Replace any AddressValueImpls in values with their resolved value.
	 */

	public void resolve ( Map resolverMap )
	{
		// Resolves the cloned values array in place, so callers see the resolved values
		// afterwards.
		ResolveHelper.resolve ( resolverMap, values );
	}

	/*
	 * TYPELESS INTERFACE
	 */

	/*
	 * shared empty table for objects without fields
	 */

	private static final Value emptyFields [] = new Value [ 0 ];

	/*
	 * the values of the object's fields
	 */

	private Value values [];
}
