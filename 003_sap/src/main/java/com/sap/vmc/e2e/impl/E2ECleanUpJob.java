package com.sap.vmc.e2e.impl;

import com.sap.vmc.autojava.JobStep;
import com.sap.vmc.autojava.exception.AutoJavaException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * End-to-End Classification automatic storage clean up Job
 */
public class E2ECleanUpJob implements JobStep {

    private static final String E2E_CLEANUP_EXP_SECS_PROPERTY = "vmc.e2e.expSecs";
    
    private static final String E2E_CLEANUP_EXP_DAYS_PROPERTY = "vmc.e2e.expDays";

    private static final String E2E_CLEANUP_EXP_DAYS_PROPERTY_DEFAULT = "14";

    private Location LOC = Location.getLocation(E2ECleanUpJob.class);
    

	/**
	 * Entry point for the E2ECleanUpJob
	 * @param globalJobData
	 *          see {@link com.sap.vmc.autojava.JobStep#execute(Map, Properties)}
	 * @param props
	 *          see {@link com.sap.vmc.autojava.JobStep#execute(Map, Properties)}
	 */
	public void execute(Map globalJobData, Properties props) throws AutoJavaException {
		
		final String METH = "execute()";
		
        // Without VM storage files there is nothing to clean, and JARM files are not looked at.
        File[] vmStorages = FileLockManager.getAllVmStorages();
        if ( vmStorages == null || vmStorages.length == 0 ) {
            LOC.debugT(METH, "No VM storage files");
            return;
        }
        File[] vmJarmStorages = FileLockManager.getAllVmJarmStorages();
        
        long startTime = System.currentTimeMillis();

        // Get expiration time period
        String expDaysString = System.getProperty(E2E_CLEANUP_EXP_DAYS_PROPERTY,
            E2E_CLEANUP_EXP_DAYS_PROPERTY_DEFAULT);
        // convert the expiration period to microseconds
        long expInterval = Long.parseLong(expDaysString) * 1000 * 1000 * 60 * 60 * 24;
        // if the expiration for seconds was set, then use that
        String expSecsString = System.getProperty(E2E_CLEANUP_EXP_SECS_PROPERTY);
        // The seconds property, if set, replaces the days value completely, e.g. 3600 gives
        // 3,600,000,000 µs.
        if ( expSecsString != null )  {
            expInterval = Long.parseLong(expSecsString) * 1000 * 1000;
        }
        // Current time in ms times 1000 gives µs; anything ending before this point is expired.
        long expTimestamp = startTime*1000 - expInterval;
        LOC.infoT(METH, "Started the E2E cleanup job, using expiration date {0}", Args.set(new Date(expTimestamp/1000).toString()));

        // On a count mismatch, the VM storage list decides how many pairs are processed; missing
        // JARM entries become null.
        if ( vmJarmStorages == null || (vmStorages.length > 0 && vmStorages.length != vmJarmStorages.length) ) {
            LOC.warningT(METH, "Unequal number of VM storage and VM JARM storage files: {0} vs. {1}. Using {0}",
                Args.set(vmStorages.length, (vmJarmStorages==null ? 0 : vmJarmStorages.length)));
        }
        for ( int i=0; i<vmStorages.length; i++ ) {
        	// the JARM storage file at the same index belongs to the VM storage file, if there is one
        	File vmJarmStorage = (vmJarmStorages==null || (vmJarmStorages.length < (i+1)) 
        	                        ? null : vmJarmStorages[i]);
            cleanupVmData(vmStorages[i], vmJarmStorage, expTimestamp);
        }
        LOC.infoT(METH, "The E2E cleanup job finished successfully. Duration: {0} msec",
            Args.set(System.currentTimeMillis()-startTime));
	}

    /**
     * Delete out-of-date VM data from the file.
     * @param vmStorage -file with VM data
	 * @param vmJarmStorage - file with JARM data
	 * @param expTimestamp - time point with microsec resolution in the past
	 *        that represents the upper limit for the data in the file that
	 *        needs to be preserved -  older data will be deleted.
     */
    private void cleanupVmData(File vmStorage, final File vmJarmStorage, final long expTimestamp) {
    	final String METH = "cleanupVmData()";

        if ( vmStorage == null ) {
            LOC.warningT(METH, "No vmStorage");
            return;
        }
        
        try {
	        // Both files are rewritten while holding the VM storage lock, so readers and writers
	        // using the same lock never see a half-replaced file.
	        FileLockManager.getStorageLock(vmStorage).executeLockedWithException(
	        	new SharedLock.RunnableWithException(new Object[] {vmStorage, vmJarmStorage}) {
		    		public Object run(Object[] args) throws IOException {
						File vmStorage = (File)args[0];
						File vmJarmStorage = (File)args[1];
		    			String filename = vmStorage.getAbsolutePath();
		        		DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(vmStorage)));
		        		File tmpFile = null;
		        		DataOutputStream tmpDos = null;
		        		E2ERequestData rd;
		        		int count = 0;
		        		int cleanupCount = 0;
		        		// Records are read until one comes back with a null guid, which marks the
		        		// end of the file.
		        		while (true) {
		        			rd = new E2ERequestData();
		        			rd.read(dis);
		        			if ( rd.guid == null ) {
		        				break; // done
		        			}
		        			// The temp file is opened only on the first expired record. Records
		        			// kept before that point are not copied, so the rewrite assumes
		        			// entries are in ascending end-time order and expired ones come first.
		        			if ( rd.endTimestamp < expTimestamp ) {
		        				if ( tmpDos == null ) {
		        					LOC.infoT(METH, "Cleaning up file {0}", Args.set(filename));
		    	                    String tmpFilename = filename + ".tmp";
		    	                    tmpFile = new File(tmpFilename);
		    	                    // The .tmp file is truncated, so a leftover file from an earlier run
		    	                    // does not keep its old contents ahead of the new ones.
		    	                    tmpDos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile, false)));
		    	                    if ( tmpDos == null ) {
		    	                        LOC.warningT(METH, "Could not create DataOutputStream for {0}", Args.set(tmpFilename));
		    	                        break; // give up
		    	                    }
		        				}
		        				cleanupCount++;
		        			} else if ( tmpDos != null ) {
	                        	rd.write(tmpDos);
	                        	count++;
		        			}
		        		}
		                dis.close();
		                // If nothing expired, the file is left untouched and the JARM file is not
		                // processed either.
		                if ( tmpDos == null ) {
		                	// too early to clean up
		                	return null; // give up
		                }
	                    tmpDos.close();
	                    // The original file is deleted before the temp file is renamed over it.
	                    // If either step fails, the job fails and the kept data stays in the temp file.
	                    if ( !vmStorage.delete() || !tmpFile.renameTo(vmStorage) ) {
	                        throw new IOException("Could not replace " + filename + " with " + tmpFile.getAbsolutePath());
	                    }
	                    LOC.infoT(METH, "Deleted {0} of {1} entries in file {2}", 
	                        Args.set(cleanupCount, (cleanupCount+count), filename));
		                //JARM things below
	                    if (vmJarmStorage == null) {
	                    	return null;
	                    }
		    			filename = vmJarmStorage.getAbsolutePath();
		        		dis = new DataInputStream(new BufferedInputStream(new FileInputStream(vmJarmStorage)));
		        		tmpFile = null;
		        		tmpDos = null;
		        		count = 0;
		        		cleanupCount = 0;
		        		while (true) {
		        			rd = new E2ERequestData();
		        			rd.read(dis);
		        			if ( rd.guid == null ) {
		        				break; // done
		        			}
		        			if ( rd.endTimestamp < expTimestamp ) {
		        				if ( tmpDos == null ) {
		        					LOC.infoT(METH, "Cleaning up file {0}", Args.set(filename));
		    	                    String tmpFilename = filename + ".tmp";
		    	                    tmpFile = new File(tmpFilename);
		    	                    tmpDos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile, false)));
		    	                    if ( tmpDos == null ) {
		    	                        LOC.warningT(METH, "Could not create FileWriter for {0}", Args.set(tmpFilename));
		    	                        break; // give up
		    	                    }
		        				}
		        				// JARM counts are totals of sub-records rather than request
		        				// entries; a null record list counts as zero.
		        				cleanupCount += rd.records == null ? 0 : rd.records.size();
		        			} else if ( tmpDos != null ) {
	                        	rd.write(tmpDos);
	                        	count += rd.records == null ? 0 : rd.records.size();
		        			}
		        		}
		                dis.close();
		                if ( tmpDos == null ) {
		                	// too early to clean up
		                	return null; // give up
		                }
	                    tmpDos.close();
	                    if ( !vmJarmStorage.delete() || !tmpFile.renameTo(vmJarmStorage) ) {
	                        throw new IOException("Could not replace " + filename + " with " + tmpFile.getAbsolutePath());
	                    }
	                    LOC.infoT(METH, "Deleted {0} of {1} entries in file {2}", 
	                        Args.set(cleanupCount, (cleanupCount+count), filename));
		    			return null;
		    		}
		    	});
        } catch (Exception e) {
        	// Any failure, including one inside the locked block, is logged here and not rethrown,
        	// so the remaining storage files are still processed.
        	e.printStackTrace();
            LOC.errorT(METH, "Could not clean up E2E data in file {0}", Args.set(vmStorage.getAbsolutePath()));
            LOC.catching(METH, e);

        }
    }

}
