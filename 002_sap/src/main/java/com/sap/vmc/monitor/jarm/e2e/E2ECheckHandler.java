/*
 * Forwards every E2E check registration and deregistration to one static delegate, which
 * setDelegate must install before the first call.
 */
package com.sap.vmc.monitor.jarm.e2e;

import com.sap.vmc.monitor.jarm.IJarmDataRecipient;

public class E2ECheckHandler {
    protected static IE2ECheckHandlerDelegate delegate;

    /**
     * Synchronized on the class, so the three forwarding calls never run concurrently with each
     * other.
     */
    public static synchronized boolean registerE2ECheck(IE2ECheck e2eCheck) { return delegate.registerE2ECheck(e2eCheck); }

    public static synchronized boolean registerE2ECheck(IE2ECheck e2eCheck, IJarmDataRecipient recipient) {
        return delegate.registerE2ECheck(e2eCheck, recipient);
    }

    public static synchronized boolean deRegisterE2ECheck(IE2ECheck e2eCheck) { return delegate.deRegisterE2ECheck(e2eCheck); }

    protected static void setDelegate(IE2ECheckHandlerDelegate delegateS) { E2ECheckHandler.delegate = delegateS; }
}
