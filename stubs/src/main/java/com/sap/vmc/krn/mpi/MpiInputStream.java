// Stand-in for the input side of the kernel's MPI pipe (see Mpi).
package com.sap.vmc.krn.mpi;

import java.io.IOException;

/**
 * Hands out one whole HTTP request per read.
 */
public class MpiInputStream {

    private final Mpi mpi;

    MpiInputStream(Mpi mpi) {
        this.mpi = mpi;
    }

    /** Waits for the next request and copies it into the buffer; returns its length. */
    public int read(byte[] buffer) throws IOException {
        return mpi.readRequest(buffer);
    }
}
