package com.sap.vmc.internationalization.download;

import java.util.Locale;

// ---------------------------------------------------------------------------

/**
   Download Manager handles the downloading of OTR, text and message resources
   to a target directory.
 */
public interface DownloadManager
  {
   // -------------------------------------------------------------------------

   /**
      Downloads OTR resources from a specific server.

      @param serviceID The ServiceID to identify the server.
      @param locale The locale of the resources to be downloaded.
      @param targetDirectory The directory to download the resources to.
      @exception DownloadException If an exception occurs while downloading.
    */
   public void downloadOtrResources(String serviceID, Locale locale, String targetDirectory)
     throws DownloadException;

   /**
      Downloads all text resources from a specific server.

      @param serviceID The ServiceID to identify the server.
      @param locale The locale of the resources to be downloaded.
      @param targetDirectory The directory to download the resources to.
      @exception DownloadException If an exception occurs while downloading.
    */
   public void downloadTextResources(String serviceID, Locale locale, String targetDirectory)
     throws DownloadException;

   /**
      Downloads all text resources from a specific server.

      @param serviceID The ServiceID to identify the server.
      @param namespaceID ID of the namespace whose resources should be retrieved.
      @param locale The locale of the resources to be downloaded.
      @param targetDirectory The directory to download the resources to.
      @exception DownloadException If an exception occurs while downloading.
    */
   public void downloadTextResources (String serviceID, String namespaceID, 
     Locale locale, String targetDirectory)throws DownloadException;
   
   /**
      Downloads selected text resources.

      @param indexIDs List of resource IDs to be downloaded.
      @param locale The locale of the resources to be downloaded.
      @param targetDirectory The directory to download the resources to.
      @exception DownloadException If an exception occurs while downloading.
    */
   public void downloadSelectedTextResources (String[] indexIDs, 
      Locale locale, String targetDirectory)throws DownloadException;
   
   /**
      Downloads selected text resources.

      @param indexIDs List of resource IDs to be downloaded.
      @param namespaceID ID of the namespace whose resources should be retrieved.
      @param locale The locale of the resources to be downloaded.
      @param targetDirectory The directory to download the resources to.
      @exception DownloadException If an exception occurs while downloading.
    */
   public void downloadSelectedTextResources (String[] indexIDs, String namespaceID, 
     Locale locale, String targetDirectory)throws DownloadException;
    
   /**
      Downloads all message resources from a specific server.

      @param serviceID The ServiceID to identify the server.
      @param locale The locale of the resources to be downloaded.
      @param targetDirectory The directory to download the resources to.
      @exception DownloadException If an exception occurs while downloading.
    */
   public void downloadMessageResources(String serviceID, Locale locale, String targetDirectory)
     throws DownloadException;
   
   /**
      Downloads selected message resources from a specific server.

      @param serviceID The ServiceID to identify the server.
      @param indexIDs List of resource IDs to be downloaded.
      @param locale The locale of the resources to be downloaded.
      @param targetDirectory The directory to download the resources to.
      @exception DownloadException If an exception occurs while downloading.
    */
   public void  downloadSelectedMessageResources (String serviceID, int[] indexIDs, 
     Locale locale, String targetDirectory)throws DownloadException;
  }

// ---------------------------------------------------------------------------
