package com.sap.util.monitor.jarm.impl;

import com.sap.vmc.monitor.jarm.ICompProperties;

import java.io.Serializable;
import java.util.Properties;

/**
 * Class CompPropertiesProxy is a wrapper class for compatibility between 
 * the old interface ICompProperties and the new one.
 */
public class CompPropertiesProxy implements ICompProperties {

    /**
     * Every call is passed straight to this tc/jmx implementation.
     */
    private com.sap.util.monitor.jarm.ICompProperties delegate;
    
    public CompPropertiesProxy(com.sap.util.monitor.jarm.ICompProperties delegate) {
        this.delegate = delegate;
    }

    /**
     * Only call the implemented methods.  
     * @param dataSingle Data of a single component instance.
     * @param dataCondensed Condensed data.
     * @return Updated condensed information.
     */
    public Serializable condenseData(Serializable dataSingle, Serializable dataCondensed) {
        // The cast to Serializable fails with a ClassCastException if the tc/jmx implementation
        // returns an object that is not Serializable.
        return (Serializable)delegate.condenseData(dataSingle, dataCondensed);
    }

    public Properties getDataSingle(Serializable dataSingle) {
        return delegate.getDataSingle(dataSingle);
    }

    public Properties getDataCondensed(Serializable dataCondensed) {
        return delegate.getDataCondensed(dataCondensed);
    }

}
