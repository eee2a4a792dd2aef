package com.sap.vmc.cache.core;

/**
 * What an eviction policy keeps about one cached object: its sizes in bytes,
 * when it was created and last used, and when it is to be evicted.
 */
public interface ElementAttributes extends ElementConfigurationInfo {

	public int getSize();

	public void setSize(int size);

	/**
	 * The attributes' own size, counted apart from getSize.
	 */
	public int getAttributesSize();

	public long getCreationTime();

	/**
	 * Only the last access time can be changed here.
	 */
	public void setLastAccessTime(long time);
}
