package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;
import java.io.PrintStream;

/**
 * SharedBlockInfo
 * <p>
 * Used as part of SharedClosureInfo to transport information about a
 *   shared memory block.
 * <p>
 * Once obtained from an instance of this class, this information is a static
 *   snapshot of the shared memory state - the state will not be updated as
 *   the shared memory changes.
 */
public class SharedBlockInfo {

	/*===========================================================================
	|| Inner Classes
	===========================================================================*/

	/**
	 * ReferenceInfo
	 * <p>
	 * Used within the context of an instance of SharedBlockInfo to describe
	 *   a reference that this block holds to another shared block.
	 */
	public static class ReferenceInfo {
		/**
		 * Package-private fields, filled once by the constructor and not changed afterwards by any
		 * code here.
		 */
		String domainName;
		String name;
		int version;

		/*-----------------------------------------------------------------------
		|| Ctor
		-----------------------------------------------------------------------*/
		/**
		 * Ctor.
		 * 
		 * @param fullName the full name of the block being referenced.
		 * @param version the version of the block.
		 */
		ReferenceInfo(String fullName, int version) {
			// fullName is "<domain>/<prefix>_<encoded name>"; the name part
			//   starts after the last '/' and its two-character prefix
			name = SharingDomain.decode(fullName.substring(fullName.lastIndexOf('/') + 3));
			// The domain is everything before the last '/'; a fullName without '/' would make
			// lastIndexOf return -1 and this substring throw.
			domainName = fullName.substring(0, fullName.lastIndexOf('/'));
			this.version = version;
		}

		public String getDomainName()
		{
			return domainName;
		}

		public String getName()
		{
			return name;
		}
		
		public int getVersion()
		{
			return version;
		}

		public String toString()
		{
			StringBuffer buf = new StringBuffer();
			buf.append("ReferenceInfo[");
			buf.append("domainName=").append(domainName);
			buf.append(", name=").append(name);
			buf.append(", version=").append(version);
			buf.append("]");
			return buf.toString();
		}

	} // end ReferenceInfo

	/*===========================================================================
	|| Fields
	===========================================================================*/
	private int version;
	/**
	 * The node count read in the constructor covers these four state values plus two entries per
	 * reference, so a count of 8 gives (8 - 4) / 2 = 2 references.
	 */
	private int size;
	private boolean markedForDeletion;
	private ReferenceInfo[] references;
	protected final boolean gcScanned; // interal use only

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
	SharedBlockInfo(DiagBufReader reader) throws IOException {
		// read node start - number of references
		references = new ReferenceInfo[(reader.readNodeStart("SHAREDBLOCK") - 4) / 2];
		// read state data
		version = reader.readInt();
		// Fields must be read in exactly the order the target VM writes them; swapping any two
		// reads misaligns every value that follows.
		size = reader.readInt();
		markedForDeletion = reader.readBoolean();
		// Read even though no getter exposes it, so the reader stays positioned at the first
		// reference string.
		gcScanned = reader.readBoolean();
		// read ReferenceInfo objects for each reference
		for (int i = 0; i < references.length; i++) {
			// Each reference is a (string, int) pair, so arguments are evaluated left to right:
			// name first, then version.
			references[i] = new ReferenceInfo(reader.readString(), reader.readInt());
		}
		// read node end
		reader.readNodeEnd("SHAREDBLOCK");
	}

	/*===========================================================================
	|| Cmds
	===========================================================================*/

	/**
	 * Get the version of this shared memory block.
	 * 
	 * @return the version
	 */
	public int getVersion()
	{
		return version;
	}

	/**
	 * Get the size of this shared memory block.
	 * 
	 * @return the size
	 */
	public int getSize()
	{
		return size;
	}

	/**
	 * Get whether or not this shared memory block is marked for deletion.
	 * 
	 * @return true if marked for deletion, false otherwise
	 */
	public boolean isMarkedForDeletion()
	{
		return markedForDeletion;
	}

	/**
	 * Get information about the shared memory references in this block.
	 * 
	 * @return an array of ReferenceInfo objects describing references, with
	 *   each element corresponding to a reference.  There will be one element
	 *   for each reference in the shared memory block and the array will have
	 *   length 0 if there are no references in this block.
	 */
	public ReferenceInfo[] getReferences()
	{
		// The internal array is returned as is; changes by a caller show up in later calls and in
		// dumpTo.
		return references;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("SharedBlockInfo[");
		buf.append("version=").append(version);
		buf.append(", size=").append(size);
		buf.append(", deleted=").append(markedForDeletion);
		buf.append(", references=").append(references.length);
		buf.append("]");
		return buf.toString();
	}

	/**
	 * Dump a human-readable representation of this block and its references
	 *   to the specified stream.  The output will have four spaces prepended
	 *   to each line (since it will be dumped from within ClosureInfo).
	 * 
	 * @param out the stream to which to dump the contents.
	 */
	public void dumpTo(PrintStream out)
	{
		out.println("    " + this); //$NON-NLS-1$
		for (int i = 0; i < references.length; i++) {
			// Eight spaces nest each reference under its block line, which is itself indented by
			// four.
			out.println("        " + references[i]); //$NON-NLS-1$
		}
	}

} // end SharedBlockInfo
