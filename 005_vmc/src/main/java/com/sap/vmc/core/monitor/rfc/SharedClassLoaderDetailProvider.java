package com.sap.vmc.core.monitor.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.core.monitor.sharing.SharedClassInfo;
import com.sap.vmc.core.monitor.sharing.SharedClassLoaderInfo;
import com.sap.vmc.core.monitor.sharing.SharedClassPoolInfo;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

/**
 * This RFC-enabled service function provides the detail information on a
 * specific shared class loader which is determined by a given name of that 
 * class loader.
 * 
 * @param SHARED_CLASSLOADER_NAME the shared class loader name input parameter
 * @param GET_ROMIZED a user-specified querying of romized shared classes
 * flag (any non-blank value is treated as <tt>true</tt>)
 * 
 * @return SHCLASS_INFO_TAB the resulting table containing the information
 * on the queried data which is retrieved from the given shared class loader
 * @return MESSAGES the messages table containing the message that is written
 * if no shared class loader with the given SHARED_CLASSLOADER_NAME is found
 * @return RC the return code (0 = successfull execution, 2 = error)
 * 
 */
public class SharedClassLoaderDetailProvider extends AdminDataHandler {

  /** 
   * ABAP input parameter name for the shared class loader name.
   */
  private static final String SHARED_CLASSLOADER_NAME  = "SHARED_CLASSLOADER_NAME";
  
  /** 
   * ABAP output table name for the resulting table.
   */
  private static final String SHCLASS_INFO_TAB  = "SHCLASS_INFO_TAB";
    
  /** 
   * ABAP input parameter name for the parameter which tells if data should be
   * got for romized (represented as any non-blank value) or static
   * (represented as blank) classes.
   */
  private static final String GET_ROMIZED  = "GET_ROMIZED";
  
  /**
   * The standard RFC service method which implements the service logic of the 
   * service:
   * 
   * <p>Application of the {@link SharedClassPoolInfo#get(boolean)} static method
   * with the retrieved value of the GET_ROMIZED parameter, and
   * {@link SharedClassPoolInfo#getSharedClassLoaderInfo()} with the given shared
   * class loader name, then gets a set of {@link SharedClassInfo} objects and 
   * constructs a table containing the information on each class which is
   * loaded by the given shared class loader. The resulting table writing is 
   * completed in the {@link #fillSharedClassesRFC(String, boolean, JCoTable)} method.</p>
   * 
   * @param functionCall the {@link Call} object specific for the concrete RFC
   * service that was called
   * 
   * @exception AbapException ABAP Exception is thrown if there occurs any system
   *            error while the RFC function is being called
   * @exception HandlerAbortException if service call has not been finished
   *            successfully and cannot be finished
   */
  public void handleRequest(Call functionCall) throws AbapException,
      HandlerAbortException {

    // initialize method level context
    this.atStartRequest(functionCall);
    
    // When the caller lacks the privilege, the method returns without calling atEndRequest, so RC
    // is not written and the exit trace is not logged.
    if (!AdminABAPSecurity.hasRunPrivilege(getClass().getName())) {
      // caller lacks the run privilege
      return;
    }
    
    // retrieve the needed table and parameters from imports/exports tables
    JCoTable sharedClassesRFC = exports.getTable(SHCLASS_INFO_TAB);
    String sharedLoaderName = imports.getString(SHARED_CLASSLOADER_NAME);
    char getRomized = imports.getChar(GET_ROMIZED);
    
    // Any character other than a blank, including 'X', selects the romized classes.
    if(getRomized != ' ') 
      // fill the table with information on the romized shared classes
      fillSharedClassesRFC(sharedLoaderName, true, sharedClassesRFC);
    else  
      // fill the table with information on the static shared classes
      fillSharedClassesRFC(sharedLoaderName, false, sharedClassesRFC);

    // and clean the things up, detruct the context in the function frame
    this.atEndRequest(functionCall);
  }

  /**
   * Writes a table of detail information on a specific shared class loader which
   * is determined by the given shared class loader's name.
   * 
   * <p>The {@link SharedClassInfo} objects retrieved by
   * {@link SharedClassLoaderInfo#getSharedClassInfo()} are then used to set 
   * values of individual shared class detail information fields. If no shared
   * class loader with the given name is found, the return code is set to error
   * and a message is appended to the messages table.</p>
   * 
   * <p>Note that returning an empty <tt>SHCLASS_INFO_TAB</tt> does not mean that
   * the input shared class loader name was invalid - it may have no shared 
   * classes at all.</p>
   * 
   * @param loaderName the name of the class loader out of shared class pool
   * which loaded the classes for which ins quernig detail information 
   * @param getRomized the value that determines if static or romized shared 
   * classes info should be returned (static are simply those which are loaded
   * on the current VM where the service is called, and not loaded at the image
   * time, i.e. are <b>not</b> romized)
   * @param sharedClassesRFC the resulting table to write its rows to
   * 
   * @see com.sap.vmc.core.monitor.sharing.SharedClassLoaderInfo#getSharedClassInfo()
   * @see com.sap.vmc.core.monitor.sharing.SharedClassPoolInfo#getSharedClassLoaderInfo()
   * @see com.sap.vmc.core.monitor.sharing.SharedClassPoolInfo
   * @see com.sap.vmc.core.monitor.sharing.SharedClassInfo
   */
  private void fillSharedClassesRFC(String loaderName, boolean getRomized, 
                                    JCoTable sharedClassesRFC) {
    final String method = "fillSharedClassesRFC()";
    if (bePath) {
      location.entering(method);
    }

    SharedClassLoaderInfo[] loaders = SharedClassPoolInfo.get(getRomized).getSharedClassLoaderInfo();
    SharedClassLoaderInfo loaderToInspect = null;
    
    // seek for the right loader...
    for(int i=0; i<loaders.length; i++) {
      
      // Names must match exactly. When several loaders share a name, the first one found is used.
      if(loaders[i].getFullName().equals(loaderName)) {
        loaderToInspect = loaders[i];
        break;
      }
    }
    
    // An unknown name is reported as RC_ERROR with message 20, whereas a known loader with no
    // classes gives an empty table and RC_OK.
    if(loaderToInspect == null) {
      setRC(AdminServiceConstants.RC_ERROR);
      // If the loader name is null, it is still passed to the message as its single argument.
      LogManager.appendMessage(messages, LogManager.MSG_TYPE_ERROR, 20, 
                               new String[] {loaderName});
      return;
    }
    
    SharedClassInfo[] sharedClasses = loaderToInspect.getSharedClassInfo();       
    
    if (beDebug) {
      location.debugT(sharedClasses.length+" Classes are loaded by Shared ClassLoader "+loaderToInspect.getFullName()+ ". Transfering details to the RFC table...");
    }
    
    // write the contents of the resulting table
    sharedClassesRFC.clear();
    // All rows are created up front, and the cursor is assumed to start on the first appended row
    // so that nextRow moves through them in order.
    sharedClassesRFC.appendRows(sharedClasses.length);
    for(int i=0; i<sharedClasses.length; i++) {
      sharedClassesRFC.setValue (0, sharedClasses[i].getName());
      sharedClassesRFC.setValue (1, sharedClasses[i].isInterface() ? 'X' : ' ');
      sharedClassesRFC.setValue (2, sharedClasses[i].isPreLinked() ? 'X' : ' ');
      sharedClassesRFC.setValue (3, sharedClasses[i].isPostLoaded() ? 'X' : ' ');
      sharedClassesRFC.setValue (4, sharedClasses[i].isPostLinked() ? 'X' : ' ');
      sharedClassesRFC.setValue (5, sharedClasses[i].isInitialized() ? 'X' : ' ');
      sharedClassesRFC.setValue (6, sharedClasses[i].isErrorEncountered() ? 'X' : ' ');
      // The counts are written as numbers, while the flags above use 'X' for true and a blank for
      // false.
      sharedClassesRFC.setValue (7, sharedClasses[i].getNumStaticSlots());
      sharedClassesRFC.setValue (8, sharedClasses[i].getNumInstanceSlots());
      sharedClassesRFC.setValue (9, sharedClasses[i].getNumMethods());
      
      sharedClassesRFC.nextRow();
    }
    
    if (bePath) {
      location.exiting(method);
    }
  }

}
