// Stand-in for the RFC connector's function template (com.sap.conn.jco): makes new calls of one function module.
package com.sap.conn.jco;

public class JCoFunctionTemplate {

    private final String name;

    JCoFunctionTemplate(String name) {
        this.name = name;
    }

    public JCoFunction getFunction() {
        return new JCoFunction(name);
    }
}
