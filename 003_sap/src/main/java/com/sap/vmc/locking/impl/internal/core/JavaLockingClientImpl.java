package com.sap.vmc.locking.impl.internal.core;

import com.sap.bc.krn.enqu.EnquException;
import com.sap.bc.krn.enqu.EnquLocktableClient;
import com.sap.bc.krn.enqu.EnquLocktableEntry;
import com.sap.bc.krn.enqu.EnquLocktableGranule;
import com.sap.bc.krn.enqu.EnquStatistic;
import com.sap.bc.krn.enqu.EnquWaitTimeCal;
import com.sap.vmc.locking.internal.core.CoreLocking;

/**
 * This class implements a JAVA client which is used to communicate via JAVA-RFC
 * to the lock server.
 */
public class JavaLockingClientImpl implements CoreLocking {
    /**
     * Not used
     */
    private static int numberOfConnections = 1;
    
    /**
     * The default name of the Java-RFC connection
     */
    private static String connectionName = "VMCClientConnection"; 

    /**
     * The JAVA client used
     */
    private EnquLocktableClient lockInterface = null;

    /**
     * Creates an object of <code>JavaLockingClientImpl</code>.
     * 
     * @param serverhost
     *            The host of the lock server.
     * @param serverinst
     *            The instance of the lock server. It is appended to "32" to
     *            form the service.
     */
    public JavaLockingClientImpl(String serverhost, String serverinst)
            throws EnquException {
        // The service name is "32" followed by the instance, for example instance "00" gives
        // service "32".concat("00") = "3200".
        lockInterface = new EnquLocktableClient(null, serverhost,
                "32" + serverinst, connectionName);
    }

    /**
     * Sends a complex <i>enqueue </i> request to the lock server for one or
     * more locks.
     */
    public int lockOp(char opCode, int opCode2, boolean synchronize,
            String user, String userVb, char userType, String client,
            String uname, String tcode, String objname,
            EnquLocktableGranule[] argArray) throws EnquException {
        // The lock table client expects the synchronize flag as an int, so true becomes 1 and
        // false 0; the other overloads pass the boolean through unchanged.
        return lockInterface.lockOp(opCode, opCode2, synchronize ? 1 : 0,
                user, userVb, userType, client, uname, tcode,
                objname, argArray);
    }

    /**
     * Sends a complex <i>enqueue </i> request to the lock server for one or
     * more locks, with a timeout.
     */
    public void lockOpTimeout(char opCode, int opCode2, boolean synchronize,
            String user, String userVb, char userType, String client,
            String uname, String tcode, String objname,
            EnquLocktableGranule[] argArray, int timeout,
            EnquWaitTimeCal waitTimeCal) throws EnquException {
        lockInterface.lockOpTimeout(opCode, opCode2, synchronize, user,
                userVb, userType, client, uname, tcode, objname,
                argArray, timeout, waitTimeCal);
    }

    /**
     * Sends a complex <i>enqueue </i> request to the lock server for one or
     * more locks and optionally returns statistical information.
     */
    public EnquStatistic lockOpChunk(char opCode, int opCode2, boolean synchronize,
            String user, String userVb, char userType, String client,
            String uname, String tcode, String objname,
            EnquLocktableGranule[] argArray, boolean statistic)
            throws EnquException {
        return lockInterface.lockOpChunk(opCode, opCode2, synchronize, user,
                userVb, userType, client, uname, tcode, objname,
                argArray, statistic);
    }

    /**
     * Returns a list of the lock table entries matching the given values.
     */
    public EnquLocktableEntry[] getList(String client, String uname,
            String name, String arg)
            throws EnquException {
        return lockInterface.getList(client, uname, name,
                arg);
    }

    /**
     * Returns the statistics of the lock server.
     */
    public EnquStatistic getStatistic() throws EnquException {
        return lockInterface.getStatistic();
    }

    /**
     * Sets the trace level.
     */
    public void setTrace(int level) {
        lockInterface.setTrace(level);
    }

    /**
     * Returns the owner ID.
     */
    public String getOwnerID() throws EnquException {
        return lockInterface.getOwnerID();
    }

    /**
     * Returns the owner IDs for the given user type.
     */
    public String[] getOwnerIDs(int userType) throws EnquException {
        return lockInterface.getOwnerIDs(userType);
    }

    /**
     * Returns the version of the underlying lock table client.
     */
    public int getVersion() {
        // Static call: the version belongs to the client class, not to this connection.
        return EnquLocktableClient.getVersion();
    }

    /**
     * set parameters of wait time calculation
     */
    public void setWaitTimeParameter(int minWaitTime, int maxWaitTime,
            double gradient) {
        // Static setting, so it changes wait time calculation for every client in the process, not
        // only this one.
        EnquLocktableClient.setWaitTimeParameter(minWaitTime, maxWaitTime,
                gradient);
    }

    /**
     * get parameters of wait time calculation
     */
    public int[] getWaitTimeParameter() {
        return EnquLocktableClient.getWaitTimeParameter();
    }
}
