// Stand-in for the VM's resource handle of the JDK's former class path loader (sun.misc.Resource,
// gone from the JDK): patched into module jdk.unsupported; the class loading repositories extend it.
package sun.misc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.Certificate;

/**
 * A resource found on a search path: where it is, where its code source is, and its content.
 */
public abstract class Resource {

    public abstract URL getURL();

    public abstract URL getCodeSourceURL();

    public abstract InputStream getInputStream() throws IOException;

    /** The length of the content, or -1 when it is not known. */
    public abstract int getContentLength() throws IOException;

    public Certificate[] getCertificates() {
        return null;
    }

    /** Reads the whole content. */
    public byte[] getBytes() throws IOException {
        InputStream in = getInputStream();
        try {
            int len = getContentLength();
            ByteArrayOutputStream out = new ByteArrayOutputStream(len > 0 ? len : 1024);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
