package com.sap.vmc.application.admin;

import com.sap.vmc.classload.Binding;
import com.sap.vmc.classload.Component;
import com.sap.vmc.classload.TypedName;

import java.util.Enumeration;

/**
 Application management interface.
 The AppManager provides methods to activate {@link com.sap.vmc.classload.Component Component}s, put them in 
 {@link com.sap.vmc.application.admin.ActivationGroup ActivationGroup}s, 
 delete ActivationGroups, and to get ActivationGroups. 
 The AppManager uses {@link com.sap.vmc.core commons.ContainerManager}.activate(Component). 
 Therefore the AppManager cannot handle third party containers 
 (such as J2EEContainer and DERContainer). 
 For such cases ActivationAccess must be used directly. <br><br>
 AppManager is Singleton so methods should be called on 
 AppManagerFactory.getInstance().get****.  
*/
public interface AppManager 
{
    /**
     System property specifying the name of the ApplicationRepositories.ROOT repository.
    */
    public static final String APP_REPOSITORIES_PROPERTY 
        = "APP.REPOSITORIES";

    /**
     System property specifying the value for the associated ApplicationRepositories' 
     {@link com.sap.vmc.classload.ApplicationRepositories#isRefreshing refreshing timeout}.
    */
    public static final String APP_BINDING_TIMEOUT_PROPERTY 
        = "APP.BINDING.TIMEOUT";
    
    /**
     System property specifying the value for the associated ApplicationRepositories' 
     reclaim timeout.
     @see ApplicationRepositories#addReclaimableComponent
    */
    public static final String APP_RECLAIM_TIMEOUT_PROPERTY 
        = "APP.RECLAIM.TIMEOUT";
    
    /**
     Returns the activation associated with the calling Thread.
     @return the activation associated with the calling Thread
    */
    public Activation getCurrentActivation();

    /**
     Sets the current activation for the data type being managed.
     Reset the current Activation by calling this method with <code>null</code>.
     May be protected by a {@link com.sap.vmc.classload.security.LoadPermission LoadPermission}.
     @param current the current data being handled
    */
    public void setCurrentActivation(Activation current);

    /**
     Finds a Binding for the specified TypedName.
     @param name the TypedName
     @return the Binding
    */
    public Binding findBinding(TypedName name);

    /**
     Activates a Component. Creates and returns an Activation for the Component.
     May be protected by a {@link com.sap.vmc.classload.security.LoadPermission LoadPermission}.
     @param component the Component
     @return the new Activation
     @throws ActivationException on any exception signalled thrown 
     by the the specific ServiceContainer's activate method while activating the component.
    */
    public Activation activateComponent(Component component);

    /**
     Get the Activation of a Component.
     @param componentName the identification string of the Component
     @return the activation of the Component
    */
    public Activation getActivation(String componentName);

    /**
     Returns an Enumeration of all Activations.
     Locks the AppManager during the enumeration if "locked" is 
     <code>true</code>.
     May be protected by a {@link com.sap.vmc.classload.security.LoadPermission LoadPermission}.
     @param locked <code>true</code> if the AppManager must be locked
     @return an Enumeration of all Activations
    */
    public Enumeration enumActivations(boolean locked);

    /**
     Returns an Enumeration of all Activations of the ActivationGroup.
     Locks the AppManager during the enumeration if "locked" is 
     <code>true</code>.
     May be protected by a {@link com.sap.vmc.classload.security.LoadPermission LoadPermission}.
     @param groupId the identification string of the ActivationGroup
     @return an Enumeration of all Activations of the ActivationGroup
    */
    public Enumeration enumActivations(String groupId);

    /**
     Creates a new ActivationGroup or associates the ActivationGroup with 
     the current AccessControlContext and returns the ActivationGroup.
     If the ActivationGroup is sharable, its sharing must already be established prior to 
     creation of the new Activationgroup.
     If the ActivationGroup or Activations get written to a shared closure, both 
     must be in the same sharing domain.
     May be protected by a {@link com.sap.vmc.classload.security.LoadPermission LoadPermission}.
     @param groupId the identification string of the new ActivationGroup
     @param create <code>true</code> if the ActivationGroup should be created
     @return the new ActivationGroup
     @see Sharable
     @see com.sap.vmc.core.sharing.SharingDomain
     @see com.sap.vmc.core.sharing.SharingInitiator
     @see com.sap.vmc.core.sharing.SharedCloseable
    */
    public ActivationGroup activateGroup(String groupId, boolean create);

    /**
     Get the specified ActivationGroup.
     @param groupId The identification string of the ActivationGroup.
     @return the specified ActivationGroup
    */
    public ActivationGroup getActivationGroup(String groupId);

    /**
     Get an Enumeration of all ActivationGroups.
     @return All ActivationGroups
    */
    public Enumeration enumActivationGroups();

    /**
     Refresh the application repositories. If input parameter is set (i.e. 
     application repositories specified), they are used instead of the system
     property's repositories for the associated createBinding.
     See {@link ApplicationRepositories#createBinding(Component, BindingInitFirer, String[]) createBinding(Component, BindingInitFirer, String[])}.
     May be protected by a {@link com.sap.vmc.classload.security.LoadPermission LoadPermission}.
     @param repositories the repositories
    */    
    public void refreshRepositories(String repositories);

    /**
     Refresh the application repositories and reclaim all resources in
     the application data area. Gives applications a chance to shut down in
     {@link com.sap.vmc.application.AppManagerAware#appShutdown AppManagerAware.appShutdown()}.
     May be protected by a {@link com.sap.vmc.classload.security.LoadPermission LoadPermission}.
     @see ApplicationRepositories#reclaim
    */    
    public void reclaimResources();

}
