/*
 * Decides whether the current user may perform an admin activity on a binding handler by checking
 * the S_VMCADMIN authorization object with one ACTVT value. Each public has...Privilege method
 * passes its activity code to checkSinglePrivilege. That method grants everything unless the
 * Admin_Security_Active system property is "on". Otherwise it runs the authority check and denies
 * on a nonzero result or any exception.
 */
package com.sap.vmc.util.rfc;

import com.sap.vmc.krn.usrinfo.Usr;
import com.sap.vmc.krn.usrinfo.UsrInfo;
import com.sap.vmc.logging.Location;
import com.sap.vmc.sec.auth.JTSAuthority;
import com.sap.vmc.sec.auth.JTSFieldValue;
import com.sap.vmc.sec.auth.JTSPermission;

public class AdminABAPSecurity {

  private static final Location msLoc =
    Location.getLocation(AdminABAPSecurity.class);

  private static String vmcAuthObject = "S_VMCADMIN";

  public static boolean hasRunPrivilege(String bindingHandler) {
    return (checkSinglePrivilege(bindingHandler, "16"));
  }

  public static boolean hasDeletePrivilege(String bindingHandler) {
    return (checkSinglePrivilege(bindingHandler, "06"));
  }

  public static boolean hasShowPrivilege(String bindingHandler) {
    return (checkSinglePrivilege(bindingHandler, "03"));
  }
  public static boolean hasDisplaySavedDataPrivilege(String bindingHandler) {
    return (checkSinglePrivilege(bindingHandler, "29"));
  }


  private static boolean checkSinglePrivilege(String bindingHandler, String privilege) {
    // initial check for active authorization checks
    if (!isAdminSecurityActive()) return true;
    
    JTSFieldValue permDisplay = new JTSFieldValue("ACTVT", privilege);
    JTSFieldValue[] permDisplayArray = {permDisplay};
    
    JTSPermission authProfile = new AdminPermissionHelper(vmcAuthObject);
    authProfile.setFieldValues(permDisplayArray);

    // User info is looked up only when debug tracing is on, so the normal path skips it; the catch
    // block fetches it on demand for the error message.
    UsrInfo userInfo = null;
    if (msLoc.beDebug()) userInfo = Usr.getMyUsrInfo(null);
    
    try {
      if (userInfo != null) {
        msLoc.debugT(userInfo.name + "(" + userInfo.client + ") -> " + bindingHandler);
      }
      
      int checkPermission = JTSAuthority.checkPermission(authProfile);
      
      if (userInfo != null) {
        msLoc.debugT("Result of JAVA authority check = " + checkPermission + 
          " (" + ((checkPermission == 0) ? "Passed" : "Failed") + ")");
      }
      // A result of zero means passed; any other value denies the privilege.
      if (checkPermission != 0)
        return false;          
    } catch (Exception ee) {
      if (userInfo == null) userInfo = Usr.getMyUsrInfo(null);
      msLoc.errorT("Auth failure:" + ee.toString() + " for user " +
                    userInfo.name + " / Client: " + userInfo.client);
      return false;
    }
    return true;
  }

  /**
   * Trims and lowercases the property, so " On " enables checks; a missing property, any other
   * value or an exception disables them, and every privilege check then returns true.
   */
  private static boolean isAdminSecurityActive() {
    try {
      String prop = (String)System.getProperty("Admin_Security_Active");
      if (prop == null) return false;
      prop = prop.trim().toLowerCase();
      if (prop.compareTo("on") != 0) return false;
    }
    catch (Exception exc) {
      return false;
    }
    return true;
  }
  
  /**
   * Wraps the JTSPermission constructor so checkSinglePrivilege can build a permission for the
   * given authorization object name.
   */
  private static class AdminPermissionHelper extends JTSPermission {
    public AdminPermissionHelper(String name) throws NullPointerException {
      super(name);
    }
  }
  
}
