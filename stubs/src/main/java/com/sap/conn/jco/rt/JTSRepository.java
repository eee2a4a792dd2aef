// Stand-in for the RFC connector's in-process repository (com.sap.conn.jco.rt): makes a function for any name.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoRepository;

public class JTSRepository extends JCoRepository {

    public JTSRepository() {
        super("JTS");
    }
}
