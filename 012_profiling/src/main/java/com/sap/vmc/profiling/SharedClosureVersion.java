package com.sap.vmc.profiling;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * The shared closure combined with a version number.
 */
public final class SharedClosureVersion implements Serializable {
	
	private static final long serialVersionUID = 37156571381978396L;

	private final SharedClosureObject sharedClosure;
	private final int version;
	
	SharedClosureVersion(SharedClosureObject sharedClosure, int version) {
		this.sharedClosure = sharedClosure;
		this.version = version;
	}

	/**
	 * Returns the closure described by this class' instance.
	 * 
	 * @return the closure that is set the version.
	 */
	public SharedClosureObject getSharedClosureObject() {
		return this.sharedClosure;
	}
	
	public int getVersion() {
		return version;
	}


	/**
	 * Consistent with equals because both use only the closure and the version.
	 */
	public int hashCode() {
		int result = version ^ sharedClosure.hashCode();
		return result;
	}
	
	/**
	 * Closures are compared by identity, which relies on both sides coming from the same interning
	 * mapping.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof SharedClosureVersion) {
			SharedClosureVersion tmp = (SharedClosureVersion) obj;
			if (this.sharedClosure != tmp.sharedClosure) {
				return false;
			}
			return this.version == tmp.version;
		} else {
			return false;
		}
	}

	/**
	 * Print the full shared closure name and the version number separated by 
	 * a hash (#) character on the stream. 
	 * 
	 * @param stream the stream to print this object to.
	 */
	public void print(PrintStream stream) {
		stream.print(toString());
	}
	
	/**
	 * For closure "/a/c" at version 3 this yields "/a/c#3".
	 */
	public String toString() {
		StringBuffer result = new StringBuffer(sharedClosure.getFullName());
		result.append('#');
		result.append(getVersion());
		return result.toString();
	}

	public void toStringBuilder(StringBuilder sb) {
		sharedClosure.toStringBuilder(sb);
		sb.append('#');
		sb.append(this.version);
	}

	public Attribute[] getAttributes() {
		return new Attribute[] {
			new Attribute("closure", sharedClosure),
			new Attribute("version", this.version)
		};
	}

}
