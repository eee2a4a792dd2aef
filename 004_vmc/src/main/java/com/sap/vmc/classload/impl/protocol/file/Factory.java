/*
 * Creates resource repositories for "file:" URLs. A URL whose mapped path ends in ".jar" is handed
 * to the jar-protocol factory, a directory gets a ResourceRepositoryImpl, and anything else is
 * rejected. The directory repository resolves each resource name against a normalized directory
 * URL and rejects names that leave the directory. When asked, it also applies checkURL, and it
 * requires the file to exist under the directory given at construction. Found resources are
 * returned as Resource objects that open the file only when read, and component repositories are
 * never created.
 */
package com.sap.vmc.classload.impl.protocol.file;

import com.sap.vmc.classload.ComponentRepository;
import com.sap.vmc.classload.Resource;
import com.sap.vmc.classload.ResourceRepository;
import com.sap.vmc.classload.impl.GenericRepository;
import com.sap.vmc.classload.spi.RepositoryFactory;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.misc.FileURLMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Handles the file protocol only; JAR files found through it are built by the jar factory's
 * createRepositoryForFile, so both protocols end up with the same repository type for a JAR.
 */
public class Factory implements RepositoryFactory { // Not final.

    //=========================================================================
    // PROTECTED CLASSES
    //=========================================================================

    /** Extension of GenericRepository.
     */
    protected static class ResourceRepositoryImpl extends GenericRepository {

        /**
         * The url is kept by GenericRepository as mUrl and serves as the code source; dir must
         * denote the same directory, because resolution uses the URL while existence checks use
         * the File.
         */
        protected ResourceRepositoryImpl(URL url, File dir)
                throws MalformedURLException {
            super(url);
            // A missing trailing slash is added before resolving, so the prefix check below
            // compares against the directory path ending in "/"; file:/app/classes/ stays as it is.
            String path = url.getPath();
            // For file:/app/classes the last segment is "classes", and "./classes/" resolved
            // against the URL replaces that segment with itself plus a slash, giving
            // file:/app/classes/.
            mNormalizedUrl = new URL(url, path.endsWith("/") ? "."
                    : "./" + path.substring(path.lastIndexOf('/') + 1) + "/"); // Resolve to the directory URL.
            mDir           = dir;
        } // end of ResourceRepositoryImpl(URL, File)

        /**
         * Runs the same checks as getResource but returns only the URL. Example: "../x" resolves
         * against file:/app/classes/ to file:/app/x, which fails the prefix test, so null is
         * returned.
         */
        public URL findResource(String name, boolean check) {
            try {
                URL url = new URL(mNormalizedUrl, name);
                // Reject names that resolve outside of the directory.
                if (!url.getFile().startsWith(mNormalizedUrl.getFile()))
                    return null;
                // checkURL from GenericRepository is consulted only when the caller asks for it.
                if (check && !checkURL(url))
                    return null;
                // Existence is tested by joining mDir with the raw name, not through the resolved
                // URL.
                File file = new File(mDir, name);
                if (!file.exists())
                    return null;
                return url;
            } catch (Exception exc) {
                // Any failure, such as a name that cannot form a URL, is traced and reported as
                // not found.
                msTracer.catching(exc);
                return null;
            }
        } // end of findResource(String, boolean)

        public Resource getResource(String name, boolean check) {
            try {
                final URL url = new URL(mNormalizedUrl, name);
                // Reject names that resolve outside of the directory.
                if (!url.getFile().startsWith(mNormalizedUrl.getFile()))
                    return null;
                if (check && !checkURL(url))
                    return null;
                final File file = new File(mDir, name);
                if (!file.exists())
                    return null;
                // The resource captures the resolved url and file, and each getInputStream call
                // opens a new stream that the caller must close. The code source is the repository
                // URL, not the resource URL.
                return new Resource() {
                    public URL getURL() {
                        return url;
                    }
                    public URL getCodeSourceURL() {
                        return mUrl;
                    }
                    public InputStream getInputStream() throws IOException {
                        return new FileInputStream(file);
                    }
                    public int getContentLength() {
                        return (int)file.length();
                    }
                    public long getLastModified() {
                        return file.lastModified();
                    }
                };
            } catch (Exception exc) {
                msTracer.catching(exc);
                return null;
            }
        } // end of getResource(String, boolean)

        /**
         * Always ends in "/", which both relative resolution and the prefix test depend on.
         */
        protected final URL  mNormalizedUrl;   // Directory URL.
        protected final File mDir;

    } // End of inner class ResourceRepositoryImpl.

    //=========================================================================
    // PUBLIC CONSTRUCTORS
    //=========================================================================

    public Factory() {
        super();
    } // end of Factory()

    //=========================================================================
    // PUBLIC METHODS
    //=========================================================================


    // Interface RepositoryFactory.

    public ComponentRepository createComponentRepository(URL url, int id)
                throws UnsupportedOperationException {
        // Always throws; only resource repositories can be built from file URLs.
        throw new UnsupportedOperationException();
    } // end of createComponentRepository(URL, int)


    public ResourceRepository createResourceRepository(URL url)
                throws IOException {
        // Rejects every protocol but "file" before any mapping is attempted.
        if (!url.getProtocol().equals("file"))
            throw new IllegalArgumentException("URL \"" + url + '"');

        FileURLMapper fuh = new FileURLMapper(url);
        String path = fuh.getPath();
        // A null path means the URL cannot be mapped to a local path, so it is treated as an
        // invalid argument.
        if (path == null)
            throw new IllegalArgumentException("URL \"" + url + '"');

        File file = new File(path);
        // The ".jar" suffix test is a case-sensitive string check made before the directory test,
        // so a directory named "x.jar" would also go to the JAR factory.
        if (path.endsWith(".jar"))
            return com.sap.vmc.classload.impl
                    .protocol.jar.Factory.createRepositoryForFile(file);

        // Covers both missing paths and plain files that are not JARs.
        if (!file.isDirectory())
            throw new FileNotFoundException(file.toString());

        // The caller's URL is passed unchanged; the constructor derives the normalized directory
        // URL from it.
        return new ResourceRepositoryImpl(url, file);
    } // end of createResourceRepository(URL)

    //=========================================================================
    // PRIVATE VARIABLES
    //=========================================================================
    private static final Tracer msTracer = TracerFactory.getTracer(Factory.class);

} // End of class Factory.
