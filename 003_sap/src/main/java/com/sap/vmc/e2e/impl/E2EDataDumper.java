/*
 * Dumps every stored E2E request data file to a readable dump. dump() asks FileLockManager for all
 * VM storage files and all VM JARM storage files and pairs them by array index. For each pair,
 * dumpVmData() reads E2ERequestData entries from the VM file and writes each to a dump writer. It
 * then does the same for the JARM file, if there is one. All of this runs under the VM file's
 * shared lock, and a failure on one pair is logged without stopping the others.
 */
package com.sap.vmc.e2e.impl;

import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Dumps the E2E request data of the VM storage files and their
 * VM JARM storage files into dump files.<br>
 * 
 */
public class E2EDataDumper 
{
	private static Location LOC = Location.getLocation(E2EDataDumper.class);
	
	public static void dump() {
		final String subloc = "dump()";
		File[] vmStorages = null;	
		File[] vmJarmStorages = null;	
		
		vmStorages = FileLockManager.getAllVmStorages();
		if (vmStorages == null || vmStorages.length == 0)
		{
			LOC.infoT(subloc, "No VM storage files");
        	return;
		}
        vmJarmStorages = FileLockManager.getAllVmJarmStorages();
		
		// A count mismatch only logs a warning and does not stop the dump; pairing stays by index,
		// so with 3 VM files and 2 JARM files the third VM file is dumped without a JARM file.
		if (vmJarmStorages == null || 
			(vmStorages.length > 0 && vmStorages.length != vmJarmStorages.length))
		{
			LOC.warningT(subloc, "Unequal number of VM storage and VM JARM" +
					" storage files: {0} vs. {1}. Using {0}",
					Args.set(vmStorages.length, (vmJarmStorages==null)?0:vmJarmStorages.length));
		}
		
		for (int i=0; i < vmStorages.length; i++) {
			File vmJarmStorage = null;
			// The length check keeps the index in range: with 2 JARM files, i = 2 leaves
			// vmJarmStorage null and only the VM file is dumped.
			if (vmJarmStorages != null && vmJarmStorages.length >= i+1) {
				vmJarmStorage = vmJarmStorages[i];
			}
			dumpVmData(vmStorages[i], vmJarmStorage);
		}
	}

	private static void dumpVmData(final File vmStorage, final File vmJarmStorage) {
		final String subloc = "dumpVmData()";
		
		if (vmStorage == null)
		{
			LOC.infoT(subloc, "No vmStorage");
        	return;
		}
        
		try {
			// Only the VM file's lock is taken, and the paired JARM file is read under that same
			// lock; both files reach run() through the argument array.
			FileLockManager.getStorageLock(vmStorage).executeLockedWithException(new SharedLock.RunnableWithException(
                                                      new Object[] {vmStorage, vmJarmStorage}) {
	            public Object run(Object arguments[]) throws IOException {
					File vmStorage = (File)arguments[0];
					File vmJarmStorage = (File)arguments[1];
					String filename = vmStorage.getAbsolutePath();
					DataInputStream dis =
							new DataInputStream(new BufferedInputStream(
							new FileInputStream(vmStorage)));
					FileWriter tmpWriter = FileLockManager.openVmDumpWriter(vmStorage.getName());
					E2ERequestData rd;
					int count = 0;
					
                    LOC.infoT(subloc, "Dumping E2E data file {0}", Args.set(filename));

					// A read that leaves guid null ends the loop, so it serves as the end-of-data
					// marker.
					while (true) {
						rd = new E2ERequestData();
						rd.read(dis);
						if (rd.guid == null) break;
						rd.write(tmpWriter);
                        count++;
					}
                    dis.close();
					tmpWriter.close();
                    LOC.infoT(subloc, "Dumped {0} entries", Args.set(count));
					
					if (vmJarmStorage != null) 
					{
						filename = vmJarmStorage.getAbsolutePath();
						dis = new DataInputStream(new BufferedInputStream(
									new FileInputStream(vmJarmStorage)));
						tmpWriter = FileLockManager.openVmJarmDumpWriter(
														vmJarmStorage.getName());
						E2ERequestData rd1;
	                    LOC.infoT(subloc, "Dumping E2E JARM data file {0}", Args.set(filename));
	                    count = 0;
	                    while (true) 
						{
							rd1 = new E2ERequestData();
							rd1.read(dis);
							if (rd1.guid == null) break;
							rd1.write(tmpWriter);
							// Here count sums the records inside each entry rather than the
							// entries, so entries holding 3 and 4 records log 7.
							if (rd1.records != null)
							{
								count += rd1.records.size();
							}
						}
						dis.close();
						tmpWriter.close();
						LOC.infoT(subloc, "Dumped {0} entries", Args.set(count));
					}
					
					return null;
				}		
			});
		} catch (Exception e) {
			// The exception is caught here, so dump() continues with the next file pair.
			e.printStackTrace();
			LOC.errorT(subloc, "Could not dump E2E data {0} ",
						Args.set(vmStorage.getAbsolutePath()));
		}
	}
}
