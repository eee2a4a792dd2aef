package com.sap.vmc.monitor.jarm.cms;

import com.sap.vmc.monitor.jarm.IJarmDataRecipient;

/**
 * Implementation interface behind CMSCheckHandler.
 *
 */

public interface ICMSCheckHandlerDelegate {

     /**
     * Adds the recipient.
     *
     * @param cms registering recipient.
     *
     */
    public boolean registerCMSCheck(ICMSCheck cms);
   /**
     * Adds the recipient together with a corresponding data recipient.
     *
     * @param cms delegate for the call back at the end of the request.
     * @param rec a corresponding recipient.
     *
     */

    public boolean registerCMSCheck(ICMSCheck cms, IJarmDataRecipient rec);

   /**
     * DeRegistration  method for the perf recipient.
     *
     * @param cms       the registered recipient
     *
     */

    public boolean deRegisterCMSCheck(ICMSCheck cms);
}
