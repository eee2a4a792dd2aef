package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DiagProviderFactory;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharedClosure;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;
import java.io.PrintStream;

/**
 * SharedClosureInfo
 * <p>
 * Provides information on a shared closure and its shared memory blocks.
 * <p>
 * Once obtained from an instance of this class, this information is a static
 *   snapshot of the shared memory state - the state will not be updated as
 *   the shared memory changes.
 * 
 * @see SharedClosureTableInfo
 */
public class SharedClosureInfo {

	/*===========================================================================
	|| Fields
	===========================================================================*/
	private String fullName;
	/**
	 * Stays null when the VM returns an empty full name; the get methods use that to return null.
	 */
	private String domainName;
	private String name;
	private boolean isCopyOnly;
	private SharedBlockInfo[] blocks;
	
	/*===========================================================================
	|| Ctor
	===========================================================================*/
	
	private SharedClosureInfo() {
		// empty info without any blocks
		blocks = new SharedBlockInfo[0];
	}
	
	/**
	 * Build an instance of this class from the specified diagnostic
	 *   information.
	 * 
	 * @param reader reader containing diagnostic data returned from the
	 *   target VM.
	 * @throws IOException If an error occurs while reading or interpreting
	 *   the diagnostic data.
	 */
	SharedClosureInfo(DiagBufReader reader) throws IOException {
		// read node start - number of blocks
		//   (the count also includes the fullName string and the isCopyOnly boolean)
		blocks = new SharedBlockInfo[reader.readNodeStart("SHAREDCLOSURE") - 2]; 
		// read closure name parts
		fullName = reader.readString();
		// Must be read before the blocks, whose count excludes these two values.
		isCopyOnly = reader.readBoolean();
		// read shared block data for each shared block in the closure
		for (int i = 0; i < blocks.length; i++) {
			blocks[i] = new SharedBlockInfo(reader);
		}
		// read node end
		reader.readNodeEnd("SHAREDCLOSURE");
		// an empty name means there's no closure; leave domainName null
		if (fullName.length() == 0) {
			// Returning early leaves name and domainName null, which the get methods treat as
			// "closure not found".
			return;
		}
		// Same "<domain>/<prefix>_<encoded name>" split as the other info classes.
		name = SharingDomain.decode(fullName.substring(fullName.lastIndexOf('/') + 3));
		domainName = fullName.substring(0, fullName.lastIndexOf('/'));
	}
	
	/*===========================================================================
	|| Cmds
	===========================================================================*/
	
	/**
	 * Get information on the specified shared memory closure.
	 * 
	 * @param closure the desired closure.
	 * 
	 * @return an instance of this class if the closure exists or 
	 *   null otherwise.
	 */
	public static SharedClosureInfo get(SharedClosure closure) {
		try
		{
		// get diagnostic information for closure
		return get(DiagProviderFactory.get(), closure);
		}
		catch (IOException ex)
		{
			Tracer tracer = TracerFactory.getTracer(SharedClosureInfo.class);
			tracer.error("Received malformed shared closure info: ", ex);
			// On malformed data an empty instance, not null, is returned, so null always means a
			// missing closure.
			return  new SharedClosureInfo();
		}
	}

	/**
	 * Get information on the shared memory closure with the specified 
	 *   name.  
	 * 
	 * @param nameInfo the name of the desired closure.
	 * 
	 * @return an instance of this class if the closure exists or 
	 *   null otherwise.
	 */
	public static SharedClosureInfo get(SharedClosureTableInfo.NameInfo nameInfo) {
		try
		{
		// get diagnostic information for closure
		return get(DiagProviderFactory.get(), nameInfo);
		}
		catch (IOException ex)
		{
			Tracer tracer = TracerFactory.getTracer(SharedClosureInfo.class);
			tracer.error("Received malformed shared closure info: ", ex);
			return  new SharedClosureInfo();
		}
	}

	/**
	 * Get information on the shared memory closure with the specified 
	 *   name.  
	 * 
	 * @param fullName the full name of the desired closure, including the
	 *   domain - for example, "mydomain/C_kernel" as opposed to just "kernel".
	 * 
	 * @return an instance of this class if the closure exists or 
	 *   null otherwise.
	 */
	public static SharedClosureInfo get(String fullName) {
		try
		{
		// get diagnostic information for closure
		return get(DiagProviderFactory.get(), fullName);
		}
		catch (IOException ex)
		{
			Tracer tracer = TracerFactory.getTracer(SharedClosureInfo.class);
			tracer.error("Received malformed shared closure info: ", ex);
			return  new SharedClosureInfo();
		}
	}

	/**
	 * Get information on the specified shared memory closure.
	 * 
	 * @param diagProvider the DiagProvider instance to use to get the 
	 *   information about the closure.
	 * @param closure the desired closure.
	 * 
	 * @return an instance of this class if the closure exists or 
	 *   null otherwise.
	 * 
	 * @throws IOException
	 */
	public static SharedClosureInfo get(DiagProvider diagProvider, SharedClosure closure)
			throws IOException {
		// get diagnostic information for closure
		byte[] diagInfo = diagProvider.getDiagnosticInfo(
				getDiagRequest(closure));
		// build info object from diagnostic info
		if (diagInfo != null) {
			// build DiagBufReader for the diagnostic info
			DiagBufReader reader = new DiagBufReader(diagInfo);
			// if domainName is null, then there's no closure; trap this
			//   and signal that the closure doesn't exist
			SharedClosureInfo info = new SharedClosureInfo(reader);
			// Null here means the closure does not exist; a missing diagnostic buffer instead
			// yields an empty instance with null names.
			if (info.domainName == null) {
				return null;
			}
			else {
				return info;
			}
		}
		else {
			// no diagnostic information available: build and return empty SharedClosureInfo
			return new SharedClosureInfo();
		}
	}
	
	/**
	 * Get information on the shared memory closure with the specified name.
	 * 
	 * @param diagProvider the DiagProvider instance to use to get the 
	 *   information about the closure.
	 * @param nameInfo the name of the desired closure.
	 * 
	 * @return an instance of this class if the closure exists or 
	 *   null otherwise.
	 * 
	 * @throws IOException
	 */
	public static SharedClosureInfo get(DiagProvider diagProvider, SharedClosureTableInfo.NameInfo nameInfo)
			throws IOException {
		// get diagnostic information for closure
		byte[] diagInfo = diagProvider.getDiagnosticInfo(
				getDiagRequest(nameInfo.fullName));
		// build info object from diagnostic info
		if (diagInfo != null) {
			// build DiagBufReader for the diagnostic info
			DiagBufReader reader = new DiagBufReader(diagInfo);
			// if domainName is null, then there's no closure; trap this
			//   and signal that the closure doesn't exist
			SharedClosureInfo info = new SharedClosureInfo(reader);
			if (info.domainName == null) {
				return null;
			}
			else {
				return info;
			}
		}
		else {
			// no diagnostic information available: build and return empty SharedClosureInfo
			return new SharedClosureInfo();
		}
	}
	
	/**
	 * Get information on the shared memory closure with the specified name.
	 * 
	 * @param diagProvider the DiagProvider instance to use to get the 
	 *   information about the closure.
	 * @param fullName the full name of the desired closure.
	 * 
	 * @return an instance of this class if the closure exists or 
	 *   null otherwise.
	 * 
	 * @throws IOException
	 */
	public static SharedClosureInfo get(DiagProvider diagProvider, String fullName)
			throws IOException {
		// get diagnostic information for closure
		byte[] diagInfo = diagProvider.getDiagnosticInfo(
				getDiagRequest(fullName));
		// build info object from diagnostic info
		if (diagInfo != null) {
			// build DiagBufReader for the diagnostic info
			DiagBufReader reader = new DiagBufReader(diagInfo);
			// if domainName is null, then there's no closure; trap this
			//   and signal that the closure doesn't exist
			SharedClosureInfo info = new SharedClosureInfo(reader);
			if (info.domainName == null) {
				return null;
			}
			else {
				return info;
			}
		}
		else {
			// no diagnostic information available: build and return empty SharedClosureInfo
			return new SharedClosureInfo();
		}
	}

	/**
	 * Get the name of the domain within which the closure resides.
	 * 
	 * @return the domain name.
	 */
	public String getDomainName() {
		return domainName;
	}

	/**
	 * Get the name of the closure.
	 * 
	 * @return the closure name.
	 */
	public String getName() {
		return name;
	}

	public boolean isCopyOnly() {
		return isCopyOnly;
	}
	
	public SharedBlockInfo[] getSharedBlocks() {
		return blocks;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("SharedClosureInfo["); //$NON-NLS-1$
		buf.append("domainName=").append(domainName); //$NON-NLS-1$
		buf.append(", name=").append(name); //$NON-NLS-1$
		buf.append(", isCopyOnly=").append(isCopyOnly); //$NON-NLS-1$
		buf.append(", blocks=").append(blocks.length); //$NON-NLS-1$
		buf.append("]"); //$NON-NLS-1$
		return buf.toString();
	}

	/**
	 * Dump a human-readable representation of this closure and its 
	 *   blocks, and their references, to the specified stream.
	 * 
	 * @param out the stream to which to dump the contents.
	 */
	public void dumpTo(PrintStream out)
	{
		out.println(this);
		for (int i = 0; i < blocks.length; i++) {
			blocks[i].dumpTo(out);
		}
	}

	/*===========================================================================
	|| Private helpers
	===========================================================================*/
	private static byte[] getDiagRequest(SharedClosure closure)
	{
		// Throws NullPointerException if the closure has no domain or name.
		String domainName = closure.getDomain().getFullName();
		String closureName = closure.getName();
		// The extra 3 covers the '/' and the two-character C_ or M_ prefix.
		StringBuffer buf =new StringBuffer(domainName.length() + closureName.length() + 3);
		// append domainName, C_ or M_ and the encoded closureName
		buf.append(domainName).append('/').append((closure instanceof MappableSharedClosure) ? "M_" : "C_").append(SharingDomain.encode(closureName));
		String fullName = buf.toString();
		return getDiagRequest(fullName);
	}

	private static byte[] getDiagRequest(String fullName)
	{
		// build DiagReq for the closure
		DiagBufWriter dout = new DiagBufWriter();
		dout.writeNodeStart("DIAGREQUEST");
		dout.writeString("sharedPool.closureTable.closure"); //$NON-NLS-1$
		// The full name is sent already encoded; get(String) expects callers to pass it in this
		// form.
		dout.writeString(fullName);
		dout.writeNodeEnd("DIAGREQUEST");
		return dout.close();
	}

} // end SharedClosureInfo
