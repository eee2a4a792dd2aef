/*
 * Backend that E2ECheckHandler forwards to, registering a check with or without a data recipient
 * and deregistering it.
 */
package com.sap.vmc.monitor.jarm.e2e;

import com.sap.vmc.monitor.jarm.IJarmDataRecipient;

public interface IE2ECheckHandlerDelegate {
    public boolean registerE2ECheck(IE2ECheck e2eCheck);

    public boolean registerE2ECheck(IE2ECheck e2eCheck, IJarmDataRecipient recipient);

    public boolean deRegisterE2ECheck(IE2ECheck e2eCheck);
}
