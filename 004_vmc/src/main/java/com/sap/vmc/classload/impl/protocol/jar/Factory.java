/*
 * Builds resource repositories over JAR files, either from "jar:<url>!/" URLs or from local files.
 * Each ResourceRepositoryImpl opens its JarFile and reads a JarIndex. It fixes its class path at
 * construction, taking it from the index's JAR list or, when there is no index, from the manifest
 * Class-Path; entries are resolved against the JAR's own URL. A lookup first tries the
 * repository's own JAR. If the entry is absent and an index exists, it follows the index to other
 * JARs, reusing repositories from the shared Container or creating, merging and registering new
 * ones, and recurses with a set of visited URLs. Index-driven lookups use the container recorded
 * by manageClassPath, so that call has to come first.
 */
package com.sap.vmc.classload.impl.protocol.jar;

import com.sap.vmc.classload.ComponentRepository;
import com.sap.vmc.classload.Resource;
import com.sap.vmc.classload.ResourceRepository;
import com.sap.vmc.classload.exception.InvalidJarIndexException;
import com.sap.vmc.classload.impl.GenericRepository;
import com.sap.vmc.classload.impl.JarIndex;
import com.sap.vmc.classload.impl.Utility;
import com.sap.vmc.classload.spi.RepositoryFactory;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.misc.FileURLMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import sun.security.action.GetPropertyAction;

/**
 * Turns jar: URLs and JAR files into repositories; createRepositoryForFile is also the entry point
 * used by the file protocol.
 */
public class Factory implements RepositoryFactory { // Not final.

    //=========================================================================
    // PROTECTED CLASSES
    //=========================================================================

    /** Extension of GenericRepository.
     */
    protected static class ResourceRepositoryImpl extends GenericRepository {

        /**
         * The url is the jar: form and serves as the base for resource URLs, while codeSourceUrl
         * is the JAR's own URL and the base for relative class-path entries. The index and class
         * path are read eagerly, so read errors surface here.
         */
        protected ResourceRepositoryImpl(URL  url,
                                         URL  codeSourceUrl,
                                         JarFile jar) throws IOException {
            super(url);
            mCodeSourceUrl = codeSourceUrl;
            mJar           = jar;
            // A null index means lookups never leave this JAR and manageClassPath declines the
            // container.
            mJarIndex      = JarIndex.getJarIndex(jar);
            mClassPath     = getClassPathImpl();
        } // end of ResourceRepositoryImpl(URL, URL, JarFile)

        /**
         * Built on getResource, so it applies the same index walk and checks.
         */
        public URL findResource(String name, boolean check) {
            Resource res = getResource(name, check);
            return (res == null) ? null : res.getURL();
        } // end of findResource(String, boolean)

        public Resource getResource(String name, boolean check) {
            JarEntry jarEntry = mJar.getJarEntry(name);
            if (jarEntry != null) {
                return getResource(name, check, jarEntry);
            }

            if (mJarIndex == null)
                return null;

            // The visited set is created once per top-level lookup and shared through the whole
            // recursion.
            String  parentOrName = Utility.getParentOrThis(name);
            HashSet visitedUrls  = new HashSet();
            return getResource(name, check, parentOrName, visitedUrls);
        } // end of getResource(String, boolean)

        /**
         * Returns the array fixed at construction, which is null when neither an index nor a
         * Class-Path attribute exists.
         */
        public URL[] getClassPath() {
            return mClassPath;
        } // end of getClassPath()

        /**
         * Accepts a container only when an index exists; the first container is kept and later
         * calls still return true.
         */
        public boolean manageClassPath(Container container) {
            if (mJarIndex == null)
                return false;
            if (mContainer == null)
                mContainer = container;
            return true;
        } // end of manageClassPath(Container)

        /**
         * Index entries that fail to form a URL are traced and skipped, whereas a bad manifest
         * entry throws out of the constructor. Example: Class-Path "lib/a.jar b.jar" for
         * file:/app/main.jar yields jar:file:/app/lib/a.jar!/ and jar:file:/app/b.jar!/.
         */
        private URL[] getClassPathImpl() throws IOException {

            if (mJarIndex != null) {
                String[] jarFiles = mJarIndex.getJarFiles();
                ArrayList urls = new ArrayList(jarFiles.length);
                for (int i = 0; i < jarFiles.length; ++i) {
                    try {
                        urls.add(getRelativeJarFileURL(jarFiles[i]));
                    } catch (MalformedURLException exc) {
                        msTracer.catching(exc);
                    }
                }
                return (URL[])urls.toArray(new URL[urls.size()]);
            }

            Manifest man = mJar.getManifest();
            if (man != null) {
                Attributes attr = man.getMainAttributes();
                if (attr != null) {
                    String value = (String)attr.getValue(Attributes.Name.CLASS_PATH);
                    if (value != null) {
                        StringTokenizer st = new StringTokenizer(value);
                        URL[] urls = new URL[st.countTokens()];
                        int i = 0;
                        while (st.hasMoreTokens()) {
                            String token = st.nextToken();
                            urls[i] = getRelativeJarFileURL(token);
                            i++;
                        }
                        return urls;
                    }
                }
            }

            return null;
        } // end of getClassPathImpl()

        /**
         * Resolves a relative JAR name against this JAR's URL and wraps the result in the
         * jar:...!/ form.
         */
        private URL getRelativeJarFileURL(String file)
                throws MalformedURLException {
            return getJarURL(new URL(mCodeSourceUrl, file));
        } // end of getRelativeJarFileURL(String)

        private Resource getResource(String name,
                                     boolean check,
                                     final JarEntry jarEntry) {
            try {
                // Example: base jar:file:/app/main.jar!/ and name "a/B.class" give
                // jar:file:/app/main.jar!/a/B.class.
                final URL url = new URL(mUrl, name);
                if (check && !checkURL(url))
                    return null;
                // Reads go through the shared JarFile of this repository; the manifest comes from
                // that JAR and the certificates from the entry itself.
                return new Resource() {
                    public URL getURL() {
                        return url;
                    }
                    public URL getCodeSourceURL() {
                        return mCodeSourceUrl;
                    }
                    public InputStream getInputStream() throws IOException {
                        return mJar.getInputStream(jarEntry);
                    }
                    public int getContentLength() {
                        return (int)jarEntry.getSize();
                    }
                    public Manifest getManifest() throws IOException {
                        return mJar.getManifest();
                    }
                    public Certificate[] getCertificates() {
                        return jarEntry.getCertificates();
                    }
                };
            } catch (Exception exc) {
                msTracer.catching(exc);
                return null;
            }
        } // end of getResource(String, boolean, JarEntry)

        /**
         * Walks the JARs the index lists for name, returning the first resource found; null means
         * no listed JAR holds it.
         */
        private Resource getResource(String  name,
                                     boolean check,
                                     String  parentOrName,
                                     HashSet visitedUrls) {

            // A null list means the index does not mention this name at all.
            LinkedList jars = mJarIndex.get(name);
            if (jars == null)
                return null;

            // Each pass works on a snapshot, because merging below may change the list. The from
            // position carries over between passes, so positions already handled are not visited
            // again.
            for (int from = 0; ; ) {
                Object[] jarFiles = jars.toArray();
                for (; from < jarFiles.length; ++from) {
                    URL url;
                    ResourceRepositoryImpl repo;
                    try {
                        String jarFile = (String)jarFiles[from];
                        url = getRelativeJarFileURL(jarFile);
                        // A URL already tried in this lookup, including inside deeper recursion,
                        // is skipped, which stops cycles such as A to B to A.
                        if (!visitedUrls.add(url))
                            continue;

                        // A repository of another type causes a ClassCastException, and that JAR
                        // is skipped.
                        repo = (ResourceRepositoryImpl)mContainer
                                .getRepository(url);
                        if (repo == null) {
                            // Opening the JAR runs with this code's own permissions rather than
                            // those of the caller.
                            repo = privilegedCreateRepositoryForURL(url);

                            JarIndex jarIndex = repo.mJarIndex;
                            if (jarIndex != null) {
                                // Example: "lib/a.jar" has its last slash at 3, giving prefix
                                // "lib/"; a bare "a.jar" gives a null prefix.
                                int pos = jarFile.lastIndexOf("/");
                                String prefix = (pos == -1) ?
                                                null :
                                                jarFile.substring(0, pos + 1);
                                jarIndex.merge(mJarIndex, prefix);
                            }

                            // From here on the lookup uses the repository that addRepository
                            // returns.
                            repo = (ResourceRepositoryImpl)mContainer
                                    .addRepository(repo);
                        }
                    } catch (MalformedURLException exc) {
                        msTracer.catching(exc);
                        continue;
                    } catch (ClassCastException exc) {
                        msTracer.catching(exc);
                        continue;
                    } catch (PrivilegedActionException exc) {
                        msTracer.catching(exc);
                        continue;
                    }

                    JarEntry jarEntry = repo.mJar.getJarEntry(name);
                    if (jarEntry != null)
                      return repo.getResource(name, check, jarEntry);

                    // The index named this JAR, but none of its entries shares the name's
                    // parent-or-self value. This unchecked exception ends the whole lookup.
                    if (!repo.validIndex(parentOrName))
                        throw new InvalidJarIndexException(mCodeSourceUrl.toString());

                    // Recurses into the other JAR's own index with the same visited set; this
                    // repository is never re-entered.
                    if (repo != this && repo.mJarIndex != null) {
                        Resource res = repo.getResource(name,
                                                        check,
                                                        parentOrName,
                                                        visitedUrls);
                        if (res != null)
                            return res;
                    }
                }
                // Merging may have added entries; re-read and go on with the new ones.
                jars = mJarIndex.get(name);
                // Here from equals the old snapshot length, so another pass runs only if merging
                // made the list longer.
                if (from >= jars.size())
                    return null;
            }
        } // end of getResource(String, boolean, String, HashSet)

        /**
         * Scans every entry of the JAR, so its cost grows with the JAR's size.
         */
        private boolean validIndex(String parentOrName) {
            Enumeration en = mJar.entries();
            while (en.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)en.nextElement();
                String   name  = entry.getName();
                String   pon   = Utility.getParentOrThis(name);
                if (parentOrName.equals(pon))
                  return true;
            }
            return false;
        } // end of validIndex(String)

        /**
         * Opened at construction and shared by every Resource this repository returns.
         */
        protected final JarFile mJar;
        protected final URL     mCodeSourceUrl;
        protected final JarIndex mJarIndex;
        /**
         * May be null; see getClassPathImpl.
         */
        protected final URL     mClassPath[];

        /**
         * Set only by manageClassPath, and only when an index exists.
         */
        protected ResourceRepository.Container mContainer; // Can be null.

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
        // Always throws; only resource repositories can be built from jar URLs.
        throw new UnsupportedOperationException();
    } // end of createComponentRepository(URL, int)


    /**
     * Only the form jar:<nested>!/ with an empty authority is accepted. Example:
     * jar:file:/app/lib.jar!/ has the spec "file:/app/lib.jar!/", from which the nested URL
     * file:/app/lib.jar is taken.
     */
    public ResourceRepository createResourceRepository(URL url)
                throws IOException {
        if (!url.getProtocol().equals("jar"))
            throw new IllegalArgumentException("URL \"" + url + '"');

        if (url.getAuthority() != null && url.getAuthority().length() > 0)
            throw new IllegalArgumentException("URL \"" + url + '"');

        String spec = url.getFile();

        if (!spec.endsWith("!/"))
            throw new IllegalArgumentException("URL \"" + url + '"');

        URL nestedUrl; // url of nested JAR file
        try {
            nestedUrl = new URL(spec.substring(0, spec.length() - 2));
        } catch (MalformedURLException exc) {
            throw new IllegalArgumentException("URL \"" + url + "\". " + exc.getMessage());
        }

        // The original jar: URL is kept as the resource base, and the nested URL becomes the code
        // source.
        return new ResourceRepositoryImpl(url,
                                          nestedUrl,
                                          getJarFile(nestedUrl));
    } // end of createResourceRepository(URL)


    /**
     * The File is turned into a file: URL for the code source, and the JAR is opened straight from
     * the file.
     */
    public static ResourceRepository createRepositoryForFile(File jar)
            throws IOException {
        URL     nestedUrl = jar.toURL(); // URL of nested JAR file.
        JarFile jarFile = new JarFile(jar);
        return new ResourceRepositoryImpl(getJarURL(nestedUrl),
                                          nestedUrl,
                                          jarFile);
    } // end of createRepositoryForFile(File)


    /**
     * The url is the JAR's own location; its jar: form is built here.
     */
    public static ResourceRepository createRepositoryForURL(URL url)
            throws IOException {
        return new ResourceRepositoryImpl(getJarURL(url),
                                          url,
                                          getJarFile(url));
    } // end of createRepositoryForURL(URL)


    /**
     * Checked exceptions raised while creating the repository reach the caller wrapped in a
     * PrivilegedActionException.
     */
    private static ResourceRepositoryImpl privilegedCreateRepositoryForURL(final URL url)
            throws PrivilegedActionException {
        return (ResourceRepositoryImpl)AccessController
                .doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        return createRepositoryForURL(url);
                    }
                });
    } // end of privilegedCreateRepositoryForURL(URL)


    /**
     * For file URLs the JAR is opened from its local path; any other protocol goes through a
     * JarURLConnection.
     */
    private static JarFile getJarFile(URL url) throws IOException {
        if (url.getProtocol().equals("file")) {
            // Optimization: Open local JAR files directly.
            FileURLMapper fuh = new FileURLMapper(url);
            String path = fuh.getPath();
            if (path == null)
                throw new FileNotFoundException(url.toString());
            return new JarFile(path);
        }
        URLConnection uc = getJarURL(url).openConnection();
        // The header must be set before getJarFile connects.
        uc.setRequestProperty(USER_AGENT_JAVA_VERSION, JAVA_VERSION);
        // The cast holds because getJarURL always builds a jar: URL.
        return ((JarURLConnection)uc).getJarFile();
    } // end of getJarFile(URL url)


    /**
     * Example: file:/app/a.jar becomes jar:file:/app/a.jar!/, with an empty host and no port.
     */
    private static URL getJarURL(URL url) throws MalformedURLException {
        return new URL("jar", "", -1, url + "!/");
    } // end of getJarURL(URL)


    //=========================================================================
    // PRIVATE VARIABLES
    //=========================================================================
    private static final String USER_AGENT_JAVA_VERSION = "UA-Java-Version"; // HTTP header.
    /**
     * Read once when the class loads, with this class's privileges.
     */
    private static final String JAVA_VERSION = (String)AccessController.doPrivileged(new GetPropertyAction("java.version"));

    /**
     * Records exceptions that the lookups swallow and turn into skipped JARs or null results.
     */
    private static final Tracer msTracer = TracerFactory.getTracer(Factory.class);

} // End of class Factory.
