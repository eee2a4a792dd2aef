package com.sap.vmc.core.impl.generic.sharing;

import com.sap.vmc.core.sharing.DefinedShareableClasses;
import com.sap.vmc.core.sharing.ShareabilityAnalyzer;

import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Analyzes if a class can be used in a shared class loader.
 */
public class ShareabilityAnalyzerImpl extends ShareabilityAnalyzer
{
    
    /**
     * Mask of the reasons inherited from the superclass; the defined-listed (0x10), can-be-used (0x20)
     * and not-serializable (0x40) bits are not inherited.
     */
    private static final int REASON_INHERITABLE_MASK = ~0x70;
    
    /** Cache storing shareability flags for system classes / classes loaded by the system class loader. */
    private static HashMap<Class, Integer> shareabilityFlagsCache = new HashMap<>();
    
    //-----------------------------------------------------
	// Methods
	//-----------------------------------------------------
	
    /**
     * Returns the integer bitmap with encoded shareability reasons of class.
     * 
     * @param clazz class
     * @return integer bitmap with encoded shareability reasons of class
     */
    protected int getShareabilityFlags(Class clazz)
    {
        // The result may come from a cache, so changes to this analysis take effect only for
        // classes not analyzed yet.
        int reason = getAndCacheShareabilityFlags(clazz);
        
        // Drop the missing-constructor flag (0x2000) for classes that are
        // not serializable (0x40).
        if ((reason & 0x40) != 0 && (reason & 0x2000) != 0)
        {
            // Only the returned value changes; the cached flags still contain 0x2000.
            reason &= ~0x2000;
        }
        return reason;
    }
    
    /**
     * Set of all entries of DefinedShareableClasses.getList; this is static
     * so this variable is initialized only once
     */
	private static HashSet<Class> definedShareableClasses = initDefinedShareableClasses();

    private static HashSet<Class> initDefinedShareableClasses()
    {
        Class[] classList = DefinedShareableClasses.getList();
        // Sized to the list length so it does not need to grow while it is filled.
        HashSet<Class> hs = new HashSet<>(classList.length);
        for (int i = 0; i < classList.length; i++)
        {
            hs.add(classList[i]);
        }
        return hs;
    }
	
    /**
     * Returns bitmap with encoded shareability reasons for class, by analyzing class itself or by returning
     * cached reasons.
     * Reasons for classes loaded by SharedClassLoaderImpl are cached in that loader.
     * Reasons for system classes and classes loaded by the system class loader are cached in a static cache.
     * 
     * @param clazz class
     * @return bitmap with encoded shareability reasons of class
     */
    private int getAndCacheShareabilityFlags(Class clazz)
	{
        Integer cachedResult = null;
        ClassLoader loader = clazz.getClassLoader();
        // Classes from other loaders are never cached and are analyzed again on every call.
        if(loader instanceof SharedClassLoaderImpl)
        {
            cachedResult = ((SharedClassLoaderImpl)loader).getCachedShareabilityFlags(clazz);
        }
        else if(loader == null || loader == ClassLoader.getSystemClassLoader())
        {
            cachedResult = getCachedShareabilityFlags(clazz);
        }
        // A cached 0 is still a hit because the Integer is non-null.
        if (cachedResult != null) return cachedResult.intValue();
		
		// This may recurse into superclasses, so a whole superclass chain gets cached in one call.
		int shareabilityFlags = checkClassForShareability(clazz);
		if(loader instanceof SharedClassLoaderImpl)
		{
		    ((SharedClassLoaderImpl)loader).putCachedShareabilityFlags(clazz, shareabilityFlags);
		}
		else if(loader == null || loader == ClassLoader.getSystemClassLoader())
		{
		    putCachedShareabilityFlags(clazz, shareabilityFlags);
		}
        return shareabilityFlags;
	}
	
	/**
	 * Returns bitmap with cached shareability reason for system class, or <code>null</code>.
	 * 
	 * @param clazz system class 
	 * @return bitmap with cached shareability reason for system class, or <code>null</code>
	 */
	private Integer getCachedShareabilityFlags(Class clazz)
    {
	    synchronized (shareabilityFlagsCache)
	    {
	        return shareabilityFlagsCache.get(clazz);
	    }
    }
	
	/**
	 * Puts given shareability reasons for system class in cache.
	 * 
	 * @param clazz system class 
	 * @param shareabilityFlags bitmap with shareability reason for given system class
	 */
	private void putCachedShareabilityFlags(Class clazz, int shareabilityFlags)
	{
	    // The static HashMap is shared by all callers, so access to it is locked on the map.
	    synchronized (shareabilityFlagsCache)
	    {
	        shareabilityFlagsCache.put(clazz, new Integer(shareabilityFlags));
	    }
	}
	
	/**
	 * This method checks the class using reflection and returns a bitmap with shareability 
	 * reasons. This method should <b>not</b> be called twice for a class, because this is
	 * expensive and the result is static.
	 * 
     * @param clazz class 
     * @return bitmap with shareability reason for given class
	 */
	private int checkClassForShareability(Class clazz)
	{
		//-----------------------------------------------------
		// Initialize reason with defaults.
		//-----------------------------------------------------
		int reason = 0;

        //-----------------------------------------------------
        // Reasons of the superclass.
        //-----------------------------------------------------
        int baseClassReason = 0;
		
	    //-----------------------------------------------------
		// Check user defined constructor() without parameter
		//-----------------------------------------------------
		Constructor defaultConstructor = null;
		
	    //-----------------------------------------------------
		// Check user defined finalize()
		//-----------------------------------------------------
		Method finalizeMethod = null;
        
        //-----------------------------------------------------
        // Arrays are not analyzed further.
        //-----------------------------------------------------
        if (!clazz.isArray())
		{
            
            //-----------------------------------------------------
            // Check inheriting class if clazz is not just
            // extending Object.
            //-----------------------------------------------------
            if (clazz.getSuperclass() != null)
            {
                // The superclass is analyzed first, so its reasons can be inherited;
                // java.lang.Object's result, 0x40, is then cached as well.
                baseClassReason = getAndCacheShareabilityFlags(clazz
                    .getSuperclass());
            }
            else
            {
                // clazz has no superclass: treat it as not serializable
                baseClassReason = 0x40;
            }
            
			//-----------------------------------------------------
			// Check the not-serializable reason (0x40) from the superclass.
			//-----------------------------------------------------
            if ((baseClassReason & 0x40) != 0)
            {
                if (Serializable.class.isAssignableFrom(clazz))
                {
                    // A no-op on a reason that is still 0; it shows the intent to clear the bit.
                    reason &= ~0x40;
                }
                else
                {
                    reason |= 0x40;
                }
            }
            
            //-----------------------------------------------------
			// Check methods for user defined readers/writers.
			//-----------------------------------------------------
			Method[] declaredMethods = clazz.getDeclaredMethods();
			for (int i = 0; i < declaredMethods.length; i++)
			{
				Method method = declaredMethods[i];

				// The parameter type must match exactly; a subclass of ObjectInputStream is not
				// recognized.
				if (method.getName().equals("readObject") &&
						method.getParameterTypes().length == 1 &&
						method.getParameterTypes()[0] == ObjectInputStream.class)
				{
					reason |= 0x80; // user defined readObject
				}
				else
				if (method.getName().equals("writeObject") &&
						method.getParameterTypes().length == 1 &&
						method.getParameterTypes()[0] == ObjectOutputStream.class)
				{
					reason |= 0x100; // user defined writeObject
				}	
				else
                if (method.getName().equals("readExternal") &&
                        method.getParameterTypes().length == 1 &&
                        method.getParameterTypes()[0] == ObjectInput.class)
				{
					reason |= 0x200; // user defined readExternal
				}	
				else
                if (method.getName().equals("writeExternal") &&
                        method.getParameterTypes().length == 1 &&
                        method.getParameterTypes()[0] == ObjectOutput.class)
				{
					reason |= 0x400; // user defined writeExternal
				}
				else
                if (method.getName().equals("readResolve") &&
                        method.getParameterTypes().length == 0)
				{
					reason |= 0x800; // user defined readResolve
				}
				else
                if (method.getName().equals("writeReplace") &&
                        method.getParameterTypes().length == 0)
				{
					reason |= 0x1000; // user defined writeReplace
				}
                else
                if (method.getName().equals("finalize") &&
                        method.getParameterTypes().length == 0)
                {
                    // This is only noted here; it is not flagged until the declaring class is
                    // checked.
                    finalizeMethod = method;
                }
			}
            
            //-----------------------------------------------------
            // Check for a public no-argument constructor if class
            // is not Serializable.
            //-----------------------------------------------------
            if (((reason & 0x40) != 0))
            {
                try
                {
                    // getConstructor finds only public constructors, so a private no-argument
                    // constructor counts as missing.
                    defaultConstructor = clazz.getConstructor();
                }
                catch (NoSuchMethodException e)
                {
                    // ignore: no public no argument constructor
                }
                
                // A constructor of a class is never declared by Object, so any constructor found
                // sets 0x2000 as well.
                if (defaultConstructor == null
                    || isNonTrivialMethod(defaultConstructor))
                {
                    // no public no-argument constructor, or one not
                    // declared by java.lang.Object
                    reason |= 0x2000;
                }
            }
            
            //-----------------------------------------------------
            // Check fields.
            //-----------------------------------------------------
            Field[] fields = clazz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++)
            {
                Field field = fields[i];
        
                //-----------------------------------------------------
                // If 'serialPersistentFields' field 
                //-----------------------------------------------------
                if (field.getName().equals("serialPersistentFields")
                        && field.getType() == ObjectStreamField[].class)
                {
                    // The field type must be ObjectStreamField[] exactly.
                    reason |= 0x8000;
                }
            }
            
            //-----------------------------------------------------
            // If finalize() then test if it is not the one of
            // java.lang.Object
            //-----------------------------------------------------
            if (finalizeMethod != null && isNonTrivialMethod(finalizeMethod))
            {
                reason |= 0x10000;
            }
            
            //-----------------------------------------------------
            // Check whether this is a subclass of java.lang.ref.Reference
            //-----------------------------------------------------
            if (Reference.class.isAssignableFrom(clazz))
            {
                reason |= 0x20000;
            }
		}
		
		// Check defining class loader; it has to be system class loader or
        // shared class loader.
        if (!SharedClassLoaderFactoryImpl.isSharedClassLoader(
            clazz.getClassLoader()))
        {
            // Arrays get this check too; for arrays it is the only reason besides the
            // superclass's.
            reason |= 0x40000;
        }
        
        //-----------------------------------------------------
        // Add the inheritable reasons of the superclass.
        //-----------------------------------------------------
        reason |= baseClassReason & REASON_INHERITABLE_MASK;
		
		//-----------------------------------------------------
		// If no shareability problems were detected, add the 
		// can-be-used reason (0x20).
		//-----------------------------------------------------
		if (reason == 0)
		{
			reason |= 0x20;
		}
		else
		{
            // we have a real problem 
            // let's see if this class is on the 
            // DefinedShareableClasses list and if so, set the flag (0x10)
            if (definedShareableClasses.contains(clazz))
            {
                reason |= 0x10;
            }
		}
		return reason;
	}
    
    /**
     * Returns <code>true</code> if given method is not declared by java.lang.Object.
     */
    private static boolean isNonTrivialMethod(Method method)
    {
        // Class.getDeclaredMethods on Object would find a finalize declared there, which counts as
        // trivial.
        return method.getDeclaringClass() != Object.class;
    }
    
    /**
     * Returns <code>true</code> if given constructor is not declared by java.lang.Object.
     */
    private static boolean isNonTrivialMethod(Constructor constructor)
    {
        return constructor.getDeclaringClass() != Object.class;
    }
}
