package com.sap.vmc.classload.admin;

import com.sap.vmc.classload.exception.UnsupportedProtocolException;
import com.sap.vmc.service.core.ServiceManager;

/**
 * Factory that gives access to component repository databases and their views.
 *
 * @see DB
 * @see DBView
 */
public abstract class DBFactory {

    // public methods

    /**
     * Returns the component repository database.
     * 
     * @param dbURL The database URL.
     */
    public static DB getDB(String dbURL) throws UnsupportedProtocolException, DBException {
        // This throws NullPointerException if loading the library installs no delegate.
        return getDelegate().getDB(dbURL);
    }
    
    /**
     * Returns the view for the component repository database.
     * 
     * @param dbURL The database URL.
     */
    public static DBView getDBView(String dbURL) throws UnsupportedProtocolException, DBException {
        return getDelegate().getDBView(dbURL);
    }

    // protected methods

    /**
     * Sets the delegate. The delegate can be set only once.
     */
    protected static void setDelegate(Delegate delegate){
        // Only one delegate is allowed. A second call throws even if the first call's delegate is
        // the same one.
        if(msDelegate != null)
            throw new IllegalStateException();
        msDelegate = delegate;
    }

    // protected interfaces

    /**
     * Delegate for the accesses.
     */
    protected interface Delegate {

        public DB getDB(String dbURL) throws UnsupportedProtocolException, DBException;
        public DBView getDBView(String dbURL) throws UnsupportedProtocolException, DBException;

    }

    // private static attributes

    private static Delegate msDelegate = null;

    // private static accessors

    /**
     * Loading the class loading library is expected to install the delegate.
     */
    private static Delegate getDelegate(){
        // The delegate is looked up lazily and installed as a side effect of loading the library.
        // There is no synchronization.
        if(msDelegate == null)
            ServiceManager.loadLibrary("ClassLoading");
        return msDelegate;
    }

}
