// Stand-in for the output side of the kernel's MPI pipe (see Mpi).
package com.sap.vmc.krn.mpi;

import java.io.IOException;

/**
 * Writes the response of the current request; close() ends that request (the stream stays usable for
 * the next one).
 */
public class MpiOutputStream {

    private final Mpi mpi;

    MpiOutputStream(Mpi mpi) {
        this.mpi = mpi;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        mpi.write(b, off, len);
    }

    public void close() throws IOException {
        mpi.closeCurrent();
    }
}
