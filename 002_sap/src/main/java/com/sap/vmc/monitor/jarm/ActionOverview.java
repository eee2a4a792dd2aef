package com.sap.vmc.monitor.jarm;

import java.io.Serializable;

/**
 * An action that a component reported while it ran.
 */
public class ActionOverview implements Serializable
{
    public long actionTS;           // time of the action
    public String actionText;       // description of the action
    /**
     * The fields are public and the class Serializable, so renaming a field changes the serialized
     * form.
     */
    public String actionCompName;   // component that reported it
}
