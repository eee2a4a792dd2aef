// Stand-in for the permission asked for in an ABAP authorization check (see JTSAuthority).
package com.sap.vmc.sec.auth;

/**
 * An authorization object and the field values asked for.
 */
public class JTSPermission {

    final String name;
    JTSFieldValue[] fieldValues = new JTSFieldValue[0];

    /** @throws NullPointerException if the object name is null */
    public JTSPermission(String name) throws NullPointerException {
        if (name == null) {
            throw new NullPointerException("authorization object name");
        }
        this.name = name;
    }

    public void setFieldValues(JTSFieldValue[] values) {
        fieldValues = values == null ? new JTSFieldValue[0] : values;
    }
}
