/*
 * Serves resources from a single component directory. Each jar file and subdirectory directly
 * inside it, optionally filtered by a module mask, becomes a module, and every lookup prepends the
 * optional resource prefix. Jar modules are sorted and searched from last to first, skipping any
 * whose cached package set lacks the name's package part; directory modules follow, also from last
 * to first. findResource and getResource stop at the first hit, while findResources collects at
 * most one URL per module. Module methods trace and swallow their exceptions, returning null.
 */
package com.sap.vmc.classload.impl.protocol.vmcfs;

import com.sap.vmc.classload.Resource;
import com.sap.vmc.classload.ResourceRepository;
import com.sap.vmc.classload.impl.GenericRepository;
import com.sap.vmc.classload.impl.SimpleRegex;
import com.sap.vmc.classload.impl.Utility;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class ResourceRepositoryImpl extends GenericRepository implements ResourceRepository {

    /**
     * @param spec spec
     * @throws IOException
     */
    public ResourceRepositoryImpl (final URLSpec spec) throws IOException {
        // spec.mUrl goes to GenericRepository and is also passed to every module as the code
        // source URL of its resources.
        super(spec.mUrl);
        // A missing or wildcard component is rejected, so the repository always names exactly one
        // directory under spec.mPath.
        if ((spec.mComponent == null) || SimpleRegex.isWild(spec.mComponent)) {
            throw new IllegalArgumentException();
        }
        File path = new File(spec.mPath, spec.mComponent);
        mPath = path;
        mResPrefix = spec.mResource;
        // mModules is null when the component directory cannot be listed or holds neither jars nor
        // subdirectories, and every lookup then returns null.
        mModules = read(spec.mModule);
    }

    /**
     * {@inheritDoc}
     */
    public URL findResource (String name, final boolean check) {
        if (mModules == null) {
            return null;
        }
        name = getResourceName(name);
        URL url;
        ArrayList jarModules = mModules[0];
        if (jarModules != null) {
            String testName = Utility.getParentOrThis(name); // package part of the name
            // Counting down from the end visits the most recently modified jar first, given the
            // sort in read.
            for (int i = jarModules.size(); i > 0;) {
                JarModuleIntl module = (JarModuleIntl)jarModules.get(--i);
                // hasPackage relies on the jar's cached Info, so a jar whose Info cannot be built
                // is never searched.
                if (module.hasPackage(testName)) {
                    if ((url = module.findResource(name, check)) != null) {
                        return url;
                    }
                }
            }
        }
        // Directory modules are searched only after all jars, in reverse of File.list order.
        ArrayList dirModules = mModules[1];
        if (dirModules != null) {
            for (int i = dirModules.size(); i > 0;) {
                DirModuleIntl module = (DirModuleIntl)dirModules.get(--i);
                if ((url = module.findResource(name, check)) != null) {
                    return url;
                }
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Enumeration findResources (String name, final boolean check) {
        if (mModules == null) {
            return null;
        }
        name = getResourceName(name);
        URL url;
        ArrayList urls = new ArrayList(8);
        ArrayList jarModules = mModules[0];
        if (jarModules != null) {
            String testName = Utility.getParentOrThis(name); // package part of the name
            for (int i = jarModules.size(); i > 0;) {
                JarModuleIntl module = (JarModuleIntl)jarModules.get(--i);
                if (module.hasPackage(testName)) {
                    if ((url = module.findResource(name, check)) != null) {
                        urls.add(url);
                    }
                }
            }
        }
        ArrayList dirModules = mModules[1];
        if (dirModules != null) {
            for (int i = dirModules.size(); i > 0;) {
                DirModuleIntl module = (DirModuleIntl)dirModules.get(--i);
                if ((url = module.findResource(name, check)) != null) {
                    urls.add(url);
                }
            }
        }
        // No match yields null rather than an empty enumeration.
        if (urls.size() == 0) {
            return null;
        }
        return Collections.enumeration(urls);
    }

    /**
     * {@inheritDoc}
     */
    public Resource getResource (String name, final boolean check) {
        if (mModules == null) {
            return null;
        }
        name = getResourceName(name);
        Resource res;
        ArrayList jarModules = mModules[0];
        if (jarModules != null) {
            String testName = Utility.getParentOrThis(name); // package part of the name
            for (int i = jarModules.size(); i > 0;) {
                JarModuleIntl module = (JarModuleIntl)jarModules.get(--i);
                if (module.hasPackage(testName)) {
                    if ((res = module.getResource(name, check)) != null) {
                        return res;
                    }
                }
            }
        }
        ArrayList dirModules = mModules[1];
        if (dirModules != null) {
            for (int i = dirModules.size(); i > 0;) {
                DirModuleIntl module = (DirModuleIntl)dirModules.get(--i);
                if ((res = module.getResource(name, check)) != null) {
                    return res;
                }
            }
        }
        return null;
    }

    /**
     * @param name resource name
     * @return name with the resource prefix, if any
     */
    private String getResourceName (final String name) {
        // The prefix is joined with no separator added; with prefix "x/", a request for "a.txt"
        // looks up "x/a.txt".
        return (mResPrefix == null) ? name : mResPrefix + name;
    }

    /**
     * @param mask
     * @return pair [ jar modules, dir modules]
     * @throws MalformedURLException
     */
    private ArrayList[] read (final String mask) throws MalformedURLException {
        // A null mask accepts every entry; otherwise names are matched with the file system's case
        // sensitivity.
        SimpleRegex regex = ((mask == null) ? null : new SimpleRegex(mask, Utility.isFileSystemCaseSensitive()));
        String[] names = mPath.list();
        if (names == null) {
            return null;
        }
        ArrayList jarModules = new ArrayList();
        ArrayList dirModules = new ArrayList();
        for (int i = 0; i < names.length; ++i) {
            String name = names[i];
            if ((regex != null) && !regex.matches(name)) {
                continue;
            }
            File file = new File(mPath, name);
            // Only subdirectories and regular files ending in ".jar" become modules; other entries
            // are ignored.
            if (file.isDirectory()) {
                dirModules.add(new DirModuleIntl(mUrl, file));
            } else if (file.isFile() && file.getName().endsWith(".jar")) {
                jarModules.add(new JarModuleIntl(mUrl, file));
            }
        }
        // An empty list is replaced by null so lookups skip that half, and when both are empty the
        // whole result is null.
        if (jarModules.size() == 0) {
            if (dirModules.size() == 0) {
                return null;
            }
            jarModules = null;
        } else {
            // Sorted by JarModule.compareTo: older first, bigger first at equal times, then by
            // path.
            Collections.sort(jarModules);
            if (dirModules.size() == 0) {
                dirModules = null;
            }
        }
        return new ArrayList[] { jarModules, dirModules };
    }

    private static class JarModuleIntl extends JarModule {

        JarModuleIntl (final URL codeSourceUrl, final File jarFile) throws MalformedURLException {
            super(jarFile);
            mCodeSourceUrl = codeSourceUrl;
            mUrl = new URL("jar", "", -1, jarFile.toURL() + "!/");
        }

        URL findResource (final String name, final boolean check) {
            try {
                JarFile jar = getJarFile();
                // getJarFile returns null after a failed open, and this module then reports no
                // match.
                if (jar == null) return null;
                JarEntry entry = jar.getJarEntry(name);
                if (entry == null) return null;
                URL url = new URL(mUrl, name);
                // With check set, GenericRepository's checkURL must also accept the URL.
                if (!check || ResourceRepositoryImpl.checkURL(url)) {
                    return url;
                }
            } catch (Exception exc) {
                ResourceRepositoryImpl.msTracer.catching(exc);
            }
            return null;
        }

        Resource getResource (final String name, final boolean check) {
            try {
                final JarFile jar = getJarFile();
                if (jar == null) return null;
                final JarEntry entry = jar.getJarEntry(name);
                if (entry == null) return null;
                final URL url = new URL(mUrl, name);
                if (!check || ResourceRepositoryImpl.checkURL(url)) {
                    // The Resource reads entry data from the module's shared JarFile when
                    // getInputStream is called, not when it is created.
                    return new Resource() {
                        public URL getURL() {
                            return url;
                        }
                        public URL getCodeSourceURL() {
                            return JarModuleIntl.this.mCodeSourceUrl;
                        }
                        public InputStream getInputStream() throws IOException {
                            return jar.getInputStream(entry);
                        }
                        public int getContentLength() {
                            // The entry size is narrowed to int; JarEntry.getSize gives -1 when
                            // the size is unknown.
                            return (int)entry.getSize();
                        }
                        public long getLastModified() {
                            // Reports the jar's current modification time, not the time recorded
                            // when the module was built.
                            return JarModuleIntl.this.getFile().lastModified();
                        }
                        public Manifest getManifest() throws IOException {
                            return jar.getManifest();
                        }
                        public Certificate[] getCertificates() {
                            return entry.getCertificates();
                        }
                    };
                }
            } catch (Exception exc) {
                ResourceRepositoryImpl.msTracer.catching(exc);
            }
            return null;
        }

        final private URL mCodeSourceUrl;
        final private URL mUrl;
    }

    private static class DirModuleIntl {

        DirModuleIntl (final URL codeSourceUrl, final File dir) throws MalformedURLException {
            mCodeSourceUrl = codeSourceUrl;
            // File.toURL ends a directory's URL with '/', so names resolve inside it.
            mUrl = dir.toURL();
            mDir = dir;
        }

        URL findResource (final String name, final boolean check) {
            try {
                File file = new File(mDir, name);
                if (!file.isFile()) return null;
                URL url = new URL(mUrl, name);
                // URL resolution folds ".." segments and lets a leading '/' replace the path, so a
                // name that escapes the directory yields a URL outside mUrl and is refused.
                if (!url.getFile().startsWith(mUrl.getFile())) {
                    return null;
                }
                if (!check || ResourceRepositoryImpl.checkURL(url)) {
                    return url;
                }
            } catch (Exception exc) {
                ResourceRepositoryImpl.msTracer.catching(exc);
            }
            return null;
        }

        Resource getResource (final String name, final boolean check) {
            try {
                final File file = new File(mDir, name);
                if (!file.isFile()) return null;
                final URL url = new URL(mUrl, name);
                if (!url.getFile().startsWith(mUrl.getFile())) {
                    return null;
                }
                if (!check || ResourceRepositoryImpl.checkURL(url)) {
                    return new Resource() {
                        public URL getURL() {
                            return url;
                        }
                        public URL getCodeSourceURL() {
                            return DirModuleIntl.this.mCodeSourceUrl;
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
                        public Manifest getManifest() throws IOException {
                            return DirModuleIntl.this.getManifest();
                        }
                        public Certificate[] getCertificates() {
                            // Directory resources carry no certificates.
                            return null;
                        }
                    };
                }
            } catch (Exception exc) {
                ResourceRepositoryImpl.msTracer.catching(exc);
            }
            return null;
        }

        synchronized private Manifest getManifest() throws IOException {
            // The manifest is read once and cached. If META-INF/MANIFEST.MF is missing, the
            // FileNotFoundException reaches the caller and the read is tried again on the next
            // call.
            if (mManifest == null) {
                InputStream is = new FileInputStream(new File(mDir, "META-INF/MANIFEST.MF"));
                try {
                    mManifest = new Manifest(is);
                } finally {
                    is.close();
                }
            }
            return mManifest;
        }

        final private URL mCodeSourceUrl;
        final private URL mUrl;
        final private File mDir;
        private Manifest mManifest;
    }

    private static final Tracer msTracer = TracerFactory.getTracer(ResourceRepositoryImpl.class);

    final private File mPath;
    final private String mResPrefix;
    /**
     * Index 0 holds jar modules and index 1 directory modules; read may leave either as null.
     */
    final private ArrayList[] mModules;
}
