package com.sap.vmc.core.monitor;

/**
 * Interface which has to be implemented by providers of diagnostic
 * information.
 */
public interface DiagProvider {
	/**
	 * Get some diagnostic information from the current VM.
	 * @param diagRequest
	 * @return  Diagnostic information in the format defined by
	 * com.sap.vmc.util.diag.DiagBuf(Reader|Writer] protocol or null if
	 * the information could not be retrieved for some reason.
	 */
	byte[] getDiagnosticInfo(byte[] diagRequest) ;
}
