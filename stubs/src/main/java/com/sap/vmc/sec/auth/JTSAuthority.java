// Stand-in for the ABAP authorization check of the user of the current request: the grants come from
// the setting vmc.krn.auth (system property or kernel profile, see com.sap.vmc.krn.KernelSettings).
package com.sap.vmc.sec.auth;

import com.sap.vmc.krn.KernelSettings;
import com.sap.vmc.krn.usrinfo.Usr;

/**
 * vmc.krn.auth lists grants separated by ';', each "USER OBJECT FIELD=VALUE,FIELD=VALUE..." (USER and
 * VALUE may be *). A permission passes when one grant of the user for the object covers each field
 * value asked for. Without a grant the check fails.
 */
public final class JTSAuthority {

    private JTSAuthority() {
    }

    /** 0 if the user of the current request holds the permission, 4 if not. */
    public static int checkPermission(JTSPermission permission) {
        String user = Usr.getMyUsrInfo(null).name.trim();
        for (String grant : KernelSettings.get("vmc.krn.auth", "").split(";")) {
            String[] parts = grant.trim().split("\\s+");
            if (parts.length < 2 || !(parts[0].equals("*") || parts[0].equalsIgnoreCase(user))
                    || !parts[1].equals(permission.name)) {
                continue;
            }
            String values = parts.length > 2 ? "," + parts[2] + "," : ",";
            boolean covered = true;
            for (JTSFieldValue fv : permission.fieldValues) {
                if (values.indexOf("," + fv.field + "=" + fv.value + ",") < 0
                        && values.indexOf("," + fv.field + "=*,") < 0) {
                    covered = false;
                }
            }
            if (covered) {
                return 0;
            }
        }
        return 4;
    }
}
