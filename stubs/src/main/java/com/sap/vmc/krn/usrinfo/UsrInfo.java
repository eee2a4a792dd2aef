// Stand-in for the kernel's record of the user of the current request (see Usr).
package com.sap.vmc.krn.usrinfo;

/**
 * The logged-on user: name, client, terminal id and session mode.
 */
public class UsrInfo {
    public String name;
    public String client;
    public int tid;
    public int mode;
}
