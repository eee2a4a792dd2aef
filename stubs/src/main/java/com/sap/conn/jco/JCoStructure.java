// Stand-in for the RFC connector's structure (com.sap.conn.jco): one record of named fields held in memory.
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.Map;

public class JCoStructure extends JCoRecord {

    private final Map<String, Object> values = new HashMap<String, Object>();

    JCoStructure(String name) {
        super(name);
    }

    Map<String, Object> values() {
        return values;
    }
}
