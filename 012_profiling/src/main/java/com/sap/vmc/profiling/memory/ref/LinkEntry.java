package com.sap.vmc.profiling.memory.ref;

/**
 * A reference chain entry for a link to the next object in a chain.
 * 
 * The exact link type can be queried in subclasses.
 * 
 * @see ClassEntry
 * @see InstanceFieldEntry
 * @see StaticFieldEntry
 * @see SuperClassEntry
 * @see SuperInterfaceEntry
 * @see ArraySlotEntry
 * @see SharedClosureRootEntry
 * @see SharedLoadedEntry
 */
public abstract class LinkEntry extends RefChainEntry {

	/**
	 * Previous object is an array, this is one entry of the array.
	 */
	public static final int LINK_TYPE_ARRAY_SLOT = 0;

	/**
	 * Link to the class of the previous object.
	 */
	public static final int LINK_TYPE_CLASS = 1;

	/**
	 * Link through an instance field of the previous object.
	 */
	public static final int LINK_TYPE_INSTANCE_FIELD = 2;

	/**
	 * Link through the root of a shared closure.
	 */
	public static final int LINK_TYPE_SHARED_CLOSURE_ROOT = 3;

	/**
	 * Link through shared loading.
	 */
	public static final int LINK_TYPE_SHARED_LOADED = 4;

	/**
	 * Link through a static field.
	 */
	public static final int LINK_TYPE_STATIC_FIELD = 5;

	/**
	 * Link through a super class.
	 */
	public static final int LINK_TYPE_SUPER_CLASS = 6;

	/**
	 * Link through a super interface.
	 */
	public static final int LINK_TYPE_SUPER_INTERFACE = 7;

	/**
	 * A link always follows an object, so prev must be non-null; the check runs only with
	 * assertions on.
	 */
	LinkEntry(ObjectEntry prev) {
		assert prev != null;
		this.prev = prev;
	}

	/**
	 * Gets the type of this link.
	 * 
	 * @return One of the LINK_TYPE_xxx constants.
	 * @see #LINK_TYPE_ARRAY_SLOT
	 * @see #LINK_TYPE_CLASS
	 * @see #LINK_TYPE_INSTANCE_FIELD
	 * @see #LINK_TYPE_SHARED_CLOSURE_ROOT
	 * @see #LINK_TYPE_SHARED_LOADED
	 * @see #LINK_TYPE_STATIC_FIELD
	 * @see #LINK_TYPE_SUPER_CLASS
	 * @see #LINK_TYPE_SUPER_INTERFACE
	 */
	public abstract int getType();

	@Override
	public LinkEntry asLink() {
		return this;
	}

	@Override
	public ObjectEntry asObject() {
		return null;
	}

	@Override
	public RootEntry asRoot() {
		return null;
	}

	@Override
	public RefChainEntry prev() {
		return prev;
	}

	@Override
	public ObjectEntry prevObject() {
		// For a link the previous entry is itself the object, so no walk up the chain is needed.
		return prev;
	}

	protected final ObjectEntry prev;

}
