// Stand-in for an entry of the enqueue server's lock table (see EnquLocktable).
package com.sap.bc.krn.enqu;

/**
 * A lock held: owner, name, argument, mode and how often the owner holds it.
 */
public class EnquLocktableEntry {

    final String owner;
    final String client;
    final String uname;
    final String name;
    final String arg;
    final char mode;
    int count;

    EnquLocktableEntry(String owner, String client, String uname, String name, String arg, char mode) {
        this.owner = owner;
        this.client = client;
        this.uname = uname;
        this.name = name;
        this.arg = arg;
        this.mode = mode;
        this.count = 1;
    }

    EnquLocktableEntry copy() {
        EnquLocktableEntry e = new EnquLocktableEntry(owner, client, uname, name, arg, mode);
        e.count = count;
        return e;
    }

    public String getOwner2() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public String getArg() {
        return arg;
    }

    public int getUsecount2() {
        return count;
    }

    public String getMode() {
        return String.valueOf(mode);
    }
}
