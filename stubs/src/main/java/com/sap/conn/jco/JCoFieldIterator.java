// Stand-in for the RFC connector's field iterator (com.sap.conn.jco): the fields of a record in the order of their first use.
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.List;

public class JCoFieldIterator {

    private final JCoRecord record;
    private final List<String> names;
    private int next;

    JCoFieldIterator(JCoRecord record) {
        this.record = record;
        this.names = new ArrayList<String>(record.names);
    }

    public boolean hasNextField() {
        return next < names.size();
    }

    public JCoField nextField() {
        return new JCoField(record, names.get(next++));
    }
}
