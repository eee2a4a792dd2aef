package com.sap.vmc.classload.admin.impl;

public class TransDeletionMode implements Comparable {


	/**
	 * All binaries (resources, jars, classes)
	 * are deleted.
	 */
	public static final TransDeletionMode AllRessources = 
		new TransDeletionMode("all");

	/**
	 * Only the modules marked as non-sticky will be delited,
	 * others are left.
	 */
	public static final TransDeletionMode JustNonStickyRessources = 
		new TransDeletionMode("nonsticky");

	/**
	 * No binary information is deleted at all.
	 */
	public static final TransDeletionMode NoRessources = 
		new TransDeletionMode("none");

	private TransDeletionMode(final String name) {
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(final Object o) {
		// Ordering follows declaration order, not the name. Casting a non-TransDeletionMode
		// argument throws ClassCastException.
		return ordinal - ((TransDeletionMode) o).ordinal;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return name;
	}
	
	private static int nextOrdinal = 0;
	/**
	 * The instance initializer runs inside the constructor, so the three constants get ordinals 0,
	 * 1 and 2 in declaration order ("all" < "nonsticky" < "none"). The static "nextOrdinal = 0"
	 * below runs only after they are built. Reordering the constants changes compareTo.
	 */
	private final int ordinal = nextOrdinal++;
	private final String name;
}
