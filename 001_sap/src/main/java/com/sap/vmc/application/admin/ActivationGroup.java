package com.sap.vmc.application.admin;

import com.sap.vmc.classload.Component;
import com.sap.vmc.core.internal.Reclaimable;
import com.sap.vmc.core.internal.VmLocal;

import java.util.Enumeration;

/**
 Represents a group of components' {@link com.sap.vmc.application.admin.Activation Activations} 
 within the CE. Contains the activation group's {@link com.sap.vmc.core.internal.VmLocal VmLocal data}.
*/
public interface ActivationGroup extends Reclaimable, VmLocal 
{
    /**
     Returns the identification string.
     @return The identification string.
    */
    public String getId();

    /**
     Returns the ID of the session with which this activation group is associated.
     @return the ID of the session with which ths activation group is associated.
    */
    public String getSessionId();
    
    /**
     Returns an activation as identified by the component name.
     @return the activation as identified
    */
    public Activation getActivation(String component);
    
    /**
     Adds a new Activation to the group and returns it.
     If the ActivationGroup is sharable, its sharing must already be established.
     If the ActivationGroup or Activation gets written to a shared closure, both 
     must be in the same sharing domain.
     The component representing the Activation gets activated prior to returning 
     the new Activation. 
     Will throw {@link com.sap.vmc.lang.AlreadyExistingException AlreadyExistingException} if an 
     activation for the same component was already contained in the ActivationGroup.
     May be protected by a {@link com.sap.vmc.classload.security.LoadPermission LoadPermission}.
     @param component the component representing the Activation
     @see Sharable
     @see com.sap.vmc.core.sharing.SharingDomain
     @see com.sap.vmc.core.sharing.SharingInitiator
     @return the new activation
     @throws com.sap.vmc.application.ActivationException on any exception thrown during activation of the component
    */
    public Activation createActivation(Component component);

    /**
     Enumerates all activations contained in the group.
     @return an Enumeration of all the activations contained in the group.
    */
    public Enumeration enumActivations();

    /**
     Returns an array of Shared objects that represent the allocated 
     memory chunks of all shared activations in the group
     @return an array of Shared objects as described
    */
    public VmLocal.Shared[] getSharedActivations();
}
