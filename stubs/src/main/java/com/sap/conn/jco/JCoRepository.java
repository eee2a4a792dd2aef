// Stand-in for the RFC connector's repository (com.sap.conn.jco): makes a function for any name, as functions need no fixed metadata.
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.Map;

public class JCoRepository {

    private final String name;
    private final Map<String, JCoFunctionTemplate> templates = new HashMap<String, JCoFunctionTemplate>();

    public JCoRepository(String name) {
        this.name = name;
    }

    public synchronized JCoFunctionTemplate getFunctionTemplate(String functionName) throws JCoException {
        if (functionName == null || functionName.length() == 0) {
            throw new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, "FU_NOT_FOUND", "No function name given");
        }
        JCoFunctionTemplate template = templates.get(functionName);
        if (template == null) {
            template = new JCoFunctionTemplate(functionName);
            templates.put(functionName, template);
        }
        return template;
    }

    public JCoFunction getFunction(String functionName) throws JCoException {
        return getFunctionTemplate(functionName).getFunction();
    }

    public JCoRecordMetaData getStructureDefinition(String structureName) {
        return new JCoRecord.MetaData(structureName);
    }

    /** Drops the templates made so far. */
    public synchronized void clear() {
        templates.clear();
    }

    public String toString() {
        return "repository " + name;
    }
}
