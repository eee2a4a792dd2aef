/*
 * Manages the on-disk storage for end-to-end request data of the current VM: a binary file under
 * the working directory's "e2e" folder and one under its "jarm" subfolder, both named "vm" plus
 * the VM index, and text dump files under the temp directory. The static block fixes every path
 * once and fetches shared locks from the "/vmc/e2e" sharing domain, keyed by each storage file's
 * escaped absolute path. openVmDOS opens the main append stream and then the JARM one, keeping
 * both in static fields that getVmDOS and getVmJarmDOS hand out until closeVmDOS closes them.
 * Other helpers list storage files, look them up by name or index and parse a VM index from a file
 * name.
 */
package com.sap.vmc.e2e.impl;

import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

	public class FileLockManager
	{
		private static final Location LOG = Location.getLocation(FileLockManager.class);
	    
	    private static final File VM_STORAGE_DIR;

	    private static final File VM_JARM_STORAGE_DIR;
	    
	    private static final File VM_DUMP_STORAGE_DIR;

	    private static final File VM_DUMP_JARM_STORAGE_DIR;

	    
		/**
		 * File where reference to the current VM storage is stored
		 */
	    private static final File VM_STORAGE;

		/**
		 * JARM File where reference to the current VM storage is stored
		 */
	    private static final File VM_JARM_STORAGE;

	    /**
	     * Both streams stay null until an open call succeeds, and an open that throws sets its own
	     * field back to null, so callers of the getters must check for null. closeVmDOS closes the
	     * streams without clearing these fields.
	     */
	    private static DataOutputStream vmDOS = null;
	    private static DataOutputStream vmJarmDOS = null;


	    /**
		 * E2E SharingDomain
		 */
		private static final SharingDomain domain =
			SharingDomain.getSharingDomainByFullName("/vmc/e2e");
		
	    /**
	     * Stands in for every "/" in an absolute path when it becomes a lock name, so "/a/e2e/vm3"
	     * gives "%SLASH%a%SLASH%e2e%SLASH%vm3".
	     */
	    private static final String ESC_SLASH = "%SLASH%";

	    /**
		 * Shared locks of the current VM storage files
		 */
		private static final SharedLock currentVMStorageLock;
		private static final SharedLock currentVMJarmStorageLock;

		
		/**
		 * Static initializers run in textual order, so domain is already set when getStorageLock
		 * is called here. With VM index 3 the file name is "vm3", giving e2e/vm3 and e2e/jarm/vm3
		 * under user.dir.
		 */
		static
		{
			VM_STORAGE_DIR = new File(System.getProperty("user.dir") + File.separator + "e2e");
			VM_JARM_STORAGE_DIR = new File(VM_STORAGE_DIR.getPath() + File.separator + "jarm");
			VM_DUMP_STORAGE_DIR = new File(System.getProperty("java.io.tmpdir") + File.separator + "e2e");
			VM_DUMP_JARM_STORAGE_DIR = new File(VM_DUMP_STORAGE_DIR.getPath() + File.separator + "jarm");
			String filename = "vm" + VmInfo.getStateInfo().getVmIndex();
			
			VM_STORAGE     = new File(VM_STORAGE_DIR, filename);
			VM_JARM_STORAGE = new File(VM_JARM_STORAGE_DIR, filename);
			
			currentVMStorageLock = getStorageLock(VM_STORAGE);
			currentVMJarmStorageLock = getStorageLock(VM_JARM_STORAGE);
		}

		public static File getStorage()
		{
			return VM_STORAGE_DIR;
		}
		
	    public static File getVmStorage()
	    {
	      return VM_STORAGE;
	    }
		public static File getVmJarmStorage()
		{
			return VM_JARM_STORAGE;
		}
	    
	    public static DataOutputStream openVmDOS()
	    {
	      final String subloc = "openVmDOS()";
	      try 
	      {
	        if(!VM_STORAGE.exists())
	        {
				if(!VM_STORAGE_DIR.exists())
				{
					if(VM_STORAGE_DIR.mkdirs())
						LOG.infoT(subloc, "Created E2E directory {0}", 
							Args.set(VM_STORAGE_DIR.getAbsolutePath()));
					else
						LOG.infoT(subloc, "Directory {0} already exists", 
							Args.set(VM_STORAGE_DIR.getAbsolutePath()));
				}
	          if(VM_STORAGE.createNewFile())
	            LOG.infoT(subloc, "Created file {0}", Args.set(VM_STORAGE.getAbsolutePath()));
	          else
	            LOG.errorT("openVmDOS()", "Cannot create file {0}", Args.set(VM_STORAGE.getAbsolutePath()));
	        }
	
	        // Append mode keeps records already in the file. The buffer holds writes until a flush
	        // or close.
	        vmDOS = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(VM_STORAGE, true)));
	        if(vmDOS == null)
	          LOG.warningT("openVmDOS()", "Could not create DataOutputStream for {0}",
	                   Args.set(VM_STORAGE.getAbsolutePath()));
	        // The JARM stream is opened only once the main stream exists. A failure there is
	        // caught inside openVmJarmDOS and leaves vmDOS open. If the main open throws, this
	        // line is skipped and vmJarmDOS keeps its earlier value.
	        vmJarmDOS = openVmJarmDOS();
	      }
	      catch (Exception ex) 
	      {
	        ex.printStackTrace();
	        LOG.catching("Cannot create DataOutputStream for VM", ex);
	        vmDOS = null;
	      }
	      // Null when the stream could not be opened.
	      return vmDOS;
	    }
	
			public static DataOutputStream openVmJarmDOS()
			{
				final String subloc = "openVmJarmDOS()";
				try
				{
					if(!VM_JARM_STORAGE.exists())
					{
						if(!VM_JARM_STORAGE_DIR.exists())
						{
							if(VM_JARM_STORAGE_DIR.mkdirs())
								LOG.infoT(subloc, "Created E2E directory {0}", 
									Args.set(VM_JARM_STORAGE_DIR.getAbsolutePath()));
							else
								LOG.infoT(subloc, "Directory {0} already exists", 
									Args.set(VM_JARM_STORAGE_DIR.getAbsolutePath()));
						}
						if (VM_JARM_STORAGE.createNewFile())
							LOG.infoT(subloc, "Created file {0}", Args.set(VM_JARM_STORAGE.getAbsolutePath()));
						else
							LOG.errorT("openVmJarmDOS()", "Cannot create file {0}", Args.set(VM_JARM_STORAGE.getAbsolutePath()));
					}

					// Appends like the main stream, so earlier JARM records are kept.
					vmJarmDOS = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(VM_JARM_STORAGE, true)));
					if (vmJarmDOS == null)
						LOG.warningT("openVmJarmDOS()", "Could not create DataOutputStream for {0}",
									Args.set(VM_JARM_STORAGE.getAbsolutePath()));
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					LOG.catching("Cannot create DataOutputStream for VM JARM", ex);
					vmJarmDOS = null;
				}
				return vmJarmDOS;
			}

	    /**
	     * Closes the VM JARM DOS and the VM DOS.
	     */
	    public static void closeVmDOS() {
	      // The JARM stream is closed first. A failure on either close is only logged and does not
	      // stop the other close.
	      closeVmJarmDOS();
	      if(vmDOS == null)
	        LOG.warningT("closeVmDOS()", "No VmDOS");
	      else 
	      {
	        try
	        {
	            vmDOS.close();
	        }
	        catch (IOException e)
	        {
	          e.printStackTrace();
	          LOG.catching("Cannot close DataOutputStream for VM", e);
	        }
	      }
	    }

			private static void closeVmJarmDOS()
			{
				if (vmJarmDOS == null)
				{
					LOG.warningT("closeVmJarmDOS()", "No VmJarmDOS");
				}
				else
				{
					try
					{
						vmJarmDOS.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						LOG.catching("Cannot close DataOutputStream for VM JARM", e);
					}
				}
			}

	    /**
	     * Returns null before openVmDOS has succeeded or after it failed.
	     */
	    public static DataOutputStream getVmDOS()
	    {
	      return vmDOS;
	    }

			public static DataOutputStream getVmJarmDOS()
			{
				return vmJarmDOS;
			}

	    public static FileWriter openVmDumpWriter(String filename) {
	        final String subloc = "openVmDumpWriter()";
	        FileWriter dumpWriter = null;
	        try 
	        {
		        if(!VM_DUMP_STORAGE_DIR.exists())
		        {
		          if(VM_DUMP_STORAGE_DIR.mkdirs())
		            LOG.infoT(subloc, "Created E2E dump directory {0}", 
		            	Args.set(VM_DUMP_STORAGE_DIR.getAbsolutePath()));
		          else
		            LOG.infoT(subloc, "Directory {0} already exists", 
		            		Args.set(VM_DUMP_STORAGE_DIR.getAbsolutePath()));
		        }
		        // The dump file is the given name plus ".txt", so "vm3" gives vm3.txt in the temp
		        // e2e folder. Passing false truncates an existing file. The method returns null if
		        // any step throws.
		        String dumpFilename = VM_DUMP_STORAGE_DIR + File.separator + filename + ".txt";
		        dumpWriter = new FileWriter(new File(dumpFilename), false);
		        if(dumpWriter == null)
		          LOG.warningT("openVmDumpWriter()", "Could not create FileWriter for {0}",
		              Args.set(dumpFilename));
	        }
	        catch (Exception ex) {
	            ex.printStackTrace();
	            LOG.catching("Cannot create FileWriter for " + filename, ex);
	        }
	        
	        return dumpWriter;
	    }

		public static FileWriter openVmJarmDumpWriter(String filename)
		{
			final String subloc = "openVmJarmDumpWriter()";
			FileWriter dumpWriter = null;
			try
			{
				if(!VM_DUMP_JARM_STORAGE_DIR.exists())
				{
					if(VM_DUMP_JARM_STORAGE_DIR.mkdirs())
						LOG.infoT(subloc, "Created E2E dump JARM directory {0}", 
							Args.set(VM_DUMP_JARM_STORAGE_DIR.getAbsolutePath()));
					else
						LOG.infoT(subloc, "Directory {0} already exists", 
							Args.set(VM_DUMP_JARM_STORAGE_DIR.getAbsolutePath()));
				}
				// Same naming as openVmDumpWriter, but in the jarm subfolder of the temp e2e
				// folder. Also truncates an existing file.
				String dumpFilename = VM_DUMP_JARM_STORAGE_DIR + File.separator + filename + ".txt";
				dumpWriter = new FileWriter(new File(dumpFilename), false);
				if(dumpWriter == null)
					LOG.warningT("openVmJarmDumpWriter()", "Could not create FileWriter for {0}", 
						Args.set(dumpFilename));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				LOG.catching("Cannot create FileWriter for " + filename, ex);
			}

			return dumpWriter;
		}

	    /**
		 * Getter for the shared lock of the current VM storage
		 */
		public static SharedLock getVmStorageLock()
		{
		  return currentVMStorageLock;
		}
		
		public static SharedLock getStorageLock(File vmStorage)
		{
			// replaceAll takes a regex, but "/" has no special meaning there, so each slash is
			// replaced literally. Backslash separators are left as they are.
			String lockName = vmStorage.getAbsolutePath().replaceAll("/", ESC_SLASH);
			SharedLock lock = domain.getSharedLock(lockName);
			return lock;
		}

	      public static File[] getAllVmStorages()
		  {
	    	  // listFiles returns null when the directory is missing or cannot be read. The filter
	    	  // lowercases the name first, so "VM2" is accepted as well as "vm2".
	    	  File[] files = VM_STORAGE_DIR.listFiles(new FileFilter()
	    			  {
							public boolean accept(File file) {
								if (file.isFile() && 
									file.getName().toLowerCase().startsWith("vm"))
								{
									return true;
								}
								return false;
							}
	    			  }
	    		  );
	    	  return files;
		  }

	      public static File[] getAllVmJarmStorages()
		  {
	    	  // Same filter as getAllVmStorages, applied to the jarm subfolder. Also null when
	    	  // that folder is missing.
	    	  File[] files = VM_JARM_STORAGE_DIR.listFiles(new FileFilter()
			  {
					public boolean accept(File file) {
						if (file.isFile() && 
							file.getName().toLowerCase().startsWith("vm"))
						{
							return true;
						}
						return false;
					}
			  }
		  );
	    	  return files;
		  }

	      public static int getVmIndex(File vmStorage)
	      {
	    	  int vmIndex = -1;
	    	  if (vmStorage != null)
	    	  {
	    		  String filename = vmStorage.getName();
	    		  if (filename != null && filename.length() > 2)
	    		  {
	    			  // The search is case-sensitive, so "VM3" gives -1 and the method returns -1.
	    			  // For "vm12" the index is 0 and "12" is parsed to 12. A name with text after
	    			  // "vm" that is not a number, such as "vmx", makes parseInt throw
	    			  // NumberFormatException.
	    			  int index = filename.lastIndexOf("vm");
					if ((0 <= index) && (index + 2 < filename.length()))
					{
	    				  vmIndex = Integer.parseInt(filename.substring(index+2));
	    			  }
	    		  }
	    	  }
	    	  return vmIndex;
	      }

		/**
		 * Returns null unless both the storage directory and the named file exist.
		 */
		public static File getVmStorage(String vmName)
		{
			if (VM_STORAGE_DIR.exists())
			{
				File result = new File(VM_STORAGE_DIR, vmName);
				if (result.exists())
					return result;
			}
			return null;
		}
		
		public static File getVmJarmStorage(String vmName)
		{
			if (VM_JARM_STORAGE_DIR.exists())
			{
				File result = new File(VM_JARM_STORAGE_DIR, vmName);
				if (result.exists())
					return result;
			}
			return null;
		}

		/**
		 * Unlike the String overload, this builds the path without checking that the file exists.
		 */
		public static File getVmJarmStorage(int vmIndex)
		{
			String filename = "vm" + vmIndex;
			return new File(VM_JARM_STORAGE_DIR, filename);
	     }
	}
