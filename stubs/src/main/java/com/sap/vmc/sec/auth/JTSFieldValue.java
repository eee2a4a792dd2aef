// Stand-in for a field value of an ABAP authorization check (see JTSAuthority).
package com.sap.vmc.sec.auth;

/**
 * A field of an authorization object and the value asked for.
 */
public class JTSFieldValue {

    final String field;
    final String value;

    public JTSFieldValue(String field, String value) {
        this.field = field;
        this.value = value;
    }
}
