/*
 * Builds correlator payloads from records kept in the "/vmc/cpt/correlators" sharing domain. Each
 * public getter looks up, or on first use creates, a CorrelatorInfo holding a generated GUID and a
 * creation time under a fixed closure name. It then renders that record as "[date]|GUID" and
 * converts it to bytes with the platform default charset. getSharedInfo reads the copy-only
 * closure first and takes the shared lock for that name only when nothing is stored yet, so the
 * first caller creates the record and later callers read the same one.
 */
package com.sap.vmc.cpt.correlators;

import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.util.Utility;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SharedCorrelatorData {
	
	private static final SharingDomain domain = SharingDomain.getSharingDomainByFullName("/vmc/cpt/correlators");
	
	private static final String CL_DEFAULT_CORR	 	= "default";
	private static final String CL_BYPASS_CORR	 	= "bypass";
	private static final String CL_SYS_LAYER_CORR 	= "system_layer";
	private static final String CL_APP_LAYER_CORR 	= "application_layer";
	private static final String CL_DB_LAYER_CORR 	= "database_layer";
	private static final String CL_VM_CORR_PREFIX 	= "vm_";
	
	/**
	 * SimpleDateFormat is not thread-safe, so this single static instance is only used while
	 * holding its lock.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("d.MM.yyyy HH:mm:ss");
	
	private static String formatDate(long timeStamp){
		synchronized (format) {
			return format.format(new Date(timeStamp));
		}
	}
	
	public static byte[] getDefaultCorrData(){
		CorrelatorInfo info = getSharedInfo(CL_DEFAULT_CORR); 
		return ("[" + formatDate(info.timeStamp) + "]" + "|" + info.correlatorGUID).getBytes();
	}
	
	public static byte[] getBypassCorrData(){
		CorrelatorInfo info = getSharedInfo(CL_BYPASS_CORR); 
		return ("[" + formatDate(info.timeStamp) + "]" + "|" + info.correlatorGUID).getBytes();
	}
	
	public static byte[] getSysLayerCorrData(){
		CorrelatorInfo info = getSharedInfo(CL_SYS_LAYER_CORR); 		
		return ("[" + formatDate(info.timeStamp) + "]" + "|" + info.correlatorGUID).getBytes();
	}
	
	public static byte[] getAppLayerCorrData(){
		CorrelatorInfo info = getSharedInfo(CL_APP_LAYER_CORR); 		
		return ("[" + formatDate(info.timeStamp) + "]" + "|" + info.correlatorGUID).getBytes();
	}
	
	public static byte[] getDBLayerCorrData(){
		CorrelatorInfo info = getSharedInfo(CL_DB_LAYER_CORR); 		
		return ("[" + formatDate(info.timeStamp) + "]" + "|" + info.correlatorGUID).getBytes();
	}
	
	/**
	 * The closure name is "vm_" plus the index, so index 3 reads "vm_3" and the resulting text
	 * starts with "VM_3 ".
	 */
	public static byte[] getVMCorrData(int vmIndex){
		CorrelatorInfo info = getSharedInfo(CL_VM_CORR_PREFIX + vmIndex); 
		return ("VM_"+vmIndex + " " + "[" + formatDate(info.timeStamp) + "]" + "|" + info.correlatorGUID).getBytes();
	}
	
	// Reads the shared correlator info, creating it under the shared lock if it does not exist yet.
	private static CorrelatorInfo getSharedInfo(final String corrName){
		final Object corrData;		
		
		if ((corrData = domain.getCopyOnlySharedClosure(corrName).copy())!=null){
			return (CorrelatorInfo) corrData;
		} else {
			return (CorrelatorInfo) domain.getSharedLock(corrName).executeLockedWithResult(
				new SharedLock.RunnableWithResult() {
				
			     	public Object run( Object[] arguments ) {
			     		Object corrData;
			     		
						// The closure is read again while holding the lock because another caller
						// may have created it after the unlocked read; without this check two
						// callers could each create a record for the same name.
						if ((corrData = domain.getCopyOnlySharedClosure(corrName).copy())!=null){
							return corrData;
						} else {
							CorrelatorInfo sameCorr = new CorrelatorInfo();
							try {
					       		domain.getCopyOnlySharedClosure(corrName).create(sameCorr);
							} catch (NotShareableException e) {
								// The checked NotShareableException is rethrown as an unchecked
								// IllegalStateException that keeps only its message.
								throw new IllegalStateException(e.getMessage());
							}	
					       	return sameCorr;						
						}		    		
		     		}
		     	}
			);
		}
	}
	
	public static class CorrelatorInfo implements Serializable{
		long timeStamp;
		String correlatorGUID;
		CorrelatorInfo(){
			// The GUID and timestamp are fixed when the record is created; later reads return
			// stored copies with these same values.
			correlatorGUID = Utility.generateGuid();
			timeStamp = System.currentTimeMillis();
		}
	}
}
