package com.sap.vmc.classload.impl;

import com.sap.vmc.classload.Resource;
import com.sap.vmc.classload.ResourceRepository;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.Permission;
import java.util.Collections;
import java.util.Enumeration;

/**
 * A repository over a directory URL of any protocol: a resource is the URL of its name relative to
 * the repository's URL, found when a connection to it can be read. The repositories of the
 * protocols extend it.
 */
public class GenericRepository implements ResourceRepository {

    /**
     * Names resolve against this URL, which must end in '/' for a directory. "file:/a/b" with "c"
     * gives "file:/a/c".
     */
    protected final URL mUrl;

    public GenericRepository(URL url) {
        mUrl = url;
    }

    public URL getURL() {
        return mUrl;
    }

    public URL findResource(String name, boolean check) {
        Resource res = getResource(name, check);
        return res == null ? null : res.getURL();
    }

    public Enumeration findResources(String name, boolean check) {
        URL url = findResource(name, check);
        // Gives at most one URL, and null rather than an empty enumeration when there is none.
        return url == null ? null : Collections.enumeration(Collections.singletonList(url));
    }

    public Resource getResource(String name, boolean check) {
        try {
            final URL url = new URL(mUrl, name);
            // The permission is checked before any connection is opened, and only when asked.
            if (check && !checkURL(url)) return null;
            final URLConnection uc = url.openConnection();
            if (uc instanceof HttpURLConnection) {
                HttpURLConnection hc = (HttpURLConnection)uc;
                // HEAD avoids transferring the body. Status 400 and up means missing, so redirects
                // count as found.
                hc.setRequestMethod("HEAD");
                if (hc.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) return null;
            } else {
                // a connection that cannot be read means there is no such resource
                uc.getInputStream().close();
            }
            return new Resource() {
                public URL getURL() {
                    return url;
                }
                public URL getCodeSourceURL() {
                    return mUrl;
                }
                public InputStream getInputStream() throws IOException {
                    // Each call opens a new connection.
                    return url.openStream();
                }
                public int getContentLength() {
                    // Taken from the probe connection, -1 when unknown. For HTTP it is the HEAD
                    // response's.
                    return uc.getContentLength();
                }
            };
        } catch (Exception exc) {
            // Any failure, including a malformed name or an I/O error, means the resource is not
            // found.
            return null;
        }
    }

    public URL[] getClassPath() {
        return null;
    }

    public boolean manageClassPath(Container container) {
        return false;
    }

    /**
     * Whether the caller may read the URL: true without a security manager, else when it grants
     * the permission the URL's connection asks for.
     */
    public static boolean checkURL(URL url) {
        SecurityManager sm = System.getSecurityManager();
        if (sm == null) return true;
        try {
            // openConnection does not connect. An IOException there reads as no permission.
            Permission perm = url.openConnection().getPermission();
            // A null permission means none is needed.
            if (perm != null) sm.checkPermission(perm);
            return true;
        } catch (IOException exc) {
            return false;
        } catch (SecurityException exc) {
            return false;
        }
    }
}
