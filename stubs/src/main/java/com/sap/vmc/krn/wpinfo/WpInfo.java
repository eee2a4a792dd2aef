// Stand-in for the kernel's record of a work process (see Wp).
package com.sap.vmc.krn.wpinfo;

/**
 * One work process: its number, the process id and the index of the VM it runs.
 */
public class WpInfo {
    public int wp;
    public int pid;
    public int vmIndex;
}
