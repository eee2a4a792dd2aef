/*
 * Wraps one jar file, recording its time and size when constructed, opening the JarFile lazily and
 * asking a shared JarInfoCache for its package set and bindings. Flags make the open and the info
 * lookup happen once, until close resets them while a jar is open. compareTo orders modules by
 * time ascending, then size descending, then path; ResourceRepositoryImpl sorts by this order.
 */
package com.sap.vmc.classload.impl.protocol.vmcfs;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.jar.JarFile;

public class JarModule implements Comparable, JarInfoCache.Jar {

    /**
     * @param jarFile
     */
    public JarModule (final File jarFile) {
        // Time and size are captured once; compareTo uses these values, not the file's current
        // state.
        mFile = jarFile;
        mTime = jarFile.lastModified();
        mSize = jarFile.length();
    }

    /**
     * {@inheritDoc}
     */
    public final int compareTo (final Object o) {
        return compareTo((JarModule)o);
    }

    /**
     * {@inheritDoc}
     */
    public final File getFile() {
        return mFile;
    }

    /**
     * {@inheritDoc}
     */
    synchronized public final JarFile getJarFile() {
        try {
            // mJarTried prevents repeated open attempts. After a failed open, null is returned
            // from then on, because close resets the flag only when a jar is open.
            if ((mJar == null) && !mJarTried) {
                mJarTried = true;
                mJar = new JarFile(mFile);
            }
        } catch (IOException exc) {
            msTracer.catching(exc);
        }
        return mJar;
    }

    public long getTime() {
        return mTime;
    }

    public long getSize() {
        return mSize;
    }

    public Map getBindings() {
        JarInfoCache.Info info = getInfo();
        return (info == null) ? null : info.mBindings;
    }

    /**
     * @param name
     * @return <code>true</code>, if this module has such a package, <code>false</code> otherwise
     */
    synchronized public boolean hasPackage (final String name) {
        boolean opened = (mJar != null);
        JarInfoCache.Info info = getInfo();
        if ((info != null) && info.mPackages.contains(name)) {
            return true;
        }
        // When the package is absent and the jar was opened only by this check, it is closed again
        // so that probing many modules leaves their files closed. On a hit the jar stays open for
        // the lookup that follows.
        if (!opened) {
            close();
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    protected void finalize() {
        close();
    }

    /**
     * @param module
     * @return comparison between this Jar and the other underlying jars
     */
    private int compareTo (final JarModule module) {
        // First compare last modification time, earlier modified jars first
        long r = mTime - module.mTime;
        if (r != 0) {
            return (r < 0) ? -1 : 1;
        }
        // then size, in reverse order: bigger jars first
        r = mSize - module.mSize;
        if (r != 0) {
            // With equal times, the larger jar sorts first.
            return (r < 0) ? 1 : -1;
        }
        // then file path
        return mFile.compareTo(module.mFile);
    }

    /**
     * @return info for jar
     */
    synchronized private JarInfoCache.Info getInfo() {
        if ((mInfo == null) && !mInfoTried) {
            mInfoTried = true;
            mInfo = msJarInfoCache.getInfo(this);
        }
        return mInfo;
    }

    synchronized private void close() {
        if (mJar != null) {
            try {
                mJar.close();
            } catch (Exception exc) {
                msTracer.catching(exc);
            }
            // Clearing the flags lets a later call reopen the jar and retry a null Info; a
            // non-null mInfo survives close.
            mJar = null;
            mJarTried = false;
            mInfoTried = false;
        }
    }

    private static final Tracer msTracer = TracerFactory.getTracer(JarModule.class);
    /**
     * One cache shared by every module, rooted in java.io.tmpdir.
     */
    private static final JarInfoCache msJarInfoCache = new JarInfoCache(null);

    private final File mFile;
    private final long mTime;
    private final long mSize;

    private JarFile mJar;
    private boolean mJarTried;
    private JarInfoCache.Info mInfo;
    private boolean mInfoTried;
}
