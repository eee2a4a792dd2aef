package com.sap.vmc.bootstrap.impl;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The bootstrap's class loader of the program's misc classes: the test programs that the built-in
 * test delegates (com.sap.vmc.remserver.builtin.MiscClassLoaderHandlerDelegate) run. It reads the
 * jars and folders that -Dvmc.misc.classpath names (separated by File.pathSeparator) and has the
 * program's class loader as its parent.
 */
public class BootstrapImpl {

    private static ClassLoader miscClassLoader;

    private BootstrapImpl() {
    }

    /** The class loader of the misc classes, made on the first call; over no jar if the setting is missing. */
    public static synchronized ClassLoader getMiscClassLoader() throws MalformedURLException {
        // The loader is built once, so later changes to the property have no effect.
        if (miscClassLoader == null) {
            List urls = new ArrayList();
            // An unset property gives no tokens and so a loader with only its parent's classes;
            // empty entries between separators are skipped.
            StringTokenizer t = new StringTokenizer(System.getProperty("vmc.misc.classpath", ""), File.pathSeparator);
            while (t.hasMoreTokens()) {
                // A folder that exists gets a trailing slash in its URL, which URLClassLoader
                // needs in order to read it as a directory.
                urls.add(new File(t.nextToken()).toURI().toURL());
            }
            miscClassLoader = new URLClassLoader((URL[]) urls.toArray(new URL[urls.size()]),
                    BootstrapImpl.class.getClassLoader());
        }
        return miscClassLoader;
    }
}
