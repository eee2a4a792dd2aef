package com.sap.vmc.e2e.admin;

import com.sap.vmc.service.core.ServiceManager;

import java.io.File;

/**
 * The factory to instantiate the E2E records of the processing.
 * <br>
 * <br>The factory is built as the delegator for the real factory
 * (E2EFactoryDelegate) of this service.
 * It provides some functionality for recording the processing time
 * of the sub-layers involved in end-2-end processing. The real factory
 * is loaded from a library and has to implement E2EFactoryDelegate.
 * <p>
 * <p>Also, this factory delegates the getFileStorageRoot() and
 * getFileVmStorage() methods.
 */
public class E2EFactory {

  /**
   * Implemented by the real factory loaded from the library.
   */
  public static interface E2EFactoryDelegate{
    
  /**
   * Begins logging of a system layer action.
   */
  E2ERecord beginSysLayerAction(String module, String action);

  /**
   * Begins logging of an application layer action.
   */
  E2ERecord beginAppLayerAction(String module, String action); 
  
  /**
   * Begins logging of an database layer action.
   */
  E2ERecord beginDbLayerAction(String module, String action); 

  /**
   * Ends an action without a given elapsed time.
   */
  E2ERecord endAction(
    String module, 
    String action);

  /**
   * Ends an action with the given elapsed time for writing the
   * record.
   */
  E2ERecord endAction(
    String module, 
    String action, 
    long el_time_us);
  
    /**
     * Get and return the store directory of the service.
     */
    File getFileStorageRoot();

    /**
     * Get and return the VM storage directory of the service.
     */
    File getFileVmStorage();

  }
  
  /**
   * Storage lookups go through the same delegate as record creation, so they need the library
   * loaded too.
   */
  public static File getFileStorageRoot(){
    return delegate.getFileStorageRoot();
  }
  
  public static File getFileVmStorage(){
    return delegate.getFileVmStorage();
  }
  
  /**
  * The real factory is set as static field, loaded from library.
  */
  protected static E2EFactoryDelegate delegate;
  static{
    // Runs once at class init, so every static method below relies on the library having set the
    // delegate; if it did not, each of them throws a NullPointerException.
    if (delegate == null){
      ServiceManager.loadLibrary("E2F");
    }
  }
  
  /**
   * The begin methods differ only in which layer the delegate records; the returned record is
   * filled and later written by the caller.
   */
  public static E2ERecord beginSysLayerAction(String module, String action){
    return delegate.beginSysLayerAction(module, action);
  }
  
  public static E2ERecord beginAppLayerAction(String module, String action){
    return delegate.beginAppLayerAction(module, action);
  }
  
  public static E2ERecord beginDbLayerAction(String module, String action){
    return delegate.beginDbLayerAction(module, action);
  }
 
  /**
   * Without an elapsed time the delegate has to decide how the record is closed.
   */
  public static E2ERecord endAction(String module, String action){
    return delegate.endAction(module, action);
  }

  /**
   * The elapsed time is passed through unchanged in the unit the delegate expects, as the name
   * suggests microseconds.
   */
  public static E2ERecord endAction(
    String module, String action, long el_time_us){
    return delegate.endAction(module, action, el_time_us);
  }
  
}
