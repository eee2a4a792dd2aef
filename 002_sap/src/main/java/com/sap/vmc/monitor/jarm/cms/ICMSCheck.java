package com.sap.vmc.monitor.jarm.cms;

import java.io.Serializable;

/**
 * JTS Performance recipient interface.
 *
 */

public interface ICMSCheck extends Serializable {
    /**
     * Return the value 'true' if the CMS information should be provided for the given request.
     *
     * @param guid is the request guid
     * @param connID is the conection ID
     *
     * @return returns true if cms alert should be sent, false otherwise
     *
     */

     public boolean isTraceOn(String guid, String connID);



     /**
     * Return the value 'true' if the CMS information should be provided for the given call.
     *
     * @param guid     is the guid
     * @param connId   is the connection ID
     * @param counter  is the counter
     * @param methID   is the method ID
     *
     * @return returns true if cms alert should be sent, false otherwise
     *
     */
     public boolean isTraceOn(String guid, String connId, long counter, int methID);
}
