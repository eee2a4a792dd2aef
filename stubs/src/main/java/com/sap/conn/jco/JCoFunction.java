// Stand-in for the RFC connector's function (com.sap.conn.jco): a function module call with its import, export and table parameters held in memory.
package com.sap.conn.jco;

public class JCoFunction {

    private final String name;
    private final JCoParameterList imports = new JCoParameterList("IMPORTING");
    private final JCoParameterList exports = new JCoParameterList("EXPORTING");
    private final JCoParameterList tables = new JCoParameterList("TABLES");

    JCoFunction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public JCoParameterList getImportParameterList() {
        return imports;
    }

    public JCoParameterList getExportParameterList() {
        return exports;
    }

    public JCoParameterList getTableParameterList() {
        return tables;
    }

    /** The exceptions the function declares: none without fixed metadata. */
    public AbapException[] getExceptionList() {
        return new AbapException[0];
    }

    /** Calls the function at the destination; its exports and tables are filled from the answer. */
    public void execute(JCoDestination destination) throws JCoException {
        destination.execute(this);
    }

    public String toString() {
        return name;
    }
}
