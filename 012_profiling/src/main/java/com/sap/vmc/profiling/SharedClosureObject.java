package com.sap.vmc.profiling;

import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * Represent a closure, optionally in a domain.
 */
public final class SharedClosureObject extends ProfilingObject implements Serializable {
	
	private static final long serialVersionUID = -910034177833626507L;

	private final long id;
	private final SharingDomainObject domain;
	private final byte[] name;
	
	/**
	 * The name is split at the last slash: the part after it becomes the interned base name, the
	 * part before it the domain. For "/a/b/c" the name is "c" and the domain is built from "/a/b".
	 */
	SharedClosureObject(ByteConverter byteConverter, MappingInformation mapInfo) {
		this.id = byteConverter.readInt64();
		byte[] fullName = byteConverter.readUTF();
		int lastSlashPos = -1;
		for (int i = fullName.length - 1; i >= 0; i--) {
			if (fullName[i] == '/') {
				lastSlashPos = i;
				break;
			}
		}
		byte[] baseName = new byte[fullName.length - lastSlashPos - 1];
		System.arraycopy(fullName, lastSlashPos + 1, baseName, 0, baseName.length);
		this.name = mapInfo.intern(baseName);
		// A slash at position 0 or no slash at all means the closure has no domain; "/c" and "c"
		// both give a null domain.
		if (lastSlashPos < 1) {
			this.domain = null;
		} else {
			// Interning returns the canonical domain, which allows identity comparison in the
			// equality checks.
			this.domain = (SharingDomainObject) mapInfo.intern(new SharingDomainObject(mapInfo, fullName, lastSlashPos));
		}
	}
	
	public long getId() {
		return id;
	}

	public String getName() {
		return UTF8Util.asString(this.name);
	}

	/**
	 * Return the full name of this object, including the domain name if the closure is bound to a 
	 * sharing domain. A full name is constructed by taking the full domain name, adding a 
	 * slash (/) character and the simple name.
	 *  
	 * @return the full name.
	 */
	public String getFullName() {
		StringBuffer result;
		if (domain == null) {
			result = new StringBuffer("/");
		} else {
			result = new StringBuffer(domain.getFullName());
			result.append('/');
		}
		result.append(getName());
		return result.toString();
	}

	/**
	 * Return the domain of this closure.
	 * 
	 * @return the domain the closure is bound to.
	 */
	public SharingDomainObject getDomain() {
		return domain;
	}

	public void print(PrintStream stream) {
		stream.print(getFullName());
	}
	
	/**
	 * Returns a hash code for this object.
	 * 
	 * @return a hash code for this object.
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Folds the high and low 32 bits of the id together, so only the id decides the hash.
		int hash = ((int) (id >> 32)) ^ ((int) (id & 0x00000000FFFFFFFF));
		return hash;
	}
	
	public String toString() {
		return getFullName();
	}

	public void toStringBuilder(StringBuilder sb) { 
		sb.append(getFullName());
	}


	public Attribute[] getAttributes() {
		return new Attribute[] {
			new Attribute("domain", domain),
			new Attribute("name", getName()),
			new Attribute("id", id),
		};
	}

}
