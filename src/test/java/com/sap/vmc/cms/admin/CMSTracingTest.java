package com.sap.vmc.cms.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.vmc.cms.impl.CMSControllerImpl;
import com.sap.vmc.monitor.cms.CMSResult;

import java.util.List;

import org.junit.Test;

/**
 * The method statistics (CMS) as the RFC dispatcher drives them for a call:
 * the controller brackets the request, the factory the action, the record of
 * the action is appended to the request, and the request is counted under its name.
 */
public class CMSTracingTest {

    @Test
    public void actionOfARequestIsCounted() {
        CMSController controller = CMSControllerFactory.getInstance();
        assertNotNull("the CMS library registers its controller", controller);
        assertTrue(controller.isEnabled());
        controller.beginRequest("JOE", "S1", "RFC_PING");
        assertEquals("RFC_PING", controller.getRequestName());
        CMSFactory.beginSysLayerAction("RFCDispatcher", "RFCExecute");
        CMSFactory.endAction("RFCDispatcher", "RFCExecute").writeRecord();
        controller.endRequest();

        List results = CMSControllerImpl.readRequestData(1);
        long count = 0;
        for (int i = 0; i < results.size(); i++) {
            CMSResult r = (CMSResult) results.get(i);
            if ("RFC_PING".equals(r.name)) {
                count += r.count;
            }
        }
        assertTrue(count >= 1);
    }
}
