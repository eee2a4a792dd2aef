package com.sap.vmc.session;

import java.util.Iterator;

/**
 * The data area of one application within a session: named attributes that
 * are kept from request to request.
 */
public interface SessionData {

    /**
     * @return ID of the session this data belongs to
     */
    public String getId();

    /**
     * Binds the value to the name, replacing an earlier value of that name.
     */
    public void setAttribute(String attributeName, Object value);

    /**
     * @return the value bound to the name, or null if there is none
     */
    public Object getAttribute(String attributeName);

    /**
     * @return the names of all attributes, as String objects
     */
    public Iterator getAttributeNames();

    /**
     * Removes the value bound to the name.
     *
     * @return the value removed, or null if there was none
     */
    public Object removeAttribute(String attributeName);
}
