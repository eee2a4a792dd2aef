// Stand-in for the kernel's view of one entry of its session table (see SapSession).
package com.sap.vmc.krn.session;

/**
 * A copy of a session table entry.
 */
public class SapSessionInfo {
    public String key;
    public String creator;
    public String javaSessionId;
    public int type;
    public int timeout;
    public boolean privateMode;
}
