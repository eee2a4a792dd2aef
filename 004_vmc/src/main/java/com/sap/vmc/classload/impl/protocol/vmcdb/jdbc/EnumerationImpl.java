package com.sap.vmc.classload.impl.protocol.vmcdb.jdbc;

import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumeration of resource URLs: hasMoreElements finds the next URL and keeps it in mCurr until
 * nextElement hands it out.
 */
abstract class EnumerationImpl implements Enumeration {

    URL mCurr;

    public Object nextElement() {
        if (!hasMoreElements()) throw new NoSuchElementException();
        URL url = mCurr;
        // Cleared so the next hasMoreElements searches on instead of handing this URL out again.
        mCurr = null;
        return url;
    }
}
