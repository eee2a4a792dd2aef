package com.sap.vmc.sat.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sap.vmc.sat.SatConfigValue;
import com.sap.vmc.sat.admin.SatController;
import com.sap.vmc.sat.admin.SatControllerFactory;

import org.junit.Test;

/**
 * The SAT controller's activation rule: a user is traced only at a level of one bit (1, 2, 4, 8).
 */
public class SatTest {

    private final SatController controller = SatControllerFactory.getInstance();

    @Test
    public void aTraceLevelOtherThanOneBitActivatesNothing() {
        // 3 sets two bits (1 and 2), so the user is not activated.
        controller.activateSatForUserRequests(SatConfigValue.createValue("SATOTHER", 3));
        // 1 is what an untraced request gives here.
        assertEquals(1, controller.beginRequest("SATOTHER", "S", "H", 0, "T"));
        assertFalse(controller.beLowLevelTraced());
        controller.resetData();
    }
}
