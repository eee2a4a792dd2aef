/*
 * Identifies a shared class loader in the factory's table by full name, parent loaders and URLs.
 * Two keys are equal when the names match, the arrays have equal lengths and their elements match
 * position by position, with a null parent matching only a null parent.
 */
package com.sap.vmc.core.impl.generic.sharing;

import java.net.URL;

class SharedClassLoaderKey
{
	ClassLoader[]	parents;
	URL[]			urls;
	String			name;
    
    /**
     * Cached result of hashCode; 0 means not yet computed, so a sum that happens to be 0 is
     * recomputed on every call.
     */
    private int hashCode;

	SharedClassLoaderKey(ClassLoader[] parents, URL[] urls, String name)
	{
		super();
		this.parents = parents;
		this.urls = urls;
		this.name = name;
	}

    /**
     * The semantic is the following:
     *    two objects are equal if they have the same name and
     *    their urls/parents pairwise match each other.
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof SharedClassLoaderKey))
        {
            return false;
        }

        SharedClassLoaderKey key = (SharedClassLoaderKey) o;
        
        if(!name.equals(key.name)){
        	return false;
        }
        
        if(this.parents.length != key.parents.length){
        	return false;
        }
        
        if(this.urls.length != key.urls.length){
        	return false;
        }
        
        for(int i=0; i<urls.length; i++){
        	if(!this.urls[i].equals(key.urls[i])){
        		return false;
        	}
        }
        
        for(int i=0; i<parents.length; i++){
        	if (this.parents[i]==null && key.parents[i] != null) return false;
        	if (this.parents[i]!=null && !this.parents[i].equals(key.parents[i])){
        		return false;
        	}
        }
        
        
        return true;
    }
    

    /**
     * The hash code is computed on first use and then cached.
     */
    @Override
    public synchronized int hashCode()
    {
        if (hashCode != 0)
            return hashCode;
        
        // Sums the name hash with the hashes of non-null URLs and parents; equal keys compare the
        // same elements and so get equal sums. The cached value stays correct only while the
        // arrays are unchanged after the first call.
        hashCode = name.hashCode();
        for (int i = 0; i < urls.length; i++)
        {
            if (urls[i] != null)
                hashCode += urls[i].hashCode();
        }
        
        for(int i=0; i<parents.length; i++){
        	if(parents[i] != null){
        		hashCode += parents[i].hashCode();
        	}
        }
        
        return hashCode;
    }

}
