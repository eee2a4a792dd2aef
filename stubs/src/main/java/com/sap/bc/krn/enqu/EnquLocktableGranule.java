// Stand-in for one lock requested from the enqueue server (see EnquLocktable).
package com.sap.bc.krn.enqu;

/**
 * A lock: name (namespace), mode ('E' exclusive cumulative, 'X' exclusive, 'S' shared) and argument.
 */
public class EnquLocktableGranule {

    final String name;
    final char mode;
    final String arg;

    public EnquLocktableGranule(String name, char mode, String arg) {
        this.name = name;
        this.mode = mode;
        this.arg = arg;
    }

    public String toString() {
        return name + "/" + arg + " (" + mode + ")";
    }
}
