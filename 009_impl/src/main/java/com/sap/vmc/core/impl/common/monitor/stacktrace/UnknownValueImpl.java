package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.UnknownValue;

/*
 * Implementation of the UnknownValue interface.
 */

public final class UnknownValueImpl
	implements UnknownValue
{
	/*
	 * PUBLIC INTERFACE
	 */

	public static UnknownValueImpl getUnknownValue()
	{
		// Every caller gets the same instance, so identity comparison with it is reliable.
		return unknownValue;
	}

	/*
	 * Returns the string "<unknown value>"
	 */

	public String toString()
	{
		return "<unknown value>";		
	}

	/*
	 * TYPELESS INTERFACE
	 */

	/*
	 * this is the single instance of this class, as all instances will
	 * behave in the same way
	 */

	private static final UnknownValueImpl unknownValue = new UnknownValueImpl();

	/*
	 * this can never be instantiated
	 */

	private UnknownValueImpl (){}
}
