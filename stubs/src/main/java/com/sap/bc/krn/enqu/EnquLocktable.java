// Stand-in for the enqueue (lock) server of the system: one lock table held in memory for the
// process, that grants locks, refuses those that conflict with another owner's and releases them,
// and the owners of each work process context (the first owner that locked in it is its dialog owner;
// there is no update task, so no update owner).
package com.sap.bc.krn.enqu;

import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.krn.trace.Trace;
import com.sap.vmc.util.Utility;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lock operations: '1' lock the granules (all or none), '2' decrement (release at 0), 'R' release
 * with all counts, '3' release all of the owner, '4' release all of the owners that start with the
 * given owner. Modes: 'E' exclusive, cumulative for its owner; 'X' exclusive, not cumulative; 'S'
 * shared with the 'S' locks of other owners, cumulative for its owner.
 */
public class EnquLocktable {

    private static final List<EnquLocktableEntry> TABLE = new ArrayList<EnquLocktableEntry>();
    private static final EnquStatistic STATISTIC = new EnquStatistic();
    /** The dialog owner of each session context (key "" for the work process without one). */
    private static final Map<String, String> DIALOG_OWNERS = new HashMap<String, String>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int trace;

    public EnquLocktable() {
    }

    /** Connects to the lock table (arguments: none needed here). */
    public void initialize_args(String[] args) throws IOException {
    }

    public static int getVersion() {
        return 1;
    }

    public void setTrace(int level) {
        synchronized (TABLE) {
            trace = level;
        }
    }

    private static boolean same(String a, String b) {
        return (a == null ? "" : a.trim()).equals(b == null ? "" : b.trim());
    }

    /**
     * Runs a lock operation for the owner userVb (user type, client and user name are kept with the
     * lock). Returns 0; a refused or invalid request throws EnquException with its return code.
     */
    public int lockOp(char opCode, int opCode2, int synchronize, String user, String userVb, char userType,
            String client, String uname, String tcode, String objname, EnquLocktableGranule[] granules)
            throws EnquException {
        synchronized (TABLE) {
            STATISTIC.requests++;
            switch (opCode) {
            case '1':
                lock(userVb, client, uname, granules);
                String context = SapSession.getAbapContextKey();
                if (!DIALOG_OWNERS.containsKey(context == null ? "" : context)) {
                    DIALOG_OWNERS.put(context == null ? "" : context, userVb);
                }
                break;
            case '2':
            case 'R':
                for (EnquLocktableGranule g : granules(granules)) {
                    EnquLocktableEntry e = find(userVb, g);
                    if (e != null && (opCode == 'R' || --e.count == 0)) {
                        TABLE.remove(e);
                        STATISTIC.releases++;
                    }
                }
                break;
            case '3':
            case '4':
                for (EnquLocktableEntry e : TABLE.toArray(new EnquLocktableEntry[TABLE.size()])) {
                    if (opCode == '3' ? same(e.owner, userVb) : e.owner.trim().startsWith(userVb.trim())) {
                        TABLE.remove(e);
                        STATISTIC.releases++;
                    }
                }
                break;
            default:
                throw new EnquException("unknown lock operation '" + opCode + "'", 4);
            }
            if (trace > 0) {
                Trace.write(1, "enqueue: op " + opCode + " owner " + userVb + " " + granulesText(granules) + " done");
            }
            return 0;
        }
    }

    private static EnquLocktableGranule[] granules(EnquLocktableGranule[] granules) throws EnquException {
        if (granules == null) {
            throw new EnquException("no lock given", 4);
        }
        return granules;
    }

    private static String granulesText(EnquLocktableGranule[] granules) {
        StringBuilder sb = new StringBuilder();
        if (granules != null) {
            for (EnquLocktableGranule g : granules) {
                sb.append(sb.length() > 0 ? ", " : "").append(g);
            }
        }
        return sb.toString();
    }

    private static EnquLocktableEntry find(String owner, EnquLocktableGranule g) {
        for (EnquLocktableEntry e : TABLE) {
            if (same(e.owner, owner) && same(e.name, g.name) && same(e.arg, g.arg) && e.mode == g.mode) {
                return e;
            }
        }
        return null;
    }

    /** Checks every granule first, then grants all of them. */
    private static void lock(String owner, String client, String uname, EnquLocktableGranule[] granules)
            throws EnquException {
        for (EnquLocktableGranule g : granules(granules)) {
            if (g.mode != 'E' && g.mode != 'X' && g.mode != 'S') {
                throw new EnquException("invalid lock mode '" + g.mode + "'", 4);
            }
            for (EnquLocktableEntry e : TABLE) {
                if (!same(e.name, g.name) || !same(e.arg, g.arg)) {
                    continue;
                }
                if (!same(e.owner, owner)) {
                    if (e.mode != 'S' || g.mode != 'S') {
                        STATISTIC.collisions++;
                        throw new EnquCollision("lock " + g + " collides with owner " + e.owner.trim(), e.uname);
                    }
                } else if (e.mode != g.mode) {
                    throw new EnquException("lock " + g + " is held by the owner in mode " + e.mode, 1);
                } else if (g.mode == 'X') {
                    throw new EnquException("lock " + g + " is held by the owner already", 64);
                }
            }
        }
        for (EnquLocktableGranule g : granules) {
            EnquLocktableEntry e = find(owner, g);
            if (e != null) {
                e.count++;
            } else {
                TABLE.add(new EnquLocktableEntry(owner, client, uname, g.name, g.arg, g.mode));
            }
            STATISTIC.granted++;
        }
    }

    /**
     * The locks of that client and user (empty or null: any) with that name and argument (empty or
     * null: any; a trailing '*' matches any rest).
     */
    public EnquLocktableEntry[] getList(String client, String uname, String name, String arg) throws EnquException {
        List<EnquLocktableEntry> list = new ArrayList<EnquLocktableEntry>();
        synchronized (TABLE) {
            for (EnquLocktableEntry e : TABLE) {
                if (matches(client, e.client) && matches(uname, e.uname) && matches(name, e.name)
                        && matches(arg, e.arg)) {
                    list.add(e.copy());
                }
            }
        }
        return list.toArray(new EnquLocktableEntry[list.size()]);
    }

    private static boolean matches(String pattern, String value) {
        if (pattern == null || pattern.trim().length() == 0) {
            return true;
        }
        String p = pattern.trim();
        String v = value == null ? "" : value.trim();
        return p.endsWith("*") ? v.startsWith(p.substring(0, p.length() - 1)) : p.equals(v);
    }

    /**
     * With user type 0 the owners of the current session context: dialog owner, update owner (blank:
     * none); else that many new unique owner names.
     */
    public String[] getOwnerIDs(int userType) throws EnquException {
        if (userType == 0) {
            String context = SapSession.getAbapContextKey();
            synchronized (TABLE) {
                String dialog = DIALOG_OWNERS.get(context == null ? "" : context);
                return new String[] { dialog == null ? "" : dialog, "" };
            }
        }
        String[] ids = new String[userType];
        for (int i = 0; i < ids.length; i++) {
            byte[] b = new byte[12];
            RANDOM.nextBytes(b);
            ids[i] = Long.toHexString(System.currentTimeMillis()).toUpperCase() + Utility.getHexRepresentation(b);
        }
        return ids;
    }

    static EnquStatistic statistic() {
        synchronized (TABLE) {
            return STATISTIC.copy();
        }
    }
}
