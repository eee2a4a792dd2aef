package com.sap.vmc.classload;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A resource found in a {@link ResourceRepository}: where it is, the code source it belongs to, and
 * its content. It is the resource handle of the VM's class loading, so shared class loaders can load
 * classes from it. A resource gives its content as a stream or, when it holds it in memory, as
 * bytes.
 */
public abstract class Resource extends sun.misc.Resource {

    /** Reads the bytes the resource holds (none for <code>null</code>). */
    public InputStream getInputStream() throws IOException {
        // Each call returns a new stream at the start of the content from getBytes; a resource
        // without bytes in memory reads as empty.
        byte[] bytes = getBytes();
        return new ByteArrayInputStream(bytes == null ? new byte[0] : bytes);
    }
}
