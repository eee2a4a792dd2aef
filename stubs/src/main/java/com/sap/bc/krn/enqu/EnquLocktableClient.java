// Stand-in for the client of a stand-alone enqueue server: there is none to connect to here, so the
// client works on the process's lock table (see EnquLocktable); it retries refused locks until a timeout.
package com.sap.bc.krn.enqu;

/**
 * A connection to the enqueue server named by host and service.
 */
public class EnquLocktableClient {

    private static int minWaitTime = 10;
    private static int maxWaitTime = 1000;
    private static double gradient = 2.0;

    private final EnquLocktable table = new EnquLocktable();

    public EnquLocktableClient(Object properties, String host, String service, String connectionName)
            throws EnquException {
    }

    public static int getVersion() {
        return EnquLocktable.getVersion();
    }

    /** The wait between retries of a refused lock: from min, growing by gradient per retry, up to max (ms). */
    public static synchronized void setWaitTimeParameter(int min, int max, double grad) {
        minWaitTime = min;
        maxWaitTime = max;
        gradient = grad;
    }

    public static synchronized int[] getWaitTimeParameter() {
        return new int[] { minWaitTime, maxWaitTime, (int) gradient };
    }

    public int lockOp(char opCode, int opCode2, int synchronize, String user, String userVb, char userType,
            String client, String uname, String tcode, String objname, EnquLocktableGranule[] granules)
            throws EnquException {
        return table.lockOp(opCode, opCode2, synchronize, user, userVb, userType, client, uname, tcode, objname,
                granules);
    }

    /** Like lockOp, retrying a lock refused for a collision until timeout (ms) has passed. */
    public void lockOpTimeout(char opCode, int opCode2, boolean synchronize, String user, String userVb,
            char userType, String client, String uname, String tcode, String objname,
            EnquLocktableGranule[] granules, int timeout, EnquWaitTimeCal waitTimeCal) throws EnquException {
        EnquWaitTimeCal cal = waitTimeCal;
        if (cal == null) {
            synchronized (EnquLocktableClient.class) {
                cal = new EnquWaitTimeCal(minWaitTime, maxWaitTime, gradient);
            }
        }
        long end = System.currentTimeMillis() + timeout;
        for (int retry = 0;; retry++) {
            try {
                lockOp(opCode, opCode2, synchronize ? 1 : 0, user, userVb, userType, client, uname, tcode, objname,
                        granules);
                return;
            } catch (EnquCollision c) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw c;
                }
                try {
                    Thread.sleep(Math.min(left, Math.max(1, cal.getWaitTime(retry))));
                } catch (InterruptedException e) {
                    throw c;
                }
            }
        }
    }

    /** Runs the operation; returns the statistics after it if asked for, else null. */
    public EnquStatistic lockOpChunk(char opCode, int opCode2, boolean synchronize, String user, String userVb,
            char userType, String client, String uname, String tcode, String objname,
            EnquLocktableGranule[] granules, boolean statistic) throws EnquException {
        lockOp(opCode, opCode2, synchronize ? 1 : 0, user, userVb, userType, client, uname, tcode, objname, granules);
        return statistic ? EnquLocktable.statistic() : null;
    }

    public EnquLocktableEntry[] getList(String client, String uname, String name, String arg) throws EnquException {
        return table.getList(client, uname, name, arg);
    }

    public EnquStatistic getStatistic() throws EnquException {
        return EnquLocktable.statistic();
    }

    public void setTrace(int level) {
        table.setTrace(level);
    }

    /** A new unique owner name. */
    public String getOwnerID() throws EnquException {
        return table.getOwnerIDs(1)[0];
    }

    public String[] getOwnerIDs(int userType) throws EnquException {
        return table.getOwnerIDs(userType);
    }
}
