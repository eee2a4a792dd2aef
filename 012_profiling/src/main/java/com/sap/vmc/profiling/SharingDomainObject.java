package com.sap.vmc.profiling;

import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * Represent a sharing domain, interned through the mapping information.
 */
public class SharingDomainObject implements Serializable {
	
	private static final long serialVersionUID = -9085009846889591362L;

	private final byte[] name;
	private final SharingDomainObject parent;
	private final int hashCode;
	
	/**
	 * Only the first length bytes of fullName are considered, which lets the parent be built from
	 * the same array by passing the position of the slash.
	 */
	SharingDomainObject(MappingInformation mapInfo, byte[] fullName, int length) {
		int tmpHash = 0;
		int lastSlashPos = -1;
		for (int i = length - 1; i >= 0; i--) {
			if (fullName[i] == '/') {
				lastSlashPos = i;
				break;
			}
		}
		byte[] baseName = new byte[length - lastSlashPos - 1];
		System.arraycopy(fullName, lastSlashPos + 1, baseName, 0, baseName.length);
		this.name = mapInfo.intern(baseName);
		// Hashes the name bytes the same way String does, but over signed bytes.
		for (int i = 0; i < this.name.length; i++) {
			tmpHash = tmpHash * 31 + this.name[i];
		}
		// A slash at position 0 or none at all marks a top level domain without a parent.
		if (lastSlashPos <= 0) {
			this.parent = null;
			this.hashCode = tmpHash;
		} else {
			// Recursively builds and interns the parent from the prefix before the last slash, so
			// "/a/b" yields parent "/a".
			this.parent = (SharingDomainObject) mapInfo.intern(new SharingDomainObject(mapInfo, fullName, lastSlashPos));
			// The hash mixes in the parent's hash, so equal names under different parents usually
			// differ.
			this.hashCode = tmpHash ^ this.parent.hashCode;
		}
	}

	public String getName() {
		return UTF8Util.asString(this.name);
	}

	/**
	 * Reconstructs the full name of this object from its parent domains.
	 * 
	 * @return the full name of this object, using the parent objects 
	 * separated by a slash (/) character. 
	 */
	public String getFullName() {
		if (parent == null) {
			return '/' + getName(); 
		} else {
			return parent.getFullName() + '/' + getName();
		}
	}
	
	/**
	 * Returns the parent domain if this domain is not a top level domain.
	 * 
	 * @return the parent domain or null for top level domains.
	 */
	public SharingDomainObject getParentDomain() {
		return this.parent;
	}
	
	public int hashCode() {
		return this.hashCode;
	}

	public boolean equals(Object obj) {
		if (obj instanceof SharingDomainObject) {
			SharingDomainObject tmp = (SharingDomainObject) obj; 
			// The cached hash is compared first as a cheap rejection before the identity checks.
			if (tmp.hashCode != this.hashCode) {
				return false;
			}
			if (tmp.parent != this.parent) {
				return false;
			}
			// Identity comparison of names is valid only because names are interned through the
			// mapping information.
			return tmp.name == this.name;
		} else {
			return false;
		}
	}
	
	public void print(PrintStream stream) {
		stream.print(getFullName());
	}
	
	public String toString() {
		return getFullName();
	}

	public void toStringBuilder(StringBuilder sb) {
		sb.append(getFullName());
	}
	
	public Attribute[] getAttributes() {
		return new Attribute[] {
				new Attribute("name", getName()),
				new Attribute("parent", this.parent),
		};
	}
	
}
