package com.sap.vmc.locking.impl.internal.core;

import com.sap.bc.krn.enqu.EnquException;
import com.sap.bc.krn.enqu.EnquLocktable;
import com.sap.bc.krn.enqu.EnquLocktableEntry;
import com.sap.bc.krn.enqu.EnquLocktableGranule;
import com.sap.bc.krn.enqu.EnquStatistic;
import com.sap.bc.krn.enqu.EnquWaitTimeCal;
import com.sap.vmc.locking.ResourceAccessor;
import com.sap.vmc.locking.internal.core.CoreLockException;
import com.sap.vmc.locking.internal.core.CoreLocking;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;
import com.sap.vmc.util.Utility;

import java.io.IOException;

/**
 * This class implements the interface of the native locking client.
 */
public class NativeLockingClientImpl implements CoreLocking {

    /**
     * category for logging
     */
    private static LocalizableCategory cat = LocalizableCategory
            .getCategory("/System/Locking");
    
    /**
     * location for logging
     */
    private static Location loc = Location
            .getLocation(NativeLockingClientImpl.class);

    /**
     * The native locking client used
     */
    private EnquLocktable lockInterface;
    
    static {
        loc.setResourceBundleName(ResourceAccessor.getResourceBundleName());
    }
    
    
    /**
     * Creates an object of <code>NativeLockingClientImpl</code> and
     * initializes the native lock table.
     */
    public NativeLockingClientImpl() throws EnquException {
        try {
            // IOException from setting up the lock table is wrapped in CoreLockException, which
            // the constructor can throw as an EnquException.
            lockInterface = new EnquLocktable();
            // Initialization happens once in the constructor; the factory keeps the one instance,
            // so the native table is not initialized twice through it.
            lockInterface.initialize_args(null);
        } catch (IOException ex) {
            throw new CoreLockException(ex);
        }
    }

    /**
     * Sends a complex <i>enqueue </i> request to the lock server for one or
     * more locks.
     */
    public int lockOp(char opCode, int opCode2, boolean synchronize,
            String user, String userVb, char userType, String client,
            String uname, String tcode, String objname,
            EnquLocktableGranule[] argArray) throws EnquException {

        // Arguments are boxed and the granule array listed only when path tracing is on, to avoid
        // the cost on every lock call.
        if (loc.bePath())
            loc.entering(
                    "lockOp(char, int, boolean, String, String, char, String, String, String, String, EnquLocktableGranule[])",
                    new Object[] {
                            new Character(opCode),
                            new Integer(opCode2),
                            new Boolean(synchronize),
                            user,
                            userVb,
                            new Character(userType),
                            client,
                            uname,
                            tcode,
                            objname,
                            Utility.toList(argArray) });

        // The boolean is turned into 1 or 0 for the native call.
        int retValue = lockInterface.lockOp(opCode, opCode2,
                synchronize ? 1 : 0, user, userVb, userType, client,
                uname, tcode, objname, argArray);

        if (loc.bePath())
            loc.exiting(
                    "lockOp(char, int, boolean, String, String, char, String, String, String, String, EnquLocktableGranule[])",
                    new Integer(retValue));

       return retValue;
    }

    /**
     * Sends a complex <i>enqueue </i> request to the lock server for one or
     * more locks.
     */
    public void lockOpTimeout(char opCode, int opCode2, boolean synchronize,
            String user, String userVb, char userType, String client,
            String uname, String tcode, String objname,
            EnquLocktableGranule[] argArray, int timeout,
            EnquWaitTimeCal waitTimeCal) throws EnquException {
        if (loc.bePath())
            loc.entering(
                    "lockOp(char, int, boolean, String, String, char, String, String, String, String, EnquLocktableGranule[], int, EnquWaitTimeCal)",
                    new Object[] {
                            new Character(opCode),
                            new Integer(opCode2),
                            new Boolean(synchronize),
                            user,
                            userVb,
                            new Character(userType),
                            client,
                            uname,
                            tcode,
                            objname,
                            Utility.toList(argArray),
                            new Integer(timeout), 
                            waitTimeCal });
        
        
        // The parameters timeout and waitTimeCal are not evaluated
        lockOp(opCode, opCode2, synchronize, user,
                userVb, userType, client, uname, tcode, objname,
                argArray);

        if (loc.bePath())
            loc.exiting(
                    "lockOp(char, int, boolean, String, String, char, String, String, String, String, EnquLocktableGranule[], int, EnquWaitTimeCal)");
    }

    /**
     * Sends a complex <i>enqueue </i> request to the lock server for one or
     * more locks. No statistics are available with the native client, so
     * <code>null</code> is returned.
     */
    public EnquStatistic lockOpChunk(char opCode, int opCode2, boolean synchronize,
            String user, String userVb, char userType, String client,
            String uname, String tcode, String objname,
            EnquLocktableGranule[] argArray, boolean statistic)
            throws EnquException {
        if (loc.bePath())
            loc.entering(
                    "lockOp(char, int, boolean, String, String, char, String, String, String, String, EnquLocktableGranule[], boolean)",
                    new Object[] {
                            new Character(opCode),
                            new Integer(opCode2),
                            new Boolean(synchronize),
                            user,
                            userVb,
                            new Character(userType),
                            client,
                            uname,
                            tcode,
                            objname,
                            Utility.toList(argArray),
                            new Boolean(statistic)});

        // The parameter statistic has currently no functionality
        lockOp(opCode, opCode2, synchronize, user,
                userVb, userType, client, uname, tcode, objname,
                argArray);

        if (loc.bePath())
            loc.exiting(
                    "lockOp(char, int, boolean, String, String, char, String, String, String, String, EnquLocktableGranule[], boolean)", null);

        return null;
    }

    /**
     * Returns a list of the lock table entries matching the given values.
     */
    public EnquLocktableEntry[] getList(String client, String uname,
            String name, String arg)
            throws EnquException {
        
        if (loc.bePath()) {
            loc.entering("getList(String, String, String, String)",
                    Args.set(client, uname, name,
                            arg));
        }        
        
        EnquLocktableEntry[] retValue = lockInterface.getList(client,
                uname, name, arg);
        
        if (loc.bePath()) {
            loc.exiting("getList(String, String, String, String)", retValue);
        }

        return retValue;
    }

    /**
     * Returns the statistics of the lock server. Always <code>null</code>
     * with the native client.
     */
    public EnquStatistic getStatistic() {
        
        if (loc.bePath()) {
            loc.entering("getStatistic()");
        }

        // Not available with native client    
        EnquStatistic retValue = null;

        if (loc.bePath()) {
            loc.exiting("getStatistic()", null);
        }

        return retValue;
    }

    /**
     * Sets the trace level.
     */
    public void setTrace(int level) {

        if (loc.bePath()) {
            loc.entering("setTrace(int)", Args.set(level));
        }
        
        lockInterface.setTrace(level);

        if (loc.bePath()) {
            loc.exiting("setTrace(int)", null);
        }

    }

    /**
     * Returns the first owner ID for user type 1, or <code>null</code> if
     * none is returned.
     */
    public String getOwnerID() throws EnquException {

        if (loc.bePath()) {
            loc.entering("getOwnerID()");
        }

        // User type 1 is the one used for the single owner ID.
        String[] owner = getOwnerIDs(1);
        // Only the first ID is taken; an empty array returned by the native call would throw
        // ArrayIndexOutOfBoundsException here, and a null array yields null.
        String retValue = owner != null ? owner[0] : null;

        if (loc.bePath()) {
            loc.exiting("getOwnerID()", retValue);
        }

        return retValue;        
    }

    /**
     * Returns the owner IDs for the given user type.
     */
    public String[] getOwnerIDs(int userType) throws EnquException {             

        if (loc.bePath()) {
            loc.entering("getOwnerIDs(int)", Args.set(userType));
        }

        String[] retValue = lockInterface.getOwnerIDs(userType);

        if (loc.bePath()) {
            loc.exiting("getOwnerIDs(int)", Utility.toList(retValue));
        }        
        return retValue;
    }

    /**
     * Returns the version of the native lock table.
     */
    public int getVersion() {

        if (loc.bePath()) {
            loc.entering("getVersion()");
        }
       
        int version = EnquLocktable.getVersion();

        if (loc.bePath()) {
            loc.exiting("getVersion()", new Integer(version));
        }

        return version;
    }

    /**
     * set parameters of wait time calculation
     */
    public void setWaitTimeParameter(int minWaitTime, int maxWaitTime,
            double gradient) {

        // Nothing is stored: wait time parameters have no effect with the native client, the
        // tracing is all this method does.
        if (loc.bePath()) {
            loc.entering("setWaitTimeParameter(int, int, double)", Args.set(
                    minWaitTime, maxWaitTime, gradient));
            
            // Not available with native client
            
            loc.exiting("setWaitTimeParameter(int, int, double)");
        }        
    }

    /**
     * get parameters of wait time calculation
     */
    public int[] getWaitTimeParameter() {

        if (loc.bePath()) {
            loc.entering("getWaitTimeParameter()");
            
            // Not available with native client         
            
            loc.exiting("getWaitTimeParameter()", null);
        }
        
        // Always null, so callers must not index the result without a null check.
        return null;
    }
}
