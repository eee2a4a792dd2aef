package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.monitor.jarm.ActionOverview;

/**
 * An action of a component, chained to the next action of the same component in call order.
 */
public class ActionOverviewImpl extends ActionOverview {

    /**
     * Link to the next action of the chain; only code that can see this protected field can walk
     * it.
     */
    protected ActionOverviewImpl next;
}
