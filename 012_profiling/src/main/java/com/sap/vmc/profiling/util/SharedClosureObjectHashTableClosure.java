/*
 * Declares an empty package-private class with no fields or methods, which only code in this
 * package can instantiate.
 */
package com.sap.vmc.profiling.util;

class SharedClosureObjectHashTableClosure
{
	SharedClosureObjectHashTableClosure()
	{
	}
}
