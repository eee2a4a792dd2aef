package com.sap.vmc.application.admin;

import com.sap.vmc.classload.TypedName;
import com.sap.vmc.core.internal.Reclaimable;
import com.sap.vmc.core.sharing.SharedLock;

import java.util.Enumeration;

/**
 A collection of Reclaimable instances.
 Implemented by the CE in such a way that local Objects are limited 
 to the local Activation's threads but the Objects' internal data 
 are shared by all Activations with the same 
 {@link com.sap.vmc.application.admin.ActivationGroup ActivationGroup}.
 The type and name combination is unique per Resources, so that e.g. 
 if a Resource with same type and name is added twice, the latter one replaces 
 the previous one and is returned by #removeResource later on only. 
 It's an error to modify the Resources entry from outside the Resources 
 lock in a way that conflicts with alterations made by methods 
 removing, adding or reclaiming entries.
*/
public interface Resources extends Reclaimable
{
    /**
     Get a Reclaimable for the key specified.
     @param key the combination of type and name
     @return the Reclaimable for the specified key
    */
    public Reclaimable getResource(TypedName key);
    
    /**
     Get a Reclaimable for the specified type and name combination.
     @param resourceType the type 
     @param resourceName the name
     @return the Reclaimable for the specified type and name combination
    */
    public Reclaimable getResource(String resourceType, String resourceName);
    
    /**
     Add a Reclaimable to the Resources for the specified key.
     @param key the combination of type and name
     @param value the Reclaimable
    */
    public void addResource(TypedName key, Reclaimable value);
    
    /**
     Add a Reclaimable instance under the specified resourceType and resourceName.
     @param resourceType the type
     @param resourceName the name
     @param value the Reclaimable
    */
    public void addResource(String resourceType, String resourceName, Reclaimable value);
    
    /**
     Reset the value for the specified key to null, returning the old value.
     @param key the key
     @return the old value for the key
    */
    public Reclaimable removeResource(TypedName key);
    
    /**
     Reset the value for the specified resourceType and resourceName to null, returning the old value.
     @param resourceType the type
     @param resourceName the name
     @return the old value for the key
    */
    public Reclaimable removeResource(String resourceType, String resourceName);
    
    /**
     Reclaims the specified resource from the Resources.
     @param key the key
    */
    public void reclaimResource(TypedName key);
    
    /**
     Reclaims the specified resources matching the specified name and type.
     @param resourceType the type
     @param resourceName the name
    */
    public void reclaimResource(String resourceType, String resourceName);
    
    /**
     Returns an Enumeration of Entry objects for all Reclaimables contained in the Resources.
     Locks the Resources' SharedLock
     @return an Enumeration of Entry objects for all Reclaimables contained in the Resources
     @see #getLock
     @see com.sap.vmc.core.sharing.SharedCloseableLock
    */
    public Enumeration enumResourceEntries();
    
    /**
     Returns the lock object for saved execution of methods.
     Implementations of this interface must return an object that is 
     shared between processes.
     @return the lock object
     @see com.sap.vmc.core.sharing.SharedCloseableLock
    */
    public SharedLock getLock(); 

    /**
     A single Resource within a Resources structure.
    */
    public static interface Entry 
    {
        /**
         Returns the TypedName (type, key) of this Entry instance.
         @return the TypedName (type, key) of this entry
         @see TypedName
        */
        public TypedName getKey();

        /**
         Returns the value of this Entry instance.
         @return the value of this entry
        */
        public Reclaimable getResource();
    }
}
