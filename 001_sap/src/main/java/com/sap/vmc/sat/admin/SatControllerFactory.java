/*
 * Casts the shared SAT manager instance to the administrative controller interface.
 */
package com.sap.vmc.sat.admin;

import com.sap.vmc.sat.SatManagerFactory;

public class SatControllerFactory {
  public static SatController getInstance() {
    return (SatController) SatManagerFactory.getInstance(); 
  }
}
