package com.sap.vmc.profiling.memory.ref;

import com.sap.vmc.profiling.ClassLoaderObject;
import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.SharedClosureVersion;
import com.sap.vmc.profiling.StackTrace;

/**
 * Chain entry that is an object. asObject returns this, and the link and root views return null,
 * so callers can tell the kind apart without instanceof.
 */
public abstract class ObjectEntry extends RefChainEntry {

	/**
	 * Gets the class of this object.
	 * 
	 * @return Class info.
	 * @see ClassObject
	 */
	public abstract ClassObject getClassObject();

	/**
	 * Gets the class represented by this object.
	 * 
	 * @return This object as class or <code>null</code> if this object does not
	 *         represent a class.
	 * @see ClassObject
	 */
	public abstract ClassObject asClass();

	/**
	 * Gets the class loader represented by this object.
	 * 
	 * @return This object as class loader or <code>null</code> if this object is
	 *         not a class loader.
	 * @see ClassLoaderObject
	 */
	public abstract ClassLoaderObject asClassLoader();

	/**
	 * Checks if this object is in the ROM instead of the RAM.
	 * 
	 * @return <code>true</code> if in ROM, <code>false</code> otherwise.
	 */
	public abstract boolean isInRom();

	/**
	 * Gets the shared closure version where this mappable shared class closure
	 * root is the root, if this object is such a root.
	 * 
	 * @return The represented version or <code>null</code> when this object is
	 *         not such a root.
	 */
	public abstract SharedClosureVersion getSharedClosureVersion();

	/**
	 * Checks if this object is the root of a shared closure.
	 * 
	 * @return <code>true</code> if this object is a root of a shared closure,
	 *         <code>false</code> otherwise.
	 */
	public abstract boolean isSharedClosureRoot();

	/**
	 * Gets the ID of this object.
	 * 
	 * @return The object ID of the represented object or <code>-1</code> if an
	 *         object ID is not used.
	 */
	public abstract long getObjectId();

	/**
	 * Gets the stack trace when this object has been allocated.
	 * 
	 * @return Stack trace or <code>null</code> if stack trace information is not
	 *         available.
	 */
	public abstract StackTrace getStackTrace();

	@Override
	public LinkEntry asLink() {
		return null;
	}

	@Override
	public ObjectEntry asObject() {
		return this;
	}

	@Override
	public RootEntry asRoot() {
		return null;
	}

}
