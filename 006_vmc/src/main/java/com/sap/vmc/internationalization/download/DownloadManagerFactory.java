package com.sap.vmc.internationalization.download;

import com.sap.vmc.service.core.ServiceManager;

// ---------------------------------------------------------------------------

/**
 	The factory of DownloadManager.
 */
public abstract class DownloadManagerFactory
  {
   // -------------------------------------------------------------------------

   /**
      Loads the implementing library if no instance has been set yet.

      @return Returns the DownloadManager instance.
    */
   public static DownloadManager getInstance()
     {
      // The check is not synchronized, so two threads may both trigger loading the library.
      if(msInstance == null)
        {
         // Loading the library is expected to call setInstance. If it does not, this method
         // returns null.
         ServiceManager.loadLibrary("Internationalization");
        }

      return msInstance;
     }

   /**
      Sets the DownloadManager for factory methods.

      @param instance The DownloadManager instance.
      @exception IllegalStateException If the instance is already set.
    */
   protected static void setInstance(DownloadManager instance)
     {
      // The instance can be set only once. A second registration fails instead of replacing the
      // first.
      if (msInstance != null) throw new IllegalStateException();

      msInstance = instance;
     }

   // -------------------------------------------------------------------------
   
   private static DownloadManager msInstance;
  }
  
// ---------------------------------------------------------------------------
