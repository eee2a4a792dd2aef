// Stand-in for the RFC connector's connection attributes (com.sap.conn.jco): the logon data the ABAP side sent with its call.
package com.sap.conn.jco;

import java.util.Map;

public class JCoAttributes {

    private final Map<String, String> attributes;

    public JCoAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public String getUser() {
        return attributes.get("user");
    }

    public String getClient() {
        return attributes.get("client");
    }

    public String getLanguage() {
        return attributes.get("language");
    }

    public String toString() {
        return attributes.toString();
    }
}
