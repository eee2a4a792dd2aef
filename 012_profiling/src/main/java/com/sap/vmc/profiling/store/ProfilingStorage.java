package com.sap.vmc.profiling.store;

import com.sap.vmc.profiling.SessionConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This object is used to access the profiling session data storage directory.
 * 
 */
public class ProfilingStorage {
    
    private final File directory;

    private final SessionConfiguration sessionConfiguration;
    
    private ProfilingStorage(File directory) {
        this.directory = directory;
        // One configuration is shared by every session returned from getSessions().
        this.sessionConfiguration = new SessionConfiguration();
    }
    
    /**
     * Creates a new storage object representing the directory. 
     * 
     * @param directory the directory where the session data is stored.
     * 
     * @return a new storage object or <code>null</code> if directory is not valid.
     */
    public static ProfilingStorage create(String directory) {
        return create(new File(directory));
    }

    /**
     * Creates a new storage object representing the directory. 
     * 
     * @param directory the directory where the session data is stored.
     * 
     * @return a new storage object or <code>null</code> if directory is not valid.
     */
    public static ProfilingStorage create(File directory) {
        if (!directory.isDirectory()) return null; 
        return new ProfilingStorage(directory);
    }

    /**
     * @return the base directory of this storage.
     */
    public File getDirectory() {
        return directory;
    }
    
    /**
     * @return the session configuration currently used.
     */
    public SessionConfiguration getSessionConfiguration() {
        return sessionConfiguration;
    }
    
    /**
     * @return the profiling sessions currently in the storage directory.
     */
    public ProfilingSession[] getSessions() {
        File[] files = directory.listFiles();
        // listFiles() returns null if the directory has disappeared since create(), and this line
        // then fails.
        ArrayList<ProfilingSession> list = new ArrayList<ProfilingSession>(files.length);
        for (File file : files) {
            SessionDirectory sessionDirectory = SessionDirectory.create(file);
            if (sessionDirectory != null) list.add(new ProfilingSession(sessionDirectory,sessionConfiguration));
        }
        // Sorts newest first: directory names begin with a yyyyMMddHHmmss timestamp, so reverse
        // name order is reverse creation order.
        Collections.sort(list,new Comparator<ProfilingSession>() {

            public int compare(ProfilingSession ps1, ProfilingSession ps2) {
                return ps2.getDirectory().getName().compareTo(ps1.getDirectory().getName());
            }
        });
        return list.toArray(new ProfilingSession[list.size()]);
    }
    
    /**
     * Cleans up the storage directory.
     * 
     * @param intervalInSeconds session directories older than is interval will be removed.
     */
    public void cleanup(int intervalInSeconds) {
        // The multiplication is done in long to avoid int overflow; 86400 seconds becomes a
        // barrier 86,400,000 ms before now.
        cleanup(System.currentTimeMillis() - intervalInSeconds * 1000L);
    }

    /**
     * Cleans up the storage directory.
     * 
     * @param barrierTimeStamp session directories with creation time older than time barrier will be removed.
     */
    public void cleanup(long barrierTimeStamp) {
        File[] files = directory.listFiles();
        for (File file : files) {
            SessionDirectory sessionDirectory = SessionDirectory.create(file);
            if (sessionDirectory == null) continue;
            // Deletes the whole session directory tree, including raw VM output files.
            if (sessionDirectory.creationTime < barrierTimeStamp) sessionDirectory.kill();
        }
    }

    /**
     * Removes generated files from session directories.
     * 
     * @param intervalInSeconds session directories created before this interval will be processed.
     */
    public void removeGeneratedFiles(int intervalInSeconds) {
        removeGeneratedFiles(System.currentTimeMillis() - intervalInSeconds * 1000L);
    }

    /**
     * Removes generated files from session directories.
     * 
     * @param barrierTimeStamp session directories with creation time before this barrier time stamp will be processed.
     */
    public void removeGeneratedFiles(long barrierTimeStamp) {
        File[] files = directory.listFiles();
        for (File file : files) {
            SessionDirectory sessionDirectory = SessionDirectory.create(file);
            if (sessionDirectory == null) continue;
            // Only the regenerable .gen.dat files are deleted, so the cached evaluations are
            // rebuilt on their next request.
            if (sessionDirectory.creationTime < barrierTimeStamp) sessionDirectory.removeGeneratedFiles();
        }
    }
    
}
