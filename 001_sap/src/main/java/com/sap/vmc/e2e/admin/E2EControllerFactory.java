package com.sap.vmc.e2e.admin;

import com.sap.vmc.logging.Location;
import com.sap.vmc.service.core.ServiceManager;

/**
 * Factory to instantiate the E2EController
 * 
 */
public class E2EControllerFactory {
  
   private static Location LOG = Location.getLocation(E2EControllerFactory.class);
   /**
   * holds the controller, set when the library is loaded
   */
  protected static E2EController controller = null;

  /**
   * Loading the library is expected to set the controller field; if it does not, this returns null
   * and the caller's next call throws.
   */
  public static E2EController getInstance() {
    if (controller == null){
        ServiceManager.loadLibrary("E2E");
    }
    return controller;
  }
}
