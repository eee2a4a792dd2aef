// Stand-in for the kernel's session table and ABAP session context of the work process: entries and
// their Java session ids held in memory. The stand-in side attaches the context of each request
// (HTTP cookie sap-contextid, a kernel event's or JAC call's context key) to the thread serving it.
package com.sap.vmc.krn.session;

import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.krn.trace.Trace;
import com.sap.vmc.krn.usrinfo.Usr;
import com.sap.vmc.util.Utility;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The kernel's session table. A request runs in an ABAP session context (its key); a session entry
 * (key, type 1 RFC / 2 HTTP, creator, Java session id, timeout) is associated with the context that
 * created it, so later requests in the same context find it again.
 */
public final class SapSession {

    private static final Map<String, SapSessionInfo> TABLE = new HashMap<String, SapSessionInfo>();
    /** Context key to the key of the entry associated with it. */
    private static final Map<String, String> ASSOCIATED = new HashMap<String, String>();
    private static final Map<String, Long> LAST_USED = new HashMap<String, Long>();
    private static final ThreadLocal<String> CONTEXT = new ThreadLocal<String>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static boolean privateMode;

    private SapSession() {
    }

    private static String newKey() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return Utility.getHexRepresentation(b);
    }

    // ---- the stand-in side: the context of the current request

    /** Runs the requests of this thread in the context of that key (null: none). */
    public static void attach(String contextKey) {
        if (contextKey == null) {
            CONTEXT.remove();
        } else {
            CONTEXT.set(contextKey);
            synchronized (SapSession.class) {
                String entry = ASSOCIATED.get(contextKey);
                if (entry != null) {
                    LAST_USED.put(entry, Long.valueOf(System.currentTimeMillis()));
                }
            }
        }
    }

    /** The key of the context of the current request, or null. */
    public static String getAbapContextKey() {
        return CONTEXT.get();
    }

    /** The entry associated with the current context, or null. */
    private static synchronized SapSessionInfo associated() {
        String context = CONTEXT.get();
        String key = context == null ? null : ASSOCIATED.get(context);
        return key == null ? null : TABLE.get(key);
    }

    private static synchronized SapSessionInfo entry(String key) throws SapSessionException {
        if (key == null || key.trim().length() == 0) {
            throw new SapSessionException("invalid session key <" + key + ">");
        }
        SapSessionInfo info = TABLE.get(key);
        if (info == null) {
            throw new SapSessionException("no session table entry for key <" + key + ">");
        }
        return info;
    }

    private static SapSessionInfo copy(SapSessionInfo e) {
        SapSessionInfo c = new SapSessionInfo();
        c.key = e.key;
        c.creator = e.creator;
        c.javaSessionId = e.javaSessionId;
        c.type = e.type;
        c.timeout = e.timeout;
        c.privateMode = e.privateMode;
        return c;
    }

    // ---- the current context

    /**
     * The key of the current context; with create = 1 a new context is opened for a request that
     * has none.
     */
    public static String getSessionKey(int create) {
        String context = CONTEXT.get();
        if (context == null && create == 1) {
            attach(context = newKey());
        }
        return context;
    }

    /** The key of the entry associated with the current context, or null. */
    public static String readSessionKey() {
        SapSessionInfo e = associated();
        return e == null ? null : e.key;
    }

    public static boolean sessionEntryAssociated() {
        return associated() != null;
    }

    /** The type of the associated entry (1 RFC, 2 HTTP), 0 if there is none. */
    public static int getSessionType() {
        SapSessionInfo e = associated();
        return e == null ? 0 : e.type;
    }

    public static void createSessionEntry(String key) throws SapSessionException {
        createSessionEntry(key, 0);
    }

    /** Enters a session with the user of the request as creator and associates it with the context. */
    public static synchronized void createSessionEntry(String key, int type) throws SapSessionException {
        if (key == null || key.trim().length() == 0) {
            throw new SapSessionException("invalid session key <" + key + ">");
        }
        if (TABLE.containsKey(key)) {
            throw new SapSessionException("session table entry <" + key + "> exists");
        }
        SapSessionInfo e = new SapSessionInfo();
        e.key = key;
        e.type = type;
        e.creator = Usr.getMyUsrInfo(null).name;
        TABLE.put(key, e);
        LAST_USED.put(key, Long.valueOf(System.currentTimeMillis()));
        ASSOCIATED.put(getSessionKey(1), key);
    }

    /** Removes the entry; it is no longer associated with any context. */
    public static synchronized void deleteSessionEntry(String key) throws SapSessionException {
        entry(key);
        TABLE.remove(key);
        LAST_USED.remove(key);
        ASSOCIATED.values().removeIf(key::equals);
    }

    /** Ends the kernel session: its entry goes, and no context leads to it any more. */
    public static synchronized void deleteSession(String key) throws SapSessionException {
        deleteSessionEntry(key);
        Trace.write(2, "session table: session " + key + " deleted");
    }

    public static synchronized boolean sessionKeyValid(String key) throws SapSessionException {
        if (key == null || key.trim().length() == 0) {
            throw new SapSessionException("invalid session key <" + key + ">");
        }
        return TABLE.containsKey(key);
    }

    public static synchronized String[] getAllSessionKeys() {
        return TABLE.keySet().toArray(new String[TABLE.size()]);
    }

    /** A copy of the entry, or null. */
    public static synchronized SapSessionInfo getSession(String key) {
        SapSessionInfo e = TABLE.get(key);
        return e == null ? null : copy(e);
    }

    public static String readCreatorName() {
        SapSessionInfo e = associated();
        return e == null ? null : e.creator;
    }

    public static synchronized String readCreatorName(String key) {
        SapSessionInfo e = TABLE.get(key);
        return e == null ? null : e.creator;
    }

    // ---- Java session ids

    /** The Java session id of the associated entry, or null. */
    public static String readJavaSessionId() {
        SapSessionInfo e = associated();
        return e == null ? null : e.javaSessionId;
    }

    public static synchronized String readJavaSessionId(String key) {
        SapSessionInfo e = TABLE.get(key);
        return e == null ? null : e.javaSessionId;
    }

    public static synchronized boolean javaSessionIdExists(String key) {
        SapSessionInfo e = TABLE.get(key);
        return e != null && e.javaSessionId != null;
    }

    /** The Java session id of the associated entry, or a new one if it has none. */
    public static String getJavaSessionId() {
        return getJavaSessionId(true);
    }

    /** A new unique Java session id; with existing = true that of the associated entry if it has one. */
    public static String getJavaSessionId(boolean existing) {
        String id = existing ? readJavaSessionId() : null;
        return id != null ? id : "J" + newKey();
    }

    public static synchronized String getExistingJavaSessionId(String key) throws SapSessionException {
        String id = entry(key).javaSessionId;
        if (id == null) {
            throw new SapSessionException("session table entry <" + key + "> has no Java session id");
        }
        return id;
    }

    public static synchronized void setJavaSessionId(String id) throws SapSessionException {
        SapSessionInfo e = associated();
        if (e == null) {
            throw new SapSessionException("no session table entry associated");
        }
        e.javaSessionId = id;
    }

    // ---- mode, timeout, errors

    /** Binds the VM to the session of the current request (private mode), or frees it. */
    public static synchronized void setPrivateMode(boolean on) {
        privateMode = on;
        SapSessionInfo e = associated();
        if (e != null) {
            e.privateMode = on;
        }
    }

    /** Whether this VM is bound to a user session (private mode). */
    public static synchronized boolean isPrivateMode() {
        return privateMode;
    }

    /** Whether the session of the current request was left in private mode. */
    public static boolean inPrivateModeAttached() {
        SapSessionInfo e = associated();
        return e != null && e.privateMode;
    }

    /** Sets the timeout (seconds) of the associated entry. */
    public static void setTimeout(int seconds) {
        SapSessionInfo e = associated();
        if (e != null) {
            e.timeout = seconds;
        }
    }

    /** Asks the VM of that session to check its timeout: raises the timeout event 1024 in its context. */
    public static void checkSessionTimeout(String key) throws SapSessionException {
        entry(key);
        VmcEventContainer.raiseEvent(1024, null, key);
    }

    /** Removes the entries whose timeout has passed since they were last used. */
    public static synchronized void checkSessionTable() {
        long now = System.currentTimeMillis();
        for (SapSessionInfo e : TABLE.values().toArray(new SapSessionInfo[TABLE.size()])) {
            Long used = LAST_USED.get(e.key);
            if (e.timeout > 0 && used != null && now - used.longValue() > e.timeout * 1000L) {
                Trace.write(2, "session table: entry " + e.key + " timed out");
                TABLE.remove(e.key);
                LAST_USED.remove(e.key);
                ASSOCIATED.values().removeIf(e.key::equals);
            }
        }
    }

    public static void setSessionError(String message) {
        String key = readSessionKey();
        if (key != null) {
            setSessionError(key, message);
        } else {
            Trace.write(1, "session error: " + message);
        }
    }

    /** Reports the session as failed with that text (to the developer trace). */
    public static void setSessionError(String key, String message) {
        Trace.write(1, "session error <" + key + ">: " + message);
    }
}
