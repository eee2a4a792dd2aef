package com.sap.vmc.monitor.jarm.cms;

import com.sap.vmc.monitor.jarm.IJarmDataRecipient;

/**
 *
 * Registration of CMS checks; all calls are forwarded to the delegate.
 *
 */


public class CMSCheckHandler {


     /**
      * The delegate to the factory.
      */

    protected static ICMSCheckHandlerDelegate delegate;

   /**
     * Registration method for objects interested in CMS data about requests.
     *
     * @param cms registering recipient.
     *
     * @return the result of the registration.
     *
     */

    public static synchronized boolean registerCMSCheck(ICMSCheck cms) {
        // All three registration methods synchronize on the CMSCheckHandler class, so
        // registrations and de-registrations run one at a time. The delegate must be set before
        // any call.
        return delegate.registerCMSCheck(cms);
    }

    /**
     * Registers for CMS data together with a corresponding recipient.
     *
     * @param cms    delegate for the call back at the end of the request.
     * @param rec    - a corresponding recipient.
     *
     * @return the result of the registration.
     *
     */

    public static synchronized boolean registerCMSCheck(ICMSCheck cms, IJarmDataRecipient rec) {
        return delegate.registerCMSCheck(cms, rec);
    }

   /**
     * De-registration  method for the recipient of CMS check data.
     *
     * @param cms       the registered recipient
     *
     * @return the result of the de-registration.
     *
     */

    public static synchronized boolean deRegisterCMSCheck(ICMSCheck cms) {
        return  delegate.deRegisterCMSCheck(cms);
    }

    /**
      * Sets the delegate.
      *
      * @param del the implementation part of JARM
      */

    protected static void setDelegate(ICMSCheckHandlerDelegate del) {
        // This assignment is not synchronized, so the delegate should be installed before the
        // registration methods are used.
        delegate = del;
    }

}
