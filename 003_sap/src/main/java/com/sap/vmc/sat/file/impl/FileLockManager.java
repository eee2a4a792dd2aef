package com.sap.vmc.sat.file.impl;

import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * This class takes care of the file locks and directories used by the CPT
 * file storage of the VMs.
 */
public class FileLockManager {

	/** The storage directory of CPT */
	private static final File STORAGE_DIR;
	
	/** The CPT VM storage directory of the current VM */
	private static final File VM_STORAGE_DIR;

	/** The import directory of CPT */
	private static final File IMPORT_DIR;
	
	/** The sharing domain of CPT */
	private static final SharingDomain domain;

	/** The escape string for forward slashes , which is used to build valid names for the shared locks */
	private static final String ESC_SLASH= "%SLASH%";

	/** The shared lock for the current VM storage directory */
	private static final SharedLock currentVMStorageLock;
	

	/**
	 * Initializes the FileLockManager by creating the required lock objects
	 * and by writing the start scripts for the filesystem monitor
	 */
	static{

		// The sharing domain must be assigned first, because getStorageLock below uses it while
		// the static fields are still being initialized.
		domain = SharingDomain.getSharingDomainByFullName("/vmc/cpt");

		// Initialize the CPT storage directory
		STORAGE_DIR= new File(System.getProperty("java.io.tmpdir") + File.separator + "cpt");
		
		// Initialize the CPT VM storage directory for this VM
		VM_STORAGE_DIR= new File(STORAGE_DIR, "vm_" + VmInfo.getStateInfo().getVmIndex());
		
		// Initialize the lock for the current VM storage directory
		currentVMStorageLock = getStorageLock(VM_STORAGE_DIR);
		
		// Initialize the import directory
		IMPORT_DIR= new File(STORAGE_DIR + File.separator + "import");


		// If the script cannot be written, only a console message is printed, so class
		// initialization still succeeds.
		writeStartScripts();
	}
	
	
	public static File getStorage(){
		return STORAGE_DIR;
	}
	
	public static File getVmStorage(){
		return VM_STORAGE_DIR;
	}
	
	public static File getImportDir(){
		return IMPORT_DIR;
	}
	
	public static SharedLock getVmStorageLock(){
		return currentVMStorageLock;
	}
		
	/**
	 * Returns the lock object for a particular VM storage directory of CPT
	 * @param vmStorage
	 * @return the shared lock object of the VM storage directory
	 */
	public static SharedLock getStorageLock(File vmStorage){
		// Slashes are escaped so that an absolute path can be used as a lock name, e.g.
		// /tmp/cpt/vm_3 becomes %SLASH%tmp%SLASH%cpt%SLASH%vm_3. Other separators such as
		// backslashes are kept as they are.
		String lockName= vmStorage.getAbsolutePath().replaceAll("/", ESC_SLASH);
		SharedLock lock= domain.getSharedLock(lockName);
		return lock;
	}
	
	/**
	 * Returns an array of all existing VM storage directories of CPT
	 * @return all CPT VM storage directories
	 */
	public static File[] getAllVmStorages(){
		// listFiles returns null if the storage directory does not exist or cannot be read, so
		// callers must check for null. The "vm_" prefix is matched without regard to case.
		File[] files= STORAGE_DIR.listFiles(new FileFilter(){
			public boolean accept(File file) {
				if(file.isDirectory()
					&& file.getName().toLowerCase().startsWith("vm_")){
					return true;
				}
				return false;
			}
		});
		return files;
	}
	
	/**
	 * Initializes the import directory and cleans it up (does not handle hidden files)
	 * @return true upon success, false otherwise
	 */
	public static boolean resetImportDir(){
		
		// A newly created directory has nothing to clean up.
		if(!IMPORT_DIR.exists()){
			IMPORT_DIR.mkdirs();
			return true;
		}

		boolean returnFlag= true;

		File[] files= IMPORT_DIR.listFiles();

		// try to delete each file of the import directory
		for(int i= 0; i < files.length; i++) {
			int remainingTries= 3;
			// Hidden files leave the loop at once and count as success. A visible file is tried
			// until delete returns true.
			while(!files[i].isHidden() && !files[i].delete()){
				// deletion of file was not successful, try again with 1 sec between two tries
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// nothing to do
				}
				// The counter is tested before it is decremented, so a file that never deletes
				// gets four delete attempts and about four seconds of sleep. An interrupt is
				// swallowed and only shortens one wait.
				if(remainingTries-- == 0) {
					// retries used up, give up on this file
					returnFlag= false;
					break;
				}
			}
		}
		return returnFlag;
	}

	/**
	 * Writes the start scripts for the Java process scanning the file system into the
	 * temp directory of the operating system (for OS win and all others).
	 */
	private static void writeStartScripts(){

		try{

			PrintWriter out;
			// Differentiate between windows scripts and shell scripts
			if(System.getProperty("os.name").toLowerCase().indexOf("win") != -1) {
				out= new PrintWriter(new FileWriter(System.getProperty("java.io.tmpdir") + File.separator + "start_cpt_fs_monitor.bat"));
			} else {
				out= new PrintWriter(new FileWriter(System.getProperty("java.io.tmpdir") + File.separator + "start_cpt_fs_monitor.sh"));
				out.println("#!/bin/bash");
			}
			// The classpath is relative, so the script only works when it is started from a
			// directory where ../cfw/lib/impl exists.
			out.println("java -cp ../cfw/lib/impl/services_admin_api.jar com.sap.vmc.cpt.fsmonitor.FsMonitor cpt");
			out.close();

		} catch (IOException e) {
			System.out.println("The start script for CPT file system monitor could not be created!");
		}
	}
}
