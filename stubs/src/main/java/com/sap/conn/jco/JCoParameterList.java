// Stand-in for the RFC connector's parameter list (com.sap.conn.jco): the import, export or table parameters of a function, held in memory.
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A parameter is active when the caller of the function sent it or asked for it; a handler fills
 * the optional exports and tables that are active.
 */
public class JCoParameterList extends JCoRecord {

    private final Map<String, Object> values = new HashMap<String, Object>();
    private final Set<String> active = new HashSet<String>();

    JCoParameterList(String name) {
        super(name);
    }

    Map<String, Object> values() {
        return values;
    }

    public boolean isActive(String field) {
        return active.contains(field);
    }

    public void setActive(String field, boolean isActive) {
        if (isActive) {
            active.add(field);
        } else {
            active.remove(field);
        }
    }

    public JCoMetaData getListMetaData() {
        return getMetaData();
    }
}
