/*
 * A URL connection for vmcfs URLs that cannot be opened and only reports the file read permission
 * covering the URL's repository or component directory.
 */
package com.sap.vmc.classload.impl.protocol.vmcfs;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.net.URLConnection;
import java.security.Permission;

public class ConnectionImpl extends URLConnection {
    private static final Tracer msTracer = TracerFactory.getTracer(ConnectionImpl.class);
    final URLSpec mSpec;

    Permission mPermission;

    ConnectionImpl(URLSpec spec) {
        super(spec.mUrl);
        mSpec = spec;
    }

    public synchronized void connect() throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Built once and cached: the repository path plus a separator, then the component and another
     * separator when present; e.g. /r with component c gives /r/c/, with '/' turned into the
     * platform separator.
     */
    public Permission getPermission() throws IOException {
        if (mPermission == null) {
            StringBuffer sb = new StringBuffer();
            sb.append(mSpec.mPath);
            sb.append(File.separatorChar);

            if (mSpec.mComponent != null) {
                sb.append(mSpec.mComponent);
                sb.append(File.separatorChar);
            }

            String path = sb.toString();

            if (File.separatorChar != '/')
                path = path.replace('/', File.separatorChar);

            mPermission = new FilePermission(path, "read");
        }

        return mPermission;
    }
}
