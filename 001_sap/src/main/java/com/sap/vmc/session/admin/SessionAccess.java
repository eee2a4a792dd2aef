package com.sap.vmc.session.admin;

import java.util.Iterator;

/**
 * A session attribute that holds attributes of its own; the administration
 * lists them one level below the attribute.
 */
public interface SessionAccess {

    /**
     * @return the names of the nested attributes, as String objects
     */
    public Iterator getAttributeNames();

    /**
     * @return the value of the nested attribute of that name, or null
     */
    public Object getAttribute(String attributeName);
}
