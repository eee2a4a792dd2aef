package com.sap.vmc.application.admin;

import com.sap.vmc.core.internal.ReferenceCounted;
import com.sap.vmc.core.internal.VmLocal;

/**
 Represents activation of an {@link com.sap.vmc.classload.Component Component} 
 within an {@link com.sap.vmc.application.admin.ActivationGroup ActivationGroup}. 
 Contains the activation's {@link com.sap.vmc.core.internal.VmLocal VmLocal data}.
*/
public interface Activation extends com.sap.vmc.application.Activation, ReferenceCounted, VmLocal 
{
    /**
     Returns the Resources associated with this activation.
     May return null inside activate method
     @return the Resources associated with this activation
    */
    public Resources getResources();
    
    /**
     Returns the Resources associated with this activation,
     optionally creating new Resources if none are currently available.
     @param create <code>true</code> if Resources must be created when none are already available
     @return the Resources associated with this activation
    */
    public Resources getResources(boolean create);

}
