package com.sap.vmc.classload;

import java.io.Serializable;

/**
 * Identifier for components and bindings.
 */
public class TypedName implements Serializable, Comparable {

	/**
	 * Creates an identifier.
	 * 
	 * @param type The identifier type, not <code>null</code>, can be "".
	 * @param name The identifier name, not <code>null</code>.
	 */
	public TypedName(String type, String name){
		super();
		this.type = type;
		this.name = name;
	}

	/**
	 * Calculates hash code.
	 */
	public int hashCode(){
		// The hash is the sum of the type and name hashes, which is consistent with equals
		// comparing both fields.
		return type.hashCode() + name.hashCode();
	}

	/**
	 * Tests two identifiers for equality.
	 */
	@Override
	public boolean equals(Object o){
		if(o instanceof TypedName){
			TypedName r = (TypedName)o;
			return this.type.equals(r.type) && this.name.equals(r.name);
		}
		return false;
	}

	/**
	 * Represents identifier as &quot;type/name&quot;.
	 */
	@Override
	public String toString(){
		return type + "/" + name;
	}

	/**
	 * Compares with another identifier, types first, names second.
	 */
	@Override
	public int compareTo(Object o){
		// Comparing with anything that is not a TypedName throws ClassCastException.
		TypedName r = (TypedName)o;
		int result;
		if((result = this.type.compareTo(r.type)) != 0)
			return result;
		return this.name.compareTo(r.name);
	}

	/**
	 * The identifier type.
	 */
	public final String type;

	/**
	 * The identifier name.
	 */
	public final String name;

	/**
	 * Converts a String to an identifier.
	 * 
	 * @return An identifier with type equal to the part in the given String
	 *         before the '/', an empty type ("") for unqualified names.
	 * @see #toString
	 */
	static public TypedName fromString(String s){
		// The split is at the first '/' only. So "a/b/c" gives type "a" and name "b/c", and
		// toString gives back the same string.
		int p = s.indexOf('/');
		if(p < 0)
			return new TypedName("", s);
		// The type is interned because only a few distinct types are expected. The name is not
		// interned.
		return new TypedName(s.substring(0, p).intern(), s.substring(p + 1));
	}

}
