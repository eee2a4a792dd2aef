package com.sap.vmc.classload.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The JAR index of a jar (META-INF/INDEX.LIST): for each package or top level name, the jars that
 * hold it. The file starts with a version header; then, separated by blank lines, each section
 * names a jar in its first line and the names it holds in the following lines.
 */
public class JarIndex {

    public static final String INDEX_NAME = "META-INF/INDEX.LIST";

    /** name -> LinkedList of jar file names */
    private final HashMap mIndex = new HashMap();
    /**
     * Jar names in the order first met, each once after a merge.
     */
    private final ArrayList mJarFiles = new ArrayList();

    private JarIndex() {
    }

    /**
     * Returns the index of the jar, or <code>null</code> when it has none.
     */
    public static JarIndex getJarIndex(JarFile jar) throws IOException {
        JarEntry entry = jar.getJarEntry(INDEX_NAME);
        if (entry == null) {
            return null;
        }
        JarIndex index = new JarIndex();
        InputStream is = jar.getInputStream(entry);
        try {
            // The index is read as UTF-8.
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            // the header ends at the first blank line
            while ((line = br.readLine()) != null && line.trim().length() > 0) {
                // Header lines are skipped unread, so the version is never checked.
                Utility.ignore();
            }
            String jarFile = null;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    // A blank line ends the section, and the next line names a new jar.
                    jarFile = null;
                } else if (jarFile == null) {
                    jarFile = line;
                    index.mJarFiles.add(jarFile);
                } else {
                    index.add(line, jarFile);
                }
            }
        } finally {
            is.close();
        }
        // An index without sections is empty, not null.
        return index;
    }

    /** The jars the index names, in their order in the index. */
    public String[] getJarFiles() {
        return (String[]) mJarFiles.toArray(new String[mJarFiles.size()]);
    }

    /**
     * Returns the jars that hold the name, looked up by the name, else by its package; or
     * <code>null</code>. Merging other indexes into this one extends the lists returned.
     */
    public LinkedList get(String name) {
        // "a/b/C.class" is looked up as itself, then as "a/b", and only that one level up.
        LinkedList jars = (LinkedList) mIndex.get(name);
        if (jars == null) {
            int pos = name.lastIndexOf('/');
            if (pos >= 0) {
                jars = (LinkedList) mIndex.get(name.substring(0, pos));
            }
        }
        // The stored list itself is returned, so a caller that changes it changes the index.
        return jars;
    }

    /**
     * Adds the entries of this index to another one, the jar names prefixed with the path of this
     * index's jar relative to the other's ("lib/"), or as they are for a <code>null</code> prefix.
     */
    public void merge(JarIndex toIndex, String prefix) {
        for (int i = 0; i < mJarFiles.size(); ++i) {
            String jarFile = (String) mJarFiles.get(i);
            // The prefix is joined as is, so it must end with '/': "lib/" and "x.jar" give
            // "lib/x.jar".
            String name = prefix == null ? jarFile : prefix + jarFile;
            // Jars already named are not added again, so merging twice adds nothing.
            if (!toIndex.mJarFiles.contains(name)) {
                toIndex.mJarFiles.add(name);
            }
        }
        for (Iterator it = mIndex.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            LinkedList jars = (LinkedList) entry.getValue();
            for (int i = 0; i < jars.size(); ++i) {
                String jarFile = (String) jars.get(i);
                // add skips jars already listed for the name. The target's own jars stay ahead of
                // merged ones.
                toIndex.add((String) entry.getKey(), prefix == null ? jarFile : prefix + jarFile);
            }
        }
    }

    private void add(String name, String jarFile) {
        LinkedList jars = (LinkedList) mIndex.get(name);
        if (jars == null) {
            jars = new LinkedList();
            mIndex.put(name, jars);
        }
        // Keeps each jar once per name, in the order added.
        if (!jars.contains(jarFile)) {
            jars.add(jarFile);
        }
    }
}
