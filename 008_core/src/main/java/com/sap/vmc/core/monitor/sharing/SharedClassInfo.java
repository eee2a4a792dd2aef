package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * SharedClassInfo
 * <p>
 * Used as part of SharedClassLoaderInfo to transport information about a
 *   shared JVM class.
 * <p>
 * Once obtained from an instance of this class, this information is a static
 *   snapshot of the shared memory state - the state will not be updated as
 *   the shared memory changes.
 */
public class SharedClassInfo {

	/*===========================================================================
	|| Fields
	===========================================================================*/
	private String name;
	/**
	 * These values are set only by the constructor, in the order the diagnostic node lists them.
	 */
	private boolean isInterface;
	private boolean preLinked;
	private boolean postLoaded;
	private boolean postLinked;
	private boolean initialized;
	private boolean error;
	private int numStaticSlots;
	private int numInstanceSlots;
	private int numMethods;
	private boolean gcScanned;
	private boolean instanceGcScanned;

	/*===========================================================================
	|| Ctor
	===========================================================================*/

	/**
	 * Build an instance of this class from the specified diagnostic
	 *   information.
	 * 
	 * @param reader reader containing diagnostic data returned from the
	 *   target VM.
	 * @throws IOException If an error occurs while reading or interpreting
	 *   the diagnostic data.
	 */
	SharedClassInfo(DiagBufReader reader) throws IOException {
		// read node start
		reader.readNodeStart("SHAREDCLASS"); //$NON-NLS-1$
		// read state data
		name = reader.readString();
		isInterface = reader.readBoolean();
		preLinked = reader.readBoolean();
		postLoaded = reader.readBoolean();
		postLinked = reader.readBoolean();
		initialized = reader.readBoolean();
		error = reader.readBoolean();
		// The three slot and method counts follow the six state flags; reordering these reads
		// would shift every later value.
		numStaticSlots = reader.readInt();
		numInstanceSlots = reader.readInt();
		numMethods = reader.readInt();
		// Read to keep the reader aligned with the node even though toString does not print them.
		gcScanned = reader.readBoolean();
		instanceGcScanned = reader.readBoolean();
		// end node
		reader.readNodeEnd("SHAREDCLASS"); //$NON-NLS-1$
	}

	/*===========================================================================
	|| Cmds
	===========================================================================*/

	/**
	 * Get the class's name.
	 * 
	 * @return the class's fully-qualified name (eg "java/lang/Object").
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Get whether or not this shared memory class is an interface.
	 * 
	 * @return true if this is an interface, false if it's a class (or array)
	 */
	public boolean isInterface()
	{
		return isInterface;
	}

	/**
	 * Get whether or not this shared memory class is prelinked.
	 * 
	 * @return true if prelinked, false otherwise
	 */
	public boolean isPreLinked()
	{
		return preLinked;
	}

	/**
	 * Get whether or not this shared memory class is post-loaded.
	 * 
	 * @return true if post-loaded, false otherwise
	 */
	public boolean isPostLoaded()
	{
		return postLoaded;
	}

	/**
	 * Get whether or not this shared memory class is post-linked.
	 * 
	 * @return true if post-linked, false otherwise
	 */
	public boolean isPostLinked()
	{
		return postLinked;
	}

	/**
	 * Get whether or not this shared memory class is initialized.
	 * 
	 * @return true if initialized, false otherwise.
	 */
	public boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Get whether or not an error has been encountered handling this class.
	 * 
	 * @return true if error encountered, false otherwise
	 */
	public boolean isErrorEncountered()
	{
		return error;
	}

	public int getNumStaticSlots()
	{
		return numStaticSlots;
	}

	public int getNumInstanceSlots()
	{
		return numInstanceSlots;
	}
	
	public int getNumMethods()
	{
		return numMethods;
	}
	
	public boolean isGcScanned()
	{
		return gcScanned;
	}
	
	public boolean isInstanceGcScanned() {
		return instanceGcScanned;
	}
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("SharedClassInfo("); //$NON-NLS-1$
		if (isInterface) {
			buf.append("interface"); //$NON-NLS-1$
		}
		else if (name.startsWith("[")){ //$NON-NLS-1$
			buf.append("array"); //$NON-NLS-1$
		}
		else {
			buf.append("class"); //$NON-NLS-1$
		}
		buf.append(")["); //$NON-NLS-1$
		buf.append("name=").append(name); //$NON-NLS-1$
		// Only preLinked is consulted for the shared state; any other value reports LOADED.
		buf.append(", sharedState=").append(preLinked ? "LINKED" : "LOADED"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The most advanced local state wins: initialized beats post-linked, which beats
		// post-loaded; with none set, NONE is shown.
		buf.append(", localState=").append(initialized ? "INITIALIZED" : postLinked ? "POSTLINKED" : postLoaded ? "POSTLOADED" : "NONE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		buf.append(", isErrorEncountered=").append(error); //$NON-NLS-1$
		buf.append(", numStaticSlots=").append(numStaticSlots); //$NON-NLS-1$
		buf.append(", numInstanceSlots=").append(numInstanceSlots); //$NON-NLS-1$
		buf.append(", numMethods=").append(numMethods); //$NON-NLS-1$
		buf.append("]"); //$NON-NLS-1$
		return buf.toString();
	}

} // end SharedClassInfo
