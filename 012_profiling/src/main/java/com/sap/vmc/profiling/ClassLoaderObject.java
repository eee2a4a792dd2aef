/*
 * Models a class loader read from a profiling record: its class, its id and whether it is shared.
 * Shared loaders also carry a list of parent loaders and an interned name. The name comes from
 * that interned string, else from the loader's class, else "<bootstrap>" for id 0. Name equality
 * follows the same split.
 */
package com.sap.vmc.profiling;

import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;
import java.io.Serializable;

public final class ClassLoaderObject extends ProfilingObject implements Serializable {
	private static final long serialVersionUID = -3319061743289725981L;
	private final ClassObject classLoaderClass;
	private final long id;
	private final boolean isShared;

	// used if isShared
	private final ClassLoaderObject[] parents;
	private final byte[] name;

	/**
	 * One empty array serves every loader without parents, so parents is never null.
	 */
	private static final ClassLoaderObject[] empytParentsArray = new ClassLoaderObject[0];

	ClassLoaderObject(ByteConverter byteConverter, MappingInformation mapInfo) {
		classLoaderClass = mapInfo.getClassObject(byteConverter);
		id = byteConverter.readInt64();
		isShared = byteConverter.readInt8() != 0;
		
		// The shared flag is one byte, and any non-zero value counts as true. Only shared records
		// carry the parent count, the parent entries and the name, in that order.
		if(isShared) {
			int nrOfParents = byteConverter.readInt32();
			if(nrOfParents == 0)
				parents = empytParentsArray;
			else{
				parents = new ClassLoaderObject[nrOfParents];
				for(int i = 0; i < nrOfParents; i++) {
					parents[i] = mapInfo.getClassLoaderObject(byteConverter);
				}
			}
			
			// Interning gives equal names the same array, which hasSameName relies on.
			name = mapInfo.intern(byteConverter.readUTF());
		}
		else{
			parents = empytParentsArray;
			name = null;
		}
		assert (classLoaderClass != null) || (id == 0); // id == 0 for the bootstrap class loader
	}

	public boolean isBootstrapClassLoader() {
		return id == 0;
	}

	public boolean isSharedClassLoader() {
		return isShared;
	}

	public int getNrOfParents() {
		return parents.length;
	}

	public ClassLoaderObject getParent(int index) {
		return parents[index];
	}
	
	public String getName() {
		if (isShared)
			return UTF8Util.asString(name);
		
		ClassObject clazz = getClassObject();
		if (clazz != null)
			return clazz.getFullName();


		assert (isBootstrapClassLoader());
		return "<bootstrap>";
	}
	
	public boolean hasSameName(ClassLoaderObject other) {
		if (isShared) {
			if (other.isShared) {
				// names are interned, so we can do pointer comparison
				return name == other.name;
			} else {
				assert (!getName().equals(other.getName()));
				return false;
			}
		}
		else {
			if (other.isShared) {
				assert (!getName().equals(other.getName()));
				return false;
			}
			else if (getClassObject() == null || other.getClassObject() == null)
				return getClassObject() == other.getClassObject();
			else
				return getClassObject().hasSameFullName(other.getClassObject());
		}
	}


	public ClassObject getClassObject() {
		assert (id == 0 || classLoaderClass != null);
		return classLoaderClass;
	}

	public long getId() {
		return id;
	}
	
	@Override
	public void print(PrintStream stream) {
		stream.print(toString());
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XOR of its halves, e.g. 0x100000002 gives 1 ^ 2 = 3.
		int hash = ((int) (id >> 32)) ^ ((int) id);
		return hash;
	}

	@Override
	public void toStringBuilder(StringBuilder sb) {
		sb.append(getName());
		sb.append('#');
		sb.append(getId());
	}
	
	@Override
	public Attribute[] getAttributes() {
		// The "parents" attribute always gets an array, empty when the loader has no parents.
		Attribute[] pas = null;
		if(parents != null){
			pas = new Attribute[parents.length];
			for(int i = 0; i < parents.length; i++){
				pas[i] = new Attribute("class loader", parents[i]);
			}
		}
		return new Attribute[]{
			new Attribute("name", getName()),
			new Attribute("id", id),
			new Attribute("shared", isShared),
			new Attribute("class", classLoaderClass),
			new Attribute("parents", pas)
		};
	}
}
