package com.sap.vmc.sat.cpt.admin;

import com.sap.vmc.service.core.ServiceManager;

import java.io.File;

/**
 * This is a factory class for creating CPTRecords.<br/>
 * It forwards each operation to the delegate, which is set
 * when the "CPT" library is loaded.
 */
public class CPTFactory {

  /**
   * Set from outside when the "CPT" library is loaded; every static method here dereferences it.
   */
  protected static CPTFactoryDelegate delegate;
  
  static {
    // This runs once at class initialization. If loading the library does not set the delegate,
    // every later call throws NullPointerException.
    if (delegate == null) {
      ServiceManager.loadLibrary("CPT");
    }
  }
  
  /**
   * The begin methods each open an action on a single layer; they are closed by endAction using
   * the same module and action.
   */
  public static CPTRecord beginSysLayerAction(String module, String action) {
    return delegate.beginSysLayerAction(module, action);
  }
  
  public static CPTRecord beginAppLayerAction(String module, String action) {
    return delegate.beginAppLayerAction(module, action);
  }
  
  public static CPTRecord beginDbLayerAction(String module, String action) {
    return delegate.beginDbLayerAction(module, action);
  }
  
  public static CPTRecord endAction(String module, String action) {
    return delegate.endAction(module, action);
  }
  
  /**
   * Uses a caller-measured elapsed time in microseconds instead of one the delegate measures.
   */
  public static CPTRecord endAction(String module, String action, long el_time_us) {
    return delegate.endAction(module, action, el_time_us);
  }
  
  public static File getFileStorageRoot() {
    return delegate.getFileStorageRoot();
  }
  
  public static File getFileVmStorage() {
    return delegate.getFileVmStorage();
  }
    
  /**
   * Implemented by the "CPT" library, which registers it through the protected delegate field.
   */
  public static interface CPTFactoryDelegate {

    /**
     * @return {@link CPTRecord} for an action on the system layer
     */
    public abstract CPTRecord beginSysLayerAction(String module, String action);

    /**
     * @return {@link CPTRecord} for an action on the application layer
     */
    public abstract CPTRecord beginAppLayerAction(String module, String action);

    /**
     * @return {@link CPTRecord} for an action on the database layer
     */
    public abstract CPTRecord beginDbLayerAction(String module, String action);

    /**
     * @return {@link CPTRecord} of the ended action
     */
    public abstract CPTRecord endAction(String module, String action);

    /**
     * @param el_time_us elapsed time of the action in microseconds
     * @return {@link CPTRecord} of the ended action
     */
    public abstract CPTRecord endAction(String module, String action, long el_time_us);

    /**
     * @return the location used by the CPT to store data
     */
    public abstract File getFileStorageRoot();

    /**
     * @return the VM storage location used by the CPT
     */
    public abstract File getFileVmStorage();

  }

}
